// Stand-in for the Facebook Audience Network SDK's NativeAdsManager: loadAds() loads the requested number of native ads at once.
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {
    private final Context context;
    private final String placementId;
    private final int numAdsRequested;
    private int adsLeft;
    private boolean loaded;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
        this.context = context;
        this.placementId = placementId;
        this.numAdsRequested = numAdsRequested;
    }

    public void loadAds() {
        // Loaded at once here; the SDK loads over the network and reports through a listener.
        adsLeft = numAdsRequested;
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** The next loaded ad, or null once the loaded ones are handed out. */
    public NativeAd nextNativeAd() {
        if (!loaded || adsLeft == 0) {
            return null;
        }
        adsLeft--;
        return new NativeAd(context, placementId);
    }
}
