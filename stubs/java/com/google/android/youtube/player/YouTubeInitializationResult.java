// Stand-in for the YouTube Android Player API's YouTubeInitializationResult: how initialising a player ended (the stand-in always succeeds).
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    /**
     * Only value here; the API also has failure values.
     */
    SUCCESS;

    public boolean isUserRecoverableError() {
        return false;
    }

    /** A dialog that names the result; nothing is installed from it. */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(name()).create();
    }
}
