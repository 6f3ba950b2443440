/*
 * Serves PhoneGap plugin calls: picking a gallery image or taking a photo and uploading it,
 * opening a share dialog, and reporting the network type. execute dispatches on the action name.
 * For the two image actions it stores the upload parameters and callback ID in fields, starts an
 * activity for result, and registers a PReturnPathCallback with the hosting
 * PhonegapPluginActivity. When that callback receives a file path, it posts the file together with
 * the stored parameters as a multipart request, shows a toast through MyHandler, and sends the
 * server reply to the stored callback ID. Because this state lives in instance fields, a second
 * call made before the first result arrives overwrites it.
 */
package com.belrotec.zone.plugin.take.photo;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.belrotec.zone.utils.Tools;
import com.phonegap.api.PhonegapActivity;
import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakePhotoPlugin extends Plugin {

	/**
	 * Sent as a string in the share action's OK result; it starts at 0 and holds whatever value
	 * was last assigned to it.
	 */
	public static int platformId = 0;

	final TakePhotoPlugin takePhotoPlugin = this;

	/**
	 * Charset used to decode the server reply in uploadFile.
	 */
	private static final String CHARSET = "utf-8";
	private static final int TIME_OUT = 10 * 1000; // 超时时间
	/**
	 * The actions handled by this plugin
	 */
	private static final String ACTION_DATE = "date";
	private static final String ACTION_TIME = "time";
	private static final String ACTION_SHARE = "share";
	private static final String ACTION_GETNETWORKSTATUS = "getnetworkstatus";

	/**
	 * Stores the Callback ID to be used when the user made a choice (OK or
	 * Cancel). Is provided by PhoneGap
	 */
	private String mCallBackId;

	/**
	 * Filled from the first JSON argument of the image actions. uploadFile sends the first four as
	 * form fields and appends a path to mUpLoadurl. If one key is missing, the keys before it are
	 * updated and the rest keep their previous values.
	 */
	private String mKey = "";
	private String mCuscode = "";
	private String mScode = "";
	private String mHphoto = "";
	private String mUpLoadurl = "";

	/**
	 * Read by showShare to fill in the share dialog.
	 */
	private String sharetitle = "";
	private String sharecontent = "";
	private String shareurl = "";

	private static final String TAG = "uploadFile";

	/**
	 * Text shown by MyHandler; it must be set before a message is sent.
	 */
	private String msg;

	/**
	 * Shows the current message as a toast
	 */
	private static class MyHandler extends Handler {
		/**
		 * Holds the plugin weakly, so a queued message does not keep the plugin reachable.
		 */
		private WeakReference<TakePhotoPlugin> wr;

		public MyHandler(TakePhotoPlugin mTakePhotoPlugin) {
			wr = new WeakReference<TakePhotoPlugin>(mTakePhotoPlugin);
		}

		@Override
		public void handleMessage(Message msg) {
			// msg is read when the message is handled, not when it was sent, so the latest text
			// wins. This runs on the looper of the thread that built the plugin, because the
			// handler is created in a field initializer without an explicit Looper.
			Toast.makeText(wr.get().ctx, wr.get().msg, Toast.LENGTH_SHORT)
					.show();
			super.handleMessage(msg);
		}

	}

	private MyHandler handler = new MyHandler(this);

	/**
	 * Action names are compared ignoring case. The image actions return NO_RESULT with
	 * keepCallback set, so the JavaScript callback stays open until the upload reply arrives.
	 * Share and getnetworkstatus answer through success() and return null. Any other action
	 * returns INVALID_ACTION.
	 */
	@SuppressWarnings("static-access")
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		Log.d("DatePickerPlugin", "Plugin Called");
		PluginResult result = null;
		if (ACTION_DATE.equalsIgnoreCase(action)) {
			try {
				// A JSONException here is only logged, so the gallery still opens even when
				// parameters are missing.
				mKey = data.getJSONObject(0).getString("key");
				mCuscode = data.getJSONObject(0).getString("cuscode");
				mScode = data.getJSONObject(0).getString("scode");
				mHphoto = data.getJSONObject(0).getString("hphoto");
				mUpLoadurl = data.getJSONObject(0).getString("upurl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("DatePickerPluginListener execute", "date");
			// Despite the action name, this opens the image gallery with request code 1.
			startAlbum();

			result = new PluginResult(Status.NO_RESULT);
			result.setKeepCallback(true);
			mCallBackId = callbackId;

			// The host context must be a PhonegapPluginActivity, or this cast throws
			// ClassCastException.
			PhonegapPluginActivity activity = (PhonegapPluginActivity) ctx;
			activity.setOnReturnPathCallback(new PReturnPathCallback());
		} else if (ACTION_TIME.equalsIgnoreCase(action)) {
			try {
				mKey = data.getJSONObject(0).getString("key");
				mCuscode = data.getJSONObject(0).getString("cuscode");
				mScode = data.getJSONObject(0).getString("scode");
				mHphoto = data.getJSONObject(0).getString("hphoto");
				mUpLoadurl = data.getJSONObject(0).getString("upurl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("DatePickerPluginListener execute", "time");
			// Despite the action name, this starts the camera with request code 2.
			startCapture();

			result = new PluginResult(Status.NO_RESULT);
			result.setKeepCallback(true);
			mCallBackId = callbackId;

			PhonegapPluginActivity activity = (PhonegapPluginActivity) ctx;
			activity.setOnReturnPathCallback(new PReturnPathCallback());
		} else if (ACTION_SHARE.equalsIgnoreCase(action)) {
			try {
				sharetitle = data.getJSONObject(0).getString("sharetitle");
				sharecontent = data.getJSONObject(0).getString("sharecontent");
				shareurl = data.getJSONObject(0).getString("shareurl");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Copies the "icon" drawable to the belrotec folder as logo.jpg if it is not already
			// there, then opens the share dialog.
			copyImage2DataAndShare("icon", createImagePath("logo.jpg"));

			// the result is sent through the callback; null is returned
			mCallBackId = callbackId;

			PhonegapPluginActivity activity = (PhonegapPluginActivity) ctx;
			activity.setOnReturnPathCallback(new PReturnPathCallback());
			// Sent as soon as copyImage2DataAndShare returns, whether or not the copy or the
			// dialog succeeded.
			TakePhotoPlugin.this.success(new PluginResult(Status.OK,
					String.valueOf(TakePhotoPlugin.platformId)), mCallBackId);
		} else if (ACTION_GETNETWORKSTATUS.equalsIgnoreCase(action)){
			// the result is sent through the callback; null is returned
			mCallBackId = callbackId;

			PhonegapPluginActivity activity = (PhonegapPluginActivity) ctx;
			activity.setOnReturnPathCallback(new PReturnPathCallback());
			
			// Every outcome uses Status.OK, so JavaScript must tell them apart by string. The type
			// "wifi" gives success_wifi, any other connected type gives success_mobile, and no
			// network gives failure.
			if(Tools.isAccessNetwork(ctx)){
				if("wifi".equals(Tools.getAccessNetworkType(ctx))){
					TakePhotoPlugin.this.success(new PluginResult(Status.OK,
							"success_wifi"), mCallBackId);
				}else{
					TakePhotoPlugin.this.success(new PluginResult(Status.OK,
							"success_mobile"), mCallBackId);
				}
				
			}else{
				TakePhotoPlugin.this.success(new PluginResult(Status.OK,
						"failure"), mCallBackId);
			}
		} else {
			result = new PluginResult(Status.INVALID_ACTION);
			Log.d("DatePickerPlugin", "Invalid action : " + action + " passed");
		}
		return result;
	}

	/**
	 * initSDK is called before the share object is built. shareurl fills both the title link and
	 * the URL, and sharecontent fills the text, comment and site.
	 */
	private void showShare(String imagePath) {
		ShareSDK.initSDK(ctx);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(sharetitle);
		// titleUrl标题的链接
		oks.setTitleUrl(shareurl);
		// text是分享文本
		oks.setText(sharecontent);
		// imagePath是图片的本地路径
		oks.setImagePath(imagePath);
		// url分享链接
		oks.setUrl(shareurl);
		// comment是对这条分享的评论
		oks.setComment(sharecontent);
		// site是分享此内容的网站名称
		oks.setSite(sharecontent);

		// 启动分享GUI
		oks.show(ctx);
	}

	/**
	 * 将drawable内的图片资源拷贝到指定路径（文件不存在时），然后分享
	 * 
	 * @param imageName
	 *            ： drawable图片资源名称
	 * @param imagePath
	 *            ： 图片文件在本地的路径
	 */
	public void copyImage2DataAndShare(String imageName, String imagePath) {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			// getIdentifier returns 0 when no such drawable exists. openRawResource then throws,
			// the catch below handles it, and no share dialog appears.
			int iconID = ctx.getResources().getIdentifier(imageName,
					"drawable", ctx.getPackageName());
			is = ctx.getResources().openRawResource(iconID);
			// The whole resource is read into one buffer sized by available().
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			File destFile = new File(imagePath);
			// An existing file is never overwritten, so a changed drawable is not copied until the
			// old file is removed.
			if (!destFile.exists()) {
				File packFile = destFile.getParentFile();
				if (!packFile.exists()) {
					packFile.mkdirs();
				}
				destFile.createNewFile();
				fos = new FileOutputStream(destFile);
				fos.write(buffer);
				fos.close();
			}
			is.close();
			// Reached only if every step above succeeded.
			showShare(imagePath);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 出错时也关闭输入输出流
			try (InputStream in = is; FileOutputStream out = fos) {
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Ensures the belrotec folder exists on external storage and returns a path inside it. For
	 * example, "logo.jpg" gives the external storage root followed by /belrotec/logo.jpg. The
	 * result of mkdirs is ignored.
	 */
	public static String createImagePath(String imageName){
		String dirPath = Environment.getExternalStorageDirectory()+ "/belrotec";
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String path =  Environment.getExternalStorageDirectory()+ "/belrotec/" + imageName;
		return path;
	}

	private void startAlbum() {
		Intent i = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		ctx.startActivityForResult(i, 1);
	}

	private void startCapture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to clip_temp.jpg at the external
		// storage root.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				Environment.getExternalStorageDirectory(), "clip_temp.jpg")));
		ctx.startActivityForResult(intent, 2);
	}

	/**
	 * Shows the Time Picker Dialog on the UI Thread of the activity
	 * 
	 * @param callBackId
	 */
	public synchronized void showTimePicker(final String callBackId) {
		// The picker opens at 01:01 in 24-hour mode, set by the true argument below.
		final int hour = 1;
		final int min = 1;
		/**
		 * Needs to run on UI Thread, because it runs the rendering of the time
		 * picker's items.
		 */
		final PhonegapActivity currentCtx = this.ctx;
		final TakePhotoPlugin plugin = this;

		Runnable runnable = new Runnable() {
			public void run() {
				TimePickerDialog tpd = new TimePickerDialog(currentCtx,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								JSONObject userChoice = new JSONObject();
								try {
									// The reply object has the form {"hour": h, "min": m}.
									userChoice.put("hour", hourOfDay);
									userChoice.put("min", minute);
								} catch (JSONException jsonEx) {
									Log.e("showDatePicker",
											"Got JSON Exception "
													+ jsonEx.getMessage());
									plugin.error(new PluginResult(
											PluginResult.Status.JSON_EXCEPTION),
											callBackId);
								}
								plugin.success(new PluginResult(
										PluginResult.Status.OK, userChoice),
										callBackId);
							}
						}, hour, min, true);
				tpd.show();
			}
		};
		ctx.runOnUiThread(runnable);
	}

	/**
	 * Shows the Date Picker Dialog on the UI Thread of the activity
	 * 
	 * @param callBackId
	 */
	public synchronized void showDatePicker(final String callBackId) {
		/**
		 * Current date set to initial date
		 */
		final Calendar c = Calendar.getInstance();
		// The initial date is today. Calendar months and monthOfYear both count from 0, so the
		// "month" sent back is 0 to 11; for example, March is 2.
		final int mYear = c.get(Calendar.YEAR);
		final int mMonth = c.get(Calendar.MONTH);
		final int mDay = c.get(Calendar.DAY_OF_MONTH);
		/**
		 * Needs to run on UI Thread, because it runs the rendering of the date
		 * picker's items.
		 */
		final PhonegapActivity currentCtx = this.ctx;
		final TakePhotoPlugin plugin = this;

		Runnable runnable = new Runnable() {
			public void run() {
				DatePickerDialog dpd = new DatePickerDialog(currentCtx,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								JSONObject userChoice = new JSONObject();
								try {
									userChoice.put("year", year);
									userChoice.put("month", monthOfYear);
									userChoice.put("day", dayOfMonth);
								} catch (JSONException jsonEx) {
									Log.e("showDatePicker",
											"Got JSON Exception "
													+ jsonEx.getMessage());
									plugin.error(new PluginResult(
											PluginResult.Status.JSON_EXCEPTION),
											callBackId);
								}
								plugin.success(new PluginResult(
										PluginResult.Status.OK, userChoice),
										callBackId);
							}
						}, mYear, mMonth, mDay);
				dpd.show();
			}
		};
		ctx.runOnUiThread(runnable);
	}

	/**
	 * Posts four text parts and the file part "photofile" as one multipart request. It returns the
	 * reply body decoded as UTF-8, or "" when there is no entity or any step throws.
	 */
	public String uploadFile(String filePath, String RequestURL) {
		HttpClient httpclient = new DefaultHttpClient();
		String message = "";
		// use HTTP/1.1
		httpclient.getParams().setParameter(
				CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

		try {
			HttpPost httppost = new HttpPost(RequestURL);

			File file = new File(filePath);

			MultipartEntity mpEntity = new MultipartEntity();
			// A missing file is only noticed while the request is being written; that exception is
			// caught and the method returns "".
			FileBody cbFile = new FileBody(file);

			StringBody t_key = new StringBody(mKey);
			StringBody t_cuscode = new StringBody(mCuscode);
			StringBody t_scode = new StringBody(mScode);
			StringBody t_hphoto = new StringBody(mHphoto);

			mpEntity.addPart("key", t_key);
			mpEntity.addPart("cuscode", t_cuscode);
			mpEntity.addPart("scode", t_scode);
			mpEntity.addPart("hphoto", t_hphoto);
			mpEntity.addPart("photofile", cbFile);

			httppost.setEntity(mpEntity);
			System.out.println("executing request "
					+ httppost.getRequestLine());
			// Blocks the calling thread until the server answers.
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity resEntity = response.getEntity();

			System.out.println(response.getStatusLine());
			if (resEntity != null) {
				message = EntityUtils.toString(resEntity, CHARSET);
				// Releases the response stream. The connection manager is then shut down, so each
				// call uses a new client.
				resEntity.consumeContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// shutdown
		httpclient.getConnectionManager().shutdown();
		return message;
	}

	/**
	 * Receives the path of the picked or captured image and uploads it
	 * 
	 */
	private class PReturnPathCallback implements PhonegapPluginActivity.ReturnPath {
		/**
		 * The upload and reply both go to the fields set by the last image action, including
		 * mCallBackId.
		 */
		@Override
		public void OnReturnPath(String path) {
			// For an upurl of base, requests go to base/home/uploadpic.
			String RequestURL = mUpLoadurl + "/home/uploadpic";
			String result = uploadFile(path, RequestURL);
			// An empty or null reply shows the failure toast, but JavaScript still receives
			// Status.OK with that reply, so it must check the string.
			if (result == null || "".equals(result)) {
				TakePhotoPlugin.this.msg = "图片上传失败";
				// Sending through the handler makes the toast appear on the handler's looper
				// thread rather than the caller's.
				handler.sendEmptyMessage(0);
				TakePhotoPlugin.this.success(new PluginResult(Status.OK,
						result), mCallBackId);
			} else {
				TakePhotoPlugin.this.msg = "图片上传成功";
				handler.sendEmptyMessage(0);
				TakePhotoPlugin.this.success(new PluginResult(Status.OK,
						result), mCallBackId);
			}
		}

	}

}
