/*
 * Stand-in for the back end's stats (POST /api/stats/add, form fields domain, kingdom, phylum,
 * classification, order, family, tribe, genus, species, variety, form, date): keeps each row and
 * answers STORE_WRITE_OK. /stub/stats gives the rows.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class Stats {

	private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

	synchronized StubServer.Response add(StubServer.Request request) {
		rows.add(request.params);
		return StubServer.Response.jsonOf(Collections.singletonMap("result", "STORE_WRITE_OK"));
	}

	synchronized StubServer.Response kept(StubServer.Request request) {
		return StubServer.Response.jsonOf(rows);
	}
}
