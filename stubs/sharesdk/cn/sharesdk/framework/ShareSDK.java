/*
 * Stand-in for ShareSDK's framework (a social share and sign-in service that no
 * registry here serves): sharing goes to Android's own share chooser, which needs
 * no set-up, so there is nothing to initialise.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
