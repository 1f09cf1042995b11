/*
 * Shows a paginated grid of movies for the category named in the launching intent, with pull to
 * refresh, load more, and an error screen with a retry button. onCreate checks the user, builds
 * the toolbar and grid, logs the screen and adds banners when ads are on, and setupViews then
 * requests page 1. Later pages go loadPageDelayed, then a 1000 ms wait on the handler, then
 * loadMovies, then the Retrofit callback, then showMovies or showError. Pull to refresh cancels
 * categoryCall and the handler's queue before clearing the list. showError keeps the failed page
 * in currentPage for retry, and totalCount from the last good response decides whether load more
 * fetches another page.
 */
package id.elritro.plus.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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

import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;

import id.elritro.plus.R;
import id.elritro.plus.adapters.FbAdMoviesAdapter;
import id.elritro.plus.api.ApiClient;
import id.elritro.plus.callbacks.MoviesCallback;
import id.elritro.plus.models.Movies;
import id.elritro.plus.utils.AppUtils;
import id.elritro.plus.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryDetailActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Holds the latest request only; each loadMovies replaces it, so refresh can cancel just the
     * most recent call.
     */
    private Call<MoviesCallback> categoryCall = null;

    private String userId;
    /**
     * count_total from the last successful response, compared with the adapter's item count in
     * onLoadMore; while it is 0, load more only removes the loading items.
     */
    private int totalCount = 0;
    /**
     * Written only by showError; it is the page the retry button reloads, starting at 1.
     */
    private int currentPage = 1;
    private List<Movies> movies;
    private FbAdMoviesAdapter movieAdapter;

    private Context context = this;
    private NativeAdsManager facebookAd;
    private com.facebook.ads.AdView bannerAd;
    private AdView adView;
    Bundle analyticsParams = new Bundle();

    private String categoryId;
    private String categoryName;
    /**
     * Created with the activity, so its delayed loads run on the main thread; refresh empties its
     * whole queue.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail);

        // setupUser may call finish() for user id "0", but onCreate still runs to the end, so
        // views are built and page 1 is requested anyway.
        setupUser();

        categoryId = getIntent().getStringExtra("category_id");
        // categoryName serves as the toolbar title, the analytics screen name and the category
        // filter sent to the API, so it must be read before setupToolbar and trackScreen.
        categoryName = getIntent().getStringExtra("category_name");

        setupToolbar();
        setupViews();
        trackScreen();
        // Load ads
        if (MyApplication.showAds) setupBannerAd();
    }

    private void setupBannerAd() {
        // Admob
        MobileAds.initialize(context, MyApplication.admobId);
        // Both banner views go to AppUtils.showBannerAd with this container; onDestroy destroys
        // whichever of them were created.
        LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.bannerContainer);
        // FB banner
        bannerAd = new com.facebook.ads.AdView(this, MyApplication.fbBanner1Id, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        // Admob banner
        adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(MyApplication.admobBannerId);
        // Show banner
        AppUtils.showBannerAd(context, bannerContainer, bannerAd, adView);
    }

    private void trackScreen() {
        MyApplication.tracker.setScreenName("Category Detail " + categoryName);
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        MyApplication.logFacebookEventWithBundle("Category Detail", analyticsParams, this);
        MyApplication.logFirebaseEvent("Category Detail", categoryName);
    }

    private void setupViews() {
        // One native ad is requested and loading starts before the adapter is built, so the
        // adapter receives the same manager.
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

        int column_count = AppUtils.getColumnCount(getApplicationContext(), 310);
        // The adapter is given this list; it is changed afterwards only through addMovies and
        // clearMovies.
        movies = new ArrayList<>();
        GridLayoutManager lLayout = new GridLayoutManager(CategoryDetailActivity.this, column_count);
        recyclerView.setLayoutManager(lLayout);
        // The spacing is 2 dp in pixels, e.g. 6 px on a screen with density 3.0.
        recyclerView.addItemDecoration(new AppUtils.GridSpacingItemDecoration(1, dpToPx(2), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        movieAdapter = new FbAdMoviesAdapter(CategoryDetailActivity.this, movies, recyclerView, true, facebookAd);
        recyclerView.setAdapter(movieAdapter);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cancel the request still in flight or delayed so its late response is not
                // appended to the list cleared below. A cancelled call ends in onFailure, which
                // ignores it.
                if (categoryCall != null && categoryCall.isExecuted())
                    categoryCall.cancel();
                // Drops every pending loadPageDelayed runnable, such as a load more still waiting
                // out its 1000 ms, so none fires after the list is cleared.
                handler.removeCallbacksAndMessages(null);
                movieAdapter.clearMovies();
                loadPageDelayed(1);
            }
        });

        movieAdapter.setOnLoadMoreListener(new FbAdMoviesAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int current_page) {
                // Another page loads only while the server total exceeds the adapter's item count
                // and the page is not 0; e.g. totalCount 45, 20 items and current_page 1 request
                // page 2. Otherwise the loading items are removed and paging stops.
                if (totalCount > movieAdapter.getItemCount() && current_page != 0) {
                    loadPageDelayed(current_page + 1);
                } else {
                    movieAdapter.removeLoadingItems();
                }
            }
        });

        movieAdapter.setOnItemClickListener(new FbAdMoviesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Movies obj, int position) {
                AppUtils.openMovieDetail(context, obj);
            }
        });

        // on first time display view for first page
        showFailedView(false);
        // The first page skips the 1000 ms delay that refresh, load more and retry go through.
        loadMovies(1);
    }

    private void loadMovies(final int current_page) {
        setRefreshing(true);

        // Arguments are AppUtils.decrypt of a constant string, the app signature, the page,
        // categoryName as the filter, and MyApplication.loadMoreCount.
        categoryCall = ApiClient.createService().getMoviesByCategory(
                AppUtils.decrypt("HhWqBRiWjjA+Jk9+7ydduNjt4c+43Dt7TQq2lAloF7yzsvqfbw474wJhVKnqPGrF"),
                AppUtils.getAppSignature(context), current_page, categoryName, MyApplication.loadMoreCount);
        categoryCall.enqueue(new Callback<MoviesCallback>() {
            @Override
            public void onResponse(Call<MoviesCallback> call, Response<MoviesCallback> response) {
                MoviesCallback resp = response.body();
                // Success needs a non-null body with status "1"; a null body from an error
                // response or any other status shows the error screen for this page.
                if (resp != null && resp.status.equals("1")) {
                    totalCount = resp.count_total;
                    showMovies(resp.data);
                } else {
                    showError(current_page);
                }
            }

            @Override
            public void onFailure(Call<MoviesCallback> call, Throwable t) {
                // Calls cancelled by pull to refresh are ignored here, leaving the spinner and
                // screen to the reload that refresh started.
                if (!call.isCanceled()) showError(current_page);
            }
        });
    }

    private void showMovies(List<Movies> items) {
        movieAdapter.addMovies(items);
        showFailedView(false);
        // An empty page hides the grid behind the failed view even when earlier pages are already
        // in the list.
        if (items.size() == 0) {
            showFailedView(true);
        }
        setRefreshing(false);
    }

    private void showError(final int current_page) {
        // Saves the failing page for the retry button; e.g. if page 3 fails, retry calls
        // loadPageDelayed(3).
        currentPage = current_page;
        movieAdapter.removeLoadingItems();
        setRefreshing(false);

        // Connectivity at the moment of failure picks the image and wording; both variants show
        // the same retry button.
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
                loadMovies(current_page);
            }
        }, 1000);
    }

    private void setRefreshing(final boolean refreshing) {
        if (!refreshing) {
            swipeRefresh.setRefreshing(refreshing);
        } else {
            // Turning the spinner on is posted to the view's queue so it runs after pending work
            // such as the first layout; turning it off takes effect at once.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(refreshing);
                }
            });
        }
    }

    /**
     * Only toggles visibility, so the failed layout keeps whatever title, text and image
     * showErrorState last set.
     */
    private void showFailedView(boolean show) {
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
        // The listener is replaced on every error and reads currentPage when clicked, not when it
        // is set.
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
     * Rounds the density-scaled value; e.g. 2 dp at density 2.0 gives 4 px.
     */
    public int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(categoryName);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Fills the analytics bundle that trackScreen sends to Facebook; a user id of "0" opens
     * WelcomeActivity and finishes this screen.
     */
    public void setupUser() {
        userId = MyApplication.userId;
        String userEmail = MyApplication.userEmail;
        String userName = MyApplication.userName;
        analyticsParams.putString("user_id", userId);
        analyticsParams.putString("user_name", userName);
        analyticsParams.putString("user_email", userEmail);
        analyticsParams.putString("category_name", getIntent().getStringExtra("category_name"));

        // jika belum punya user id, lempar ke halaman welcome
        if (userId.equals("0")) {
            Intent intent = new Intent(context, WelcomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Ad views exist only when ads were on in onCreate, hence the null checks.
        if (bannerAd != null) bannerAd.destroy();
        if (adView != null) adView.destroy();
        super.onDestroy();
    }
}
