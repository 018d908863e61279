/*
 * Shows the OTP entry dialog over a Unity activity and forwards the dialog's result to the
 * GamesSDK Unity object. openOTPDialog stores the activity in a static field and builds the dialog
 * on the UI thread with this wrapper as its listener. onOTPEnter then shows a toast on that stored
 * activity and sends each result field, so openOTPDialog must run before onOTPEnter.
 */
package com.dalsavia.games.sdkwrapper;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.dalsavia.games.otp_ttr.EnterOTPDialog;
import com.unity3d.player.UnityPlayer;

public class UnityWrapperOTP implements EnterOTPDialog.OnOTPEnterListener {

	/**
	 * Shared by all instances; onOTPEnter uses whichever activity the latest openOTPDialog call
	 * stored.
	 */
	private static Activity activity;
	private static UnityWrapperOTP instance = null;

	public void openOTPDialog(Activity acti) {
		activity = acti;
		Log.d("UnityWrapperOTP", "Java: in openOTPDialog");

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				final EnterOTPDialog enterOTPDialog = new EnterOTPDialog(activity,
						UnityWrapperOTP.this);
				enterOTPDialog.show();
				// However the dialog is dismissed, its SMS listener is unregistered.
				enterOTPDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {

								enterOTPDialog.unregisterSMSListener();

							}
						});

			}

		});
	}

	public static UnityWrapperOTP getInstance() {
		return instance == null ? new UnityWrapperOTP() : instance;
	}

	@Override
	public void onOTPEnter(boolean isSuccessful, String msisdn,
			String mobileNetwork, String circle, boolean isPrepaid) {

		if (isSuccessful) {
			Toast.makeText(activity, "OTP Validation successful",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, "Invalid OTP", Toast.LENGTH_SHORT).show();
		}

		Log.d("UnityWrapperOTP", "Java: in OTPENTER");

		// Booleans travel as "true" or "false" strings because UnitySendMessage carries a string;
		// onOTPFinished is sent after all the fields.
		UnityPlayer.UnitySendMessage("GamesSDK", "setIsSuccessful",
				String.valueOf(isSuccessful));
		UnityPlayer.UnitySendMessage("GamesSDK", "setMSISDN", msisdn);
		UnityPlayer.UnitySendMessage("GamesSDK", "setMobileNetwork",
				mobileNetwork);
		UnityPlayer.UnitySendMessage("GamesSDK", "setCircle", circle);
		UnityPlayer.UnitySendMessage("GamesSDK", "setIsPrepaid",
				String.valueOf(isPrepaid));
		UnityPlayer.UnitySendMessage("GamesSDK", "onOTPFinished", "true");

	}
}
