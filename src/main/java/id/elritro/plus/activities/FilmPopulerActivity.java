/*
 * Lists popular movies in a paged grid, with Facebook native ads mixed in by FbAdMoviesAdapter and
 * optional banner ads. onCreate checks the session first, sending users whose userId is "0" to
 * WelcomeActivity, then sets up the toolbar, the grid and tracking. loadMovies fetches one page
 * through requestMovies and either appends the results or shows an error state. loadMoviesDelayed
 * runs loadMovies after one second on the shared handler, which a refresh clears so that stale
 * loads never fire. The server's totalCount and the adapter's item count decide whether reaching
 * the bottom loads another page. currentPage remembers which page the retry button should request
 * again.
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

public class FilmPopulerActivity extends AppCompatActivity {

    private FbAdMoviesAdapter adapter;
    private RecyclerView recyclerView;

    private com.facebook.ads.AdView bannerAd;
    private AdView adView;

    private List<Movies> movies;
    private Call<MoviesCallback> moviesCall = null;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * totalCount is overwritten by every successful page. currentPage is set only by onLoadFailed
     * and read only by the retry button.
     */
    private int totalCount = 0, currentPage = 1;
    private NativeAdsManager nativeAdsManager;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_category_detail);
        loadUserSession();
        setupToolbar();
        setupRecyclerView();
        trackScreen();
        // When showAds is false, bannerAd and adView stay null; onDestroy checks for that.
        if(MyApplication.showAds) {
            initAds();
        }

    }

    private void initAds() {
        // Init Admob
        MobileAds.initialize(context,MyApplication.admobId);

        // Init Banner Facebook
        LinearLayout adsBanner = (LinearLayout) findViewById(R.id.bannerContainer);
        // Both the Facebook banner and the AdMob smart banner are built here and then handed, with
        // the container, to AppUtils.showBannerAd.
        bannerAd = new com.facebook.ads.AdView(this, MyApplication.fbBanner1Id, com.facebook.ads.AdSize.BANNER_HEIGHT_50);

        // Init Banner Admob
        adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(MyApplication.admobBannerId);

        // Show Ads
        AppUtils.showBannerAd(context,adsBanner,bannerAd,adView);
    }

    private void trackScreen() {
        MyApplication.tracker.setScreenName("Film Korea Populer");
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // trackingParams was filled by loadUserSession, which onCreate calls first. Its
        // "category_name" comes from categoryName, which nothing in this class assigns, so it
        // holds null.
        MyApplication.logFacebookEventWithBundle("Film Korea Populer",trackingParams,this);
        MyApplication.logFirebaseEvent("Film Korea Populer",MyApplication.userId);
    }

    Bundle trackingParams = new Bundle();
    /**
     * Field initialisers run when the activity is constructed, before onCreate. So context is
     * already set even though it is declared after the methods that use it.
     */
    private Context context = FilmPopulerActivity.this;
    private String  categoryName,userId;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void setupRecyclerView() {
        // Requests one native ad and starts loading it before the adapter that places it in the
        // list is built.
        nativeAdsManager = new NativeAdsManager(context, MyApplication.fbNative1Id, 1);
        nativeAdsManager.loadAds();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_category);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);
        int gridColumnCount = AppUtils.getColumnCount(getApplicationContext(), 310);

        // Set Place Holder data
        movies = new ArrayList<>();

        // Set Layout Manager & Decoration
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,gridColumnCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The 2 dp spacing is converted to pixels; at density 3.0 that is 6 px.
        recyclerView.addItemDecoration(new AppUtils.GridSpacingItemDecoration(1, toPx(2), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Set Place Holder data on adapter
        adapter = new FbAdMoviesAdapter(this, movies, recyclerView, true,nativeAdsManager);
        recyclerView.setAdapter(adapter);

        // on swipe list
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cancelling the running call triggers its onFailure, which the isCanceled check
                // in loadMovies ignores. Removing pending runnables stops delayed loads of old
                // pages. The list then restarts from page 1.
                if (moviesCall != null && moviesCall.isExecuted()) {
                    moviesCall.cancel();
                }
                handler.removeCallbacksAndMessages(null);
                adapter.clearMovies();
                loadMoviesDelayed(1);
            }
        });
        // detect when scroll reach bottom
        adapter.setOnLoadMoreListener(new FbAdMoviesAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page) {
                // Loads the next page only while the server reports more items than are shown. For
                // example, totalCount 45, 20 items and page 1 gives loadMoviesDelayed(2).
                // Otherwise the loading placeholders are removed.
                if (totalCount > adapter.getItemCount() && page != 0) {
                    loadMoviesDelayed(page + 1);
                } else {
                    adapter.removeLoadingItems();
                }
            }
        });
        // handle item click listener
        adapter.setOnItemClickListener(new FbAdMoviesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Movies obj, int position) {
                AppUtils.openMovieDetail(context,obj);
            }
        });

        // on first start
        setErrorViewVisible(false);
        // The first page loads at once, without the one-second delay used for refresh, paging and
        // retry.
        loadMovies(1);
    }

    private void loadMovies(final int page) {
        setRefreshing(true);
        String action = AppUtils.decrypt("HhWqBRiWjjA+Jk9+7ydduNjt4c+43Dt7TQq2lAloF7yzsvqfbw474wJhVKnqPGrF");
        String signature = AppUtils.getAppSignature(context);
        moviesCall = requestMovies(action,signature,page);
        moviesCall.enqueue(new Callback<MoviesCallback>() {
            @Override
            public void onResponse(Call<MoviesCallback> call, Response<MoviesCallback> response) {
                MoviesCallback resp = response.body();
                // A null body and any status other than "1" are both handled as failures of this
                // page.
                if (resp != null && resp.status.equals("1")) {
                    totalCount = resp.count_total;
                    showMovies(resp.data);
                } else {
                    onLoadFailed(page);
                }
            }
            @Override
            public void onFailure(Call<MoviesCallback> call, Throwable t) {
                // Cancelled calls come from a refresh, which is already loading page 1, so they
                // show no error.
                if (!call.isCanceled()) onLoadFailed(page);
            }
        });
    }


    /**
     * Protected so that a subclass can override which request loadMovies sends. The page size
     * comes from MyApplication.loadMoreCount.
     */
    protected Call<MoviesCallback> requestMovies(String action, String signature, int page) {
        return ApiClient.createService().getPopularMovies(action,signature,page,MyApplication.loadMoreCount);
    }

    private void showMovies(List<Movies> items) {
        adapter.addMovies(items);
        setErrorViewVisible(false);
        // If the list is still empty after adding, the error layout is shown with whatever title
        // and image it last held.
        if (adapter.getItemCount() == 0) {
            setErrorViewVisible(true);
        }
        setRefreshing(false);
    }


    private void onLoadFailed(int page) {
        // Remembers the failed page so that the retry button requests that same page again.
        currentPage = page;
        adapter.removeLoadingItems();
        setRefreshing(false);
        // Picks the message by connectivity: a general error when online, a no-internet message
        // when offline.
        if(NetworkUtils.isConnected(context)) {
            showErrorState(true, ContextCompat.getDrawable(context, R.drawable.ic_ghost), "Opppsss!", "Something went wrong!, please try again!");
        } else {
            showErrorState(true, ContextCompat.getDrawable(context, R.drawable.img_no_internet_satellite), "Whoops!", "No internet connections found. Check your connection or try again");
        }
        setRefreshing(false);
    }

    private void loadMoviesDelayed(final int page) {
        setErrorViewVisible(false);
        if (page == 1) {
            setRefreshing(true);
        } else {
            setRefreshing(true);
        }
        // Each delayed load goes through the shared handler, so onRefresh can drop every pending
        // load with one removeCallbacksAndMessages call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() { loadMovies(page); }
        }, 1000);
    }

    private void setRefreshing(final boolean refreshing) {
        // Hiding takes effect at once. Showing is posted to the view's queue so that it also works
        // before the layout has been laid out, as during onCreate.
        if (!refreshing) {
            swipeRefresh.setRefreshing(refreshing);
            return;
        }
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(refreshing);
            }
        });
    }

    private void setErrorViewVisible(boolean visible) {
        View lytFailed = findViewById(R.id.lyt_failed);
        if (visible) {
            recyclerView.setVisibility(View.GONE);
            lytFailed.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lytFailed.setVisibility(View.GONE);
        }
    }

    private void showErrorState(boolean show, Drawable errorImg, String errorTitle, String errorContent) {
        setRefreshing(false);
        View lytFailed = findViewById(R.id.lyt_failed);
        TextView failedTitle = (TextView) findViewById(R.id.error_title);
        TextView failedContent = (TextView) findViewById(R.id.error_description);
        ImageView failedImage = (ImageView) findViewById(R.id.error_image);
        AppCompatButton retryButton = (AppCompatButton) findViewById(R.id.bt_retry);

        // The listener is replaced each time an error shows. It always retries the page currently
        // in currentPage.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoviesDelayed(currentPage);
            }
        });

        if (show) {
            failedTitle.setText(errorTitle);
            failedContent.setText(errorContent);
            failedImage.setImageDrawable(errorImg);
            recyclerView.setVisibility(View.GONE);
            lytFailed.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lytFailed.setVisibility(View.GONE);
        }
    }

    public int toPx(int dp) {
        Resources r = getResources();
        // Converts dp to pixels and rounds to the nearest pixel; 2 dp at density 2.625 is 5.25 px,
        // which becomes 5.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return Math.round(px);
    }

    /*------------- Load User Session & Setup Toolbar----------------*/
    public void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle("Film Populer");
        }
    }

    public void loadUserSession() {

        // MyApplication.userId must be non-null here; "0" means no logged-in user.
        userId = MyApplication.userId;
        String userEmail = MyApplication.userEmail;
        String userName = MyApplication.userName;

        trackingParams.putString("user_id", userId);
        trackingParams.putString("user_name", userName);
        trackingParams.putString("user_email", userEmail);
        trackingParams.putString("category_name", categoryName);

        // Start welcome activity if login is 0
        if(userId.equals("0")) {
            startActivity(new Intent(context,WelcomeActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Both banners are null when showAds was false at creation.
        if(bannerAd != null){
            bannerAd.destroy();
        }

        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
