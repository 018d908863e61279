/*
 * Stand-in for the promo server that both promotion engines call (Promotion.PromoSingleton through
 * client.PromoApi, TTRAdReferer.TTRAdRefererSingleton with its own posts), POST /api/promo/... on
 * promo.example and staging.promo.example. The games it serves are in
 * stubs/data/promo-config.json: each game's secret, free SMS per player ("messagesleft"), recipients per
 * send (kept as the game-common value G_<gameId>.vfmaxinvite) and actions (the config the engines
 * fetch; an action's "target" is the count a player needs before redeeming it, and an action with
 * "lockedstatus" needs its engagement done too).
 * Fields travel encrypted with the SDK's own cipher (TTRAdReferer.AES), in Base64; the key text is the app's signing-certificate hash (Base64 of its SHA-1) followed by the game's
 * secret. A run registers its app for a game so the server learns the first part:
 * GET or POST /stub/promo/app with gameId and certificate (Base64 of the signing certificate).
 * Calls: config/cache (gameId) answers the config. key (JSON list of bsbId, gameId, field) answers each
 * field's value: "rewarded" the redeemed action ids "[a, b]", "messagesleft" the free SMS left, an action
 * id the player's count for it; none if unset. install (sender*, receiver*, activityId, the sender's
 * fields in the sender game's key) and update (sender*, activityId) count one for the sender's action.
 * redeem (sender*, activityId, rewardQty, senderMSISDN...) rewards the action's reward_quantity once:
 * 200, or 531 unknown action, 536 already rewarded, 540 target not reached. Their answers are encrypted
 * in the caller's key. set/engagementstatus marks an engagement done; get/engagementstatus (activityId
 * "[aid, ...]") answers each as "true" or "false". sms/bulk (JSON MessagingKey) sends to the numbers
 * while the sender has free SMS left, keeping each message. /stub/promo/player?gameId=&bsbId= gives what
 * is kept for a player.
 */
package stubserver;

