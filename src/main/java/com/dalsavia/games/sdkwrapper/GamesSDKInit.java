/*
 * Connects a Unity game on Android to a set of backend services through static entry points that
 * Unity calls by name, and it reports most outcomes back to Unity with UnitySendMessage on the
 * "GamesSDK" object. initGamesSDK or initPhoneSDK must run first. They store the host Activity and
 * Context, choose dev or prod mode and a base path, and create the login helpers. initGamesSDK
 * also reads the game id and creates the tournament client. Later calls share this static state:
 * getChallengees and setTTRReferer read a user id from default shared preferences under "DevBsbId"
 * or "ProdBsbId" according to the mode. Per-user values live in a remote key-value store under
 * keys of the form "GU_<gameid>_<bsbid>.<subkey>", and values read back are Base64-decoded.
 */
package com.dalsavia.games.sdkwrapper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.dalsavia.games.Promotion.PromoEngagementHandler;
import com.dalsavia.games.Promotion.PromoRewardListener;
import com.dalsavia.games.Promotion.PromoSingleton;
import com.dalsavia.games.client.GametournamentApi;
import com.dalsavia.games.client.GameuserApi;
import com.dalsavia.games.client.MessagingApi;
import com.dalsavia.games.client.model.KeyValueModel;
import com.dalsavia.games.client.model.MessagingKey;
import com.dalsavia.games.client.model.MessagingOperationResultSummary;
import com.dalsavia.games.client.model.MultiValueModel;
import com.dalsavia.games.client.model.StoreResultModel;
import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.impl.facebook.Facebook;
import com.dalsavia.games.social.impl.facebook.FacebookScope;
import com.dalsavia.games.social.userstorage.UserStorageClient;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.social.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;
import com.wordnik.swagger.ApiException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly all state is static, so every call sees whichever Activity, mode and base path the most
 * recent init call set. The instance methods also read that static state rather than anything held
 * per instance.
 */
public class GamesSDKInit {

    private static LoginClass loginClass = null;
    private static PhoneLoginClass phoneLoginClass = null;
    private static LogStats logStats = null;
    static Activity activity = null;
    private static Context context = null;
    /**
     * Sent as the project id in every sendGcmMsg request. It stays empty until setGoogleProjectId
     * is called.
     */
    private static String googleProjectId = "";
    /**
     * Starts as the dev path until an init call chooses a path by mode. The tournament client
     * receives it only inside initGamesSDK, while setUserData and getUserData read it again on
     * each call.
     */
    private static String basepath = "https://dev.gameservice.example/api";
    /**
     * Stays null until initGamesSDK runs. getChallengees and setChallengeData call it without a
     * null check.
     */
    private static GametournamentApi mGametournamentApi;

    private static UserStorageClient userStrgClient;
    private static SocialNetwork mFacebook;

    private static GamesSDKInit instance = null;
    /**
     * Chooses which preference key holds the user id: "DevBsbId" when true and "ProdBsbId" when
     * false.
     */
    static boolean isDevMode = false;
    /**
     * Read from configuration in initGamesSDK and left null when the key is missing.
     * getChallengees then reports "Failed" before any request is made.
     */
    private static String gameID = null;
    public  static String fName="";

    public static boolean isDevMode() {
        return isDevMode;
    }

    public static void setDevMode(boolean isDevMode) {
        GamesSDKInit.isDevMode = isDevMode;
    }

    public static void setContext(Context c) {
        GamesSDKInit.context = c;
    }

    private GamesSDKInit() {

    }

    /**
     * Creates the single instance on first use and returns it typed as Object. No locking is done,
     * so the lazy check assumes calls arrive from one thread.
     */
    public static Object getInstance() {

        if (instance == null) {
            instance = new GamesSDKInit();
        }
        return instance;
    }

    public static String getBasepath() {
        return basepath;
    }

    /**
     * Only clients built after this call use the new path, namely those in setUserData and
     * getUserData. The existing tournament client keeps the path it got in initGamesSDK.
     */
    public static void setBasepath(String basepath) {
        GamesSDKInit.basepath = basepath;
    }
    
    public static void setFName(String firstName){
    	GamesSDKInit.fName=firstName;
    }

    public static String getGoogleProjectId() {
        return googleProjectId;
    }

    public static void setGoogleProjectId(String googleProjectId) {
        GamesSDKInit.googleProjectId = googleProjectId;
        Log.d("Unity", "ProjectId: " + googleProjectId);
    }

