/*
 * Stand-in for one key/value store of the games back end (the user, game-user and game-common stores):
 * POST /api/<store>/get (key), .../set (key, value), .../mget (key1..key10), .../mset (key1, value1 ..
 * key10, value10); an empty key is an unused slot. Values are kept as sent and read back in Base64
 * ("bytevalue"), which is how the SDK's readers decode them. /stub/<store>?key= gives what is kept.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

class KeyValueStore {

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	synchronized StubServer.Response get(StubServer.Request request) {
		return StubServer.Response.jsonOf(read(request.params.get("key")));
	}

	synchronized StubServer.Response set(StubServer.Request request) {
		return StubServer.Response.jsonOf(write(request.params.get("key"), request.params.get("value")));
	}

	synchronized StubServer.Response mget(StubServer.Request request) {
		Map<String, Object> read = new LinkedHashMap<String, Object>();
		for (int i = 1; i <= 10; i++) {
			String key = request.params.get("key" + i);
			if (key != null && !key.isEmpty()) {
				read.put(key, read(key));
			}
		}
		return StubServer.Response.jsonOf(Collections.singletonMap("values", read));
	}

	synchronized StubServer.Response mset(StubServer.Request request) {
		Map<String, Object> written = new LinkedHashMap<String, Object>();
		for (int i = 1; i <= 10; i++) {
			String key = request.params.get("key" + i);
			if (key != null && !key.isEmpty()) {
				written.put(key, write(key, request.params.get("value" + i)));
			}
		}
		return StubServer.Response.jsonOf(Collections.singletonMap("values", written));
	}

	/** The value kept under ?key= as it was sent, or every key and value without ?key=. */
	synchronized StubServer.Response kept(StubServer.Request request) {
		String key = request.params.get("key");
		return StubServer.Response.jsonOf(key == null ? values : Collections.singletonMap(key, values.get(key)));
	}

	/** Whether any key starts with prefix. */
	synchronized boolean holdsKeysStartingWith(String prefix) {
		for (String key : values.keySet()) {
			if (key.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	private Map<String, String> read(String key) {
		Map<String, String> answer = new LinkedHashMap<String, String>();
		answer.put("key", key);
		if (values.containsKey(key)) {
			byte[] bytes = values.get(key).getBytes(StandardCharsets.UTF_8);
			answer.put("bytevalue", Base64.getEncoder().encodeToString(bytes));
			answer.put("result", "STORE_READ_OK");
		} else {
			answer.put("result", "STORE_READ_FAILED");
			answer.put("resultdescription", "no value stored under " + key);
		}
		return answer;
	}

	private Map<String, String> write(String key, String value) {
		if (key == null || key.isEmpty()) {
			return Collections.singletonMap("result", "STORE_WRITE_FAILED");
		}
		values.put(key, value == null ? "" : value);
		return Collections.singletonMap("result", "STORE_WRITE_OK");
	}
}
