/*
 * Stand-in for Google Analytics v2's com.google.analytics.tracking.android.Tracker. Only what the SDK
 * calls: it keeps the campaign and referrer it is given, for a run to read, and sends nothing.
 */
package com.google.analytics.tracking.android;

public class Tracker {

	private String campaign;
	private String referrer;

	Tracker() {
	}

	public void setCampaign(String campaign) {
		this.campaign = campaign;
	}

	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}

	public String getCampaign() {
		return campaign;
	}

	public String getReferrer() {
		return referrer;
	}
}
