package com.dalsavia.games.sdkwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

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

	static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	@Test
	public void dialogOpensWithBothSpinnersFilledAndRefusesAShortNumber() {
		Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		UnityPlayer.clearMessages();

		UnityWrapperOTP.getInstance().openOTPDialog(activity);
		shadowOf(Looper.getMainLooper()).idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(18, ((Spinner) dialog.findViewById(id(activity, "operatorSpinner"))).getCount());
		assertEquals(23, ((Spinner) dialog.findViewById(id(activity, "circleSpinner"))).getCount());

		((EditText) dialog.findViewById(id(activity, "editable_dialogbox"))).setText("987654321");
		dialog.findViewById(id(activity, "btn_confirm")).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Please enter the correct mobile number", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(UnityPlayer.getMessages().isEmpty());
	}
}
