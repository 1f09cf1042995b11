/*
 * Reacts to a refreshed Firebase registration token. It fetches the new token, logs it, records a
 * "Token Refresh" Facebook event through MyApplication and hands the token to Intercom's push
 * client so Intercom pushes can reach this device. The callback runs on each token change, so
 * these steps repeat every time the token changes.
 */
package id.elritro.plus.fcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import id.elritro.plus.activities.MyApplication;

import io.intercom.android.sdk.push.IntercomPushClient;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private Context context = this;
    private Bundle userInfo = new Bundle();


    //tag
    private static final String TAG = "MyFirebaseIIDService";
    /**
     * One Intercom client per service instance; it receives the application, not the service, as
     * its context.
     */
    private final IntercomPushClient intercomClient = new IntercomPushClient();

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Displaying token on logcat

        Log.d(TAG, "Refreshed token: " + refreshedToken);

        userInfo.putString("user_id", MyApplication.userId);
        userInfo.putString("user_name", MyApplication.userName);
        userInfo.putString("user_email", MyApplication.userEmail);
        userInfo.putString("new_token", refreshedToken);

        MyApplication.logFacebookEvent("Token Refresh", context);

        storeToken(refreshedToken);

        //intercom register push
        intercomClient.sendTokenToIntercom(getApplication(), refreshedToken);
    }

    private void storeToken(String token) {

    }
}
