package com.dalsavia.games.Promotion;

/**
 * Keys of the request maps PromoSingleton hands to PromoAsyncCaller (named as PromoApi's form
 * fields), and the separators of a referrer query.
 */
public class PromoTokens {
	/**
	 * Each value is the field name the server reads, so renaming one breaks that field for
	 * PromoApi.
	 */
	static final String SENDERBSBID = "senderBsbId";
	static final String SENDERDEVICEID = "senderDeviceId";
	static final String SENDERGAMEID = "senderGameId";
	static final String RECEIVERBSBID = "receiverBsbId";
	static final String RECEIVERDEVICEID = "receiverDeviceId";
	static final String RECEIVERGAMEID = "receiverGameId";
	static final String ACTIVITYID = "activityId";
	static final String SENDERMSISDN = "senderMSISDN";
	static final String SENDERGEO = "senderGeo";
	static final String SENDERCITY = "senderCity";
	static final String SENDERNWVENDOR = "senderNwVendor";
	static final String SENDERSIMTYPE = "senderSimType";
	static final String REWARDQTY = "rewardQty";

	static final String ANDSTRING = "&";
	static final String EQUAL = "=";
	/**
	 * This is passed as a charset name to URLEncoder.encode, which is why getRequestContent
	 * declares UnsupportedEncodingException.
	 */
	static final String UTF8 = "UTF-8";
}
