/*
 * Lists one artist's movies in a paged grid. onCreate reads the id and name; loadUserData sends a
 * user whose id is "0" to WelcomeActivity and finishes; setupList builds the adapter with a
 * Facebook native ads manager and fetches page 1 through Retrofit. loadMovies handles every page.
 * A success stores count_total and appends rows through showMovies, while a null body, a non-"1"
 * status or a failure that was not cancelled goes to showLoadError, whose retry button reloads the
 * failed page. Scrolling to the end and pull to refresh both go through retryLoad, which waits one
 * second before loading.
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
import retrofit2.Response;

public class ArtistDetailActivityMovie extends AppCompatActivity {

    private RecyclerView recyclerView;
    private FbAdMoviesAdapter movieAdapter;
    private List<Movies> movies;
    private SwipeRefreshLayout swipeRefresh;
    private String userId;
    private com.facebook.ads.AdView facebookBanner;
    private AdView adView;
    private NativeAdsManager nativeAdsManager;

    private String artistId, artistName;
    /**
     * Holds the latest Retrofit call so that pull to refresh can cancel it; each loadMovies call
     * replaces it.
     */
    private Call<MoviesCallback> movieCall = null;
    /**
     * totalCount is count_total from the last successful page, and onLoadMore compares it with the
     * adapter's size. currentPage is set only on failure and is the page the retry button reloads.
     */
    private int totalCount = 0, currentPage = 1;
    private Context context = this;
    Bundle analyticsParams = new Bundle();
    int adsPending = 0;
    /**
     * Created along with the activity on the main thread, so runnables posted through it run on
     * the main thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail);

        artistId        = getIntent().getStringExtra("a_id");
        artistName      = getIntent().getStringExtra("a_name");

        // Runs first so that analyticsParams is filled before trackScreen sends it.
        loadUserData();

        // init toolbar
        setupToolbar();

        // setup list
        setupList();

        trackScreen();

        if(MyApplication.showAds){
            setupAds();
        }else{
            adsPending = 1;
        }
    }

    private void setupAds() {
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

    private void trackScreen() {
        MyApplication.tracker.setScreenName("Artist Detail Movie " + artistName);
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        MyApplication.logFacebookEventWithBundle("Artist Detail Movie", analyticsParams, this);
        MyApplication.logFirebaseEvent("Artist Detail Movie", artistName);
    }

    private void setupList() {
        // native ads manager
        nativeAdsManager = new NativeAdsManager(context, MyApplication.fbNative1Id, 1);
        nativeAdsManager.loadAds();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_category);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);

        int columnCount = AppUtils.getColumnCount(getApplicationContext(), 310);
        movies = new ArrayList<>();
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, columnCount);
        recyclerView.setLayoutManager(mLayoutManager);
        // The spacing uses dpToPx(2), which is 6 px on a screen with density 3.0.
        recyclerView.addItemDecoration(new AppUtils.GridSpacingItemDecoration(1, dpToPx(2), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        movieAdapter = new FbAdMoviesAdapter(this, movies, recyclerView, true, nativeAdsManager);
        recyclerView.setAdapter(movieAdapter);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // cancel the running request
                if (movieCall != null && movieCall.isExecuted()) movieCall.cancel();
                handler.removeCallbacksAndMessages(null);
                // Emptying the adapter first means the reloaded page 1 replaces the old rows
                // instead of being appended after them.
                movieAdapter.clearMovies();
                retryLoad(1);
            }
        });

        movieAdapter.setOnLoadMoreListener(new FbAdMoviesAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int current_page) {
                // For example, with totalCount 25, 20 items in the adapter and current_page 2,
                // page 3 is requested. Once the adapter holds 25 items, or when current_page is 0,
                // only the loading rows are removed.
                if (totalCount > movieAdapter.getItemCount() && current_page != 0) {
                    retryLoad(current_page + 1);
                } else {
                    movieAdapter.removeLoadingItems();
                }
            }
        });

        movieAdapter.setOnItemClickListener(new FbAdMoviesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Movies m, int pos) {
                AppUtils.openMovieDetail(context, m);
            }
        });

        // on first load
        toggleEmptyView(false);
        // The first load calls loadMovies directly, so it skips the one-second delay in retryLoad.
        loadMovies(1);
    }

    private void loadMovies(final int page) {
        setRefreshing(true);
        // Requests one page of this artist's movies. The first two arguments are produced by
        // AppUtils, and page selects which slice comes back.
        movieCall = ApiClient.createService().getMoviesByArtist(
                AppUtils.decrypt("HhWqBRiWjjA+Jk9+7ydduNjt4c+43Dt7TQq2lAloF7yzsvqfbw474wJhVKnqPGrF"),
                AppUtils.getAppSignature(context),
                page, artistId, MyApplication.loadMoreCount);

        movieCall.enqueue(new retrofit2.Callback<MoviesCallback>() {
            @Override
            public void onResponse(Call<MoviesCallback> call, Response<MoviesCallback> response) {
                // Retrofit returns a null body for non-2xx responses, and that case falls through
                // to showLoadError along with a non-"1" status.
                MoviesCallback resp = response.body();
                if (resp != null && resp.status.equals("1")) {
                    // Refreshed on each successful page, so the load-more check always uses the
                    // newest total.
                    totalCount = resp.count_total;
                    showMovies(resp.data);
                } else {
                    showLoadError(page);
                }
            }

            @Override
            public void onFailure(Call<MoviesCallback> call, Throwable t) {
                // A call cancelled by pull to refresh ends here silently, and any other failure
                // shows the error layout.
                if (!call.isCanceled()) showLoadError(page);
            }
        });
    }

    private void showMovies(List<Movies> movieList) {
        // add items to adapter
        movieAdapter.addMovies(movieList);

        // switch visibility of empty item view
        toggleEmptyView(false);
        // An empty result replaces the grid with lyt_failed only when the grid holds nothing.
        if (movieList.size() == 0 && movieAdapter.getItemCount() == 0) {
            toggleEmptyView(true);
        }
        setRefreshing(false);
    }

    /**
     * Remembers the failed page for the retry button, removes the adapter's loading rows, and
     * picks the ghost or no-internet message by checking connectivity at the moment of failure.
     */
    private void showLoadError(final int page) {
        currentPage = page;
        movieAdapter.removeLoadingItems();
        setRefreshing(false);

        if (NetworkUtils.isConnected(context)) {
            showErrorState(true, ContextCompat.getDrawable(context, R.drawable.ic_ghost), "Opppsss!", "Something went wrong!, please try again!");
        } else {
            showErrorState(true, ContextCompat.getDrawable(context, R.drawable.img_no_internet_satellite), "Whoops!", "No internet connections found. Check your connection or try again");
        }
        setRefreshing(false);
    }

    /**
     * Hides the error layout and shows the spinner immediately, and the page itself loads one
     * second later through the handler.
     */
    private void retryLoad(final int page) {
        toggleEmptyView(false);
        if (page == 1) {
            setRefreshing(true);
        } else {
            setRefreshing(true);
        }
        // The activity's Handler is created on the main thread, so loadMovies runs there 1000 ms
        // later; pull to refresh drops a pending load.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMovies(page);
            }
        }, 1000);
    }

    /**
     * false is applied at once. true is posted to the view's queue, so it takes effect after work
     * already queued there, such as the first layout when it is called from onCreate.
     */
    private void setRefreshing(final boolean refreshing) {
        if (!refreshing) {
            swipeRefresh.setRefreshing(refreshing);
        } else {
            // post to the view's queue
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(refreshing);
                }
            });
        }
    }

    /**
     * True shows lyt_failed in place of the grid and false shows the grid.
     */
    private void toggleEmptyView(boolean show) {
        // The layout is looked up on every call because it is not kept in a field.
        View lyt_failed = findViewById(R.id.lyt_failed);
        if (show) {
            recyclerView.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_failed.setVisibility(View.GONE);
        }
    }

    /**
     * Sets a new retry listener on every call, replacing the previous one. The listener reads
     * currentPage when it is clicked, so it reloads the most recent failed page.
     */
    private void showErrorState(boolean show, Drawable icon, String title, String message) {
        setRefreshing(false);
        View lyt_failed = findViewById(R.id.lyt_failed);
        TextView error_title = (TextView) findViewById(R.id.error_title);
        TextView error_description = (TextView) findViewById(R.id.error_description);
        ImageView error_img = (ImageView) findViewById(R.id.error_image);

        AppCompatButton bt_retry = (AppCompatButton) findViewById(R.id.bt_retry);
        bt_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLoad(currentPage);
            }
        });

        if (show) {
            error_title.setText(title);
            error_description.setText(message);
            error_img.setImageDrawable(icon);
            recyclerView.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_failed.setVisibility(View.GONE);
        }
    }

    /**
     * Converts density-independent pixels to pixels, rounding to the nearest pixel; for example, 2
     * dp at density 1.5 is 3.0, which rounds to 3.
     */
    public int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * The toolbar title is the artist name read from the Intent in onCreate, so this has to run
     * after those extras are read.
     */
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(artistName);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Fills analyticsParams from the user globals. A user id of "0" opens WelcomeActivity and
     * finishes this activity, but onCreate still runs its remaining setup before the activity
     * closes.
     */
    public void loadUserData() {
        userId = MyApplication.userId;
        String ue = MyApplication.userEmail;
        String un = MyApplication.userName;
        analyticsParams.putString("user_id", userId);
        analyticsParams.putString("user_name", un);
        analyticsParams.putString("user_email", ue);
        analyticsParams.putString("artist_name", artistName);

        if(userId.equals("0")) {
            startActivity(new Intent(context, WelcomeActivity.class));
            finish();
        }
    }

    /**
     * The banners exist only when ads were enabled, so each one is null-checked, and both are
     * destroyed before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (facebookBanner != null) {
            facebookBanner.destroy();
        }
        if(adView!=null)
            adView.destroy();

        super.onDestroy();
    }

}
