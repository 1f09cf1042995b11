// Stand-in for the Facebook SDK's AccessToken: the signed-in account, which only a caller (a test) hands in with setCurrentAccessToken; it carries the fields Graph answers /me with.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final String name;
    private final String email;
    private final Integer ageMin;
    private final Integer ageMax;

    /** The account's fields; a null name, email or age bound is one the account does not share. */
    public AccessToken(String token, String userId, String name, String email, Integer ageMin, Integer ageMax) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.ageMin = ageMin;
        this.ageMax = ageMax;
    }

    /**
     * Returns only what setCurrentAccessToken last stored, null until then; the SDK also restores
     * a cached token from an earlier session.
     */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    /** The account as the Graph /me node: id, name, email and age_range {min, max}. */
    JSONObject toMe() throws JSONException {
        JSONObject me = new JSONObject();
        me.put("id", userId);
        me.putOpt("name", name);
        me.putOpt("email", email);
        if (ageMin != null || ageMax != null) {
            JSONObject ageRange = new JSONObject();
            ageRange.putOpt("min", ageMin);
            ageRange.putOpt("max", ageMax);
            me.put("age_range", ageRange);
        }
        return me;
    }
}
