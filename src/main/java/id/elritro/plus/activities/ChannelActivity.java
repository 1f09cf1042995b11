/*
 * Shows a paginated grid of TV channels, gated behind full-screen ads when MyApplication.showAds
 * is set. The first visit of a calendar day tries a rewarded video, later visits an interstitial,
 * and a failed rewarded load also falls back to the interstitial. The channel list is built only
 * when the rewarded video is closed or the interstitial is dismissed or fails to load. Daily state
 * lives in the "ads_tv" SharedPreferences. From initChannelList on, loading follows
 * loadPageDelayed, the 1000 ms handler delay, loadChannels and the Retrofit callback, with
 * channelCall and the handler's queue cancelled by refresh and currentPage feeding the retry
 * button.
 */
package id.elritro.plus.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdsManager;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;

import id.elritro.plus.R;
import id.elritro.plus.adapters.ChannelAdapter;
import id.elritro.plus.api.ApiClient;
import id.elritro.plus.callbacks.ChannelCallback;
import id.elritro.plus.models.Channel;
import id.elritro.plus.utils.AppUtils;
import id.elritro.plus.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * The latest request only; each loadChannels replaces it, so refresh cancels just the most
     * recent call.
     */
    private Call<ChannelCallback> channelCall = null;

    private String userId;
    /**
     * count_total from the last successful response; onLoadMore compares it with the adapter's
     * item count.
     */
    private int totalCount = 0;
    /**
     * Written only by showError; the page the retry button reloads.
     */
    private int currentPage = 1;
    private List<Channel> channels;
    private ChannelAdapter adapter;
    /**
     * Main-thread handler for delayed page loads; refresh clears all of its pending callbacks.
     */
    private Handler handler = new Handler();

    private Context context = this;
    private NativeAdsManager facebookAd;
    private com.facebook.ads.AdView bannerAd;
    private AdView adView;
    private ProgressDialog progressDialog;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    Bundle analyticsParams = new Bundle();
    public String adShownFlag = "no";

    SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private String todayKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_online);

        // setupUser may call finish(), but onCreate continues, so the ad flow or channel list
        // still starts.
        setupUser();
        setupToolbar();
        trackScreen();

        // "ads_tv" holds one entry per day keyed by todayKey ("yyyy/MM/dd"
        // in the default time zone), set to "1" once that day's rewarded video has loaded. Entries
        // from earlier days are never removed.
        prefs = this.getSharedPreferences("ads_tv", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // mendapatkan tanggal hari ini
        todayKey = new SimpleDateFormat("yyyy/MM/dd").format(new Date());

        // mengecek apakah hari ini sudah ditampilkan iklan
        String adShown = prefs.getString(todayKey, "0");

        // With ads on, the progress dialog stays up until an ad loads or the interstitial fails;
        // with ads off, the list loads at once.
        if (MyApplication.showAds) {
            // Dialog progress
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Sedang memuat channel TV dan iklan...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
            setupBannerAd();

            // kalo 0 maka hari ini belum ditampilkan iklan
            if (adShown.equals("0")) {
                // No entry for today reads as "0", so the rewarded video is tried on the first
                // visit of each day.
                showRewardedVideoAd();
            }
            // kalo 1 maka hari ini sudah ditampilkan iklan
            else {
                showInterstitialAd();
            }
        } else {
            initChannelList();
        }
    }

    /**
     * Today is marked "1" only in onAdLoaded, before the video shows, so leaving mid-video still
     * counts for the day, while a failed load leaves "0" and the next visit tries the rewarded
     * video again. An error falls back to showInterstitialAd with the dialog still up.
     */
    private void showRewardedVideoAd() {
        // FB Rewarded Video Ad
        rewardedVideoAd = new RewardedVideoAd(getApplicationContext(), MyApplication.fbInterstitial2Id);
        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoCompleted() {
            }

            @Override
            public void onRewardedVideoClosed() {
                initChannelList();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // show interstitial video
                showInterstitialAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Rewarded video ad was loaded, show the ad now
                // sembunyikan dialog progress
                progressDialog.hide();

                // update adShown to 1
                prefsEditor.putString(todayKey, "1");
                // commit writes synchronously, so the mark is stored before the video starts.
                prefsEditor.commit();
                // tampilkan rewarded video ad
                rewardedVideoAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        rewardedVideoAd.setAdListener(rewardedVideoAdListener);

        rewardedVideoAd.loadAd();
    }

    /**
     * Uses the same placement id as the rewarded video; dismissal and load errors both lead to
     * initChannelList, so the list appears whether or not the ad plays.
     */
    private void showInterstitialAd() {
        interstitialAd = new InterstitialAd(this, MyApplication.fbInterstitial2Id);
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                initChannelList();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // sembunyikan dialog progress
                progressDialog.hide();
                // init channel list
                initChannelList();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed. Show the ad!
                // sembunyikan dialog progress
                progressDialog.hide();
                // tampilkan interstitial video ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        interstitialAd.setAdListener(interstitialAdListener);

        interstitialAd.loadAd();
    }

    private void setupBannerAd() {
        // Admob
        MobileAds.initialize(context, MyApplication.admobId);
        // FB banner
        LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.bannerContainer);
        bannerAd = new com.facebook.ads.AdView(this, MyApplication.fbBanner1Id, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        // Admob banner
        adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(MyApplication.admobBannerId);
        // Show banner
        AppUtils.showBannerAd(context, bannerContainer, bannerAd, adView);
    }

    /**
     * recyclerView, swipeRefresh and the adapter are assigned only here, so loadPageDelayed,
     * setRefreshing and showFailedView must not run before this method has.
     */
    private void initChannelList() {
        facebookAd = new NativeAdsManager(context, MyApplication.fbNative1Id, 1);
        facebookAd.loadAds();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_category);
        swipeRefresh.setColorSchemeResources(
                R.color.orange,
                R.color.green,
                R.color.blue,
                R.color.red
        );

        int column_count = AppUtils.getColumnCount(this, 150);
        channels = new ArrayList<>();
        GridLayoutManager lLayout = new GridLayoutManager(this, column_count);
        recyclerView.setLayoutManager(lLayout);
        recyclerView.addItemDecoration(new AppUtils.GridSpacingItemDecoration(1, dpToPx(2), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ChannelAdapter(this, recyclerView, channels);
        recyclerView.setAdapter(adapter);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cancel the in-flight or delayed request so its late response does not refill the
                // list cleared below. onFailure skips the error screen for cancelled calls.
                if (channelCall != null && channelCall.isExecuted()) {
                    channelCall.cancel();
                }
                handler.removeCallbacksAndMessages(null);
                // Refresh cancels the call, drops delayed loads and empties the adapter before
                // requesting page 1 again after the delay.
                adapter.clearChannels();
                loadPageDelayed(1);
            }
        });

        adapter.setOnLoadMoreListener(new ChannelAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int current_page) {
                // Another page loads only while the server total exceeds the adapter's item count
                // and the page is not 0; e.g. totalCount 30, 12 items and current_page 1 request
                // page 2, otherwise the null placeholders are removed.
                if (totalCount > adapter.getItemCount() && current_page != 0) {
                    loadPageDelayed(current_page + 1);
                } else {
                    adapter.removeNullChannels();
                }
            }
        });

        adapter.setOnItemClickListener(new ChannelAdapter.OnChannelClickListener() {
            @Override
            public void onItemClick(View view, Channel obj, int position) {
                // A case-sensitive match on "SBS" in the name sends the URL to an ACTION_VIEW
                // intent for the system to open; every other channel opens YoutubeActivity with
                // the URL in the "url" extra.
                if (obj.channel_name.contains("SBS")) {
                    // with intent
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(obj.channel_url));
                    startActivity(intent);
                } else {
                    // YoutubeActivity
                    Intent intent = new Intent(context, YoutubeActivity.class);
                    intent.putExtra("url", obj.channel_url);
                    context.startActivity(intent);
                }
            }
        });

        // on first time display view for first page
        showFailedView(false);
        // The first page skips the 1000 ms delay that refresh, load more and retry use.
        loadChannels(1);
    }

    private void loadChannels(final int current_page) {
        setRefreshing(true);
        // Arguments are AppUtils.decrypt of a constant string, the app signature, the page and
        // MyApplication.loadMoreCount; no category filter is sent.
        channelCall = ApiClient.createService().getTvChannels(
                AppUtils.decrypt("HhWqBRiWjjA+Jk9+7ydduNjt4c+43Dt7TQq2lAloF7yzsvqfbw474wJhVKnqPGrF"),
                AppUtils.getAppSignature(context), current_page, MyApplication.loadMoreCount);
        channelCall.enqueue(new Callback<ChannelCallback>() {
            @Override
            public void onResponse(Call<ChannelCallback> call, Response<ChannelCallback> response) {
                ChannelCallback resp = response.body();
                // This endpoint signals success with status "ok", and the channels come in
                // resp.posts.
                if (resp != null && resp.status.equals("ok")) {
                    totalCount = resp.count_total;
                    showChannels(resp.posts);
                } else {
                    // An alert dialog appears first, then the error screen for this page.
                    MyApplication.showAlertDialog("Fail di status tidak ok", context);
                    showError(current_page);
                }
            }

            @Override
            public void onFailure(Call<ChannelCallback> call, Throwable t) {
                MyApplication.showAlertDialog("Fail di: " + t.getMessage().toString(), context);
                // The error screen is skipped for calls cancelled by refresh, so the reload
                // started there keeps control of the screen.
                if (!call.isCanceled()) {
                    showError(current_page);
                }
            }
        });
    }

    /**
     * Items are appended even when empty. An empty grid, after an empty first page, is hidden
     * behind the failed view; an empty later page keeps the channels already shown.
     */
    private void showChannels(List<Channel> items) {
        adapter.appendChannels(items);
        showFailedView(false);
        if (adapter.getItemCount() == 0) {
            MyApplication.showAlertDialog("failed karna size nya 0", context);
            showFailedView(true);
        }
        setRefreshing(false);
    }

    private void showError(final int current_page) {
        // Saves the failing page for retry; e.g. a failed page 2 makes retry call
        // loadPageDelayed(2).
        currentPage = current_page;
        adapter.removeNullChannels();
        setRefreshing(false);

        // Connectivity at the moment of failure picks the image and wording shown.
        if (NetworkUtils.isConnected(context)) {
            // connected, but the request failed
            showErrorState(true,
                    ContextCompat.getDrawable(context, R.drawable.ic_ghost),
                    "Opppsss!",
                    "Something went wrong!, please try again!");
        } else {
            // no internet error message
            showErrorState(true,
                    ContextCompat.getDrawable(context, R.drawable.img_no_internet_satellite),
                    "Whoops!",
                    "No internet connections found. Check your connection or try again");
        }

        setRefreshing(false);
    }

    /**
     * Shows the spinner at once and starts the request 1000 ms later on the activity's main-thread
     * Handler, whose pending loads pull to refresh drops.
     */
    private void loadPageDelayed(final int current_page) {
        showFailedView(false);
        if (current_page == 1) {
            setRefreshing(true);
        } else {
            // load more item
            setRefreshing(true);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadChannels(current_page);
            }
        }, 1000);
    }

    private void setRefreshing(final boolean refreshing) {
        if (!refreshing) {
            swipeRefresh.setRefreshing(refreshing);
        } else {
            // Turning the spinner on is posted so it runs after pending view work such as layout;
            // turning it off is immediate.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(refreshing);
                }
            });
        }
    }

    private void showFailedView(boolean show) {
        // Only toggles visibility; the failed layout keeps the text and image showErrorState last
        // set.
        View lyt_failed = findViewById(R.id.lyt_failed);

        if (show) {
            recyclerView.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_failed.setVisibility(View.GONE);
        }
    }

    private void showErrorState(boolean show, Drawable drawable, String title, String message) {
        setRefreshing(false);
        View lyt_failed = findViewById(R.id.lyt_failed);
        TextView error_title = (TextView) findViewById(R.id.error_title);
        TextView error_description = (TextView) findViewById(R.id.error_description);
        ImageView error_image = (ImageView) findViewById(R.id.error_image);
        AppCompatButton bt_retry = (AppCompatButton) findViewById(R.id.bt_retry);
        // Replaced on every error; reads currentPage at click time.
        bt_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPageDelayed(currentPage);
            }
        });

        if (show) {
            error_title.setText(title);
            error_description.setText(message);
            error_image.setImageDrawable(drawable);
            recyclerView.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_failed.setVisibility(View.GONE);
        }
    }

    /**
     * Rounds the density-scaled value; e.g. 2 dp at density 1.5 gives 3 px.
     */
    public int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    private void trackScreen() {
        MyApplication.tracker.setScreenName("TV Online");
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        MyApplication.logFacebookEventWithBundle("TV Online", analyticsParams, this);
        // The Firebase event carries the user id where CategoryDetailActivity passes a category
        // name.
        MyApplication.logFirebaseEvent("TV Online", MyApplication.userId);
    }

    /**
     * Fills the analytics bundle trackScreen sends; a user id of "0" opens WelcomeActivity and
     * finishes this screen.
     */
    public void setupUser() {
        userId = MyApplication.userId;
        String userEmail = MyApplication.userEmail;
        String userName = MyApplication.userName;
        analyticsParams.putString("user_id", userId);
        analyticsParams.putString("user_name", userName);
        analyticsParams.putString("user_email", userEmail);

        // jika belum punya user id, lempar ke halaman welcome
        if (userId.equals("0")) {
            Intent intent = new Intent(context, WelcomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // The title is fixed, since this screen takes no extras from its intent.
            getSupportActionBar().setTitle("TV Online Korea");
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Only the two banner views are destroyed here, each only if created, which happens only
        // when ads are on.
        if (bannerAd != null) bannerAd.destroy();
        if (adView != null) adView.destroy();
        super.onDestroy();
    }
}
