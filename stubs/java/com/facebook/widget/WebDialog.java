/*
 * Stand-in for the Facebook Android SDK 3.x's com.facebook.widget.WebDialog, for app requests only.
 * show() sends the request at once, as if the user pressed Send: it is posted to the stand-in graph
 * (POST apprequests with the dialog's parameters), which keeps it, and the dialog completes with
 * its id under "request".
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final Session session;
	private final Bundle parameters;
	private final OnCompleteListener listener;

	private WebDialog(Session session, Bundle parameters, OnCompleteListener listener) {
		this.session = session;
		this.parameters = parameters;
		this.listener = listener;
	}

	public void show() {
		Response response = Request.executeAndWait(new Request(session, "apprequests", parameters, HttpMethod.POST));
		if (response.getError() != null) {
			listener.onComplete(null, new FacebookException(response.getError().getErrorMessage()));
		} else {
			Bundle values = new Bundle();
			// Only "request" is set; the SDK's dialog also gives the recipients as to[0], to[1]
			// and so on.
			values.putString("request", (String) response.getGraphObject().getProperty("request"));
			listener.onComplete(values, null);
		}
	}

	public static class RequestsDialogBuilder {
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			this.session = session;
			this.parameters = parameters;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(session, parameters, listener);
		}
	}
}
