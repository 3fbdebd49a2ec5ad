// Stand-in for the Facebook SDK's GraphRequest: /me answers the local user, /me/friends an empty list.
package com.facebook;

import android.os.Bundle;

import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken mToken;
	private final Consumer<GraphResponse> mCallback;

	private GraphRequest(AccessToken token, Consumer<GraphResponse> callback) {
		mToken = token;
		mCallback = callback;
	}

	public static GraphRequest newMeRequest(final AccessToken token, final GraphJSONObjectCallback callback) {
		return new GraphRequest(token, r -> callback.onCompleted(r.getError() != null ? null : new JSONObject(Map.of(
				"id", token.userId, "name", "Local Player", "first_name", "Local", "last_name", "Player")), r));
	}

	public static GraphRequest newMyFriendsRequest(AccessToken token, final GraphJSONArrayCallback callback) {
		return new GraphRequest(token, r -> callback.onCompleted(r.getError() != null ? null : new JSONArray(), r));
	}

	/**
	 * This stub ignores the parameters, whereas the Facebook SDK sends them with the request.
	 */
	public void setParameters(Bundle parameters) {
	}

	void execute() {
		mCallback.accept(new GraphResponse(mToken == AccessToken.getCurrentAccessToken() ? null : new FacebookRequestError()));
	}
}
