/*
 * Stand-in for the PhoneGap 1.x host activity (no registry serves PhoneGap): it shows
 * a WebView, registers the plugins of res/xml/plugins.xml and carries a page's calls
 * to them (exec) and their answers back to the page (sendJavascript).
 */
package com.phonegap;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.webkit.WebView;

import com.phonegap.api.PhonegapActivity;
import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class DroidGap extends PhonegapActivity {

	protected WebView appView;

	/** service name to plugin class, from res/xml/plugins.xml */
	private final Map<String, String> services = new HashMap<String, String>();
	private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appView = new WebView(this);
		setContentView(appView);
		XmlResourceParser xml = getResources().getXml(
				getResources().getIdentifier("plugins", "xml", getPackageName()));
		try {
			for (int event = xml.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
				if (event == XmlResourceParser.START_TAG && "plugin".equals(xml.getName())) {
					services.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("res/xml/plugins.xml can't be read", e);
		} finally {
			xml.close();
		}
	}

	/** A page's call to a plugin: the service's action with a JSON array of arguments. */
	public void exec(String service, String action, String args, String callbackId) throws Exception {
		Plugin plugin = plugins.get(service);
		if (plugin == null) {
			plugin = (Plugin) Class.forName(services.get(service)).newInstance();
			plugin.setContext(this);
			plugins.put(service, plugin);
		}
		PluginResult result;
		try {
			result = plugin.execute(action, new JSONArray(args), callbackId);
		} catch (JSONException e) {
			result = new PluginResult(Status.JSON_EXCEPTION, e.getMessage());
		}
		if (result == null || result.getStatus() == Status.NO_RESULT) {
			return;
		}
		if (result.getStatus() == Status.OK) {
			plugin.success(result, callbackId);
		} else {
			plugin.error(result, callbackId);
		}
	}

	@Override
	public void sendJavascript(final String statement) {
		runOnUiThread(new Runnable() {
			public void run() {
				appView.loadUrl("javascript:" + statement);
			}
		});
	}
}
