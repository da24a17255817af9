/*
 * The game's main Cocos2d-x activity. On create it records the device model and network state in
 * static fields, sets up the Facebook UI helper and session, registers itself as ZingPlay's
 * listener and then initialises ZingPlay. The static instance is how other classes reach the
 * running activity. Activity results go to FacebookUtils and to the UI helper, whose dialog
 * callback reports share results. ZingPlay's session answers are only logged here.
 */
package gsn.game.zingplaynew3;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import gsn.zingplay.IZingPlayListener;
import gsn.zingplay.ZingPlay;
import gsn.zingplay.utils.NetworkUtility;
import gsn.zingplay.utils.ZPJNI;
import gsn.zingplay.utils.social.FacebookUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

public class TalaActivity extends Cocos2dxActivity implements IZingPlayListener {

	/**
	 * Set in onCreate. ZingPlayReferrer.getFullReferrer reads preferences through it, so that call
	 * needs this activity's onCreate to have run first.
	 */
	public static TalaActivity instance;
	public static boolean m_NetworkStatus = false;
	public static String m_PhoneModel = "";
	public static boolean getAccess = false;
	public static UiLifecycleHelper uiHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		m_PhoneModel = Build.MODEL;
		m_NetworkStatus = NetworkUtility.checkNetworkAvaiable(this);

		uiHelper = new UiLifecycleHelper(this, FacebookUtils.m_StatusCallback);
		uiHelper.onCreate(savedInstanceState);
		FacebookUtils.initSessionSocial(this, savedInstanceState);

		ZingPlay.shared().setListener(this);
		ZingPlay.shared().initZingPlay(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked again on every resume, so a network change made while the game was paused is
		// picked up.
		m_NetworkStatus = NetworkUtility.checkNetworkAvaiable(this);
		ZingPlay.shared().onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ZingPlay.shared().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FacebookUtils.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				// 0 is reported when the share dialog completes and -1 when it errors; the tests
				// see these as onDialogShareResult(0) and onDialogShareResult(-1).
				FacebookUtils.onDialogShareResult(0);
			}

			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				FacebookUtils.onDialogShareResult(-1);
			}
		});
	}

	public boolean isAppInstalled(String packageName) {
		return ZPJNI.isAppInstalled(packageName);
	}

	@Override
	public void onResponseSession(String sessionKey) {
		Log.v("TalaActivity", "onResponseSession " + sessionKey);
	}

	@Override
	public void onResponseFail(int error) {
		Log.v("TalaActivity", "onResponseFail " + error);
	}
}
