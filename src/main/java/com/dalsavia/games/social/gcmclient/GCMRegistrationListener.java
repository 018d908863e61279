package com.dalsavia.games.social.gcmclient;

/**
 * Receives the outcome of a GCM registration or unregistration.
 */
public interface GCMRegistrationListener {

	/**
	 * regId is the id the server needs in order to push to this device.
	 */
	public void onGCMRegistered(String regId);

	public void onGCMUnRegistered();

	public void onGCMRegistrationError(Exception exception);
}
