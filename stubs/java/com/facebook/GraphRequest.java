// Stand-in for the Facebook SDK's GraphRequest: answers /me from the account its AccessToken carries, limited to the requested "fields".
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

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
        // Answers from the token's own fields with no network call, where the SDK sends the
        // request to Graph.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = executeAndWait();
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse executeAndWait() {
        if (accessToken == null) {
            return new GraphResponse(null, "An active access token must be used to query information about the current user.");
        }
        try {
            JSONObject me = accessToken.toMe();
            String fields = parameters.getString("fields");
            // Without a fields parameter every field the token has is kept, whereas Graph answers
            // /me with only id and name by default.
            if (fields != null) {
                List<String> wanted = Arrays.asList(fields.replace(" ", "").split(","));
                JSONArray names = me.names();
                for (int i = 0; i < names.length(); i++) {
                    if (!names.getString(i).equals("id") && !wanted.contains(names.getString(i))) {
                        me.remove(names.getString(i));
                    }
                }
            }
            return new GraphResponse(me, null);
        } catch (JSONException e) {
            return new GraphResponse(null, e.getMessage());
        }
    }
}
