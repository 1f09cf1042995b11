/*
 * Shows the detail screen for one title. onCreate reads the intent extras and starts Volley and
 * Retrofit requests for the description, favorite state, soundtrack card, cast and related titles;
 * with ads enabled it also sets up banners, interstitials and reward providers. The m_detail.php
 * reply fills the stream fields, and updateEpisodeControls then either shows the play button for a
 * movie (type "1") or loads an episode spinner whose choice refetches per-episode stream fields. A
 * play tap passes through showStreamingOptions, generatePlayLink and showQualityDialog to
 * handlePlayChoice, which opens a player or browser, or first demands a reward that is recorded
 * per day in SharedPreferences.
 */
package id.elritro.plus.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.analytics.HitBuilders;
import com.smaato.soma.AdDimension;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;
import com.smaato.soma.video.RewardedVideo;
import com.smaato.soma.video.RewardedVideoListener;
import com.smaato.soma.video.VASTAdListener;
import com.smaato.soma.video.Video;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.Mrec;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import id.elritro.plus.R;
import id.elritro.plus.adapters.ArtistAdapter;
import id.elritro.plus.adapters.SideMoviesAdapter;
import id.elritro.plus.api.ApiClient;
import id.elritro.plus.callbacks.ArtistCallback;
import id.elritro.plus.callbacks.MoviesCallback;
import id.elritro.plus.models.Artist;
import id.elritro.plus.models.Movies;
import id.elritro.plus.models.Recent;
import id.elritro.plus.util.DatabaseHelper;
import id.elritro.plus.utils.AppUtils;
import id.elritro.plus.utils.RequestQueueManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Screen for a single title, keyed by the m_id extra. Most state lives in mutable fields that
 * network callbacks write on the main thread and later click handlers read, so the stream URLs,
 * cookies and chosen quality are always those of the most recent successful reply.
 */
public class MovieDetailActivity extends AppCompatActivity {


    /**
     * The poster URL read here is reused by saveToRecent and restored as the header image when the
     * spinner returns to its prompt entry.
     */
    private String hits;
    private String image;
    private String favoriteCount;
    /**
     * Filled by initVungle from Vungle's global config with sound turned on. initVungle only runs
     * when ads are enabled, so otherwise this stays null when playVungleReward passes it to
     * playAd.
     */
    AdConfig vungleAdConfig;

    private TextView ownAdTitle, ownAdBody, ownAdInfo;
    private ImageView ownAdIcon, ownAdImage;
    private Button ownAdButton;
    private LinearLayout ownAdUnit;
    /**
     * Download and player file name. It defaults to the title plus ".mp4" and is rewritten when an
     * episode loads, so the download buttons pass the name of the last episode fetched.
     */
    private String fileName = "";
    /**
     * Opened on the adPrefsName file by initPreferences. It holds the movie view counter and one
     * "1" flag per stream type per day once a reward was earned; onCreate must call
     * initPreferences before updateViewCount uses the editor.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * dayKey is appended to streamType to form the reward flag key, for example "normal" followed
     * by today's yyyy/MM/dd. On the next calendar day the key differs, so the stored flag no
     * longer matches and the reward has to be earned again.
     */
    private String dateKey, dayKey;
    /**
     * Behavior of the persistent bottom_sheet view. showPlayOptionsSheet collapses it before
     * opening the modal play-options sheet.
     */
    private BottomSheetBehavior bottomSheet;
    private BottomSheetDialog playOptionsDialog;
    private View bottomSheetView;
    private SideMoviesAdapter moviesAdapter;
    private List<Movies> randomMovies;
    private ArtistAdapter artistAdapter;
    private List<Artist> artists;
    /**
     * The rewarded-ad objects below are created on demand by the reward flow and replaced on each
     * new request.
     */
    private RewardedVideoAd admobRewardAd;
    private AlertDialog alertDialog;
    private com.facebook.ads.RewardedVideoAd fbRewardAd;
    /**
     * Preloaded AdMob interstitial. loadInterstitialAd replaces this reference each time it runs.
     * The play paths test isLoaded() on it, and those paths only run when ads are enabled, which
     * is when onCreate created it.
     */
    private InterstitialAd interstitialAd;
    /**
     * One-off interstitial requested when the preloaded one is not ready at tap time. Its listener
     * shows the play options whether it loads or fails.
     */
    private InterstitialAd loadingInterstitialAd;
    /**
     * Database helper, replaced on each saveToRecent call, which reads and writes the recently
     * watched list.
     */
    private DatabaseHelper database;
    private Recent recentEntry;
    private CardView ownAdCard;
    /**
     * Single shared progress dialog. toggleFavorite, click_img_play and playAlternativeAfterAd
     * each replace it with a fresh instance, so showProgress and hideProgress act on whichever
     * instance is current when they run.
     */
    private ProgressDialog progressDialog;
    private AdView adView;
    private NativeAd facebookInterstitial, facebookInterstitialSecond;
    private com.facebook.ads.AdView facebookAd;
    private ProgressBar ownAdProgress;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * movieType "1" marks a single movie; any other value is treated as an episodic title.
     * category is matched against "18+" by checkAgeRestriction.
     */
    private String movieId, movieTitle, movieType, category;
    private Context context = this;
    private Activity activity = this;
    ActionBar actionBar;
    private String userId;
    private int commentCount = 0;
    /**
     * cookies comes from the last successful generatePlayLink reply and is handed to the video
     * player; it stays null until such a reply arrives. The ost fields are filled by checkOst and
     * forwarded by bt_ost.
     */
    private String cookies, apiUrl, apiKey, ostId = "0", ostTitle, ostImage, ostHits, ostCategory;
    /**
     * Shared analytics payload. The user fields are added in setupAnalyticsParams; error handlers
     * add keys such as error, sid and error_link, which then ride along on every later event from
     * this screen.
     */
    Bundle analyticsBundle = new Bundle();
    /**
     * "1" while the user is subscribed to new-episode notifications. checkNotifStatus sets it from
     * the server, and toggleNotification changes it only after the server confirms.
     */
    private String notifEnabled = "0";
    /**
     * The stream source fields below are filled by the detail reply and overwritten by each
     * episode reply. An empty string means the source is absent, which keeps it out of
     * showStreamingOptions.
     */
    private String trailerUrl = "";
    private String streamingUrl = "";
    private String streamingPremium = "";
    private String streamingAmazon = "";
    private String streamingFirebase = "";
    private String alternativeLink = "";
    /**
     * "1" means the series is complete, which hides the notification row; other values show the
     * row and query the subscription state.
     */
    private String completeStatus = "1";
    private String firebaseUrl = "";
    private String content = "";
    /**
     * Local favorite state. toggleFavorite flips it before sending the request, and checkFavorite
     * resets it from the server reply.
     */
    private Boolean favorited = false;
    /**
     * Starts as the title id and is replaced by the sid of the loaded episode.
     * generateAlternativeLinks sends it as the sid parameter.
     */
    private String streamId = "0";
    /**
     * Availability flags from the server replies. anyCdn shows the FAST+ download button, anyRtmp
     * adds Server Lite and anyAlternative adds Server Alternative to the streaming choices.
     */
    private Boolean anyCdn = false;
    private Boolean anyRtmp = false;
    private Boolean anyAlternative = false;
    /**
     * Starts at the interval itself so that the very first play tap satisfies the modulo test in
     * click_img_play and shows an interstitial.
     */
    private int clickCount = MyApplication.popIntervalKlikPlay;
    /**
     * URL of the quality button last tapped. It is read after the reward flow finishes and by both
     * rows of the play-options sheet.
     */
    private String selectedUrl = "";
    /**
     * Chooses what onRewardGranted does: true opens the play-options sheet (Server Max path),
     * false opens the player directly with selectedUrl.
     */
    private Boolean showOptionsSheet = false;
    /**
     * Index 0 always holds the prompt entry, so a spinner position equals the episode number sent
     * to the server and position 0 means no episode.
     */
    final List<String> episodeNames = new ArrayList<>();
    /**
     * "0" marks a missing quality. generatePlayLink resets these before each request, and
     * showQualityDialog hides the button of each link still at "0".
     */
    private String link360 = "0";
    private String link480 = "0";
    private String link720 = "0";
    private String size360 = "0";
    private String size480 = "0";
    private String size720 = "0";
    /**
     * Number of the episode currently loaded, or "0" for none. It is sent as ep in link requests
     * and to the ordinary downloader.
     */
    private String episodeNumber = "0";
    private String adPrefsName = "catatan_iklan_fast_plus";
    /**
     * Prefix of the daily reward key. handlePlayChoice sets "normal" for Server Max, "fast_plus"
     * for Fast+ and "fast_new" for Server Lite before any reward is requested, so onRewardGranted
     * stores the flag under the right prefix.
     */
    private String streamType = "fast_plus";
    final VunglePub vunglePub = VunglePub.getInstance();
    /**
     * Sent as the premium parameter in link and synopsis requests. onCreate sets it to "yes" when
     * ads are disabled.
     */
    String premiumStatus = "no";
    /**
     * Set when the Smaato video is about to show. The Smaato interstitial and the StartApp popup
     * check it and stay hidden; nothing in this class clears it again.
     */
    Boolean videoAdShown = false;
    @BindView(R.id.rl_notif)
    RelativeLayout rl_notif;
    /**
     * Number of automatic reloads loadMovieDetail has already made.
     */
    private int retryCount = 0;
    @BindView(R.id.error_msg)
    LinearLayout error_msg;
    @BindView(R.id.progress_general)
    ProgressBar progress_general;
    @BindView(R.id.info_episode)
    TextView info_episode;
    @BindView(R.id.img_play)
    ImageView img_play;
    Interstitial smaatoInterstitial;
    @BindView(R.id.ly_info_recent)
    LinearLayout ly_info_recent;
    @BindView(R.id.txt_info_recent)
    TextView txt_info_recent;
    @BindView(R.id.pb_get_data_episode)
    ProgressBar pb_get_data_episode;
    @BindView(R.id.ic_notif)
    ImageView ic_notif;
    @BindView(R.id.ic_unnotif)
    ImageView ic_unnotif;
    @BindView(R.id.episodes)
    Spinner episodes;
    @BindView(R.id.pb_artist)
    ProgressBar pb_artist;
    @BindView(R.id.pb_add_notif)
    ProgressBar pb_add_notif;
    @BindView(R.id.buttonNotif)
    Button buttonNotif;
    @BindView(R.id.buttonUnNotif)
    Button buttonUnNotif;
    @BindView(R.id.textDaftarArtist)
    TextView textDaftarArtist;
    @BindView(R.id.retry_artist)
    TextView retry_artist;
    @BindView(R.id.rm_recycleViewArtist)
    RecyclerView rm_recycleViewArtist;
    @BindView(R.id.bt_download_biasa)
    Button bt_download_biasa;
    @BindView(R.id.bt_download_fast)
    Button bt_download_fast;
    @BindView(R.id.bt_download_premium)
    Button bt_download_premium;
    @BindView(R.id.cv_ost)
    CardView cv_ost;

