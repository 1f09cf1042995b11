/*
 * Lists ongoing titles from getOngoingMovies in a paged, swipe-to-refresh grid. When
 * MyApplication.showAds is set, a fixed placeholder entry goes ahead of page 1. setupViews wires
 * the MainMoviesAdapter and its listeners and loads page 1 at once. Load-more, refresh and Retry
 * go through reloadMovies, which waits 1000 ms on the shared Handler. The callbacks share the
 * pending call, totalCount and currentPage. The placeholder counts as an adapter item, so the
 * load-more check subtracts it before comparing against the server total.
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

import id.elritro.plus.R;
import id.elritro.plus.adapters.MainMoviesAdapter;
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

/**
 * Same paged grid as the list screen, but it passes true as the adapter's fourth argument, builds
 * no extra view object and loads from getOngoingMovies.
 */
public class MoviesGridFragment extends Fragment {

    // Movies Adapter
    private MainMoviesAdapter adapter;
    /**
     * Inflated layout that every view lookup and Context comes from; onCreateView sets it before
     * setupViews.
     */
    private View rootView;
    private RecyclerView recyclerView;

    private SwipeRefreshLayout swipeRefresh;
    private List<Movies> movies;
    /**
     * The request enqueued most recently, kept so pull to refresh can cancel it; each loadMovies
     * overwrites it.
     */
    private Call<MoviesCallback> call = null;
    /**
     * Fixed entry with id "0", put above page 1 when MyApplication.showAds is set. It
     * is added again after each refresh, because clearMovies removes it.
     */
    private Movies placeholderMovie = new Movies("0", "Movies Palsu", "a",
            "a", "", "", "", "", "", "Movies Ep Unknow", "");

    /**
     * count_total from the last successful response, compared with the titles held to decide
     * whether to page.
     */
    private int totalCount = 0;
    /**
     * Starts at 0 and is first set when a response fails or is rejected; Retry requests this page.
     */
    private int currentPage = 0;
    /**
     * Holds the delayed loads from reloadMovies so onRefresh can remove them all at once.
     */
    private Handler handler = new Handler();

