/*
 * Shows a grid of pinned movies fetched page by page from getPinnedMovies, with Facebook native
 * ads placed among them by FbAdMoviesAdapter. onCreateView inflates the layout, and setupViews
 * wires the list, swipe refresh, paging and click listeners, then starts the first load. Every
 * later load goes through reloadPage, which waits one second on handler before calling loadPage.
 * loadPage enqueues the request and either appends the results through showMovies or shows the
 * failure layout. movieCall, totalCount, currentPage and handler are shared across these
 * callbacks, so a refresh can cancel work in flight and the retry button can repeat the failed
 * page.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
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

public class PinFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private FbAdMoviesAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private List<Movies> movies;
    /**
     * Holds the latest request so onRefresh can cancel it; each loadPage overwrites it.
     */
    private Call<MoviesCallback> movieCall = null;
    /**
     * count_total from the last successful response; while it is 0, a load-more request only
     * removes the loading row.
     */
    private int totalCount = 0;
    /**
     * Set only when a load fails, so the retry button asks for that page again; it does not track
     * successful pages.
     */
    private int currentPage = 1;
    private NativeAdsManager nativeAdsManager;
    /**
     * Runs the one-second delayed reloads; onRefresh clears every pending message on it.
     */
    private Handler handler = new Handler();

    /**
     * Cleared and refilled on each setupSpinner call, so a recreated view does not duplicate the
     * labels.
     */
    final List<String> spinnerItems = new ArrayList<>();

    public static PinFragment newInstance() {
        return new PinFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pin, container, false);
        setupViews();
        setupSpinner();

        return rootView;
    }

    /**
     * Fills the spinner with five fixed labels. Its selection callbacks are empty and it ends
     * hidden, so the request in loadPage never depends on it.
     */
    private void setupSpinner() {
        Spinner spinner = rootView.findViewById(R.id.pilihan);

        spinnerItems.clear();
        spinnerItems.add("Populer Sepanjang Masa");
        spinnerItems.add("Populer Kemarin");
        spinnerItems.add("Populer Minggu Ini");
        spinnerItems.add("Populer Bulan Ini");
        spinnerItems.add("Populer Bulan Lalu");

        ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(rootView.getContext(),
                R.layout.spinner_ku,
                spinnerItems);

        myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(myAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner.setVisibility(View.GONE);
    }

    private void setupViews() {

        // Asks for one native ad up front; the same manager is handed to the adapter.
        nativeAdsManager =new NativeAdsManager(rootView.getContext(), MyApplication.fbNative1Id, 1);
        nativeAdsManager.loadAds();

        recyclerView = rootView.findViewById(R.id.recycler_view);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout_category);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);

        int columns = AppUtils.getColumnCount(rootView.getContext(), 310);

        movies = new ArrayList<>();

        GridLayoutManager layoutManager = new GridLayoutManager(rootView.getContext(), columns);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new AppUtils.GridSpacingItemDecoration(1, AppUtils.dpToPx(2, rootView.getResources()), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // movies adapter
        adapter = new FbAdMoviesAdapter(rootView.getContext(), movies, recyclerView, true, nativeAdsManager);
        recyclerView.setAdapter(adapter);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An enqueued call counts as executed, so this cancels a request still in flight;
                // its onFailure then sees isCanceled and does nothing.
                if (movieCall != null && movieCall.isExecuted()) {
                    movieCall.cancel();
                }
                // Dropping pending delayed loads keeps an older page from arriving after the
                // adapter has been cleared.
                handler.removeCallbacksAndMessages(null);
                adapter.clearMovies();
                reloadPage(1);
            }
        });

        adapter.setOnLoadMoreListener(new FbAdMoviesAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int current_page) {
                // Loads the next page only while the server reports more items than the adapter
                // holds. With totalCount 45, 20 items and current_page 2, page 3 is requested;
                // otherwise the loading row is removed.
                if (totalCount > adapter.getItemCount() && current_page != 0) {
                    reloadPage(current_page + 1);
                } else {
                    adapter.removeLoadingItems();
                }
            }
        });

        adapter.setOnItemClickListener(new FbAdMoviesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Movies obj, int position) {
                AppUtils.openMovieDetail(rootView.getContext(), obj);
            }
        });

        // The first load calls loadPage directly, without the one-second delay of reloadPage.
        setErrorVisible(false);
        loadPage(1);
    }

    private void loadPage(final int page) {
        setRefreshing(true);

        // The key argument comes from AppUtils.decrypt of a fixed string, hs from the app
        // signature, and limit from MyApplication.loadMoreCount.
        movieCall = ApiClient.createService().getPinnedMovies(
                AppUtils.decrypt("HhWqBRiWjjA+Jk9+7ydduNjt4c+43Dt7TQq2lAloF7yzsvqfbw474wJhVKnqPGrF"),
                AppUtils.getAppSignature(rootView.getContext()),
                page, MyApplication.loadMoreCount);
        movieCall.enqueue(new Callback<MoviesCallback>() {
            @Override
            public void onResponse(Call<MoviesCallback> call, Response<MoviesCallback> response) {
                // body() is null when the HTTP status is not 2xx, and only a status field of "1"
                // counts as success.
                MoviesCallback resp = response.body();
                if (resp != null && resp.status.equals("1")) {
                    totalCount = resp.count_total;
                    showMovies(resp.data);
                } else {
                    // Unlike handleLoadError, this branch leaves any loading row in the adapter
                    // and always uses the generic message.
                    Drawable myDrawable = ContextCompat.getDrawable(rootView.getContext(), R.drawable.ic_ghost);
                    String title = "Opppsss!";
                    String message = "Ada kesalahan saat memuat data, silahkan coba kembali.";
                    showErrorState(true, myDrawable, title, message);
                    setRefreshing(false);
                    // Stores the page so the retry button asks for it again.
                    currentPage = page;
                }
            }

            @Override
            public void onFailure(Call<MoviesCallback> call, Throwable t) {
                // Canceled calls come from onRefresh, which has already started a fresh load.
                if (!call.isCanceled()) {
                    handleLoadError(page);
                }
            }
        });
    }

    /**
     * Appends the page. An empty page hides the whole list behind the failure layout, showing
     * whatever text that layout last held, even when earlier pages are loaded.
     */
    private void showMovies(List<Movies> items) {
        adapter.addMovies(items);
        setErrorVisible(false);
        if (items.size() == 0) {
            setErrorVisible(true);
        }
        setRefreshing(false);
    }

    /**
     * Picks the message by connectivity: when connected it shows the ghost image with a generic
     * message, and when offline the satellite image with a connection hint.
     */
    private void handleLoadError(int page) {
        currentPage = page;
        adapter.removeLoadingItems();

        setRefreshing(false);
        Drawable myDrawable;
        String title;
        String message;
        if (NetworkUtils.isConnected(rootView.getContext())) {
            myDrawable = ContextCompat.getDrawable(rootView.getContext(), R.drawable.ic_ghost);
            title = "Opppsss!";
            message = "Something went wrong!, please try again!";
            showErrorState(true, myDrawable, title, message);
        } else {
            myDrawable = ContextCompat.getDrawable(rootView.getContext(), R.drawable.img_no_internet_satellite);
            title = "Whoops!";
            message = "No internet connections found. Check your connection or try again";
            showErrorState(true, myDrawable, title, message);
        }
        setRefreshing(false);
    }

    /**
     * Switches between the list and the failure layout without touching its text, image or retry
     * button.
     */
    private void setErrorVisible(boolean status) {
        View view = rootView.findViewById(R.id.lyt_failed);
        if (status) {
            recyclerView.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Rebinds the retry button on every call. The button reads currentPage at click time, so a
     * later failure changes which page it retries.
     */
    private void showErrorState(boolean show, Drawable myDrawable, String title, String message) {
        View view = rootView.findViewById(R.id.lyt_failed);
        TextView error_title = rootView.findViewById(R.id.error_title);
        TextView error_description = rootView.findViewById(R.id.error_description);
        ImageView error_image = rootView.findViewById(R.id.error_image);
        AppCompatButton bt_retry = rootView.findViewById(R.id.bt_retry);
        bt_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadPage(currentPage);
            }
        });
        if (show) {
            error_title.setText(title);
            error_description.setText(message);
            error_image.setImageDrawable(myDrawable);
            recyclerView.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Every reload hides the failure layout, turns the indicator on and waits 1000 ms on handler
     * before calling loadPage, so onRefresh can still cancel it.
     */
    private void reloadPage(final int page) {
        setErrorVisible(false);
        if (page == 1) {
            setRefreshing(true);
        } else {
            setRefreshing(true);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPage(page);
            }
        }, 1000);
    }

    /**
     * Turning the indicator on is posted to swipeRefresh's queue so it runs after pending layout,
     * while turning it off happens at once. A false issued right after a true is therefore
     * overtaken by the posted true.
     */
    private void setRefreshing(final boolean status) {
        if (status != true) {
            swipeRefresh.setRefreshing(status);
        } else {
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(status);
                }
            });
        }
    }
}
