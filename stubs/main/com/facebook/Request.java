// Stand-in for the Facebook SDK 3.x Request: there is no Graph server here, so requests are
// answered on the main thread from an in-memory graph, a map from path to JSON object that a run
// or a test fills.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class Request {

	public static final Map<String, JSONObject> graph = new ConcurrentHashMap<String, JSONObject>();

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final HttpMethod httpMethod;
	private final Callback callback;

	/**
	 * parameters is dropped in this stub, unlike the SDK, which sends it with the request.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "/me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject me = response.getGraphObject();
				callback.onCompleted(me == null ? null : new GraphUser(me.getInnerJSONObject()), response);
			}
		});
	}

	/**
	 * Returns nothing in this stub, whereas the SDK returns a RequestAsyncTask.
	 */
	public void executeAsync() {
		executeBatchAsync(this);
	}

	public static void executeBatchAsync(Request... requests) {
		executeBatchAsync(Arrays.asList(requests));
	}

	public static void executeBatchAsync(final Collection<Request> requests) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Request request : requests) {
					request.callback.onCompleted(request.execute());
				}
			}
		});
	}

	private Response execute() {
		JSONObject body = null;
		if (session != null && session.isOpened()) {
			body = httpMethod == HttpMethod.DELETE ? graph.remove(graphPath) : graph.get(graphPath);
		}
		if (body == null) {
			return new Response(null, new FacebookRequestError("Nothing at " + graphPath + " for this session"));
		}
		return new Response(new GraphObject(body), null);
	}
}
