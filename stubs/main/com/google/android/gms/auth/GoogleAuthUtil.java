// Stand-in for Google auth (play-services-auth): no network and no Google Play services; the
// token is made from the account name and the scope asked for.
package com.google.android.gms.auth;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;

public class GoogleAuthUtil {

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		return Base64.encodeToString((accountName + " " + scope).getBytes(), Base64.NO_WRAP);
	}
}
