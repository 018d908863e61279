package com.dalsavia.games.Promotion;

import com.dalsavia.games.TTRAdReferer.TTRAction;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One promo action of the config (Gson element of PromoData.actions): the TTR action with the game
 * versions it is offered on, and lockedstatus, which the engagement calls set.
 */
public class PromoAction extends TTRAction {
	/**
	 * Gson leaves this null when the config omits it, so null has to be read like an empty list.
	 */
	@SerializedName("versionList")
	List<String> versionList;
	/**
	 * A plain boolean, so a config without the field starts the action unlocked until
	 * setLockedstatus changes it.
	 */
	@SerializedName("lockedstatus")
	boolean lockedstatus;

	/**
	 * versionCodes of the game the action is offered on; none means every build.
	 */
	public List<String> getVersionList() {
		return versionList;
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
}
