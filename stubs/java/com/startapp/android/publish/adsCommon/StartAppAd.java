// Stand-in for the StartApp SDK's StartAppAd: a full-screen ad that loads at once and reports it; showAd() shows nothing.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {
    public enum AdMode {
        FULLPAGE,
        OFFERWALL
    }

    private boolean loaded;

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public static void disableAutoInterstitial() {
    }

    /**
     * The ad mode is ignored and onFailedToReceiveAd is never called, whereas StartApp's load can
     * fail.
     */
    public boolean loadAd(AdMode adMode, final AdEventListener listener) {
        loaded = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onReceiveAd(StartAppAd.this);
            }
        });
        return true;
    }

    public boolean showAd() {
        boolean shown = loaded;
        loaded = false;
        return shown;
    }
}
