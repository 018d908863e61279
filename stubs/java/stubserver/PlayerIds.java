/*
 * Stand-in for the back end's player ids (POST /api/user/generate, form field deviceNids: the device's
 * nids joined by ","). Answers a player id as a bare JSON string: the one given before to any of those
 * nids, so a device whose app data was wiped gets its id back, or else a new "BSB|<uuid>".
 * /stub/players gives the ids given out and the nid each went to.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class PlayerIds {

	private final Set<String> given = new LinkedHashSet<String>();
	private final Map<String, String> byDeviceNid = new LinkedHashMap<String, String>();

	synchronized StubServer.Response generate(StubServer.Request request) {
		String deviceNids = request.params.get("deviceNids");
		String[] nids = deviceNids == null || deviceNids.isEmpty() ? new String[0] : deviceNids.split(",");
		String id = null;
		for (String nid : nids) {
			if (id == null) {
				id = byDeviceNid.get(nid);
			}
		}
		if (id == null) {
			id = "BSB|" + UUID.randomUUID();
			given.add(id);
		}
		for (String nid : nids) {
			byDeviceNid.put(nid, id);
		}
		return StubServer.Response.jsonOf(id);
	}

	synchronized boolean gave(String id) {
		return given.contains(id);
	}

	synchronized StubServer.Response kept(StubServer.Request request) {
		Map<String, Object> kept = new LinkedHashMap<String, Object>();
		kept.put("given", given);
		kept.put("byDeviceNid", byDeviceNid);
		return StubServer.Response.jsonOf(kept);
	}
}
