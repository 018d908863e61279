/*
 * Stand-in for the servers the SDK calls by fixed URLs (game service, storage back end, promo server,
 * offer pages, ad networks, URL shortener, SMS gateway). One program, in its own process: it
 * listens on 127.0.0.1:80 and, with TLS, on 127.0.0.1:443 (stubs/hosts points every host name here)
 * and dispatches on the request's host and path. Each service keeps what it is sent and answers from
 * that. Paths under /stub/ are for runs, to read what a service kept.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Every request on either port goes through one handler: read turns the exchange into a Request,
 * with the host lowercased and stripped of its port, and with query and form fields merged into
 * params, form fields winning on a clash. dispatch then picks the first Route whose host list
 * holds that host and whose path matches, and writes back the chosen Service's Response. The
 * services built once in routes() keep their state in memory for the life of the process, and some
 * are shared: gameCommon is read through both the game back-end hosts and the promo hosts.
 */
public class StubServer {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** One request, its form fields (url-encoded body) and query parameters read into params. */
	public static class Request {
		public String host, path, body;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
	}

	public static class Response {
		public final int status;
		public final String contentType, body;

		public Response(int status, String contentType, String body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Response json(String body) {
			return new Response(200, "application/json", body);
		}

		/** value written as JSON. */
		public static Response jsonOf(Object value) {
			return json(GSON.toJson(value));
		}

		public static Response text(String body) {
			return new Response(200, "text/plain", body);
		}
	}

	public interface Service {
		Response handle(Request request) throws Exception;
	}

	private static class Route {
		final String[] hosts;
		final String path;
		final Service service;

		Route(String[] hosts, String path, Service service) {
			this.hosts = hosts;
			this.path = path;
			this.service = service;
		}
	}

	static final String[] SMS_GATEWAY = {"www.myvaluefirst.com"};
	/** The storage back end and the game service: one back end, one set of stores. */
	static final String[] GAME_BACKEND = {"dev-web-001.games-backend.example",
			"prod-web.games-backend.example", "dev.gameservice.example", "prod.gameservice.example"};
	/** The promo server; it also answers game-common reads (PromoValidateUserData reads them there). */
	static final String[] PROMO = {"promo.example", "staging.promo.example"};
	/** Where the two copies of ADNetworkInformer fetch the ad-networks config. */
	static final String[] AD_CONFIG = {"assets.example", "config-store.example"};
	/** The ad networks named in stubs/data/networks.json. */
	static final String[] AD_NETWORKS = {"track.adnetwork-one.example", "postback.clickpartner.example"};
	static final String[] OFFERS = {"offers.example"};
	static final String[] SHORTENER = {"tinyurl.com"};

