// Stand-in part shared by the Facebook Audience Network SDK's full-screen ads (InterstitialAd, RewardedVideoAd):
// loads at once; show() shows nothing and reports what the ad reports once seen to its end.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class FullScreenAd<L extends AdListener> implements Ad {
    protected L listener;
    private boolean loaded;

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        loaded = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(FullScreenAd.this);
                }
            }
        });
    }

    public boolean show() {
        // Nothing is displayed: a loaded ad is used up at once and its listener told it was seen
        // to its end, where the SDK opens a full-screen activity.
        if (!loaded) {
            return false;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    reportShown(listener);
                }
            }
        });
        return true;
    }

    /** What the ad tells its listener once it has been shown to its end. */
    abstract void reportShown(L listener);

    @Override
    public void destroy() {
        loaded = false;
        listener = null;
    }
}
