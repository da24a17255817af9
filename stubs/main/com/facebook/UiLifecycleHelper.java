// Stand-in for the Facebook SDK 3.x UiLifecycleHelper: keeps an active session and ends the
// share dialog call that it tracks.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	private final Activity activity;
	private FacebookDialog.PendingCall pendingCall;

	/**
	 * The callback is ignored, unlike the SDK, which adds it to the active session's status
	 * callbacks.
	 */
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session.Builder(activity).build());
		}
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		this.pendingCall = pendingCall;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback facebookDialogCallback) {
		if (pendingCall == null || requestCode != pendingCall.getRequestCode()) {
			return;
		}
		FacebookDialog.PendingCall call = pendingCall;
		pendingCall = null;
		Bundle results = data == null ? null : data.getExtras();
		if (resultCode == Activity.RESULT_OK) {
			facebookDialogCallback.onComplete(call, results);
		} else {
			facebookDialogCallback.onError(call, new FacebookOperationCanceledException("Share not completed"), results);
		}
	}
}
