// Stand-in for the Smaato SOMA SDK's RewardedVideo: loads at once; show() shows nothing and reports it started, watched to the end and closed.
package com.smaato.soma.video;

import android.content.Context;

public class RewardedVideo extends Video {
    public RewardedVideo(Context context) {
        super(context);
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        setVastAdListener(listener);
    }

    @Override
    void reportShown() {
        RewardedVideoListener rewarded = (RewardedVideoListener) listener;
        // Plays nothing; every show reports all quartiles and completion.
        rewarded.onWillShow();
        rewarded.onRewardedVideoStarted();
        rewarded.onFirstQuartileCompleted();
        rewarded.onSecondQuartileCompleted();
        rewarded.onThirdQuartileCompleted();
        rewarded.onRewardedVideoCompleted();
        rewarded.onWillClose();
    }
}
