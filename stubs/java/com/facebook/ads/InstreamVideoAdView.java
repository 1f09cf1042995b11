// Stand-in for the Facebook Audience Network SDK's InstreamVideoAdView: an empty view that loads at once; show() reports the video played to its end.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class InstreamVideoAdView extends FrameLayout implements Ad {
    private InstreamVideoAdListener listener;
    private boolean loaded;

    public InstreamVideoAdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(InstreamVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        loaded = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(InstreamVideoAdView.this);
                }
            }
        });
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        // Reports an impression and video complete with nothing played; the SDK's view plays the
        // video and calls back only as it ends.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoggingImpression(InstreamVideoAdView.this);
                    listener.onAdVideoComplete(InstreamVideoAdView.this);
                }
            }
        });
        return true;
    }

    @Override
    public void destroy() {
        loaded = false;
        listener = null;
    }
}
