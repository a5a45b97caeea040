/*
 * Answers whether Wi-Fi is connected by asking the ConnectivityManager for the Wi-Fi network's
 * info. instance returns a new object on every call, and its method only delegates to the static
 * check with the stored context.
 */
package com.example.p2pcontroltest.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 网络状态 */
public class NetManager {

	private Context context;

	private NetManager(Context context) {
		this.context = context;
	}

	public static NetManager instance(Context context) {
		return new NetManager(context);
	}

	/** 是否连着Wi-Fi */
	public boolean isWifiConnected() {
		return isWifiConnected(context);
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// When there is no Wi-Fi network info at all, it counts as not connected.
		return wifi != null && wifi.isConnected();
	}
}
