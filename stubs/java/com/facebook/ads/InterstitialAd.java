// Stand-in for the Facebook Audience Network SDK's InterstitialAd: loads at once; show() shows nothing and reports shown and dismissed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
    }

    @Override
    void reportShown(InterstitialAdListener listener) {
        // Dismissed at once; the SDK waits for the user to close it.
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        listener.onInterstitialDismissed(this);
    }
}
