/*
 * Checks ZingPlay's session flow end to end: a session cached in preferences, launching the portal
 * app when no session is cached, handling the portal's answer intent, logout, going back to the
 * portal when the game closes, and opening the store page. TalaActivity is the listener, so its
 * log lines show what ZingPlay reported.
 */
package gsn.zingplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import gsn.game.zingplaynew3.StartedGame;
import gsn.zingplay.utils.ZPJNI;

import org.junit.Test;

public class ZingPlayTest extends StartedGame {

	/**
	 * ZingPlay keeps its session cache in the preferences file named TalaActivity; these tests
	 * read that file and seed it directly.
	 */
	private SharedPreferences cache() {
		return activity.getSharedPreferences("TalaActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Builds the bundle the portal sends back and delivers it through onNewIntent. Token and
	 * social id are derived from the session, so "s2" gives "token-s2" and "social-s2". callBack 1
	 * marks that the portal called the game.
	 */
	private void portalAnswers(int error, String session, int callBack) {
		Bundle answer = new Bundle();
		answer.putString(ZingPlay.ZP_BUNDLE_SESSION, session);
		answer.putString(ZingPlay.ZP_BUNDLE_TOKEN, "token-" + session);
		answer.putString(ZingPlay.ZP_BUNDLE_SOCIAL_ID, "social-" + session);
		answer.putInt(ZingPlay.ZP_BUNDLE_SOCIAL_TYPE, 2);
		answer.putString(ZingPlay.ZP_BUNDLE_PARAMS, "gsn.game.portal");
		answer.putInt(ZingPlay.ZP_BUNDLE_ERROR, error);
		answer.putInt(ZingPlay.ZP_BUNDLE_CALL_BACK, callBack);
		ZingPlay.shared().onNewIntent(new Intent().putExtra(ZingPlay.ZP_BUNDLE_KEY, answer));
	}

	@Test
	public void aValidCachedSessionIsLoadedAndGoesToTheListener() throws Exception {
		// The expiry written is the current time in seconds; the assertions below show ZingPlay
		// still loads it as valid.
		cache().edit().putString(ZingPlay.KEY_SESSION, "s1").putString(ZingPlay.KEY_TOKEN, "t1")
				.putInt(ZingPlay.KEY_SOCIAL, 2).putInt(ZingPlay.KEY_TIME_EXPIRED, (int) (System.currentTimeMillis() / 1000))
				.commit();
		// start() runs again so that a new ZingPlay loads the cache written above; the @Before run
		// saw an empty cache.
		start();
		assertEquals("s1", ZingPlay.shared().getSession());
		assertEquals("t1", ZingPlay.shared().getToken());
		assertEquals(2, ZingPlay.shared().getSocialType());

		install(ZingPlay.ZING_PLAY_PACKAGE);
		ZingPlay.shared().openSessionGame();
		assertTrue(logged("TalaActivity", "onResponseSession s1"));
		// With a valid session no portal is launched, and the session goes straight to the
		// listener.
		assertNull(nextStarted());
	}

	@Test
	public void withoutACachedSessionThePortalIsLaunchedWithTheGame() {
		install(ZingPlay.ZING_PLAY_PACKAGE);
		ZingPlay.shared().openSessionGame();
		Intent launch = nextStarted();
		assertEquals(ZingPlay.ZING_PLAY_PACKAGE, launch.getComponent().getPackageName());
		Bundle game = launch.getBundleExtra(ZingPlay.ZP_BUNDLE_KEY);
		assertEquals("1", game.getString(ZingPlay.ZP_BUNDLE_GAMEID));
		assertEquals("gsn.game.zingplaynew3", game.getString(ZingPlay.ZP_BUNDLE_PACKAGE));
		assertEquals("4", game.getString(ZingPlay.ZP_BUNDLE_VERSION));
	}

	@Test
	public void withoutThePortalOpenSessionGameFails() {
		ZingPlay.shared().openSessionGame();
		// 3 is the error reported when the portal package is not installed.
		assertTrue(logged("TalaActivity", "onResponseFail 3"));
		assertNull(nextStarted());
	}

	@Test
	public void thePortalsAnswerIsStoredCachedAndTold() {
		portalAnswers(0, "s2", 0);
		assertTrue(logged("TalaActivity", "onResponseSession s2"));
		assertEquals("token-s2", ZingPlay.shared().getToken());
		assertEquals("social-s2", ZingPlay.shared().getSocialID());
		assertEquals(2, ZingPlay.shared().getSocialType());
		assertEquals("gsn.game.portal", ZingPlay.shared().getParams());
		assertEquals("s2", cache().getString(ZingPlay.KEY_SESSION, null));
		assertEquals("token-s2", cache().getString(ZingPlay.KEY_TOKEN, null));
	}

	@Test
	public void aPortalErrorGoesToTheListenerAndACancelIsIgnored() {
		portalAnswers(2, "s3", 0);
		assertTrue(logged("TalaActivity", "onResponseFail 2"));
		// An error of -1 reaches the listener neither as a failure nor as a session, and no
		// session is stored, so the cache keeps its default.
		portalAnswers(-1, "s4", 0);
		assertFalse(logged("TalaActivity", "onResponseFail -1"));
		assertFalse(logged("TalaActivity", "onResponseSession s4"));
		assertEquals("", cache().getString(ZingPlay.KEY_SESSION, ""));
	}

	@Test
	public void logoutClearsTheSessionAndItsCache() {
		portalAnswers(0, "s5", 0);
		ZingPlay.shared().logout();
		assertEquals("", ZingPlay.shared().getSession());
		assertEquals(-1, ZingPlay.shared().getSocialType());
		assertEquals("", cache().getString(ZingPlay.KEY_SESSION, null));
	}

	@Test
	public void closingTheGameGoesBackToThePortalOnlyWhenItCalledTheGame() {
		install("gsn.game.portal");
		portalAnswers(0, "s6", 0);
		// With callBack 0, closing the game starts nothing; with callBack 1 it starts the app
		// named by the params value, here gsn.game.portal.
		ZPJNI.closeGame();
		assertNull(nextStarted());

		portalAnswers(0, "s6", 1);
		ZPJNI.closeGame();
		assertEquals("gsn.game.portal", nextStarted().getComponent().getPackageName());
	}

	@Test
	public void goStoreOpensTheStorePage() {
		ZingPlay.shared().goStore();
		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(ZingPlay.ZING_PLAY_STORE, store.getDataString());
	}
}
