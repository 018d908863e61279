package com.dalsavia.games.Promotion;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One promo action of the config (Gson element of PromoData.actions). count, redeemed and
 * lockedstatus are not config: the user's data check and the engagement calls set them, and they go
 * to the offer page with the rest.
 */
public class PromoAction {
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
	@SerializedName("versionList")
	List<String> versionList;
	@SerializedName("reward_type")
	String reward_type;
	@SerializedName("reward_quantity")
	Integer reward_quantity;
	@SerializedName("count")
	int count;
	@SerializedName("redeemed")
	boolean redeemed;
	@SerializedName("lockedstatus")
	boolean lockedstatus;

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
	 * versionCodes of the game the action is offered on; none means every build.
	 */
	public List<String> getVersionList() {
		return versionList;
	}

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

	/**
	 * A locked action waits for its engagement: the user's data check asks the server whether it is
	 * done.
	 */
	public boolean isLocked() {
		return lockedstatus;
	}

	public void setLockedstatus(boolean lockedstatus) {
		this.lockedstatus = lockedstatus;
	}

	@Override
	public String toString() {
		return "aid" + aid + "-" + info;
	}
}
