/*
 * Stand-in for PhoneGap 1.x's plugin base class (no registry serves PhoneGap):
 * the host hands each plugin its activity and sends the page the plugin's answers.
 */
package com.phonegap.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Plugin {

	public PhonegapActivity ctx;

	public void setContext(PhonegapActivity ctx) {
		this.ctx = ctx;
	}

	public abstract PluginResult execute(String action, JSONArray args, String callbackId);

	public void success(PluginResult result, String callbackId) {
		send("PhoneGap.callbackSuccess", result, callbackId);
	}

	public void error(PluginResult result, String callbackId) {
		send("PhoneGap.callbackError", result, callbackId);
	}

	private void send(String function, PluginResult result, String callbackId) {
		JSONObject answer = new JSONObject();
		try {
			answer.put("status", result.getStatus().name());
			answer.put("message", result.getMessage());
			answer.put("keepCallback", result.getKeepCallback());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		ctx.sendJavascript(function + "(" + JSONObject.quote(callbackId) + "," + answer + ");");
	}
}
