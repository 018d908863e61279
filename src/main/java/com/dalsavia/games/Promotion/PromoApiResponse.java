/*
 * Holds the decoded fields of one promo service reply behind package-private getters and setters,
 * so only classes of this package fill and read it. PromoSingleton's handlers read statusCode to
 * decide whether to retry or give up, statusDescription for the page message, and rewardQty for
 * the game's listener.
 */
package com.dalsavia.games.Promotion;

/**
 * Decoded reply of the install, update and redeem calls. Numeric fields stay null when the encoded
 * field is absent or fails to decode.
 */
public class PromoApiResponse {
	private Integer statusCode;
	private String status;
	private String statusDescription;
	private String activityId;
	private Long activityCount;
	private String rewardType;
	/**
	 * The quantity the redeem handler passes to PromoRewardListener.onActionSuccess, for rewards
	 * other than talk-time.
	 */
	private Integer rewardQty;

	Integer getStatusCode() {
		return statusCode;
	}

	void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}

	String getStatus() {
		return status;
	}

	void setStatus(String status) {
		this.status = status;
	}

	String getStatusDescription() {
		return statusDescription;
	}

	void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}

	String getActivityId() {
		return activityId;
	}

	void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	Long getActivityCount() {
		return activityCount;
	}

	void setActivityCount(Long activityCount) {
		this.activityCount = activityCount;
	}

	String getRewardType() {
		return rewardType;
	}

	void setRewardType(String rewardType) {
		this.rewardType = rewardType;
	}

	Integer getRewardQty() {
		return rewardQty;
	}

	void setRewardQty(Integer rewardQty) {
		this.rewardQty = rewardQty;
	}
}
