/*
 * Obtains a Google OAuth2 access token for the first Google account on the device and passes the
 * outcome to native code as a JSON string. initGoogleUtil stores the activity that later steps use
 * for UI-thread work, dialogs and finish(), so it must be called before them. startGetAccesstoken
 * picks or adds an account and records its name in mEmail. asyncGetToken fetches the token off the
 * UI thread, handleException opens recovery screens, and onActivityResult either retries or
 * reports failure.
 */
package gsn.zingplay.utils.social;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import gsn.game.zingplaynew3.LoginActivity;
import gsn.game.zingplaynew3.TalaActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleUtils {

    /**
     * Both request codes are accepted by onActivityResult and handled the same way;
     * handleException launches both recovery screens with the code below.
     */
    static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;

    static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;

    /**
     * Scope string for GoogleAuthUtil.getToken: the "oauth2:" prefix followed by space-separated
     * scope URLs.
     */
    private static final String SCOPE =
            "oauth2: https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me " +
                    "https://www.google.com/m8/feeds";

    /**
     * Name of the account chosen in startGetAccesstoken; onActivityResult reuses it to retry after
     * recovery and skips the retry while it is still null.
     */
    static String mEmail = null;
    static Activity m_Activity;
    public static void initGoogleUtil(Activity _activity){
        m_Activity = _activity;
    }

    /**
     * Only raises TalaActivity.getAccess and opens LoginActivity from TalaActivity.instance; in
     * this class the token itself is requested by startGetAccesstoken.
     */
    public static void getAccessToken() {
        System.out.println("START LOGIN GOOGLE ");
        TalaActivity.getAccess = true;
        Intent intent = new Intent(TalaActivity.instance, LoginActivity.class);
        TalaActivity.instance.startActivity(intent);
    }

    public static void startGetAccesstoken() {

        // The account lookup and the add-account prompt run on m_Activity's UI thread; the
        // blocking token fetch is moved off it in asyncGetToken.
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Account[] accounts = AccountManager.get(m_Activity.getApplicationContext()).getAccountsByType("com.google");

                if (accounts.length == 0)
                {
                    // No Google account on the device: ask the user to add one first
                    AccountManager am = AccountManager.get(m_Activity.getApplicationContext());
                    am.addAccount("com.google", null, null, null, m_Activity, new AccountManagerCallback<Bundle>() {
                        @Override
                        public void run(AccountManagerFuture<Bundle> future) {
                            // The callback ignores the future's result and re-reads the account
                            // list, so a cancelled or failed add reaches the else branch, which
                            // closes m_Activity and reports error 1 with an empty token.
                            Account[] accounts = AccountManager.get(m_Activity.getApplicationContext()).getAccountsByType("com.google");
                            if (accounts.length != 0) {
                                mEmail = accounts[0].name;
                                asyncGetToken(m_Activity, mEmail, SCOPE);
                            } else {
                                m_Activity.finish();
                                resultToken(1, "");
                            }
                        }
                    },null);
                }
                else{
                    // With several accounts the first one is used without asking the user.
                    mEmail = accounts[0].name;
                    Log.i("ACCOUNT_GOOGLE", mEmail);
                    asyncGetToken(m_Activity, mEmail, SCOPE);
                }
            }
        });
    }

    public static void asyncGetToken(final Context context, final String email, final String scope) {
        // GoogleAuthUtil.getToken blocks on network I/O and must not run on the main thread, so it
        // runs on a new Thread; resultToken is therefore called from that thread on success.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    String access = GoogleAuthUtil.getToken(context, email, scope);
                    Log.i("GG_ACCESSTOKEN", "access token received");
                    resultToken(0, access);
                    m_Activity.finish();

                } catch (UserRecoverableAuthException e) {
                    handleException(e);
                } catch (IOException e) {
                    handleException(e);
                } catch (GoogleAuthException e) {
                    handleException(e);
                }
            }
        }).start();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR ||
                requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR) {
            // A null result Intent counts as failure before resultCode is checked, so even
            // RESULT_OK with null data reports error 1; any other resultCode with non-null data
            // reports nothing.
            if (data == null) {
                resultToken(1, "");
                m_Activity.finish();
            } else if (resultCode == Activity.RESULT_OK) {
                // The retry reuses the account chosen earlier instead of asking again.
                if (mEmail != null) {
                    asyncGetToken(m_Activity, mEmail, SCOPE);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                resultToken(1, "");
                m_Activity.finish();
            }
        }
    }

    /**
     * Posted to the UI thread because showing the dialog and starting an activity need it.
     * GooglePlayServicesAvailabilityException is a subclass of UserRecoverableAuthException, so it
     * has to be tested first. Any other error fails the login and finishes m_Activity.
     */
    private static void handleException(final Exception e) {
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (e instanceof GooglePlayServicesAvailabilityException) {

                    int statusCode = ((GooglePlayServicesAvailabilityException) e)
                            .getConnectionStatusCode();
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode,
                            m_Activity, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                    dialog.show();
                } else if (e instanceof UserRecoverableAuthException) {
                    Intent intent = ((UserRecoverableAuthException) e)
                            .getIntent();

                    // Starts the screen carried by the exception; its result comes back to
                    // onActivityResult, which calls asyncGetToken again on RESULT_OK.
                    m_Activity.startActivityForResult(intent,
                            REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                } else {
                    resultToken(1, "");
                    m_Activity.finish();
                }

            }
        });
    }

    /**
     * Builds the JSON given to native code, for example {"error":0,"token":<token>} on success or
     * {"error":1,"token":""} on failure; if put throws JSONException the native call is skipped
     * and the error is only logged.
     */
    static void resultToken(int error, String acctoken){
        JSONObject obj = new JSONObject();
        try {
            obj.put("error", error);
            obj.put("token", acctoken);
            nativeGetAccessToken(obj.toString());
        } catch (JSONException e) {
            Log.i("DETTTTTTTTTTTTTTTTTTTTTTTT", e.toString());
            e.printStackTrace();
        }
    }
    /**
     * Implemented in native code; the library must be loaded before resultToken runs, or the call
     * throws UnsatisfiedLinkError.
     */
    public static native void nativeGetAccessToken(String data);
}
