/*
 * Gson target for the raw API reply, in which every field arrives as text, numbers included.
 * TTRNetworkInformer fills it in doInBackground, and decodeApiResponse passes each non-null field
 * through TTRUtils.decodeData to build the typed TTRApiResponse.
 */
package com.dalsavia.games.TTRAdReferer;

import com.google.gson.annotations.SerializedName;

public class TTRApiEncodedResponse {
    /**
     * Each SerializedName must match its JSON key exactly. A key missing from the reply leaves its
     * field null, and decodeApiResponse skips null fields instead of decoding them, so the typed
     * value also stays unset.
     */
    @SerializedName("statusCode")
    private String statusCode ;
    @SerializedName("status")
    private String status ;
    @SerializedName("statusDescription")
    private String statusDescription ;
    @SerializedName("activityId")
    private String activityId ;
    @SerializedName("activityCount")
    private String activityCount ;
    @SerializedName("rewardType")
    private String rewardType ;
    @SerializedName("rewardQty")
    private String rewardQty ;

    String getStatusCode() {
        return statusCode;
    }

    void setStatusCode(String statusCode) {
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

    String getActivityCount() {
        return activityCount;
    }

    void setActivityCount(String activityCount) {
        this.activityCount = activityCount;
    }

    String getRewardType() {
        return rewardType;
    }

    void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    String getRewardQty() {
        return rewardQty;
    }

    void setRewardQty(String rewardQty) {
        this.rewardQty = rewardQty;
    }
}
