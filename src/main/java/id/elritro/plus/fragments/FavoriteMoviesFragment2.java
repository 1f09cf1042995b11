/*
 * Shows the favorites list requested for MyApplication.userId in a swipe-to-refresh grid that
 * fetches more pages as the adapter asks for them. setupViews wires the adapter, the refresh and
 * load-more listeners, and the Retrofit request for page 1. Later pages, refreshes and retries go
 * through reloadMovies, which waits 1000 ms on the shared Handler before loadMovies enqueues the
 * request. The callbacks share the pending call, totalCount and currentPage: totalCount decides
 * whether paging goes on, and currentPage is the page that Retry requests again. Each response is
 * either appended through showMovies or replaces the grid with the failure layout through
 * showError.
 */
package id.elritro.plus.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAdsManager;

import id.elritro.plus.R;
import id.elritro.plus.adapters.FbAdMoviesAdapter;
import id.elritro.plus.activities.MyApplication;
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

public class FavoriteMoviesFragment2 extends Fragment {

    // Movies Adapter

    private FbAdMoviesAdapter adapter;
    /**
     * Inflated layout that supplies every view lookup and Context in the fragment, so onCreateView
     * must set it before setupViews runs.
     */
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Asks for a single native ad and is handed to the adapter, which shows it.
     */
    private NativeAdsManager nativeAdsManager;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Backing list given to the adapter; the fragment changes it only through adapter calls.
     */
    private List<Movies> movies;
    /**
     * The request enqueued most recently. Each loadMovies call overwrites it, so pull to refresh
     * can cancel only the newest request.
     */
    private Call<MoviesCallback> call = null;

    /**
     * count_total from the last successful response; load-more stops once the adapter holds this
     * many items.
     */
    private int totalCount = 0;
    /**
     * Page of the latest failed or rejected response, which Retry requests again.
     */
    private int currentPage = 1;
    /**
     * Delayed loads are posted here so onRefresh can drop all of them with
     * removeCallbacksAndMessages(null); it is bound to the Looper of the thread that constructs
     * the fragment.
     */
    private Handler handler = new Handler();


