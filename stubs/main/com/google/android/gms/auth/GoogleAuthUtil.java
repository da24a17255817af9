// Stand-in for Google auth (play-services-auth): no Google Play services; without a connected
// network the fetch fails, else the token is made from the account name and the scope asked for.
package com.google.android.gms.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.IOException;

public class GoogleAuthUtil {

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			throw new IOException("NetworkError");
		}
		// The token is the Base64 of the account name and scope, not one issued by Google.
		return Base64.encodeToString((accountName + " " + scope).getBytes(), Base64.NO_WRAP);
	}
}
