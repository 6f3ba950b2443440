/*
 * Static helpers that ask the ConnectivityManager for the active network and report whether one is
 * connected or what kind it is.
 */
package com.belrotec.zone.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Tools {

	/**
	 * 是否有已连接的网络
	 */
	public static boolean isAccessNetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// No active network gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * 已连接网络的类型：Wi-Fi 为 "wifi"，其他为 "mobile"
	 */
	public static String getAccessNetworkType(Context context) {
		// Every type other than TYPE_WIFI maps to "mobile".
		return getActiveNetworkInfo(context).getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}
}
