// Stand-in for the Facebook Audience Network SDK's RewardedVideoAd: loads at once; show() shows nothing and reports it watched to the end and closed.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener> {
    public RewardedVideoAd(Context context, String placementId) {
    }

    @Override
    void reportShown(RewardedVideoAdListener listener) {
        // Plays nothing and always reports the video completed.
        listener.onLoggingImpression(this);
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoClosed();
    }
}