import com.dalsavia.games.TTRAdReferer.AES;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Promo {

	static class Game {
		String secret;
		int messagesleft;
		int vfmaxinvite;
		List<JsonObject> actions;
	}

	static class Player {
		final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		final List<String> rewarded = new ArrayList<String>();
		final Set<String> engaged = new LinkedHashSet<String>();
		int messagesleft;
		/** The installs and updates counted for the player. */
		final List<Map<String, String>> credits = new ArrayList<Map<String, String>>();
		final List<Map<String, String>> redeems = new ArrayList<Map<String, String>>();
		final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
	}

	private final Map<String, Game> games;
	private final Map<String, String> certificateHashes = new HashMap<String, String>();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();

	Promo(String dataFile, KeyValueStore gameCommon) throws Exception {
		try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
			games = StubServer.GSON.fromJson(in, new TypeToken<Map<String, Game>>() {}.getType());
		}
		for (Map.Entry<String, Game> game : games.entrySet()) {
			StubServer.Request put = new StubServer.Request();
			put.params.put("key", "G_" + game.getKey() + ".vfmaxinvite");
			put.params.put("value", String.valueOf(game.getValue().vfmaxinvite));
			gameCommon.set(put);
		}
	}

	synchronized StubServer.Response app(StubServer.Request request) throws Exception {
		byte[] certificate = Base64.getMimeDecoder().decode(request.params.get("certificate"));
		byte[] hash = MessageDigest.getInstance("SHA-1").digest(certificate);
		certificateHashes.put(request.params.get("gameId"), Base64.getEncoder().encodeToString(hash));
		return StubServer.Response.text("registered");
	}

	synchronized StubServer.Response config(StubServer.Request request) {
		Game game = games.get(request.params.get("gameId"));
		if (game == null) {
			return new StubServer.Response(404, "text/plain", "no such game");
		}
		return StubServer.Response.jsonOf(Collections.singletonMap("actions", game.actions));
	}

	synchronized StubServer.Response key(StubServer.Request request) throws Exception {
		List<Map<String, String>> fields = StubServer.GSON.fromJson(request.body,
				new TypeToken<List<Map<String, String>>>() {}.getType());
		for (Map<String, String> field : fields) {
			String game = field.get("gameId"), key = key(game);
			Player player = player(game, decrypt(field.get("bsbId"), key));
			String name = decrypt(field.get("field"), key);
			String value;
			if ("rewarded".equals(name)) {
				value = player.rewarded.isEmpty() ? null : player.rewarded.toString();
			} else if ("messagesleft".equals(name)) {
				value = String.valueOf(player.messagesleft);
			} else {
				value = player.counts.containsKey(name) ? player.counts.get(name).toString() : null;
			}
			field.put("value", value == null ? null : encrypt(value, key));
		}
		return StubServer.Response.jsonOf(fields);
	}

	synchronized StubServer.Response install(StubServer.Request request) throws Exception {
		Map<String, String> p = request.params;
		String game = p.get("senderGameId"), key = key(game);
		String receiverGame = p.get("receiverGameId"), receiverKey = key(receiverGame);
		Map<String, String> credit = new LinkedHashMap<String, String>();
		credit.put("aid", decrypt(p.get("activityId"), key));
		credit.put("by", "install");
		credit.put("receiverGameId", receiverGame);
		credit.put("receiverBsbId", decrypt(p.get("receiverBsbId"), receiverKey));
		credit.put("receiverDeviceId", decrypt(p.get("receiverDeviceId"), receiverKey));
		return credit(player(game, decrypt(p.get("senderBsbId"), key)), credit, receiverGame);
	}

	synchronized StubServer.Response update(StubServer.Request request) throws Exception {
		Map<String, String> p = request.params;
		String game = p.get("senderGameId"), key = key(game);
		Map<String, String> credit = new LinkedHashMap<String, String>();
		credit.put("aid", decrypt(p.get("activityId"), key));
		credit.put("by", "update");
		return credit(player(game, decrypt(p.get("senderBsbId"), key)), credit, game);
	}

	private StubServer.Response credit(Player player, Map<String, String> credit, String answerGame) throws Exception {
		String aid = credit.get("aid");
		int count = count(player, aid) + 1;
		player.counts.put(aid, count);
		player.credits.add(credit);
		return result(answerGame, 200, "DATA_ENTRY_SUCCESSFUL", "Data Entry Operation was Successful.", aid, count, null);
	}

	synchronized StubServer.Response redeem(StubServer.Request request) throws Exception {
		Map<String, String> p = request.params;
		String game = p.get("senderGameId"), key = key(game);
		String aid = decrypt(p.get("activityId"), key);
		Player player = player(game, decrypt(p.get("senderBsbId"), key));
		JsonObject action = null;
		for (JsonObject each : games.get(game).actions) {
			if (each.get("aid").getAsString().equals(aid)) {
				action = each;
			}
		}
		if (action == null) {
			return result(game, 531, "REDEEM_ACTIVITY_KEY_NOT_FOUND", "Activity Key Not Found for the User.", aid, null, null);
		}
		if (player.rewarded.contains(aid)) {
			return result(game, 536, "REDEEM_ALREADY_AWARDED", "This Activity has already been Redeemed.", aid, count(player, aid), action);
		}
		boolean locked = action.has("lockedstatus") && action.get("lockedstatus").getAsBoolean();
		if (count(player, aid) < action.get("target").getAsInt() || locked && !player.engaged.contains(aid)) {
			return result(game, 540, "REDEEM_ACTIVITY_TARGET_NOT_ACHIEVED", "User has not achived the Target Activity Count.",
					aid, count(player, aid), action);
		}
		player.rewarded.add(aid);
		Map<String, String> redeem = new LinkedHashMap<String, String>();
		redeem.put("aid", aid);
		redeem.put("rewardType", action.get("reward_type").getAsString());
		redeem.put("rewardQty", action.get("reward_quantity").getAsString());
		redeem.put("askedQty", decrypt(p.get("rewardQty"), key));
		redeem.put("geo", decrypt(p.get("senderGeo"), key));
		redeem.put("msisdn", decrypt(p.get("senderMSISDN"), key));
		redeem.put("city", decrypt(p.get("senderCity"), key));
		redeem.put("network", decrypt(p.get("senderNwVendor"), key));
		redeem.put("simType", decrypt(p.get("senderSimType"), key));
		player.redeems.add(redeem);
		return result(game, 200, "REDEEM_SUCCESSFUL", "Redeem was Successful.", aid, count(player, aid), action);
	}

	synchronized StubServer.Response setEngagement(StubServer.Request request) throws Exception {
		Map<String, String> p = request.params;
		String game = p.get("senderGameId"), key = key(game);
		player(game, decrypt(p.get("senderBsbId"), key)).engaged.add(decrypt(p.get("activityId"), key));
		return StubServer.Response.jsonOf(Collections.singletonMap("result", "STORE_WRITE_OK"));
	}

	synchronized StubServer.Response getEngagement(StubServer.Request request) throws Exception {
		Map<String, String> p = request.params;
		String game = p.get("senderGameId"), key = key(game);
		Player player = player(game, decrypt(p.get("senderBsbId"), key));
		String ids = p.get("activityId");
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (String id : ids.substring(1, ids.length() - 1).split(",")) {
			String aid = decrypt(id.trim(), key);
			Map<String, String> value = new LinkedHashMap<String, String>();
			value.put("key", aid);
			value.put("bytevalue", encrypt(String.valueOf(player.engaged.contains(aid)), key));
			value.put("result", "STORE_READ_OK");
			values.put(aid, value);
		}
		return StubServer.Response.jsonOf(Collections.singletonMap("values", values));
	}

	@SuppressWarnings("unchecked")
	synchronized StubServer.Response smsBulk(StubServer.Request request) throws Exception {
		Map<String, Object> message = StubServer.GSON.fromJson(request.body, Map.class);
		String game = (String) message.get("gameId"), key = key(game);
		Player player = player(game, decrypt((String) message.get("senderId"), key));
		List<String> sent = new ArrayList<String>();
		List<String> unsent = new ArrayList<String>();
		for (Object to : (List<Object>) message.get("msisdns")) {
			String number = decrypt((String) to, key);
			if (player.messagesleft > 0) {
				player.messagesleft--;
				Map<String, String> sms = new LinkedHashMap<String, String>();
				sms.put("to", number);
				sms.put("senderName", decrypt((String) message.get("senderName"), key));
				sms.put("senderMsisdn", decrypt((String) message.get("senderMsisdn"), key));
				sms.put("aid", decrypt((String) message.get("activityId"), key));
				sms.put("text", decrypt((String) message.get("textmessage"), key));
				player.messages.add(sms);
				sent.add(number);
			} else {
				unsent.add(number);
			}
		}
		Map<String, Object> summary = new LinkedHashMap<String, Object>();
		summary.put("successfulMsisdns", sent);
		summary.put("unsuccessfulMsisdns", unsent);
		return StubServer.Response.jsonOf(summary);
	}

	synchronized StubServer.Response player(StubServer.Request request) {
		return StubServer.Response.jsonOf(player(request.params.get("gameId"), request.params.get("bsbId")));
	}

	private Player player(String game, String bsbId) {
		Player player = players.get(game + "|" + bsbId);
		if (player == null) {
			player = new Player();
			player.messagesleft = games.get(game).messagesleft;
			players.put(game + "|" + bsbId, player);
		}
		return player;
	}

	private static int count(Player player, String aid) {
		return player.counts.containsKey(aid) ? player.counts.get(aid) : 0;
	}

	/** The answer to install, update and redeem, every field encrypted in the game's key. */
	private StubServer.Response result(String game, int code, String status, String description, String aid,
			Integer count, JsonObject action) throws Exception {
		String key = key(game);
		Map<String, String> answer = new LinkedHashMap<String, String>();
		answer.put("statusCode", encrypt(String.valueOf(code), key));
		answer.put("status", encrypt(status, key));
		answer.put("statusDescription", encrypt(description, key));
		answer.put("activityId", encrypt(aid, key));
		if (count != null) {
			answer.put("activityCount", encrypt(count.toString(), key));
		}
		if (action != null) {
			answer.put("rewardType", encrypt(action.get("reward_type").getAsString(), key));
			answer.put("rewardQty", encrypt(action.get("reward_quantity").getAsString(), key));
		}
		return StubServer.Response.jsonOf(answer);
	}

	private String key(String game) {
		if (!certificateHashes.containsKey(game)) {
			throw new IllegalStateException("no app registered for game " + game + " (/stub/promo/app)");
		}
		return certificateHashes.get(game) + games.get(game).secret;
	}

	/** null for an absent or empty field. */
	static String decrypt(String text, String key) throws Exception {
		if (text == null || text.isEmpty()) {
			return null;
		}
		return new AES().decrypt(Base64.getMimeDecoder().decode(text), key);
	}

	static String encrypt(String text, String key) throws Exception {
		return Base64.getEncoder().encodeToString(new AES().encrypt(text, key));
	}
}
