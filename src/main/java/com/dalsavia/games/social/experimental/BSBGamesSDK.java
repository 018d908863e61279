package com.dalsavia.games.social.experimental;

import android.content.Context;

import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.impl.bsbprofile.BSB;
import com.dalsavia.games.social.impl.bsbprofile.BSBProfileUser;
import com.dalsavia.games.social.impl.facebook.FBConfig;
import com.dalsavia.games.social.impl.facebook.FBUser;
import com.dalsavia.games.social.impl.facebook.Facebook;
import com.dalsavia.games.social.impl.facebook.FacebookScope;
import com.dalsavia.games.social.impl.gplus.GPlus;
import com.dalsavia.games.social.impl.gplus.GPlusConfig;
import com.dalsavia.games.social.impl.gplus.GPlusUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class BSBGamesSDK.
 */
public class BSBGamesSDK {

	/** The m facebook. */
	private static Facebook mFacebook = null;

	/** The m g plus. */
	private static GPlus mGPlus = null;

	/** The m bsb. */
	private static BSB mBSB = null;

	/** The m bsb login exception. */
	private static Exception mBSBLoginException = null;

	/** The m fb user. */
	private FBUser mFBUser = null;

	/** The m default facebook permission. */
	private List<String> mDefaultFacebookPermission = new ArrayList<String>();

	/** The m facebook app id. */
	private String mFacebookAppId = null;

	/** The m facebook app secrete. */
	private String mFacebookAppSecrete = null;

	/** The m facebook namespace. */
	private String mFacebookNamespace = null;

	/** The m g plus user. */
	private GPlusUser mGPlusUser = null;

	/** The m google client id. */
	private String mGoogleClientId = null;

	/** The m google api key. */
	private String mGoogleApiKey = null;
	
	/** The m google project id. */
	private String mGoogleProjectId = null;
	
	/** The m bsb user. */
	private BSBProfileUser mBSBProfileUser = null;
	
	/** The context. */
	private Context mContext = null;

	/** The m social network listener. */
	private SocialNetworkListener mSocialNetworkListener = null;


	/**
	 * Instantiates a new BSB Games SDK using the context and Social Network Listener.
	 *
	 * @param ctx the context
	 * @param listener the listener
	 * @throws IncompleteConfigException the incomplete config exception
	 */
	public BSBGamesSDK(Context ctx, SocialNetworkListener listener) throws IncompleteConfigException  {
		// The context and listener must be set before populateValueFromConfig runs, since later
		// logins build their network objects from these fields.
		mContext = ctx;
		mSocialNetworkListener = listener;
		// As written this call sets no fields, so the app id, secret, client id, api key and
		// project id all stay null until it is given a body.
		populateValueFromConfig();
	} 


	/**
	 * Populate value from config which are important for initialization of GPlus and Facebook.
	 *
	 * @throws IncompleteConfigException the incomplete config exception
	 */
	private void populateValueFromConfig() throws IncompleteConfigException {
		//TODO: populate App id and client id value using getString method from BGS SDK Config
	}

	/**
	 * Do bsb login.
	 *
	 * @throws IncompleteConfigException the incomplete config exception
	 */
	public void doBSBLogin() throws IncompleteConfigException {
		// Replaces the shared static BSB instance, so every BSBGamesSDK object sees the most
		// recent login attempt.
		mBSB = new BSB(mContext, mSocialNetworkListener);
		mBSB.login();
	}

	/**
	 * [Do BSBLogin first then log in to the parent network] 
	 * Handle bsb login.
	 *
	 * @param parentNetwork the parent network
	 * @throws IncompleteConfigException the incomplete config exception
	 */
	private void handleBSBLogin(final SocialNetwork parentNetwork) throws IncompleteConfigException {
		// BSB callbacks here go to this private listener, not to the caller's listener, so the
		// caller learns of a BSB failure only through mBSBLoginException.
		mBSB = new BSB(mContext, new SocialNetworkListener() {
			@Override
			public void onUpdateUser(SocialNetwork socialNetwork) {
			}

			@SuppressWarnings("static-access")
			@Override
			public void onNewPermission(SocialNetwork socialNetwork){
				
			}

			@Override
			public void onLogout(SocialNetwork socialNetwork) {
			}
			@SuppressWarnings("static-access")
			@Override
			public void onLogin(SocialNetwork socialNetwork) {
				// The parent network's login starts only after BSB reports a successful login,
				// which gives the order BSB first, then the parent network.
				parentNetwork.login();
			}

			@SuppressWarnings("static-access")
			@Override
			public void onError(SocialNetwork socialNetwork, Exception socialNetworkexception) {
				// Stored in a static field; the next Facebook login clears it.
				mBSBLoginException = socialNetworkexception;
			}

		});
		mBSB.login();
	}

