package com.dalsavia.games.sdkwrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsavia.games.StandIns;
import com.dalsavia.games.otp_ttr.EncryptionUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityWrapperOTPTest {

	@Test
	public void dialogRefusesAShortNumber() throws Exception {
		Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		UnityPlayer.clearMessages();

		UnityWrapperOTP.getInstance().openOTPDialog(activity);
		// The dialog is shown through the main looper, so the looper is idled before the dialog is
		// fetched.
		shadowOf(Looper.getMainLooper()).idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		((EditText) dialog.findViewById(StandIns.id(activity, "editable_dialogbox"))).setText("987654321");
		dialog.findViewById(StandIns.id(activity, "btn_confirm")).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Please enter the correct mobile number", ShadowToast.getTextOfLatestToast());
		// The refusal leaves the one dialog as the only one shown, sends nothing to Unity, and
		// sends no SMS to the 91-prefixed number.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(UnityPlayer.getMessages().isEmpty());
		assertNull(StandIns.lastSms("91987654321"));
	}

	/** Opens the dialog, enters the number and confirms; returns the dialog once the OTP is sent. */
	static Dialog sendOtp(final Activity activity, String number) throws Exception {
		// Clearing messages makes the caller's expected list start at the first OTP result.
		UnityPlayer.clearMessages();
		UnityWrapperOTP.getInstance().openOTPDialog(activity);
		shadowOf(Looper.getMainLooper()).idle();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(StandIns.id(activity, "operatorSpinner"))).setSelection(1);
		((Spinner) dialog.findViewById(StandIns.id(activity, "circleSpinner"))).setSelection(4);
		// Choosing postpaid is what comes back as setIsPrepaid false.
		dialog.findViewById(StandIns.id(activity, "op_postpaid")).performClick();
		((EditText) dialog.findViewById(StandIns.id(activity, "editable_dialogbox"))).setText(number);
		dialog.findViewById(StandIns.id(activity, "btn_confirm")).performClick();
		// The description text changes once the request is sent, so waiting on it means the SMS
		// exists before the caller reads it.
		StandIns.await(() -> "The number is being verified".equals(
				((TextView) dialog.findViewById(StandIns.id(activity, "desc_dialog_textview"))).getText().toString()));
		return dialog;
	}

	@Test
	public void otpSentThroughTheGatewayAndReadBackFinishesWithTheNumber() throws Exception {
		Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		Dialog dialog = sendOtp(activity, "9876543210");

		String[] sms = StandIns.lastSms("919876543210");
		assertEquals("TGAMES", sms[0]);
		// Delivering with the gateway's sender and body lets the SMS reader match the code.
		StandIns.deliverSms(activity, sms[0], sms[1]);

		assertFalse(dialog.isShowing());
		// The operator and circle chosen by spinner index come back by name, followed by the
		// prepaid flag and onOTPFinished.
		String[][] expected = {{"setIsSuccessful", "true"}, {"setMSISDN", "919876543210"},
				{"setMobileNetwork", "Airtel"}, {"setCircle", "Delhi NCR"}, {"setIsPrepaid", "false"},
				{"onOTPFinished", "true"}};
		assertEquals(expected.length, UnityPlayer.getMessages().size());
		for (int i = 0; i < expected.length; i++) {
			assertArrayEquals(new String[] {"GamesSDK", expected[i][0], expected[i][1]},
					UnityPlayer.getMessages().get(i));
		}
	}

	@Test
	public void anSmsWithAWrongCodeIsNotAcceptedAndTheDialogKeepsWaiting() throws Exception {
		Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		Dialog dialog = sendOtp(activity, "9123456789");
		String[] sms = StandIns.lastSms("919123456789");
		// The code is the last five characters of the body. Replacing it with 11111 when it is
		// 00000, and with 00000 otherwise, guarantees a wrong code.
		String code = sms[1].substring(sms[1].length() - 5);
		String wrong = sms[1].substring(0, sms[1].length() - 5) + (code.equals("00000") ? "11111" : "00000");

		StandIns.deliverSms(activity, sms[0], wrong);

		assertTrue(dialog.isShowing());
		assertTrue(UnityPlayer.getMessages().isEmpty());
	}

	@Test
	public void aSecretReadsBackWhateverBytesItsCipherTextStartsWith() throws Exception {
		// secrets made at these times: one cipher text starts with a zero byte, the other with 0xff
		for (String time : new String[] {"1700000000246", "1700000001006"}) {
			// encryptAndEncode takes time|msisdn, and decodeSecret splits it back into those two
			// parts.
			String secret = EncryptionUtil.encryptAndEncode(time + "|919876543210");
			assertArrayEquals(new String[] {time, "919876543210"}, EncryptionUtil.decodeSecret(secret));
		}
	}
}
