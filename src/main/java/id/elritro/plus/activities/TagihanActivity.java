/*
 * Lists the signed-in user's invoices (Tagihan) page by page in a single-column RecyclerView,
 * fetched from ApiClient's getInvoices through Retrofit. loadData sends a request and stores it in
 * the call field. Success appends items and updates totalCount; failure records the page in
 * currentPage and shows an error layout whose retry button reloads that page. Swipe-to-refresh,
 * load-more and retry go through loadPageDelayed, which waits 1000 ms on the shared handler before
 * calling loadData. A refresh cancels the pending call and any delayed runnable first.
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
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import id.elritro.plus.R;
import id.elritro.plus.adapters.TagihanAdapter;
import id.elritro.plus.api.ApiClient;
import id.elritro.plus.callbacks.TagihanCallback;
import id.elritro.plus.models.Tagihan;
import id.elritro.plus.utils.AppUtils;
import id.elritro.plus.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class TagihanActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TagihanAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;

    private List<Tagihan> tagihanList;

    /**
     * The most recent invoice request. onRefresh cancels it, and onFailure skips the error view
     * when it was cancelled.
     */
    private Call<TagihanCallback> call = null;
    /**
     * Server-reported total from count_total, updated on every successful page. Load-more compares
     * it with the adapter's item count.
     */
    private int totalCount = 0;
    /**
     * Page to reload on retry. It is set only when a load fails and stays 1 until then.
     */
    private int currentPage = 1;

    private String userId;
    /**
     * Analytics parameters filled by putUserInfo. onCreate calls putUserInfo before trackScreen,
     * which sends this bundle.
     */
    Bundle bundle = new Bundle();

    private Context context = this;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagihan);

        // When putUserInfo calls finish(), onCreate still continues, so the toolbar, tracking,
        // views and first load still run.
        putUserInfo();
        setupToolbar();
        trackScreen();

        setupViews();
    }

    private void setupViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_category);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);

        tagihanList = new ArrayList<>();

        // One span per row makes the grid a plain vertical list. The decoration uses dpToPx(1),
        // for example 2 px at density 2.0.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(mGridLayoutManager);
        recyclerView.addItemDecoration(new AppUtils.GridSpacingItemDecoration(1, dpToPx(1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new TagihanAdapter(this, recyclerView, tagihanList);
        recyclerView.setAdapter(adapter);

        // on swipe list
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Cancels any in-flight or delayed request first, so its late result is not appended
            // after the list is cleared. The matching onFailure skips the error view for cancelled
            // calls.
            @Override
            public void onRefresh() {
                // cancel the running request
                if (call != null && call.isExecuted())
                    call.cancel();
                handler.removeCallbacksAndMessages(null);

                // Clears the adapter before page 1 is requested, so the fresh results are not
                // appended to the old list.
                adapter.clearTagihans();
                loadPageDelayed(1);
            }
        });

        // detect when scroll reach bottom
        adapter.setOnLoadMoreListener(new TagihanAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final int current_page) {
                // Loads the next page while the server reports more items. For example, totalCount
                // 25 with 20 items shown and current_page 2 loads page 3 after the delay.
                // Otherwise removeNullTagihans is called and nothing more is requested.
                if (totalCount > adapter.getItemCount() && current_page != 0) {
                    int next_page = current_page + 1;
                    loadPageDelayed(next_page);
                } else {
                    adapter.removeNullTagihans();
                }
            }
        });

        // handling single list item when clicked
        adapter.setOnItemClickListener(new TagihanAdapter.OnTagihanClickListener() {
            @Override
            public void onItemClick(View view, Tagihan obj, int pos) {
                AppUtils.openTagihanDetail(context, obj);
            }
        });

        showFailedLayout(false);

        // load list for the first time
        loadData(1);
    }

    private void loadData(int page) {
        setRefreshing(true);
        // The call is stored in the field before enqueue, so a refresh that starts while it is
        // running can cancel it.
        call = ApiClient.createService().getInvoices(
                AppUtils.decrypt("HhWqBRiWjjA+Jk9+7ydduNjt4c+43Dt7TQq2lAloF7yzsvqfbw474wJhVKnqPGrF"),
                AppUtils.getAppSignature(context),
                MyApplication.userId,
                page
        );

        call.enqueue(new retrofit2.Callback<TagihanCallback>() {
            @Override
            public void onResponse(Call<TagihanCallback> call, Response<TagihanCallback> response) {
                TagihanCallback resp = response.body();
                if (resp != null && resp.status.equals("1")) {
                    totalCount = resp.count_total;
                    // showList appends rather than replaces, so each page adds to what earlier
                    // pages loaded.
                    showList(resp.data);
                } else {
                    Drawable img = ContextCompat.getDrawable(context, R.drawable.pembayaran);
                    // A body present with a non-"1" status uses the server's error text. A null
                    // body (non-2xx response) falls back to the generic message.
                    String message = resp != null ? resp.error : "Ada Kesalahan saat mengambil data, silahkan coba kembali!";
                    showErrorState(page, message, img);
                }
            }

            @Override
            public void onFailure(Call<TagihanCallback> call, Throwable t) {
                if (!call.isCanceled()) {
                    Drawable img = ContextCompat.getDrawable(context, R.drawable.ic_ghost);
                    String message = "Ada Kesalahan saat mengambil data, silahkan coba kembali!";
                    showErrorState(page, message, img);
                }
            }
        });
    }

    /**
     * Shows the list after an append. An empty newItems list hides the list and shows lyt_failed
     * instead.
     */
    private void showList(List<Tagihan> newItems) {
        // update list
        adapter.appendTagihans(newItems);
        showFailedLayout(false);

        if (newItems.size() == 0) {
            showFailedLayout(true);
        }

        setRefreshing(false);
    }

    /**
     * Remembers the failed page for the retry button, removes null entries from the adapter, and
     * picks the error content by connectivity. When offline, the no-internet image and text
     * replace the message passed in.
     */
    private void showErrorState(int current_page, String message, Drawable image) {
        currentPage = current_page;
        adapter.removeNullTagihans();
        // Refresh berhenti
        setRefreshing(false);

        if (NetworkUtils.isConnected(context)) {
            ContextCompat.getDrawable(context, R.drawable.ic_ghost);
            showErrorView(true, image, "Opppsss!", message);
        } else {
            showErrorView(true, ContextCompat.getDrawable(context, R.drawable.img_no_internet_satellite), "Whoops!", "No internet connections found. Check your connection or try again");
        }

        setRefreshing(false);
    }

    /**
     * Hides the failure layout and starts the refresh indicator, then posts loadData on the shared
     * handler. Pending posts can be removed by onRefresh.
     */
    private void loadPageDelayed(final int page) {
        showFailedLayout(false);

        // Refresh Mulai atau Load more
        if (page == 1) {
            setRefreshing(true);
        } else {
            setRefreshing(true);
        }

        // Network delay
        // A 1000 ms wait before the request starts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(page);
            }
        }, 1000);
    }

    // SWIPE REFRESH
    private void setRefreshing(final boolean refreshing) {
        // Turning the indicator on is posted to the view's message queue, so it runs after the
        // current work, such as onCreate, has finished. Turning it off applies at once.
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

    // Failed layout
    private void showFailedLayout(boolean show) {
        // Toggles the list and lyt_failed so exactly one of them is visible.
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
     * Replaces the retry listener on each call. It reloads currentPage, so if page 3 failed, retry
     * requests page 3 again after 1000 ms.
     */
    private void showErrorView(boolean show, Drawable image, String judul, String pesan) {
        setRefreshing(false);

        View lyt_failed = findViewById(R.id.lyt_failed);
        TextView error_title = (TextView) findViewById(R.id.error_title);
        TextView error_description = (TextView) findViewById(R.id.error_description);
        ImageView error_image = (ImageView) findViewById(R.id.error_image);
        AppCompatButton bt_retry = (AppCompatButton) findViewById(R.id.bt_retry);
        bt_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPageDelayed(currentPage);
            }
        });

        if (show) {
            error_title.setText(judul);
            error_description.setText(pesan);
            error_image.setImageDrawable(image);

            recyclerView.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_failed.setVisibility(View.GONE);
        }
    }

    // Simple Solution
    public int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Sends a screen view through MyApplication.tracker plus the named MyApplication event logs.
     * It relies on bundle already holding the user fields.
     */
    private void trackScreen() {
        MyApplication.tracker.setScreenName("Tagihan");
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        MyApplication.logFacebookEventWithBundle("Tagihan", bundle, this);
        MyApplication.logFirebaseEvent("Tagihan", "user id : " + MyApplication.userId);
    }

    public void putUserInfo() {
        userId = MyApplication.userId;
        String userEmail = MyApplication.userEmail;
        String userName = MyApplication.userName;

        bundle.putString("user_id", userId);
        bundle.putString("user_name", userName);
        bundle.putString("user_email", userEmail);

        // A userId of "0" means no signed-in user: the activity opens WelcomeActivity and finishes
        // itself.
        if (userId.equals("0")) {
            // NOT LOGGED IN
            startActivity(new Intent(context, WelcomeActivity.class));
            finish();
        }
    }

    public void setupToolbar() {
        // Load toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle("Tagihan");
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button, returning to the previous screen instead of
        // a fixed parent.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