	/**
	 * Do facebook login.
	 *
	 * @param fbPermission the FB permission Scope
	 * @throws IncompleteConfigException the incomplete config exception
	 */
	public void doFacebookLogin(List<FacebookScope> fbPermission) throws IncompleteConfigException  {
		// The app id and secret come from fields that only populateValueFromConfig could fill, so
		// they are null unless it sets them.
		FBConfig fbConfig = new FBConfig(mFacebookAppId, mFacebookAppSecrete,fbPermission);
		handleFacebookLogin(fbConfig);
	}


	/**
	 * Handle facebook login.
	 * Logs in to BSB first if needed, then logs in to Facebook.
	 * @param fbConfig the fb config
	 * @throws IncompleteConfigException the incomplete config exception
	 */

	private void handleFacebookLogin(FBConfig fbConfig) throws IncompleteConfigException {
		// An error left by an earlier BSB login is not this login's.
		mBSBLoginException = null;
		mFacebook = new Facebook(mContext, new SocialNetworkListener() {

			@Override
			public void onUpdateUser(SocialNetwork socialNetwork) {
				
			}

			@SuppressWarnings("static-access")
			@Override
			public void onNewPermission(SocialNetwork socialNetwork){
				
			}

			@Override
			public void onLogout(SocialNetwork socialNetwork) {
				
			}

			@Override
			public void onLogin(SocialNetwork socialNetwork) {
				// Only a login and an error are passed on to the caller; updates, permissions
				// and logout from Facebook are dropped.
				mSocialNetworkListener.onLogin(socialNetwork);
			}

			@SuppressWarnings("static-access")
			@Override
			public void onError(SocialNetwork socialNetwork, Exception exception) {
				mSocialNetworkListener.onError(socialNetwork, exception);
			}

		}, fbConfig);

		// mBSB is static and set only by a BSB login, so it is null if no BSB login has run in the
		// process.
		if( mBSB == null || ! mBSB.isLoggedIn() ) { 
			// The Facebook network built above logs in once BSB reports its login.
			handleBSBLogin(mFacebook);
		} else {
			mFacebook.login();
		}

		// This check runs straight after login() returns, so it sees an error only if it was
		// reported synchronously.
		if( mBSBLoginException != null ) {
			// The error is reported against the BSB network, and no Facebook login is attempted.
			mSocialNetworkListener.onError(mBSB, mBSBLoginException);
		}
	}

	/**
	 * Do g plus login.
	 */
	public void doGPlusLogin() {
		// Client id, api key and project id stay null unless populateValueFromConfig sets them.
		final GPlusConfig config = new GPlusConfig(mGoogleClientId, mGoogleApiKey , mGoogleProjectId);
		// Unlike Facebook, G+ login does not depend on BSB login. Only a login and an error are
		// passed on to the caller.
		mGPlus = new GPlus(mContext, new SocialNetworkListener() {

			@Override
			public void onUpdateUser(SocialNetwork socialNetwork) {
			
			}

			@SuppressWarnings("static-access")
			@Override
			public void onNewPermission(SocialNetwork socialNetwork){
				
			}

			@Override
			public void onLogout(SocialNetwork socialNetwork) {
				
			}

			@Override
			public void onLogin(SocialNetwork socialNetwork) {
				mSocialNetworkListener.onLogin(socialNetwork);
			}

			@SuppressWarnings("static-access")
			@Override
			public void onError(SocialNetwork socialNetwork, Exception exception) {
				mSocialNetworkListener.onError(socialNetwork, exception);
			}

		}, config);
		mGPlus.login();
	}

}