    // Factory method
    public static FavoriteMoviesFragment2 newInstance() {
        return new FavoriteMoviesFragment2();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_repeat, container, false);
        setupViews();
        return rootView;
    }

    private void setupViews() {

        // Ad loading starts before the adapter exists, so the manager is already fetching when
        // FbAdMoviesAdapter receives it.
        nativeAdsManager = new NativeAdsManager(rootView.getContext(), MyApplication.fbNative1Id, 1);
        nativeAdsManager.loadAds();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout_category);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);

        final int columns = AppUtils.getColumnCount(rootView.getContext(), 310);
        movies = new ArrayList<Movies>();

        // Setup recyclerview
        GridLayoutManager layoutManager = new GridLayoutManager(rootView.getContext(), columns);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new AppUtils.GridSpacingItemDecoration(1, AppUtils.dpToPx(2, rootView.getResources()), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Setup Movies List Adapter
        adapter = new FbAdMoviesAdapter(rootView.getContext(), movies, recyclerView, true, nativeAdsManager);
        recyclerView.setAdapter(adapter);


        // on swipe list
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // cancel the running request
                if (call != null && call.isExecuted()) {
                    call.cancel();
                }

                // Drops loads still waiting out reloadMovies' 1000 ms delay, so an older page
                // cannot arrive after the list is cleared.
                handler.removeCallbacksAndMessages(null);
                adapter.clearMovies();
                reloadMovies(1);
            }
        });


        // Retrieve more list
        adapter.setOnLoadMoreListener(new FbAdMoviesAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int current_page) {
                // Example: with totalCount 45, 20 items held and current_page 1, next_page is 2.
                // With 45 items held, or with current_page 0, the loading row is removed and
                // paging stops.
                if (totalCount > adapter.getItemCount() && current_page != 0) {
                    int next_page = current_page + 1;
                    reloadMovies(next_page);
                } else {
                    adapter.removeLoadingItems();
                }
            }
        });

        // On select item
        adapter.setOnItemClickListener(new FbAdMoviesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Movies movies, int pos) {
                AppUtils.openMovieDetail(rootView.getContext(), movies);
            }
        });

        // load first time
        setFailedVisible(false);
        // The first page is requested directly, without the 1000 ms delay that reloadMovies adds.
        loadMovies(1);
    }


    // Load Movies
    private void loadMovies(final int page_no) {
        setRefreshing(true);
        // The call is stored before enqueue so that onRefresh can cancel it. The arguments are the
        // value from AppUtils.decrypt, the app signature, the page, the user id and the page size
        // MyApplication.loadMoreCount.
        call = ApiClient.createService().getFavoriteMovies(
                AppUtils.decrypt("HhWqBRiWjjA+Jk9+7ydduNjt4c+43Dt7TQq2lAloF7yzsvqfbw474wJhVKnqPGrF"),
                AppUtils.getAppSignature(rootView.getContext()),
                page_no, MyApplication.userId, MyApplication.loadMoreCount);

        call.enqueue(new Callback<MoviesCallback>() {
            @Override
            public void onResponse(Call<MoviesCallback> call, Response<MoviesCallback> response) {
                // Retrofit returns a null body for an unsuccessful HTTP response, so non-2xx
                // answers take the else branch, as does any status other than "1".
                MoviesCallback data = response.body();
                if (data != null && data.status.equals("1")) {
                    totalCount = data.count_total;
                    showMovies(data.data);
                } else {
                    setRefreshing(false);
                    // The else branch treats every rejected response as an empty favorites list.
                    // While the device is online, showError shows the ic_no_fav_pink image with
                    // its message; offline, the no-internet view replaces it.
                    currentPage = page_no;
                    Drawable noFavDrawable = ContextCompat.getDrawable(rootView.getContext(), R.drawable.ic_no_fav_pink);
                    showError(page_no, "Kamu belum ada memasukan film atau drama ke list favorit kamu!.", noFavDrawable);
                }
            }

            @Override
            public void onFailure(Call<MoviesCallback> call, Throwable t) {
                // Calls that pull to refresh cancelled end here. Skipping them keeps the failure
                // layout from covering the reload already under way.
                if (!call.isCanceled()) {
                    Drawable ghostDrawable = ContextCompat.getDrawable(rootView.getContext(), R.drawable.ic_ghost);
                    showError(page_no, "Ada Kesalahan saat mengambil data, silahkan coba kembali!", ghostDrawable);
                }
            }

        });
    }


    // init list
    private void showMovies(List<Movies> items) {

        // Items go after whatever the adapter already holds; a refresh empties it first through
        // clearMovies.
        adapter.addMovies(items);
        setFailedVisible(false);

        // Any empty page, a later one included, hides the grid and shows the failure layout with
        // the text and image it last held.
        if (items.size() == 0) {
            setFailedVisible(true);
        }

        // close pull to refresh view
        setRefreshing(false);
    }


    /**
     * Records the page for Retry and clears the loading row. Online, it shows the caller's image
     * and message; offline, it shows the no-internet image and text and ignores the caller's.
     */
    private void showError(int page_no, String message, Drawable imgDrawable) {
        currentPage = page_no;
        adapter.removeLoadingItems();

        // close pull to refresh view
        setRefreshing(false);

        if (NetworkUtils.isConnected(rootView.getContext())) {
            ContextCompat.getDrawable(rootView.getContext(), R.drawable.ic_ghost);
            setErrorView(true, imgDrawable, "Opppsss!", message);
        } else {
            Drawable noInternetDrawable = ContextCompat.getDrawable(rootView.getContext(), R.drawable.img_no_internet_satellite);
            setErrorView(true, noInternetDrawable, "Whoops!", "No internet connections found. Check your connection or try again");
        }

        setRefreshing(false);
    }


    /**
     * Only switches visibility between the grid and the failure layout; the texts and the Retry
     * handler stay as setErrorView last set them.
     */
    private void setFailedVisible(boolean flag) {
        View lyt_failed = rootView.findViewById(R.id.lyt_failed);
        if (flag) {
            recyclerView.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_failed.setVisibility(View.GONE);
        }
    }


    /**
     * With flag true it fills the title, description and image and shows the failure layout; with
     * false it only shows the grid. The Retry listener is replaced on every call.
     */
    private void setErrorView(boolean flag, Drawable imgDrawable, String title, String description) {
        View lyt_failed = rootView.findViewById(R.id.lyt_failed);
        TextView failed_title = (TextView) rootView.findViewById(R.id.error_title);
        TextView failed_desc = (TextView) rootView.findViewById(R.id.error_description);
        ImageView failed_img = (ImageView) rootView.findViewById(R.id.error_image);
        AppCompatButton bt_retry = (AppCompatButton) rootView.findViewById(R.id.bt_retry);
        bt_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentPage is read at tap time, so Retry requests the page recorded by the
                // latest failure.
                reloadMovies(currentPage);
            }
        });
        if (flag) {
            failed_title.setText(title);
            failed_desc.setText(description);
            failed_img.setImageDrawable(imgDrawable);

            recyclerView.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_failed.setVisibility(View.GONE);
        }
    }


    /**
     * Hides the failure layout, starts the spinner, then runs loadMovies after 1000 ms through the
     * fragment's Handler, whose pending loads pull to refresh drops.
     */
    private void reloadMovies(final int page_no) {
        setFailedVisible(false);

        // show loading view
        if (page_no == 1) {
            setRefreshing(true);
        } else {
            setRefreshing(true);
        }
        // Each reload, refresh and Retry included, waits 1000 ms before it requests; onRefresh
        // clears these pending runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMovies(page_no);
            }
        }, 1000L);
    }

    /**
     * Turning the spinner off takes effect at once. Turning it on is posted to the layout's
     * message queue, so it runs on a later main-thread pass rather than inside the current call.
     */
    private void setRefreshing(final boolean refreshing) {
        if (!refreshing) {
            swipeRefresh.setRefreshing(refreshing);
        } else {
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(refreshing);
                }
            });
        }
    }

}
