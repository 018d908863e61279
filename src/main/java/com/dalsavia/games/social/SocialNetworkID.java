/*
 * Maps each supported network to the short string id stored for it, which toString returns and
 * getByName turns back into the constant.
 */
package com.dalsavia.games.social;

public enum SocialNetworkID {
	// network id of users registered from a BSB server (not facebook, g+, imei)
	SNID_BSB("BSB"),
	SNID_FACEBOOK("FB"),
	SNID_GPLUS("G+"),
	SNID_PHONE("PHONE"),
	SNID_IMEI("IMEI"),
	SNID_MAC("MAC"),
	SNID_ANDROID("ANDROID");

	private String name = null;

	private SocialNetworkID(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	@Override
	public String toString() {
		return this.getName();
	}
	
	/**
	 * Compares against the stored short id, case-sensitively, not the constant name: "G+" gives
	 * SNID_GPLUS. Both "SNID_GPLUS" and null throw IllegalArgumentException.
	 */
	public static SocialNetworkID getByName(String networkId) {
		for (SocialNetworkID snid : SocialNetworkID.values()) {
			if (snid.name.equals(networkId))
				return snid;
		}

		throw new IllegalArgumentException("Could not find SocialNetworkId for given name: " + networkId);
	}
}
