// Stand-in for the Facebook SDK 3.x FacebookDialog: the share dialog is the Facebook app's share
// screen, started for a result.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;

public class FacebookDialog {

	public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	private static final String SHARE_ACTION = "com.facebook.platform.PLATFORM_ACTIVITY";
	private static final int SHARE_REQUEST_CODE = 64207;

	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static class PendingCall {
		private final int requestCode;

		PendingCall(int requestCode) {
			this.requestCode = requestCode;
		}

		public int getRequestCode() {
			return requestCode;
		}
	}

	/**
	 * The features are ignored and any installed Facebook app counts, unlike the SDK, which also
	 * checks that the app supports them.
	 */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		try {
			context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private final Activity activity;
	private final ArrayList<Bitmap> photos;

	private FacebookDialog(Activity activity, ArrayList<Bitmap> photos) {
		this.activity = activity;
		this.photos = photos;
	}

	public PendingCall present() {
		Intent share = new Intent(SHARE_ACTION).setPackage(FACEBOOK_PACKAGE)
				.putParcelableArrayListExtra("photos", photos);
		activity.startActivityForResult(share, SHARE_REQUEST_CODE);
		return new PendingCall(SHARE_REQUEST_CODE);
	}

	public static class PhotoShareDialogBuilder {
		private final Activity activity;
		private final ArrayList<Bitmap> photos = new ArrayList<Bitmap>();

		public PhotoShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public PhotoShareDialogBuilder addPhotos(Collection<Bitmap> photos) {
			this.photos.addAll(photos);
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(activity, photos);
		}
	}
}
