// Stand-in for the Facebook Android SDK 3.x Request: not the real SDK; graph requests answer
// asynchronously (worked out on a background thread, delivered on the main thread) from a small
// in-memory graph: "me", "me/scores" (GET lists mine, POST stores the "score" parameter),
// "/<app id>/scores" (everyone's scores, best first, two friends seeded) and POST "me/feed".
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {

	private static final String ME_ID = "100001";
	private static final String ME_NAME = "Stand-in Player";

	/** Score of each user id. */
	private static final Map<String, Integer> scores = new LinkedHashMap<String, Integer>();
	private static final Map<String, String> names = new LinkedHashMap<String, String>();
	private static int postCount;
	private static boolean offline;

	static {
		resetGraph();
	}

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.session = session;
		this.graphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject graphObject = response.getGraphObject();
				callback.onCompleted(graphObject == null ? null
						: new GraphUser(graphObject.getInnerJSONObject()), response);
			}
		});
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, null, HttpMethod.GET, callback);
	}

	public void executeAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Response response = answer();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (callback != null)
							callback.onCompleted(response);
					}
				});
			}
		}).start();
	}

	/** Back to the start: only the two seeded friends have scores, no posts made. */
	public static synchronized void resetGraph() {
		scores.clear();
		names.clear();
		names.put(ME_ID, ME_NAME);
		names.put("100002", "Alice Friend");
		names.put("100003", "Bob Friend");
		scores.put("100002", 1200);
		scores.put("100003", 800);
		postCount = 0;
	}

	/** For tests: while offline, every request fails as with no network. */
	public static void setOffline(boolean off) {
		offline = off;
	}

	private Response answer() {
		if (offline)
			return new Response(null, new FacebookRequestError("Network unreachable"));
		// Requests with no open session fail here at once with a fixed error, rather than being
		// sent as the real class would.
		if (session == null || !session.isOpened())
			return new Response(null, new FacebookRequestError("No open session"));
		try {
			synchronized (Request.class) {
				if (httpMethod == HttpMethod.GET && graphPath.equals("me"))
					return found(new JSONObject().put("id", ME_ID).put("name", ME_NAME)
							.put("username", "standin.player").put("email", "standin.player@example.com"));
				if (httpMethod == HttpMethod.POST && graphPath.equals("me/scores")) {
					scores.put(ME_ID, Integer.parseInt(String.valueOf(parameters.get("score"))));
					return found(new JSONObject().put("success", true));
				}
				if (httpMethod == HttpMethod.GET && graphPath.equals("me/scores"))
					return found(scoreList(ME_ID));
				if (httpMethod == HttpMethod.GET && graphPath.equals(session.getApplicationId() + "/scores"))
					return found(scoreList(null));
				if (httpMethod == HttpMethod.POST && graphPath.equals("me/feed"))
					return found(new JSONObject().put("id", ME_ID + "_" + (++postCount)));
			}
		} catch (JSONException | NumberFormatException e) {
			return new Response(null, new FacebookRequestError(e.getMessage()));
		}
		// Any path or method not listed above gets this error instead of a reply from Facebook.
		return new Response(null, new FacebookRequestError("Unknown path: " + httpMethod + " " + graphPath));
	}

	/** {"data":[{"user":{"name","id"},"score"}...]}, best score first; only onlyId's when given. */
	private static JSONObject scoreList(String onlyId) throws JSONException {
		List<String> ids = new ArrayList<String>(scores.keySet());
		ids.sort((a, b) -> scores.get(b) - scores.get(a));
		JSONArray data = new JSONArray();
		for (String id : ids) {
			if (onlyId != null && !onlyId.equals(id))
				continue;
			JSONObject user = new JSONObject().put("name", names.get(id)).put("id", id);
			data.put(new JSONObject().put("user", user).put("score", scores.get(id)));
		}
		return new JSONObject().put("data", data);
	}

	private static Response found(JSONObject json) {
		return new Response(new GraphObject(json), null);
	}
}
