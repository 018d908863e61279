/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: whether a
 * stand-in PlusClient call succeeded. The stand-in has no account picker, so a failure has no
 * resolution to start.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

	private final boolean success;

	public ConnectionResult(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean hasResolution() {
		// Always false, unlike Play services, where a resolvable failure gives true.
		return false;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		throw new IntentSender.SendIntentException("No resolution");
	}
}
