// Stand-in for the Smaato SOMA SDK's Video: loads at once; show() shows nothing and reports shown and closed.
package com.smaato.soma.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;

public class Video {
    private final AdSettings adSettings = new AdSettings();
    protected VASTAdListener listener;
    private boolean ready;

    public Video(Context context) {
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setVastAdListener(VASTAdListener listener) {
        this.listener = listener;
    }

    public void asyncLoadNewBanner() {
        // Ready at once with no download; the SDK fetches a VAST video and may report
        // onFailedToLoadAd.
        ready = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReadyToShow();
                }
            }
        });
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    reportShown();
                }
            }
        });
    }

    /** What the video tells its listener once it has been shown to its end. */
    void reportShown() {
        listener.onWillShow();
        listener.onWillClose();
    }
}
