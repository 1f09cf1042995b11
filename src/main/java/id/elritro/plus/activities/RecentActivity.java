/*
 * Shows the user's watch history from a local database as a paged grid, with search,
 * pull-to-refresh, clearing and opening a movie from the server. onCreate checks the user, counts
 * the history rows and builds the list. Every page load goes through loadPage, which posts
 * loadRecentList on the shared Handler a second later, and that method appends one page to
 * RecentAdapter. The shared fields recentCount and searchQuery decide which page query runs and
 * when paging stops; the refresh, load-more, retry and search paths all use them. Tapping a row
 * fetches the movie through ApiService before opening its detail screen.
 */
package id.elritro.plus.activities;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.SearchRecentSuggestions;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import id.elritro.plus.adapters.RecentAdapter;
import id.elritro.plus.api.ApiClient;
import id.elritro.plus.api.ApiService;
import id.elritro.plus.models.Movies;
import id.elritro.plus.models.Recent;
import id.elritro.plus.util.DatabaseHelper;
import id.elritro.plus.utils.AppUtils;
import id.elritro.plus.utils.SearchRecentHistory;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class RecentActivity extends AppCompatActivity {
    RecentAdapter movieAdapter;
    ApiService apiService;
    private int offset = 0;
    /**
     * Only read here, by the retry button and never reassigned in this class, so a retry always
     * requests page 1.
     */
    private int page = 1;
    private RecyclerView recyclerView;
    private Context context = this;
    Bundle analyticsParams = new Bundle();
    private List<Recent> recentList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefresh;
    private String searchQuery = "";
    /**
     * Total row count that paging is measured against. onCreate sets it from the full history
     * count, and each load with a non-empty search query replaces it with the match count.
     */
    private int recentCount;
    private String categoryId;
    private String categoryName;
    private com.facebook.ads.AdView facebookAd;
    private AdView adView;
    private DatabaseHelper databaseHelper;
    private String userId;
    private ProgressDialog progressDialog;
    private Bundle eventParams = new Bundle();
    /**
     * Created with the activity on the main thread, so delayed page reads run on the main looper.
     * removeCallbacksAndMessages(null) on it cancels every pending read at once.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(id.elritro.plus.R.layout.activity_recent);
        ButterKnife.bind(this);
        // Runs first. With no signed-in user it starts the welcome screen and calls finish(), but
        // finish() only schedules the close, so the rest of onCreate still runs.
        initUserData();

        categoryId = getIntent().getStringExtra("category_id");
        categoryName = getIntent().getStringExtra("category_name");
        // The helper must exist before setupToolbar and setupViews, because both read row counts
        // from it.
        databaseHelper = new DatabaseHelper(this);
        recentCount = databaseHelper.getRecentCount();

        setupToolbar();
        // movieAdapter is still null here, so a search launch only saves the query; the next lines
        // copy it into searchQuery for the first load in setupViews.
        handleSearchIntent(getIntent());

        final Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
            searchQuery = intent.getStringExtra(SearchManager.QUERY);
        }
        setupViews();
        trackScreen();
        MyApplication.showAds.booleanValue();

        // Built last; only openMovie shows it, and that needs a row click, which cannot happen
        // before onCreate returns.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Sedang memuat data.....");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Records the query with the suggestions provider in queries-only mode, so the second display
     * line is passed as null.
     */
    private void saveSearchQuery(String query) {
        int mode= android.content.SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES;
        SearchRecentSuggestions searchRecentSuggestions = new SearchRecentSuggestions(this,
                SearchRecentHistory.AUTHORITY, mode);
        searchRecentSuggestions.saveRecentQuery(query, null);
    }

    /**
     * Depends on initUserData having filled analyticsParams earlier in onCreate. When the
     * category_name extra is absent, the concatenation yields "Category Detail null".
     */
    private void trackScreen() {
        MyApplication.tracker.setScreenName("Category Detail " + categoryName);
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        MyApplication.logFacebookEventWithBundle("Category Detail", analyticsParams, this);
        MyApplication.logFirebaseEvent("Category Detail", categoryName);
    }

    private void setupViews()
    {
        recyclerView = (RecyclerView) findViewById(id.elritro.plus.R.id.recycler_view);
        swipeRefresh = (SwipeRefreshLayout) findViewById(id.elritro.plus.R.id.swipe_refresh_layout_category);
        swipeRefresh.setColorSchemeResources(id.elritro.plus.R.color.orange, id.elritro.plus.R.color.green, id.elritro.plus.R.color.blue, id.elritro.plus.R.color.red);
        // AppUtils derives the column count from the screen width against a 310 dp target column,
        // and the grid gets that many spans.
        int colomWidthDP = 310;
        int spanCount = AppUtils.getColumnCount(getApplicationContext(), colomWidthDP);

        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        // The spacing decoration is given a span count of 1 and a 2 dp gap in pixels, whatever the
        // grid's real span count is.
        recyclerView.addItemDecoration(new AppUtils.GridSpacingItemDecoration(1, dpToPx(2), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        movieAdapter = new RecentAdapter(RecentActivity.this, recentList, recyclerView,1,true);
        recyclerView.setAdapter(movieAdapter);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first keeps a pull-to-refresh from appending page 1 onto rows already
                // shown; a pending page read is dropped for the same reason.
                handler.removeCallbacksAndMessages(null);
                movieAdapter.resetItems();
                if(recentCount == 0){
                    showEmptyState();
                }else {
                    loadPage(1, searchQuery);
                }
            }
        });

        movieAdapter.setOnLoadMoreListener(new RecentAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int current_page) {
                // Pages only while the adapter holds fewer items than recentCount. Example:
                // recentCount 25, adapter reports 20, current_page 2, so page 3 is read. With 25
                // of 25 shown, the adapter removes its null items instead.
                if (recentCount > movieAdapter.getItemCount() && current_page != 0) {
                    int nextPageNumber = current_page + 1;
                    if(recentCount == 0){
                        showEmptyState();
                    }else {
                        loadPage(nextPageNumber, searchQuery);
                    }
                } else {
                    movieAdapter.removeNullItems();
                }
            }
        });

        movieAdapter.setOnItemClickListener(new RecentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Recent obj, int pos) {
                openMovie(obj.getAid());
            }
        });

        // First load. An empty history shows the empty state without running a page query.
        if(recentCount == 0){
            showEmptyState();
        }else {
            loadPage(1, searchQuery);
        }
    }

    /**
     * Hides the failure layout and starts the spinner for every page. The read itself runs 1000 ms
     * later on this thread's looper, through the activity's Handler, whose pending reads pull to
     * refresh and a new search drop.
     */
    private void loadPage(final int pageNumber, final String query)
    {
        setFailedVisible(false);
        if (pageNumber == 1) {
            setRefreshing(true);
        } else {
            setRefreshing(true);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRecentList(pageNumber, query);
            }
        }, 1000);
    }

    /**
     * Reads one page synchronously on the main thread and appends it. An empty query pages through
     * all history and leaves recentCount unchanged. A non-empty query first counts its matches and
     * stores that count in recentCount, so later load-more calls stop at the filtered total.
     */
    private void loadRecentList(final int pageNumber, final String query)
    {
        List<Recent> items = new ArrayList<>();
        items.clear();
        if(query.isEmpty()){
            items.addAll(databaseHelper.getAllRecentByPage(pageNumber));
        }else{
            int recentCountItems = databaseHelper.getRecentCount(query);
            recentCount = recentCountItems;
            if(recentCountItems > 0){
                items.addAll(databaseHelper.getAllRecentByPage(pageNumber, query));
            }else{
                showError(true, AppUtils.tintDrawable(android.support.v4.content.ContextCompat.getDrawable(context, id.elritro.plus.R.drawable.ic_search), android.support.v4.content.ContextCompat.getColor(context, id.elritro.plus.R.color.colorPrimary)), "Tidak ada data!", "Kami tidak dapat menemukan history yang kamu cari.. silahkan cari menggunakan kata kunci lainya yg lebih sederhana");
            }
        }
        // Stops the spinner before appending. Because of the 1000 ms delay, the "on" call that
        // loadPage posted has already run by now.
        setRefreshing(false);
        movieAdapter.addItems(items);
    }

    /**
     * Turning the spinner on is posted to the view's message queue, so it applies after pending
     * layout work; turning it off applies at once.
     */
    private void setRefreshing(final boolean refreshing)
    {
        if(!refreshing)
        {
            swipeRefresh.setRefreshing(refreshing);
        }
        else
        {
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(refreshing);
                }
            });
        }
    }

    private void setFailedVisible(final boolean visible)
    {
        View lyt_failed = findViewById(id.elritro.plus.R.id.lyt_failed);
        if(visible)
        {
            recyclerView.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.VISIBLE);
        }
        else
        {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_failed.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the spinner, then binds retry to reload page `page` with the current query. It rebinds
     * on every call, and it either shows the failure layout with the given texts or restores the
     * list.
     */
    private void showError(final boolean showError, final Drawable drawable, final String title, final String description)
    {
        setRefreshing(false);
        View lyt_failed = findViewById(id.elritro.plus.R.id.lyt_failed);
        TextView error_title = (TextView) findViewById(id.elritro.plus.R.id.error_title);
        TextView error_description = (TextView) findViewById(id.elritro.plus.R.id.error_description);
        ImageView error_image = (ImageView) findViewById(id.elritro.plus.R.id.error_image);
        AppCompatButton bt_retry = (AppCompatButton) findViewById(id.elritro.plus.R.id.bt_retry);
        bt_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPage(page, searchQuery);
            }
        });

        if(showError)
        {
            error_title.setText(title);
            error_description.setText(description);
            // The size is 300 by 300 pixels, not dp, so the image looks smaller on denser screens.
            error_image.setLayoutParams(new LinearLayout.LayoutParams(300, 300));
            error_image.setImageDrawable(drawable);
            recyclerView.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.VISIBLE);
        }
        else
        {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_failed.setVisibility(View.GONE);
        }
    }

    /**
     * Example: 2 dp at density 3.0 gives 6.0, which rounds to 6 px; at density 1.5 it gives 3 px.
     */
    public int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(id.elritro.plus.R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle("Riwayat Tontonan Saya");
            // The subtitle shows the full history count at creation; searching and clearing do not
            // update it.
            getSupportActionBar().setSubtitle(String.valueOf(databaseHelper.getRecentCount())+" movies");
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Wired by RecentActivity_ViewBinding. The confirmation cannot be dismissed by back or by an
     * outside touch, only by one of its buttons.
     */
    @OnClick(id.elritro.plus.R.id.fab_clear_history)
    public void clear_history(View v) {
        new AlertDialog.Builder(RecentActivity.this)
                .setCancelable(false)
                .setMessage("Apakah kamu yakin ingin menghapus semua data riwayat tontonan kamu??")
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearAllHistory();
            }
        }).show();
    }

    /**
     * Deletes every stored row, shows the success alert, then swaps the list for the history empty
     * state.
     */
    private void clearAllHistory() {
        databaseHelper.clear_data();
        MyApplication.showAlertDialog("Sukses menghapus semua riwayat tontonan kamu.", context);
        showEmptyState();
    }

    private void showEmptyState(){
        showError(true, AppUtils.tintDrawable(android.support.v4.content.ContextCompat.getDrawable(context, id.elritro.plus.R.drawable.ic_history), android.support.v4.content.ContextCompat.getColor(context, id.elritro.plus.R.color.colorPrimary)), "No History!", "Kamu belum ada menonton film/drama.");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(id.elritro.plus.R.menu.menu_recent, menu);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(id.elritro.plus.R.id.menu_search).getActionView();
        // Binds the SearchView to this activity's searchable configuration, so a submitted query
        // arrives as an ACTION_SEARCH intent that handleSearchIntent handles.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent() keeps returning the launch intent.
        handleSearchIntent(intent);
    }

    /**
     * Drops a pending page read and clears the adapter before loading page 1, so search results
     * are not appended to the previous rows. The query is saved for suggestions after the load is
     * scheduled. From onCreate the list is not built yet: only the query is saved, and onCreate's
     * own first load reads it.
     */
    private void handleSearchIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (movieAdapter != null) {
                handler.removeCallbacksAndMessages(null);
                movieAdapter.clearItems();
                searchQuery = query;
                loadPage(1, searchQuery);
            }
            saveSearchQuery(query);
        }
    }

    /**
     * Fills the analyticsParams that trackScreen sends. A userId of "0" redirects to
     * WelcomeActivity.
     */
    public void initUserData(){
        this.userId = MyApplication.userId;
        final String userEmail   = MyApplication.userEmail;
        final String userName   =  MyApplication.userName;
        analyticsParams.putString("user_id", userId);
        analyticsParams.putString("user_name", userName);
        analyticsParams.putString("user_email", userEmail);
        analyticsParams.putString("category_name", getIntent().getStringExtra("category_name"));
        if(userId.equals("0")){
            Intent intent = new Intent(context, WelcomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (facebookAd != null) {
            facebookAd.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Shows the blocking dialog, then requests the movie by id, passing AppUtils.decrypt's output
     * and the app signature as the first two arguments. eventParams is a field, so each call
     * overwrites the user and movie keys in the same Bundle.
     */
    private void openMovie(final String movieId){
        showProgress();
        apiService = ApiClient.createService();
        eventParams.putString("user_id", MyApplication.userId);
        eventParams.putString("user_email", MyApplication.userEmail);
        eventParams.putString("user_name", MyApplication.userName);
        eventParams.putString("movies_id", movieId);
        apiService.getMovie(AppUtils.decrypt("HhWoWDmHtyF+Zw1+8ebxhFtm5v+14Ss0LSv2nAmwE3foygvhjj359fUwGFpbKZbL"), AppUtils.getAppSignature(context), movieId).enqueue(new retrofit2.Callback<Movies>(){
            @Override
            public void onResponse(Call<Movies>call, Response<Movies>response){
                hideProgress();
                final Movies movie = response.body();
                // A null body or an id of "0" counts as not found; only a real movie opens the
                // detail screen and logs open_recent. The later hideProgress calls do nothing,
                // because the dialog is already gone.
                if(movie != null && !movie.id.equals("0")) {
                    AppUtils.openMovieDetail(context, movie);
                    MyApplication.logFacebookEventWithBundle( "open_recent", eventParams, context);
                    MyApplication.logFirebaseEvent("open_recent", movieId);
                    hideProgress();
                }else {
                    MyApplication.logFacebookEventWithBundle( "error_open_recent movie", eventParams, context);
                    MyApplication.showAlertDialog("Ada kesalahan saat mendapatkan data movie, silahkan coba kembali, atau hubungi kami", context);
                    hideProgress();
                }
            }
            @Override
            public void onFailure(Call<Movies>call, Throwable t){
                hideProgress();
                // The request did not complete: logs the error message, shows an alert, and starts
                // the welcome screen while this activity stays on the back stack.
                eventParams.putString("error", t.getMessage());
                MyApplication.logFacebookEventWithBundle( "error_open_recent user", eventParams, context);
                MyApplication.showAlertDialog("Ada kesalahan saat membuka movie, tidak dapat terhubung ke server... silahkan coba lagi dan pastikan koneksi internet kamu aktif", context);
                Intent i = new Intent(context, WelcomeActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Both helpers check isShowing, so repeated show or hide calls do nothing.
     */
    private void showProgress(){
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    private void hideProgress(){
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}
