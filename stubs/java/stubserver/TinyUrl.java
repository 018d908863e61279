/*
 * Stand-in for the URL shortener, GET http(s)://tinyurl.com/api-create.php?url=<long URL>: keeps the long
 * URL and answers a short one, http://tinyurl.com/<n>; a GET on the short one answers the long URL.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

class TinyUrl {

	private final List<String> urls = new ArrayList<String>();

	synchronized StubServer.Response create(StubServer.Request request) {
		String url = request.params.get("url");
		if (url == null || url.isEmpty()) {
			return new StubServer.Response(400, "text/plain", "Error");
		}
		urls.add(url);
		return StubServer.Response.text("http://tinyurl.com/" + Integer.toString(urls.size(), 36));
	}

	/**
	 * Answers the long URL as text with status 200, where tinyurl.com redirects to it instead.
	 */
	synchronized StubServer.Response resolve(StubServer.Request request) {
		int n;
		try {
			n = Integer.parseInt(request.path.substring(1), 36);
		} catch (NumberFormatException e) {
			n = 0;
		}
		if (n < 1 || n > urls.size()) {
			return new StubServer.Response(404, "text/plain", "no such short URL");
		}
		return StubServer.Response.text(urls.get(n - 1));
	}
}
