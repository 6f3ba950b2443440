/*
 * Stand-in for the PhoneGap 1.x host's activity type (no registry serves PhoneGap):
 * the activity that plugins get as their context.
 */
package com.phonegap.api;

import android.app.Activity;

public abstract class PhonegapActivity extends Activity {

	/** Runs a JavaScript statement in the page. */
	public abstract void sendJavascript(String statement);
}
