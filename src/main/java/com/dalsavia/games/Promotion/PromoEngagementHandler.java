/*
 * Two callbacks, one for a successful and one for a failed response.
 */
package com.dalsavia.games.Promotion;

public interface PromoEngagementHandler {
	public void onResponseSuccess();
	public void onResponseFailed();
}
