/*
 * Stand-in for the Facebook Android SDK 3.x's com.facebook.Session. Sign-in completes at once, for
 * the user StandInGraph.signIn named: openForRead opens with a new access token and the read
 * permissions asked for (OPENED), or fails with CLOSED_LOGIN_FAILED when no user is signed in;
 * requestNewPublishPermissions adds the permissions with a new token (OPENED_TOKEN_UPDATED). Each
 * state change is told to the request's callback and to the callbacks added with addCallback.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private List<String> permissions = new ArrayList<String>();
	private String accessToken;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	/** The graph user the session is open for; "me" in its requests. */
	String userId;

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	public void openForRead(OpenRequest openRequest) {
		userId = StandInGraph.signedIn();
		if (userId == null) {
			setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("Log in canceled: no user signed in"), openRequest.callback);
		} else {
			// An OpenRequest without setPermissions throws NullPointerException here; the SDK
			// opens with an empty list.
			permissions = new ArrayList<String>(openRequest.permissions);
			accessToken = "token" + StandInGraph.newId();
			setState(SessionState.OPENED, null, openRequest.callback);
		}
	}

	public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		if (!isOpened()) {
			throw new UnsupportedOperationException("Session: new permissions can only be requested for an open session");
		}
		for (String permission : newPermissionsRequest.permissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		accessToken = "token" + StandInGraph.newId();
		setState(SessionState.OPENED_TOKEN_UPDATED, null, newPermissionsRequest.callback);
	}

	/** Sign-in completes without an activity, so no result is ever pending here. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void close() {
		setState(SessionState.CLOSED, null, null);
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		permissions = new ArrayList<String>();
		close();
	}

	/**
	 * Callbacks run at once on the calling thread, the request's first; the SDK posts them to the
	 * session's handler.
	 */
	private void setState(SessionState newState, Exception exception, StatusCallback requestCallback) {
		state = newState;
		if (requestCallback != null) {
			requestCallback.call(this, state, exception);
		}
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, state, exception);
		}
	}

	public static class Builder {

		/** The stand-in graph serves one app, so the context and app id choose nothing. */
		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Session build() {
			return new Session();
		}
	}

	public static class OpenRequest {
		private List<String> permissions;
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback statusCallback) {
			this.callback = statusCallback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;
		private StatusCallback callback;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}

		public NewPermissionsRequest setRequestCode(int requestCode) {
			return this;
		}

		public NewPermissionsRequest setCallback(StatusCallback statusCallback) {
			this.callback = statusCallback;
			return this;
		}
	}
}
