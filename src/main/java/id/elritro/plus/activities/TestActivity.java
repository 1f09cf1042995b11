/*
 * Shows the tes layout and at once starts loading a rewarded video ad with fixed publisher and
 * ad-space ids. The listener shows the ad as soon as it reports ready, so playback needs no user
 * action. It raises an alert through MyApplication.showAlertDialog when loading fails or the video
 * completes, and it ignores every other playback event.
 */
package id.elritro.plus.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.smaato.soma.video.RewardedVideo;
import com.smaato.soma.video.RewardedVideoListener;

import id.elritro.plus.R;

public class TestActivity extends AppCompatActivity {

    RewardedVideo rewardedVideo;
    /**
     * Captured when the activity is constructed so the anonymous listener can pass it to
     * MyApplication.showAlertDialog.
     */
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tes);
        // The ad request is issued on every onCreate, so recreating the activity, for example on
        // rotation, starts a new load.
        loadRewardedVideo();
    }

    private void loadRewardedVideo(){
        rewardedVideo = new RewardedVideo(context);
        rewardedVideo.getAdSettings().setPublisherId(1100041980);
        rewardedVideo.getAdSettings().setAdspaceId(130561579);
        // The listener is registered before asyncLoadNewBanner is called, so the ready and failure
        // callbacks of this load reach it.
        rewardedVideo.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onReadyToShow() {
                // Showing straight from the ready callback means the video starts as soon as
                // loading finishes.
                rewardedVideo.show();
            }

            @Override
            public void onFailedToLoadAd() {
                MyApplication.showAlertDialog("Reward gagal di muat",context);
            }

            @Override
            public void onWillOpenLandingPage() {

            }

            @Override
            public void onWillShow() {

            }

            @Override
            public void onWillClose() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onFirstQuartileCompleted() {

            }

            @Override
            public void onSecondQuartileCompleted() {

            }

            @Override
            public void onThirdQuartileCompleted() {

            }

            @Override
            public void onRewardedVideoCompleted() {
                // The completion callback is where the reward alert is raised; the quartile and
                // open/close events above do nothing.
                MyApplication.showAlertDialog("Reward berhasil!!",context);
            }
        });

        rewardedVideo.asyncLoadNewBanner();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
