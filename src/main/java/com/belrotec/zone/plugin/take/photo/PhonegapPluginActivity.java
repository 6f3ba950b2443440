/*
 * Turns the result of an activity this one started into an image file path and hands it to the
 * ReturnPath callback on a new thread. Request 1 looks up the returned content Uri's DATA column,
 * and request 2 uses the fixed clip_temp.jpg in external storage. Results other than RESULT_OK and
 * unknown request codes are dropped. The callback is read when a result arrives, so it has to be
 * set before then.
 */
package com.belrotec.zone.plugin.take.photo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.phonegap.DroidGap;

import java.io.File;

public class PhonegapPluginActivity extends DroidGap {

	/**
	 * Receives the path of the picked (request 1) or captured (request 2) image
	 */
	public interface ReturnPath {
		void OnReturnPath(String path);
	}

	/**
	 * Set by setOnReturnPathCallback; a later call replaces the earlier callback.
	 */
	private ReturnPath mReturnPath;

	public void setOnReturnPathCallback(ReturnPath returnPath) {
		mReturnPath = returnPath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		final String path;
		if (requestCode == 1) {
			Cursor cursor = getContentResolver().query(data.getData(),
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// The query selects only DATA, so column 0 of the first row is the file path.
			cursor.moveToFirst();
			path = cursor.getString(0);
			cursor.close();
		} else if (requestCode == 2) {
			path = new File(Environment.getExternalStorageDirectory(), "clip_temp.jpg").getPath();
		} else {
			return;
		}
		// The final local lets the Runnable use the callback as it was when this result came in.
		final ReturnPath returnPath = mReturnPath;
		// the callback uploads over the network: off the UI thread
		new Thread(new Runnable() {
			public void run() {
				returnPath.OnReturnPath(path);
			}
		}).start();
	}
}
