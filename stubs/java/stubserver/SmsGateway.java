/*
 * Stand-in SMS gateway (GET /smpp/sendsms with username, password, from, to, text, optional dlr-url):
 * keeps each message it is asked to send and answers as a gateway does on success. Delivering the SMS
 * to a phone is the run's part: /stub/sms/last?to=<number> gives the last message sent to a number.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SmsGateway {

	private final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();

	synchronized StubServer.Response send(StubServer.Request request) {
		Map<String, String> p = request.params;
		if (p.get("to") == null || p.get("to").isEmpty() || p.get("text") == null) {
			return new StubServer.Response(400, "text/plain", "Missing to or text");
		}
		sent.add(p);
		return StubServer.Response.text("Sent. Message id " + sent.size() + " to " + p.get("to"));
	}

	/** The last message sent to a number: "from" on the first line, the text after it. */
	synchronized StubServer.Response last(StubServer.Request request) {
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (sent.get(i).get("to").equals(request.params.get("to"))) {
				return StubServer.Response.text(sent.get(i).get("from") + "\n" + sent.get(i).get("text"));
			}
		}
		return new StubServer.Response(404, "text/plain", "no message to " + request.params.get("to"));
	}
}
