/*
 * Static network helpers: a system connectivity check, a flag read from TalaActivity, and the
 * device's first non-loopback IPv4 address.
 */
package gsn.zingplay.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import gsn.game.zingplaynew3.TalaActivity;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtility {
	/**
	 * check mang co avaiable
	 */
	public static boolean checkNetworkAvaiable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo infoNetwork = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Wi-Fi counts while connected or still connecting; otherwise mobile data counts only when
		// fully connected, and a missing NetworkInfo for either type is treated as unavailable.
		if (infoNetwork == null
				|| !infoNetwork.isConnectedOrConnecting()) {
			infoNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (infoNetwork == null || !infoNetwork.isConnected()) {
				return false;
			}
		}
		return true;
	}
	public static boolean checkNetworkAvaiable() {
		// Reads the static flag on TalaActivity without asking the system.
		return TalaActivity.m_NetworkStatus;
	}

	/**
	 * Returns the first IPv4, non-loopback address in interface enumeration order, skipping IPv6;
	 * returns an empty string when none exists or when listing the interfaces throws
	 * SocketException.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress instanceof Inet4Address) {
							return inetAddress.getHostAddress();
						}
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return "";
	}
}
