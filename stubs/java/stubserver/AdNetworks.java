/*
 * Stand-in for the ad-networks config and for the networks' install callbacks. GET
 * /common/networks.json serves the data file stubs/data/networks.json (read from the build's folder,
 * where the server runs), which names each network, its callback URL and how the referrer's parameters
 * are renamed for it. Each network host keeps every callback it gets; /stub/calls on that host gives
 * them, oldest first, each as its path and query parameters.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AdNetworks {

	private final List<Map<String, Object>> calls = new ArrayList<Map<String, Object>>();

	StubServer.Response config(StubServer.Request request) throws Exception {
		byte[] json = Files.readAllBytes(Paths.get("stubs", "data", "networks.json"));
		return StubServer.Response.json(new String(json, StandardCharsets.UTF_8));
	}

	synchronized StubServer.Response callback(StubServer.Request request) {
		Map<String, Object> call = new LinkedHashMap<String, Object>();
		call.put("host", request.host);
		call.put("path", request.path);
		call.put("params", request.params);
		calls.add(call);
		return StubServer.Response.text("Recorded install " + calls.size() + " for " + request.host);
	}

	synchronized StubServer.Response kept(StubServer.Request request) {
		List<Map<String, Object>> atHost = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> call : calls) {
			if (call.get("host").equals(request.host)) {
				atHost.add(call);
			}
		}
		return StubServer.Response.jsonOf(atHost);
	}
}
