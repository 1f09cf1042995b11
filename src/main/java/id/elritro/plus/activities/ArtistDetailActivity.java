/*
 * Shows one artist's page. It reads the artist's id, name, image and cover from the launching
 * Intent, shows the name and a darkened cover at once, then asks the artist_detail endpoint
 * through Volley for the biography HTML and the movie count. When that request answers with status
 * "1", showArtistDetail fills the WebView and reveals the count text and the button, and the
 * button opens ArtistDetailActivityMovie with the same id, name and count. setupToolbar switches
 * the action bar background between a gradient and the primary color as the collapsing header
 * scrolls. putUserParams fills analyticsParams before trackScreen sends it, and onDestroy releases
 * any ad views that setupAds created.
 */
package id.elritro.plus.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;

import id.elritro.plus.R;
import id.elritro.plus.utils.AppUtils;
import id.elritro.plus.utils.RequestQueueManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ArtistDetailActivity extends AppCompatActivity {

    /**
     * These views are assigned by the generated ArtistDetailActivity_ViewBinding when
     * ButterKnife.bind runs, which is why they are not private; each one is null before binding.
     */
    @BindView(R.id.artistCover) ImageView l_a_cover;
    @BindView(R.id.artistImage) ImageView l_a_image;
    @BindView(R.id.artistName) TextView l_a_name;
    @BindView(R.id.jumlahMovie) TextView l_jumlah_movie;
    @BindView(R.id.progress_general) ProgressBar progress_general;
    @BindView(R.id.artistContent) WebView l_artist_content;
    @BindView(R.id.btn_show_movie) Button btn_show_movie;
    ActionBar actionBar;
    private CollapsingToolbarLayout toolbarLayout;
    /**
     * artistDetail is set only by a status "1" response, and showArtistDetail reads it, so the
     * biography cannot be drawn before that response arrives.
     */
    private String artistId, artistName, artistImage, artistCover, artistDetail, userId;
    private ProgressDialog progressDialog;
    private com.facebook.ads.AdView facebookBanner;
    private AdView adView;
    private NativeAd interstitialAd, secondInterstitialAd;
    private String baseUrl, apiKey;
    /**
     * Captured when the instance is built, so the anonymous listeners below can use the activity
     * as their Context.
     */
    private Context context = this;
    private int movieCount = 0;
    /**
     * Shared by all three failure paths and never reset, so one instance sends at most three
     * requests: the first, then a retry when the count is 0 and another when it is 1; at 2 the
     * check fails.
     */
    private int retryCount = 0;
    Bundle analyticsParams = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_detail);
        // Must follow setContentView, because binding looks the views up in the layout that was
        // just inflated.
        ButterKnife.bind(this);

        // api url & key
        baseUrl = MyApplication.getApiUrl();
        apiKey = MyApplication.getApiKey();

        progressDialog = new ProgressDialog(context);
        // A missing extra leaves its field null, and string concatenation in loadArtistDetail then
        // puts the text "null" into the query.
        artistId        = getIntent().getStringExtra("a_id");
        artistName      = getIntent().getStringExtra("a_name");
        artistImage     = getIntent().getStringExtra("a_image");
        artistCover     = getIntent().getStringExtra("a_cover");

        // set artist name & cover
        l_a_name.setText(artistName);
        // The count label stays hidden until showArtistDetail has a real count to put in it.
        l_jumlah_movie.setVisibility(View.GONE);
        AppUtils.loadImage(context, l_a_cover, artistCover);

        // Alpha 136 of 255 is roughly 53% opacity of a near-black tint. SRC_ATOP draws it only
        // where the cover already has pixels, so transparent areas stay transparent.
        int color = Color.argb(136, 5, 5, 5);
        l_a_cover.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        // get artist data
        loadArtistDetail();

        // init toolbar
        setupToolbar();

        // Must run before trackScreen, because the Facebook event sends analyticsParams as this
        // method leaves it. artistName has to be read from the Intent before this call.
        putUserParams();
        trackScreen();

        // setup ads
        if(MyApplication.showAds) {
            // Ad views are created only when ads are enabled, so onDestroy null-checks each one
            // before destroying it.
            setupAds();
            showNativeAds();
            showBannerAds();
        }
    }

    /**
     * Copies the current user globals from MyApplication into the analytics bundle along with the
     * artist name. A null global is stored as null.
     */
    public void putUserParams() {
        userId = MyApplication.userId;
        String ue = MyApplication.userEmail;
        String un = MyApplication.userName;
        analyticsParams.putString("user_id", userId);
        analyticsParams.putString("user_name", un);
        analyticsParams.putString("user_email", ue);
        analyticsParams.putString("artist_name", artistName);
    }

    /**
     * Sends one screen view to the analytics tracker, one Facebook event and one Firebase event,
     * each tagged with the artist name.
     */
    private void trackScreen() {
        MyApplication.tracker.setScreenName("Artist Detail : " + artistName);
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        MyApplication.logFacebookEventWithBundle("Artist Detail", analyticsParams, this);
        MyApplication.logFirebaseEvent("Artist Detail", artistName);
    }

    /**
     * All parameters go in the query string even though the method is POST: baseUrl +
     * "artist_detail.php?key=" + apiKey + "&id=" + artistId. The response listener and the error
     * listener run on the main thread, so they can touch views directly.
     */
    public void loadArtistDetail() {

        StringRequest strReq = new StringRequest(Request.Method.POST, baseUrl + "artist_detail.php" + "?key=" + apiKey + "&id=" + artistId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject responseObj;
                try {
                    responseObj = new JSONObject(response);

                    String status = responseObj.getString("status");
                    // Only status "1" counts as success. Any other status, a JSON parse error or a
                    // Volley error issues the same request again while retryCount is 0 or 1, and
                    // the spinner is hidden in every case.
                    if(status.equals("1")) {
                        // A missing key or a non-integer "jumlah_movie" throws JSONException,
                        // which sends control to the catch block and its retry, not to
                        // showArtistDetail.
                        artistDetail = responseObj.getString("artist_detail");
                        movieCount = responseObj.getInt("jumlah_movie");

                        // showing content
                        progress_general.setVisibility(View.GONE);
                        // Called only after both fields above have been set from this response.
                        showArtistDetail();
                    } else {
                        if (retryCount <= 1) {
                            retryCount++;
                            loadArtistDetail();
                        }
                        progress_general.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (retryCount <= 1) {
                        retryCount++;
                        loadArtistDetail();
                    }
                    progress_general.setVisibility(View.GONE);

                    // The toast shows the exception's own text, and it appears once for each
                    // failed attempt, retried or not.
                    Toast.makeText(getApplicationContext(), "Opppsss... error " + e, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (retryCount <= 1) {
                    retryCount++;
                    loadArtistDetail();
                }
                progress_general.setVisibility(View.GONE);

                // error.getMessage() can be null, for example on a timeout, and the toast then
                // reads "error : null".
                Toast.makeText(getApplicationContext(), "Opppsss... error : " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // Adding request to request queue
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(strReq, "artist_detail");
    }

    /**
     * Reads movieCount and artistDetail, so it is called only from the status "1" branch, when
     * both have just been assigned.
     */
    private void showArtistDetail() {
        l_jumlah_movie.setVisibility(View.VISIBLE);
        btn_show_movie.setVisibility(View.VISIBLE);
        // For example, with movieCount 12 and artist name "Ana" the label reads "Lihat 12
        // Film/Drama Ana".
        btn_show_movie.setText("Lihat " + movieCount + " Film/Drama " + artistName);

        l_artist_content.setBackgroundColor(Color.parseColor("#ffffff"));
        // The WebView does not take focus, so it does not grab key focus or cause a scroll jump
        // when it loads inside the scrolling layout.
        l_artist_content.setFocusableInTouchMode(false);
        l_artist_content.setFocusable(false);
        l_artist_content.getSettings().setDefaultTextEncodingName("UTF-8");
        l_jumlah_movie.setText(movieCount + " Film/Drama Di perankan oleh " + artistName);
        WebSettings webSetting = l_artist_content.getSettings();
        webSetting.setDefaultFontSize(14);
        webSetting.setSansSerifFontFamily("Roboto");
        // The server HTML is wrapped in a page with a grey body text color. Both replacements
        // match literal text only, so "height: 100%" written with a space passes through
        // unchanged.
        String text = "<html><head>"
                + "<style type=\"text/css\">body{color: #525252;}"
                + "</style></head>"
                + "<body>"
                + artistDetail.replace("height:100%;", "").replace("width:100%","max-width:100%")
                + "</body></html>";
        // A null base URL gives relative links and image paths in the biography no host to resolve
        // against, so only absolute URLs load.
        l_artist_content.loadDataWithBaseURL(null, text, "text/html; charset=UTF-8", "utf-8", null);

    }

    /**
     * Stores the action bar in a field because the offset listener below reuses it. artistName
     * must already be set, since it becomes the collapsed title.
     */
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.music2_toolbar_gradient));
        }

        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        toolbarLayout.setTitle(artistName);
        // A transparent expanded title keeps the header free of text while the bar is open, and
        // the title shows only as the bar collapses.
        toolbarLayout.setExpandedTitleColor(ContextCompat.getColor(this, android.R.color.transparent));

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        // verticalOffset is 0 when the bar is fully expanded and reaches minus the total scroll
        // range when it is fully collapsed. For example, with a range of 300: an offset of -300
        // gives 300 >= 300, so the bar turns solid colorPrimary, while -150 keeps the gradient.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.colorPrimary)));
                } else {
                    actionBar.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.music2_toolbar_gradient));
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back, so it returns to whichever screen started this one, not to a
        // parent declared in the manifest.
        onBackPressed();
        return true;
    }

    /**
     * Initializes the Mobile Ads SDK, then builds one Facebook banner and one AdMob smart banner
     * and passes both, with the container, to AppUtils.showBannerAd.
     */
    private void setupAds(){
        MobileAds.initialize(context, MyApplication.admobId);
        LinearLayout linearLayoutTop = (LinearLayout) findViewById(R.id.bannerContainer);

        // facebook banner
        facebookBanner = new com.facebook.ads.AdView(this, MyApplication.fbBanner1Id, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        // admob banner
        adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(MyApplication.admobBannerId);

        // show banner 1
        AppUtils.showBannerAd(context, linearLayoutTop, facebookBanner, adView);
    }

    @Override
    public void onDestroy() {
        // Each ad object exists only if it was created, so each destroy call is guarded by a null
        // check.
        super.onDestroy();

        if(interstitialAd != null) {
            interstitialAd.destroy();
        }
        if(secondInterstitialAd != null) {
            secondInterstitialAd.destroy();
        }

        if(adView!=null)
            adView.destroy();

        if(facebookBanner != null) {
            facebookBanner.destroy();
        }
    }

    private void showNativeAds() {

    }

    private void showBannerAds() {

    }

    /**
     * The generated ViewBinding wires this to the button through a debouncing listener, so a quick
     * double tap starts one activity.
     */
    @OnClick(R.id.btn_show_movie)
    public void click_lihat_detail(View v) {
        Intent intent = new Intent(context, ArtistDetailActivityMovie.class);
        intent.putExtra("a_id", artistId);
        intent.putExtra("a_name", artistName);
        // The count is sent as a String, so the receiver has to read it with getStringExtra, not
        // getIntExtra.
        intent.putExtra("jumlah_movie", String.valueOf(movieCount));
        context.startActivity(intent);
    }

}
