package com.caldato.networkaddress2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * This machine's address and the platform's connectivity.
 */
public class NetUtils {

	/**
	 * The first IPv4 address that is not loopback; null when there is none.
	 */
	public static String getIpAddress() {
		try {
			// Interfaces and addresses are taken in the order the platform lists them; the first
			// match wins.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// A failure to list interfaces also gives null.
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isNetConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		// There may be no active network at all; that counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * The ConnectivityManager.TYPE_* of the connected active network (0 mobile, 1 wifi, 9 ethernet...);
	 * -1 when there is none.
	 */
	public static int getNetworkType(Context context) {
		return isNetConnected(context) ? activeNetwork(context).getType() : -1;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
