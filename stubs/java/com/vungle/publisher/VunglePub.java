// Stand-in for the Vungle SDK's VunglePub: ads load at once; playAd shows nothing and reports the ad started and watched to its end.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VunglePub {
    private static final VunglePub instance = new VunglePub();

    private final AdConfig globalAdConfig = new AdConfig();
    private final List<VungleAdEventListener> listeners = new ArrayList<>();
    private final Set<String> loadedPlacements = new HashSet<>();

    private VunglePub() {
    }

    public static VunglePub getInstance() {
        return instance;
    }

    /**
     * The app id and placements are ignored and onSuccess is always posted, whereas Vungle's init
     * can end in onFailure.
     */
    public boolean init(Context context, String appId, String[] placements, final VungleInitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
        return true;
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public void clearAndSetEventListeners(VungleAdEventListener... newListeners) {
        listeners.clear();
        listeners.addAll(Arrays.asList(newListeners));
    }

    public void clearEventListeners() {
        listeners.clear();
    }

    /**
     * Any id becomes playable and is never removed, whereas Vungle fetches the ad and may report
     * it unavailable.
     */
    public void loadAd(final String placementId) {
        loadedPlacements.add(placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (VungleAdEventListener listener : new ArrayList<>(listeners)) {
                    listener.onAdAvailabilityUpdate(placementId, true);
                }
            }
        });
    }

    public boolean isAdPlayable(String placementId) {
        return loadedPlacements.contains(placementId);
    }

    /**
     * The adConfig argument is ignored, though Vungle applies it, such as its sound setting, to
     * the ad it plays.
     */
    public void playAd(final String placementId, AdConfig adConfig) {
        final boolean playable = loadedPlacements.contains(placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (VungleAdEventListener listener : new ArrayList<>(listeners)) {
                    if (!playable) {
                        listener.onUnableToPlayAd(placementId, "No ad loaded for this placement");
                        continue;
                    }
                    listener.onAdStart(placementId);
                    listener.onAdEnd(placementId, true, false);
                }
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
