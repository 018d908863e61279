/*
 * Stand-in for the offer wall's page, http://offers.example/common/oui/index.html (index_test.html in dev
 * mode): stubs/data/offers.html, a plain page that lists the actions the game's bridge (TTRJSLinker)
 * hands it and calls the bridge for the one a player taps.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

class Offers {

	private final String page;

	Offers(String pageFile) {
		this.page = pageFile;
	}

	StubServer.Response page(StubServer.Request request) throws Exception {
		return new StubServer.Response(200, "text/html", new String(Files.readAllBytes(Paths.get(page)), StandardCharsets.UTF_8));
	}
}
