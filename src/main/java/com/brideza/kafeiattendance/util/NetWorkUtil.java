/*
 * Reads connectivity and WiFi state from system services; both MAC getters share getWifiInfo and
 * turn missing connection info, or a missing address, into an empty string rather than null.
 */
package com.brideza.kafeiattendance.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 网络状态与 WiFi 信息
 */
public class NetWorkUtil {

	// 网络是否可用
	public static boolean isNetworkValidate(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so both that case and a
		// present but disconnected network give false.
		return info != null && info.isConnected();
	}

	// 当前连接 WiFi 路由器的 MAC（BSSID）
	public static String getRouterMac(Context context) {
		WifiInfo info = getWifiInfo(context);
		return info == null || info.getBSSID() == null ? "" : info.getBSSID();
	}

	// 手机自身的 WiFi MAC
	public static String getWifiMacAddress(Context context) {
		WifiInfo info = getWifiInfo(context);
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
	}

	private static WifiInfo getWifiInfo(Context context) {
		// The WiFi service is looked up through the application context, so the manager is not
		// tied to the caller's activity.
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo();
	}
}
