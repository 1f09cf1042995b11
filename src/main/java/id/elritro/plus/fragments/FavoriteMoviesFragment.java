/*
 * Shows an artist's movies, using the a_id argument, as a paged grid whose adapter also receives a
 * native ad manager, loading one page at a time through the Retrofit API. fetchMovies stores the
 * running call in moviesCall, totalCount from each reply decides whether the adapter's load-more
 * asks for another page, and currentPage records the failed page so the retry button reloads it.
 * Pull-to-refresh cancels the in-flight call, drops pending delayed loads from the shared handler
 * and clears the list before reloading page 1. Every reload goes through reloadPageDelayed, which
 * waits one second before fetching.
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
import id.elritro.plus.activities.MyApplication;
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

public class FavoriteMoviesFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private FbAdMoviesAdapter moviesAdapter;
    private List<Movies> movies;
    private SwipeRefreshLayout swipeRefresh;
    private NativeAdsManager nativeAdsManager;
    private String artistId;

    /**
     * Holds the latest request so a refresh can cancel it; onFailure ignores cancelled calls, so a
     * refresh shows no error.
     */
    private Call<MoviesCallback> moviesCall = null;
    /**
     * Total item count reported by the server; load-more compares it with the adapter's item count
     * to decide whether more pages exist.
     */
    private int totalCount = 0;
    /**
     * Page to reload when the retry button is pressed; set whenever a load fails.
     */
    private int currentPage = 1;
    /**
     * One handler serves every delayed load, so removeCallbacksAndMessages(null) on refresh
     * discards all pending fetches at once.
     */
    private Handler handler = new Handler();

    public FavoriteMoviesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_repeat, container, false);
        artistId = this.getArguments().getString("a_id");
        setupViews();
        return rootView;
    }

    private void setupViews() {

        // Asks for one native ad up front; the manager is then passed to the adapter.
        nativeAdsManager = new NativeAdsManager(rootView.getContext(), MyApplication.fbNative1Id, 1);
        nativeAdsManager.loadAds();

        recyclerView  = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout_category);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);
        int columns = AppUtils.getColumnCount(rootView.getContext(), 310);
        movies = new ArrayList<>();
        GridLayoutManager layoutManager = new GridLayoutManager(rootView.getContext(), columns);
        recyclerView.setLayoutManager(layoutManager);
        int spanCount = 1;
        int spacing = AppUtils.dpToPx(2, rootView.getResources()); // 2 dp
        recyclerView.addItemDecoration(new AppUtils.GridSpacingItemDecoration(spanCount, spacing, true));

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        moviesAdapter = new FbAdMoviesAdapter(rootView.getContext(), movies, recyclerView, true, nativeAdsManager);
        recyclerView.setAdapter(moviesAdapter);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only an already executed call is cancelled; its onFailure then sees isCanceled()
                // and stays silent.
                if (moviesCall != null && moviesCall.isExecuted()) moviesCall.cancel();
                handler.removeCallbacksAndMessages(null);
                moviesAdapter.clearMovies();
                reloadPageDelayed(1);
            }
        });

        moviesAdapter.setOnLoadMoreListener(new FbAdMoviesAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page) {
                // Requests page + 1 only while the server total exceeds the adapter's item count
                // and the reported page is nonzero; for example, a total of 25 with 20 items at
                // page 2 fetches page 3, while a total of 20 with 20 items removes the loading row
                // instead.
                if (totalCount > moviesAdapter.getItemCount() && page != 0) {
                    reloadPageDelayed(page + 1);
                } else {
                    moviesAdapter.removeLoadingItems();
                }
            }
        });

        moviesAdapter.setOnItemClickListener(new FbAdMoviesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Movies obj, int position) {
                AppUtils.openMovieDetail(rootView.getContext(), obj);
            }
        });

        setFailedVisible(false);
        fetchMovies(1);
    }

    private void fetchMovies(final int page) {
        setRefreshing(true);
        moviesCall = ApiClient.createService().getMoviesByArtist(
                AppUtils.decrypt("HhWqBRiWjjA+Jk9+7ydduNjt4c+43Dt7TQq2lAloF7yzsvqfbw474wJhVKnqPGrF"),
                AppUtils.getAppSignature(rootView.getContext()),
                page,
                artistId,
                MyApplication.loadMoreCount);
        moviesCall.enqueue(new Callback<MoviesCallback>() {
            @Override
            public void onResponse(Call<MoviesCallback> call, Response<MoviesCallback> response) {
                MoviesCallback resp = response.body();
                // A null body (an unsuccessful or unparsable response) or a status other than "1"
                // is treated as an empty result and shows the error layout.
                if (resp != null && resp.status.equals("1")) {
                    totalCount = resp.count_total;
                    showMovies(resp.data);
                } else {
                        setRefreshing(false);
                        currentPage = page;
                        Drawable noFavIcon = ContextCompat.getDrawable(rootView.getContext(), R.drawable.ic_no_fav_pink);
                        showError(page, "Kamu belum ada memasukan film atau drama ke list favorit kamu!.", noFavIcon);
                }
            }

            @Override
            public void onFailure(Call<MoviesCallback> call, Throwable t) {
                // Cancelled calls come from refresh, so they skip the error view.
                if (!call.isCanceled()) {
                    Drawable ghostIcon = ContextCompat.getDrawable(rootView.getContext(), R.drawable.ic_ghost);
                    showError(page, "Ada Kesalahan saat mengambil data, silahkan coba kembali!", ghostIcon);
                }
            }
        });
    }

    /**
     * Appends the page to the adapter; an empty page hides the grid and shows the failed layout
     * with whatever title, text and image it last held.
     */
    private void showMovies(List<Movies> data) {
        moviesAdapter.addMovies(data);
        setFailedVisible(false);
        if (data.size() == 0) {
            setFailedVisible(true);
        }
        setRefreshing(false);
    }

    /**
     * Records the failed page for retry and drops the adapter's loading row, then shows the given
     * message when connected, or a fixed no-connection message otherwise.
     */
    private void showError(int page, String message, Drawable errorImage) {
        currentPage = page;
        moviesAdapter.removeLoadingItems();
        setRefreshing(false);
        if (NetworkUtils.isConnected(rootView.getContext())) {
            Drawable icon = ContextCompat.getDrawable(rootView.getContext(), R.drawable.ic_ghost);
            showErrorView(true, errorImage, "Opppsss!", message);
        } else {
            Drawable noConnectionIcon = ContextCompat.getDrawable(rootView.getContext(), R.drawable.img_no_internet_satellite);
            showErrorView(true, noConnectionIcon, "Whoops!", "No internet connections found. Check your connection or try again");
        }
        setRefreshing(false);
    }

    private void setFailedVisible(boolean visible) {
        View failed_layout = rootView.findViewById(R.id.lyt_failed);
        if (visible) {
            recyclerView.setVisibility(View.GONE);
            failed_layout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            failed_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebinds the retry button on every call; it reloads currentPage as it stands when clicked,
     * not when bound.
     */
    private void showErrorView(boolean show, Drawable imageResource, String title, String message) {
        View failed_layout = rootView.findViewById(R.id.lyt_failed);
        TextView error_title = (TextView) rootView.findViewById(R.id.error_title);
        TextView error_description = (TextView) rootView.findViewById(R.id.error_description);
        ImageView error_image = (ImageView) rootView.findViewById(R.id.error_image);
        AppCompatButton bt_retry = (AppCompatButton) rootView.findViewById(R.id.bt_retry);
        bt_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadPageDelayed(currentPage);
            }
        });
        if (show) {
            error_title.setText(title);
            error_description.setText(message);
            error_image.setImageDrawable(imageResource);
            recyclerView.setVisibility(View.GONE);
            failed_layout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            failed_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the error layout and starts the spinner at once, then fetches after 1000 ms on the
     * shared handler, so a refresh can still cancel the fetch.
     */
    private void reloadPageDelayed(final int page) {
        setFailedVisible(false);
        if (page == 1) {
            setRefreshing(true);
        } else {
            setRefreshing(true);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchMovies(page);
            }
        }, 1000);
    }

    /**
     * Turning the spinner on is posted to the view's message queue and so runs after work already
     * queued there, while turning it off applies at once.
     */
    private void setRefreshing(final boolean refreshing) {
        if (refreshing == false) {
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
