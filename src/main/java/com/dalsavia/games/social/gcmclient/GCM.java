package com.dalsavia.games.social.gcmclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalsavia.games.social.util.ConfigManager;
import com.google.android.gcm.GCMRegistrar;

/**
 * The GCM class allows to register device with the GCM Server and handles
 * device registration data and related notifications
 * 
 */
public class GCM {
	private static final String TAG = "MY--GCM";
	/**
	 * Static, so the listener from the most recently built GCM instance is the one GCMService
	 * reports to.
	 */
	private static GCMRegistrationListener gcmRegistrationListener = null;
	public static GCMMessageListener gcmMessageListener = null;
	/**
	 * Static and overwritten by every constructor; GCMService reads it as the sender id, so the
	 * last project id set wins.
	 */
	public static String PROJECT_ID = null;
	private Context context = null;

	/**
	 * Instantiates the GCM class with provided context, registration listener
	 * object, and the project number
	 * 
	 * @param context
	 *            , context in which GCM handler is being used
	 * @param gcmRegistrationListener
	 *            , listener object for registration
	 * @param projectid
	 *            , the project number
	 */
	public GCM(Context context,
			GCMRegistrationListener gcmRegistrationListener,
			String projectid) {
		super();
		this.context = context;
		GCM.gcmRegistrationListener = gcmRegistrationListener;
		PROJECT_ID = projectid;
	}

	/**
	 * Gets the GCM registration Id
	 * 
	 * @return registration id
	 */
	public String getGCMRegistrationId() throws Exception {
		try {
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			return GCMRegistrar.getRegistrationId(context);
		} catch (Exception e) {
			throw e;
		}
	}

	public void GCMRegister() {
		// Registration runs on a background thread, so listener callbacks arrive off the calling
		// thread.
		new Thread() {
			public void run() {
				registerGCM();
			}
		}.start();
	}

	/**
	 * Register Device with GCM and related action after registration
	 */
	private void registerGCM() {
		try {
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			String regId = GCMRegistrar.getRegistrationId(context);
			// An empty id means the device is not registered yet. register() is asynchronous, so
			// the new id reaches the listener through GCMService.onRegistered, not from here.
			if (regId.equals("")) {
				Log.i(TAG, "registering device with Project id " + PROJECT_ID);
				GCMRegistrar.register(context, PROJECT_ID);
				// Lifespan in milliseconds: 1000*60*60*24*7 = 604,800,000, which is seven days and
				// fits in an int.
				GCMRegistrar.setRegisterOnServerLifespan(context,
						1000 * 60 * 60 * 24 * 7);
				GCMRegistrar.setRegisteredOnServer(context, true);
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = sharedPreferences
						.edit();
				// The preference key is the config value for this name, not the name itself. The
				// timestamp records when registration was requested.
				editor.putLong(
						ConfigManager.getString(context, "BGS_gcm_token_registered_timestamp"), System.currentTimeMillis());
				editor.commit();
			} else {
				Log.v(TAG, "GCM already registered id : " + regId);
				// An id already exists, so the listener is told directly with no new registration.
				gcmRegistrationListener.onGCMRegistered(regId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Throws NullPointerException if the listener passed to the constructor was null.
			gcmRegistrationListener.onGCMRegistrationError(e);
		}

	}

	public void onDestroy() {
		try {
			GCMRegistrar.onDestroy(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void unRegister() {
		GCMRegistrar.unregister(context);
	}

	public static GCMRegistrationListener getGCMRegistrationListener() {
		return gcmRegistrationListener;
	}

}
