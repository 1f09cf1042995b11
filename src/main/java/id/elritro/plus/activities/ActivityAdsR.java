/*
 * Shows one ad before playback and, once a reward is granted, records it in preferences and opens
 * gdrive_stream with the cookies, streaming and file_name extras this activity was launched with.
 * onCreate reads those extras and calls loadAds, which picks the first ad. Failures cascade from
 * the Facebook rewarded ad to the AdMob rewarded ad, then to the Facebook interstitial, and
 * finally to an alert dialog. All listeners share the rewarded flag: it keeps one completion or
 * click from granting twice, and it decides whether a close or exit counts as a failure.
 */
package id.elritro.plus.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityAdsR extends AppCompatActivity {

    /**
     * Initialised to the activity itself at construction, so the dialog, the ad SDKs and the
     * listeners all use this activity as their context.
     */
    Context context = this;
    //global var
    ProgressDialog progressDialog;

    String cookies, streaming, fileName;

    //reward var
    private com.facebook.ads.RewardedVideoAd fbRewardedAd;
    private RewardedVideoAd rewardedVideoAd;
    private InterstitialAd fbInterstitialAd;


    private String rewardDateKey;
    private String todayDate;
    private String prefName = "catatan_iklan_fast_plus";
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Set true when any listener grants the reward; the AdMob and interstitial close or leave
     * callbacks reset it to false after deciding whether the user failed.
     */
    private Boolean rewarded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //global var
        progressDialog = new ProgressDialog(context);

        //ambil data dari bundle intent
        cookies = getIntent().getStringExtra("cookies");
        streaming = getIntent().getStringExtra("streaming");
        fileName = getIntent().getStringExtra("file_name");

        //setup
        loadAds();
    }

    private void loadAds() {
        //default setup progress
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Sedang memuat iklan...");
        showProgress();

        // With dontUseAdmob set, Facebook is always used and rewardShown is left alone. Otherwise
        // the stored value is flipped before the ad loads, so launches alternate: "fb" now loads
        // Facebook and stores "admob" for next time, even if this load then fails.
        if (MyApplication.dontUseAdmob) {
            loadFbRewardedAd();
        } else {
            if (MyApplication.rewardShown.equals("fb")) {
                MyApplication.log("reward fb");
                loadFbRewardedAd();
                MyApplication.setRewardShownGlobal("admob");
            } else {
                MyApplication.log("reward admob");
                loadAdmobRewardedAd();
                MyApplication.setRewardShownGlobal("fb");
            }
        }
    }

    private void loadFbRewardedAd() {
        // The listener must be attached before loadAd at the end of this method, or the load
        // callbacks would be missed.
        fbRewardedAd = new com.facebook.ads.RewardedVideoAd(context, MyApplication.fbInterstitial2Id);
        fbRewardedAd.setAdListener(new com.facebook.ads.RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoCompleted() {
                // A click may already have granted the reward.
                if (!rewarded) {
                    rewarded = true;
                    onRewardGranted();
                }
            }

            @Override
            public void onRewardedVideoClosed() {

            }

            // Any Facebook error falls through to AdMob, which has its own fallback.
            @Override
            public void onError(Ad ad, AdError error) {
                //load iklan cadangan
                loadAdmobRewardedAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The spinner is hidden first so it does not sit over the ad that show opens.
                hideProgress();
                fbRewardedAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A click counts as earning the reward, under the same guard as completion, so
                // clicking and then finishing grants once.
                if (!rewarded) {
                    rewarded = true;
                    onRewardGranted();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        fbRewardedAd.loadAd();
    }

    private void loadAdmobRewardedAd() {
        // The instance comes from MobileAds for this context, and its listener is replaced each
        // time this method runs.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Here the flag is set and the reward granted without checking it first.
                rewarded = true;
                onRewardGranted();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                //trigger if user click advertise
                if (!rewarded) {
                    onRewardFailed();
                    hideProgress();
                }
                rewarded = false;
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // A close before onRewarded means the video was cut short; after a reward, the
                // close only resets the flag and hides the spinner.
                if (!rewarded) {
                    onRewardFailed();
                    hideProgress();
                }
                rewarded = false;
                hideProgress();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                //load iklan cadangan
                loadFbInterstitial();
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                hideProgress();
                rewardedVideoAd.show();
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }
        });
        rewardedVideoAd.loadAd(MyApplication.admobRewardId, new AdRequest.Builder().build());
    }

    private void loadFbInterstitial() {
        // An interstitial has no completion event, so in onAdClicked below a click is the only way
        // this path grants the reward.
        fbInterstitialAd = new InterstitialAd(this, MyApplication.fbInterstitial1Id);
        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dismissing without having clicked counts as a failure.
                if (!rewarded) {
                    onRewardFailed();
                }
                rewarded = false;
            }

            @Override
            public void onError(Ad ad, AdError error) {
                hideProgress();
                MyApplication.showAlertDialog("kami tidak dapat memuat iklan, silahakan coba kembali, atau upgrade akun kamu ke premium", context);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                hideProgress();
                fbInterstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Each click grants again, because the flag is not checked first.
                rewarded = true;
                onRewardGranted();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }


        });
        fbInterstitialAd.loadAd();
    }

    /**
     * Writes "1" under a key made from today's date in yyyy/MM/dd form into the prefName file,
     * then shows a toast and starts gdrive_stream.
     */
    private void onRewardGranted() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        todayDate = sdf.format(new Date());

        prefs = getSharedPreferences(prefName, MODE_PRIVATE);
        prefsEditor = prefs.edit();

        SimpleDateFormat sdfz = new SimpleDateFormat("yyyy/MM/dd");
        this.rewardDateKey = sdfz.format(new Date());
        prefsEditor.putString(this.rewardDateKey, "1");

        // commit writes synchronously, so the entry is on disk before the next activity is
        // started.
        prefsEditor.commit();

        Toast.makeText(this, "Reward berhasil!!!, kamu sudah bisa nonton sepuasnya menggunakan fast+ untuk hari ini!", Toast.LENGTH_LONG).show();

        // The three launch extras are forwarded unchanged; this activity is not finished and stays
        // on the back stack.
        Intent intent = new Intent(context, gdrive_stream.class);
        intent.putExtra("cookies", cookies);
        intent.putExtra("streaming", streaming);
        intent.putExtra("file_name", fileName);
        context.startActivity(intent);
    }


    /**
     * Only informs the user with a toast and an alert; nothing is reloaded or retried.
     */
    private void onRewardFailed() {
        //beri kabar ulang
        Toast.makeText(this, "Reward Gagal!!!, silahkan coba kembali", Toast.LENGTH_LONG).show();
        MyApplication.showAlertDialog("reward kamu gagal,! biasanya ini terjadi karna kamu menutup iklan video atau kamu tidak mengeklik iklan banner!", context);
    }

    private void showProgress() {
        // The guard makes repeated calls harmless, since several callbacks on different paths may
        // show or hide the dialog in turn.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // fbRewardedAd stays null when the AdMob path ran first, hence the check.
        if (fbRewardedAd != null) {
            fbRewardedAd.destroy();
        }
    }
}
