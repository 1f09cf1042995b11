/*
 * A movie search screen: a text field with saved-search suggestions sends queries to a paged
 * search API and shows the results in a grid, with load-more, pull-to-refresh and an error view
 * with retry. onCreate fills the analytics bundle from stored user details, then wires the search
 * field, the results grid and screen tracking. A search runs performSearch, which posts a delayed
 * loadPageDelayed; that posts the network call, whose callback goes to showSearch or
 * onFailedSearch. The fields keyword, totalCount, current_page and callSearch link these steps,
 * and the filter dialog sets pencaharianType and urutanType, which every request sends.
 */
package id.elritro.plus.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;

import id.elritro.plus.R;
import id.elritro.plus.adapters.SearchHistoryAdapter;
import id.elritro.plus.adapters.SearchViewAdapter;
import id.elritro.plus.api.ApiClient;
import id.elritro.plus.callbacks.MoviesCallback;
import id.elritro.plus.models.Movies;
import id.elritro.plus.utils.AppUtils;
import id.elritro.plus.utils.NetworkUtils;
import id.elritro.plus.utils.ViewAnimations;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity2 extends AppCompatActivity {

    private Context context = this;
    private ProgressBar progressBar;
    private ImageButton bt_back, bt_clear;
    private EditText et_search;
    private LinearLayout lyt_suggestion;
    private RecyclerView recyclerView, recyclerSuggestion;
    private SearchHistoryAdapter searchHistoryAdapter;
    private RelativeLayout lyt_search_result;

    //load more
    private String keyword = "";
    /**
     * Total number of results the server reports for the current query. It is set only on a
     * successful response, and onLoadMore compares it with the adapter count to decide whether
     * another page exists.
     */
    private int totalCount = 0;

    //pencarian
    Dialog dialogFilterSearch;
    /**
     * Search mode sent with every request. The filter dialog sets 1 for "Pencarian Default Luas"
     * and 2 for any other choice; it starts at 1.
     */
    private int pencaharianType = 1;
    /**
     * Sort mode sent with every request. The filter dialog sets 1 for "Paling Terbaru" and 2 for
     * any other choice; it starts at 1.
     */
    private int urutanType = 1;

    //tracker
    Bundle params = new Bundle();
    private View rootView;


    private SwipeRefreshLayout swipeRefreshLayout;
    private SearchViewAdapter searchViewAdapter;
    private List<Movies> movieLists;
    SharedPreferences prefs;
    /**
     * Falls back to "0" when no id has been stored.
     */
    String user_id;
    //for add null data adapter
    private Movies placeholderMovie = new Movies("0", "Movies Palsu", "a", "a", "", "", "", "", "", "Movies Ep Unknow", "");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search2);

        ButterKnife.bind(this);
        rootView = findViewById(android.R.id.content);
        // Must run before trackingManualInformation, which logs the params bundle filled here.
        loadUserInformations();
        initToolbar();
        // Creates searchViewAdapter and swipeRefreshLayout. performSearch, swipeProgress and the
        // load-more logic all depend on them.
        initComponent();
        trackingManualInformation();
    }


    /**
     * Wires the search field, the clear and back buttons and the history suggestion list.
     * Suggestions show at once and again on every touch of the field; picking one fills the field
     * and starts a search.
     */
    private void initToolbar() {

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        lyt_suggestion = (LinearLayout) findViewById(R.id.lyt_suggestion);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(searchTextWatcher);
        bt_clear = (ImageButton) findViewById(R.id.bt_clear);
        bt_back = (ImageButton) findViewById(R.id.bt_back);
        // Hidden at start because the field is empty; searchTextWatcher toggles it from then on.
        bt_clear.setVisibility(View.GONE);
        recyclerSuggestion = (RecyclerView) findViewById(R.id.recyclerSuggestion);

        recyclerSuggestion.setLayoutManager(new LinearLayoutManager(this));
        recyclerSuggestion.setHasFixedSize(true);


        searchHistoryAdapter = new SearchHistoryAdapter(this);
        recyclerSuggestion.setAdapter(searchHistoryAdapter);
        // Needs searchHistoryAdapter, so it must come after the adapter is created.
        showSuggestions();

        searchHistoryAdapter.setOnSuggestionClickListener(new SearchHistoryAdapter.OnSuggestionClickListener() {
            @Override
            public void onSuggestionClick(View v, String keywords, int position) {
                // Setting the text fires searchTextWatcher, so the clear button shows before
                // performSearch reads the field.
                et_search.setText(keywords);
                ViewAnimations.collapse(lyt_suggestion);
                closeKeyboard();
                performSearch();
            }
        });

        bt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The watcher sees the empty text and hides this button again.
                et_search.setText("");
            }
        });

        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed. Any other action returns false,
                // so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    closeKeyboard();
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        et_search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showSuggestions();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                // Returning false lets the EditText still handle the touch itself, for focus and
                // cursor placement.
                return false;
            }
        });
    }

    /**
     * Only onTextChanged acts. Text that trims to nothing, such as "   ", hides the clear button;
     * anything else shows it.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().trim().length() == 0) {
                bt_clear.setVisibility(View.GONE);
            } else {
                bt_clear.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    /**
     * Reloads the history before expanding, so searches saved since the list was last shown are
     * included.
     */
    private void showSuggestions() {
        searchHistoryAdapter.reloadHistory();
        ViewAnimations.expand(lyt_suggestion);
    }

    /**
     * Copies the stored user details, with fallback text when missing, into params for analytics.
     * keyword is still "" here, because onCreate calls this before any search.
     */
    public void loadUserInformations() {
        prefs = getSharedPreferences("MY_DATA_ELRITRO_ID_PLUS", MODE_PRIVATE);
        user_id = prefs.getString("user_id", "0");
        String user_email = prefs.getString("user_email", "Unknow Email");
        String user_name = prefs.getString("user_name", "Unknow Name");
        params.putString("user_id", user_id);
        params.putString("user_name", user_name);
        params.putString("user_email", user_email);
        params.putString("keyword", keyword);
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    private void closeKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // hide
        }
    }

    /**
     * Empty or whitespace-only input only shows a toast. Otherwise results are cleared and the
     * query is saved to history at once. The fetch starts 1 s later, and loadPageDelayed waits
     * another 1 s, so about 2 s in total.
     */
    private void performSearch() {
        ViewAnimations.collapse(lyt_suggestion);
        String query = et_search.getText().toString().trim();
        if (!query.equals("")) {

            // Old rows are removed at once, before the delayed fetch, so they are gone while the
            // new query waits.
            searchViewAdapter.clear();
            // A search still waiting to start or in flight is dropped, so its rows do not join
            // the new ones.
            searchHandler.removeCallbacksAndMessages(null);
            if (callSearch != null && callSearch.isExecuted()) {
                callSearch.cancel();
            }

            // keyword is assigned only when this runnable fires. Until then, a refresh or
            // load-more still uses the previous keyword.
            searchHandler.postDelayed(
                    new Runnable() {
                        public void run() {
                            loadPageDelayed(query, 1);
                            keyword = query;
                        }
                    },
                    1000);

            // The query is saved to history right away, whether or not the delayed fetch later
            // succeeds.
            searchHistoryAdapter.saveSearch(query);
        } else {
            Toast.makeText(SearchActivity2.this, "Please fill search input", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a screen view to the tracker and logs two events named "Search Movies" through
     * MyApplication: one with the params bundle and one with the user id.
     */
    private void trackingManualInformation() {
        MyApplication.tracker.setScreenName("Search Movies");
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        MyApplication.logFacebookEventWithBundle("Search Movies", params, SearchActivity2.this);
        MyApplication.logFirebaseEvent("Search Movies", MyApplication.userId);
    }

    /**
     * Sets up the results grid, its adapter, pull-to-refresh, load-more and item clicks. The
     * column count comes from AppUtils.getColumnCount with 310 as the desired item width.
     */
    private void initComponent() {
        lyt_search_result = (RelativeLayout) findViewById(R.id.rl_search_result);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_category);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);

        int mColumnCount = AppUtils.getColumnCount(getApplicationContext(), 310); //desired width
        movieLists = new ArrayList<>();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(SearchActivity2.this, mColumnCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new AppUtils.GridSpacingItemDecoration(1, dpToPx(1), true));

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // showAds tells the adapter whether an ad row may lead the list; onLoadMore subtracts that
        // row when it counts titles.
        searchViewAdapter = new SearchViewAdapter(SearchActivity2.this, recyclerView, movieLists, false, MyApplication.showAds);
        recyclerView.setAdapter(searchViewAdapter);


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh cancels the latest call if it was started, then reloads page 1 of
                // keyword with the results cleared.
                if (callSearch != null && callSearch.isExecuted()) {
                    callSearch.cancel();
                }
                searchViewAdapter.clear();
                loadPageDelayed(keyword, 1);
            }
        });


        searchViewAdapter.setOnLoadMoreListener(new SearchViewAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int current_page) {
                // Another page is requested only while the server total exceeds the titles held
                // (the adapter's item count less the ad row). Example: totalCount 45, 20 titles,
                // current_page 1 gives a request for page 2. A page of 0 stops loading.
                if (totalCount > searchViewAdapter.getItemCount() - (MyApplication.showAds ? 1 : 0) && current_page != 0) {
                    int next_page = current_page + 1;
                    MyApplication.log("Serach page " + next_page);
                    loadPageDelayed(keyword, next_page);
                } else {
                    // Load-more is stopped when every reported result is already held or the page
                    // number is 0.
                    searchViewAdapter.noMoreLoading();
                }
            }
        });

        //set data and list adapter
        searchViewAdapter.setOnItemClickListener(new SearchViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Movies obj, int position) {
                AppUtils.openMovieDetail(context, obj);
            }
        });

        // Tapping the results area only hides the keyboard.
        lyt_search_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
            }
        });
    }

    /**
     * Latest search call, kept so that a refresh or a new search can cancel it. It stays null
     * until the first fetch runs.
     */
    private Call<MoviesCallback> callSearch = null;
    /**
     * Created on the main thread when the activity is built. Both delays post here, so their
     * runnables run on the UI thread, and performSearch can drop pending ones with
     * removeCallbacksAndMessages(null).
     */
    private final android.os.Handler searchHandler = new android.os.Handler();

    /**
     * Every fetch first hides the error view and shows the spinner, then calls the API after a 1 s
     * delay. callSearch is replaced on each run, so only the latest call can be cancelled by
     * refresh or a new search.
     */
    private void loadPageDelayed(String query, int pages) {

        closeKeyboard();

        // Brings the list back and hides any earlier error view before the new fetch.
        failedPageLayout(false);

        if (pages == 1) {
            swipeProgress(true);
        } else {
            swipeProgress(true);
        }
        searchHandler.postDelayed(
                new Runnable() {
                    public void run() {
                        MyApplication.log("doing_tampilkan_moviesnya page -> " + pages);
                        // The first two arguments are a key from AppUtils.decrypt and the app
                        // signature. They are followed by the page, the query, the page size from
                        // MyApplication.loadMoreCount and the two filter values.
                        callSearch = ApiClient.createService().searchMovies(
                                AppUtils.decrypt("HhWqBRiWjjA+Jk9+7ydduNjt4c+43Dt7TQq2lAloF7yzsvqfbw474wJhVKnqPGrF"),
                                AppUtils.getAppSignature(context),
                                pages, query, MyApplication.loadMoreCount, pencaharianType, urutanType);

                        // enqueue runs the call asynchronously; Retrofit on Android delivers these
                        // callbacks on the main thread, so they can touch views directly.
                        callSearch.enqueue(new Callback<MoviesCallback>() {

                            @Override
                            public void onResponse(Call<MoviesCallback> call, Response<MoviesCallback> response) {
                                MoviesCallback resp = response.body();

                                MyApplication.log("MoviesCallBack " + resp);

                                // Success needs a body whose status is "1". A null body, as
                                // Retrofit gives for a non-2xx response, or any other status goes
                                // to onFailedSearch.
                                if (resp != null && resp.status.equals("1")) {
                                    // Stored before showSearch, so the next onLoadMore compares
                                    // against this response's total.
                                    totalCount = resp.count_total;
                                    MyApplication.log("data " + resp.data);
                                    MyApplication.log("resp.count_total " + resp.count_total);
                                    showSearch(resp.data, pages);
                                } else {
                                    onFailedSearch(pages);
                                }
                            }

                            @Override
                            public void onFailure(Call<MoviesCallback> call, Throwable t) {
                                // Cancelling a call also reports a failure. Those failures are
                                // ignored, so a refresh or new search that cancels the old call
                                // does not bring up the error view.
                                if (!call.isCanceled()) {
                                    onFailedSearch(pages);
                                }
                            }
                        });
                    }
                },
                1000);
    }

    /**
     * On page 1 with ads on, the ad row is added before the titles so it leads the list. An empty
     * result still stops the spinner and then shows the no-results view, which hides the grid even
     * when earlier pages are loaded.
     */
    private void showSearch(List<Movies> movies, int pages) {
        if (MyApplication.showAds && pages == 1) searchViewAdapter.add_ads(placeholderMovie);
        searchViewAdapter.insertData(movies);
        swipeProgress(false);
        if (movies.size() == 0) {
            showFailedView(true, AppUtils.tintDrawable(ContextCompat.getDrawable(context, R.drawable.ic_search), ContextCompat.getColor(context, R.color.colorPrimary)), "Tidak ada data!", "Maaf, Kami tidak dapat menemukan film/drama yang kamu cari berdasarkan kata kunci yang kamu kirimkan.. silahkan cari kembali menggunakan kata kunci lainya yg lebih sederhana, contoh misal kamu mau cari 'lets fight ghost', cukup masukan 'ghost' saja atau 'lets fight' , untuk mencari film/drama tidak harus full judulnya.");
        }
    }

    /**
     * Page of the last request that failed, used by the retry button. It stays 0 until a failure
     * happens.
     */
    private int current_page = 0;

    /**
     * Stops load-more and the spinner, then picks the error view by connectivity: when connected
     * it shows the no-results message, otherwise the no-internet image and text.
     */
    private void onFailedSearch(int pages) {
        current_page = pages;

        searchViewAdapter.noMoreLoading();
        swipeProgress(false);
        if (NetworkUtils.isConnected(SearchActivity2.this)) {
            showFailedView(true, AppUtils.tintDrawable(ContextCompat.getDrawable(context, R.drawable.ic_search), ContextCompat.getColor(context, R.color.colorPrimary)), "Tidak ada data!", "Maaf, Kami tidak dapat menemukan film/drama yang kamu cari berdasarkan kata kunci yang kamu kirimkan.. silahkan cari kembali menggunakan kata kunci lainya yg lebih sederhana, contoh misal kamu mau cari 'lets fight ghost', cukup masukan 'ghost' saja atau 'lets fight' , untuk mencari film/drama tidak harus full judulnya.");
        } else {
            showFailedView(true, ContextCompat.getDrawable(context, R.drawable.img_no_internet_satellite), "Whoops!", "No internet connections found. Check your connection or try again");
        }
    }

    /**
     * Hiding takes effect at once. Showing is posted to the layout's message queue, so it runs
     * after any pending layout work.
     */
    private void swipeProgress(final boolean show) {
        if (!show) {
            swipeRefreshLayout.setRefreshing(show);
            return;
        }
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(show);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Rounds the density-scaled value; for example, 1 dp at density 2.0 gives 2.0, which becomes 2
     * px.
     */
    public int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Switches between the grid and the error layout without changing the error text or icon.
     */
    private void failedPageLayout(boolean show) {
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
     * The retry listener is set again on every call. Retry reloads keyword at current_page, the
     * page stored by the last onFailedSearch, or 0 if none failed. Passing show=false only brings
     * the grid back.
     */
    private void showFailedView(boolean show, Drawable icon, String title, String message) {

        swipeProgress(false);
        View lyt_failed = findViewById(R.id.lyt_failed);
        TextView failed_title = (TextView) findViewById(R.id.error_title);
        TextView failed_message = (TextView) findViewById(R.id.error_description);
        ImageView failed_icon = (ImageView) findViewById(R.id.error_image);
        AppCompatButton bt_retry = (AppCompatButton) findViewById(R.id.bt_retry);

        bt_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPageDelayed(keyword, current_page);
            }
        });

        if (show) {
            failed_title.setText(title);
            failed_message.setText(message);
            failed_icon.setImageDrawable(icon);
            recyclerView.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_failed.setVisibility(View.GONE);
        }
    }


    //pencarian khusus

    @OnClick(R.id.fab_filter_search)
    public void fab_filter_search() {
        // Bound through the generated binding class, which calls this from a debouncing click
        // listener.
        showFilterDialog();
    }

    /**
     * A new dialog is built on every call. Each spinner lists the current choice first, so
     * position 0 matches the stored value. Picking an item changes pencaharianType or urutanType
     * at once, even if the dialog is then closed without saving.
     */
    private void showFilterDialog() {
        dialogFilterSearch = new Dialog(context);
        dialogFilterSearch.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogFilterSearch.setContentView(R.layout.dialog_filter_search);
        dialogFilterSearch.setCancelable(true);
        // These sizes are applied to the window only after show() at the end of this method.
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogFilterSearch.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;


        Spinner spinner = (Spinner) dialogFilterSearch.findViewById(R.id.spinner_tipe_pencarian);
        Spinner spinner_cara_urut = (Spinner) dialogFilterSearch.findViewById(R.id.spinner_tipe_urutan);
        AppCompatButton bt_simpan = (AppCompatButton) dialogFilterSearch.findViewById(R.id.bt_simpan_fs);
        ImageButton bt_close = (ImageButton) dialogFilterSearch.findViewById(R.id.bt_close);

        bt_simpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                // Saving reruns the search with the current field text and the new filter values;
                // an empty field only shows the toast.
                performSearch();
                dialogFilterSearch.hide();
            }
        });

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFilterSearch.hide();
            }
        });

        final List<String> tipe_pencarian = new ArrayList<String>();
        tipe_pencarian.clear();
        // Example: with pencaharianType 2, "Paling Relevan Dengan judul" comes first, so the
        // spinner opens on it and its first selection callback keeps the value 2.
        if (pencaharianType == 1) {
            tipe_pencarian.add("Pencarian Default Luas");
            tipe_pencarian.add("Paling Relevan Dengan judul");
        } else {
            tipe_pencarian.add("Paling Relevan Dengan judul");
            tipe_pencarian.add("Pencarian Default Luas");
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_ku, tipe_pencarian);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item_selected = tipe_pencarian.get(position);
                // Any label other than "Pencarian Default Luas" maps to 2.
                if (item_selected.equals("Pencarian Default Luas")) {
                    pencaharianType = 1;
                } else {
                    pencaharianType = 2;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        final List<String> cara_urut = new ArrayList<String>();
        cara_urut.clear();
        // Same first-item rule as above: the current sort choice is listed first.
        if (urutanType == 1) {
            cara_urut.add("Paling Terbaru");
            cara_urut.add("Paling Terpopuler");
        } else {
            cara_urut.add("Paling Terpopuler");
            cara_urut.add("Paling Terbaru");
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, R.layout.spinner_ku, cara_urut);
        // Drop down layout style - list view with radio button
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinner_cara_urut.setAdapter(dataAdapter2);
        spinner_cara_urut.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item_selected = cara_urut.get(position);
                // Any label other than "Paling Terbaru" maps to 2.
                if (item_selected.equals("Paling Terbaru")) {
                    urutanType = 1;
                } else {
                    urutanType = 2;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        dialogFilterSearch.show();
        // Set after show(), so the dialog spans the full width and wraps its content height.
        dialogFilterSearch.getWindow().setAttributes(lp);
    }
}
