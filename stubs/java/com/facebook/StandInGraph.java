/*
 * Stand-in for the Facebook Graph API host that the SDK 3.x's Request talks to: a small graph that a
 * run sets up, answering the stand-in Requests from it. Nothing is fetched.
 *
 * For runs: addUser, addFriends (both ways), addAppUser (the user uses this app), signIn (the user
 * the next Session opens for; with none, the login fails), getPosts (each Open Graph action posted:
 * its parameters plus "id", the new id, and "path"), getRequests (each app request sent through
 * WebDialog: its parameters plus "request", the new id), clear.
 *
 * Answered, for an open session: GET me; GET me/friends (query "fields" and "limit"); GET fql with
 * "q" = "select <columns> from user where uid in (<ids> | select uid2 from friend where uid1 = me())
 * [and is_app_user]" (columns are the user's Graph fields, uid and sex standing for id and gender);
 * POST me/<namespace>:<action> (needs publish_actions); POST apprequests. A closed session, a missing
 * permission or any other path or query answers with a FacebookRequestError.
 */
package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInGraph {

	private static final Pattern FQL_USERS = Pattern.compile("select\\s+(.+?)\\s+from\\s+user\\s+where\\s+uid\\s+in\\s*\\((.*)\\)(\\s+and\\s+is_app_user)?\\s*",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern FQL_MY_FRIENDS = Pattern.compile("\\s*select\\s+uid2\\s+from\\s+friend\\s+where\\s+uid1\\s*=\\s*me\\(\\)\\s*", Pattern.CASE_INSENSITIVE);
	private static final Pattern OG_ACTION = Pattern.compile("me/[^/:]+:[^/:]+");

	private static final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
	private static final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
	private static final Set<String> appUsers = new HashSet<String>();
	private static final List<Bundle> posts = new ArrayList<Bundle>();
	private static final List<Bundle> requests = new ArrayList<Bundle>();
	private static String signedIn;
	private static long lastId = 100000000000000L;

	/** Birthday as the Graph gives it, MM/DD/YYYY; gender "male" or "female". Any may be null but id. */
	public static synchronized void addUser(String id, String firstName, String middleName, String lastName, String username, String birthday,
			String gender, String email) {
		Map<String, String> user = new LinkedHashMap<String, String>();
		user.put("id", id);
		user.put("first_name", firstName);
		user.put("middle_name", middleName);
		user.put("last_name", lastName);
		user.put("username", username);
		user.put("birthday", birthday);
		user.put("gender", gender);
		user.put("email", email);
		users.put(id, user);
		friends.put(id, new LinkedHashSet<String>());
	}

	public static synchronized void addFriends(String id, String friendId) {
		friends.get(id).add(friendId);
		friends.get(friendId).add(id);
	}

	public static synchronized void addAppUser(String id) {
		appUsers.add(id);
	}

	public static synchronized void signIn(String id) {
		signedIn = id;
	}

	public static synchronized List<Bundle> getPosts() {
		return new ArrayList<Bundle>(posts);
	}

	public static synchronized List<Bundle> getRequests() {
		return new ArrayList<Bundle>(requests);
	}

	public static synchronized void clear() {
		users.clear();
		friends.clear();
		appUsers.clear();
		posts.clear();
		requests.clear();
		signedIn = null;
	}

	static synchronized String signedIn() {
		return signedIn;
	}

	static synchronized String newId() {
		return String.valueOf(++lastId);
	}

	static synchronized Response answer(Request request) {
		Session session = request.session;
		if (session == null || !session.isOpened()) {
			return error(FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION, "An active access token must be used to query information about the current user.");
		}

		// Query parameters written into the path count as parameters.
		Bundle params = request.parameters == null ? new Bundle() : new Bundle(request.parameters);
		String path = request.graphPath;
		int query = path.indexOf('?');
		if (query >= 0) {
			for (String pair : path.substring(query + 1).split("&")) {
				String[] nameValue = pair.split("=", 2);
				// Values are kept as written, not URL-decoded as the Graph API would decode them.
				params.putString(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
			}
			path = path.substring(0, query);
		}
		path = path.replaceAll("^/+|/+$", "");

		if (request.httpMethod == HttpMethod.POST) {
			if (path.equals("apprequests")) {
				String id = newId();
				params.putString("request", id);
				requests.add(params);
				return new Response(new JSONObject(Collections.singletonMap("request", id)), null);
			} else if (OG_ACTION.matcher(path).matches()) {
				if (!session.getPermissions().contains("publish_actions")) {
					return error(FacebookRequestError.Category.PERMISSION, "(#200) Requires extended permission: publish_actions");
				}
				String id = newId();
				params.putString("id", id);
				params.putString("path", path);
				posts.add(params);
				return new Response(new JSONObject(Collections.singletonMap("id", id)), null);
			}
		} else if (path.equals("me")) {
			return new Response(fields(users.get(session.userId), null), null);
		} else if (path.equals("me/friends")) {
			String fields = params.getString("fields");
			int limit = params.getString("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(params.getString("limit"));
			List<JSONObject> data = new ArrayList<JSONObject>();
			for (String id : friends.get(session.userId)) {
				if (data.size() < limit) {
					data.add(fields(users.get(id), fields == null ? null : fields.split(",")));
				}
			}
			// The answer has no "paging" object, unlike the Graph API, so friends past the limit
			// are never served.
			return data(data);
		} else if (path.equals("fql") && params.getString("q") != null) {
			Matcher fql = FQL_USERS.matcher(params.getString("q"));
			if (fql.matches()) {
				String[] columns = fql.group(1).split(",");
				Set<String> ids = new LinkedHashSet<String>();
				if (FQL_MY_FRIENDS.matcher(fql.group(2)).matches()) {
					ids.addAll(friends.get(session.userId));
				} else {
					for (String id : fql.group(2).split(",")) {
						ids.add(id.trim());
					}
				}
				List<JSONObject> data = new ArrayList<JSONObject>();
				for (String id : ids) {
					if (users.containsKey(id) && (fql.group(3) == null || appUsers.contains(id))) {
						data.add(fields(users.get(id), columns));
					}
				}
				return data(data);
			}
			return error(FacebookRequestError.Category.BAD_REQUEST, "(#601) Parser error: unexpected query");
		}
		return error(FacebookRequestError.Category.BAD_REQUEST, "Unknown path components: /" + path);
	}

	/** The named fields of a user (all when names is null); fields the user lacks are left out. */
	private static JSONObject fields(Map<String, String> user, String[] names) {
		Map<String, String> json = new LinkedHashMap<String, String>();
		for (String name : names == null ? user.keySet().toArray(new String[0]) : names) {
			name = name.trim();
			String value = user.get(name.equals("uid") ? "id" : name.equals("sex") ? "gender" : name);
			if (value != null) {
				json.put(name, value);
			}
		}
		return new JSONObject(json);
	}

	private static Response data(List<JSONObject> data) {
		return new Response(new JSONObject(Collections.singletonMap("data", new JSONArray(data))), null);
	}

	private static Response error(FacebookRequestError.Category category, String message) {
		return new Response(null, new FacebookRequestError(category, message));
	}
}
