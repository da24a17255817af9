// Stand-in for the Facebook SDK 3.x Session: there is no Facebook app or server here. Login is a
// screen started for a result, whose data carries the token (EXTRA_ACCESS_TOKEN); the last token
// and its permissions are kept in the app's preferences (the token cache).
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class Session {

	private static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 64206;
	public static final String LOGIN_ACTION = "com.facebook.LOGIN";
	public static final String EXTRA_PERMISSIONS = "permissions";
	public static final String EXTRA_ACCESS_TOKEN = "access_token";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_PERMISSIONS = "permissions";

	private static Session activeSession;

	private final SharedPreferences tokenCache;
	private SessionState state;
	private String accessToken;
	private List<String> permissions = new ArrayList<String>();
	private StatusCallback callback;
	private OpenRequest pendingRequest;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private final Activity activity;
		private List<String> permissions = new ArrayList<String>();
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setPermissions(String... permissions) {
			return setPermissions(Arrays.asList(permissions));
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest extends OpenRequest {
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			super(activity);
			setPermissions(permissions);
		}
	}

	public static class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Session build() {
			return new Session(context);
		}
	}

	private Session(Context context) {
		tokenCache = context.getSharedPreferences("com.facebook.TokenCache", Context.MODE_PRIVATE);
		state = tokenCache.contains(KEY_TOKEN) ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Builder(activity).build();
		if (!allowLoginUI && session.state != SessionState.CREATED_TOKEN_LOADED) {
			return null;
		}
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	/**
	 * openForRead and openForPublish act alike here, and neither checks the state, unlike the SDK,
	 * which throws UnsupportedOperationException when the session is not new.
	 */
	public void openForRead(OpenRequest request) {
		open(request);
	}

	public void openForPublish(OpenRequest request) {
		open(request);
	}

	private void open(OpenRequest request) {
		callback = request.callback;
		if (state == SessionState.CREATED_TOKEN_LOADED) {
			accessToken = tokenCache.getString(KEY_TOKEN, null);
			permissions = new ArrayList<String>(tokenCache.getStringSet(KEY_PERMISSIONS, new HashSet<String>()));
			setState(SessionState.OPENED);
		} else {
			setState(SessionState.OPENING);
			startLogin(request);
		}
	}

	/**
	 * There is no check that the session is open or that no request is pending, unlike the SDK,
	 * which throws in those cases.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		startLogin(request);
	}

	private void startLogin(OpenRequest request) {
		pendingRequest = request;
		Intent login = new Intent(LOGIN_ACTION)
				.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(request.permissions));
		request.activity.startActivityForResult(login, DEFAULT_AUTHORIZE_ACTIVITY_CODE);
	}

	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || pendingRequest == null) {
			return false;
		}
		List<String> asked = pendingRequest.permissions;
		pendingRequest = null;
		if (resultCode == Activity.RESULT_OK) {
			accessToken = data.getStringExtra(EXTRA_ACCESS_TOKEN);
			// Every permission asked for counts as granted, unlike the SDK, which takes the
			// granted ones from the login result.
			permissions.addAll(asked);
			tokenCache.edit().putString(KEY_TOKEN, accessToken)
					.putStringSet(KEY_PERMISSIONS, new HashSet<String>(permissions)).commit();
			setState(isOpened() ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED);
		} else if (!isOpened()) {
			setState(SessionState.CLOSED_LOGIN_FAILED);
		}
		return true;
	}

	public void closeAndClearTokenInformation() {
		tokenCache.edit().clear().commit();
		accessToken = null;
		setState(SessionState.CLOSED);
	}

	private void setState(SessionState newState) {
		state = newState;
		if (callback != null) {
			// The exception is always null here, even for CLOSED_LOGIN_FAILED, where the SDK
			// passes the login error.
			callback.call(this, newState, null);
		}
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}
}
