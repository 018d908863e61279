package com.dalsavia.games.social;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.gcmclient.GCM;
import com.dalsavia.games.social.gcmclient.GCMMessageListener;
import com.dalsavia.games.social.gcmclient.GCMRegistrationListener;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.social.util.DeviceId;
import com.dalsavia.games.storage.UserStorage;
import com.google.android.gcm.GCMRegistrar;

import java.util.List;

@Deprecated
public abstract class AbstractDeviceSocialNetwork extends AbstractSocialNetwork implements GCMRegistrationListener {

	/**
	 * One week in milliseconds: 1000 * 60 * 60 * 24 * 7 = 604,800,000.
	 */
	private static final long TILL_MS_IN_WEEK = (1000L * 60L * 60L * 24L * 7L);

	/**
	 * Three days in milliseconds, 259,200,000. Once no more than this is left of the week, the
	 * token is re-registered.
	 */
	private static final long TOKEN_LIFESPAN_ON_SERVER = (1000L * 60L * 60L * 24L * 3L);

	protected volatile String gcmRegId = null;

	private DeviceId deviceId = null;

	private Context mContext = null;

	private SocialNetworkListener mListener = null;

	/**
	 * Set just before a refresh registration, so that onGCMRegistered reports onUpdateUser in
	 * place of onLogin. It is cleared again when that callback or a registration error arrives, or
	 * when the refresh throws.
	 */
	private volatile boolean isRefresh = false;

	/**
	 * Used to differentiate between the different supported social networks(native) in an {@link AbstractSocialNetwork} stack.
	 * By default the value is null.
	 */
	private String networkId = null;

	private String TAG;

	protected UserStorage mUserStorage = null;

	/**
	 * Constructor
	 * 
	 * @param ctx
	 * @param listener
	 * @param tag
	 * @throws IncompleteConfigException
	 */
	public AbstractDeviceSocialNetwork(Context ctx, SocialNetworkListener listener, String tag, String networkId)
			throws IncompleteConfigException {
		this.mContext = ctx;
		this.mListener = listener;
		this.TAG = tag;
		this.deviceId = new DeviceId(ctx);
		this.networkId = networkId;
		this.mUserStorage = new UserStorage(ctx);
	}
	public String getTAG() {
		return TAG;
	}

	public void setTAG(String tAG) {
		TAG = tAG;
	}

	@Override
	public boolean login() {

		boolean res = true;

		GCM gcmClient = getGCMClient();

		Log.i(TAG, "fetching device Id");

		try {
			gcmRegId = gcmClient.getGCMRegistrationId();
			// A null or empty id means no registration yet. The result then comes back
			// asynchronously, so true here only means the process has started.
			if (gcmRegId == null || "".equals(gcmRegId)) {
				// Automatically calls the auth_callback in case of success/failure of GCM registration 
				// will call onGCMRegistered if a success
				gcmClient.GCMRegister();
			} else {
				Log.i(TAG, "GCM Token Found : " + gcmRegId);
				mListener.onLogin(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mListener.onError(this, e);
			res = false;
		} 

		return res;
	}
	
	public void setGCMMessageListener(GCMMessageListener listener){
		// This sets a static field, so the last listener set is shared by every GCM client.
		GCM.gcmMessageListener = listener;
	}

	@Override
	public boolean logout() {
		boolean res = true;
		// onLogout fires before the refresh and whatever it returns. The method reports true even
		// when the refresh throws.
		mListener.onLogout(this);
		Log.i(TAG,"Called logout : its ok but i will refresh user for now!!!");
		try {
			refreshToken();
		} catch (IncompleteConfigException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public SocialUser getCurrentUser() throws IllegalLoginStateException {
		return getNetworkUser(deviceId);
	}

	public boolean refreshToken() throws IncompleteConfigException {

		boolean res = false;

		Log.i(TAG,"refreshing GCM token");
			// Get the time when the token was registered
			if(GCMRegistrar.isRegistered(mContext)){
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
				// When no timestamp is stored, the default is one week in ms, which counts as an
				// epoch time in 1970. The elapsed time is then huge, the remainder goes negative,
				// and this forces a re-register.
				long timeRegistered = prefs.getLong(ConfigManager.getString(mContext, "BGS_gcm_token_registered_timestamp"), TILL_MS_IN_WEEK);
				Log.d(TAG, "current timesatmp  : "+  System.currentTimeMillis());
				Log.d(TAG, "saved timesatmp  : "+  timeRegistered);
				Log.d(TAG, "Elapsed time on token : "+ (System.currentTimeMillis() - timeRegistered));
	
				// If 3 days or less are left of the token's week
				if ((TILL_MS_IN_WEEK - (System.currentTimeMillis() - timeRegistered)) <= TOKEN_LIFESPAN_ON_SERVER) {
					// Re-register the client with the server to refresh the server's
					// watch on this
					Log.d(TAG, "Re registering");
					res = refreshGCMToken();
				} else {
					res = true;
					Log.d(TAG,"Token is still valid till : "+ (TILL_MS_IN_WEEK - (System.currentTimeMillis() - timeRegistered)));
				}
			}else{
				// With no registration on the device there is no timestamp to check, so it always
				// registers.
				res = refreshGCMToken();
			}

		return res;
	}

	protected boolean refreshGCMToken() {
		boolean res = true;
		try {
			// This must be set before GCMRegister, because the registration callback may read it.
			isRefresh = true;
			if(GCMRegistrar.isRegistered(mContext)){
				// Any existing registration is dropped first, so the new GCMRegister gets a new
				// id.
				this.getGCMClient().unRegister();
			}
			this.getGCMClient().GCMRegister();
		} catch (Throwable t) {
			t.printStackTrace();
			res = false;
			isRefresh = false;
		}
		return res;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Do nothing
	}

	@Override
	public void onDestroy() {
		getGCMClient().onDestroy();
	}

	@Override
	public void onGCMRegistered(String regId) {
		gcmRegId = regId;
		// A normal login registration reports onLogin. A refresh reports onUpdateUser and resets
		// the flag for the next registration.
		if (!isRefresh) {
			mListener.onLogin(this);
		} else {
			isRefresh = false;
			mListener.onUpdateUser(this);
		}
	}
	
	@Override
	public void onGCMUnRegistered() {
	}

	@Override
	public void onGCMRegistrationError(Exception exception) {
		isRefresh = false;
		mListener.onError(this, exception);
	}

	public abstract GCM getGCMClient();

	/**
	 * Used to create a new {@link SocialUser}
	 * 
	 * @return null if not found or considered as a dead token (token has no access rights to get users information)
	 * @throws IllegalLoginStateException
	 */
	protected abstract SocialUser getNetworkUser(DeviceId deviceId) throws IllegalLoginStateException;

	protected abstract String getToken();

	@Override
	public String getNetworkId() {
		return networkId;
	}

	@Override
	public List<SocialUser> getUsers(List<String> ids) {
		// This network cannot look up other users and always returns null, never an empty list.
		return null;
	}
}
