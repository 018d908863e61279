package com.dalsavia.games.social.gcmclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalsavia.games.StandIns;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GCMServiceTest {

	@Test
	public void aPushIsBroadcastWithTheConfiguredAction() throws Exception {
		StandIns.newProcess();
		Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		String pkg = activity.getPackageName();
		String action = activity.getString(
				activity.getResources().getIdentifier("BGS_gcm_notification_receiver", "string", pkg));

		// GCM delivers a message to the app's GCM receiver
		activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(pkg).addCategory(pkg)
				.putExtra("title", "Magic Temple").putExtra("message", "A new temple is open"));
		StandIns.runGcmService(activity);

		List<Intent> sent = new ArrayList<Intent>();
		for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				sent.add(intent);
			}
		}
		assertEquals(1, sent.size());
		assertEquals("Magic Temple", sent.get(0).getStringExtra("title"));
		assertEquals("A new temple is open", sent.get(0).getStringExtra("message"));
	}
}
