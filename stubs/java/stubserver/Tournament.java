/*
 * Stand-in for the back end's challenges. POST /api/gametournament/set (key, data) keeps a player's
 * challenge data under its key, "GU_<gameId>_<bsbId>.<field>". POST /api/gametournament/challengees
 * (bsbId, gameId, score) records the caller's score and answers the other players of that game who
 * have challenge data, {"values":[{"bsbId","score","data"}]}: score is the one the player last sent
 * (absent if none), data the player's last stored challenge data, nearest score first.
 * /stub/tournament gives what is kept.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Tournament {

	private final Map<String, String> challenges = new LinkedHashMap<String, String>();
	/** Last score sent by each player, under "GU_<gameId>_<bsbId>". */
	private final Map<String, String> scores = new LinkedHashMap<String, String>();

	synchronized StubServer.Response set(StubServer.Request request) {
		String key = request.params.get("key");
		if (key == null || key.isEmpty()) {
			return StubServer.Response.jsonOf(Collections.singletonMap("result", "STORE_WRITE_FAILED"));
		}
		challenges.remove(key);
		challenges.put(key, request.params.get("data"));
		return StubServer.Response.jsonOf(Collections.singletonMap("result", "STORE_WRITE_OK"));
	}

	synchronized StubServer.Response challengees(StubServer.Request request) {
		String prefix = "GU_" + request.params.get("gameId") + "_";
		String caller = request.params.get("bsbId");
		scores.put(prefix + caller, request.params.get("score"));
		final long own = number(request.params.get("score"));

		Map<String, Map<String, String>> players = new LinkedHashMap<String, Map<String, String>>();
		for (Map.Entry<String, String> challenge : challenges.entrySet()) {
			if (challenge.getKey().startsWith(prefix)) {
				String player = challenge.getKey().substring(prefix.length()).split("\\.", 2)[0];
				if (!player.equals(caller)) {
					Map<String, String> challengee = new LinkedHashMap<String, String>();
					challengee.put("bsbId", player);
					challengee.put("score", scores.get(prefix + player));
					challengee.put("data", challenge.getValue());
					players.put(player, challengee);
				}
			}
		}
		List<Map<String, String>> values = new ArrayList<Map<String, String>>(players.values());
		Collections.sort(values, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				return Long.compare(distance(a.get("score"), own), distance(b.get("score"), own));
			}
		});
		return StubServer.Response.jsonOf(Collections.singletonMap("values", values));
	}

	synchronized StubServer.Response kept(StubServer.Request request) {
		Map<String, Object> kept = new LinkedHashMap<String, Object>();
		kept.put("challenges", challenges);
		kept.put("scores", scores);
		return StubServer.Response.jsonOf(kept);
	}

	private static long distance(String score, long own) {
		return score == null ? Long.MAX_VALUE : Math.abs(number(score) - own);
	}

	private static long number(String score) {
		try {
			return Long.parseLong(score);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
