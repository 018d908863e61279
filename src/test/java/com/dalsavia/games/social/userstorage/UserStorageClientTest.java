/*
 * Tests of the user storage clients against a running back end, read back through kept, which
 * fetches one key from the server's stub user store and returns its value as sent. Ids carry a
 * random run id so repeated runs on the shared server do not see each other's rows. map builds the
 * id-to-list arguments that the store calls take.
 */
package com.dalsavia.games.social.userstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalsavia.games.StandIns;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.impl.bsbprofile.BSB;
import com.dalsavia.games.social.util.ConfigManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserStorageClientTest {

	/** What the user store holds under key, as it was sent. */
	static String kept(String key) throws Exception {
		String json = StandIns.get("http://dev-web-001.games-backend.example/stub/user?key=" + URLEncoder.encode(key, "UTF-8"));
		return new JSONObject(json).getString(key);
	}

	static Map<String, List<String>> map(String... nidAndAlias) {
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		for (int i = 0; i < nidAndAlias.length; i += 2) {
			// Each pair is an id and a comma-separated list, for example map("a", "x,y") gives
			// {a=[x, y]}; the list is copied into an ArrayList, which, unlike Arrays.asList,
			// allows adding and removing.
			map.put(nidAndAlias[i], new ArrayList<String>(Arrays.asList(nidAndAlias[i + 1].split(","))));
		}
		return map;
	}

	@Test
	public void aliasesAndTokensMergeWithWhatTheServerKeeps() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StandIns.awaitServer();
		String run = UUID.randomUUID().toString();
		String p1 = "BSB|p1-" + run, p2 = "BSB|p2-" + run, f1 = "FB|f1-" + run, f2 = "FB|f2-" + run;
		String basePath = ConfigManager.getString(context, "BGS_storage_base_path");

		// linking each Facebook id to its player, as SocialUserClass does, twice for f1
		UserStorageAliases aliases = new UserStorageAliases(basePath);
		// The second call adds p2 to f1's aliases rather than replacing them, so f1 ends up
		// holding both players in the order they were stored.
		aliases.storeAliases(map(p1, f1, f1, p1));
		aliases.storeAliases(map(p2, f2, f2, p2, f1, p2));
		assertEquals("[" + p1 + ", " + p2 + "]", kept("U_" + f1 + ".aliases"));

		UserStorageClient client = new UserStorageClient(context);

		Map<SocialUserAttribute, Object> attributes = UserStorageUtil.createMapFromValues(p1, null, null, null, null,
				null, null, null, null, null, null, null);
		// associate merges the new G+ id with the f1 alias the server already holds for p1, in
		// both the returned user and the server row.
		SocialUser player = client.associate(BSB.getUser(p1, attributes), "G+|g1-" + run);
		assertEquals(Arrays.asList(f1, "G+|g1-" + run), player.getAliases());
		assertEquals("[" + f1 + ", G+|g1-" + run + "]", kept("U_" + p1 + ".aliases"));

		// a device's push tokens, then a refreshed one: tokens merge by network and project
		String device = "ANDROID|dev-" + run;
		UserStorageToken tokens = new UserStorageToken(basePath);
		// The refreshed token for project 111 replaces reg1 while project 222's token is kept; the
		// stored list has no fixed order, so it is compared as a set.
		tokens.storeTokens(map(device, "ANDROID|111|reg1,ANDROID|222|regX"));
		tokens.storeTokens(map(device, "ANDROID|111|reg2"));
		String stored = kept("U_" + device + ".token");
		assertEquals(new HashSet<String>(Arrays.asList("ANDROID|111|reg2", "ANDROID|222|regX")),
				new HashSet<String>(Arrays.asList(stored.substring(1, stored.length() - 1).split(", "))));
	}

	@Test
	public void theStorageBackEndIsReachedOverTls() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Every app mode is checked, so no mode may give a storage base path that is not HTTPS.
		for (ConfigManager.AppMode mode : ConfigManager.AppMode.values()) {
			ConfigManager.setAppMode(context, mode);
			assertTrue(ConfigManager.getString(context, "BGS_storage_base_path").startsWith("https://"));
		}
	}
}
