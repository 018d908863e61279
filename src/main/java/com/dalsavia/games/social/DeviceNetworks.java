package com.dalsavia.games.social;

/**
 * The device ids a device network can be built on.
 */
public enum DeviceNetworks {
	/**
	 * The names and their order belong to the enum's contract: valueOf and ordinal() depend on
	 * them.
	 */
	MAC,
	IMEI,
	ANDROID;
}
