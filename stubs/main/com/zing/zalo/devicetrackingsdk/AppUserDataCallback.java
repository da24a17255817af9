// Stand-in for the Zalo SDK's callback of submitAppUserData.
package com.zing.zalo.devicetrackingsdk;

public interface AppUserDataCallback {
	void onResult(int status, String errorMessage);
}
