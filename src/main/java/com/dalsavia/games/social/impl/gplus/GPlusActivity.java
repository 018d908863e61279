package com.dalsavia.games.social.impl.gplus;

/**
 * The app activity (moment) types Google+ accepts; the client is built to write all of them.
 */
public enum GPlusActivity {
	/**
	 * Each URL must match Google's schema type exactly; GPlusConfig asks for every constant, so a
	 * constant added here is asked for too.
	 */
	ADD("http://schemas.google.com/AddActivity"),
	BUY("http://schemas.google.com/BuyActivity"),
	CHECK_IN("http://schemas.google.com/CheckInActivity"),
	COMMENT("http://schemas.google.com/CommentActivity"),
	CREATE("http://schemas.google.com/CreateActivity"),
	DISCOVER("http://schemas.google.com/DiscoverActivity"),
	LISTEN("http://schemas.google.com/ListenActivity"),
	RESERVE("http://schemas.google.com/ReserveActivity"),
	REVIEW("http://schemas.google.com/ReviewActivity"),
	WANT("http://schemas.google.com/WantActivity");

	private String url = null;

	private GPlusActivity(String url) {
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}
}
