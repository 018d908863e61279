/*
 * Runs the game's promotions through a singleton that init must set up before any other call,
 * since it stores the context, ids and ttrKey the rest reads. init starts the config download and
 * reports any stored install referrer, with SharedPreferences flags keeping that report to one
 * success. The offer wall opens TTRWebUI, which calls loadOfferWall; the user-data check then
 * pushes the config JSON to the page through a weakly held linker. Page events go through
 * onTTREvent: shares and free SMS wait for a short link, and redeems may wait in pendingAction for
 * the OTP dialog before ttrActionRedeemRequest sends them. Reply handlers mark the action in the
 * shared config and resend it to the page.
 */
package com.dalsavia.games.Promotion;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.TTRAdReferer.TTRJSLinker;
import com.dalsavia.games.TTRAdReferer.TTRUiEventHandler;
import com.dalsavia.games.TTRAdReferer.TTRWebUI;
import com.dalsavia.games.otp_ttr.EnterOTPDialog;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The promotion engine: fetches the game's promo config,
 * reports a stored install referrer once, opens the offer wall (TTRAdReferer's TTRWebUI and
 * TTRJSLinker) and handles its events (invite, install, redeem, free SMS invites), and marks
 * engagements done. Every request goes through the Promotion workers over PromoApi.
 */
public class PromoSingleton implements TTRUiEventHandler, EnterOTPDialog.OnOTPEnterListener {

	private static String TAG = "PromoSingleton";
	/**
	 * Defaults to staging until setDevMode is called; being static, the choice holds for the whole
	 * process.
	 */
	private static String basePath = "https://staging.promo.example/api";
	/**
	 * Sent to the offer page along with the config JSON in every onTTRUIDataEvent call.
	 */
	static String offerPageUrl = "http://offers.example/common/oui/index.html";

	private static PromoSingleton instance = null;
	/**
	 * Set by init; the methods that read preferences or start intents need init to have run first.
	 */
	Context context;
	String bsbId;
	String gameID;
	/**
	 * Key of every encrypted field; it stays null until init gets all four required arguments.
	 */
	private String ttrKey;
	/**
	 * Holds at most one redeem: onTTREvent clears the list before adding, and executePendingAction
	 * removes the entry it runs.
	 */
	private List<PendingAction> pendingAction = new ArrayList<PendingAction>();
	/**
	 * Written from the downloader's background thread; getTtrAdData hides it until initDone is
	 * set.
	 */
	PromoData ttrAdData = null;
	/**
	 * With downloadingConfig, this stops initilizeCofigData from starting a second download while
	 * one runs or after one succeeded.
	 */
	private boolean initDone = false;
	private boolean downloadingConfig = false;
	private Boolean dataValidated = false;
	private PromoRewardListener rewarListener = null;
	/**
	 * Weak, so the singleton does not keep the page's linker alive after the page closes;
	 * getTTRUIListener then returns null.
	 */
	private WeakReference<TTRJSLinker> ttUiLinkerReference = null;
	/**
	 * True only when init got all four required arguments; showTTROfferWall retries the download
	 * only then.
	 */
	private boolean initSDKDone = false;
	private int maxReciepent = 0;
	private int maxFreeSMS = 0;
	// the action whose free SMS invite the sender and contacts screens are preparing
	private String smsActionId = null;

	private PromoSingleton() {
	}

	/**
	 * Synchronized, so two threads calling it first at the same moment still share one instance.
	 */
	public static synchronized PromoSingleton getInstance() {
		if (instance == null) {
			instance = new PromoSingleton();
		}
		return instance;
	}

	/**
	 * Dev mode uses the staging promo service and the test offer page.
	 */
	public static void setDevMode(boolean isDev) {
		if (!isDev) {
			basePath = "https://promo.example/api";
			offerPageUrl = "http://offers.example/common/oui/index.html";
		} else {
			basePath = "https://staging.promo.example/api";
			offerPageUrl = "http://offers.example/common/oui/index_test.html";
		}
	}

	/**
	 * The promo service root; PromoApi appends /promo/...
	 */
	static String getBasePath() {
		return basePath;
	}

