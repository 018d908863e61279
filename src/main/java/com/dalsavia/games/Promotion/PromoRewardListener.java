package com.dalsavia.games.Promotion;

/**
 * Callback for the result of a redeem action.
 */
public interface PromoRewardListener {

	/**
	 * quantity is the granted reward.
	 */
	public void onActionSuccess(Integer quantity);
	/**
	 * Only for rewards that are not talk-time, and it carries no reason.
	 */
	public void onActionFailure();
}
