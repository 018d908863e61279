/*
 * Posts an Open Graph action for the current Facebook user and reports the outcome to an
 * FBListener. postOG compares the session's granted permissions with the publish permissions from
 * FBConfig, builds a Graph path from the configured namespace and the action name, and runs a POST
 * request whose callback passes either the new action id or a mapped error category to the
 * listener. A second path starts from the active session: it checks for publish_actions, requests
 * it when missing, and registers a session callback that reruns the check once the token is
 * updated, with pendingAnnounce recording that a rerun is owed.
 */
package com.dalsavia.games.social.impl.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class OpenGraphPost {

	private static final String TAG = "OPENGRAPHPOST";
	private static final int REAUTH_ACTIVITY_CODE = 100;

	private static final List<String> PUBLISH_PERMISSIONS = Arrays
			.asList("publish_actions");

	/**
	 * Set only while publish permission is being requested; tokenUpdated reruns handleOGPost only
	 * while it is true.
	 */
	private boolean pendingAnnounce = false;
	private Context context = null;
	private FBListener listener = null;
	private Session session = null;
	private FBConfig fbConfig = null;

	public OpenGraphPost(Context context, FBListener listener,
			Session session, FBConfig fbConfig) {
		this.context = context;
		this.listener = listener;
		this.session = session;
		this.fbConfig = fbConfig;
	}

	private void handleOGPost() {
		// Cleared first, so each token update leads to at most one rerun unless the permission is
		// still missing and gets requested again.
		pendingAnnounce = false;
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			List<String> permissions = session.getPermissions();
			if (!permissions.containsAll(PUBLISH_PERMISSIONS)) {
				pendingAnnounce = true;
				// The callback is added before the request so the later OPENED_TOKEN_UPDATED state
				// reaches tokenUpdated.
				session.addCallback(new PublishSessionState());
				requestPublishPermissions((Activity) context, session,
						PUBLISH_PERMISSIONS, REAUTH_ACTIVITY_CODE);
				return;
			}
			publishMessage();
		}
	}

	private void tokenUpdated() {
		if (pendingAnnounce) {
			handleOGPost();
		}
	}

	private void publishMessage() {
		// TO-DO implement this
	}

	private void requestPublishPermissions(Activity activity, Session session,
			List<String> permissions, int requestCode) {
		if (session != null) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
					activity, permissions).setRequestCode(REAUTH_ACTIVITY_CODE);
			session.requestNewPublishPermissions(newPermissionsRequest);
			// This logs the permissions the session holds when the request is made, not the result
			// of the request.
			List<String> list = session.getPermissions();
			Log.i(TAG, "Publish permissions :" + list.toString());
		}
	}

	/**
	 * @return whether the session holds all configured publish permissions
	 */
	private boolean hasPublishPermissions() {
		// Compares scope strings: the configured FacebookScope values become names such as
		// "publish_actions" through toListOfString. An empty configured list always passes,
		// because containsAll of an empty list is true.
		return session.getPermissions().containsAll(
				FacebookScope.toListOfString(fbConfig.getPublishPermissions()));
	}

	public void postOG(Bundle params, String action) {

		if (!hasPublishPermissions()) {
			Log.i(TAG, "Could not fetch publish permission");
			if (listener != null) {
				listener.onError(FBError.PERMISSION,
						"Does not have publish permission");
			}
		} else if (!StringUtils.isBlank(action)
				&& !StringUtils.isBlank(fbConfig.getNamespace())) {

			// For example, namespace "mygame" and action "defeat" give the path
			// "me/mygame:defeat".
			String ogReqUri = "me/" + fbConfig.getNamespace() + ":" + action;

			Request postOGRequest = new Request(this.session, ogReqUri, params,
					HttpMethod.POST, new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							FacebookRequestError error = response.getError();
							if (error != null) {
								Log.e(TAG,
										"Sending OG Story Failed: "
												+ error.getErrorMessage());
								if (listener != null) {
									listener.onError(
											FBError.toFBError(error
													.getCategory()),
											error.getErrorMessage());
								}
							} else {
								// On success, the "id" property of the returned graph object is
								// the id of the created action.
								String ogActionID = (String) response
										.getGraphObject().getProperty("id");
								Log.i(TAG, "OG Action ID: " + ogActionID);
								if (listener != null) {
									listener.onSuccess(ogActionID);
								}
							}
						}
					});

			// Blocks until the request and its callback have finished, so the listener has already
			// been told the outcome when postOG returns.
			Request.executeAndWait(postOGRequest);
		} else {
			Log.i(TAG, "namespace or action is blank");
			if (listener != null) {
				listener.onError(FBError.BAD_REQUEST,
						"Either namespace or action name is invalid");
			}
		}

	}

	private class PublishSessionState implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			if (session != null && session.isOpened()) {
				// Only a token update on an open session triggers the rerun; every other state is
				// ignored.
				if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
					tokenUpdated();
				}
			}
		}
	}
}
