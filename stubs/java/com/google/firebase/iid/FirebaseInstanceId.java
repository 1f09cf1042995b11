// Stand-in for Firebase's FirebaseInstanceId: one random token per install, kept in the app's preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    /** The action the app's FirebaseInstanceIdService is registered for in the manifest. */
    public static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        if (token != null) {
            return token;
        }
        Context context = currentApplication();
        SharedPreferences prefs = context == null ? null
                : context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        token = prefs == null ? null : prefs.getString("token", null);
        if (token == null) {
            // A random id made on the device, where the SDK gets its token from Firebase servers.
            token = UUID.randomUUID().toString();
            if (prefs != null) {
                prefs.edit().putString("token", token).apply();
                try {
                    // Starts the app's service directly in place of the SDK's own refresh event.
                    context.startService(new Intent(ACTION_TOKEN_REFRESH).setPackage(context.getPackageName()));
                } catch (RuntimeException e) {
                    // No service registered, or the app may not start one now: the token stays as it is.
                }
            }
        }
        return token;
    }

    /** The running app, which the real SDK finds through its own provider; null before it is created. */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