    @BindView(R.id.img_fav)
    FloatingActionButton img_fav;
    @BindView(R.id.l_movies_hits)
    TextView l_movies_hits;
    @BindView(R.id.l_movie_content)
    WebView l_movie_content;
    @BindView(R.id.bt_tonton)
    Button bt_tonton;
    @BindView(R.id.btn_show_komentar)
    Button btn_show_komentar;
    @BindView(R.id.l_movies_image)
    ImageView l_movies_image;
    @BindView(R.id.l_movies_title)
    TextView l_movies_title;
    @BindView(R.id.retry_random)
    TextView retry_random;
    @BindView(R.id.pb_random)
    ProgressBar pb_random;
    @BindView(R.id.rm_recycleViewRandom)
    RecyclerView rm_recycleViewRandom;
    @BindView(R.id.txt_error_msg)
    TextView txt_error_msg;
    /**
     * Set after the first banner result so that repeated auto-reload callbacks do not add a second
     * view to bannerContainer.
     */
    Boolean bannerLoaded = false;
    private Call<MoviesCallback> randomMoviesCall = null;
    private Call<ArtistCallback> artistsCall = null;
    BannerView smaatoBannerImx;
    /**
     * Used only by showStartAppPopup to choose the popup format.
     */
    private Random random = new Random();
    /**
     * Alternative stream links from generateAlternativeLinks; "0" hides the matching button in
     * showAlternativeQualityDialog.
     */
    String streamSd = "0";
    String streamHd = "0";
    String streamGd = "0";
    /**
     * Set by the AdMob and Facebook reward callbacks, so that a close or leave event that follows
     * a reward is not reported as a failure. The AdMob close and leave handlers reset it to false.
     */
    private Boolean rewardGranted = false;
    BannerView smaatoBanner;
    LinearLayout bannerContainer;
    /**
     * Signature from MyApplication.buildSignature, sent as the powder POST parameter by most
     * requests here. When it is null a warning dialog is shown, but the requests are still sent.
     */
    String powderKey;
    Video smaatoVideo;
    RewardedVideo smaatoRewardedVideo;

