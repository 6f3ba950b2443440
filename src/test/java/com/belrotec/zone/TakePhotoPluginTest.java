/*
 * Drives the take-photo plugin end to end under Robolectric. Each test launches
 * PhonegapPluginActivity through StartApp.launch with a chosen network, calls the plugin through
 * exec or directly, and reads what was loaded into the WebView. The answer helper parses that URL
 * as a callbackSuccess for ID and checks that its status is OK. Upload tests run a local
 * UploadServer and answer the gallery or camera intent with StartApp.answer. They then compare the
 * server's reply lines and the saved bytes with the photo.
 */
package com.belrotec.zone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.belrotec.zone.plugin.take.photo.PhonegapPluginActivity;
import com.belrotec.zone.plugin.take.photo.TakePhotoPlugin;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uploadserver.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoPluginTest {

	/**
	 * The callback id given to every exec; answer expects it in the callbackSuccess prefix.
	 */
	private static final String ID = "TakePhotoPlugin1";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pageCallReachesThePluginAndAnUnknownActionIsInvalid() throws Exception {
		PhonegapPluginActivity activity = StartApp.launch("mobile");
		activity.exec("TakePhotoPlugin", "nosuchaction", "[]", ID);
		// With 0 ms, page still idles the main looper once, so the error that sendJavascript posts
		// with runOnUiThread is loaded before the check.
		assertEquals("javascript:PhoneGap.callbackError(\"" + ID + "\",{\"status\":\"INVALID_ACTION\",\"keepCallback\":false});",
				StartApp.page(activity, 0));
	}

	@Test
	public void networkStatusNamesTheConnectedNetwork() throws Exception {
		// Each call launches a fresh activity; "none" leaves no active network info.
		assertEquals("success_wifi", networkStatus("wifi"));
		assertEquals("success_mobile", networkStatus("mobile"));
		assertEquals("failure", networkStatus("none"));
	}

	@Test
	public void shareCopiesTheIconAndHandsTheShareToTheChooser() throws Exception {
		PhonegapPluginActivity activity = StartApp.launch("mobile");
		activity.exec("TakePhotoPlugin", "share",
				"[{\"sharetitle\":\"Zone\",\"sharecontent\":\"Look\",\"shareurl\":\"http://example.org/z\"}]", ID);
		File logo = new File(Environment.getExternalStorageDirectory(), "belrotec/logo.jpg");
		// The logo file under external storage must hold exactly the bytes of R.drawable.icon.
		assertArrayEquals(activity.getResources().openRawResource(R.drawable.icon).readAllBytes(),
				Files.readAllBytes(logo.toPath()));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Zone", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Zone", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Look http://example.org/z", send.getStringExtra(Intent.EXTRA_TEXT));
		// The shared stream is a file: Uri of that same logo.
		assertEquals(Uri.fromFile(logo), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("0", answer(activity, 0).getString("message"));
	}

	@Test
	public void albumAndCameraUploadThePhotoWithTheFields() throws Exception {
		File saved = folder.newFolder("server");
		HttpServer server = UploadServer.start(0, saved);
		try {
			File photo = folder.newFile("photo.jpg");
			// Random(1) always yields the same 5000 bytes, so the reply's size and the saved file
			// can be checked against them.
			byte[] bytes = new byte[5000];
			new Random(1).nextBytes(bytes);
			Files.write(photo.toPath(), bytes);
			// The server took a free port because it was started with 0, and upurl points at that
			// port.
			String args = uploadArgs(server.getAddress().getPort());

			// The date action opens the gallery. The server echoes each form field as name=value,
			// then the saved file's name and size, and the gallery path keeps photo.jpg's own
			// name.
			assertEquals("key=k\ncuscode=c\nscode=s\nhphoto=h\nfile=photo.jpg\nsize=5000\n",
					upload("date", Intent.ACTION_PICK, args, photo));
			assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
			assertArrayEquals(bytes, Files.readAllBytes(new File(saved, "photo.jpg").toPath()));

			// The time action opens the camera, so the upload comes from clip_temp.jpg, which
			// holds the same 5000 bytes.
			assertEquals("key=k\ncuscode=c\nscode=s\nhphoto=h\nfile=clip_temp.jpg\nsize=5000\n",
					upload("time", MediaStore.ACTION_IMAGE_CAPTURE, args, photo));
			assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
			assertArrayEquals(bytes, Files.readAllBytes(new File(saved, "clip_temp.jpg").toPath()));
		} finally {
			// A delay of 0 stops the server without waiting for exchanges still in progress.
			server.stop(0);
		}
	}

	@Test
	public void uploadToNoServerToastsFailure() throws Exception {
		int port;
		// Binding port 0 and closing the socket gives a port on which nothing listens any more.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// With no server, the message the page gets is the empty string.
		assertEquals("", upload("date", Intent.ACTION_PICK, uploadArgs(port), folder.newFile("photo.jpg")));
		assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void datePickerStartsTodayAndSendsTheChosenDate() throws Exception {
		PhonegapPluginActivity activity = StartApp.launch("mobile");
		// Called directly rather than through exec; page(activity, 0) lets work queued on the main
		// looper run before the dialog is read.
		plugin(activity).showDatePicker(ID);
		StartApp.page(activity, 0);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR), dialog.getDatePicker().getYear());
		assertEquals(today.get(Calendar.MONTH), dialog.getDatePicker().getMonth());
		assertEquals(today.get(Calendar.DAY_OF_MONTH), dialog.getDatePicker().getDayOfMonth());
		// The month in the page's message equals the value passed here, which is the picker's
		// 0-based month.
		dialog.updateDate(2020, 1, 29);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		JSONObject date = answer(activity, 0).getJSONObject("message");
		assertEquals("2020/1/29", date.getInt("year") + "/" + date.getInt("month") + "/" + date.getInt("day"));
	}

	@Test
	public void timePickerStartsAtOneOOneAndSendsTheChosenTime() throws Exception {
		PhonegapPluginActivity activity = StartApp.launch("mobile");
		plugin(activity).showTimePicker(ID);
		StartApp.page(activity, 0);
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Before any change the dialog shows hour 1, minute 1.
		assertEquals(1, shadowOf(dialog).getHourOfDay());
		assertEquals(1, shadowOf(dialog).getMinute());
		// The hour is on the 24-hour clock and comes back unchanged.
		dialog.updateTime(13, 45);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		JSONObject time = answer(activity, 0).getJSONObject("message");
		assertEquals("13:45", time.getInt("hour") + ":" + time.getInt("min"));
	}

	private static String networkStatus(String network) throws Exception {
		PhonegapPluginActivity activity = StartApp.launch(network);
		activity.exec("TakePhotoPlugin", "getnetworkstatus", "[]", ID);
		// answer checks the OK status, so only the message differs between networks.
		return answer(activity, 0).getString("message");
	}

	private static String uploadArgs(int port) {
		// A single JSON object in an array, the form exec's args take; only the port varies.
		return "[{\"key\":\"k\",\"cuscode\":\"c\",\"scode\":\"s\",\"hphoto\":\"h\",\"upurl\":\"http://127.0.0.1:" + port + "\"}]";
	}

	/** Calls the action, answers the gallery or the camera with the photo; gives the page's message. */
	private static String upload(String action, String opened, String args, File photo) throws Exception {
		PhonegapPluginActivity activity = StartApp.launch("mobile");
		activity.exec("TakePhotoPlugin", action, args, ID);
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The action decides what the plugin starts: the gallery for date, the camera for time.
		assertEquals(opened, started.getAction());
		StartApp.answer(activity, started, photo);
		// Waits up to 10 s because the callback uploads on a new thread, so the answer reaches the
		// page later.
		return answer(activity, 10000).getString("message");
	}

	/** The plugin as the host joins it to the activity. */
	private static TakePhotoPlugin plugin(PhonegapPluginActivity activity) {
		// Built outside DroidGap's registry so its public methods can be called directly;
		// setContext is how exec joins a plugin to the activity.
		TakePhotoPlugin plugin = new TakePhotoPlugin();
		plugin.setContext(activity);
		return plugin;
	}

	/** The answer that the page got for the callback: status OK, and the message. */
	private static JSONObject answer(Activity activity, long millis) throws Exception {
		String prefix = "javascript:PhoneGap.callbackSuccess(\"" + ID + "\",";
		String page = StartApp.page(activity, millis);
		// The assertion message is the whole URL, so a failure shows what the page got.
		assertTrue(page, page != null && page.startsWith(prefix) && page.endsWith(");"));
		// Strips the prefix and the trailing ");", leaving an object such as
		// {"status":"OK","message":"0","keepCallback":false}.
		JSONObject answer = new JSONObject(page.substring(prefix.length(), page.length() - 2));
		assertEquals("OK", answer.getString("status"));
		return answer;
	}
}