	/**
	 * Returns null until a download has succeeded, so callers treat null as no config yet rather
	 * than as an empty one.
	 */
	PromoData getTtrAdData() {
		if (initDone) {
			return ttrAdData;
		} else
			return null;
	}

	void setDataValidated(Boolean validated) {
		dataValidated = validated;
	}

	public String getGameID() {
		return gameID;
	}

	String getBsbId() {
		return bsbId;
	}

	String getTtrKey() {
		return ttrKey;
	}

	int getMaxReciepent() {
		return maxReciepent;
	}

	void setMaxReciepent(int max) {
		maxReciepent = max;
	}

	int getMaxFreeSMS() {
		return maxFreeSMS;
	}

	void setMaxFreeSMS(int max) {
		maxFreeSMS = max;
	}

	TTRJSLinker getTTRUIListener() {
		TTRJSLinker listener = null;
		if (ttUiLinkerReference != null) {
			listener = ttUiLinkerReference.get();
		}
		return listener;
	}

	/**
	 * The key of every encrypted field is the app's signature hash followed by secretKey.
	 */
	public void init(Context ctx, String game_id, String bsb_id, String secretKey, PromoRewardListener rewardListener) {
		try {
			context = ctx;
			gameID = game_id;
			bsbId = bsb_id;
			rewarListener = rewardListener;
			// Reset first, so a second init discards the previous config and its state and can
			// start a fresh download.
			ttrAdData = null;
			initDone = false;
			downloadingConfig = false;
			dataValidated = false;
			// If any argument is missing, no key can be built and the method stops here with
			// everything reset.
			initSDKDone = context != null && gameID != null && bsbId != null && secretKey != null;
			if (initSDKDone) {
				ttrKey = PromoUtils.generateKey(ctx) + secretKey;
				// Creates a device id only when getDeviceId has none, so later inits keep the same
				// id.
				if (PromoUtils.getDeviceId(context) == null) {
					PromoUtils.initDeviceID(ctx);
				}
				initilizeCofigData();
				// The referrer report does not depend on the config download, so both start here
				// without waiting on each other.
				sendTTRResponse();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void initilizeCofigData() {
		// A failed download clears both flags in onPostExecute, so the next call here tries again.
		if (!initDone && !downloadingConfig) {
			new PromoActivityDownloader().execute(gameID);
		}
	}

	/**
	 * Fetches the config off the main thread; onPreExecute and onPostExecute run on the main
	 * thread and own downloadingConfig.
	 */
	class PromoActivityDownloader extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs inside execute(), so an initilizeCofigData call right after
			// already sees the download as running.
			downloadingConfig = true;
		}

		@Override
		protected Boolean doInBackground(String... param) {
			try {
				// param[0] is the gameID passed by initilizeCofigData.
				ttrAdData = new PromoInitializer().fetchTTRActions(param[0]);
				// set here, not only in onPostExecute: the user's data check may already be queued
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
			// Repeats the background assignment on success; on failure initDone stays false, so
			// the next call downloads again.
			initDone = result;
			downloadingConfig = false;
		}
	}

	/**
	 * Keeps a referrer that carries all the promo fields; init reports it.
	 */
	public void setReferrer(Context ctx, String referrer) {
		if (referrer != null) {
			try {
				Map<String, String> params = PromoUtils.splitQuery(referrer);
				boolean isValidTTRRef = true;
				// All five must be present and non-empty; any other referrer is only logged and
				// never stored.
				String[] ttrRefParams = { "utm_source", "bsb_r", "devid_r", "gid", "aid" };
				for (String name : ttrRefParams) {
					String value = params.get(name);
					if (value == null || value.isEmpty()) {
						isValidTTRRef = false;
					}
				}
				if (isValidTTRRef) {
					SharedPreferences settings = ctx.getApplicationContext()
							.getSharedPreferences(PromoUtils.TTRPreferences, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// Overwrites any earlier stored referrer. commit writes synchronously, so an
					// init that follows reads the new value.
					editor.putString(PromoUtils.TTRReferrer, referrer);
					editor.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, PromoUtils.TTRReferrer + ":" + referrer);
	}

	/**
	 * Notes the stored referrer as reported, so init does not report it again.
	 */
	void updateReferrerCallBack() {
		SharedPreferences settings = context.getApplicationContext()
				.getSharedPreferences(PromoUtils.TTRPreferences, Context.MODE_PRIVATE);
		String referrer = settings.getString(PromoUtils.TTRReferrer, null);
		if (referrer != null) {
			SharedPreferences.Editor editor = settings.edit();
			// Invite and install share the TMG_INSTALL flag, matching the single check
			// sendTTRResponse makes for both.
			if (referrer.contains(PromoUtils.RefererSourceType.TMG_INVITE.toString())
					|| referrer.contains(PromoUtils.RefererSourceType.TMG_INSTALL.toString())) {
				editor.putBoolean(PromoUtils.RefererSourceType.TMG_INSTALL.toString(), true);
			} else if (referrer.contains(PromoUtils.RefererSourceType.TMG_UPDATE.toString())) {
				editor.putBoolean(PromoUtils.RefererSourceType.TMG_UPDATE.toString(), true);
			}
			editor.commit();
			Log.d(TAG, PromoUtils.TTRReferrer + " reported:" + referrer);
		}
	}

	/**
	 * Reports the stored referrer, unless done already: an invite or install as install (the sender's
	 * ids pass on as the referrer carries them, encrypted by the sender), an update as update.
	 */
	void sendTTRResponse() {
		try {
			SharedPreferences settings = context.getApplicationContext()
					.getSharedPreferences(PromoUtils.TTRPreferences, Context.MODE_PRIVATE);
			String referrer = settings.getString(PromoUtils.TTRReferrer, null);
			if (referrer != null) {
				PromoAES aes = new PromoAES();
				Map<String, String> params = PromoUtils.splitQuery(referrer);
				Map<String, String> nameValuePair = new HashMap<String, String>();
				PromoAsyncCaller.PromoApiType apiType = null;
				// Sources are matched by substring, and invite/install is tested first, so a
				// referrer naming both sources counts as install.
				if (referrer.contains(PromoUtils.RefererSourceType.TMG_INVITE.toString())
						|| referrer.contains(PromoUtils.RefererSourceType.TMG_INSTALL.toString())) {
					// Skipped once the flag is set by a success or a final refusal; until then
					// every init sends the report again.
					if (!settings.getBoolean(PromoUtils.RefererSourceType.TMG_INSTALL.toString(), false)) {
						// bsb_r, devid_r and aid go on exactly as the sender's getRequestContent
						// encrypted them, with its key; gid was always plain.
						nameValuePair.put(PromoTokens.SENDERBSBID, params.get("bsb_r"));
						nameValuePair.put(PromoTokens.SENDERDEVICEID, params.get("devid_r"));
						nameValuePair.put(PromoTokens.SENDERGAMEID, params.get("gid"));
						// This install's own ids are encrypted with its own ttrKey; its game id
						// goes plain.
						nameValuePair.put(PromoTokens.RECEIVERBSBID, aes.encryptData(bsbId, ttrKey));
						nameValuePair.put(PromoTokens.RECEIVERDEVICEID, aes.encryptData(PromoUtils.getDeviceId(context), ttrKey));
						nameValuePair.put(PromoTokens.RECEIVERGAMEID, gameID);
						nameValuePair.put(PromoTokens.ACTIVITYID, params.get("aid"));
						apiType = PromoAsyncCaller.PromoApiType.INSTALL;
					}
				} else if (referrer.contains(PromoUtils.RefererSourceType.TMG_UPDATE.toString())) {
					if (!settings.getBoolean(PromoUtils.RefererSourceType.TMG_UPDATE.toString(), false)) {
						// For an update this user is the sender, so its own ids fill the sender
						// fields and no receiver fields are sent.
						nameValuePair.put(PromoTokens.SENDERBSBID, aes.encryptData(bsbId, ttrKey));
						nameValuePair.put(PromoTokens.SENDERDEVICEID, aes.encryptData(PromoUtils.getDeviceId(context), ttrKey));
						nameValuePair.put(PromoTokens.SENDERGAMEID, gameID);
						nameValuePair.put(PromoTokens.ACTIVITYID, params.get("aid"));
						apiType = PromoAsyncCaller.PromoApiType.UPDATE;
					}
				}
				// apiType stays null when the matching flag is already set or the referrer names
				// no known source; then no request goes out.
				if (apiType != null) {
					Log.d(TAG, "sendTTRResponse: " + apiType);
					new PromoAsyncCaller(nameValuePair, new PromoInstallResponseHandler(), apiType).execute();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A success, or a refusal the server will not change its mind on, marks the referrer reported.
	 */
	class PromoInstallResponseHandler implements PromoAsyncCaller.PromoResponseHandler {

		@Override
		public void onResponseSuccess(PromoApiResponse res) {
			updateReferrerCallBack();
		}

		@Override
		public void onResponseFailed(PromoApiResponse res) {
			Log.d(TAG, "install/update report failed");
			if (res != null) {
				// The listed codes mark the referrer reported, as a success would. Any other code,
				// or a null reply, leaves the flag unset, so the next init reports again.
				switch (res.getStatusCode()) {
				case 401:
				case 525:
				case 526:
				case 528:
				case 529:
					updateReferrerCallBack();
					break;
				default:
					break;
				}
			}
		}
	}

	public void showTTROfferWall(final Activity activity) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// Retries a failed config download; the page opens without waiting for it.
					if (initSDKDone) {
						initilizeCofigData();
					}
					Log.d(TAG, "showTTROfferWall");
					Intent webUi = new Intent(activity, TTRWebUI.class);
					// Clears activities above an existing TTRWebUI in the task rather than
					// stacking a second copy on them.
					webUi.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					webUi.putExtra(TTRWebUI.PROMO_OFFERS, true);
					activity.startActivity(webUi);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Called by TTRWebUI: keeps the page's linker and checks the user's data; the page then loads
	 * with the valid actions, or with none if the check failed.
	 */
	public void loadOfferWall(Activity activity, TTRJSLinker linker) {
		// Replaces any earlier page's linker, so only the latest page receives data events.
		ttUiLinkerReference = new WeakReference<TTRJSLinker>(linker);
		new PromoValidateUserData(new PromoDataObserver(), PromoUtils.getTTRGeoCode(activity), ttrKey).execute();
	}

	class PromoDataObserver implements PromoValidateUserData.TTRDataObserver {

		@Override
		public void ttrDataValidated(Boolean isValid, String data) {
			// While the config is still downloading this is null, so an early page also gets an
			// empty PromoData.
			PromoData promoData = getTtrAdData();
			if (!isValid || promoData == null) {
				promoData = new PromoData();
			}
			TTRJSLinker listener = getTTRUIListener();
			if (listener != null) {
				listener.onTTRUIDataEvent(promoData.getJsondata(promoData), offerPageUrl);
			}
		}
	}

	void updateTTRUiData(PromoUIMessage response) {
		TTRJSLinker listener = getTTRUIListener();
		// Reads ttrAdData directly and sends nothing once the page is gone or no config exists.
		// The extra message carries the redeem outcome for its aid.
		if (listener != null && ttrAdData != null) {
			listener.onTTRUIDataEvent(ttrAdData.getJsondata(ttrAdData), offerPageUrl, response.getJsonData());
		}
	}

	/**
	 * The offer page's events: Invite/Share (share chooser with a short link), Install (store link),
	 * FreeSMS (the sender and contacts screens, then sendFreeInvites), Redeem/GetIt (a talk-time
	 * reward needs a verified phone number first).
	 */
	@Override
	public void onTTREvent(String aid, String eventType, Activity activity, Integer qty) {
		try {
			Log.d(TAG, "onTTREvent : " + aid + " eventType : " + eventType);
			PromoData data = getTtrAdData();
			// Events for an aid missing from the config, or arriving before it loads, are dropped
			// without notice.
			PromoAction action = (data != null) ? data.getAction(aid) : null;
			if (action == null) {
				return;
			}
			if (eventType.equalsIgnoreCase("Invite") || eventType.equalsIgnoreCase("Share")) {
				// The long store URL is shortened first; the share chooser opens in
				// PromoShareRequestHandler once the short link returns.
				new PromoShortUrlEncoder(new PromoShareRequestHandler(action))
						.execute(getRequestContent(action, PromoUtils.RefererSourceType.TMG_INVITE));
			} else if (eventType.equalsIgnoreCase("Install")) {
				// Install opens the store with the full, unshortened URL.
				openActionUrl(getRequestContent(action, PromoUtils.RefererSourceType.TMG_INSTALL));
			} else if (eventType.equalsIgnoreCase("FreeSMS")) {
				// Kept for sendFreeInvites, which runs after the sender and contacts screens and
				// gets no aid; a later FreeSMS event overwrites it.
				smsActionId = aid;
				activity.startActivity(new Intent(activity, PromoSenderActivity.class));
			} else if (eventType.equalsIgnoreCase("Redeem") || eventType.equalsIgnoreCase("GetIt")) {
				// A quantity from the page wins over the configured reward_quantity. If both are
				// null, ttrActionRedeemRequest sends no REWARDQTY field.
				Integer amount = qty;
				if (amount == null) {
					amount = action.getReward_quantity();
				}
				// only the redeem asked for now waits for the phone check
				pendingAction.clear();
				pendingAction.add(new PendingAction(aid, amount, action.getReward_type()));
				// Only talk-time rewards, matched here without regard to case, need the phone
				// check; other rewards redeem at once.
				if (action.getReward_type().equalsIgnoreCase("TTR") && !isMSISDNValidated()) {
					// The redeem stays queued. onOTPEnter runs it after a successful check; a
					// failed check leaves it until the next redeem replaces it.
					validatePhoneNum(activity);
				} else {
					executePendingAction();
				}
			} else {
				Log.d(TAG, "Unhandled event : " + aid + " eventType : " + eventType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The action's store URL with this user's referrer: ids encrypted, the game id plain, the whole
	 * referrer query URL-encoded as one value.
	 */
	String getRequestContent(PromoAction action, PromoUtils.RefererSourceType source) throws UnsupportedEncodingException {
		PromoAES aes = new PromoAES();
		// utm_source is the source's toString, which sendTTRResponse and updateReferrerCallBack
		// later look for in the stored referrer. The five names are the ones setReferrer requires,
		// so the receiving install stores a referrer built here.
		String referrer = "utm_source=" + source
				+ "&bsb_r=" + aes.encryptData(bsbId, ttrKey)
				+ "&devid_r=" + aes.encryptData(PromoUtils.getDeviceId(context), ttrKey)
				+ "&gid=" + gameID
				+ "&aid=" + aes.encryptData(action.getAid(), ttrKey);
		// Encoding the whole query as one value keeps its & and = from splitting the store URL's
		// own parameters.
		return action.getData() + "&referrer=" + URLEncoder.encode(referrer, PromoTokens.UTF8);
	}

	void openActionUrl(String url) {
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Lets the start work even when init received a context that is not an activity.
			browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(browserIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	interface PromoShortUrlNotifier {
		/**
		 * PromoShortUrlEncoder calls this with the shortened form of the URL it was given.
		 */
		void OnShortCodeDone(Boolean isSuccess, String shortCodedUrl);
	}

	class PromoShareRequestHandler implements PromoShortUrlNotifier {
		PromoAction action;

		PromoShareRequestHandler(PromoAction action) {
			this.action = action;
		}

		@Override
		public void OnShortCodeDone(Boolean isSuccess, String shortCodedUrl) {
			Log.d(TAG, "OnShortCodeDone" + isSuccess + " url:" + shortCodedUrl);
			// A null or empty short link ends the share with nothing shown; the long URL is not
			// used instead.
			if (shortCodedUrl != null && !shortCodedUrl.isEmpty()) {
				String[] text = getShareText(action.getInfo(), shortCodedUrl);
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, text[0]);
				sendIntent.putExtra(Intent.EXTRA_TEXT, text[1]);
				sendIntent.setType("text/plain");
				Intent chooser = Intent.createChooser(sendIntent, "Share via");
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(chooser);
			}
		}
	}

	/**
	 * { subject, message }: info is pipe-separated, field 1 is the subject, field 3 (or 2) the
	 * message body; the url is appended to the message.
	 */
	static String[] getShareText(String shareInfo, String url) {
		// Example: info "Invite|Play now|Join me" gives {"Play now", "Join me <url>"}; info
		// "Invite" alone gives an empty subject and the message " <url>".
		String subject = "", desc;
		String[] listOfStrings = shareInfo.split("\\|");
		if (listOfStrings.length > 1) {
			subject = listOfStrings[1];
		}
		if (listOfStrings.length > 3) {
			desc = listOfStrings[3];
		} else if (listOfStrings.length > 2) {
			desc = listOfStrings[2];
		} else {
			desc = subject;
		}
		return new String[] { subject, desc + " " + url };
	}

	/**
	 * Sends the free-SMS action's invite (its share message with this user's short link) to the
	 * picked contacts, from the sender PromoSenderActivity stored.
	 */
	void sendFreeInvites(List<PromoContactsActivity.Contact> contacts) {
		try {
			PromoData data = getTtrAdData();
			// Uses the smsActionId saved by the FreeSMS event; if the config or action is gone,
			// nothing is sent.
			PromoAction action = (data != null) ? data.getAction(smsActionId) : null;
			if (action != null) {
				List<String> numbers = new ArrayList<String>();
				for (PromoContactsActivity.Contact contact : contacts) {
					numbers.add(contact.getNumber());
				}
				// Every picked number gets the same short link; the SMS goes out only after the
				// shortener answers.
				new PromoShortUrlEncoder(new PromoSMSRequestHandler(action, numbers))
						.execute(getRequestContent(action, PromoUtils.RefererSourceType.TMG_INVITE));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class PromoSMSRequestHandler implements PromoShortUrlNotifier {
		PromoAction action;
		List<String> numbers;

		PromoSMSRequestHandler(PromoAction action, List<String> numbers) {
			this.action = action;
			this.numbers = numbers;
		}

		@Override
		public void OnShortCodeDone(Boolean isSuccess, String shortCodedUrl) {
			// The sender's number is the one setOTPInfo saved, and the name is read from the
			// TTRSMS_NAME entry of the same preferences.
			SharedPreferences settings = context.getApplicationContext()
					.getSharedPreferences(PromoUtils.TTROTP_SETTINGS, Context.MODE_PRIVATE);
			PromoMessenger messenger = new PromoMessenger(null, gameID, gameID, action.getAid(), numbers,
					getShareText(action.getInfo(), shortCodedUrl)[1], new PromoSMSResponseHandler());
			// PromoSenderInfo is an inner class, so it has to be created through the messenger
			// instance.
			PromoMessenger.PromoSenderInfo sender = messenger.new PromoSenderInfo();
			sender.setBsbID(bsbId);
			sender.setName(settings.getString(PromoUtils.TTRSMS_NAME, null));
			sender.setPhone(settings.getString(PromoUtils.TTROTP_MSISDN, null));
			messenger.setSenderInfo(sender);
			messenger.execute();
		}
	}

	/**
	 * PromoMessenger reports every reply as failed; the number lists tell the outcome.
	 */
	class PromoSMSResponseHandler implements PromoMessenger.PromoMessageResponseHandler {

		@Override
		public void onResponseSuccess(PromoMessengerResponse response) {
			Log.d(TAG, "free invites sent");
		}

		@Override
		public void onResponseFailed(PromoMessengerResponse response) {
			if (response != null) {
				// maxFreeSMS is the value last stored through setMaxFreeSMS.
				Log.d(TAG, "free invites sent to " + response.getSuccessfulMsisdns() + ", not to "
						+ response.getUnsuccessfulMsisdns() + "; free SMS left: " + maxFreeSMS);
			} else {
				Log.d(TAG, "free invites not sent");
			}
		}
	}

	/**
	 * A redeem waiting for the phone number check.
	 */
	static class PendingAction {
		String aid;
		Integer quantity;
		String rewardType;

		PendingAction(String aid, Integer quantity, String rewardType) {
			this.aid = aid;
			this.quantity = quantity;
			this.rewardType = rewardType;
		}
	}

	void executePendingAction() {
		if (pendingAction.size() > 0) {
			// Removed before sending, so a later successful onOTPEnter with nothing queued sends
			// no second redeem.
			PendingAction pendingAct = pendingAction.remove(0);
			ttrActionRedeemRequest(pendingAct.aid, pendingAct.quantity, pendingAct.rewardType);
		}
	}

	/**
	 * A talk-time ("TTR") reward carries the verified phone details.
	 */
	void ttrActionRedeemRequest(String aid, Integer reward_quantity, String type) {
		Log.d(TAG, "ttrActionRedeemRequest: " + aid);
		SharedPreferences settings = context.getApplicationContext()
				.getSharedPreferences(PromoUtils.TTROTP_SETTINGS, Context.MODE_PRIVATE);
		PromoAES aes = new PromoAES();
		Map<String, String> nameValuePair = new HashMap<String, String>();
		// Every field except the game id is encrypted with ttrKey, as in the referrer reports.
		nameValuePair.put(PromoTokens.SENDERBSBID, aes.encryptData(bsbId, ttrKey));
		nameValuePair.put(PromoTokens.SENDERDEVICEID, aes.encryptData(PromoUtils.getDeviceId(context), ttrKey));
		nameValuePair.put(PromoTokens.SENDERGAMEID, gameID);
		nameValuePair.put(PromoTokens.ACTIVITYID, aes.encryptData(aid, ttrKey));
		nameValuePair.put(PromoTokens.SENDERGEO, aes.encryptData(PromoUtils.getTTRGeoCode(context), ttrKey));
		// Phone fields are added only for a type containing "TTR" with a verified number.
		// setOTPInfo's putString with null removes the entry, so a detail saved as null is sent as
		// "NA".
		if (type.contains("TTR") && settings.getBoolean(PromoUtils.TTROTP_VALID, false)) {
			nameValuePair.put(PromoTokens.SENDERMSISDN, aes.encryptData(settings.getString(PromoUtils.TTROTP_MSISDN, null), ttrKey));
			nameValuePair.put(PromoTokens.SENDERCITY, aes.encryptData(settings.getString(PromoUtils.TTROTP_CITY, "NA"), ttrKey));
			nameValuePair.put(PromoTokens.SENDERNWVENDOR, aes.encryptData(settings.getString(PromoUtils.TTROTP_NW, "NA"), ttrKey));
			nameValuePair.put(PromoTokens.SENDERSIMTYPE, aes.encryptData(settings.getString(PromoUtils.TTROTP_SIMTYPE, "NA"), ttrKey));
		}
		if (reward_quantity != null) {
			nameValuePair.put(PromoTokens.REWARDQTY, aes.encryptData(reward_quantity.toString(), ttrKey));
		}
		// The handler keeps aid and type so the reply can update the right action and decide
		// whether to notify the game.
		new PromoAsyncCaller(nameValuePair, new PromoRedeemResponseHandler(aid, type),
				PromoAsyncCaller.PromoApiType.REDEEM).execute();
	}

	/**
	 * The page hears the outcome; the game's listener too, except for talk-time rewards, which the
	 * promo service delivers to the phone number.
	 */
	class PromoRedeemResponseHandler implements PromoAsyncCaller.PromoResponseHandler {
		String aid;
		String rewardType;

		PromoRedeemResponseHandler(String aid, String rewardType) {
			this.aid = aid;
			this.rewardType = rewardType;
		}

		/**
		 * Changes the action inside the shared config, so the next page load also shows it as
		 * redeemed.
		 */
		void updateTTRData(boolean redeemed) {
			PromoData data = getTtrAdData();
			if (data != null) {
				PromoAction action = data.getAction(aid);
				if (action != null) {
					action.setRedeemed(redeemed);
				}
			}
		}

		@Override
		public void onResponseSuccess(PromoApiResponse res) {
			// The flag is set before the page update, because updateTTRUiData sends the whole
			// config JSON along with the message.
			updateTTRData(true);
			updateTTRUiData(new PromoUIMessage(aid, PromoStatusCode.TTRUIRES_SUCCESS, PromoStatusCode.TTRRESPONSE_REDEEM_SUCCESS));
			if (rewarListener != null && !rewardType.equalsIgnoreCase("TTR")) {
				rewarListener.onActionSuccess(res.getRewardQty());
			}
		}

		@Override
		public void onResponseFailed(PromoApiResponse res) {
			// An already-redeemed reply is handled exactly like a success, so the page and the
			// listener both hear success.
			if (res != null && PromoStatusCode.isAlreadyRedeemed(res.getStatusCode())) {
				onResponseSuccess(res);
				return;
			}
			updateTTRData(false);
			String statusDesc = null;
			if (res != null) {
				statusDesc = PromoStatusCode.getStatusDescription(res.getStatusCode(), res.getStatusDescription());
				// 550: the number was fine, so it stays verified
				if (rewardType.equalsIgnoreCase("TTR") && res.getStatusCode() != 550) {
					resetMSISDNValidation();
				}
			}
			if (statusDesc == null) {
				// Used when there is no reply or no description for its code.
				statusDesc = PromoStatusCode.TTRRESPONSE_REDEEM_RETRY;
			}
			updateTTRUiData(new PromoUIMessage(aid, PromoStatusCode.TTRUIRES_FAILED, statusDesc));
			if (rewarListener != null && !rewardType.equalsIgnoreCase("TTR")) {
				rewarListener.onActionFailure();
			}
		}
	}

	/**
	 * Marks the engagement done on the promo server; the handler hears the outcome.
	 */
	public void setActivityCompleted(String engagementId, PromoEngagementHandler handler) {
		// ttrKey goes along with the engagement id, so init must have run first.
		new PromoActivityFinished(handler).execute(engagementId, ttrKey);
	}

	/**
	 * Keeps the verified phone details (msisdn: its last 10 digits) for talk-time rewards and the
	 * free SMS sender.
	 */
	public static void setOTPInfo(Context ctx, String msisdn, String network, String circle, boolean isPrepaid) {
		// Static and given its own context, so it can store the details before init runs.
		SharedPreferences settings = ctx.getApplicationContext()
				.getSharedPreferences(PromoUtils.TTROTP_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PromoUtils.TTROTP_VALID, true);
		editor.putString(PromoUtils.TTROTP_MSISDN, msisdn);
		editor.putString(PromoUtils.TTROTP_NW, network);
		editor.putString(PromoUtils.TTROTP_SIMTYPE, isPrepaid ? "prepaid" : "postpaid");
		editor.putString(PromoUtils.TTROTP_CITY, circle);
		editor.commit();
		Log.d(TAG, PromoUtils.TTROTP_SETTINGS);
	}

	Boolean isMSISDNValidated() {
		return context.getApplicationContext()
				.getSharedPreferences(PromoUtils.TTROTP_SETTINGS, Context.MODE_PRIVATE)
				.getBoolean(PromoUtils.TTROTP_VALID, false);
	}

	void resetMSISDNValidation() {
		SharedPreferences.Editor edit = context.getApplicationContext()
				.getSharedPreferences(PromoUtils.TTROTP_SETTINGS, Context.MODE_PRIVATE).edit();
		edit.putBoolean(PromoUtils.TTROTP_VALID, false);
		edit.commit();
	}

	/**
	 * Posted to the UI thread, because the dialog has to be created and shown there.
	 */
	void validatePhoneNum(final Activity activity) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					final EnterOTPDialog enterOTPDialog = new EnterOTPDialog(activity, PromoSingleton.this);
					enterOTPDialog.show();
					enterOTPDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							// The dialog's SMS listener is removed however the dialog closes, so
							// it does not outlive it.
							enterOTPDialog.unregisterSMSListener();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onOTPEnter(boolean isSuccess, String msisdn, String nw, String circle, boolean isPre) {
		if (isSuccess) {
			String phonenum = msisdn;
			// keep only the last 10 digits of the number
			if (phonenum != null && phonenum.length() > 10) {
				// A 13-character number keeps its last 10 characters, dropping a 3-character
				// prefix; shorter numbers stay as they are.
				phonenum = phonenum.substring(phonenum.length() - 10);
			}
			setOTPInfo(context, phonenum, nw, circle, isPre);
			// setOTPInfo commits synchronously, so the redeem sent here reads the new number back
			// from the same preferences.
			executePendingAction();
		} else {
			// The queued redeem stays in place and is replaced by the next redeem event.
			Log.d(TAG, "onOTPEnter: false");
		}
	}
}
