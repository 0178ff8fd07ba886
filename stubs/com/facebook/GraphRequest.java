package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest (com.facebook, not served here): a /me request answers, on the
 * main looper, with the fields of the token's account (those named in the "fields" parameter, else id and name).
 * Without a token it answers with a null object.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = accessToken == null ? null : fields(accessToken.profile, parameters.getString("fields", "id,name"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse());
                }
            }
        });
    }

    // The profile's fields named in the request, e.g. "id,name,picture.type(large),email".
    private static JSONObject fields(JSONObject profile, String names) {
        JSONObject me = new JSONObject();
        try {
            for (String name : names.split(",")) {
                name = name.trim().split("[.{]")[0];
                if (profile.has(name)) {
                    me.put(name, profile.get(name));
                }
            }
            if (profile.has("id")) {
                me.put("id", profile.get("id"));
            }
        } catch (JSONException ignored) {
        }
        return me;
    }
}
