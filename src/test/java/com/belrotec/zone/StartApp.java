package com.belrotec.zone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belrotec.zone.plugin.take.photo.PhonegapPluginActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: launches PhonegapPluginActivity under Robolectric and does the part of
 * the page (exec) and of the device (network, gallery, camera), then prints what the app
 * started and what reached the page. Not named as a test, so only this runs it:
 *   mvn -B -q test -Dtest=StartApp -Daction=ACTION [-Dargs='[...]'] [-Dnetwork=wifi|mobile|none] [-Dphoto=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		PhonegapPluginActivity activity = launch(System.getProperty("network", "mobile"));
		activity.exec("TakePhotoPlugin", System.getProperty("action"), System.getProperty("args", "[]"), "TakePhotoPlugin1");
		Intent started = shadowOf(activity).getNextStartedActivity();
		if (started != null) {
			System.out.println("started: " + describe(started));
			if (System.getProperty("photo") != null) {
				answer(activity, started, new File(System.getProperty("photo")));
			}
		}
		System.out.println("page: " + page(activity, 30000));
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** Starts the app on a device whose network is wifi, mobile or none. */
	static PhonegapPluginActivity launch(String network) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		int type = "wifi".equals(network) ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
		shadowOf(manager).setActiveNetworkInfo("none".equals(network) ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		return Robolectric.buildActivity(PhonegapPluginActivity.class).setup().get();
	}

	/** The device's part: the gallery picks the photo, or the camera writes it where it was asked to. */
	static void answer(Activity activity, Intent started, File photo) throws Exception {
		ContentResolver media = activity.getContentResolver();
		Intent data = null;
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(started.getAction())) {
			Cursor output = media.query((Uri) started.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null, null, null);
			output.moveToFirst();
			Files.copy(photo.toPath(), new File(output.getString(0)).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} else {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
			data = new Intent().setData(media.insert(started.getData(), values));
		}
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
	}

	/** What the app sent the page last, waiting up to the given time for a first answer. */
	static String page(Activity activity, long millis) throws InterruptedException {
		WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (shadowOf(page).getLastLoadedUrl() != null) {
				break;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return shadowOf(page).getLastLoadedUrl();
	}

	private static String describe(Intent intent) {
		StringBuilder text = new StringBuilder(intent.toString());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : new TreeSet<String>(extras.keySet())) {
				Object value = extras.get(key);
				text.append("\n  ").append(key).append(" = ").append(value instanceof Intent ? describe((Intent) value) : value);
			}
		}
		return text.toString();
	}
}
