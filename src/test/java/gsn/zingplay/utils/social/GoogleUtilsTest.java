/*
 * Checks the Google token flow: getAccessToken starts LoginActivity, which obtains a token for the
 * device's Google account, reports it to native code as JSON with an error field and a Base64
 * token, and then finishes. The tests wait for the activity to finish or for the count of recorded
 * calls, because the result does not arrive on the calling thread.
 */
package gsn.zingplay.utils.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;

import gsn.game.zingplaynew3.LoginActivity;
import gsn.game.zingplaynew3.StartedGame;
import gsn.game.zingplaynew3.TalaActivity;

import java.util.Arrays;
import java.util.Collections;

import nativelib.NativeLibrary;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class GoogleUtilsTest extends StartedGame {

	/**
	 * The JSON reported when no token is obtained, with error 1.
	 */
	private static final String FAILED = "nativeGetAccessToken({\"error\":1,\"token\":\"\"})";

	private void addAccount(String name) {
		shadowOf(AccountManager.get(activity)).addAccount(new Account(name, "com.google"));
	}

	/** The game asks for a token; Android starts LoginActivity from the intent. */
	private LoginActivity login() {
		GoogleUtils.getAccessToken();
		Intent intent = nextStarted();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/**
	 * Strips the nativeGetAccessToken( prefix and the closing parenthesis from the given recorded
	 * call, parses the rest as JSON and fails unless error is 0.
	 */
	private static String rawTokenOf(int call) throws Exception {
		String result = NativeLibrary.calls.get(call);
		JSONObject json = new JSONObject(result.substring("nativeGetAccessToken(".length(), result.length() - 1));
		assertEquals(0, json.getInt("error"));
		return json.getString("token");
	}

	/**
	 * In these tests the decoded token starts with the account name followed by an oauth2: scope.
	 */
	private static String tokenOf(int call) throws Exception {
		return new String(Base64.decode(rawTokenOf(call), Base64.DEFAULT));
	}

	@Test
	public void withAnAccountItsTokenReachesNativeCode() throws Exception {
		addAccount("player@example.com");
		LoginActivity login = login();
		waitFor(login::isFinishing);
		assertTrue(TalaActivity.getAccess);
		assertEquals(1, NativeLibrary.calls.size());
		assertTrue(tokenOf(0).startsWith("player@example.com oauth2:"));
		// Only LoginActivity finishes; TalaActivity stays open.
		assertFalse(activity.isFinishing());
		String token = rawTokenOf(0);
		// The raw token must not appear in any log message.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg.contains(token));
		}
	}

	@Test
	public void aFetchWithoutNetworkFailsAndFinishes() throws Exception {
		addAccount("player@example.com");
		// With a null active network the fetch reports FAILED.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LoginActivity login = login();
		waitFor(login::isFinishing);
		assertEquals(Collections.singletonList(FAILED), NativeLibrary.calls);
	}

	@Test
	public void withoutAnAccountTheAddAccountFlowRunsFirst() throws Exception {
		// With no account, nothing is reported and LoginActivity stays open until an account is
		// added.
		LoginActivity login = login();
		assertTrue(NativeLibrary.calls.isEmpty());
		assertFalse(login.isFinishing());

		addAccount("new@example.com");
		// Idling the main looper lets the add-account flow see the new account and go on to fetch
		// its token.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(login::isFinishing);
		assertEquals(1, NativeLibrary.calls.size());
		assertTrue(tokenOf(0).startsWith("new@example.com oauth2:"));
	}

	@Test
	public void aCancelledOrEmptyRecoveryFailsAndFinishes() throws Exception {
		LoginActivity cancelled = login();
		// A cancelled auth-error recovery and an OK play-services recovery without data both
		// report FAILED and finish the activity.
		shadowOf(cancelled).callOnActivityResult(GoogleUtils.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR, Activity.RESULT_CANCELED, new Intent());
		assertTrue(cancelled.isFinishing());

		LoginActivity empty = login();
		shadowOf(empty).callOnActivityResult(GoogleUtils.REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR, Activity.RESULT_OK, null);
		assertTrue(empty.isFinishing());
		assertEquals(Arrays.asList(FAILED, FAILED), NativeLibrary.calls);

		LoginActivity other = login();
		// An unknown request code is ignored: nothing is reported and the activity stays open.
		shadowOf(other).callOnActivityResult(7, Activity.RESULT_CANCELED, null);
		assertFalse(other.isFinishing());
		assertEquals(2, NativeLibrary.calls.size());
	}

	@Test
	public void aRecoveredLoginFetchesAgainForTheRememberedAccount() throws Exception {
		addAccount("player@example.com");
		LoginActivity login = login();
		waitFor(() -> NativeLibrary.calls.size() == 1);
		// A successful auth recovery fetches again for the account chosen before, which gives the
		// same token.
		shadowOf(login).callOnActivityResult(GoogleUtils.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR, Activity.RESULT_OK, new Intent());
		waitFor(() -> NativeLibrary.calls.size() == 2);
		assertEquals(tokenOf(0), tokenOf(1));
	}
}
