// Stand-in for the Zalo SDK's tracking: the user data is only logged, and the callback is told
// it succeeded (status 0).
package com.zing.zalo.zalosdk.oauth;

import android.util.Log;

import com.zing.zalo.devicetrackingsdk.AppUserDataCallback;

public class ZaloOAuth {

	public static final ZaloOAuth Instance = new ZaloOAuth();

	public void submitAppUserData(String accountId, String accountPlatform, String platformName,
			String accountName, AppUserDataCallback callback) {
		Log.i("ZaloOAuth", "submitAppUserData " + accountId + " " + accountPlatform + " " + platformName + " " + accountName);
		callback.onResult(0, "");
	}
}