	/** Every path the server answers, by host. A path ending in "*" is a prefix. */
	static List<Route> routes() throws Exception {
		List<Route> routes = new ArrayList<Route>();
		SmsGateway sms = new SmsGateway();
		routes.add(new Route(SMS_GATEWAY, "/smpp/sendsms", sms::send));
		routes.add(new Route(SMS_GATEWAY, "/stub/sms/last", sms::last));

		KeyValueStore users = new KeyValueStore();
		PlayerIds playerIds = new PlayerIds();
		routes.add(new Route(GAME_BACKEND, "/api/user/get", users::get));
		routes.add(new Route(GAME_BACKEND, "/api/user/set", users::set));
		routes.add(new Route(GAME_BACKEND, "/api/user/mget", users::mget));
		routes.add(new Route(GAME_BACKEND, "/api/user/mset", users::mset));
		routes.add(new Route(GAME_BACKEND, "/api/user/generate", playerIds::generate));
		routes.add(new Route(GAME_BACKEND, "/stub/user", users::kept));
		routes.add(new Route(GAME_BACKEND, "/stub/players", playerIds::kept));

		KeyValueStore gameUsers = new KeyValueStore();
		routes.add(new Route(GAME_BACKEND, "/api/gameuser/get", gameUsers::get));
		routes.add(new Route(GAME_BACKEND, "/api/gameuser/set", gameUsers::set));
		routes.add(new Route(GAME_BACKEND, "/api/gameuser/mget", gameUsers::mget));
		routes.add(new Route(GAME_BACKEND, "/api/gameuser/mset", gameUsers::mset));
		routes.add(new Route(GAME_BACKEND, "/stub/gameuser", gameUsers::kept));

		// the SDK only reads; set is how a game's operators put its values ("G_<gameId>.<field>")
		KeyValueStore gameCommon = new KeyValueStore();
		routes.add(new Route(GAME_BACKEND, "/api/gamecommon/get", gameCommon::get));
		routes.add(new Route(GAME_BACKEND, "/api/gamecommon/mget", gameCommon::mget));
		routes.add(new Route(GAME_BACKEND, "/api/gamecommon/set", gameCommon::set));
		routes.add(new Route(PROMO, "/api/gamecommon/get", gameCommon::get));
		routes.add(new Route(PROMO, "/api/gamecommon/mget", gameCommon::mget));
		routes.add(new Route(GAME_BACKEND, "/stub/gamecommon", gameCommon::kept));

		Tournament tournament = new Tournament();
		routes.add(new Route(GAME_BACKEND, "/api/gametournament/challengees", tournament::challengees));
		routes.add(new Route(GAME_BACKEND, "/api/gametournament/set", tournament::set));
		routes.add(new Route(GAME_BACKEND, "/stub/tournament", tournament::kept));

		Messaging messaging = new Messaging(playerIds, users);
		routes.add(new Route(GAME_BACKEND, "/api/messaging/notification", messaging::send));
		routes.add(new Route(GAME_BACKEND, "/stub/messages", messaging::kept));

		Stats stats = new Stats();
		routes.add(new Route(GAME_BACKEND, "/api/stats/add", stats::add));
		routes.add(new Route(GAME_BACKEND, "/stub/stats", stats::kept));

		AdNetworks adNetworks = new AdNetworks();
		routes.add(new Route(AD_CONFIG, "/common/networks.json", adNetworks::config));
		routes.add(new Route(AD_NETWORKS, "/install", adNetworks::callback));
		routes.add(new Route(AD_NETWORKS, "/conversion", adNetworks::callback));
		routes.add(new Route(AD_NETWORKS, "/stub/calls", adNetworks::kept));
		Promo promo = new Promo("stubs/data/promo-config.json", gameCommon);
		routes.add(new Route(PROMO, "/api/promo/config/cache", promo::config));
		routes.add(new Route(PROMO, "/api/promo/key", promo::key));
		routes.add(new Route(PROMO, "/api/promo/install", promo::install));
		routes.add(new Route(PROMO, "/api/promo/update", promo::update));
		routes.add(new Route(PROMO, "/api/promo/redeem", promo::redeem));
		routes.add(new Route(PROMO, "/api/promo/set/engagementstatus", promo::setEngagement));
		routes.add(new Route(PROMO, "/api/promo/get/engagementstatus", promo::getEngagement));
		routes.add(new Route(PROMO, "/api/promo/sms/bulk", promo::smsBulk));
		routes.add(new Route(PROMO, "/stub/promo/app", promo::app));
		routes.add(new Route(PROMO, "/stub/promo/player", promo::player));

		Offers offers = new Offers("stubs/data/offers.html");
		routes.add(new Route(OFFERS, "/common/oui/index.html", offers::page));
		routes.add(new Route(OFFERS, "/common/oui/index_test.html", offers::page));

		TinyUrl tinyUrl = new TinyUrl();
		routes.add(new Route(SHORTENER, "/api-create.php", tinyUrl::create));
		routes.add(new Route(SHORTENER, "/*", tinyUrl::resolve));
		return routes;
	}

	public static void main(String[] args) throws Exception {
		String keystore = args[0];
		final List<Route> routes = routes();
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				dispatch(routes, exchange);
			}
		};
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		http.createContext("/", handler);
		http.setExecutor(Executors.newCachedThreadPool());

		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", handler);
		https.setExecutor(Executors.newCachedThreadPool());

		http.start();
		https.start();
		System.out.println("stand-in server listening on 127.0.0.1:80 and :443");
	}

	static void dispatch(List<Route> routes, HttpExchange exchange) {
		Response response;
		try {
			Request request = read(exchange);
			Service service = null;
			for (Route route : routes) {
				boolean prefix = route.path.endsWith("*");
				String path = prefix ? route.path.substring(0, route.path.length() - 1) : route.path;
				if ((prefix ? request.path.startsWith(path) : request.path.equals(path))
						&& java.util.Arrays.asList(route.hosts).contains(request.host)) {
					service = route.service;
					break;
				}
			}
			response = service == null ? new Response(404, "text/plain", "no such path")
					: service.handle(request);
		} catch (Exception e) {
			e.printStackTrace();
			response = new Response(500, "text/plain", String.valueOf(e));
		}
		try {
			byte[] bytes = response.body == null ? new byte[0] : response.body.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", response.contentType + "; charset=utf-8");
			// A length of -1 tells the JDK server that no body follows, so an empty or null body
			// is sent with no body at all.
			exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	static Request read(HttpExchange exchange) throws Exception {
		Request request = new Request();
		String host = exchange.getRequestHeaders().getFirst("Host");
		request.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
		request.path = exchange.getRequestURI().getPath();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
		}
		request.body = body.toString("UTF-8");
		parse(exchange.getRequestURI().getRawQuery(), "UTF-8", request.params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			// a form that names no charset is ISO-8859-1, as HTTP has it (the SDK's HttpClient sends it so)
			int charset = type.indexOf("charset=");
			parse(request.body, charset < 0 ? "ISO-8859-1" : type.substring(charset + 8).trim(), request.params);
		}
		return request;
	}

	static void parse(String encoded, String charset, Map<String, String> into) throws Exception {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
			into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
		}
	}
}
