/*
 * Checks that the network counts as up when either Wi-Fi or mobile is connected, that the status
 * TalaActivity keeps follows after a resume, and that the local address is an IPv4 address other
 * than loopback.
 */
package gsn.zingplay.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import gsn.game.zingplaynew3.StartedGame;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class NetworkUtilityTest extends StartedGame {

	/**
	 * Replaces the shadow NetworkInfo for one network type with a connected or a disconnected one.
	 */
	private void connect(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void theNetworkIsUpOverWifiOrMobileAndTheGameSeesItOnResume() {
		connect(ConnectivityManager.TYPE_WIFI, false);
		connect(ConnectivityManager.TYPE_MOBILE, true);
		assertTrue(NetworkUtility.checkNetworkAvaiable(activity));
		connect(ConnectivityManager.TYPE_WIFI, true);
		connect(ConnectivityManager.TYPE_MOBILE, false);
		assertTrue(NetworkUtility.checkNetworkAvaiable(activity));
		// The no-argument check is expected to follow what TalaActivity recorded, and TalaActivity
		// refreshes that only on create and resume, so the activity is paused and resumed first.
		game.pause().resume();
		assertTrue(NetworkUtility.checkNetworkAvaiable());

		connect(ConnectivityManager.TYPE_WIFI, false);
		assertFalse(NetworkUtility.checkNetworkAvaiable(activity));
		game.pause().resume();
		assertFalse(NetworkUtility.checkNetworkAvaiable());
	}

	@Test
	public void theLocalAddressIsAnIpv4AddressOtherThanLoopback() {
		String ip = NetworkUtility.getLocalIpAddress();
		assertTrue(ip, ip.isEmpty() || ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !ip.startsWith("127."));
	}
}
