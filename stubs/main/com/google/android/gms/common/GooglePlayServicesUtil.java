// Stand-in for Google Play services' GooglePlayServicesUtil: the error dialog is a plain Dialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;

public class GooglePlayServicesUtil {

	/**
	 * requestCode is ignored, and the dialog only has a title, unlike the SDK's, which offers a
	 * way to fix the error.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		Dialog dialog = new Dialog(activity);
		dialog.setTitle("Google Play services error " + errorCode);
		return dialog;
	}
}
