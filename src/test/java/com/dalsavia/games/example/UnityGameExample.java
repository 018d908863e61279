/*
 * Plays one scripted game session as a single test, printing each step and asserting nothing.
 * Device ids are set, the SDK is initialised and logs in, GCM's registration answer is run, and
 * the test waits for Unity's onLogin message. It then writes and reads back user data, fills in
 * the OTP dialog and delivers the SMS the gateway was asked to send. Every wait goes through
 * StandIns.await, which idles the main looper until the condition holds or 20 seconds pass.
 */
package com.dalsavia.games.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsavia.games.StandIns;
import com.dalsavia.games.sdkwrapper.GamesSDKInit;
import com.dalsavia.games.sdkwrapper.UnityWrapperOTP;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: plays Unity's part. The game's player activity comes up, hands itself to the SDK as
 * Unity does, and the game's script calls the SDK; everything the player sees and every message
 * Unity receives is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

	@Test
	public void run() throws Exception {
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		System.out.println("Unity player activity up: " + UnityPlayer.currentActivity);
		StandIns.setDeviceIds(activity, "356938035643800", "a4:5e:60:e8:1f:00", "5c1d2a3b4e5f6000");
		// This line repeats the three ids passed above by hand, so change both together.
		System.out.println("The phone: IMEI 356938035643800, Wi-Fi MAC a4:5e:60:e8:1f:00, Android id 5c1d2a3b4e5f6000");

		System.out.println("Script: initGamesSDK(activity, \"yes\"); setFName(\"Asha\"); login()");
		GamesSDKInit.initGamesSDK(activity, "yes");
		GamesSDKInit.setFName("Asha");
		GamesSDKInit.login();
		System.out.println("GCM answers the registration.");
		// runGcmService waits for the service the GCM receiver starts and runs it to the end. The
		// argument of the last onLogin message Unity got is the player id used below.
		StandIns.runGcmService(activity);
		StandIns.await(() -> StandIns.told("onLogin") != null);
		String player = StandIns.told("onLogin");

		// getInstance's result is cast to reach setUserData and getUserData.
		GamesSDKInit sdk = (GamesSDKInit) GamesSDKInit.getInstance();
		System.out.println("Script: setUserData(\"level\", \"12\", " + player + ", \"magictemple2\")");
		sdk.setUserData("level", "12", player, "magictemple2");
		System.out.println("Script: getUserData(\"level\", " + player + ", \"magictemple2\") returns "
				+ sdk.getUserData("level", player, "magictemple2"));

		System.out.println("Script: UnityWrapperOTP.getInstance().openOTPDialog(activity)");
		// The dialog shows only after the main looper idles, so it is looked up only after that.
		UnityWrapperOTP.getInstance().openOTPDialog(activity);
		shadowOf(Looper.getMainLooper()).idle();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("OTP dialog shown:");
		show(dialog.getWindow().getDecorView(), "  ");

		// The confirm sends the code to the number with 91 in front, which is the key the
		// gateway's last SMS is read under.
		System.out.println("The player enters 9876543210, picks Airtel and Delhi NCR, and confirms.");
		((Spinner) dialog.findViewById(StandIns.id(activity, "operatorSpinner"))).setSelection(1);
		((Spinner) dialog.findViewById(StandIns.id(activity, "circleSpinner"))).setSelection(4);
		((TextView) dialog.findViewById(StandIns.id(activity, "editable_dialogbox"))).setText("9876543210");
		dialog.findViewById(StandIns.id(activity, "btn_confirm")).performClick();
		StandIns.await(() -> StandIns.lastSms("919876543210") != null);
		// Printed again once the SMS is sent, to show the dialog in that state.
		show(dialog.getWindow().getDecorView(), "  ");

		String[] sms = StandIns.lastSms("919876543210");
		System.out.println("The phone network delivers the SMS from " + sms[0] + ": " + sms[1]);
		StandIns.deliverSms(activity, sms[0], sms[1]);
		// Shows whether delivering the OTP closed the dialog.
		System.out.println("OTP dialog showing: " + dialog.isShowing());
	}

	/** Prints the texts and choices the player sees. */
	static void show(View view, String indent) {
		// A hidden view's whole subtree is skipped, children included.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Spinner is a ViewGroup, so it must be tested before the ViewGroup branch; otherwise its
		// choices would not be listed.
		if (view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			StringBuilder choices = new StringBuilder();
			for (int i = 0; i < spinner.getCount(); i++) {
				choices.append(i == 0 ? "" : ", ").append(spinner.getItemAtPosition(i));
			}
			System.out.println(indent + "[choose: " + choices + "]");
		} else if (view instanceof TextView) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			// Children keep the same indent, so nesting is not shown in the output.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				show(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
