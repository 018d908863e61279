/*
 * Runs a referral and reward flow for a game. init stores the identifiers, builds a key, starts a
 * background download of the offer config and reports a stored install or update referrer to the
 * server once. Events from the offer wall arrive in onTTREvent, which sends invites through a
 * short-URL encoder to a share chooser, opens install links in a browser, and queues redeems. A
 * queued redeem may first need a phone number check through an OTP dialog. The inner handlers mark
 * actions redeemed, push JSON to the attached UI linker and call the reward listener, while
 * SharedPreferences hold the referrer, report flags and phone details across launches.
 */
package com.dalsavia.games.TTRAdReferer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.otp_ttr.EnterOTPDialog;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class TTRAdRefererSingleton implements
		TTRUiEventHandler, EnterOTPDialog.OnOTPEnterListener {

	private static String TAG = "TTRAdRefererSingleton";
	/**
	 * The endpoints start as the staging set. setDevMode(false) swaps all five endpoints and the
	 * offer page to the production set, and it must run before init, because the config download
	 * reads config_api when it starts.
	 */
	private static String install_api = "https://staging.promo.example/api/promo/install";
	private static String update_api = "https://staging.promo.example/api/promo/update";
	private static String redeem_api = "https://staging.promo.example/api/promo/redeem";
	private static String config_api = "https://staging.promo.example/api/promo/config/cache";
	protected static String key_api = "https://staging.promo.example/api/promo/key";
	
	/**
	 * Handed to the UI linker with every data event, so that the offer page and its data stay
	 * paired.
	 */
	static String offerPageUrl = "http://offers.example/common/oui/index.html";
	

	private static TTRAdRefererSingleton instance = null;
	Context context;
	String bsbId;
	String gameID;
	private String ttrKey;
	/**
	 * onTTREvent clears this list before each add, so it holds at most one redeem waiting for
	 * phone verification, and executePendingAction takes it out.
	 */
	private List<TTRUtils.PendingAction> pendingAction = new ArrayList<TTRUtils.PendingAction>();
	TTRAdData ttrAdData = null;
	/**
	 * The downloader sets initDone once config arrives, and downloadingConfig is true while a
	 * download runs. initilizeCofigData checks both so that it never starts a second download.
	 */
	private boolean initDone = false;
	private boolean downloadingConfig = false;
	private Boolean dataValidated=false;
	private TTRRewardListener rewarListener=null;
	/**
	 * A weak reference, so the singleton does not keep the UI alive. getTTRUIListener returns null
	 * once it has been collected.
	 */
	private WeakReference<TTRUiLinker> ttUiLinkerReference = null;
	private boolean initSDKDone=false;





	private TTRAdRefererSingleton() {
		
	}
	
	public static void setDevMode(boolean isDev)
	{
		if(!isDev)
		{
			install_api = "https://promo.example/api/promo/install";
			update_api = "https://promo.example/api/promo/update";
			redeem_api = "https://promo.example/api/promo/redeem";
			config_api = "https://promo.example/api/promo/config/cache";
			key_api = "https://promo.example/api/promo/key";
			offerPageUrl = "http://offers.example/common/oui/index.html";
		}
		else
		{
			install_api = "https://staging.promo.example/api/promo/install";
			update_api = "https://staging.promo.example/api/promo/update";
			redeem_api = "https://staging.promo.example/api/promo/redeem";
			config_api = "https://staging.promo.example/api/promo/config/cache";
			key_api = "https://staging.promo.example/api/promo/key";
			offerPageUrl = "http://offers.example/common/oui/index_test.html";
		}
	}
	
	/**
	 * Returns null until a config download has finished with success, even while the background
	 * task has already assigned ttrAdData.
	 */
	TTRAdData getTtrAdData() {
		if (initDone) {
			return ttrAdData;
		} else
			return null;
	}
	
	Boolean isDataValidated() {
		return dataValidated;
	}

	void setDataValidated(Boolean validated) {
		dataValidated = validated;
	}

	String getBsbId()
	{
		return bsbId;
	}
	void setBsbId(String id)
	{
		bsbId=id;
	}
	
	String getGameID() {
		return gameID;
	}

	void setGameID(String id) {
		this.gameID = id;
	}

	String getTtrKey() {
		return ttrKey;
	}

	void setTtrKey(String key) {
		this.ttrKey = key;
	}

	boolean isDownloadingConfig() {
		return downloadingConfig;
	}

	void setDownloadingConfig(boolean downloading) {
		this.downloadingConfig = downloading;
	}
	
	TTRRewardListener getRewarListener()
	{
		return rewarListener;
	}
	
	void setRewarListener(TTRRewardListener listener)
	{
		rewarListener=listener;
	}
	
	void attachTTRUIListener(TTRUiLinker uiLinkerListener) 
	{
		// Passing null detaches the UI, and later UI updates are then skipped.
		if(uiLinkerListener==null)
		{
			this.ttUiLinkerReference = null;
		}
		else {
			this.ttUiLinkerReference = new WeakReference<TTRAdRefererSingleton.TTRUiLinker>(uiLinkerListener);
		}
	}
	
	TTRUiLinker getTTRUIListener()
	{
		TTRUiLinker listener = null;
		if (this.ttUiLinkerReference != null) 
		{
			listener = ttUiLinkerReference.get();
		}
		return listener;
	}

	boolean isInitSDKDone() 
	{
		return initSDKDone;
	}

	void setInitSDKDone(boolean sDKDone) 
	{
		initSDKDone = sDKDone;
	}
	
	/**
	 * Resets every flag, so calling init again starts a fresh config download. Nothing else
	 * happens unless context, game id, bsb id and app key are all non-null. Any exception is
	 * printed and swallowed, so on failure initSDKDone may already be set while no config or
	 * report was started.
	 */
	public void init(Context ctx, String game_id, String bsb_id,String ttr_app_key, TTRRewardListener rewardListener) {
		try {
			context = ctx;
			gameID = game_id;
			bsbId = bsb_id;
			rewarListener=rewardListener;
			ttrAdData = null;
			initDone = false;
			downloadingConfig = false;
			dataValidated=false;
			if(context!=null && gameID!=null && bsbId!=null && ttr_app_key!=null)
			{
				setInitSDKDone(true);
			}
			else
			{
				setInitSDKDone(false);
			}
			
			if(isInitSDKDone())
			{
				// The key is the device-generated part followed by the app key, joined with no
				// separator.
				ttrKey =  TTRUtils.generateKey(ctx) + ttr_app_key;
				// A device id is created only when none exists yet, so it stays stable across init
				// calls.
				if(TTRUtils.getDeviceId(context)==null)
				{
					TTRUtils.initDeviceID(ctx);
				}
				initilizeCofigData();
				sendTTRResponse();
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Skips the download when config is already loaded or a download is running. The task's
	 * onPreExecute raises downloadingConfig before the background fetch begins.
	 */
	void initilizeCofigData()
	{
		TTRActivityDownloader downloader = null;
		if (!initDone && !downloadingConfig) {
			downloader = new TTRActivityDownloader();
			downloader.execute(config_api);
		}
	}

	/**
	 * Uses only the ctx argument, so it works before init. The referrer is stored only when all
	 * five keys are present and non-empty, and it replaces any earlier one. For example,
	 * "utm_source=x&bsb_r=1&devid_r=2&gid=3" lacks aid and is dropped, although it is still
	 * logged.
	 */
	public void setReferrer(Context ctx, String referrer) {
		Map<String, String> params;
		if (referrer != null) {
			try {
				params = TTRUtils.splitQuery(referrer);
				boolean isValidTTRRef = true;
				String[] ttrRefParams = { "utm_source", "bsb_r", "devid_r",
						"gid", "aid" };
				for (int i = 0; i < ttrRefParams.length; i++) {
					String value = params.get(ttrRefParams[i]);
					if (value == null || value.isEmpty()) {
						isValidTTRRef = false;
					}
				}
				if (isValidTTRRef) {
					SharedPreferences settings = ctx
							.getApplicationContext()
							.getSharedPreferences(TTRUtils.TTRPreferences,
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString(TTRUtils.TTRReferrer, referrer);
					editor.commit();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, TTRUtils.TTRReferrer + ":" + referrer);
	}

	/**
	 * Runs after the server has handled an install or update report. It sets the flag that matches
	 * the referrer's source type, so that sendTTRResponse does not report it again, and it always
	 * returns null.
	 */
	String updateReferrerCallBack() {
		try {
			SharedPreferences settings = context
					.getApplicationContext()
					.getSharedPreferences(TTRUtils.TTRPreferences,
							Context.MODE_PRIVATE);
			if (settings != null) {
				String referrer = settings.getString(TTRUtils.TTRReferrer,
						null);
				
				
				if (referrer != null) 
				{
					
					// Invite and install referrers share the INSTALL flag, the same grouping that
					// sendTTRResponse checks.
					if (referrer.contains(TTRUtils.RefererSourceType.TMG_INVITE.toString())||referrer.contains(TTRUtils.RefererSourceType.TMG_INSTALL.toString())) {
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean(TTRUtils.RefererSourceType.TMG_INSTALL.toString(), true);
						editor.commit();
					}
					else if(referrer.contains(TTRUtils.RefererSourceType.TMG_UPDATE.toString()))
					{
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean(TTRUtils.RefererSourceType.TMG_UPDATE.toString(), true);
						editor.commit();
					}
					Log.d(TAG, TTRUtils.TTRReferrer + ":" + referrer);
				}
			}
			Log.d(TAG, TTRUtils.TTRReferrer + "not found");
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reports the stored referrer only while its flag is unset. For example, a referrer containing
	 * TMG_UPDATE with the UPDATE flag false is posted to update_api. Only the response handler
	 * sets the flag, so a report that fails with an unlisted code is sent again on the next init.
	 */
	void sendTTRResponse() {
		try {
			SharedPreferences settings = context.getApplicationContext().getSharedPreferences(TTRUtils.TTRPreferences,
									Context.MODE_PRIVATE);
			if (settings != null)
			{
				String referrer = settings.getString(TTRUtils.TTRReferrer,null);
				String api_url=null;
				boolean updateServer=false;
				if (referrer != null) 
				{
					if (referrer.contains(TTRUtils.RefererSourceType.TMG_INVITE.toString())||referrer.contains(TTRUtils.RefererSourceType.TMG_INSTALL.toString()))
					{
						if(settings.getBoolean(TTRUtils.RefererSourceType.TMG_INSTALL.toString(), false)==false)
						{
							api_url=install_api;
							updateServer=true;
						}
					}
					else if(referrer.contains(TTRUtils.RefererSourceType.TMG_UPDATE.toString()))
					{
						if(settings.getBoolean(TTRUtils.RefererSourceType.TMG_UPDATE.toString(), false)==false)
						{
							api_url=update_api;
							updateServer=true;
						}
					}
					
					
					if(updateServer)
					{
						TTRResponseMessage response=new TTRResponseMessage(bsbId, gameID);
						List<NameValuePair> nameValuePair=response.getInstallresponse(referrer,context);
						Log.d("sendTTRResponse","Hittin: " + api_url);
						// The handler gets a null aid, because this report is not tied to an offer
						// action.
						new TTRNetworkInformer( nameValuePair ,new TTRInstallResponseHandler(null)).execute(api_url);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs loaded config and a known aid. The referral URL is built from the action data and then
	 * shortened in the background, and the share sheet opens only later, in
	 * TTRShareRequestHandler.
	 */
	public void sendTTRInviteRequest(String aid, TTRUtils.RefererSourceType refType) {
		if (initDone && ttrAdData != null) {
			TTRAction ttraction = ttrAdData.getAction(aid);

			if (ttraction != null) {
				try {
					TTRRequestMessage message = new TTRRequestMessage(
							refType.toString(), bsbId, gameID,
							ttraction.getAid());
					String url = message.getRequestContent(ttraction.getData(),context);
					if (url != null && !url.isEmpty()) {
						Log.d(TAG, "referer url:" + url);
						TTRShareRequestHandler requestHandler = new TTRShareRequestHandler(
								ttraction);

						TTRShortUrlEncoder shortUrlGenerator = new TTRShortUrlEncoder(
								requestHandler);
						shortUrlGenerator.execute(url);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * Builds the same kind of referral URL as the invite path but opens it straight in a browser
	 * without shortening it.
	 */
	public void sendTTRInstallRequest(String aid, TTRUtils.RefererSourceType refType) {
		if (initDone && ttrAdData != null) {
			TTRAction ttraction = ttrAdData.getAction(aid);

			if (ttraction != null) {
				try {
					TTRRequestMessage message = new TTRRequestMessage(
							refType.toString(), bsbId, gameID,
							ttraction.getAid());
					String url = message.getRequestContent(ttraction.getData(),context);
					openActionUrl(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	void openActionUrl(String url) {
		try {

			if (url != null) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				browserIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				// NEW_TASK is needed because the stored context may not be an Activity, and
				// starting an activity from a non-Activity context requires this flag.
				browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(browserIntent);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the number as verified and stores the details, with the SIM type saved as the word
	 * prepaid or postpaid. commit writes synchronously, so executePendingAction right after it
	 * reads the new values.
	 */
	public void setOTPInfo(Context ctx, String msisdn, String nw, String city,
			boolean isPrepaid) {
		SharedPreferences settings = ctx.getApplicationContext()
				.getSharedPreferences(TTRUtils.TTROTP_SETTINGS, Context.MODE_PRIVATE);
		try {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(TTRUtils.TTROTP_VALID, true);
			editor.putString(TTRUtils.TTROTP_MSISDN, msisdn);
			editor.putString(TTRUtils.TTROTP_NW, nw);
			editor.putString(TTRUtils.TTROTP_SIMTYPE,
					isPrepaid ? "prepaid" : "postpaid");
			editor.putString(TTRUtils.TTROTP_CITY, city);
			editor.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, TTRUtils.TTROTP_SETTINGS);
	}

	/**
	 * Reads through the context stored by init, so init must have run first. The flag defaults to
	 * false.
	 */
	Boolean isMSISDNValidated() {
		SharedPreferences settings = context.getApplicationContext()
				.getSharedPreferences(TTRUtils.TTROTP_SETTINGS, Context.MODE_PRIVATE);
		if (settings != null) {
			return settings.getBoolean(TTRUtils.TTROTP_VALID, false);
		} else {
			return false;
		}
	}
	
	/**
	 * Clears only the verified flag. The old number stays stored, but redeem requests ignore it
	 * until the flag is set again.
	 */
	void resetMSISDNValidation()
	{
		SharedPreferences settings = context.getApplicationContext()
				.getSharedPreferences(TTRUtils.TTROTP_SETTINGS, Context.MODE_PRIVATE);
		if (settings != null) 
		{
			SharedPreferences.Editor edit =settings.edit();
			edit.putBoolean(TTRUtils.TTROTP_VALID, false);
			edit.commit();
		}
		
	}

	/**
	 * Does nothing for a null aid, and type must be non-null. The result reaches
	 * TTRRedeemResponseHandler, which keeps aid, quantity and type for the callback.
	 */
	void ttrActionRedeemRequest(String aid,Integer reward_quantity,String type)
	{
		if (aid != null)
		{
			Log.d(TAG, "ttrActionRedeemRequest: " + aid);
			SharedPreferences settings = context.getApplicationContext().getSharedPreferences(TTRUtils.TTROTP_SETTINGS, Context.MODE_PRIVATE);
					
			String geoCode = TTRUtils.getTTRGeoCode(context);
			String msisdn = null;
			String city = null, nw = null, simType = null;

			// Phone details are sent only for types containing "TTR" and only when the number is
			// verified. Otherwise every detail goes as null. A missing city, network or SIM type
			// defaults to "NA", but a missing msisdn stays null.
			if (settings != null && type.contains("TTR"))
			{
				if (settings.getBoolean(TTRUtils.TTROTP_VALID, false)) {
					msisdn = settings.getString(TTRUtils.TTROTP_MSISDN, null);
					city = settings.getString(TTRUtils.TTROTP_CITY, "NA");
					nw = settings.getString(TTRUtils.TTROTP_NW, "NA");
					simType = settings.getString(TTRUtils.TTROTP_SIMTYPE, "NA");
				}
			}

			TTRResponseMessage response = new TTRResponseMessage(bsbId, gameID);
			List<NameValuePair> nameValuePair = response.getRedeemResponse(
					context, aid, msisdn, geoCode, city, nw, simType,reward_quantity);
			TTRRedeemResponseHandler redeemHandler = new TTRRedeemResponseHandler(aid,reward_quantity,type);
			new TTRNetworkInformer(nameValuePair, redeemHandler)
					.execute(redeem_api);
		}
		
	}
	
	class TTRRedeemResponseHandler implements TTRNetworkInformer.TTRResponseHandler
	{
		String aid;
		Integer amount;
	    String rewardType;
		
		TTRRedeemResponseHandler(String _aid,Integer amt,String type)
		{
			aid=_aid;
			amount=amt;
			rewardType=type;
		}
		
		/**
		 * Sets the redeemed state on the action through the singleton, and does nothing when
		 * config is not loaded or the aid is unknown.
		 */
		void updateTTRData(Boolean redeemed)
		{
			TTRAdRefererSingleton singleton = TTRAdRefererSingleton.getInstance();
			TTRAdData ttrData = singleton.getTtrAdData();
			if (ttrData != null) {
				TTRAction action = ttrData.getAction(aid);
				if (action != null) {
					action.setRedeemed(redeemed);
				}
			}
		}
		@Override
		public void onResponseSuccess(TTRApiResponse res) {
			Log.d("TTRRedeemResponseHandler","onResponseSuccess");
			updateTTRData(true);
			TTRUIResponseMessage response=new TTRUIResponseMessage(aid,"success","Reward Redeem Success");
			TTRUiLinker listener = TTRAdRefererSingleton.getInstance().getTTRUIListener();
			if (listener != null)
			{
				listener.onTTRUIDataEvent(
						ttrAdData.getJsondata(ttrAdData), offerPageUrl,
						response.getJsonData());
			}
			
			if (TTRAdRefererSingleton.getInstance().getRewarListener() != null && !rewardType.equalsIgnoreCase("TTR"))
			{
				TTRAdRefererSingleton.getInstance().getRewarListener().onActionSuccess(res.getRewardQty());
			}
		}

		@Override
		public void onResponseFailed(TTRApiResponse res) 
		{
			
			if(res!=null && TTRUtils.isAlreadyRedeemed(res.getStatusCode()))
			{
				onResponseSuccess(res);
			}
			else
			{
				updateTTRData(false);
				String statusDesc = null;
				if(res!=null)
				{
					statusDesc = TTRUtils.getStatusDescription(res.getStatusCode(),res.getStatusDescription());
					if (rewardType.equalsIgnoreCase("TTR") && res != null
							&& res.getStatusCode() != null
							&& res.getStatusCode() != 550) 
					{
						resetMSISDNValidation();
					}
				}
				if (statusDesc == null)
				{
					statusDesc = "Please try later";
				}
				
				TTRUIResponseMessage response=new TTRUIResponseMessage(aid,"failed",statusDesc);
				updateTTRUiData(response);
				
				Log.d("TTRRedeemResponseHandler","onResponseFailed");
				if (TTRAdRefererSingleton.getInstance().getRewarListener() != null && !rewardType.equalsIgnoreCase("TTR"))
				{
					TTRAdRefererSingleton.getInstance().getRewarListener().onActionFailure();
				}
			}
					
		}
		
	}
	
	/**
	 * Handles the result of an install or update referrer report. A success marks the referrer as
	 * reported.
	 */
	class TTRInstallResponseHandler implements TTRNetworkInformer.TTRResponseHandler
	{
		String aid;
		
		TTRInstallResponseHandler(String _aid)
		{
			setAid(_aid);
		}

		String getAid() {
			return aid;
		}

		void setAid(String aid) {
			this.aid = aid;
		}
		
		@Override
		public void onResponseSuccess(TTRApiResponse res)
		{
			try
			{
				Log.d("TTRRedeemResponseHandler","onResponseSuccess");
				TTRAdRefererSingleton.getInstance().updateReferrerCallBack();
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public void onResponseFailed(TTRApiResponse res) 
		{
			try
			{
				Log.d("TTRInstallResponseHandler","onResponseFailed");
				if(res!=null)
				{
					Log.d("TTRInstallResponseHandler","response status code:"+res.getStatusCode());
					// These status codes also mark the referrer as reported, so it is not sent
					// again. Any other code leaves the flag unset, and the next init retries.
					switch (res.getStatusCode()) {
					case 401:
					case 525:
					case 526:
					case 528:
					case 529:
					{
						TTRAdRefererSingleton.getInstance().updateReferrerCallBack();
					}						
					break;
					default:
						break;
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	class TTRShareRequestHandler implements TTRShortUrlNotifier {
		TTRAction action;

		TTRShareRequestHandler(TTRAction _action) {
			action = _action;
		}

		@Override
		public void OnShortCodeDone(Boolean isSuccess, String shortCodedUrl) {
			Log.d(TAG,"OnShortCodeDone" + isSuccess + " url:" + shortCodedUrl);
			if (shortCodedUrl != null && !shortCodedUrl.isEmpty()) {
				shareTTRRequest(action.getInfo(), shortCodedUrl);
			}
		}
	}

	/**
	 * Field 0 of shareInfo is not used. For example, "a|Join|b|Play now" gives the subject "Join"
	 * and the text "Play now <url>". "a|Join" gives the text "Join <url>", and a single field
	 * gives an empty subject and the text " <url>".
	 */
	void shareTTRRequest(String shareInfo, String url) {

		try {
			String desc = "", subject = "";
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			// shareInfo is pipe-separated: field 1 is the subject, field 3 (or 2) the message body
			String[] listOfStrings = shareInfo.split("\\|");
			if (listOfStrings != null) {
				if (listOfStrings.length > 1) {
					subject = listOfStrings[1];
				}
				if (listOfStrings.length > 3) {
					desc = listOfStrings[3];
				} else {
					if (listOfStrings.length > 2) {
						desc = listOfStrings[2];
					} else {
						desc = subject;
					}
				}
			}
			desc = desc + " " + url;
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			sendIntent.putExtra(Intent.EXTRA_TEXT, desc);
			sendIntent.setType("text/plain");
			Intent chooser = Intent.createChooser(sendIntent, "Share via");
			// NEW_TASK is set for the same non-Activity context reason as in openActionUrl.
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(chooser);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The private constructor sets nothing, so the instance returned here is not usable for
	 * context-based calls until init has run.
	 */
	public static TTRAdRefererSingleton getInstance() {

		if (instance != null) {
			return instance;
		}

		// Double check lock
		synchronized (TTRAdRefererSingleton.class) {
			if (instance == null) 
			{
				try 
				{
					// if instance is null, create a new instance
					instance = new TTRAdRefererSingleton();
				} catch (Exception exception) 
				{
					instance = null;
					Log.d(TAG, "Error Occured in Instance Creation: "+ exception.getMessage());
					Log.d(TAG, "Stack : "+ exception.getStackTrace());
				}
			}
		}

		return instance;
	}
	
	/**
	 * Runs on the given activity's UI thread. If the SDK was initialized, it first retries the
	 * config download, which is skipped when config is loaded or already downloading. The web UI
	 * opens even when init failed, and CLEAR_TOP removes any activities above an existing copy of
	 * it in the task.
	 */
	public void showTTROfferWall(Activity _activity)
	{
		class TTRRunnable implements Runnable
		{
			Activity act;
			
			TTRRunnable(Activity act)
			{
				this.act = act;
			}
			
			@Override
			public void run() 
			{
				try
				{
					if (isInitSDKDone())
					{
						initilizeCofigData();
					}
					Log.d(TAG, "showTTROfferWall");
					Intent webUi = new Intent(act, TTRWebUI.class);
					webUi.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					act.startActivity(webUi);
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		};
		TTRRunnable runnable=new TTRRunnable(_activity);
		_activity.runOnUiThread(runnable);
	}
	
	interface TTRShortUrlNotifier
	{
		void OnShortCodeDone(Boolean isSuccess, String shortCodedUrl);
	}
	
	interface TTRUiLinker
	{
		/**
		 * The offer wall's JSON and page URL. The three-argument form adds the JSON result of a
		 * redeem.
		 */
		void onTTRUIDataEvent(String data,String web_page_url);
		void onTTRUIDataEvent(String data,String web_page_url,String response_data);
	}


	class TTRActivityDownloader extends
			AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs before doInBackground, so a second initilizeCofigData call during the fetch
			// sees the flag and does nothing.
			downloadingConfig = true;
		}

		@Override
		protected Boolean doInBackground(String... param) {
			TTRInitializer ttrActionsInitilizer;
			try {
				ttrActionsInitilizer = new TTRInitializer();
				// ttrAdData is assigned from the background thread, and getTtrAdData hides it
				// until initDone is true.
				ttrAdData = ttrActionsInitilizer.fetchTTRActions(param[0],
						gameID);

				if (ttrAdData != null) {
					initDone = true;
					return true;
				}
				Log.e(TAG, "Could not initialize the offers");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A false result leaves initDone false, so a later initilizeCofigData call, for
			// example from showTTROfferWall, tries again.
			initDone = result;
			downloadingConfig = false;
		}
	}
	
	public class TTRShortUrlEncoder extends AsyncTask<String, Void, Boolean> {
		TTRShortUrlNotifier notifier;
		private String encodedUrl = "";
		private String longUrl = "";

		TTRShortUrlEncoder(TTRShortUrlNotifier notifier) {
			this.notifier = notifier;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			longUrl = params[0];
			if (longUrl != null) {
				encodedUrl = TTRUtils.getTinyUrl(longUrl);
			}
			// Always returns true. Success is decided in onPostExecute by whether a non-empty
			// short URL came back, which also covers a null from getTinyUrl.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (notifier != null) {
				if (encodedUrl != null && !encodedUrl.isEmpty()) {
					notifier.OnShortCodeDone(true, encodedUrl);
				} else {
					notifier.OnShortCodeDone(false, longUrl);
				}

			}
		}
	}

	/**
	 * Takes the queued action out before sending it, so a second call does nothing until
	 * onTTREvent queues another. The event type is compared exactly.
	 */
	void executePendingAction()
	{
		if (pendingAction.size() > 0)
		{
			TTRUtils.PendingAction pendingAct = pendingAction.remove(0);
			if (pendingAct.getEventType().equals("GetIt") || pendingAct.getEventType().equals("Redeem"))
			{
			   ttrActionRedeemRequest(pendingAct.getAid(),pendingAct.getQuantity(), pendingAct.getRewardType());
			}
		}
	}
	
	void validatePhoneNum(final Activity activity)
	{
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run()
			{
				try
				{
					// Passes this singleton as the listener, so onOTPEnter resumes the queued
					// redeem. Dismissing the dialog unregisters its SMS listener.
					final EnterOTPDialog enterOTPDialog = new EnterOTPDialog(activity, TTRAdRefererSingleton.this);
					enterOTPDialog.show();
					enterOTPDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog)
								{
									enterOTPDialog.unregisterSMSListener();
								}
							});
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		});

	}
	
	
	@Override
	public void onTTREvent(String aid,String eventType,Activity activity,Integer qty)
	{
		try
		{
			Log.d(TAG, "onTTREvent : " + aid + "eventType : " + eventType);
			if (aid != null && ttrAdData!=null)
			{
				TTRAction ttrAction = ttrAdData.getAction(aid);
				if (ttrAction != null)
				{
					if (eventType.equalsIgnoreCase("Invite") || eventType.equalsIgnoreCase("Share"))
					{
						sendTTRInviteRequest(aid,
								TTRUtils.RefererSourceType.TMG_INVITE);
					} else if (eventType.equalsIgnoreCase("Install"))
					{
						sendTTRInstallRequest(aid,
								TTRUtils.RefererSourceType.TMG_INSTALL);
					} else if (eventType.equalsIgnoreCase("Redeem") || eventType.equalsIgnoreCase("GetIt"))
					{
						Integer amount=qty;
						// When no quantity is passed, the action's own reward quantity is used;
						// with qty null and a reward quantity of 50, the redeem asks for 50.
						if(amount==null)
						{
							amount=ttrAction.getReward_quantity();
						}
						if (aid != null) 
						{
							// only the redeem asked for now waits for the phone check
							pendingAction.clear();
							pendingAction.add(new TTRUtils.PendingAction(aid, eventType,amount,ttrAction.getReward_type()));
							// A TTR reward with an unverified phone waits in the queue until
							// onOTPEnter runs it. Every other reward is sent at once.
							if (ttrAction.getReward_type().equalsIgnoreCase("TTR") && !isMSISDNValidated().booleanValue())
							{
								Log.d(TAG,"isMSISDNValidated: false");
								validatePhoneNum(activity);
							}

							else
							{
								Log.d(TAG,"isMSISDNValidated: true");
								executePendingAction();
							}
						}
					}
					else 
					{
						Log.d(TAG, "Unhandled event : " + aid + "eventType : "+ eventType);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onOTPEnter(boolean isSuccess, String msisdn, String nw,
			String circle, boolean isPre)
	{

		// On failure the queued redeem stays in place until the next onTTREvent replaces it.
		if (isSuccess) 
		{
			Log.d("TTR", "ONOTPEnter: true");
			String phonenum = msisdn;
			// keep only the last 10 digits of the number
			if (phonenum != null && phonenum.length() > 10) 
			{
				// For example, "+911234567890" has 13 characters, so startIndex is 3 and the
				// stored number is "1234567890".
				int startIndex = phonenum.length() - 10;
				phonenum = phonenum.substring(startIndex);
			}

			setOTPInfo(context, phonenum, nw, circle, isPre);
			executePendingAction();

		} else
		{
			Log.d("TTR", "ONOTPEnter: false");
		}
	}

	/**
	 * Sends the full offer JSON together with the response. Nothing happens when no UI linker is
	 * attached or it has been collected.
	 */
	void updateTTRUiData(TTRUIResponseMessage response)
	{
		TTRUiLinker listener = TTRAdRefererSingleton
				.getInstance().getTTRUIListener();
		if (listener != null) {
			Log.d(TAG, "updateTTRUiData");
			listener.onTTRUIDataEvent(
					ttrAdData.getJsondata(ttrAdData),offerPageUrl,response.getJsonData());
		}
	}

}