    // Factory method
    public static MoviesGridFragment newInstance() {
        return new MoviesGridFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_repeat, container, false);
        setupViews();
        return rootView;
    }

    private void setupViews() {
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
        adapter = new MainMoviesAdapter(rootView.getContext(), recyclerView, movies, true, MyApplication.showAds);
        recyclerView.setAdapter(adapter);

        // on swipe list
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // cancel the running request
                if (call != null && call.isExecuted()) {
                    // A cancelled call still reaches onFailure, where the isCanceled check
                    // suppresses the error view.
                    call.cancel();
                }

                // Removes loads still waiting out their 1000 ms delay, so no older page arrives
                // after the list is cleared.
                handler.removeCallbacksAndMessages(null);
                adapter.clearMovies();
                reloadMovies(1);
            }
        });


        // Retrieve more list
        adapter.setOnLoadMoreListener(new MainMoviesAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int current_page) {
                // Requests the next page only while totalCount exceeds the titles held (the
                // adapter's item count less the ad row) and the adapter passes a nonzero page.
                if (totalCount > adapter.getItemCount() - (MyApplication.showAds ? 1 : 0) && current_page != 0) {
                    // Example: with count_total 30, the ad row and 20 titles, 30 > 20 holds, so
                    // current_page 1 leads to a request for page 2.
                    int next_page = current_page + 1;
                    reloadMovies(next_page);
                } else {
                    adapter.removeLoadingItems();
                }
            }
        });

        // On select item
        adapter.setOnItemClickListener(new MainMoviesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Movies movies, int pos) {
                AppUtils.openMovieDetail(rootView.getContext(), movies);
            }
        });

        // load first time
        setFailedVisible(false);
        // The first page is fetched directly, without the 1000 ms delay.
        loadMovies(1);
    }


    // Load Movies
    private void loadMovies(final int page_no) {
        setRefreshing(true);
        // The call is stored before enqueue so onRefresh can cancel it; the page size is
        // MyApplication.loadMoreCount.
        call = ApiClient.createService().getOngoingMovies(AppUtils.decrypt("HhWqBRiWjjA+Jk9+7ydduNjt4c+43Dt7TQq2lAloF7yzsvqfbw474wJhVKnqPGrF"),
                AppUtils.getAppSignature(rootView.getContext()),
                page_no, MyApplication.loadMoreCount);

        call.enqueue(new Callback<MoviesCallback>() {
            @Override
            public void onResponse(Call<MoviesCallback> call, Response<MoviesCallback> response) {
                // Retrofit gives a null body for an unsuccessful HTTP response, so non-2xx answers
                // and any status other than "1" take the else branch.
                MoviesCallback data = response.body();
                if (data != null && data.status.equals("1")) {
                    totalCount = data.count_total;
                    showMovies(data.data, page_no);
                } else {
                    // A rejected response always shows the ghost image and the data-loading
                    // message, whether or not the device is online, and records the page for
                    // Retry.
                    Drawable ghostDrawable = ContextCompat.getDrawable(rootView.getContext(), R.drawable.ic_ghost);
                    setErrorView(true, ghostDrawable, "Opppsss!", "Ada kesalahan saat memuat data, silahkan coba kembali.");
                    setRefreshing(false);
                    currentPage = page_no;
                }
            }

            @Override
            public void onFailure(Call<MoviesCallback> call, Throwable t) {
                // Requests that pull to refresh cancelled are skipped here, so no error view
                // covers the refresh already loading.
                if (!call.isCanceled()) {
                    showError(page_no);
                }
            }

        });
    }


    // init list
    private void showMovies(List<Movies> items, int page_no) {

        // The placeholder goes in before page 1's titles. After a refresh has cleared the adapter,
        // it is therefore the first entry, and it is the one item that onLoadMore subtracts.
        if (MyApplication.showAds && page_no == 1) {
            adapter.addMovie(placeholderMovie);
        }

        adapter.addMovies(items);
        setFailedVisible(false);

        // Any empty page, a later one included, hides the grid behind the failure layout, which
        // keeps the text it last held.
        if (items.size() == 0) {
            setFailedVisible(true);
        }

        // close pull to refresh view
        setRefreshing(false);
    }


    /**
     * Records the page for Retry and removes the loading row. Connectivity then picks the view:
     * the ghost image with the retry message, or the no-internet image and text.
     */
    private void showError(int page_no) {
        currentPage = page_no;
        adapter.removeLoadingItems();

        // close pull to refresh view
        setRefreshing(false);

        if (NetworkUtils.isConnected(rootView.getContext())) {
            Drawable ghostDrawable = ContextCompat.getDrawable(rootView.getContext(), R.drawable.ic_ghost);
            setErrorView(true, ghostDrawable, "Opppsss!", "Something went wrong!, please try again!");
        } else {
            Drawable noInternetDrawable = ContextCompat.getDrawable(rootView.getContext(), R.drawable.img_no_internet_satellite);
            setErrorView(true, noInternetDrawable, "Whoops!", "No internet connections found. Check your connection or try again");
        }

        setRefreshing(false);
    }


    /**
     * Switches only visibility; the title, description, image and Retry handler stay as
     * setErrorView last set them.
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
     * With flag true it fills the failure layout and shows it; with false it only shows the grid.
     * The Retry listener is replaced on every call.
     */
    private void setErrorView(boolean flag, Drawable imgDrawable, String title, String description) {
        View lyt_failed = rootView.findViewById(R.id.lyt_failed);
        TextView failed_title = (TextView) rootView.findViewById(R.id.error_title);
        TextView failed_desc = (TextView) rootView.findViewById(R.id.error_description);
        ImageView failed_img = (ImageView) rootView.findViewById(R.id.error_image);
        AppCompatButton bt_retry = (AppCompatButton) rootView.findViewById(R.id.bt_retry);
        // Retry requests the page that failed; currentPage is read at tap time.
        bt_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // Every reload, page 1 included, waits 1000 ms; onRefresh's removeCallbacksAndMessages
        // drops these pending runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMovies(page_no);
            }
        }, 1000L);
    }

    /**
     * Turning the spinner off applies at once; turning it on is posted to the layout's queue and
     * runs on a later main-thread pass.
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
