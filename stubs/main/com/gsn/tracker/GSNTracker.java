// Stand-in for the GSN tracking SDK: a login event is only logged.
package com.gsn.tracker;

import android.util.Log;

public class GSNTracker {

	public static void login(String accountId, String accountPlatform, String platformName, String accountName) {
		Log.i("GSNTracker", "login " + accountId + " " + accountPlatform + " " + platformName + " " + accountName);
	}
}
