// Stand-in for the Facebook SDK 3.x WebDialog: no web page; the requests dialog is a plain dialog
// whose Send button answers as the requests dialog does.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends AlertDialog {

	private static int lastRequestId;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class RequestsDialogBuilder {
		private final Context context;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.parameters = parameters;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, parameters, listener);
		}
	}

	private WebDialog(Context context, final Bundle parameters, final OnCompleteListener listener) {
		super(context);
		setMessage(parameters.getString("message"));
		setButton(BUTTON_POSITIVE, "Send", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle values = new Bundle();
				// Recipients come only from the "to" parameter, split on commas, where the SDK's
				// dialog lets the user pick friends.
				for (String id : parameters.getString("to", "").split(",")) {
					if (!id.trim().isEmpty()) {
						values.putString("to[" + values.size() + "]", id.trim());
					}
				}
				if (values.isEmpty()) {
					listener.onComplete(null, new FacebookException("No recipient"));
					return;
				}
				// Request ids count up from 1 within this process instead of coming from Facebook.
				values.putString("request", String.valueOf(++lastRequestId));
				listener.onComplete(values, null);
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onComplete(null, new FacebookOperationCanceledException("Request cancelled"));
			}
		});
	}
}
