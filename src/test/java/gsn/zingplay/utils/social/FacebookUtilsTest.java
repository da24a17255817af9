/*
 * Drives FacebookUtils against the stubbed Facebook classes. A login is answered by feeding a
 * result for the started login screen back into TalaActivity. Graph requests are answered from
 * Request.graph once the main looper is idled. Every result the game would receive is read, in
 * order, from NativeLibrary.calls, and request dialogs are answered by clicking their positive
 * button or by cancelling them.
 */
package gsn.zingplay.utils.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.FacebookDialog;

import gsn.game.zingplaynew3.StartedGame;

import java.util.Arrays;
import java.util.Collections;

import nativelib.NativeLibrary;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class FacebookUtilsTest extends StartedGame {

	/**
	 * Graph callbacks are posted to the main looper, so tests idle it before checking
	 * NativeLibrary.calls.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen that the game started for a result answers TalaActivity; returns what was started. */
	private Intent answer(int resultCode, Intent data) {
		// Takes the next activity started for a result and delivers resultCode and data to
		// TalaActivity.onActivityResult, which passes them on to FacebookUtils and to the UI
		// helper.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
		return started.intent;
	}

	private Intent loginAnswers(String token) {
		return answer(Activity.RESULT_OK, new Intent().putExtra(Session.EXTRA_ACCESS_TOKEN, token));
	}

	/**
	 * Logs in with token1 and then clears the recorded calls, so each test sees only its own
	 * calls.
	 */
	private void loggedIn() {
		FacebookUtils.getAccessToken();
		loginAnswers("token1");
		NativeLibrary.calls.clear();
	}

	private static void graph(String path, String json) throws Exception {
		Request.graph.put(path, new JSONObject(json));
	}

	@Test
	public void loginGivesTheTokenOrFails() {
		FacebookUtils.getAccessToken();
		Intent login = loginAnswers("token1");
		assertEquals(Session.LOGIN_ACTION, login.getAction());
		assertEquals(Arrays.asList("user_friends"), login.getStringArrayListExtra(Session.EXTRA_PERMISSIONS));
		assertEquals(Arrays.asList("nativeGetAccessToken(token1)"), NativeLibrary.calls);

		FacebookUtils.logout();
		FacebookUtils.newLogin();
		// After logout, a new login that is cancelled reports nativeLoginFailed as the second
		// recorded call.
		answer(Activity.RESULT_CANCELED, null);
		assertEquals("nativeLoginFailed()", NativeLibrary.calls.get(1));
	}

	@Test
	public void loginOpensTheActiveSessionOrReusesTheOpenOne() {
		FacebookUtils.login();
		loginAnswers("token2");
		FacebookUtils.login();
		// A second login on the session that is already open starts no screen and reports the same
		// token again.
		assertEquals(Arrays.asList("nativeGetAccessToken(token2)", "nativeGetAccessToken(token2)"), NativeLibrary.calls);
		assertTrue(Session.getActiveSession().isOpened());
	}

	@Test
	public void loginWithPermissionAsksOnlyForWhatTheSessionLacks() {
		FacebookUtils.loginWithPermission("publish_actions");
		assertEquals(Arrays.asList("publish_actions"), loginAnswers("token3").getStringArrayListExtra(Session.EXTRA_PERMISSIONS));
		assertEquals(Arrays.asList("nativeGetAccessToken(token3)"), NativeLibrary.calls);

		FacebookUtils.loginWithPermission("publish_actions", "user_photos");
		loginAnswers("token4");
		// Asking for user_photos on a session that already has publish_actions updates the token,
		// so the state becomes OPENED_TOKEN_UPDATED.
		assertEquals(SessionState.OPENED_TOKEN_UPDATED, Session.getActiveSession().getState());
		assertTrue(Session.getActiveSession().getPermissions().containsAll(Arrays.asList("publish_actions", "user_photos")));

		FacebookUtils.loginWithPermission("user_photos");
		// When the session already holds the permission, no screen is started and the current
		// token is reported again.
		assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("nativeGetAccessToken(token4)", NativeLibrary.calls.get(1));
	}

	@Test
	public void logoutClosesTheSessionAndForgetsItsToken() {
		loggedIn();
		FacebookUtils.logout();
		assertTrue(Session.getActiveSession().isClosed());
		// A new session built after logout starts in CREATED, so the old token is not reused;
		// logout itself reports nothing.
		assertEquals(SessionState.CREATED, new Session.Builder(activity).build().getState());
		assertTrue(NativeLibrary.calls.isEmpty());
	}

	/**
	 * Answers the latest request dialog: the positive button sends the request and cancel takes
	 * the error path.
	 */
	private void requestDialog(boolean send) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (send) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		} else {
			dialog.cancel();
		}
		idle();
	}

	@Test
	public void requestsSentGiveTheirNumberAndType() {
		loggedIn();
		FacebookUtils.sendMessage("1,2", "hi");
		requestDialog(true);
		FacebookUtils.sendInvite("3", "join us");
		requestDialog(true);
		// number is the count of recipients, so "1,2" gives 2 and "3" gives 1; type is 0 for
		// messages and 1 for invites.
		assertEquals(Arrays.asList("nativeRequestResult({\"number\":2,\"error\":0,\"type\":0})",
				"nativeRequestResult({\"number\":1,\"error\":0,\"type\":1})"), NativeLibrary.calls);
	}

	@Test
	public void requestsCancelledOrWithoutRecipientGiveAnError() {
		loggedIn();
		FacebookUtils.sendInvite("3", "join us");
		requestDialog(false);
		FacebookUtils.sendMessage("", "hi");
		requestDialog(true);
		// A cancelled invite and a message with an empty recipient list both report error -1 and
		// no number.
		assertEquals(Arrays.asList("nativeRequestResult({\"error\":-1,\"type\":1})",
				"nativeRequestResult({\"error\":-1,\"type\":0})"), NativeLibrary.calls);
	}

	@Test
	public void friendListsComeWithTheirData() throws Exception {
		loggedIn();
		graph("/me/friends", "{\"data\":[{\"id\":\"1\",\"name\":\"An\"}]}");
		graph("/me/invitable_friends", "{\"data\":[{\"id\":\"2\",\"name\":\"Binh\"}]}");
		FacebookUtils.getAppUsers();
		FacebookUtils.getInvitableFriends();
		idle();
		assertEquals(Arrays.asList("nativeReceiveAppUser({\"error\":0,\"data\":[{\"id\":\"1\",\"name\":\"An\"}]})",
				"nativeReceiveInvitableFriends({\"error\":0,\"data\":[{\"id\":\"2\",\"name\":\"Binh\"}]})"), NativeLibrary.calls);
	}

	@Test
	public void friendListsWithoutABodyGiveAnError() throws Exception {
		loggedIn();
		// /me/invitable_friends is never put in the graph, and "{}" at /me/friends has no data
		// field; both lists report error 1 without data.
		graph("/me/friends", "{}");
		FacebookUtils.getAppUsers();
		FacebookUtils.getInvitableFriends();
		idle();
		assertEquals(Arrays.asList("nativeReceiveAppUser({\"error\":1})",
				"nativeReceiveInvitableFriends({\"error\":1})"), NativeLibrary.calls);
	}

	@Test
	public void onlyThisAppsRequestsAreKept() throws Exception {
		loggedIn();
		// Only the request whose application id is YOUR_FACEBOOK_APP_ID is passed on; r2, from
		// another application, is dropped.
		graph("/me/apprequests", "{\"data\":[{\"id\":\"r1\",\"application\":{\"id\":\"YOUR_FACEBOOK_APP_ID\"}},"
				+ "{\"id\":\"r2\",\"application\":{\"id\":\"another\"}}]}");
		FacebookUtils.sendRequestGetAppRequests();
		idle();
		assertEquals(Arrays.asList("nativeReceiveMail([{\"id\":\"r1\",\"application\":{\"id\":\"YOUR_FACEBOOK_APP_ID\"}}])"),
				NativeLibrary.calls);
	}

	@Test
	public void deletedRequestsAreGoneAndMissingOnesFail() throws Exception {
		loggedIn();
		graph("/r1", "{\"id\":\"r1\"}");
		// r1 exists, so it is removed from the graph and reported by its id; r9 is missing and is
		// reported as -1.
		FacebookUtils.deleteRequest(new String[] {"r1", "r9"});
		idle();
		assertEquals(Arrays.asList("nativeCallbackDeleteMail(r1)", "nativeCallbackDeleteMail(-1)"), NativeLibrary.calls);
		assertFalse(Request.graph.containsKey("/r1"));
	}

	@Test
	public void avatarLinksComeWithTheirUrlOrEmpty() throws Exception {
		loggedIn();
		graph("/10", "{\"username\":\"an\",\"picture\":{\"data\":{\"url\":\"http://img/10\"}}}");
		graph("/11", "{\"picture\":{\"data\":{}}}");
		// 10 has both a username and a URL; 11 has a picture without a URL and 12 is absent, and
		// both report an empty name and URL.
		FacebookUtils.getAvatarLink(new String[] {"10", "11", "12"});
		idle();
		assertEquals(Arrays.asList("nativeCallbackGetAvatarLink(10, an, http://img/10)",
				"nativeCallbackGetAvatarLink(11, , )", "nativeCallbackGetAvatarLink(12, , )"), NativeLibrary.calls);
	}

	@Test
	public void theShareResultComesThroughTalaActivity() {
		// Sharing needs the Facebook app installed; the share dialog is then started in that
		// package for a result.
		install(FacebookDialog.FACEBOOK_PACKAGE);
		FacebookUtils.openDialogSharePhoto("/sdcard/screenshot.png");
		assertEquals(FacebookDialog.FACEBOOK_PACKAGE, answer(Activity.RESULT_OK, new Intent()).getPackage());
		FacebookUtils.openDialogSharePhoto("/sdcard/screenshot.png");
		answer(Activity.RESULT_CANCELED, null);
		// An OK result gives 0 and a cancelled one gives -1, both through the dialog callback in
		// TalaActivity.
		assertEquals(Arrays.asList("onDialogShareResult(0)", "onDialogShareResult(-1)"), NativeLibrary.calls);
	}

	@Test
	public void withoutTheFacebookAppSharingFails() {
		FacebookUtils.openDialogSharePhoto("/sdcard/screenshot.png");
		// Without the app no screen starts and -1 is reported at once.
		assertEquals(Collections.singletonList("onDialogShareResult(-1)"), NativeLibrary.calls);
	}

	@Test
	public void meInfoLogsTheUsersIdOrNothingWhenItFails() throws Exception {
		loggedIn();
		FacebookUtils.sendRequestMeInfo(Session.getActiveSession());
		idle();
		// With no /me entry the request fails and nothing is logged under USER ID.
		assertTrue(ShadowLog.getLogsForTag("USER ID").isEmpty());
		graph("/me", "{\"id\":\"42\"}");
		FacebookUtils.sendRequestMeInfo(Session.getActiveSession());
		idle();
		assertTrue(logged("USER ID", "42"));
	}
}
