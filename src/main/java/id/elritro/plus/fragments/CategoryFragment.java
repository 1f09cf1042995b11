/*
 * Loads all categories from the API in one request and shows them in a grid whose column count
 * comes from AppUtils.getColumnCount. loadCategories issues the call and keeps it in call, so
 * pull-to-refresh can cancel it before clearing the grid. Refresh and the retry button both go
 * through reloadCategories, which waits one second before requesting again. Tapping a category
 * opens CategoryDetailActivity with its id and name. The same failure layout is used for server
 * errors, network errors and an empty result.
 */
package id.elritro.plus.fragments;

import android.content.Intent;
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
import id.elritro.plus.activities.CategoryDetailActivity;
import id.elritro.plus.adapters.CategoryAdapter;
import id.elritro.plus.api.ApiClient;
import id.elritro.plus.callbacks.CategoryCallback;
import id.elritro.plus.models.Category;
import id.elritro.plus.utils.AppUtils;
import id.elritro.plus.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The "Kategori" tab: every category from category.php in one grid (no paging). A category opens
 * CategoryDetailActivity with the same extras the drawer items send.
 */
public class CategoryFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private CategoryAdapter adapter;
    /**
     * The most recent request; a refresh cancels it, and onFailure ignores the cancellation so no
     * error view appears.
     */
    private Call<CategoryCallback> call = null;

    public static CategoryFragment newInstance() {
        return new CategoryFragment();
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

        List<Category> categories = new ArrayList<>();
        recyclerView.setLayoutManager(new GridLayoutManager(rootView.getContext(), AppUtils.getColumnCount(rootView.getContext(), 310)));
        recyclerView.addItemDecoration(new AppUtils.GridSpacingItemDecoration(1, AppUtils.dpToPx(2, rootView.getResources()), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new CategoryAdapter(rootView.getContext(), categories, recyclerView, true);
        recyclerView.setAdapter(adapter);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // cancel is only called on a call that has already been enqueued.
                if (call != null && call.isExecuted()) {
                    call.cancel();
                }
                // Clearing first means the reply below fills an empty grid.
                adapter.clearItems();
                reloadCategories();
            }
        });

        adapter.setOnItemClickListener(new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Category category, int pos) {
                Intent intent = new Intent(rootView.getContext(), CategoryDetailActivity.class);
                intent.putExtra("category_id", category.id);
                intent.putExtra("category_name", category.name);
                startActivity(intent);
            }
        });

        setFailedVisible(false);
        loadCategories();
    }

    private void loadCategories() {
        setRefreshing(true);
        call = ApiClient.createService().getCategories(AppUtils.decrypt("HhWqBRiWjjA+Jk9+7ydduNjt4c+43Dt7TQq2lAloF7yzsvqfbw474wJhVKnqPGrF"),
                AppUtils.getAppSignature(rootView.getContext()));
        call.enqueue(new Callback<CategoryCallback>() {
            @Override
            public void onResponse(Call<CategoryCallback> call, Response<CategoryCallback> response) {
                CategoryCallback data = response.body();
                // Only status "1" counts as success; any other status or a missing body shows the
                // generic error with the retry button.
                if (data != null && data.status.equals("1")) {
                    adapter.addItems(data.data);
                    // An empty category list swaps the grid for the failure layout; its title,
                    // text and image are not set on this path, so they hold whatever they last
                    // showed.
                    setFailedVisible(data.data.size() == 0);
                    setRefreshing(false);
                } else {
                    setErrorView(ContextCompat.getDrawable(rootView.getContext(), R.drawable.ic_ghost), "Opppsss!", "Ada kesalahan saat memuat data, silahkan coba kembali.");
                }
            }

            @Override
            public void onFailure(Call<CategoryCallback> call, Throwable t) {
                // A call cancelled by a refresh reaches onFailure too and is skipped, leaving the
                // spinner and empty grid of the new load in place.
                if (!call.isCanceled()) {
                    // Connectivity decides the message: with a connection the failure is shown as
                    // a general error, and without one the no-internet image and text are shown.
                    if (NetworkUtils.isConnected(rootView.getContext())) {
                        setErrorView(ContextCompat.getDrawable(rootView.getContext(), R.drawable.ic_ghost), "Opppsss!", "Something went wrong!, please try again!");
                    } else {
                        setErrorView(ContextCompat.getDrawable(rootView.getContext(), R.drawable.img_no_internet_satellite), "Whoops!", "No internet connections found. Check your connection or try again");
                    }
                }
            }
        });
    }

    private void setFailedVisible(boolean flag) {
        View lyt_failed = rootView.findViewById(R.id.lyt_failed);
        recyclerView.setVisibility(flag ? View.GONE : View.VISIBLE);
        lyt_failed.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * Stops the spinner, fills the failure layout and rebinds retry on every call, then hides the
     * grid.
     */
    private void setErrorView(Drawable imgDrawable, String title, String description) {
        setRefreshing(false);
        ((TextView) rootView.findViewById(R.id.error_title)).setText(title);
        ((TextView) rootView.findViewById(R.id.error_description)).setText(description);
        ((ImageView) rootView.findViewById(R.id.error_image)).setImageDrawable(imgDrawable);
        AppCompatButton bt_retry = (AppCompatButton) rootView.findViewById(R.id.bt_retry);
        bt_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadCategories();
            }
        });
        setFailedVisible(true);
    }

    private void reloadCategories() {
        setFailedVisible(false);
        setRefreshing(true);
        // Waits one second, then calls loadCategories on the thread that created the handler,
        // which here is the main thread because the callers are UI callbacks.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCategories();
            }
        }, 1000L);
    }

    private void setRefreshing(final boolean refreshing) {
        if (!refreshing) {
            swipeRefresh.setRefreshing(false);
        } else {
            // Turning refreshing on is posted to the view's queue so it also works before the
            // first layout, as on the initial load; turning it off is applied at once.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(refreshing);
                }
            });
        }
    }
}
