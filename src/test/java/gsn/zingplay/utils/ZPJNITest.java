/*
 * Checks the static ZPJNI helpers against the activity that StartedGame launched. Each helper
 * either starts an intent, reads a device or app value, vibrates, reads the install referrer or
 * logs a login. The test then inspects what the activity started or what the Robolectric shadows
 * recorded.
 */
package gsn.zingplay.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import gsn.game.zingplaynew3.StartedGame;
import gsn.game.zingplaynew3.ZingPlayWebview;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWifiInfo;

public class ZPJNITest extends StartedGame {

	@Test
	public void callSmsEmailAndBrowserStartTheirIntents() {
		ZPJNI.callPhoneNumber("0901");
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// ACTION_CALL with a tel: URI places the call directly instead of opening the dialer.
		assertEquals(Uri.parse("tel:0901"), call.getData());

		ZPJNI.sendMessage("0902", "hi");
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("smsto:0902"), sms.getData());
		assertEquals("hi", sms.getStringExtra("sms_body"));

		ZPJNI.sendEmail("a@b.c", "subject", "body");
		// The started intent carries the ACTION_SEND intent in EXTRA_INTENT, as a chooser does, so
		// the test reads the extras from there.
		Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("a@b.c", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("subject", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("body", email.getStringExtra(Intent.EXTRA_TEXT));

		ZPJNI.openURLUpdate("https://example.com/update");
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://example.com/update"), browser.getData());
	}

	@Test
	public void openURLShowsThePageInTheWebview() {
		ZPJNI.openURL("https://example.com/news");
		Intent page = nextStarted();
		assertEquals(ZingPlayWebview.class.getName(), page.getComponent().getClassName());
		// openURL starts ZingPlayWebview rather than a browser, so the test builds that activity
		// from the same intent to see which URL it loaded.
		ZingPlayWebview webview = Robolectric.buildActivity(ZingPlayWebview.class, page).setup().get();
		ViewGroup content = webview.findViewById(android.R.id.content);
		assertEquals("https://example.com/news", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
	}

	@Test
	public void openAppLaunchesTheSupportAppOrItsStorePage() {
		ZPJNI.openApp("vng.cs.td.hotro", "player1");
		assertEquals(Uri.parse("market://details?id=vng.cs.td.hotro"), nextStarted().getData());

		install("vng.cs.td.hotro");
		ZPJNI.openApp("vng.cs.td.hotro", "player1");
		Intent support = nextStarted();
		assertEquals("vng.cs.td.hotro.Main", support.getComponent().getClassName());
		assertEquals("player1", support.getStringExtra("Account"));
		assertEquals("gsn.game.zingplaynew3", support.getStringExtra("PackageName"));
		// The support app receives the account, this game's package name and a text block that
		// contains an "Account: player1" line.
		assertTrue(support.getStringExtra("HoTroInterContent").contains("Account: player1\n"));
	}

	@Test
	public void installedAppsAreToldApart() {
		install("com.example.other");
		assertTrue(ZPJNI.isAppInstalled("com.example.other"));
		// isAppInstalled and checkInstallApp give the same answers for an installed package and
		// for a missing one.
		assertTrue(ZPJNI.checkInstallApp("com.example.other"));
		assertFalse(ZPJNI.isAppInstalled("com.example.missing"));
		assertFalse(ZPJNI.checkInstallApp("com.example.missing"));
	}

	@Test
	public void theGameReadsDeviceAndAppValues() throws Exception {
		// getIMEI returns the secure ANDROID_ID setting and getMac returns the Wi-Fi MAC address,
		// so both are seeded first.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
		shadowOf(wifi.getConnectionInfo()).setMacAddress("02:11:22:33:44:55");

		assertEquals(Build.MODEL, ZPJNI.getPhoneModel());
		assertEquals("35", ZPJNI.getOsVersion());
		assertEquals("v1.0", ZPJNI.getVersion());
		assertEquals("tala_gg", ZPJNI.getGameCODE());
		assertEquals("YOUR_APP_ID", ZPJNI.getAPP_ID());
		assertEquals("device-1", ZPJNI.getIMEI());
		assertEquals("02:11:22:33:44:55", ZPJNI.getMac());
	}

	@Test
	public void vibrateVibratesForTheGivenTime() {
		ZPJNI.vibrate(300);
		assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void getReferReturnsTheInstallReferrerBroadcast() {
		// Before any broadcast the referrer is the empty default.
		assertEquals("", ZPJNI.getRefer());
		activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=test"));
		// Broadcast delivery is queued on the main looper, so the looper is idled before the
		// referrer is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("utm_source=test", ZPJNI.getRefer());
	}

	@Test
	public void loginsGoToTheTrackerAndZalo() {
		ZPJNI.sendLogin("1", "2", "facebook", "player1");
		// Logins are checked through the log lines that the tracker and Zalo calls write.
		assertTrue(logged("GSNTracker", "login 1 2 facebook player1"));
		ZPJNI.sendLoginZalo("3", "4", "zalo", "player2");
		assertTrue(logged("ZaloOAuth", "submitAppUserData 3 4 zalo player2"));
	}
}
