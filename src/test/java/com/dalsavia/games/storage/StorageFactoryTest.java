/*
 * Tests of the game-user, game-common and user stores from StorageFactory, run against the back
 * end at BACKEND. logInPlayer must run before a game-user store is requested, because the store is
 * built around the player it leaves in the local user table. post writes rows on the server as
 * another client would, and Loaded records what the stores report. A player's server keys take the
 * form GU_ plus the game id, the player and the field, and common keys G_ plus the game id and the
 * field, while the local calls use bare field names.
 */
package com.dalsavia.games.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalsavia.games.StandIns;
import com.dalsavia.games.client.UserApi;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.exceptions.UserStorageNotInitializedException;
import com.dalsavia.games.social.impl.bsbprofile.BSB;
import com.dalsavia.games.social.impl.bsbprofile.BSBProfileUser;
import com.dalsavia.games.social.impl.facebook.FBUser;
import com.dalsavia.games.social.userstorage.UserStorageUtil;
import com.dalsavia.games.social.util.ConfigManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageFactoryTest {

	/**
	 * Base URL for post here and for the stub reads in SyncServiceTest.
	 */
	static final String BACKEND = "http://dev-web-001.games-backend.example";

	/** What a game's listener is told. */
	static class Loaded implements StorageListener {
		/**
		 * Null until a game-user load answers, so tests wait on it or on error.
		 */
		Map<String, String> gameUser;
		boolean gameCommon;
		StorageError error;

		@Override
		public void onGameUserDataLoaded(Map<String, String> keyValues) {
			gameUser = keyValues;
		}

		@Override
		public void onGameCommonDataLoaded() {
			gameCommon = true;
		}

		@Override
		public void onError(StorageError error) {
			this.error = error;
		}
	}

	@Before
	public void freshStorage() throws Exception {
		newInstall();
	}

	/** Each test starts as a newly installed app: the storage singletons forget the last test's database. */
	static void newInstall() throws Exception {
		StandIns.newProcess();
		StandIns.awaitServer();
	}

	/** The player as BSB login leaves it: an id from the server, the profile in the local user table. */
	static String logInPlayer(Context context) throws Exception {
		// The player id comes from the server for a random ANDROID device id, so each test gets a
		// new player.
		String player = new UserApi().generate(Arrays.asList("ANDROID|" + UUID.randomUUID()));
		Map<SocialUserAttribute, Object> attributes = UserStorageUtil.createMapFromValues(player, null, null, null,
				null, null, new ArrayList<String>(), null, null, new ArrayList<String>(), null, null);
		BSBProfileUser user = BSB.getUser(player, attributes);
		user.setFirstName("Asha");
		// The profile is written to the local user table, where the game-user store looks for the
		// player.
		user.store(context);
		return player;
	}

	/** A form POST to the stand-in server, as another device or the game's operators would send it. */
	static void post(String url, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			// Pairs are joined as name=value with & between them, each part URL-encoded; for
			// example ("key", "a b") becomes key=a+b.
			body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// Reading the response code completes the request; any status other than 200 fails the
		// test.
		assertEquals(200, connection.getResponseCode());
	}

	@Test
	public void gameUserStoreLoadsFieldsFromTheServerAndKeepsThemLocally() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String player = logInPlayer(context);
		String prefix = "GU_" + ConfigManager.getString(context, "BGS_game_id") + "_" + player + ".";
		// The server keys carry the full prefix, while loadData below asks for the bare names
		// level and coins.
		post(BACKEND + "/api/gameuser/mset", "key1", prefix + "level", "value1", "7", "key2", prefix + "coins",
				"value2", "120");

		final Loaded loaded = new Loaded();
		GameUserStorage store = StorageFactory.getUserGameStore(context, loaded);
		// GU_pin is written before the load with the third argument true, and its row is checked
		// after the load.
		store.set("GU_pin", "4321", true);
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("level", null);
		fields.put("coins", null);
		store.loadData(fields);
		// The load answers later through the listener, so the test waits for either callback.
		StandIns.await(() -> loaded.gameUser != null || loaded.error != null);

		assertEquals("7", loaded.gameUser.get("level"));
		assertEquals("120", loaded.gameUser.get("coins"));
		// Loaded fields are also kept in the store, not only handed to the listener.
		assertEquals("120", store.getAll().get("coins"));
		// the load leaves a field stored encrypted on the device as it was
		assertEquals(new StorageEncryptionUtil().encrypt("4321"),
				DBController.getInstance(context).getDirtyAll(DataTable.USER_GAME).get(prefix + "GU_pin"));
		assertTrue(store.set("GU_level", "7"));
		assertTrue(store.set("GU_shield", "bronze"));
		Map<String, String> more = new HashMap<String, String>();
		more.put("coins", "300");
		more.put("GU_shield", "silver");
		// mset accepts a bare name alongside a GU_ name, and it overwrites the GU_shield value set
		// above.
		assertTrue(store.mset(more));
		Map<String, String> all = store.getAll();
		assertEquals("7", all.get("GU_level"));
		assertEquals("300", all.get("coins"));
		assertEquals("silver", all.get("GU_shield"));
		assertFalse(all.containsKey(null));
		assertEquals("silver", store.get("GU_shield", null));
		store.delete("GU_level");
		// Once deleted, the key returns the caller's default and is missing from getAll.
		assertEquals("none", store.get("GU_level", "none"));
		assertFalse(store.getAll().containsKey("GU_level"));
	}

	@Test
	public void gameUserFieldsKeptOnTheDeviceLoadWithoutTheServer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		logInPlayer(context);
		GameUserStorage store = StorageFactory.getUserGameStore(context, null);
		store.set("GU_shield", "silver");
		store.mset(Collections.singletonMap("coins", "300"));
		// The values written above must be read back by a new store created after newProcess.
		StandIns.newProcess();

		final Loaded loaded = new Loaded();
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("coins", null);
		fields.put("GU_shield", null);
		StorageFactory.getUserGameStore(context, loaded).loadData(fields);
		// Answered at once: a server load would reach the listener only after the main looper ran.
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("coins", "300");
		expected.put("GU_shield", "silver");
		assertEquals(expected, loaded.gameUser);
	}

	@Test
	public void gameCommonStoreLoadsKeysAndAnswersTheDefaultForOthers() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A random suffix keeps the field unique to this run on the shared server.
		String field = "maxinvite" + UUID.randomUUID().toString().substring(0, 8);
		post(BACKEND + "/api/gamecommon/set", "key",
				"G_" + ConfigManager.getString(context, "BGS_game_id") + "." + field, "value", "25");

		final Loaded loaded = new Loaded();
		GameCommonStorage common = StorageFactory.getGameCommonStorage(context, loaded);
		common.loadData(new ArrayList<String>(Arrays.asList(field)));
		StandIns.await(() -> loaded.gameCommon || loaded.error != null);

		assertEquals("25", common.get(field, "0"));
		// A key that was never loaded answers the caller's default.
		assertEquals("none", common.get("neverLoaded", "none"));
	}

	@Test
	public void userStorageKeepsAProfileAndFriends() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		UserStorage users = new UserStorage(context);
		// The token and alias lists are stored and must come back in the same order.
		users.set(new FBUser("FB|1001", "Asha", null, "Rao", "asha", null, "female", "asha@example.com", null,
				Arrays.asList("FB|token1"), "http://img.example/asha", Arrays.asList("FB|1001", "BSB|42")));
		users.storeFriendIds(Arrays.asList("FB|2002", "FB|3003"));
		users.storeFriends(Arrays.<SocialUser>asList(
				new FBUser("FB|2002", "Ravi", null, null, null, null, "male", null, null, null, null, null),
				new FBUser("FB|3003", "Meera", null, null, null, null, "female", null, null, null, null, null)));

		SocialUser me = users.get("FB|1001");
		assertEquals("Asha", me.getFirstName());
		assertEquals("Rao", me.getLastName());
		assertEquals("asha@example.com", me.getEmail());
		assertEquals(Arrays.asList("FB|token1"), me.getTokens());
		assertEquals(Arrays.asList("FB|1001", "BSB|42"), me.getAliases());
		// Friend ids are looked up by the network prefix FB; their order is not asserted.
		List<String> friendIds = users.getFriendIds("FB");
		assertEquals(new HashSet<String>(Arrays.asList("FB|2002", "FB|3003")), new HashSet<String>(friendIds));
		HashSet<String> names = new HashSet<String>();
		for (SocialUser friend : users.getFriends(friendIds)) {
			names.add(friend.getFirstName());
		}
		assertEquals(new HashSet<String>(Arrays.asList("Ravi", "Meera")), names);
	}

	@Test(expected = StorageException.class)
	public void gameUserKeyWithoutItsPrefixIsRefused() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		logInPlayer(context);
		// set refuses a key without the GU_ prefix with StorageException.
		StorageFactory.getUserGameStore(context, null).set("best", "99");
	}

	@Test(expected = UserStorageNotInitializedException.class)
	public void gameUserStoreWithoutALoggedInPlayerIsRefused() throws Exception {
		// logInPlayer is not called, so there is no player for the store.
		StorageFactory.getUserGameStore(RuntimeEnvironment.getApplication(), new Loaded());
	}
}
