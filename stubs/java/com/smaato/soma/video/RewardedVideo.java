// Stand-in for the Smaato SOMA SDK's RewardedVideo: loads at once; show() shows nothing and reports it started, watched to the end and closed.
package com.smaato.soma.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;

public class RewardedVideo {
    private final AdSettings adSettings = new AdSettings();
    private RewardedVideoListener listener;
    private boolean ready;

    public RewardedVideo(Context context) {
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        this.listener = listener;
    }

    public void asyncLoadNewBanner() {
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
                    listener.onWillShow();
                    listener.onRewardedVideoStarted();
                    listener.onFirstQuartileCompleted();
                    listener.onSecondQuartileCompleted();
                    listener.onThirdQuartileCompleted();
                    listener.onRewardedVideoCompleted();
                    listener.onWillClose();
                }
            }
        });
    }
}
