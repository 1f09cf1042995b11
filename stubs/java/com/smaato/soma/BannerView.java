// Stand-in for the Smaato SOMA SDK's BannerView: an empty banner view whose every load succeeds at once and is reported to its listeners.
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends FrameLayout implements AdDownloaderInterface {
    private final AdSettings adSettings = new AdSettings();
    private final List<AdListenerInterface> listeners = new ArrayList<>();

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setLocationUpdateEnabled(boolean enabled) {
    }

    /** Seconds between reloads; the stand-in loads only when asked. */
    public void setAutoReloadFrequency(int seconds) {
    }

    public void addAdListener(AdListenerInterface listener) {
        listeners.add(listener);
    }

    public void asyncLoadNewBanner() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Every request succeeds here with no network call; the SDK downloads a banner and
                // may report ERROR with its code and message.
                ReceivedBannerInterface banner = new ReceivedBannerInterface() {
                    @Override
                    public BannerStatus getStatus() {
                        return BannerStatus.SUCCESS;
                    }

                    @Override
                    public String getErrorCode() {
                        return "NO_ERROR";
                    }

                    @Override
                    public String getErrorMessage() {
                        return "";
                    }
                };
                for (AdListenerInterface listener : new ArrayList<>(listeners)) {
                    listener.onReceiveAd(BannerView.this, banner);
                }
            }
        });
    }
}
