/*
 * Lists promotion outcomes, each pairing a numeric code with a status name and a readable message.
 * Success-type entries carry 200 and the rest 100. Static helpers turn server error codes into
 * display text and detect an already-redeemed reward.
 */
package com.dalsavia.games.Promotion;

public enum PromoStatusCode {
	/**
	 * Codes are not unique, since many constants share 100, so statusCode alone cannot identify a
	 * constant.
	 */
	GAME_VERSION_NOT_FOUND(100,"GAME_VERSION_NOT_FOUND","Game version not set in the Store"),
	DATA_ENTRY_SUCCESSFUL(200,"DATA_ENTRY_SUCCESSFUL","Data Entry Operation was Successful."),
	DATA_ENTRY_UNSUCCESSFUL(100,"DATA_ENTRY_UNSUCCESSFUL","Data Entry Operation was Unsuccessful."),
	KEY_NOT_FOUND(100,"KEY_NOT_FOUND","Key not found in Store"),
	REDEEM_ACTIVITY_KEY_NOT_FOUND(100,"REDEEM_ACTIVITY_KEY_NOT_FOUND","Activity Key Not Found for the User."),
	REDEEM_ACTIVITY_TARGET_NOT_ACHIEVED(100,"REDEEM_ACTIVITY_TARGET_NOT_ACHIEVED","User has not achived the Target Activity Count."),
	REDEEM_SUCCESSFUL(200,"REDEEM_SUCCESSFUL","Redeem was Successful."),
	REDEEM_DATE_EXPIRED(100,"REDEEM_DATE_EXPIRED","Redeem Date Validity Expired."),
	REDEEM_AREA_INVALID(100,"REDEEM_AREA_INVALID","Redeem Not Available in the Locality."),
	REDEEM_ALREADY_AWARDED(100,"REDEEM_ALREADY_AWARDED","This Activity has already been Redeemed."),
	REDEEM_ELIGIBLE(200,"REDEEM_NOT_ELIGIBLE","Redeem Eligibility Failed."),
	REDEEM_BEYOND_ELIGIBLITY(100,"REDEEM_BEYOND_ELIGIBLITY","Cannot Redeem More than eligibility."),
	REDEEM_BEYOND_MAXIMUM_LIMIT(100,"REDEEM_BEYOND_MAXIMUM_LIMIT","Redeem More than Maximum Redemption Limit."),
	REDEEM_UNSUCCESSFUL(100,"REDEEM_UNSUCCESSFUL","Redeem Failed.");
	private int statusCode;
	private String status;
	private String statusMessage;
        
	PromoStatusCode(int statusCode, String status, String statusMessage) {
		this.statusCode = statusCode;
		this.status = status;
		this.statusMessage = statusMessage;
	}

	public int getStatusCode() {
		return statusCode;
	}
	public String getStatus() {
		return status;
	}
	public String getStatusMessage() {
		return statusMessage;
	}
	
	static final String TTRRESPONSE_REDEEM_SUCCESS = "Reward Redeem Success";
	static final String TTRRESPONSE_REDEEM_FAILED = "Reward Redeem Failed";
	static final String TTRRESPONSE_REDEEM_RETRY = "Please try later";
	static final String TTRUIRES_SUCCESS = "success";
	static final String TTRUIRES_FAILED = "failed";
	
	
	/**
	 * Examples: (200, x) gives "Reward Redeem Success"; (540, "Limit reached") gives "540: Limit
	 * reached"; (531, null) gives "531: Please try later"; (999, "x") ignores the description and
	 * gives "999: Please try later". A null errorcode throws on unboxing.
	 */
	static String getStatusDescription(Integer errorcode, String errDescription){
		String desc = "";
		if(errDescription == null || errDescription.isEmpty()){
			errDescription = TTRRESPONSE_REDEEM_RETRY;
		}
		switch(errorcode){
		case 200: desc += TTRRESPONSE_REDEEM_SUCCESS; break;
		case 250: desc += errorcode + ": " + errDescription; break;
		case 531: desc += errorcode + ": " + errDescription; break;
		case 540: desc += errorcode + ": " + errDescription; break;
		case 541: desc += errorcode + ": " + errDescription; break;
		case 542: desc += errorcode + ": " + errDescription; break;
		case 536: desc += errorcode + ": " + errDescription; break;
		default: desc += errorcode + ": " + TTRRESPONSE_REDEEM_RETRY; break;
		}
		return desc;
	}
	
	/**
	 * Only 536 counts as already redeemed.
	 */
	static Boolean isAlreadyRedeemed(int errorcode){
		Boolean redeemed = false;
		switch(errorcode) {
			case 536: redeemed = true; break;
			default: redeemed = false; break;
		}
		return redeemed;
	}
}
