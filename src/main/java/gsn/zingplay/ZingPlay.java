/*
 * Coordinates login between the game and a separate launcher app, and caches the resulting session
 * in the activity's private preferences. initZingPlay or initPortal must run first. Each stores
 * the activity, reads the game id from manifest meta-data, then loads launcher info and any cached
 * session on a background thread. openSessionGame either hands a still-fresh cached session
 * straight to the listener or starts the launcher app with a bundle naming this game. The launcher
 * answers by starting the game with a bundle of its own, which onResume or onNewIntent pass to
 * handleResponse to store, persist and report. setListener must be called before any result
 * arrives, because callbacks are made on the listener without a null check.
 */
package gsn.zingplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class ZingPlay {
	// global constant
	public static final String ZING_PLAY_ID = "";
	/**
	 * Fallback launcher package, used whenever no package was loaded or received.
	 */
	public static final String ZING_PLAY_PACKAGE = "gsn.game.zingplaynew";
	public static final String ZING_PLAY_STORE = "";
	/**
	 * Session lifetime in seconds, copied into _zpTimeExpired; checkCacheAvaiable compares elapsed
	 * seconds against it, so 3600 keeps a session for one hour.
	 */
	public static final int ZING_PLAY_TIME = 3600;
	/**
	 * Sent to the launcher as the string "4" under ZP_BUNDLE_VERSION.
	 */
	public static final int ZING_PLAY_SDK_VERSION = 4;
	public static final int TIME_OUT_SERVICE = 5;

	// key value
	public static final String KEY_SESSION = "zp_session";
	/**
	 * Preference keys for the cached session; saveCache writes them and processZingPlayInfo reads
	 * them back with defaults that match what logout stores.
	 */
	public static final String KEY_TOKEN = "zp_token";
	public static final String KEY_SOCIAL_ID = "zp_socialId";
	public static final String KEY_TIME_EXPIRED = "zp_time_expired";
	public static final String KEY_SOCIAL = "zp_socialType";
	public static final String KEY_PARAMS = "zp_params";

	/**
	 * Keys read from the nested bundle the launcher sends back; a missing ZP_BUNDLE_ERROR reads as
	 * 0, which counts as success.
	 */
	public static final String ZP_BUNDLE_SESSION = "zp_bundle_session";
	public static final String ZP_BUNDLE_TOKEN = "zp_bundle_token";
	public static final String ZP_BUNDLE_SOCIAL_ID = "zp_bundle_socialId";
	public static final String ZP_BUNDLE_SOCIAL_TYPE = "zp_bundle_socialType";
	public static final String ZP_BUNDLE_ERROR = "zp_bundle_error";
	public static final String ZP_BUNDLE_CALL_BACK = "zp_bundle_call_back";
	public static final String ZP_BUNDLE_PARAMS = "zp_bundle_params";

	/**
	 * Preference keys for launcher info, written or read by processZingPlayInfo.
	 */
	public static final String ZP_KEY_ID = "zp_id";
	public static final String ZP_KEY_STORE = "store_url";
	public static final String ZP_KEY_PACKAGE = "zp_package";
	public static final String ZP_KEY_TIME = "time_expired_session";

	/**
	 * Name of the integer manifest meta-data entry that holds the game id.
	 */
	public static final String KEY_GAME_ID = "ZingPlayAppID";
	public static final String KEY_ERROR = "zp_error";
	
	/**
	 * initZingPlay selects this URL, while initPortal selects ZP_SERVICE_PRIVATE.
	 */
	public static final String ZP_SERVICE_LIVE = "http://service.example/zpp/services/service.php?store=zp_android";
	public static final String ZP_SERVICE_PRIVATE = "http://203.0.113.10/mobile/service.php?store=zp_android";

	/**
	 * Extra name of the nested bundle in both directions: outgoing in openSessionGame, incoming in
	 * handleResponse.
	 */
	public static final String ZP_BUNDLE_KEY = "zp_sdk_bundle";
	public static final String ZP_BUNDLE_GAMEID = "zp_sdk_game_id";
	public static final String ZP_BUNDLE_PACKAGE = "zp_sdk_package";
	public static final String ZP_BUNDLE_VERSION = "zp_sdk_version";
	public static final boolean ENABLE_ZP_SERVICE = false;
	

	// data member
	private Activity _activity;
	/**
	 * True only when the last response carried ZP_BUNDLE_CALL_BACK equal to 1; closeGame
	 * relaunches the launcher only in that case.
	 */
	private boolean _isCallFromZingPlay = false;
	private IZingPlayListener _listener;
	private boolean _isInitSuccess = false;
	/**
	 * Cleared when the launcher is started and set after a non-cancel response has been handled.
	 */
	private boolean _isProcessDone = false;
	// zing play info
	private String _zpUrlService;
	private String _zpPackage;
	private String _zpId;
	private String _zpStore;
	/**
	 * Allowed session age in seconds.
	 */
	private int _zpTimeExpired;
	// game info
	private String _gamePackage;
	private int _gameId;
	// token cache
	private String _session;
	private String _token;
	private String _socialId;
	/**
	 * -1 means no social login, as set by logout and used as the preference default.
	 */
	private int _socialType;
	/**
	 * Despite its name, holds the epoch second at which the session was stored, not an expiry
	 * time; it is 0 after logout.
	 */
	private int _timeExpired;
	private String _params;
	// singleton
	private static ZingPlay _inst;

	/**
	 * Lazily creates the instance on the first call and returns that same instance afterwards.
	 */
	public static ZingPlay shared() {
		if (_inst == null)
			_inst = new ZingPlay();
		return _inst;
	}

	public ZingPlay() {
        Log.v("ZingPlaySDK","ZingPlaySDK version 1.1.0");
	}

	public void initZingPlay(final Activity activity) {
		_activity = activity;
		_zpUrlService = ZP_SERVICE_LIVE;
		
		try {
			_gamePackage = _activity.getPackageName();
			// metaData is null when the manifest declares none; the resulting exception is caught
			// below, which leaves _gameId at its prior value (0 on a fresh instance).
			_gameId = _activity.getPackageManager().getApplicationInfo(_gamePackage, PackageManager.GET_META_DATA).metaData.getInt(KEY_GAME_ID);
			Log.v("ZingPlaySDK", "App Info : " + _gameId + "/" + _gamePackage);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// load zingplay info
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the calling thread, so _zpPackage and the cached session fields are
				// filled in only some time after init returns.
				loadZingPlayInfo();
			}
		}).start();
	}
	
	/**
	 * Same setup as initZingPlay, but with the private service URL.
	 */
	public void initPortal(final Activity activity) {
		_activity = activity;
		_zpUrlService = ZP_SERVICE_PRIVATE;
		
		try {
			_gamePackage = _activity.getPackageName();
			_gameId = _activity.getPackageManager().getApplicationInfo(_gamePackage, PackageManager.GET_META_DATA).metaData.getInt(KEY_GAME_ID);
			Log.v("ZingPlaySDK", "App Info : " + _gameId + "/" + _gamePackage);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// load zingplay info
		new Thread(new Runnable() {

			@Override
			public void run() {
				loadZingPlayInfo();
			}
		}).start();
	}
	
	public void setListener(IZingPlayListener listener) {
		_listener = listener;
	}

	/**
	 * Reports error 3 when the launcher package is absent; if it is installed but has no launch
	 * intent, nothing is reported at all.
	 */
	public void openSessionGame() {
		if (checkZingPlayInstalled()) {
			if (checkCacheAvaiable()) {
				// A fresh cached session is returned synchronously, without leaving the game.
				_listener.onResponseSession(_session);
			} else {
				Intent launchIntent = _activity.getPackageManager()
						.getLaunchIntentForPackage(_zpPackage);
				if (launchIntent != null) {

					// The launcher receives the game id and SDK version as strings, plus this
					// package name, and replies under ZP_BUNDLE_KEY.
					Bundle bundle = new Bundle();
					bundle.putString(ZP_BUNDLE_GAMEID,
							String.valueOf(_gameId));
					bundle.putString(ZP_BUNDLE_PACKAGE, _gamePackage);
					bundle.putString(ZP_BUNDLE_VERSION,
							String.valueOf(ZING_PLAY_SDK_VERSION));
					launchIntent.putExtra(ZP_BUNDLE_KEY, bundle);

					_activity.startActivity(launchIntent);
					// Marks that a response is now awaited.
					_isProcessDone = false;
					Log.v("ZingPlaySDK", "CallBack ZingPlay");
				}
			}

		} else {
			// ZingPlay app is not installed
			_listener.onResponseFail(3);
		}

	}

	public void onResume() {
		Log.v("ZingPlaySDK", "onResume");
		// Re-examines the activity's current intent on every resume; handleResponse removes the
		// nested bundle after use, so the same reply is not delivered twice.
		handleResponse(_activity.getIntent());
	}

	public void onNewIntent(Intent data) {
		Log.v("ZingPlaySDK", "onNewIntent");
		handleResponse(data);
	}

	/**
	 * The outcome comes from ZP_BUNDLE_ERROR: 0 stores the session with the current time and
	 * reports it, -1 (cancel) returns silently, and anything else goes to onResponseFail. The
	 * session defaults to an empty string when absent, while token, social id and params become
	 * null.
	 */
	private void handleResponse(Intent data) {
		Log.v("ZingPlaySDK", "-->processResponse");
		if (data != null) {
			final Bundle bundle = data.getBundleExtra(ZP_BUNDLE_KEY);
			if (bundle != null) {
				Log.v("ZingPlaySDK", "getbundleSuccess");
				_session = bundle.getString(ZP_BUNDLE_SESSION, "");
				_token = bundle.getString(ZP_BUNDLE_TOKEN);
				_socialId = bundle.getString(ZP_BUNDLE_SOCIAL_ID);
				_params = bundle.getString(ZP_BUNDLE_PARAMS);
				_socialType = bundle.getInt(ZP_BUNDLE_SOCIAL_TYPE);

				int error = bundle.getInt(ZP_BUNDLE_ERROR);
				_isCallFromZingPlay = bundle.getInt(ZP_BUNDLE_CALL_BACK) == 1;
				// Must come after _params is read, because a non-empty value becomes the launcher
				// package used by later calls.
				parseZingPlayInfo();
				if (error == 0) {
					// zp_success
					_timeExpired = (int) (System.currentTimeMillis() / 1000);
					saveCache();
					_listener.onResponseSession(_session);
				} else if (error == -1) {
					// zp_cancel
					return;
				} else {
					_listener.onResponseFail(error);
				}
				// Removing the extra makes a later getBundleExtra on this intent return null, so
				// onResume ignores the intent afterwards.
				data.removeExtra(ZP_BUNDLE_KEY);
				_isProcessDone = true;
			} else {
				Log.v("ZingPlaySDK", "getbundleFail");
			}
		}
	}

	/**
	 * Null or empty params keep the current launcher package.
	 */
	private void parseZingPlayInfo() {
		if (_params != null && !_params.equalsIgnoreCase("")) {
			_zpPackage = _params;
		}
	}

	/**
	 * Persists the cleared values; an empty session and a time of 0 make checkCacheAvaiable false,
	 * so the next openSessionGame goes to the launcher.
	 */
	public void logout() {
		_session = "";
		_token = "";
		_socialId = "";
		_params = "";

		_socialType = -1;
		_timeExpired = 0;
		saveCache();
	}

	public void returnZingPlay() {
		// Falls back to the default package when neither init nor a response has set one; if there
		// is no launch intent, nothing happens.
		if (_zpPackage == null)
			_zpPackage = ZING_PLAY_PACKAGE;

		Intent launchIntent = _activity.getPackageManager()
				.getLaunchIntentForPackage(_zpPackage);
		if (launchIntent != null) {
			Log.v("ZingPlaySDK", "openZingPlay " + _zpPackage);
			_activity.startActivity(launchIntent);
		}
	}

	public void closeGame() {
		Log.v("ZingPlaySDK", "closeGame");
		// Only a game opened by the launcher with the callback flag sends the user back.
		if (_isCallFromZingPlay)
			returnZingPlay();
	}
	
	public void closeAndBack(){
		closeGame();
		// Ends the process immediately after closeGame, bypassing the activity's normal finish
		// path.
		System.exit(0);
	}
	
	public void goStore() {
		// Posts the view intent for _zpStore to the UI thread; the call returns before the browser
		// opens.
		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(_zpStore));
				_activity.startActivity(browserIntent);

			}
		});

	}

	// get token
	public String getToken() {
		return _token;
	}
	
	public String getSocialID() {
		return _socialId;
	}

	public String getSession() {
		return _session;
	}
	
	public int getSocialType() {
		return _socialType;
	}
	
	public String getParams(){
		return _params;
	}
	
	// zing play func
	private void loadZingPlayInfo() {
		processZingPlayInfo();
	}

	private void processZingPlayInfo() {
		// Uses the activity's own private preferences, so saveCache must run with the same
		// activity class for the cache to be found here.
		SharedPreferences sharedPref = _activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// A package that is already set, for example by an earlier response, is persisted;
		// otherwise the stored one is loaded, and defaults apply when that is empty too.
		if (validateZPInfo()) {

			editor.putString(ZP_KEY_ID, _zpId);
			editor.putString(ZP_KEY_STORE, _zpStore);
			editor.putString(ZP_KEY_PACKAGE, _zpPackage);
			editor.putInt(ZP_KEY_TIME, _zpTimeExpired);
			// commit blocks until the data is written; this runs on the background thread started
			// by init.
			editor.commit();

			Log.v("ZingPlaySDK", "ZingPlay info from server");

		} else {
			Log.v("ZingPlaySDK", "ZingPlay load info cache");
			_zpId = sharedPref.getString(ZP_KEY_ID, "");
			_zpStore = sharedPref.getString(ZP_KEY_STORE, "");
			_zpPackage = sharedPref.getString(ZP_KEY_PACKAGE, "");
			_zpTimeExpired = sharedPref.getInt(ZP_KEY_TIME, -1);

			if (!validateZPInfo()) {

				_zpId = "";
				_zpPackage = ZING_PLAY_PACKAGE;
				_zpStore = ZING_PLAY_STORE;
				_zpTimeExpired = ZING_PLAY_TIME;

				Log.v("ZingPlaySDK", "ZingPlay default info ");
			}
		}

		_zpId = "";
		_zpPackage = ZING_PLAY_PACKAGE;
		_zpStore = ZING_PLAY_STORE;
		_zpTimeExpired = ZING_PLAY_TIME;

		Log.v("ZingPlaySDK", "ZingPlay set default info");

		// The defaults "", 0 and -1 match what logout stores, so a first run looks like a
		// logged-out state.
		_session = sharedPref.getString(KEY_SESSION, "");
		_token = sharedPref.getString(KEY_TOKEN, "");
		_socialId = sharedPref.getString(KEY_SOCIAL_ID, "");
		_timeExpired = sharedPref.getInt(KEY_TIME_EXPIRED, 0);
		_socialType = sharedPref.getInt(KEY_SOCIAL, -1);
		_params = sharedPref.getString(KEY_PARAMS, "");

		_isInitSuccess = true;
	}

	/**
	 * Only the package is checked; id, store and lifetime are not.
	 */
	private boolean validateZPInfo() {
		return (_zpPackage != null && !_zpPackage.equalsIgnoreCase(""));

	}

	/**
	 * getPackageInfo throws NameNotFoundException for an absent package, which maps to false.
	 */
	private boolean checkZingPlayInstalled() {
		boolean app_installed = false;
		PackageManager pm = _activity.getPackageManager();

		try {
			pm.getPackageInfo(_zpPackage, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	private boolean checkCacheAvaiable() {
		int curTime = (int) (System.currentTimeMillis() / 1000);
		// Valid while the elapsed seconds do not exceed the lifetime and a session exists.
		// Example: a session stored at 1000 with lifetime 3600 is valid at 4600 (3600 elapsed) and
		// expired at 4601.
		return !((curTime - _timeExpired) > _zpTimeExpired) && !_session.equals("");
	}

	private void saveCache() {
		// Uses the same preferences and keys that processZingPlayInfo reads; commit writes
		// synchronously on the caller's thread.
		SharedPreferences sharedPref = _activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString(KEY_SESSION, _session);
		editor.putString(KEY_TOKEN, _token);
		editor.putString(KEY_SOCIAL_ID, _socialId);
		editor.putInt(KEY_TIME_EXPIRED, _timeExpired);
		editor.putInt(KEY_SOCIAL, _socialType);
		editor.putString(KEY_PARAMS, _params);
		
		editor.commit();
	}

	

}
