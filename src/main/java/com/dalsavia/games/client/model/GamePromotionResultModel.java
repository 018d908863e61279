/*
 * Seven String fields with plain getters and setters. Values that read as numbers, such as
 * rewardQty and activityCount, are Strings too, so a caller must decrypt each one and then parse
 * it itself.
 */
package com.dalsavia.games.client.model;

/**
 * Answer of the promo calls; every value is encrypted text.
 */
public class GamePromotionResultModel {
  /**
   * All fields start null, so any field the answer leaves out stays null and must be checked
   * before decrypting.
   */
  private String statusCode = null;
  private String status = null;
  private String statusDescription = null;
  private String rewardType = null;
  private String activityId = null;
  /**
   * Kept as text, not a number, because it arrives encrypted.
   */
  private String rewardQty = null;
  private String activityCount = null;

  public String getStatusCode() {
    return statusCode;
  }
  public void setStatusCode(String statusCode) {
    this.statusCode = statusCode;
  }

  public String getStatus() {
    return status;
  }
  public void setStatus(String status) {
    this.status = status;
  }

  public String getStatusDescription() {
    return statusDescription;
  }
  public void setStatusDescription(String statusDescription) {
    this.statusDescription = statusDescription;
  }

  public String getRewardType() {
    return rewardType;
  }
  public void setRewardType(String rewardType) {
    this.rewardType = rewardType;
  }

  public String getActivityId() {
    return activityId;
  }
  public void setActivityId(String activityId) {
    this.activityId = activityId;
  }

  public String getRewardQty() {
    return rewardQty;
  }
  public void setRewardQty(String rewardQty) {
    this.rewardQty = rewardQty;
  }

  public String getActivityCount() {
    return activityCount;
  }
  public void setActivityCount(String activityCount) {
    this.activityCount = activityCount;
  }
}
