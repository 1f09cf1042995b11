/*
 * Shows two Audience Network ads on one screen: a banner 50 dp high in bannerContainer and an
 * instream video in ad_unit. The banner is built and loaded in onCreate. The video waits until
 * ad_unit has been laid out, because its size is the container's measured pixels converted to dp.
 * A load error from either ad appears as an alert dialog. onDestroy releases only the video ad.
 */
package id.elritro.plus.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InstreamVideoAdListener;
import com.facebook.ads.InstreamVideoAdView;

import id.elritro.plus.R;

public class FBinstream extends AppCompatActivity {

    Context context = FBinstream.this;
    private AdView bannerAd;
    private InstreamVideoAdView instreamAd;

    private String bannerPlacementId = "YOUR_BANNER_PLACEMENT_ID";

    LinearLayout adUnitContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tes);

        loadBannerAd();
        // The video ad takes its size from its container, which has one only once laid out.
        findViewById(R.id.ad_unit).post(new Runnable() {
            @Override
            public void run() {
                loadInstreamAd();
            }
        });
    }

    /**
     * Divides pixels by screen density and drops the fraction. For example, 1080 px at density 3.0
     * gives 360 dp, and 1000 px at density 3.0 gives 333 dp.
     */
    private int toDp(int px) {
        return (int) (px / getResources().getDisplayMetrics().density);
    }

    private void loadBannerAd() {
        // Create the banner and add it to its container
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.bannerContainer);
        // BANNER_HEIGHT_50 fixes the height while the banner fills the container's width.
        bannerAd = new AdView(this, bannerPlacementId, AdSize.BANNER_HEIGHT_50);
        adContainer.addView(bannerAd);
        bannerAd.loadAd();
        bannerAd.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                // Any banner load error shows an alert with the SDK's message.
                MyApplication.showAlertDialog("Iklan can't load : "+error.getErrorMessage(),context);
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    private void loadInstreamAd() {
        // Instantiate the ad unit container.
        adUnitContainer = (LinearLayout) findViewById(R.id.ad_unit);

        // Instantiate the instream video ad using the video placement ID.
        instreamAd = new InstreamVideoAdView(this, "YOUR_INSTREAM_PLACEMENT_ID", new AdSize(
                toDp(adUnitContainer.getMeasuredWidth()),
                toDp(adUnitContainer.getMeasuredHeight())));

        instreamAd.setAdListener(new InstreamVideoAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Add the ad to the UI and begin playing.
                adUnitContainer.addView(instreamAd);
                // The view joins the layout only after it has loaded, so an empty ad area never
                // shows; show() then starts playback.
                instreamAd.show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                MyApplication.showAlertDialog("Video can't load : "+adError.getErrorMessage(),context);
            }

            @Override
            public void onAdVideoComplete(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Load the ad to enable playback.
        instreamAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        // onDestroy may run before the posted runnable has created the video ad, so instreamAd can
        // still be null.
        if (instreamAd != null) {
            instreamAd.destroy();
        }
        super.onDestroy();
    }
}
