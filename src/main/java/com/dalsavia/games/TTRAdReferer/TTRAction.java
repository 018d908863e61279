package com.dalsavia.games.TTRAdReferer;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One promo action of the config (Gson element of TTRAdData.actions). count and redeemed are not
 * config: the user's data check sets them, and they go to the offer page with the rest.
 */
public class TTRAction {
    @SerializedName("aid")
    String aid;
    @SerializedName("info")
    String info;
    @SerializedName("data")
    String data;
    @SerializedName("start_date")
    String start_date;
    @SerializedName("end_date")
    String end_date;
    @SerializedName("geo")
    List<String> geo;
    @SerializedName("reward_type")
    String reward_type;
    /**
     * Null when the config gives none. onTTREvent falls back to it only when the page sent no
     * quantity.
     */
    @SerializedName("reward_quantity")
    Integer reward_quantity;
    /**
     * Absent from the config JSON, count reads 0 and redeemed reads false until the data check
     * sets them.
     */
    @SerializedName("count")
    int count;
    @SerializedName("redeemed")
    boolean redeemed;

    /**
     * Must hold an integer: TTRAdData.getAction compares aids as numbers.
     */
    public String getAid() {
        return aid;
    }

    /**
     * "|"-separated: the action type first ("Install", "Update", ...), then the share subject and
     * message.
     */
    public String getInfo() {
        return info;
    }

    /**
     * The store URL of the action, with the package as its "id" parameter.
     */
    public String getData() {
        // getRequestContent appends "&referrer=..." to this value, so it must already contain a
        // query part.
        return data;
    }

    /**
     * "dd/MM/yyyy", as the end date.
     */
    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    /**
     * Country codes where the action is offered; "NA" means everywhere.
     */
    public List<String> getGeo() {
        return geo;
    }

    /**
     * Compared with "TTR" to decide on the phone check and on whether the game's listener hears
     * the result. It must be non-null for onTTREvent.
     */
    public String getReward_type() {
        return reward_type;
    }

    public Integer getReward_quantity() {
        return reward_quantity;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setRedeemed(boolean redeemed) {
        this.redeemed = redeemed;
    }
}
