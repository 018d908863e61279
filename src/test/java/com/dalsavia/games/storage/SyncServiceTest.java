/*
 * Tests of SyncService, which uploads the rows the local database holds as changed and marks the
 * accepted ones clean. Each test starts from newInstall and a player from logInPlayer, writes
 * through the stores, runs the service, then reads the server with kept and the local changed rows
 * with DBController.getDirtyAll.
 */
package com.dalsavia.games.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.dalsavia.games.StandIns;
import com.dalsavia.games.social.impl.gplus.GPlusUser;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.util.ducktype.DuckTypeConvertor;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

	@Before
	public void freshStorage() throws Exception {
		StorageFactoryTest.newInstall();
	}

	/**
	 * Reads one key from the server's stub store named by store and returns its value from the
	 * JSON answer.
	 */
	static String kept(String store, String key) throws Exception {
		String json = StandIns.get(StorageFactoryTest.BACKEND + "/stub/" + store + "?key=" + URLEncoder.encode(key, "UTF-8"));
		return new JSONObject(json).getString(key);
	}

	@Test
	public void syncUploadsChangedRowsAndMarksThemClean() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String player = StorageFactoryTest.logInPlayer(context);
		GameUserStorage store = StorageFactory.getUserGameStore(context, null);
		store.mset(Collections.singletonMap("level", "3"));
		final DBController db = DBController.getInstance(context);

		// the alarm DBController armed fires: Android starts the service with its intent
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The intent is taken from the PendingIntent of the next scheduled alarm, so no alarm
		// armed by the write means no intent to run.
		Intent intent = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		StandIns.runService(SyncService.class, intent);

		assertEquals("Asha", kept("user", "U_" + player + ".fname"));
		// fname is uploaded and cleared, while the token and alias rows are still reported as
		// changed after the sync.
		assertEquals(new HashSet<String>(Arrays.asList("U_" + player + ".token", "U_" + player + ".aliases")),
				db.getDirtyAll(DataTable.USER).keySet());
		assertEquals("3", kept("gameuser", "GU_" + ConfigManager.getString(context, "BGS_game_id") + "_" + player + ".level"));
		assertTrue(db.getDirtyAll(DataTable.USER_GAME).isEmpty());
	}

	@Test
	public void rowsTheServerRefusesStayChanged() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String player = StorageFactoryTest.logInPlayer(context);
		StorageFactory.getUserGameStore(context, null).mset(Collections.singletonMap("level", "3"));
		StorageFactory.getStatsStorage(context).set(new StatsObject("game", "magictemple2",
				DuckTypeConvertor.valueOf(new Date())).setPhylum("level_end"));
		UserStorage users = new UserStorage(context);
		users.set(new GPlusUser("G+|1001", "Asha", null, null, null, null, null, null, null, null, null, null));
		users.storeFriendIds(Arrays.asList("G+|2002"));
		DBController db = DBController.getInstance(context);

		// a back end that answers every upload with an error (this host keeps no stores: 404)
		StandIns.runService(SyncService.class,
				new Intent(context, SyncService.class).putExtra("basepath", "http://promo.example/api"));

		// A changed row from each table the test wrote stays changed: user, game user, stats and
		// friends.
		assertTrue(db.getDirtyAll(DataTable.USER).containsKey("U_" + player + ".fname"));
		// Exactly one game-user row and one stats row were written, and both remain.
		assertEquals(1, db.getDirtyAll(DataTable.USER_GAME).size());
		assertEquals(1, db.getDirtyAll(DataTable.STATS).size());
		assertTrue(db.getDirtyAll(DataTable.FRIENDS).containsKey("G+|2002"));
	}
}
