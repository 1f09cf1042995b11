/*
 * Shows the ratings for one artist, whose id comes from the fragment arguments, in a single-column
 * list that loads page by page from the API. setupViews wires the adapter, pull-to-refresh and
 * load-more, then fetchRatings(1) starts the first request. Later pages and retries go through
 * reloadPageDelayed, which waits one second on the shared handler. ratingCall and handler let a
 * refresh cancel both the in-flight request and any pending delayed fetch before starting again at
 * page 1. totalCount, taken from each successful reply, decides whether load-more asks for another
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
import android.widget.ImageView;
import android.widget.TextView;

import id.elritro.plus.R;
import id.elritro.plus.activities.MyApplication;
import id.elritro.plus.adapters.CommentRatingAdapter;
import id.elritro.plus.api.ApiClient;
import id.elritro.plus.callbacks.ArtistRatingCallback;
import id.elritro.plus.models.ArtistRating;
import id.elritro.plus.utils.AppUtils;
import id.elritro.plus.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * ArtistDetailNew's "RATING" tab: the paged ratings of the artist given as argument a_id.
 */
public class ArtistRatingFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private CommentRatingAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private String artistId;

    /**
     * Holds the latest request so a refresh can cancel it; onFailure recognises that cancellation
     * and shows no error.
     */
    private Call<ArtistRatingCallback> ratingCall = null;
    private int totalCount = 0;
    /**
     * The page that last failed; the retry button re-requests this page.
     */
    private int currentPage = 1;
    private Handler handler = new Handler();

    public ArtistRatingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_repeat, container, false);
        // getArguments() must carry a_id; if the fragment has no arguments, this call throws.
        artistId = this.getArguments().getString("a_id");
        setupViews();
        return rootView;
    }

    private void setupViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout_category);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);
        List<ArtistRating> ratings = new ArrayList<>();
        recyclerView.setLayoutManager(new GridLayoutManager(rootView.getContext(), 1));
        recyclerView.addItemDecoration(new AppUtils.GridSpacingItemDecoration(1, AppUtils.dpToPx(2, rootView.getResources()), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new CommentRatingAdapter(rootView.getContext(), ratings, recyclerView, 1, true);
        recyclerView.setAdapter(adapter);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cancelling alone is not enough: removeCallbacksAndMessages also drops a delayed
                // fetch still waiting on the handler, so an old page cannot land in the cleared
                // list.
                if (ratingCall != null && ratingCall.isExecuted()) ratingCall.cancel();
                handler.removeCallbacksAndMessages(null);
                adapter.clearItems();
                reloadPageDelayed(1);
            }
        });

        adapter.setOnLoadMoreListener(new CommentRatingAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page) {
                // Another page is requested only while the server's total exceeds the rows shown
                // and the page value is non-zero. Otherwise the loading entry is removed and
                // paging stops, e.g. with a total of 25 and 25 rows shown.
                if (totalCount > adapter.getItemCount() && page != 0) {
                    // page + 1 is fetched, so the value from the adapter is treated as the number
                    // of pages already loaded.
                    reloadPageDelayed(page + 1);
                } else {
                    adapter.removeNullItems();
                }
            }
        });

        setFailedVisible(false);
        fetchRatings(1);
    }

    private void fetchRatings(final int page) {
        setRefreshing(true);
        ratingCall = ApiClient.createService().getArtistRatings(
                AppUtils.decrypt("HhWoWDmHtyF+Zw1+8ebxhFtm5v+14Ss0LSv2nAmwE3foygvhjj359fUwGFpbKZbL"),
                AppUtils.getAppSignature(rootView.getContext()),
                page,
                MyApplication.loadMoreCount,
                artistId);
        ratingCall.enqueue(new Callback<ArtistRatingCallback>() {
            @Override
            public void onResponse(Call<ArtistRatingCallback> call, Response<ArtistRatingCallback> response) {
                ArtistRatingCallback resp = response.body();
                // Success needs status "1" and at least one rating; an empty page counts as the
                // end of the data, not as success.
                if (resp != null && resp.status.equals("1") && resp.data.size() > 0) {
                    totalCount = resp.count_total;
                    adapter.addItems(resp.data);
                    setFailedVisible(false);
                    setRefreshing(false);
                } else if (page > 1) {
                    adapter.removeNullItems();
                    setRefreshing(false);
                } else {
                    // On the first page, the server's error text is shown when present; otherwise
                    // the default no-ratings message is used.
                    String message = (resp != null && resp.error != null && !resp.error.isEmpty()) ? resp.error : "Belum ada rating untuk artis ini.";
                    showError(page, message, ContextCompat.getDrawable(rootView.getContext(), R.drawable.ic_ghost));
                }
            }

            @Override
            public void onFailure(Call<ArtistRatingCallback> call, Throwable t) {
                // Calls cancelled by a refresh also end here; skipping them avoids putting an
                // error view over the freshly loading list.
                if (!call.isCanceled()) {
                    showError(page, "Ada Kesalahan saat mengambil data, silahkan coba kembali!", ContextCompat.getDrawable(rootView.getContext(), R.drawable.ic_ghost));
                }
            }
        });
    }

    private void showError(int page, String message, Drawable errorImage) {
        // Remembering the page lets retry repeat the request that failed rather than start over.
        currentPage = page;
        adapter.removeNullItems();
        setRefreshing(false);
        // The connectivity check decides which message is shown: the caller's text appears only
        // when the device is online.
        if (NetworkUtils.isConnected(rootView.getContext())) {
            showErrorView(errorImage, "Opppsss!", message);
        } else {
            showErrorView(ContextCompat.getDrawable(rootView.getContext(), R.drawable.img_no_internet_satellite), "Whoops!", "No internet connections found. Check your connection or try again");
        }
    }

    private void setFailedVisible(boolean visible) {
        View failed_layout = rootView.findViewById(R.id.lyt_failed);
        recyclerView.setVisibility(visible ? View.GONE : View.VISIBLE);
        failed_layout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showErrorView(Drawable imageResource, String title, String message) {
        ((TextView) rootView.findViewById(R.id.error_title)).setText(title);
        ((TextView) rootView.findViewById(R.id.error_description)).setText(message);
        ((ImageView) rootView.findViewById(R.id.error_image)).setImageDrawable(imageResource);
        AppCompatButton bt_retry = (AppCompatButton) rootView.findViewById(R.id.bt_retry);
        bt_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadPageDelayed(currentPage);
            }
        });
        setFailedVisible(true);
    }

    private void reloadPageDelayed(final int page) {
        setFailedVisible(false);
        setRefreshing(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchRatings(page);
            }
        }, 1000);
    }

    private void setRefreshing(final boolean refreshing) {
        if (!refreshing) {
            swipeRefresh.setRefreshing(false);
        } else {
            // Turning the spinner on is posted to the view's queue so it also takes effect when
            // called before layout has run, as from setupViews; turning it off happens at once.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(refreshing);
                }
            });
        }
    }
}
