// Stand-in for the Intercom SDK's IntercomPushClient: recognises Intercom's pushes by their data and keeps the push token it is sent.
package io.intercom.android.sdk.push;

import android.app.Application;

import java.util.Map;

public class IntercomPushClient {
    private static String pushToken;

    /** True only for a message whose data names Intercom as its receiver. */
    public boolean isIntercomPush(Map<String, String> message) {
        return message != null && "intercom_sdk".equals(message.get("receiver"));
    }

    /** Intercom would show its own notification; the stand-in shows nothing. */
    public void handlePush(Application application, Map<String, String> message) {
    }

    public void sendTokenToIntercom(Application application, String token) {
        // The token is only kept in a static field, whereas Intercom sends it to its servers.
        pushToken = token;
    }

    /** The last push token sent to Intercom, or null. */
    public static String getPushToken() {
        return pushToken;
    }
}
