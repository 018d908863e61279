package com.dalsavia.games.social.impl.facebook;

/**
 * Receives the outcome of a Facebook request or Open Graph post.
 */
public interface FBListener {

	public void onSuccess(String id);

	/**
	 * A Graph failure keeps its category as an FBError, with the message alongside.
	 */
	public void onError(FBError error, String message);
}
