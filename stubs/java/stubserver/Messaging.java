/*
 * Stand-in for the back end's push notifications (POST /api/messaging/notification, JSON body: bsbKey =
 * the player ids, message, projectId). Keeps each message and answers which players it reached, those
 * the user store knows (ids it gave out, or with keys "U_<id>.*" stored), and which not:
 * {"successfulMsisdns":[...],"unsuccessfulMsisdns":[...]}. /stub/messages gives the messages kept.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Messaging {

	private final PlayerIds playerIds;
	private final KeyValueStore users;
	private final List<Map<String, Object>> sent = new ArrayList<Map<String, Object>>();

	Messaging(PlayerIds playerIds, KeyValueStore users) {
		this.playerIds = playerIds;
		this.users = users;
	}

	@SuppressWarnings("unchecked")
	synchronized StubServer.Response send(StubServer.Request request) {
		Map<String, Object> message = StubServer.GSON.fromJson(request.body, Map.class);
		List<String> reached = new ArrayList<String>();
		List<String> missed = new ArrayList<String>();
		if (message.get("bsbKey") instanceof List) {
			for (Object id : (List<Object>) message.get("bsbKey")) {
				String player = String.valueOf(id);
				if (playerIds.gave(player) || users.holdsKeysStartingWith("U_" + player + ".")) {
					reached.add(player);
				} else {
					missed.add(player);
				}
			}
		}
		Map<String, Object> summary = new LinkedHashMap<String, Object>();
		summary.put("successfulMsisdns", reached);
		summary.put("unsuccessfulMsisdns", missed);
		Map<String, Object> kept = new LinkedHashMap<String, Object>(message);
		kept.putAll(summary);
		sent.add(kept);
		return StubServer.Response.jsonOf(summary);
	}

	synchronized StubServer.Response kept(StubServer.Request request) {
		return StubServer.Response.jsonOf(sent);
	}
}
