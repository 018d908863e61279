package com.dalsavia.games.Promotion;

import java.util.List;

/**
 * Numbers the promo server sent the invite SMS to, and those it could not.
 */
public class PromoMessengerResponse {
	/**
	 * Either list may be null. PromoSMSResponseHandler only logs them, and string concatenation
	 * prints null as text.
	 */
	private List<String> successfulMsisdns;
	private List<String> unsuccessfulMsisdns;

	List<String> getSuccessfulMsisdns() {
		return successfulMsisdns;
	}

	void setSuccessfulMsisdns(List<String> successfulMsisdns) {
		this.successfulMsisdns = successfulMsisdns;
	}

	List<String> getUnsuccessfulMsisdns() {
		return unsuccessfulMsisdns;
	}

	void setUnsuccessfulMsisdns(List<String> unsuccessfulMsisdns) {
		this.unsuccessfulMsisdns = unsuccessfulMsisdns;
	}
}