    /**
     * Registered by initVungle and removed in onDestroy. The reward callbacks touch the UI and
     * show toasts, so they are posted with runOnUiThread.
     */
    private final VungleAdEventListener vungleEventListener = new VungleAdEventListener() {
        @Override
        public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            // Dismisses the progress dialog that playVungleReward showed while the ad was
            // prepared.
            hideProgress();
            // Only a completed view counts as a reward; an ad ended early reports a failure
            // instead.
            if (wasSuccessfulView) {
                MyApplication.logFacebookEventWithBundle("VungleAds Rewarded", analyticsBundle, context);
                MyApplication.log("VungleAds Rewarded");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRewardGranted();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRewardFailed();
                    }
                });

            }
        }

        @Override
        public void onAdStart(String placementReferenceId) {
            hideProgress();
            MyApplication.logFacebookEventWithBundle("VungleAds Start", analyticsBundle, context);
        }

        @Override
        public void onUnableToPlayAd(String placementReferenceId, String reason) {
            // The Vungle reason text is kept in the shared bundle, so later events from this
            // screen also carry it.
            hideProgress();
            analyticsBundle.putString("error_vungle", reason);
            MyApplication.logFacebookEventWithBundle("VungleAds Error", analyticsBundle, context);
            MyApplication.log("VungleAds Error : " + reason);
        }

        @Override
        public void onAdAvailabilityUpdate(String placementReferenceId, boolean isAdAvailable) {

        }

    };

    /**
     * StartApp ad holders; showStartAppPopup loads and shows through popupStartAppAd.
     */
    private StartAppAd startAppAdOne = new StartAppAd(this);
    private StartAppAd popupStartAppAd = new StartAppAd(this);
    private StartAppAd spareStartAppAd = new StartAppAd(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters in this method: ButterKnife must bind the views before any is touched, the
        // API URL and key must be read before requests are built, and initPreferences must run
        // before updateViewCount uses the editor. Request callbacks only run after onCreate
        // returns, so fields set later in this method are ready when they fire.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_ddetail);
        ButterKnife.bind(this);
        apiUrl = MyApplication.getApiUrl();
        apiKey = MyApplication.getApiKey();

        MyApplication.log("url api : " + apiUrl);
        MyApplication.log("pesan iklan reward error : " + MyApplication.msgRewardError);

        // Built once per screen and reused for every request that sends powder.
        powderKey = MyApplication.buildSignature();
        if(powderKey == null){
            MyApplication.showAlertDialog("Sepertinya ada kesalahan dalam menerbitkan key untuk akses api, jika ini muncul terus menerus harap laporkan ke admin", context);
        }

        // Created early because request callbacks call hideProgress, which needs a non-null
        // dialog.
        progressDialog = new ProgressDialog(context);
        // Every extra is read without a default. category in particular is later searched for
        // "18+", so a caller must supply m_category.
        movieId = getIntent().getStringExtra("m_id");
        // Until an episode is loaded, the alternative-link request uses the title id as its sid.
        streamId = movieId;
        movieTitle = getIntent().getStringExtra("m_title");
        movieType = getIntent().getStringExtra("m_tipe");
        category = getIntent().getStringExtra("m_category");
        hits = getIntent().getStringExtra("m_hits");
        image = getIntent().getStringExtra("m_image");
        favoriteCount = getIntent().getStringExtra("m_jumlah_favorit");
        l_movies_title.setText(movieTitle);
        // Provisional name from the intent title. The detail reply rewrites it with the server
        // title, and the episode reply appends the episode name.
        fileName = movieTitle + ".mp4";
        l_movies_hits.setText(favoriteCount+" Orang Menyukai ini");
        AppUtils.loadImage(context,l_movies_image,image);
        // argb(0x88, 5, 5, 5) is a near-black layer of 136/255, about 53% opacity. SRC_ATOP paints
        // it only over the poster's own pixels, which darkens the image while leaving its
        // transparent areas alone.
        int alpha = 0x88;
        int red = 0x05;
        int green = 0x05;
        int blue = 0x05;
        l_movies_image.setColorFilter(Color.argb(alpha, red, green, blue), PorterDuff.Mode.SRC_ATOP);
        bottomSheetView = findViewById(R.id.bottom_sheet);
        bottomSheet = BottomSheetBehavior.from(bottomSheetView);
        // Starts the main description request. Its success path drives the episode controls, the
        // related titles and the recent-list entry, so those appear only after this reply arrives.
        loadMovieDetail();
        setupToolbar();
        setupAnalyticsParams();
        initPreferences();
        trackScreenView();
        checkFavorite();
        loadArtists();
        checkOst();

        // With ads off, the whole ad setup and the view counter are skipped, and the stream
        // requests are marked premium.
        if(MyApplication.showAds) {

        setupBannerAds();

        // Initialises the StartApp SDK with auto splash and auto interstitials turned off, so
        // StartApp ads appear only where this screen asks for them.
        StartAppSDK.init(activity, "YOUR_STARTAPP_APP_ID", false);
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();
        addMrecAd();
        initVungle();
        loadInterstitialAd();
        loadOwnAds();
        updateViewCount();
        } else {
            premiumStatus = "yes";
            CardView viewAds = (CardView) findViewById(R.id.my_own_ads);
            viewAds.setVisibility(View.GONE);
        }
        // Runs last. For restricted content without verification it shows a blocking dialog whose
        // both buttons finish this activity.
        checkAgeRestriction();
    }

    private void updateViewCount() {
        // The counter starts at 1 on the very first view. The dialog appears when the count is a
        // multiple of the interval: with an interval of 5, views 5, 10 and 15 show it. The
        // interval must not be 0, or the modulo throws.
        int viewCount =  prefs.getInt("jumlah_view_movies",1);
        MyApplication.log("jumlah_view_movies : "+viewCount);

        if (viewCount % MyApplication.intervalShowBosanIklanViewMovie == 0) {
            AppUtils.showPremiumDialog(context);
        }
        ++viewCount;
        prefsEditor.putInt("jumlah_view_movies", viewCount);
        // commit writes synchronously, so the new count is on disk before the screen continues.
        prefsEditor.commit();
    }

    /**
     * A category containing "18+" is blocked unless the user's status is "1". The dialog cannot be
     * cancelled: No closes this screen, Yes opens VerifyAge and closes this screen.
     */
    private void checkAgeRestriction() {
        MyApplication.log("m_categroy " + category);
        MyApplication.log("user_age_18_plus " + MyApplication.user18PlusStatus);

        if (category.contains("18+") && !MyApplication.user18PlusStatus.equals("1")) {
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle("Warning 18+")
                    .setCancelable(false)
                    .setMessage("Konten ini khusus untuk 18 tahun ke atas, kami akan mengambil informasi usia anda melalui akun facebook kamu, Apakah kamu ingin memverifikasi usia kamu?")
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(MovieDetailActivity.this, VerifyAge.class);
                    startActivity(i);
                    finish();
                }
            }).show();
        }
    }

    /**
     * Runs after each successful detail reply and arranges the controls that depend on
     * completeStatus and movieType. It ends by loading the related titles, so they only appear
     * once the description has loaded.
     */
    private void updateEpisodeControls() {

        MyApplication.log("complete " + completeStatus);

        if (completeStatus.equals("1")) {
            rl_notif.setVisibility(View.GONE);
        } else {
            rl_notif.setVisibility(View.VISIBLE);
            checkNotifStatus();
        }

        // A movie gets the play button and ordinary download at once. A series hides both download
        // buttons until an episode is chosen, because their file name and URLs come from the
        // episode reply.
        if (movieType.equals("1")) {
            episodes.setVisibility(View.GONE);
            bt_download_biasa.setVisibility(View.VISIBLE);
            img_play.setVisibility(View.VISIBLE);
            info_episode.setText("Selamat Menonton :)");
        } else {
            loadEpisodes();
            bt_download_biasa.setVisibility(View.GONE);
            bt_download_premium.setVisibility(View.GONE);
        }
        loadRandomMovies();
    }

    /**
     * POSTs the powder signature; title id and key go in the query string. Volley delivers the
     * reply on the main thread, so the spinner can be updated directly. A server status other than
     * "1" shows the server's error text. A parse or network failure offers a retry that reloads
     * the whole description, not just the episode list.
     */
    private void loadEpisodes() {
        StringRequest sr = new StringRequest(Request.Method.POST, apiUrl + "get_episodes.php?key=" + apiKey + "&id=" + movieId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("1")) {
                                episodes.setVisibility(View.VISIBLE);
                                JSONArray episodesObjectArray = jsonObject.getJSONArray("data");
                                // Cleared first so that a repeated load does not append the names
                                // twice; the prompt is then put back at index 0.
                                episodeNames.clear();
                                episodeNames.add("Klik untuk memilih episode");
                                for (int i = 0; i < episodesObjectArray.length(); i++) {
                                    JSONObject episode = episodesObjectArray.getJSONObject(i);
                                    String title = episode.getString("episode_name");
                                    episodeNames.add(title);
                                }
                                setupEpisodeSpinner();
                                hideProgress();
                            } else {
                                String error = jsonObject.getString("error");
                                MyApplication.showAlertDialog(error, context);
                                hideProgress();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgress();
                            showLoadErrorDialog();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLoadErrorDialog();
                        hideProgress();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("powder", powderKey);
                return params;
            }
        };
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(sr, "get_episodes");

    }

    /**
     * Binds episodeNames to the spinner. Android spinners report their initial selection once laid
     * out, so loadEpisodeData("0", prompt) runs first and resets the header to the title view.
     */
    private void setupEpisodeSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.spinner_ku, episodeNames);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        episodes.setAdapter(adapter);

        episodes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is passed as the episode number: picking the third name after the
                // prompt gives position 3 and requests episode_number=3.
                loadEpisodeData(String.valueOf(i), episodeNames.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Stores the chosen number before anything else so that downloads and link requests use it.
     * Position "0" just restores the header without a request. Other numbers hide the header while
     * get_data_episode loads. A success overwrites every stream field, so the play and download
     * buttons switch to that episode. A bad status, a parse error or a network error opens the
     * retry dialog.
     */
    private void loadEpisodeData(final String episodeNumber, final String episodeName) {
        this.episodeNumber = episodeNumber;
        if (episodeNumber.equals("0")) {
            img_play.setVisibility(View.GONE);
            l_movies_title.setText(movieTitle);
            l_movies_title.setVisibility(View.VISIBLE);
            l_movies_hits.setVisibility(View.VISIBLE);
            AppUtils.loadImage(context, l_movies_image, image);
        } else {

            pb_get_data_episode.setVisibility(View.VISIBLE);
            img_play.setVisibility(View.GONE);
            l_movies_hits.setVisibility(View.GONE);
            l_movies_title.setVisibility(View.GONE);
            rl_notif.setVisibility(View.GONE);

            final StringRequest sr = new StringRequest(Request.Method.POST, apiUrl + "get_data_episode.php?key=" + apiKey + "&id=" + movieId + "&episode_number=" + episodeNumber,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");
                                if (status.equals("1")) {
                                    // Each getString or getBoolean throws JSONException when the
                                    // key is missing, which sends the whole reply to the retry
                                    // dialog, leaving the fields read before it already
                                    // overwritten.
                                    streamingUrl = jsonObject.getString("streaming");
                                    streamId = jsonObject.getString("sid");
                                    streamingPremium = jsonObject.getString("streaming_premium");
                                    streamingFirebase = jsonObject.getString("streaming_firebase");
                                    streamingAmazon = jsonObject.getString("streaming_amazon");
                                    alternativeLink = jsonObject.getString("link_alternatif");
                                    anyCdn = jsonObject.getBoolean("is_any_cdn");
                                    anyRtmp = jsonObject.getBoolean("is_any_rtmp");
                                    anyAlternative = jsonObject.getBoolean("is_any_alternative");

                                    AppUtils.loadImage(context, l_movies_image, jsonObject.getString("img"));
                                    pb_get_data_episode.setVisibility(View.GONE);
                                    l_movies_hits.setVisibility(View.GONE);
                                    // For title "Drama" and episode name "Episode 2" this gives
                                    // "Drama Episode 2.mp4".
                                    fileName = movieTitle + " " + episodeName + ".mp4";
                                    img_play.setVisibility(View.VISIBLE);
                                    bt_download_biasa.setVisibility(View.VISIBLE);

                                    streamingPremium.isEmpty();
                                    // The FAST+ download button follows each episode's own CDN
                                    // flag and names the episode in its label.
                                    if (anyCdn) {
                                        bt_download_fast.setVisibility(View.VISIBLE);
                                        bt_download_fast.setText("Download " + episodeName + " Melalui FAST+");
                                    } else {
                                        bt_download_fast.setVisibility(View.GONE);
                                    }

                                    noOp();
                                    // The title is set before saveToRecent reads it back from this
                                    // TextView, so the recent entry stores the title with the
                                    // episode name appended.
                                    l_movies_title.setText(movieTitle + " " + episodeName);
                                    l_movies_title.setVisibility(View.VISIBLE);
                                    bt_download_biasa.setText("Download " + episodeName + " (Nonton Offline)");
                                    // Records the episode in the recent list; saveToRecent strips
                                    // the "Episode " prefix.
                                    saveToRecent(episodeName);


                                } else {
                                    showEpisodeRetryDialog(episodeNumber, episodeName);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                showEpisodeRetryDialog(episodeNumber, episodeName);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showEpisodeRetryDialog(episodeNumber, episodeName);
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("powder", powderKey);
                    return params;
                }
            };
            RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(sr, "get_data_episodes");
        }
    }

    /**
     * The play button stays hidden until a load succeeds. Yes repeats the same episode request
     * with the same arguments; No leaves the screen without a play button until another episode is
     * picked.
     */
    private void showEpisodeRetryDialog(final String episodeNumber, final String episodeName) {
        img_play.setVisibility(View.GONE);
        pb_get_data_episode.setVisibility(View.GONE);
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle("Error")
                .setCancelable(false)
                .setMessage("Ada kesalahan saat memuat data, apakah kamu ingin mencoba lagi??")
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                loadEpisodeData(episodeNumber, episodeName);
            }
        }).show();
    }


    /**
     * Sends the screen view to Google Analytics and events to Facebook and Firebase. onCreate
     * calls setupAnalyticsParams before this, so the bundle already carries the user fields.
     */
    private void trackScreenView() {
        MyApplication.tracker.setScreenName("Movie Detail : " + movieTitle);
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());

        MyApplication.logFacebookEventWithBundle("Movie Detail", analyticsBundle, this);
        MyApplication.logFirebaseEvent("Movie Detail", movieTitle);
        updateHits();
    }

    /**
     * Fire-and-forget view counter on the server; its reply is handled by
     * MyApplication.sendVolleyRequest.
     */
    private void updateHits() {
        MyApplication.sendVolleyRequest(apiUrl + "update_hits.php?key=" + apiKey + "&id=" + movieId, context);
    }

    /**
     * Runs from onCreate and again after the detail reply, so the collapsing title switches to the
     * server's title. The expanded title is made transparent, leaving only the collapsed bar to
     * show it.
     */
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.music2_toolbar_gradient));
        }

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(movieTitle);
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, android.R.color.transparent));

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The bar counts as collapsed once the scrolled distance reaches the full range.
                // With a range of 300 px, an offset of -300 swaps in the solid primary colour;
                // -120 keeps the gradient.
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    // Collapsed
                    actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(
                            context, R.color.colorPrimary)));

                } else {
                    // Expanded
                    actionBar.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.music2_toolbar_gradient));
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back key.
        onBackPressed();
        return true;
    }

    /**
     * Copies the user identity into the shared bundle. movie_title keeps the intent title and is
     * not updated when the server returns its own.
     */
    public void setupAnalyticsParams() {
        userId = MyApplication.userId;
        String userEmail = MyApplication.userEmail;
        String userDisplayName = MyApplication.userName;

        analyticsBundle.putString("user_id", userId);
        analyticsBundle.putString("user_name", userDisplayName);
        analyticsBundle.putString("user_email", userEmail);
        analyticsBundle.putString("movie_title", movieTitle);
    }

    public void loadMovieDetail() {
        // Play and download stay hidden until the reply decides which apply, so nothing can be
        // tapped with empty stream fields.
        img_play.setVisibility(View.GONE);
        bt_download_biasa.setVisibility(View.GONE);
        bt_download_premium.setVisibility(View.GONE);

        StringRequest sr = new StringRequest(Request.Method.POST, apiUrl + "m_detail.php?key=" + apiKey + "&id=" + movieId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("1")) {
                                // Any missing key throws JSONException and is handled like a parse
                                // failure, with the retry rules below.
                                content = jsonObject.getString("content");
                                movieTitle = jsonObject.getString("title");
                                trailerUrl = jsonObject.getString("trailer");
                                streamingUrl = jsonObject.getString("streaming");
                                streamingPremium = jsonObject.getString("streaming_premium");
                                completeStatus = jsonObject.getString("complete");
                                streamingFirebase = jsonObject.getString("firebase");
                                commentCount = jsonObject.getInt("jumlah_komentar");
                                anyRtmp = jsonObject.getBoolean("is_any_rtmp");
                                anyCdn = jsonObject.getBoolean("is_any_cdn");
                                anyAlternative = jsonObject.getBoolean("is_any_alternative");

                                // The FAST+ download is offered only when the server reports a CDN
                                // copy.
                                if (anyCdn) {
                                    bt_download_fast.setVisibility(View.VISIBLE);
                                    bt_download_fast.setText("Download Melalui FAST+");
                                } else {
                                    bt_download_fast.setVisibility(View.GONE);
                                }

                                // Rebuilt from the server title, which may differ from the intent
                                // extra.
                                fileName = movieTitle + ".mp4";

                                //render content
                                renderContent();


                                // Must come after completeStatus and the stream fields are stored,
                                // because it decides visibility from them and may start the
                                // episode request.
                                updateEpisodeControls();

                                //setup toolbar
                                setupToolbar();

                                l_movies_title.setText(movieTitle);
                                // "0" records the title without an episode. For a series already
                                // in the recent list this keeps its stored episode, because
                                // saveToRecent only overwrites an episode-less entry for movies.
                                saveToRecent("0");
                                hideProgress();
                                progress_general.setVisibility(View.GONE);
                                noOp();
                            } else {
                                // A status other than "1" is retried while retryCount is 0 or 1.
                                // That makes three requests in all before the #D101 message. The
                                // parse and network errors below share the same count.
                                // retryCount is never reset, so later reloads in this activity do
                                // not retry.
                                if (retryCount <= 1) {
                                    retryCount++;
                                    loadMovieDetail();
                                    hideProgress();
                                } else {
                                    // After the automatic retries only the inline error strip
                                    // appears; the header keeps the values from the intent.
                                    error_msg.setVisibility(View.VISIBLE);
                                    txt_error_msg.setText("Oppps error get description #D101");
                                    hideProgress();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (retryCount <= 1) {
                                retryCount++;
                                loadMovieDetail();
                                hideProgress();
                            } else {
                                hideProgress();
                                error_msg.setVisibility(View.VISIBLE);
                                txt_error_msg.setText("Oppps error get description #D102");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (retryCount <= 1) {
                            retryCount++;
                            loadMovieDetail();
                            hideProgress();
                        } else {
                            hideProgress();
                            error_msg.setVisibility(View.VISIBLE);
                            txt_error_msg.setText("Oppps error get description #D103");
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("powder", powderKey);
                return params;
            }
        };
        // Queued under the tag "get_content" in the shared request queue.
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(sr, "get_content");

    }

    /**
     * Fills the comment button label from commentCount and renders the description HTML in a
     * non-focusable white WebView with 14-point Roboto text.
     */
    private void renderContent() {
        btn_show_komentar.setVisibility(View.VISIBLE);
        btn_show_komentar.setText("Lihat " + commentCount + " Komentar....");

        //Set content
        l_movie_content.setBackgroundColor(Color.parseColor("#ffffff"));
        l_movie_content.setFocusableInTouchMode(false);
        l_movie_content.setFocusable(false);
        l_movie_content.getSettings().setDefaultTextEncodingName("UTF-8");

        WebSettings webSettings = l_movie_content.getSettings();
        webSettings.setDefaultFontSize(14);
        webSettings.setSansSerifFontFamily("Roboto");

        String mimeType = "text/html; charset=UTF-8";
        String encoding = "utf-8";

        //remove inline height and cap the width
        String formatedContent = content.replace("height:100%;", "");
        formatedContent = formatedContent.replace("width:100%", "max-width:100%");


        // The MIME type names UTF-8 alongside the encoding argument, so non-ASCII text in the
        // description keeps its characters.
        l_movie_content.loadData(formatedContent, mimeType, encoding);
    }

    /**
     * Asks whether to reload the description. Yes restarts loadMovieDetail behind a blocking
     * progress dialog. Any exception while building or showing the dialog, for example once the
     * activity is finishing, is swallowed so it cannot crash the screen.
     */
    public void showLoadErrorDialog() {
        try {
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage("Ada kesalahan saat memuat data, apakah kamu ingin mencoba lagi??")
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Reloads the description, not the episode list, even when the episode request
                    // is the one that failed.
                    loadMovieDetail();
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Sedang memuat data...");
                    showProgress();
                }
            }).show();
        } catch (Exception e) {

        }

    }

    private void showProgress() {
        // Both helpers check isShowing, so duplicate show or hide calls from overlapping callbacks
        // do nothing.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Hides both subscription buttons while the query runs. No POST body is sent; user and title
     * travel in the query string. status "1" maps is_notif to button state 1 or 2; any other
     * status hides the row. A parse error leaves the spinner and both buttons hidden.
     */
    public void checkNotifStatus() {

        pb_add_notif.setVisibility(View.VISIBLE);

        pb_add_notif.setVisibility(View.VISIBLE);
        buttonNotif.setVisibility(View.GONE);
        buttonUnNotif.setVisibility(View.GONE);

        StringRequest sr = new StringRequest(Request.Method.POST, apiUrl + "is_notif.php?key=" + apiKey + "&user_id=" + MyApplication.userId + "&aid=" + movieId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pb_add_notif.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("1")) {
                                notifEnabled = jsonObject.getString("is_notif");
                                if (notifEnabled.equals("1")) {
                                    updateNotifButtons(1);
                                } else {
                                    updateNotifButtons(2);
                                }
                            } else {
                                updateNotifButtons(3);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure shows the shared error strip with code #N101 and does
                        // not touch the buttons.
                        error_msg.setVisibility(View.VISIBLE);
                        txt_error_msg.setText("Oppps error get notif #N101");
                        pb_add_notif.setVisibility(View.GONE);
                    }
                }
        );
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(sr, "is_notif");
    }

    /*
    * updates the notif buttons:
    * 1 = show buttonUnNotif
    * 2 = show buttonNotif
    * anything else hides the notif layout
    * */
    public void updateNotifButtons(int type) {
        // The row is made visible first, so states 1 and 2 need not do it and state 3 hides it
        // again. For 1 and 2 the icon pair is swapped together with the buttons.
        rl_notif.setVisibility(View.VISIBLE);
        if (type == 1) {
            buttonNotif.setVisibility(View.GONE);
            buttonUnNotif.setVisibility(View.VISIBLE);

            ic_notif.setVisibility(View.GONE);
            ic_unnotif.setVisibility(View.VISIBLE);

        } else if (type==2){
            buttonNotif.setVisibility(View.VISIBLE);
            buttonUnNotif.setVisibility(View.GONE);

            ic_notif.setVisibility(View.VISIBLE);
            ic_unnotif.setVisibility(View.GONE);

        } else {
            rl_notif.setVisibility(View.GONE);
        }
    }

    /**
     * The soundtrack card stays hidden unless the server answers status "1" with an ost_id. The
     * ost fields stored here are only used once bt_ost is tapped. This request also hides the
     * notification spinner when it returns.
     */
    public void checkOst() {
        cv_ost.setVisibility(View.GONE);
        StringRequest sr = new StringRequest(Request.Method.POST, apiUrl + "is_ost.php?key=" + apiKey + "&aid=" + movieId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pb_add_notif.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("1")) {
                                cv_ost.setVisibility(View.VISIBLE);
                                ostId = jsonObject.getString("ost_id");
                                ostTitle = jsonObject.getString("ost_title");
                                ostCategory = jsonObject.getString("ost_category");
                                ostHits = jsonObject.getString("ost_hits");
                                ostImage = jsonObject.getString("ost_image");
                            } else {
                                cv_ost.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            cv_ost.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error_msg.setVisibility(View.VISIBLE);
                        txt_error_msg.setText("Oppps error get ost status #S101");
                        pb_add_notif.setVisibility(View.GONE);
                    }
                }
        );
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(sr, "is_ost");
    }

    @OnClick(R.id.bt_ost)
    public void bt_ost(View v) {
        MyApplication.logFirebaseEvent("Klik Buka Ost", movieTitle);
        Intent i = new Intent(context, OstDetailActivity.class);
        i.putExtra("ost_id", ostId);
        i.putExtra("ost_title", ostTitle);
        i.putExtra("ost_image", ostImage);
        i.putExtra("ost_category", ostCategory);
        i.putExtra("ost_hits", ostHits);
        context.startActivity(i);
    }

    @OnClick(R.id.bt_show_sinpsis)
    public void bt_show_sinpsis(View v) {
        showSynopsis();
    }

    @OnClick(R.id.btn_show_komentar)
    public void click_lihat_komentar(View v) {
        Intent i = new Intent(context, LihatKomentarActivity.class);
        i.putExtra("m_id", movieId);
        i.putExtra("m_title", movieTitle);
        i.putExtra("jumlah_komentar", String.valueOf(commentCount));
        context.startActivity(i);
    }

    @OnClick(R.id.bt_download_biasa)
    public void click_dabiasa(View v) {
        MyApplication.logFirebaseEvent("Klik Download Biasa", movieTitle);
        Intent i = new Intent(context, DAbiasa.class);
        i.putExtra("file_name", fileName);
        i.putExtra("url_main", streamingUrl);
        i.putExtra("aid", movieId);
        i.putExtra("ep", episodeNumber);
        i.putExtra("link_alternatif", alternativeLink);
        context.startActivity(i);
    }

    @OnClick(R.id.bt_download_fast)
    public void click_dafast(View v) {
        MyApplication.logFirebaseEvent("Klik Download Fast+", movieTitle);
        Intent i = new Intent(context, DAFast.class);
        i.putExtra("file_name", fileName);
        i.putExtra("url_main", streamingUrl);
        context.startActivity(i);
    }

    /**
     * Starts up to three full-screen ad requests at once: the Smaato video, an optional StartApp
     * popup and the Smaato interstitial. The video is requested first and sets videoAdShown when
     * ready, which stops the interstitial and popup from showing over it if they become ready
     * afterwards.
     */
    private void setupSmaatoInterstitial() {
        setupSmaatoVideo();

        showStartAppPopup();

        smaatoInterstitial = new Interstitial(this);
        smaatoInterstitial.getAdSettings().setPublisherId(1100041980);
        smaatoInterstitial.getAdSettings().setAdspaceId(130549042);
        smaatoInterstitial.asyncLoadNewBanner();

        smaatoInterstitial.setInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void onReadyToShow() {
                // Skipped once the Smaato video has shown, so the two Smaato formats do not show
                // together.
                if (!videoAdShown) {
                    smaatoInterstitial.show();
                }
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
            public void onFailedToLoadAd() {
                MyApplication.log("smato int error load ads");
            }
        });
    }

    @OnClick(R.id.img_play)
    public void click_img_play(View v) {

        // Gates on a tap counter. With an interval of 3 the counter starts at 3, so taps one, four
        // and seven show an ad first and the rest open the choices at once. The gate also requires
        // ads to be enabled, which is when interstitialAd exists.
        if (clickCount %  MyApplication.popIntervalKlikPlay == 0 && MyApplication.showAds) {
            if(MyApplication.imxPopMovieDetail){
                setupSmaatoInterstitial();
            }
            // A preloaded ad is shown and the streaming choices open under it, so they are waiting
            // when the ad closes.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                showStreamingOptions();
            } else {
                // load loading banner
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Sedang menerbitkan video...");
                showProgress();
                // Replaces the preloaded ad for later taps while the one-off ad below covers this
                // tap.
                loadInterstitialAd();
                MobileAds.initialize(this, MyApplication.admobId);
                loadingInterstitialAd = new InterstitialAd(this);
                loadingInterstitialAd.setAdUnitId(MyApplication.admobInterstitialId);
                AdRequest adRequest = new AdRequest.Builder().build();
                loadingInterstitialAd.loadAd(adRequest);
                loadingInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Whether the one-off ad loads or fails, the choices are shown and another
                        // preload is started, so ad trouble never blocks playback.
                        hideProgress();
                        loadingInterstitialAd.show();
                        showStreamingOptions();
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        hideProgress();
                        showStreamingOptions();
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdClosed() {
                    }
                });
            }
            // The counter advances on both paths, keeping the ad rhythm independent of whether an
            // ad actually showed.
            clickCount++;
        } else {
            showStreamingOptions();
            clickCount++;
        }
    }

    /**
     * Builds the choice list from the available sources. The label text is the only link to later
     * steps: generatePlayLink, showQualityDialog and handlePlayChoice route by substring, so "Play
     * Server Fast+" reaches the CDN endpoint through its "Fast+" part. Renaming a label changes
     * which endpoint and gate it gets. With no source available the dialog shows only its title.
     */
    private void showStreamingOptions() {
        MyApplication.logFirebaseEvent("Klik Play Streaming", movieTitle);
        List<String> listItems = new ArrayList<>();
        if (anyRtmp) {
            listItems.add("Play Server Lite");
        }
        if (!streamingUrl.isEmpty()) {
            listItems.add("Play Server Max");
        }
        if (!streamingPremium.isEmpty()) {
            listItems.add("Play In Browser");
        }
        streamingAmazon.isEmpty();

        if (!streamingFirebase.isEmpty()) {
            listItems.add("Play Server Fast+");
        }


        if (anyAlternative) {
            listItems.add("Play Server Alternative");
        }


        final CharSequence[] items = listItems.toArray(new CharSequence[listItems.size()]);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Pilih Metode Streaming");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the index in this dialog's list, and the label is passed along for
                // routing.
                generatePlayLink(which, items[which].toString());
            }
        });
        builder.show();
    }

    @OnClick(R.id.bt_download_premium)
    public void click_dapremium(View v) {
        // Only informs the user that this download is no longer offered.
        MyApplication.showAlertDialog("Fitur ini sudah kami tutup!, silahkan gunakan fast+ untuk download yang lebih cepat dan stabi",context);
    }

    @OnClick(R.id.bt_tonton)
    public void click_trailer(View v) {
        // An empty trailer makes the button do nothing, with no message.
        if (!trailerUrl.isEmpty()) {
            MyApplication.logFirebaseEvent("Tonton Trailer", movieTitle);
            Intent i = new Intent(context, YoutubeActivity.class);
            i.putExtra("url", trailerUrl);
            context.startActivity(i);
        }
    }

    @OnClick({R.id.buttonNotif, R.id.buttonUnNotif})
    public void click_notif(View v) {
        toggleNotification();
    }

    /**
     * Hides every control while the request runs. From a subscribed state it sends remove and
     * expects state 2 (show subscribe); otherwise add and state 1. notifEnabled changes only after
     * status "1", so a failed request keeps the old value. A failed status or network error hides
     * the row; a parse error leaves the controls hidden.
     */
    private void toggleNotification() {
        pb_add_notif.setVisibility(View.VISIBLE);
        buttonNotif.setVisibility(View.GONE);
        buttonUnNotif.setVisibility(View.GONE);
        ic_notif.setVisibility(View.GONE);
        ic_unnotif.setVisibility(View.GONE);
        final int state;
        final String msg, act, flagValue;
        if (notifEnabled.equals("1")) {
            flagValue = "0";
            act = "remove";
            state = 2;
            msg = "Success turn off notification for this drama, you will not get notification again when any new episode from this drama";
            MyApplication.logFacebookEventWithBundle("Turn off notification", analyticsBundle, context);
        } else {
            flagValue = "1";
            act="add";
            msg = "Success Turn On notification, when any new episode from this drama you will get notification";
            MyApplication.logFacebookEventWithBundle("Turn On notification", analyticsBundle, context);
            state = 1;
        }
        StringRequest sr = new StringRequest(Request.Method.POST, apiUrl + "action_notif_post.php?&act="+act+"&key=" + apiKey + "&user_id=" + MyApplication.userId + "&aid=" + movieId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pb_add_notif.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("1")) {
                                notifEnabled = flagValue;
                                updateNotifButtons(state);
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "Opppsss... " + jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                                updateNotifButtons(3);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error_msg.setVisibility(View.VISIBLE);
                        txt_error_msg.setText("Oppps error action notif #AN101");
                        pb_add_notif.setVisibility(View.GONE);
                        updateNotifButtons(3);
                    }
                }
        );
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(sr, "is_notif");
    }

    @OnClick(R.id.img_fav)
    public void click_fav(View v) {
        toggleFavorite();
    }

    /**
     * Picks the action from the local flag and flips the flag before the request is sent. Success
     * shows the new icon; a bad status, parse error or network error hides the button instead, and
     * the flag is not flipped back.
     */
    private void toggleFavorite() {
        // New dialog instance, so this message does not change a dialog another flow may still be
        // showing.
        progressDialog = new ProgressDialog(context);
        final String msg;
        final int state;
        final String action;
        if (favorited) {
            favorited = false;
            action = "remove";
            state = 2;
            msg = "Removed From your favorites list";
            progressDialog.setMessage("Removing...");
        } else {
            favorited = true;
            action = "add";
            msg = "Added To your favorites list";
            progressDialog.setMessage("Adding...");
            state = 1;
        }

        showProgress();

        StringRequest sr = new StringRequest(Request.Method.POST, apiUrl + "action_fav.php?&act=" + action + "&key=" + apiKey + "&user_id=" + MyApplication.userId + "&aid=" + movieId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("1")) {
                                updateFavoriteButton(state);
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                hideProgress();

                            } else {
                                Toast.makeText(getApplicationContext(), "Opppsss... " + jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                                updateFavoriteButton(3);
                                hideProgress();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            error_msg.setVisibility(View.VISIBLE);
                            txt_error_msg.setText("Oppps error get favorites #AF101");
                            updateFavoriteButton(3);
                            hideProgress();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error_msg.setVisibility(View.VISIBLE);
                        txt_error_msg.setText("Oppps error get favorites #AF102");
                        updateFavoriteButton(3);
                        hideProgress();

                    }
                }
        );
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(sr, "is_notif");
    }

    /**
     * 1 shows the filled heart, 2 the outline, and any other value hides the button.
     */
    private void updateFavoriteButton(int state) {
        if (state == 1) {
            img_fav.setVisibility(View.VISIBLE);
            img_fav.setImageResource((R.drawable.ic_favorite_white));
        } else if (state == 2) {
            img_fav.setVisibility(View.VISIBLE);
            img_fav.setImageResource((R.drawable.ic_favorite_outline_white));
        } else {
            img_fav.setVisibility(View.GONE);
        }
    }

    /**
     * The button stays hidden until the server answers. status "1" sets both icon and flag from
     * user_favorited; other statuses and parse errors hide it. A network error only shows strip
     * #F101, leaving the button hidden and the flag unchanged.
     */
    private void checkFavorite() {
        img_fav.setVisibility(View.GONE);
        StringRequest sr = new StringRequest(Request.Method.POST, apiUrl + "is_fav.php?key=" + apiKey + "&user_id=" + MyApplication.userId + "&aid=" + movieId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("1")) {
                                String isFavorite = jsonObject.getString("user_favorited");
                                if (isFavorite.equals("1")) {
                                    //is favorited
                                    updateFavoriteButton(1);
                                    favorited = true;
                                } else {
                                    //is not favorite
                                    updateFavoriteButton(2);
                                    favorited = false;
                                }
                            } else {
                                updateFavoriteButton(3);
                                favorited = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            favorited = false;
                            updateFavoriteButton(3);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error_msg.setVisibility(View.VISIBLE);
                        txt_error_msg.setText("Oppps error get favorites #F101");
                    }
                }
        );
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(sr, "is_fav");
    }

    private void addMrecAd() {

        // Only when the StartApp alternative is enabled does the medium rectangle container become
        // visible and receive a Mrec view.
        if (MyApplication.startappAlternatif) {
            LinearLayout startappView = (LinearLayout) findViewById(R.id.native_ad_container2);
            startappView.setVisibility(View.VISIBLE);
            View mrecView = new Mrec(this);
            startappView.addView(mrecView);
        }
    }

    /**
     * Loads a Smaato banner with auto reload frequency 120, so onReceiveAd fires again on each
     * reload. bannerLoaded makes sure the container receives one view only. If the first result is
     * an error and the StartApp alternative is on, the StartApp banner is added and a later Smaato
     * success does not replace it; with the alternative off, an error hides the container.
     */
    private void setupBannerAds() {

        smaatoBanner = new BannerView(context);

        bannerContainer = (LinearLayout) findViewById(R.id.bannerContainer);
        final Banner startAppBanner = new Banner(this);

        smaatoBanner.setLocationUpdateEnabled(true);
        smaatoBanner.getAdSettings().setPublisherId(1100041980);
        smaatoBanner.getAdSettings().setAdspaceId(130548038);
        smaatoBanner.setAutoReloadFrequency(120);
        smaatoBanner.getAdSettings().setAdDimension(AdDimension.DEFAULT);
        smaatoBanner.addAdListener(new AdListenerInterface() {
            @Override
            public void onReceiveAd(AdDownloaderInterface adDownloaderInterface, ReceivedBannerInterface receivedBannerInterface) {
                if (receivedBannerInterface.getStatus() == BannerStatus.ERROR) {
                    Log.w("imx kecil : " + receivedBannerInterface.getErrorCode(), " this -> " + receivedBannerInterface.getErrorMessage());
                    MyApplication.log("startapp_alternatif : " + MyApplication.startappAlternatif);

                    if (MyApplication.startappAlternatif) {
                        if (!bannerLoaded)
                            bannerContainer.addView(startAppBanner);
                        bannerLoaded = true;
                    } else {
                        bannerContainer.setVisibility(View.GONE);
                    }

                } else {
                    if (!bannerLoaded) {
                        bannerContainer.setVisibility(View.VISIBLE);
                        MyApplication.log("imx kecil succes loaded");
                        bannerContainer.addView(smaatoBanner);
                    }
                    bannerLoaded = true;
                }
            }
        });
        smaatoBanner.asyncLoadNewBanner();

        // Optional second Smaato banner in the medium-rectangle size. Its layout is shown in
        // advance and hidden again on each error result.
        if (MyApplication.imxBannerMovieDetail) {
            final LinearLayout imxLayout = (LinearLayout) findViewById(R.id.iklan_banner_imx);
            imxLayout.setVisibility(View.VISIBLE);
            smaatoBannerImx = new BannerView(context);
            smaatoBannerImx.setLocationUpdateEnabled(true);
            smaatoBannerImx.getAdSettings().setPublisherId(1100041980);
            smaatoBannerImx.getAdSettings().setAdspaceId(130547812);
            smaatoBannerImx.setAutoReloadFrequency(80);
            smaatoBannerImx.getAdSettings().setAdDimension(AdDimension.MEDIUMRECTANGLE);
            smaatoBannerImx.asyncLoadNewBanner();
            smaatoBannerImx.addAdListener(new AdListenerInterface() {
                @Override
                public void onReceiveAd(AdDownloaderInterface adDownloaderInterface, ReceivedBannerInterface receivedBannerInterface) {
                    if (receivedBannerInterface.getStatus() == BannerStatus.ERROR) {
                        Log.w("smato error : " + receivedBannerInterface.getErrorCode(), " this -> " + receivedBannerInterface.getErrorMessage());
                        imxLayout.setVisibility(View.GONE);
                    } else {
                        imxLayout.setVisibility(View.VISIBLE);
                        MyApplication.log("smato succes loaded");
                    }

                }
            });
        }
    }

    /**
     * Builds a fresh list and adapter on every call and asks the API for related titles.
     * Retrofit's enqueue delivers the result on the main thread. Status "1" appends the data; a
     * null body, another status or a network failure shows the retry label.
     */
    private void loadRandomMovies() {
        pb_random.setVisibility(View.VISIBLE);
        retry_random.setVisibility(View.GONE);
        randomMovies = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        rm_recycleViewRandom.setLayoutManager(layoutManager);
        rm_recycleViewRandom.addItemDecoration(new AppUtils.GridSpacingItemDecoration(1, AppUtils.dpToPx(2, getResources()), true));
        rm_recycleViewRandom.setItemAnimator(new DefaultItemAnimator());
        moviesAdapter = new SideMoviesAdapter(context, randomMovies, rm_recycleViewRandom, 2, false);
        rm_recycleViewRandom.setAdapter(moviesAdapter);

        moviesAdapter.setOnItemClickListener(new SideMoviesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Movies obj, int position) {
                // Tapping a related title opens another detail screen for it through AppUtils.
                AppUtils.openMovieDetail(context, obj);
            }
        });

        // The first argument comes from AppUtils.decrypt of a fixed string and the second is the
        // app signature from AppUtils.
        randomMoviesCall = ApiClient.createService().getRandomMovies(AppUtils.decrypt("HhWqBRiWjjA+Jk9+7ydduNjt4c+43Dt7TQq2lAloF7yzsvqfbw474wJhVKnqPGrF"), AppUtils.getAppSignature(context), 20);
        randomMoviesCall.enqueue(new Callback<MoviesCallback>() {
            @Override
            public void onResponse(Call<MoviesCallback> call, retrofit2.Response<MoviesCallback> response) {
                MoviesCallback callbackResponse = response.body();
                if (callbackResponse != null && callbackResponse.status.equals("1")) {
                    moviesAdapter.addMovies(callbackResponse.data);
                    pb_random.setVisibility(View.GONE);
                    retry_random.setVisibility(View.GONE);
                } else {
                    retry_random.setVisibility(View.VISIBLE);
                    pb_random.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<MoviesCallback> callback, Throwable error) {
                retry_random.setVisibility(View.VISIBLE);
                pb_random.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Same pattern for the cast of this title, keyed by movieId. An empty or failed reply replaces
     * the heading with an explanatory message in 11-point text.
     */
    private void loadArtists() {
        pb_artist.setVisibility(View.VISIBLE);
        retry_artist.setVisibility(View.GONE);
        artists = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        rm_recycleViewArtist.setLayoutManager(layoutManager);
        rm_recycleViewArtist.addItemDecoration(new AppUtils.GridSpacingItemDecoration(1, AppUtils.dpToPx(2, getResources()), true));
        rm_recycleViewArtist.setItemAnimator(new DefaultItemAnimator());
        artistAdapter = new ArtistAdapter(context, artists, rm_recycleViewArtist, 2, false);
        rm_recycleViewArtist.setAdapter(artistAdapter);

        artistAdapter.setOnItemClickListener(new ArtistAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Artist obj, int position) {
                // Opens the artist screen with the id, name, image and cover of the tapped item.
                Intent i = new Intent(context, ArtistDetailNew.class);
                i.putExtra("a_id", obj.artist_id);
                i.putExtra("a_name", obj.artist_name);
                i.putExtra("a_image", obj.artist_image);
                i.putExtra("a_cover", obj.artist_cover);
                context.startActivity(i);
            }
        });

        artistsCall = ApiClient.createService().getArtist(AppUtils.decrypt("HhWqBRiWjjA+Jk9+7ydduNjt4c+43Dt7TQq2lAloF7yzsvqfbw474wJhVKnqPGrF"), AppUtils.getAppSignature(context), movieId);
        artistsCall.enqueue(new Callback<ArtistCallback>() {
            @Override
            public void onResponse(Call<ArtistCallback> call, retrofit2.Response<ArtistCallback> response) {
                ArtistCallback callbackResponse = response.body();
                if (callbackResponse != null && callbackResponse.status.equals("1")) {
                    artistAdapter.addItems(callbackResponse.data);
                    pb_artist.setVisibility(View.GONE);
                    retry_artist.setVisibility(View.GONE);
                } else {
                    retry_artist.setVisibility(View.VISIBLE);
                    pb_artist.setVisibility(View.GONE);
                    textDaftarArtist.setText("Kami belum ada memasukan data artist ke drama/film ini... mohon bersabar dulu ya :) ");
                    textDaftarArtist.setTextSize(11);
                }
            }

            @Override
            public void onFailure(Call<ArtistCallback> callback, Throwable error) {
                retry_artist.setVisibility(View.VISIBLE);
                pb_artist.setVisibility(View.GONE);
                textDaftarArtist.setText("Sepertinya ada kesalahan saat mengambil daftar artis, silahcan coba lagi...");
                textDaftarArtist.setTextSize(11);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Destroys whichever ad views were created and detaches the Vungle listener, so later
        // Vungle callbacks do not reach this finished screen.
        super.onDestroy();
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        if (facebookInterstitialSecond != null) {
            facebookInterstitialSecond.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
        if (facebookAd != null) {
            facebookAd.destroy();
        }
        vunglePub.clearEventListeners();
    }

    /**
     * Unlike generatePlayLink, the key travels in the POST body together with powder, the title
     * type and streamId. status "1" stores three links and hands off to playAlternativeAfterAd;
     * another status shows the server's error text. A network failure adds the error and sid to
     * the shared bundle before logging.
     */
    void generateAlternativeLinks() {
        StringRequest sr = new StringRequest(Request.Method.POST, apiUrl + "generate_alternative.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("1")) {
                                streamSd = jsonObject.getString("stream_sd");
                                streamHd = jsonObject.getString("stream_hd");
                                streamGd = jsonObject.getString("stream_gd");
                                playAlternativeAfterAd();
                                hideProgress();
                            } else {
                                String error = jsonObject.getString("error");
                                MyApplication.showAlertDialog(error, context);
                                hideProgress();
                            }
                        } catch (JSONException e) {
                            MyApplication.showAlertDialog("Ada kesalahan saat mencoba mendapatkan link streaming, silahkan coba lagi, pastikan koneksi internet kamu stabil! #ERRORCODE 113", context);
                            e.printStackTrace();
                            hideProgress();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        analyticsBundle.putString("error", error.toString());
                        analyticsBundle.putString("sid", streamId);
                        MyApplication.logFacebookEventWithBundle("volley error streaming alternative", analyticsBundle, context);
                        hideProgress();
                        MyApplication.showAlertDialog("Ada kesalahan saat mencoba mendapatkan link streaming alternative, silahkan coba lagi! #ERRORCODE 114", context);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("key", apiKey);
                params.put("powder", powderKey);
                params.put("tipe", movieType);
                params.put("sid", streamId);
                return params;
            }
        };
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(sr, "generate_play_alt");
    }


    /**
     * Ad step before the alternative quality dialog. It has no tap counter, so with ads enabled
     * every alternative play tries an interstitial. The preloaded ad is shown if ready; otherwise
     * a one-off ad is loaded, and the dialog opens whether it loads or fails.
     */
    void playAlternativeAfterAd() {
        hideProgress();
        if (!MyApplication.showAds) {
            showAlternativeQualityDialog();
        } else {


            if (interstitialAd.isLoaded()) {
                // show admob int ad
                interstitialAd.show();
                showAlternativeQualityDialog();
            } else {
                // load loading banner
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Sedang menerbitkan video...");
                showProgress();
                loadInterstitialAd();
                MobileAds.initialize(this, MyApplication.admobId);
                loadingInterstitialAd = new InterstitialAd(this);
                loadingInterstitialAd.setAdUnitId(MyApplication.admobInterstitialId);
                AdRequest adRequest = new AdRequest.Builder().build();
                loadingInterstitialAd.loadAd(adRequest);

                loadingInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The progress dialog is not dismissed here; showAlternativeQualityDialog
                        // dismisses it when it opens.
                        loadingInterstitialAd.show();
                        showAlternativeQualityDialog();
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        showAlternativeQualityDialog();
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdOpened() {

                    }

                    @Override
                    public void onAdLeftApplication() {

                    }

                    @Override
                    public void onAdClosed() {

                    }
                });
            }
        }
    }

    /**
     * Links still at "0" hide their button. SD and HD open the in-app player with the cookies of
     * the last generatePlayLink reply, which stay null if none has succeeded. GD is handed to
     * whatever app handles ACTION_VIEW for that URL. The dialog is stored in the shared
     * alertDialog field, which each button hides after use.
     */
    void showAlternativeQualityDialog() {
        hideProgress();
        final AppCompatButton btnSd, btnHd, btnGd;
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.dialog_alt_stream, null, false);
        final TextView txtSubtitle = (TextView) v.findViewById(R.id.subTitle);
        btnSd = (AppCompatButton) v.findViewById(R.id.btd_play_sd);
        btnHd = (AppCompatButton) v.findViewById(R.id.btd_play_hd);
        btnGd = (AppCompatButton) v.findViewById(R.id.btd_play_gd);

        if(streamSd.equals("0")) {
            btnSd.setVisibility(View.GONE);
        }
        if(streamHd.equals("0")){
            btnHd.setVisibility(View.GONE);
        }
        if(streamGd.equals("0")){
            btnGd.setVisibility(View.GONE);
        }

        txtSubtitle.setText("Silahkan pilih kualitas");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v);
        builder.create();
        alertDialog = builder.create();
        alertDialog.show();

        btnSd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openVideoPlayer(context, streamSd, fileName, cookies, false);
                alertDialog.hide();
            }
        });
        btnHd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openVideoPlayer(context, streamHd, fileName, cookies, false);
                alertDialog.hide();
            }
        });
        btnGd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(streamGd));
                startActivity(i);
                alertDialog.hide();
            }
        });
    }

    /**
     * Shows a cancelable progress dialog and resets the three links to "0", so a failed request
     * leaves no earlier qualities behind. Alternative choices leave at once for
     * generateAlternativeLinks. The other branches are tried in order and the first substring
     * match picks the endpoint: "Play Server Fast+" matches "Fast+" before the Server Lite and
     * Server Max tests.
     */
    private void generatePlayLink(final int position, final String choices) {

        progressDialog.setMessage("Sedang memuat video....");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        showProgress();
        link360 = "0";
        link480 = "0";
        link720 = "0";

        if (choices.contains("Alternative")) {
            generateAlternativeLinks();
            return;
        }
        String url,streamLink;
        if (choices.contains("Slow")) {
            MyApplication.logFirebaseEvent("Play Slow", movieTitle+" ep "+episodeNumber);
            url = apiUrl + "generate_link_download_ep.php?key=" + apiKey + "&id=" + streamingUrl + "&ep=" + episodeNumber+"&aid="+movieId+"&premium="+premiumStatus;
            streamLink = streamingUrl;

        } else if (choices.contains("In Browser")) {
            MyApplication.logFirebaseEvent("Play In Browser", movieTitle+" ep "+episodeNumber);
            url = apiUrl + "generate_link_max2.php?tipe=stream&key=" + apiKey + "&id=" + streamingUrl + "&filename=a.mp4&premium="+premiumStatus+"&gdrive="+streamingPremium;
            streamLink = streamingUrl;


        } else if (choices.contains("Fast2 (")) {
            MyApplication.logFirebaseEvent("Play Fast2", movieTitle+" ep "+episodeNumber);
            url = apiUrl + "generate_link_premium2.php?tipe=stream&key=" + apiKey + "&id=" + streamingPremium + "&filename=video.mp4&premium="+premiumStatus;
            streamLink = streamingPremium;

        } else if (choices.contains("Fast3 (")) {
            MyApplication.logFirebaseEvent("Play Fast3", movieTitle+" ep "+episodeNumber);
            url = apiUrl + "generate_link_amazon.php?tipe=stream&key=" + apiKey + "&id=" + streamingAmazon + "&filename=video.mp4&premium="+premiumStatus;
            streamLink = streamingAmazon;

        } else if (choices.contains("Fast+")) {
            MyApplication.logFirebaseEvent("Play Fast+", movieTitle+" ep "+episodeNumber);
            url = apiUrl + "generate_link_cdn.php?tipe=stream&key=" + apiKey + "&id=" + streamingUrl + "&premium="+premiumStatus;
            streamLink = streamingUrl;

        } else if (choices.contains("Server Lite")) {
            MyApplication.logFirebaseEvent("Play Server Lite", movieTitle+" ep "+episodeNumber);
            url = apiUrl + "generate_link_max.php?tipe=stream&key=" + apiKey + "&id=" + streamingUrl + "&premium="+premiumStatus;
            streamLink = streamingUrl;


        } else if (choices.contains("Normal (")) {
            MyApplication.logFirebaseEvent("Play Normal", movieTitle+" ep "+episodeNumber);
            url = apiUrl + "generate_link_normal.php?tipe=stream&key=" + apiKey + "&id=" + streamingUrl + "&premium="+premiumStatus;
            streamLink = streamingUrl;

        } else if (choices.contains("Server Max")) {
            MyApplication.logFirebaseEvent("Play Max", movieTitle+" ep "+episodeNumber);

            url = apiUrl + "generate_link_download_ep_rtmp.php?tipe=stream&key=" + apiKey + "&id=" + streamingUrl + "&ep=" + episodeNumber+"&aid="+movieId+"&premium="+premiumStatus;
            streamLink = streamingUrl;

        }  else {
            MyApplication.logFirebaseEvent("Play Other", movieTitle+" ep "+episodeNumber);
            url = apiUrl + "generate_link_premium2.php?tipe=stream&key=" + apiKey + "&id=" + streamingPremium + "&filename=video.mp4&premium="+premiumStatus;
            streamLink = streamingPremium;
        }


        // Kept only for the error log, so a network failure records which stream id was being
        // resolved.
        final String finalStreamLink = streamLink;
        StringRequest sr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("1")) {
                                // A status "1" reply must carry every one of these seven keys; a
                                // missing one throws and shows error 113 instead of the quality
                                // dialog.
                                cookies = jsonObject.getString("cookies_new");
                                link360 = jsonObject.getString("360p");
                                link480 = jsonObject.getString("480p");
                                link720 = jsonObject.getString("720p");
                                size360 = jsonObject.getString("360p_size");
                                size480 = jsonObject.getString("480p_size");
                                size720 = jsonObject.getString("720p_size");
                                // All three qualities at "0" means the server has no playable
                                // copy, so only a message is shown.
                                if (link360.equals("0") && link480.equals("0") && link720.equals("0")) {
                                    MyApplication.showAlertDialog("Maaf!, sepertinya video streaming ini belum tersedia, silahkan coba lagi nanti!", context);
                                } else {
                                    showQualityDialog(position, choices);
                                }

                                hideProgress();
                            } else {
                                String error = jsonObject.getString("error");
                                MyApplication.showAlertDialog(error, context);
                                hideProgress();
                            }

                        } catch (JSONException e) {
                            MyApplication.showAlertDialog("Ada kesalahan saat mencoba mendapatkan link streaming, silahkan coba lagi, pastikan koneksi internet kamu stabil! #ERRORCODE 113", context);
                            e.printStackTrace();
                            hideProgress();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        analyticsBundle.putString("error", error.toString());
                        analyticsBundle.putString("error_link", finalStreamLink);
                        MyApplication.logFacebookEventWithBundle("volley error streaming", analyticsBundle, context);
                        hideProgress();
                        MyApplication.showAlertDialog("Ada kesalahan saat mencoba mendapatkan link streaming, silahkan coba lagi! #ERRORCODE 114", context);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("powder", powderKey);
                params.put("tipe", "stream");
                // The main stream id is always sent as alternatif, whichever source was chosen.
                params.put("alternatif", streamingUrl);
                return params;
            }
        };
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(sr, "generate_play");

    }

    /**
     * Labels each available quality with its size, for example "Play 720p (HD) " followed by
     * size720, and hides the missing ones. The header text and colour use the same substring tests
     * as the routing. Each button stores its link in selectedUrl before calling handlePlayChoice,
     * because the reward path reads that field once the ad finishes.
     */
    private void showQualityDialog(int position, final String choices) {
        final AppCompatButton btn360, btn480, btn720;
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.dialog_play, null, false);
        final TextView txtStreamChoices = (TextView) v.findViewById(R.id.mainTitle);
        final TextView txtSubtitle = (TextView) v.findViewById(R.id.subTitle);
        btn360 = (AppCompatButton) v.findViewById(R.id.btd_play_360);
        btn480 = (AppCompatButton) v.findViewById(R.id.btd_play_480);
        btn720 = (AppCompatButton) v.findViewById(R.id.btd_play_720);

        if (link360.equals("0")) {
            btn360.setVisibility(View.GONE);
        } else {
            btn360.setText("Play 360p (SD) " + size360);
        }
        if (link480.equals("0")) {
            btn480.setVisibility(View.GONE);
        } else {
            btn480.setText("Play 480p (ND) " + size480);
        }
        if (link720.equals("0")) {
            btn720.setVisibility(View.GONE);
        } else {
            btn720.setText("Play 720p (HD) " + size720);
        }
        txtSubtitle.setText("Silahkan pilih kualitas");
        if (choices.contains("Slow")) {
            txtStreamChoices.setText("Play Slow");
            txtStreamChoices.setBackgroundColor(ContextCompat.getColor(context, R.color.blue_700));
        } else if (choices.contains("In Browser")) {
            txtStreamChoices.setBackgroundColor(ContextCompat.getColor(context, R.color.green_600));
            txtStreamChoices.setText("Play In Browser");
        } else if (choices.contains("Fast+")) {
            txtStreamChoices.setBackgroundColor(ContextCompat.getColor(context, R.color.teal_600));
            txtStreamChoices.setText("Play Fast+ (Hemat Kuota)");
        } else if (choices.contains("Server Lite")) {
            txtStreamChoices.setBackgroundColor(ContextCompat.getColor(context, R.color.red_400));
            txtStreamChoices.setText("Play Server Lite (Hemat Kuota)");
        } else if (choices.contains("Server Max")) {
            txtStreamChoices.setBackgroundColor(ContextCompat.getColor(context, R.color.purple_500));
            txtStreamChoices.setText("Play Server Max (Recomended)");
        } else {
            txtStreamChoices.setBackgroundColor(ContextCompat.getColor(context, R.color.deep_orange_700));
            txtStreamChoices.setText("Play (Unknow)");
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v);
        builder.create();
        alertDialog = builder.create();
        alertDialog.show();

        btn360.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedUrl = link360;
                handlePlayChoice(choices, selectedUrl);
            }
        });
        btn480.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedUrl = link480;
                handlePlayChoice(choices, selectedUrl);
            }
        });
        btn720.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedUrl = link720;
                handlePlayChoice(choices, selectedUrl);
            }
        });

    }

    /**
     * Routes the chosen link by the label text. In Browser opens it externally. Server Max and
     * Fast+ set streamType before the gate so a granted reward is stored under the right prefix;
     * Server Lite and other choices open the player at once. The quality dialog is hidden at the
     * end on every path, including when the reward prompt opens.
     */
    void handlePlayChoice(String choices, String url) {

        if (choices.contains("In Browser")) {
            //open in browser
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
            showOptionsSheet = false;
        } else if (choices.contains("Server Max")) {
            //premium / normal
            showOptionsSheet = true;
            streamType = "normal";
            // With ads on and no "normal" flag for today, the reward prompt appears; after a
            // granted reward the flag is "1", so further Max plays on the same day go straight to
            // the play-options sheet.
            if (prefs.getString(streamType + dayKey, "0").equals("0") && MyApplication.showAds) {
                showPremiumDialog("Max");
            } else {
                showPlayOptionsSheet();
            }
        } else if (choices.contains("Fast+")) {
            showOptionsSheet = false;
            streamType = "fast_plus";
            // Like Server Max, a reward stored for today under "fast_plus" + dayKey unlocks Fast+
            // for the rest of the day; until then, with ads on, it asks for a reward.
            if (prefs.getString(streamType + dayKey, "0").equals("0") && MyApplication.showAds) {
                showPremiumDialog("Fast+");
            } else {
                AppUtils.openVideoPlayer(context, url, fileName, cookies, false);
            }
        } else if (choices.contains("Server Lite")) {
            //rtmp
            showOptionsSheet = false;
            // Server Lite records its own prefix but opens the player without any reward gate.
            streamType = "fast_new";
            AppUtils.openVideoPlayer(context, url, fileName, cookies, false);

        } else {
            showOptionsSheet = false;
            // Any label not matched above plays directly without a reward gate.
            AppUtils.openVideoPlayer(context, url, fileName, cookies, false);
        }


        alertDialog.hide();
    }

    /*
    * reward flow
    * 1. request reward
    * 2. onRewardGranted()
    * 3. onRewardFailed()
    * */
    private void requestRewardAd() {
        // Shows a non-cancelable progress dialog and picks a provider from
        // MyApplication.rewardShown, passing the next name to setRewardShownGlobal: fb is followed
        // by admob, admob by ironsource, and any other value uses Vungle or Facebook by
        // ironsourceMain and finally passes fb. The provider's callbacks finish with
        // onRewardGranted or onRewardFailed, or fall back to another provider.
        MyApplication.logFacebookEventWithBundle("RewardAds Request", analyticsBundle, context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Sedang memuat iklan...");
        showProgress();
        if (MyApplication.rewardShown.equals("fb")) {
            MyApplication.log("reward fb");
            loadFacebookReward();
            MyApplication.setRewardShownGlobal("admob");
        } else if (MyApplication.rewardShown.equals("admob")) {
            MyApplication.log("reward admob");
            loadAdmobReward();
            MyApplication.setRewardShownGlobal("ironsource");
        } else {
            if (MyApplication.ironsourceMain) {
                playVungleReward();
            } else {
                loadFacebookReward();
            }
            MyApplication.setRewardShownGlobal("reward ironsource");
            MyApplication.setRewardShownGlobal("fb");
        }

    }

    /**
     * Creates a new Facebook rewarded video on every request. It shows itself as soon as it loads,
     * and a completed video grants the reward. A load error falls back to AdMob or Vungle
     * according to vungleOrAdmob. A click on the ad also counts as a reward.
     */
    private void loadFacebookReward() {
        fbRewardAd = new com.facebook.ads.RewardedVideoAd(context, MyApplication.fbInterstitial2Id);

        fbRewardAd.setAdListener(new com.facebook.ads.RewardedVideoAdListener() {

            @Override
            public void onRewardedVideoCompleted() {
                MyApplication.logFacebookEventWithBundle("FBReward Rewarded", analyticsBundle, context);
                rewardGranted = true;
                onRewardGranted();
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError aderror) {
                // The error text is kept in the shared bundle, so later events also carry it.
                analyticsBundle.putString("error_msg", aderror.getErrorMessage().toString());
                MyApplication.logFacebookEventWithBundle("FBReward Error", analyticsBundle, context);
                if (MyApplication.vungleOrAdmob.equals("admob")) {
                    loadAdmobReward();
                } else {
                    playVungleReward();
                }

            }


            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                MyApplication.logFacebookEventWithBundle("FBReward Show", analyticsBundle, context);
                hideProgress();
                fbRewardAd.show();
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                MyApplication.logFacebookEventWithBundle("FBReward Click", analyticsBundle, context);
                onRewardGranted();
            }

            @Override
            public void onRewardedVideoClosed() {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });

        fbRewardAd.loadAd();
    }

    /**
     * Uses the shared AdMob rewarded instance and replaces its listener on each request.
     * onRewarded sets rewardGranted before the close event, so watching to the end grants once and
     * the close is not reported as a failure. Closing or leaving the app without it reports
     * failure. Both handlers reset the flag for the next ad.
     */
    private void loadAdmobReward() {
        admobRewardAd = MobileAds.getRewardedVideoAdInstance(context);
        admobRewardAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                MyApplication.logFacebookEventWithBundle("Admob Rewarded", analyticsBundle, context);
                rewardGranted = true;
                onRewardGranted();

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                if (!rewardGranted) {
                    onRewardFailed();
                    MyApplication.logFacebookEventWithBundle("AdmobReward Force Closed", analyticsBundle, context);
                    hideProgress();
                }
                rewardGranted = false;
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (!rewardGranted) {
                    MyApplication.logFacebookEventWithBundle("AdmobReward Closed", analyticsBundle, context);
                    onRewardFailed();
                    hideProgress();
                }
                rewardGranted = false;
                hideProgress();

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                analyticsBundle.putInt("error_code", i);
                MyApplication.logFacebookEventWithBundle("AdmobReward Error", analyticsBundle, context);
                if (MyApplication.ironsourceEnable) {
                    playVungleReward();
                } else {
                    hideProgress();
                    MyApplication.showAlertDialog(MyApplication.msgRewardError, context);
                }
            }

            @Override
            public void onRewardedVideoAdLoaded() {

                hideProgress();
                MyApplication.logFacebookEventWithBundle("AdmobReward Show", analyticsBundle, context);
                admobRewardAd.show();
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        admobRewardAd.loadAd(MyApplication.admobRewardId, adRequest);
    }

    /**
     * Shows the progress dialog, which vungleEventListener dismisses. If the Vungle placement has
     * no ad ready, the request moves on to a Smaato rewarded video.
     */
    private void playVungleReward() {
        showProgress();
        if (vunglePub.isAdPlayable("YOUR_VUNGLE_PLACEMENT_ID")) {
            vunglePub.playAd("YOUR_VUNGLE_PLACEMENT_ID", vungleAdConfig);
        } else {
            // Vungle not ready, fall back to Smaato
            loadSmaatoRewardedVideo();
        }
    }

    /**
     * Starts Vungle with its single placement, loading an ad once initialisation succeeds and also
     * requesting one immediately. clearAndSetEventListeners leaves this screen's listener as the
     * only one attached.
     */
    private void initVungle() {
        vunglePub.init(this, "YOUR_VUNGLE_APP_ID", new String[]{
                "YOUR_VUNGLE_PLACEMENT_ID"
        }, new VungleInitListener() {
            @Override
            public void onSuccess() {
                vunglePub.loadAd("YOUR_VUNGLE_PLACEMENT_ID");
            }

            @Override
            public void onFailure(Throwable throwable) {
                MyApplication.log("vungle error " + throwable.getMessage().toString());
            }
        });
        vungleAdConfig = vunglePub.getGlobalAdConfig();
        vungleAdConfig.setSoundEnabled(true);
        vunglePub.loadAd("YOUR_VUNGLE_PLACEMENT_ID");
        vunglePub.clearAndSetEventListeners(vungleEventListener);
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. Both keys use today's date at screen start, so a reward flag
     * earned before midnight still applies while this screen stays open.
     */
    private void initPreferences() {
        dateKey = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        prefs = getSharedPreferences(adPrefsName, 0);
        prefsEditor = prefs.edit();
        dayKey = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
    }

    /**
     * Stores "1" under the current streamType and today's dayKey and commits it synchronously, so
     * a reopened screen finds it at once. The next step reuses the state saved before the prompt:
     * the play-options sheet for Server Max, otherwise the player with selectedUrl.
     */
    private void onRewardGranted() {
        MyApplication.logFacebookEventWithBundle("RewardAds Success", analyticsBundle, context);
        prefsEditor.putString(streamType + dayKey, "1");
        prefsEditor.commit();
        Toast.makeText(this, "Reward berhasil!!!, kamu sudah bisa nonton sepuasnya menggunakan fast+ untuk hari ini!", Toast.LENGTH_LONG).show();
        if (showOptionsSheet) {
            showPlayOptionsSheet();
        } else {
            AppUtils.openVideoPlayer(context, selectedUrl, fileName, cookies, false);
        }
    }

    /**
     * Only informs the user; the play attempt is abandoned and has to be started again from the
     * quality dialog.
     */
    private void onRewardFailed() {
        MyApplication.logFacebookEventWithBundle("RewardAds Failed", analyticsBundle, context);
        Toast.makeText(this, "Reward Gagal!!!, silahkan coba kembali", Toast.LENGTH_LONG).show();
        MyApplication.showAlertDialog("reward kamu gagal,! biasanya ini terjadi karna kamu menutup iklan video atau kamu tidak mengeklik iklan banner!", context);
    }

    /**
     * type is only used in the text. Yes starts the reward flow; No just closes the prompt, and
     * the quality dialog is already hidden by then.
     */
    private void showPremiumDialog(final String type) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle("Play " + type)
                .setCancelable(false)
                .setMessage("Play " + type + " hanya untuk pengguna premium saja, jika kamu ingin menonton melalui " + type + " kamu di haruskan untuk menonton iklan terlebih dahulu, cukup sekali nonton iklan saja kamu sudah bisa nonton banyak episode, apakah kamu setuju menonton iklan?")
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MyApplication.logFirebaseEvent("RewardAds Request", "From Streaming Fast+");
                requestRewardAd();
            }
        }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        vunglePub.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        vunglePub.onPause();
    }


    /**
     * Creates a new interstitial each time and replaces the field, so earlier loads are dropped.
     * The listener does nothing; callers only check isLoaded() later.
     */
    private void loadInterstitialAd() {
        MobileAds.initialize(this, MyApplication.admobId);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(MyApplication.admobInterstitialId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Receives an episode name or "0". "Episode 12" becomes "12". The title is read from the
     * header view at call time, which already includes the episode name. The last stored episode
     * is read before the write, so the note shows the previous visit's episode. An existing row is
     * updated when an episode is given, or for a movie; a series opened without an episode keeps
     * its stored episode. A title not yet stored is inserted.
     */
    private void saveToRecent(String episodeNumber) {

        String episode = episodeNumber.replace("Episode ", "");
        String title = l_movies_title.getText().toString();
        database = new DatabaseHelper(this);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
        String time = sdf.format(new Date());
        recentEntry = new Recent(movieId, title, image, episode, time);

        String lastEpisode = database.get_last_episode(movieId);

        // "0" from get_last_episode means no earlier episode, so the note stays hidden.
        if (!lastEpisode.equals("0")) {
            ly_info_recent.setVisibility(View.VISIBLE);
            txt_info_recent.setText("Notes : Episode yg terakhir kamu tonton/download yakni episode " + lastEpisode);
        }

        if (database.is_already(movieId)) {
            MyApplication.log(title + " Sudah di recent");
            if (!episode.equals("0")) {
                database.updateRecent(recentEntry, movieId);
            } else {
                //without an episode, only update when the title is a movie
                if (movieType.equals("1")) {
                    database.updateRecent(recentEntry, movieId);
                }
            }
        } else {
            MyApplication.log(title + " Belum di recent");
            database.insertRecent(recentEntry);
        }
        MyApplication.log("Jumlah Recent " + database.getRecentCount());
    }

    /**
     * Collapses the persistent sheet, then opens a modal sheet with two rows: the in-app player or
     * an external app for selectedUrl. On Lollipop and later the status bar is made translucent.
     * The dismiss listener drops the reference so a closed sheet is not kept.
     */
    private void showPlayOptionsSheet() {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        View view = getLayoutInflater().inflate(R.layout.list_action_play, null);
        view.findViewById(R.id.lyt_inapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openVideoPlayer(context, selectedUrl, fileName, cookies, false);
            }
        });
        view.findViewById(R.id.lyt_outapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(selectedUrl));
                startActivity(intent);
            }
        });

        playOptionsDialog = new BottomSheetDialog(this);
        playOptionsDialog.setContentView(view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            playOptionsDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        playOptionsDialog.show();
        playOptionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                playOptionsDialog = null;
            }
        });
    }

    /**
     * Looks up the house-ad views and, with ads enabled, fetches one house ad for this user and
     * age status. status "1" fills the card; other replies and errors only hide the spinner. The
     * icon, title, image and button all do the same on tap: open ads_link externally and fire the
     * ads_onclick URL.
     */
    public void loadOwnAds() {
        ownAdProgress = (ProgressBar) findViewById(R.id.own_ad_progress);
        ownAdCard = (CardView) findViewById(R.id.card_view_own_ad);
        ownAdUnit = (LinearLayout) findViewById(R.id.own_ad_unit);
        ownAdIcon = (ImageView) findViewById(R.id.own_ad_icon);
        ownAdTitle = (TextView) findViewById(R.id.own_ad_title);
        ownAdInfo = (TextView) findViewById(R.id.own_ad_info_lainya);
        ownAdBody = (TextView) findViewById(R.id.own_ad_body);
        ownAdImage = (ImageView) findViewById(R.id.ad_own_image);
        ownAdButton = (Button) findViewById(R.id.own_ad_button);
        if (MyApplication.showAds) {
            MyApplication.log("load own ads");
            ownAdUnit.setVisibility(View.VISIBLE);
            ownAdProgress.setVisibility(View.VISIBLE);
            StringRequest sr = new StringRequest(Request.Method.POST, apiUrl + "get_ads_image_300.php?key=" + apiKey + "&user_id=" + MyApplication.userId + "&adult=" + MyApplication.user18PlusStatus,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");
                                ownAdProgress.setVisibility(View.GONE);
                                if (status.equals("1")) {
                                    MyApplication.log("load own ads success");
                                    String ads_title = jsonObject.getString("ads_title");
                                    String ads_icon = jsonObject.getString("ads_icon");
                                    String ads_desc = jsonObject.getString("ads_description");
                                    String ads_action = jsonObject.getString("ads_button_label");
                                    String ads_image = jsonObject.getString("ads_image");
                                    String ads_info_lainya = jsonObject.getString("ads_info_lainya");
                                    final String ads_link = jsonObject.getString("ads_link");
                                    final String ads_event = jsonObject.getString("ads_onclick");

                                    AppUtils.loadImage(context, ownAdIcon, ads_icon);
                                    AppUtils.loadImage(context, ownAdImage, ads_image);
                                    ownAdButton.setText(ads_action);
                                    ownAdTitle.setText(ads_title);
                                    ownAdBody.setText(ads_desc);
                                    ownAdInfo.setText(ads_info_lainya);


                                    ownAdButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(ads_link));
                                            startActivity(i);
                                            MyApplication.sendVolleyRequest(ads_event, context);
                                        }
                                    });
                                    ownAdImage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(ads_link));
                                            startActivity(i);
                                            MyApplication.sendVolleyRequest(ads_event, context);
                                        }
                                    });
                                    ownAdTitle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(ads_link));
                                            startActivity(i);
                                            MyApplication.sendVolleyRequest(ads_event, context);
                                        }
                                    });
                                    ownAdIcon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(ads_link));
                                            startActivity(i);
                                            MyApplication.sendVolleyRequest(ads_event, context);
                                        }
                                    });


                                } else {
                                    MyApplication.log("iklan tidak bisa di muat status 0");
                                    MyApplication.log("load own ads failed 0");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                MyApplication.log("iklan tidak bisa di muat json error "+e.getMessage());
                                MyApplication.log("load own ads failed "+e.toString());
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ownAdProgress.setVisibility(View.GONE);
                            MyApplication.log("koneksi buruk atau server sedang sibuk "+error.getMessage());
                            MyApplication.log("load own ads failed "+error.toString());
                        }
                    }
            );
            RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(sr, "get_own_ads");


        } else {
            ownAdProgress.setVisibility(View.GONE);
            ownAdUnit.setVisibility(View.GONE);

        }
    }


    /**
     * The listener sets videoAdShown before showing the video, so an interstitial or popup that
     * becomes ready later stays hidden.
     */
    void setupSmaatoVideo() {
        smaatoVideo = new Video(context);
        smaatoVideo.getAdSettings().setPublisherId(1100041980);
        smaatoVideo.getAdSettings().setAdspaceId(130559738);
        smaatoVideo.setVastAdListener(new VASTAdListener() {
            @Override
            public void onReadyToShow() {
                videoAdShown = true;
                smaatoVideo.show();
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
            public void onFailedToLoadAd() {
                MyApplication.log("Video2 gagal di muat");
            }
        });
        smaatoVideo.asyncLoadNewBanner();
    }

    private void showSynopsis(){
        // Opens the server's synopsis page for this title in AppUtils' browser, passing the
        // premium status.
        AppUtils.openBrowser(MyApplication.getApiUrl() + "static/sinopsis.php?id=" + movieId + "&premium=" + premiumStatus, "Sinospsis " + movieTitle, context);
    }

    // picks a StartApp popup format at random and shows it unless the Smaato video already showed
    private void showStartAppPopup() {
        // random.nextInt(2) returns 0 or 1: 1 loads a full-page ad and 0 an offer wall. The loaded
        // ad is shown only if the Smaato video has not shown.
        if (MyApplication.startappPopMovieDetail) {
            List<Integer> popupTypes = new ArrayList<>();
            popupTypes.add(1);
            popupTypes.add(2);
            int popupType = random.nextInt(popupTypes.size());
            StartAppAd.AdMode adMode;
            if (popupType == 1) {
                MyApplication.log("Startapp FULLPAGE " + popupType);
                MyApplication.logFacebookEvent("Startapp pop FULLPAGE", context);
                adMode = StartAppAd.AdMode.FULLPAGE;
            } else {
                MyApplication.log("Startapp OFFERWALL " + popupType);
                MyApplication.logFacebookEvent("Startapp pop OFFERWALL", context);
                adMode = StartAppAd.AdMode.OFFERWALL;
            }
            popupStartAppAd.loadAd(adMode, new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    if (!videoAdShown) {
                        hideProgress();
                        popupStartAppAd.showAd();
                    }
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    // A failed load is logged and the progress dialog dismissed; no other popup is
                    // tried.
                    MyApplication.logFacebookEventWithBundle("Startapp Pop Error", analyticsBundle, context);
                    hideProgress();
                }
            });
        }
    }

    /**
     * Last reward fallback, used when Vungle has no ad ready. It shows itself once ready, and a
     * completed video grants the reward. A load failure shows the configured reward error text.
     * rewardGranted is not involved, so closing early reports nothing.
     */
    private void loadSmaatoRewardedVideo() {
        smaatoRewardedVideo = new RewardedVideo(context);
        smaatoRewardedVideo.getAdSettings().setPublisherId(1100041980);
        smaatoRewardedVideo.getAdSettings().setAdspaceId(130559738);
        smaatoRewardedVideo.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onReadyToShow() {
                hideProgress();
                smaatoRewardedVideo.show();
            }

            @Override
            public void onFailedToLoadAd() {
                MyApplication.showAlertDialog(MyApplication.msgRewardError, context);
                hideProgress();
            }

            @Override
            public void onRewardedVideoCompleted() {
                hideProgress();
                onRewardGranted();
            }

            @Override
            public void onFirstQuartileCompleted() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onSecondQuartileCompleted() {

            }

            @Override
            public void onThirdQuartileCompleted() {

            }

            @Override
            public void onWillClose() {

            }

            @Override
            public void onWillOpenLandingPage() {

            }

            @Override
            public void onWillShow() {

            }
        });
        smaatoRewardedVideo.asyncLoadNewBanner();
    }

    private void noOp(){

    }
}