    public static Activity getActivity() {
        return activity;
    }

    /**
     * Must run before any method that uses activity, context, mGametournamentApi or logStats. acti
     * must be an Activity, otherwise the cast throws. dev must not be null.
     */
    public static void initGamesSDK(Object acti, String dev) {
    	Log.v("SDKWrapper", "+initGamesSDK");
        activity = (Activity) acti;
        context = activity;

        // The match is exact and case-sensitive, so only "yes" selects dev mode. "Yes", "true" or
        // any other string selects prod.
        if (dev.equals("yes")) {
            Log.d("GamesSDK", "IsInDevMode: true");
            basepath = "https://dev.gameservice.example/api";
            GamesSDKInit.setDevMode(true);
            ConfigManager.setAppMode(activity, ConfigManager.AppMode.DEV);
        } else {
            Log.d("GamesSDK", "IsInDevMode: false");
            basepath = "https://prod.gameservice.example/api";
            GamesSDKInit.setDevMode(false);
            ConfigManager.setAppMode(activity, ConfigManager.AppMode.PROD);
        }

        String CallingActivityClassName = activity.getClass().getName();

        // Get the shared preferences

        Log.d ("GamesSDK",  "Calling packageName: "+CallingActivityClassName); 
        // Saves the host activity's class name under "activityClassName" in the private
        // "GamesSDKUnityWrapper" file. commit writes the value before init continues.
        SharedPreferences settings = activity.getSharedPreferences("GamesSDKUnityWrapper", android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("activityClassName", CallingActivityClassName);
        editor.commit();

		
        /*Create the login class instance */
        try {
            // Each helper is created only once, so a second init keeps the helpers bound to the
            // first Activity. If the LoginClass constructor throws, the exception is logged and
            // LogStats is not created in that call.
            if (loginClass == null) {
                loginClass = new LoginClass(activity);
            }

            // Create log stats instance
            if (logStats == null) {
                logStats = new LogStats(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reading configuration depends on ConfigManager.setAppMode having been called above. A
        // missing "BGS_game_id" leaves gameID null rather than stopping init.
        try {
            gameID = ConfigManager.getString(context, "BGS_game_id");
        } catch (IncompleteConfigException e1) {
            gameID = null;
            e1.printStackTrace();
        }
        // -- challenge api integration
        Log.i("GamesSDK", "Instanticating GameTournamentApi with basePath: " + basepath);
        // A new client is built on every init and replaces the previous one, so it always carries
        // the base path chosen just above.
        mGametournamentApi = new GametournamentApi();

        mGametournamentApi.setBasePath(basepath);
        Log.v("SDKWrapper", "-initGamesSDK");
    }

    /**
     * Builds a fresh LoginClass on every call, which replaces the one cached by initGamesSDK.
     * activity must already be set.
     */
    public static void login() {
        Log.d ("LogIn", "Starting logging in");

        // Create a new login class each time.
        loginClass = new LoginClass(activity);

        loginClass.login();
    }
    
    /**
     * Uses the same mode selection and preference write as initGamesSDK. It creates only the phone
     * login helper and does not read the game id or build the tournament client.
     */
    public static void initPhoneSDK(Object acti, String dev) {
    	Log.d("GamesSDK", "initPhoneSDK");
        activity = (Activity) acti;
        context = activity;

        if (dev.equals("yes")) {
            Log.d("GamesSDK", "IsInDevMode: true by Jordan Reed");
            basepath = "https://dev.gameservice.example/api";
            GamesSDKInit.setDevMode(true);
            ConfigManager.setAppMode(activity, ConfigManager.AppMode.DEV);
            Log.d("GamesSDK", "IsInDevMode: 222");
        } else {
            Log.d("GamesSDK", "IsInDevMode: false");
            basepath = "https://prod.gameservice.example/api";
            GamesSDKInit.setDevMode(false);
            ConfigManager.setAppMode(activity, ConfigManager.AppMode.PROD);
        }

        String CallingActivityClassName = activity.getClass().getName();

        // Get the shared preferences

        Log.d ("GamesSDK",  "Calling packageName: "+CallingActivityClassName); 
        SharedPreferences settings = activity.getSharedPreferences("GamesSDKUnityWrapper", android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("activityClassName", CallingActivityClassName);
        editor.commit();

		
        /*Create the login class instance */
        try {
            if (phoneLoginClass == null) {
            	Log.d("GamesSDK", "call Phoneloginclass");
            	phoneLoginClass = new PhoneLoginClass(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        
        Log.v("SDKWrapper", "-initGamesSDK");
    }
    
    /**
     * Creates the phone helper on demand when initPhoneSDK was skipped, which still needs activity
     * to be set. The number is applied before login is started.
     */
    public static void phoneLogin(String _msisdn) {
    	Log.d("GamesSDK", "Starting Phone logging in");

        if (phoneLoginClass == null) {
        	Log.d("GamesSDK", "WTF !!!!");
        	phoneLoginClass = new PhoneLoginClass(activity);
        }
        
        phoneLoginClass.setContactNumber(_msisdn);
        phoneLoginClass.login();
    }

    
    /**
     * Works like the one-argument version and can also set the mandatory flag before logging in.
     */
    public static void phoneLogin(String _msisdn, String phoneLoginMandatory) {
        Log.d("GamesSDK", "Starting Phone logging in");

        if (phoneLoginClass == null) {
            Log.d("GamesSDK", "WTF !!!!");
            phoneLoginClass = new PhoneLoginClass(activity);
        }

        Log.d("GamesSDK", "SET PHONE LOGIN MANDATORY: " + phoneLoginMandatory);

        // Only the exact strings "yes" and "no" change the flag, and any other value leaves it as
        // it was. A null value throws at equals.
        if (phoneLoginMandatory.equals("yes")) {
            phoneLoginClass.setPhoneLoginMandatory(true);
        } else if (phoneLoginMandatory.equals("no")) {
            phoneLoginClass.setPhoneLoginMandatory(false);
        }

        phoneLoginClass.setContactNumber(_msisdn);
        phoneLoginClass.login();
    }
    
    
    /**
     * Returns 1 when the phone helper reports a login. It returns -1 both when it reports none and
     * when no helper exists yet, and it never returns 0.
     */
    public int isPhoneLoggedIn() {
        int loggedIn = -1;
        if (phoneLoginClass != null) {
        	Log.d("GamesSDK", "Checking the phone login.");
        	if (phoneLoginClass.isPhoneLoggedIn()) {
        		loggedIn = 1;
        	}
        } else {
        	Log.d("GamesSDK", "phoneLoginClass is null");
        }
              
        return loggedIn;
    }
    
    /**
     * Requires the phone helper to exist, through initPhoneSDK or phoneLogin. Otherwise the call
     * throws NullPointerException.
     */
    public static void setContactNumber(String msisdn) {
    	phoneLoginClass.setContactNumber(msisdn);    	
    }
   
    /**
     * Returns null rather than throwing when no phone helper exists yet.
     */
    public static String getContactNumber() {
    	if (phoneLoginClass == null) {
    		return null;
    	} else {
    		return phoneLoginClass.getContactNumber();
    	}
    }

    /**
     * Runs the network call on the calling thread. The outcome reaches Unity as
     * "challengesLoaded", carrying either a JSON list or the text "Failed". Exceptions other than
     * ApiException are not caught.
     */
    public static void getChallengees(int score) {
        Log.d("GamesSDK", "+getChallengees(" + score + ")");

        // -- get the bsb id
        // Create the settings object
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        String bsbID;
        // Get the bsbID from the storage
        if (GamesSDKInit.isDevMode == false) {
            bsbID = settings.getString("ProdBsbId", "");
        } else {
            bsbID = settings.getString("DevBsbId", "");
        }

        // The score goes to the API as decimal text; for example 120 becomes "120".
        String senderScore = "" + score;

        // Both checks are negated isNotBlank, so the request is skipped when either value is null,
        // empty or only whitespace. A missing preference yields "", which counts as blank.
        if (!StringUtils.isNotBlank(gameID) || !StringUtils.isNotBlank(bsbID)) {
            Log.d("GamesSDK", "GameID or bsbID is missing. Please ensure the login was successful.");
            UnityPlayer.UnitySendMessage("GamesSDK", "challengesLoaded", "Failed");

            return;
        }

        try {
            Log.i("GamesSDK", "Fetching challengees for bsbId " + bsbID + " and game id " + gameID);

            Log.i("GamesSDK", "base path is " + basepath);

            // The game id comes from initGamesSDK and the user id from preferences for the current
            // mode.
            MultiValueModel result = mGametournamentApi.getChallengees(bsbID, gameID, senderScore);

            if (result != null) {
                // Only the values list of the result is sent, converted to JSON by
                // StringUtil.List2Json.
                String responseJSON = StringUtil.List2Json(result.getValues());
                UnityPlayer.UnitySendMessage("GamesSDK", "challengesLoaded", responseJSON);
            } else {
                Log.i("GamesSDK", "Result is null");
                UnityPlayer.UnitySendMessage("GamesSDK", "challengesLoaded", "Failed");
            }

        } catch (ApiException e) {
            e.printStackTrace();
            UnityPlayer.UnitySendMessage("GamesSDK", "challengesLoaded", "Failed");

        }

        Log.d("GamesSDK", "-getChallenges(" + score + ")");

    }

    /**
     * Needs initGamesSDK to have created the tournament client. Only the exact result
     * "STORE_WRITE_OK" is reported as "Pass", and a null result or any other string is reported as
     * "Fail".
     */
    public static void setChallengeData(String key, String data) {
        Log.i("GamesSDK", "SET CHALLENGE DATA" + key + "::" + data);
        try {
            StoreResultModel storeResult = mGametournamentApi.set(key, data);
            if (storeResult != null && storeResult.getResult().equals("STORE_WRITE_OK")) {
                UnityPlayer.UnitySendMessage("GamesSDK", "onChallengeDataSet", "Pass");
                Log.i("GamesSDK", "kay likhenege : " + storeResult.toString());
            } else {
                Log.i("GamesSDK", "Something went wrong!!  ---" + storeResult);
                UnityPlayer.UnitySendMessage("GamesSDK", "onChallengeDataSet", "Fail");
            }
        } catch (ApiException e) {
            UnityPlayer.UnitySendMessage("GamesSDK", "onChallengeDataSet", "Fail");
            e.printStackTrace();
            Log.i("GamesSDK", "SET CHALLENGE DATA>> FAILED");
        }

    }

    /**
     * Builds a flat string map from msgInfo, sends it with the given ids and googleProjectId
     * through the messaging API, and reports "Pass" or "Fail" to Unity as "onGCMNotification".
     * Invalid JSON, a missing project id config or a failed send each stop the method early.
     */
    public static void sendGcmMsg(String SenderName, String msgInfo, String[] bsbids) {

        Log.i("GamesSDK", "+sendGcmMsg()" + "SenderName : " + SenderName);
        List<String> bsbIds = Arrays.asList(bsbids);
        Map<String, String> message = new HashMap<String, String>();

        try {
            // Malformed JSON throws JSONException, and the catch below reports "Fail" before
            // anything is sent.
            JSONObject jObject = new JSONObject(msgInfo);
            Iterator<?> keys = jObject.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                // Only top-level non-object values are kept, each stored as its toString text. For
                // {"title":"Hi","level":3,"extra":{"a":1}} the map becomes title="Hi" and
                // level="3", and "extra" is dropped. Arrays are kept as JSON text, and JSON null
                // becomes the string "null".
                if (jObject.get(key) instanceof JSONObject) {
                    continue;
                }
                Log.i("GamesSDK", "Key: " + key + " Value: " + jObject.get(key).toString());
                message.put(key, jObject.get(key).toString());
            }

        } catch (JSONException e2) {
            UnityPlayer.UnitySendMessage("GamesSDK", "onGCMNotification", "Fail");
            Log.i("GamesSDK", "Something went wrong in the loop");
            e2.printStackTrace();
            return;
        }

        // The message is parsed a second time with Gson only to log "custom_message", as its JSON
        // text, or "null" when it is missing.
        JsonElement jsonObj = new JsonParser().parse(msgInfo);
        String customMessage = String.valueOf(jsonObj.getAsJsonObject().get("custom_message"));
        Log.i("GamesSDK", "JSON CHECK" + customMessage);

        // Only checks that the project id is configured; the value set through setGoogleProjectId is sent
        try {
            ConfigManager.getString(context, "BGS_google_project_id");
        } catch (IncompleteConfigException e1) {
            UnityPlayer.UnitySendMessage("GamesSDK", "onGCMNotification", "Fail");
            e1.printStackTrace();
            return;
        }
        // The key carries the recipient id list, the flattened message map and the project id from
        // setGoogleProjectId.
        MessagingKey key = new MessagingKey();
        key.setBsbKey(bsbIds);
        key.setMessage(message);
        key.setProjectId(googleProjectId);
        MessagingOperationResultSummary result;

        MessagingApi msgApi = new MessagingApi();
        try {
            // If "BGS_storage_base_path" is missing, the error is logged and the send still goes
            // ahead with whatever path the client has by default.
            msgApi.setBasePath(ConfigManager.getString(context, "BGS_storage_base_path"));
        } catch (IncompleteConfigException e1) {
            e1.printStackTrace();
        }

        try {
            // "Pass" is sent only when this call returns without throwing. The returned summary is
            // only logged.
            result = msgApi.sendVerboseNotificationMessage_json(key);
            UnityPlayer.UnitySendMessage("GamesSDK", "onGCMNotification", "Pass");
            Log.i("GamesSDK", "Sent the notification: " + result);

        } catch (ApiException e) {
            Log.i("GamesSDK", "Exception while sending the notification: " + e.getMessage());
            e.printStackTrace();
            UnityPlayer.UnitySendMessage("GamesSDK", "onGCMNotification", "Fail");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            UnityPlayer.UnitySendMessage("GamesSDK", "onGCMNotification", "Fail");
            return;
        }

        Log.i("GamesSDK", "-sendGcmMsg()");
    }

    /**
     * A new SocialUserClass is built on each call. Unlike registerGPlusId, this method catches
     * nothing, so any exception reaches the caller.
     */
    public static void registerFBID(String fbNid) {
        SocialUserClass scUserClass = new SocialUserClass(activity);
        scUserClass.registerFBUser(fbNid);
    }
    
    /**
     * A new helper is built on each call, and any exception from creating it or registering is
     * logged and swallowed.
     */
    public static void registerGPlusId (String gplusId) {
    	try {
        	SocialUserClass scUserClass = new SocialUserClass(activity);
        	scUserClass.registerGPlusUser(gplusId);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    }

    /**
     * Requests the email, about-me, birthday and location scopes. Nothing happens when activity is
     * null. A configuration error is logged, and in that case login is not started.
     */
    private static void doFBLogin() {
        List<FacebookScope> fbScopes = Arrays.asList(FacebookScope.FB_EMAIL, FacebookScope.FB_USER_ABOUT_ME,
                FacebookScope.FB_USER_BIRTHDAY, FacebookScope.FB_USER_LOCATION);
        if (activity != null) {
            try {
                mFacebook = new Facebook(activity, new SocialNetworkListener() {

                    @Override
                    public void onLogout(SocialNetwork socialNetwork) {
                    }

                    @Override
                    public void onLogin(SocialNetwork socialNetwork) {
                    }

                    @Override
                    public void onError(SocialNetwork socialNetwork, Exception error) {
                    }

                    @Override
                    public void onUpdateUser(SocialNetwork socialNetwork) {
                    }

                    @Override
                    public void onNewPermission(SocialNetwork socialNetwork) {
                    }
                }, fbScopes);

                mFacebook.login();
            } catch (IncompleteConfigException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Resolves the given ids through the user storage service and sends the result to Unity as
     * "onfriendBSBsLoaded", either as JSON or as "Fail". The storage call runs on the calling
     * thread.
     */
    public static void getCanonicalIds(String[] nIds) {

        List<String> nidList = Arrays.asList(nIds);
        for (String nid : nidList) {
            Log.d ("GamesSDK", "nid : " + nid);
        }
        try {
            // A new client replaces the field on every call and is built from the stored context.
            // Missing configuration reports "Fail" and returns before any request.
            userStrgClient = new UserStorageClient(context);
        } catch (IncompleteConfigException e1) {
            UnityPlayer.UnitySendMessage("GamesSDK", "onfriendBSBsLoaded", "Fail");
            e1.printStackTrace();
            return;

        }

        try {
            Map<String, List<String>> bsbIds = new HashMap<String, List<String>>();

            // The returned map is copied into a fresh HashMap before it is serialised.
            bsbIds.putAll(userStrgClient.getCanonicalIds(nidList));

            Gson gson = new Gson();

            // Gson writes the map as a JSON object whose values are arrays of strings.
            String bsbIdsJsonString = gson.toJson(bsbIds);
            Log.i("GamesSDK", "FBID-json " + bsbIdsJsonString);
            UnityPlayer.UnitySendMessage("GamesSDK", "onfriendBSBsLoaded", bsbIdsJsonString);

        } catch (ApiException e) {
            UnityPlayer.UnitySendMessage("GamesSDK", "onfriendBSBsLoaded", "Fail");
            e.printStackTrace();
        }

    }

    /**
     * Delivers a stored notification text to Unity at most once. It needs context set by an init
     * call.
     */
    public static void getCustomNotification() {
        Log.d("GamesSDK", "In getCustomNotification()");
        // Get the shared preferences
        SharedPreferences settings = context.getSharedPreferences("GamesSDKUnityWrapper",
                android.content.Context.MODE_PRIVATE);
        // An absent key reads as "", the same value that means no notification is waiting.
        String prevNotificationText = settings.getString("notification", "");
        Log.d("GamesSDK", "getCustomNotification() : " + prevNotificationText);
        // Only a non-empty text is forwarded to Unity as "onNotification".
        if (!prevNotificationText.equals("")) {
            UnityPlayer.UnitySendMessage("GamesSDK", "onNotification", prevNotificationText);

            // Remove the notification from the shared preference.
            SharedPreferences storedSettings = context.getSharedPreferences("GamesSDKUnityWrapper",
                    android.content.Context.MODE_PRIVATE);
            // The key is removed after sending, so a second call finds nothing and sends nothing.
            SharedPreferences.Editor editor = storedSettings.edit();
            editor.remove("notification");
            editor.commit();
        }

    }

    /**
     * Passes the mode to the promotion singleton right away on the caller's thread. The id lookup
     * and the promotion init happen later on the UI thread, so this method returns before they
     * run.
     */
    public static void setTTRReferer(final String secretKey, final String gameId) {
        PromoSingleton.getInstance().setDevMode(GamesSDKInit.isDevMode);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {              

            	Log.d ("GamesSDK", "setTTRReferer, secretKey: "+secretKey + " gameId :"+gameId );

                String bsbId = null;

				 
                // Reads the same mode-specific id key that login stores. An absent key yields null.
                if (GamesSDKInit.isDevMode == false) {
                    bsbId = PreferenceManager.getDefaultSharedPreferences(activity).getString(
                            "ProdBsbId", null);                   
				} else {                
                    bsbId = PreferenceManager.getDefaultSharedPreferences(activity).getString(
                            "DevBsbId", null);
				}
                
                // Without a stored id the promotion is never initialised, and only an error is
                // logged.
                if (bsbId != null) {
                	Log.d ("GamesSDk", "BsbId :" + bsbId);
                      PromoSingleton.getInstance().init(activity, gameId, bsbId, secretKey, new PromoRewardListener() {

                        @Override
                        public void onActionSuccess(Integer quantity) {
                            Log.d("TTRAdReferer", "onActionSuccess: Success. Quantity: " + quantity);
                            // Each reward is forwarded to Unity as "onTTRActionSuccess", with the
                            // quantity as decimal text.
                            UnityPlayer.UnitySendMessage("GamesSDK", "onTTRActionSuccess", quantity.toString());
                        }

                        @Override
                        public void onActionFailure() {
                            // Failures are only logged, and Unity receives no message for them.
                            Log.d("TTRAdReferer", "onActionSuccess: Failed");
                        }
                    });
                } else {
                    Log.e("TTR Referer", "bsbId not found");
                }
            }
        });

    }

    /**
     * Uses the "engagementActivity" preferences file as a per-id record of completed engagements,
     * so each id is sent until the server accepts it once. Any exception, including a null
     * activity, is logged and swallowed.
     */
    public static void setEngagement(final String engagementId) {
        try {
            // An id that has never been stored reads as false, so it is sent. An id stored as true
            // is skipped.
            if (activity.getSharedPreferences("engagementActivity", Context.MODE_PRIVATE).getBoolean(engagementId, false) == false) {

                PromoSingleton.getInstance().setActivityCompleted(engagementId, new PromoEngagementHandler() {

                    @Override
                    public void onResponseSuccess() {
                        Log.d("PromoSingleton", "EngagementStatus : true");
                        // Storing true makes every later call for this id skip the server request.
                        activity.getSharedPreferences("engagementActivity", Context.MODE_PRIVATE).edit().putBoolean(engagementId, true).commit();

                    }

                    @Override
                    public void onResponseFailed() {
                        Log.d("PromoSingleton", "EngagementStatus : false");
                        // Storing false keeps the id eligible, so the next call tries again.
                        activity.getSharedPreferences("engagementActivity", Context.MODE_PRIVATE).edit().putBoolean(engagementId, false).commit();
                        
                    }

                });

            } else {
                Log.d("PromoSingleton", "Engagement already set on server");
            }
        } catch (Exception e) {
            Log.d("PromoSingleton", "Engagement not set cause of error");
            e.printStackTrace();
        }

    }

    /**
     * The offer wall is shown from the UI thread, so this method can be called from any thread.
     */
    public static void openTTRPage() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                PromoSingleton.getInstance().showTTROfferWall(activity);
            }
        });

    }

    /**
     * Passes the eleven strings unchanged and in the same order. It requires logStats to have been
     * created by initGamesSDK, otherwise the call throws NullPointerException.
     */
    public static void LogStats(String Domain, String Kingdom, String Phylum, String Classification, String Order,
            String Family, String Tribe, String Genus, String Species, String Variety, String Form) {

        logStats.LogEvent(Domain, Kingdom, Phylum, Classification, Order, Family, Tribe, Genus, Species,
                Variety, Form);
    }

    /**
     * A new NotificationReceiver2 is built from the stored context on each call, and the same
     * holds for the two methods below.
     */
    public static void buildGenericNotification(String msg) {
        NotificationReceiver2 notification = new NotificationReceiver2(context);
        notification.buildGenericNotification(msg);
    }

    public static void buildXPromoNotification(String msg, String packageName) {
        NotificationReceiver2 notification = new NotificationReceiver2(context);
        notification.buildXPromoNotification(msg, packageName);

    }
    
    public static void cancelAllNotifications () {
    	NotificationReceiver2 notification = new NotificationReceiver2(context);
        notification.cancelNotifications();
    }

    /**
     * Writes the installed app's versionName to the user's "AppVersion" entry on the fixed prod
     * path, whatever the mode. All network calls run on the calling thread.
     */
    public void setUserAppVersion(String bsbid, String gameid) {
        String subkey = "AppVersion";

       
        // A null, empty or whitespace id returns before any request is made.
        if (StringUtils.isBlank(bsbid)) {

            Log.d("GamesSDK", "setAppVersion: bsb id is null");
            return;

        } else {
        	
        	// The read happens before the write, so it sees a version stored by an earlier run.
        	// When one exists, "TTRReferrer" is cleared.
        	if(getUserAppVersion(subkey,  bsbid,  gameid) != null) {
        		SharedPreferences settings = activity.getApplicationContext().getSharedPreferences(
    					"TTRPreferences", Context.MODE_PRIVATE);				
				SharedPreferences.Editor editor = settings.edit();
				// Putting null for a key makes SharedPreferences remove that key.
				editor.putString("TTRReferrer", null);
				editor.commit();
        	}

            GameuserApi gameUserApi = new GameuserApi();
            gameUserApi.setBasePath("https://prod.gameservice.example/api");

            // For gameid "g1" and bsbid "u9" the stored key becomes "GU_g1_u9.AppVersion".
            String key = "GU_" + gameid + "_" + bsbid;
            PackageInfo pInfo = null;
            try {
                // gets the package information
                pInfo = activity.getApplicationContext().getPackageManager()
                        .getPackageInfo(activity.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            // If the package lookup fails, pInfo stays null and nothing is written.
            if (pInfo != null) {
                String version = pInfo.versionName;
                try {

                    // Store the app version under the user's key
                    gameUserApi.set(key + "." + subkey, version);

                } catch (ApiException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Reads one entry of the user's data from the fixed prod path and returns it decoded, or null.
     * Unlike getUserData, it does not check the id for blanks before building the key.
     */
    public String getUserAppVersion(String key, String bsbid, String gameid) {
    	
        KeyValueModel value = null;
        GameuserApi gameUserApi = new GameuserApi();
        gameUserApi.setBasePath("https://prod.gameservice.example/api");

        // For key "AppVersion", gameid "g1" and bsbid "u9", the requested key is
        // "GU_g1_u9.AppVersion".
        String keyPrefix = "GU_" + gameid + "_" + bsbid + ".";
        try {
        	
            value = gameUserApi.get(keyPrefix + key);
            
        } catch (ApiException e) {
            e.printStackTrace();
        }

        String result = null;
        if (value != null) {
            try {
                // Only "STORE_READ_OK", in any letter case, yields a value. The stored bytes are
                // Base64-decoded with Base64.DEFAULT and read using the platform default
                // charset.
                if (value.getResult().equalsIgnoreCase("STORE_READ_OK")) {
                    result = value.getBytevalue();
                    // If decoding throws, result already holds the raw stored text, so that text
                    // is returned instead of null.
                    result = new String(Base64.decode(result, Base64.DEFAULT));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * The blank check and the network write both run inside a Runnable on the UI thread, so this
     * method returns before either happens. No outcome is reported to Unity.
     */
    public void setUserData(final String subkey, final String value, final String bsbid, final String gameid) {
       
    	
       
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

            	Log.d("GamesSDK", "SETDATA FIRST" + subkey + ", " + value + ", " + gameid);
                if (StringUtils.isBlank(bsbid)) {

                    Log.d( "GamesSDK", "SETDATA: bsb id is null");
                    return;

                } else {
                    GameuserApi gameUserApi = new GameuserApi();
                    // Unlike setUserAppVersion, this uses the base path chosen by the current
                    // mode.
                    gameUserApi.setBasePath(basepath);

                    String key = "GU_" + gameid + "_" + bsbid;
                    try {

                        Log.d(  "GamesSDK", "SETDATA 2 TRY" + key + "." + subkey + "::" + value);
                        gameUserApi.set(key + "." + subkey, value);

                    } catch (ApiException e) {
                        Log.d(  "GamesSDK", "SETDATA 2 TRY FAIL" );
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs the request on the calling thread. It returns null when the id is blank, when the
     * request fails or when the read result is not "STORE_READ_OK".
     */
    public String getUserData(String key, String bsbid, String gameid) {
        KeyValueModel value = null;
        if (StringUtils.isBlank(bsbid)) {

            Log.d(  "GamesSDK", "GETDATA: bsb id is null");
            return null;

        } else {
            GameuserApi gameUserApi = new GameuserApi();
            gameUserApi.setBasePath(basepath);

            // The key follows the same "GU_<gameid>_<bsbid>." scheme that setUserData writes, so a
            // value stored with subkey "score" is read back with key "score".
            String keyPrefix = "GU_" + gameid + "_" + bsbid + ".";

            try {

                value = gameUserApi.get(keyPrefix + key);

            } catch (ApiException e) {

                e.printStackTrace();

            }
            String result = null;
            if (value != null) {
                try {
                    // As in getUserAppVersion, the comparison ignores case. A decoding failure
                    // leaves result holding the raw stored text.
                    if (value.getResult().equalsIgnoreCase("STORE_READ_OK")) {
                        result = value.getBytevalue();
                        result = new String(Base64.decode(result, Base64.DEFAULT));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            return result;
        }

    }
    
    /**
     * Runs getUserData off the UI thread and reports its value to Unity as "onGetUserData" from
     * onPostExecute.
     */
    public void getUserDataAsync(final String key, final String bsbid, final String gameid) {

        new AsyncTask<String, Void, Boolean>() {

            // Starts as "" but is replaced by the getUserData result, which can be null.
            private String data = "";

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                
                // onPostExecute runs on the UI thread after doInBackground, so data already holds
                // the fetched value. The Boolean result is not used.
                UnityPlayer.UnitySendMessage("GamesSDK", "onGetUserData", data);
                Log.d("Unity", "--getUserDataAsync");
            }
            
            @Override
            protected Boolean doInBackground(String... params) {                
                
                Log.d("Unity", "+getUserDataAsync");
                
                // This runs on the AsyncTask worker thread, so the blocking request stays off the
                // UI thread.
                data = getUserData(key, bsbid, gameid);                
                
                Log.d("Unity", "++getUserDataAsync");
                Log.d("Unity", "-getUserDataAsync");
                return null;

            }
        }.execute("");
    }
    
    private static class InitTTRAsyncTask extends AsyncTask<String, Void, Boolean> {

    	private String secretKey;
    	private String gameId;
    	public void setSecretKey(String secretKey) {
    		this.secretKey = secretKey;
		}
    	public void setGameId(String gameId) {
    		this.gameId = gameId;
    	}
		
    	@Override
    	protected Boolean doInBackground(String... params) {
    		return null;
    	}
    }
}
