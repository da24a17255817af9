/*
 * Stores the referrer extra of each broadcast it receives in private preferences, replacing the
 * previous one; a broadcast without that extra puts null, which SharedPreferences treats as
 * removing the key. getFullReferrer reads the value back.
 */
package gsn.game.zingplaynew3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Keeps the install referrer that the store sends with INSTALL_REFERRER. */
public class ZingPlayReferrer extends BroadcastReceiver {

	private static final String PREFS = "ZingPlayReferrer";
	private static final String KEY_REFERRER = "referrer";

	@Override
	public void onReceive(Context context, Intent intent) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(KEY_REFERRER, intent.getStringExtra(KEY_REFERRER)).commit();
	}

	/**
	 * Goes through TalaActivity.instance, which is null until TalaActivity.onCreate has run.
	 */
	public static String getFullReferrer() {
		return TalaActivity.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getString(KEY_REFERRER, "");
	}
}
