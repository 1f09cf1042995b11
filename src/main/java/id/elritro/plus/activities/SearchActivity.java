/*
 * Runs the movie search screen: the user types a keyword, and pressing search or saving the filter
 * dialog clears the grid and, after a delay on one shared Handler, asks the API for page 1 with
 * the current search and sort types. Results go into a paged adapter that may hold an ad
 * placeholder row. The adapter's load-more callback and pull-to-refresh feed back into the same
 * delayed loader. A failed or empty response swaps the grid for an error layout whose retry button
 * reloads the page recorded in currentPage. All these callbacks share the call, searchHandler and
 * keyword fields, and run on the main thread.
 */
package id.elritro.plus.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.SearchRecentSuggestions;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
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
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;

import id.elritro.plus.R;
import id.elritro.plus.adapters.MainMoviesAdapter;
import id.elritro.plus.api.ApiClient;
import id.elritro.plus.callbacks.MoviesCallback;
import id.elritro.plus.models.Movies;
import id.elritro.plus.utils.AppUtils;
import id.elritro.plus.utils.NetworkUtils;
import id.elritro.plus.utils.SearchRecentHistory;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends AppCompatActivity {

    @BindView(R.id.et_search)
    EditText et_search;
    @BindView(R.id.bt_clear)
    ImageButton bt_clear;
    SearchRecentSuggestions recentSuggestions;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    SharedPreferences preferences;
    String userId;
    Snackbar snackbar;
    Bundle analyticsParams=new Bundle();
    private View rootView;
    private RecyclerView moviesRecycler;
    private List<Movies> movies;
    private MainMoviesAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Holds the most recent request, so a new search or a refresh can cancel it; each loadMovies
     * call replaces it.
     */
    private Call<MoviesCallback> call = null;
    /**
     * One Handler queues every delayed step of a search, so a single
     * removeCallbacksAndMessages(null) drops all of them at once.
     */
    private final Handler searchHandler = new Handler();
    /**
     * Total matches reported by the server for the current keyword; set only on a successful
     * response.
     */
    private int totalCount = 0;
    /**
     * Page of the last failed load; the retry button reloads it.
     */
    private int currentPage = 0;
    /**
     * Keyword of the search in progress; refresh, load-more and retry all reuse it.
     */
    private String keyword = "";
    private Context context = this;
    /**
     * Both type fields hold 1 or 2, are sent with each request, and are changed only by the filter
     * dialog.
     */
    private int searchType = 1;
    private int sortType =1;
    Dialog filterDialog;

    //this holder to fill ads position
    private Movies placeholderMovie=new Movies("0","Movies Palsu","a", "a", "", "", "","","","Movies Ep Unknow","");

    /**
     * Content and ButterKnife binding come first, because setupViews and the toolbar use the bound
     * views. loadUserData must run before trackScreen, which sends the parameters it fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        rootView=findViewById(android.R.id.content);

        loadUserData();

        setupToolbar();
        setupViews();

        trackScreen();
    }

    /**
     * Wires the search box, the clear button and the grid. The adapter is built over the movies
     * list, so later changes go through adapter methods.
     */
    private void setupViews() {
        // Suggestions helper for the recent-search provider named by SearchRecentHistory.
        recentSuggestions = new SearchRecentSuggestions(getApplicationContext(), SearchRecentHistory.AUTHORITY, SearchRecentHistory.DATABASE_MODE_QUERIES);

        // textWatcher is a field initializer, so it already exists when this line runs during
        // onCreate.
        et_search.addTextChangedListener(textWatcher);

        bt_clear.setVisibility(View.GONE);
        bt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed. Returning false for any other
                // action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        moviesRecycler =(RecyclerView)findViewById(R.id.recyclerView);
        swipeRefresh =(SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout_category);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);
        int mColumnCount = AppUtils.getColumnCount(getApplicationContext(),310);

        movies=new ArrayList<>();
        GridLayoutManager mLayoutManager=new GridLayoutManager(this,mColumnCount);
        moviesRecycler.setLayoutManager(mLayoutManager);
        moviesRecycler.addItemDecoration( new AppUtils.GridSpacingItemDecoration(1, dpToPx(1), true));
        moviesRecycler.setItemAnimator(new DefaultItemAnimator());

        // The last argument is the ads flag. When it is on, page 1 gets an extra placeholder row,
        // which the load-more check below allows for.
        adapter=new MainMoviesAdapter(this,moviesRecycler,movies,false,MyApplication.showAds);

        moviesRecycler.setAdapter(adapter);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Any request still waiting or in flight is dropped before the list is cleared. Its
                // onFailure then sees isCanceled() and shows no error over the new results.
                if (call != null && call.isExecuted())
                    call.cancel();
                searchHandler.removeCallbacksAndMessages(null);
                adapter.clearMovies();
                loadPageDelayed(keyword, 1);
            }
        });

        adapter.setOnLoadMoreListener(new MainMoviesAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int currentPage) {
                // The next page is requested only while the server total is above the titles held
                // (the adapter's item count less the ad row) and the page number passed in is
                // non-zero. Otherwise the loading row is removed so the list stops asking.
                if (totalCount > adapter.getItemCount() - (MyApplication.showAds ? 1 : 0) && currentPage != 0) {
                    // Example: with currentPage 2 passed in, page 3 is requested after the
                    // loader's delay.
                    int nextPage = currentPage + 1;
                    loadPageDelayed(keyword, nextPage);
                } else {
                    adapter.removeLoadingItems();
                }
            }
        });

        adapter.setOnItemClickListener(new MainMoviesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final Movies originalObject, int position) {
                AppUtils.openMovieDetail(context,originalObject);
            }
        });
    }

    /**
     * Reads the stored user fields into analyticsParams for the screen event. Missing values fall
     * back to "0" or the "Unknow" strings. keyword is still empty at this point, so the keyword
     * parameter is sent blank.
     */
    public void loadUserData(){
        preferences=getSharedPreferences("MY_DATA_ELRITRO_ID_PLUS", Context.MODE_PRIVATE);
        userId = preferences.getString("user_id", "0");
        String userEmail = preferences.getString("user_email", "Unknow Email");
        String userName = preferences.getString("user_name", "Unknow Name");

        analyticsParams.putString("user_id", userId);
        analyticsParams.putString("user_name", userName);
        analyticsParams.putString("user_email", userEmail);
        analyticsParams.putString("keyword", keyword);
    }

    /**
     * Does nothing when no view has focus, since there is then no window token to close the
     * keyboard from.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reports the screen once per onCreate through the tracker and the two event loggers held by
     * MyApplication.
     */
    private void trackScreen() {
        MyApplication.tracker.setScreenName("Search Movies");
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        MyApplication.logFacebookEventWithBundle("Search Movies",analyticsParams,this);
        MyApplication.logFirebaseEvent("Search Movies",MyApplication.userId);
    }

    /**
     * Starts a fresh page-1 search from the box text, clearing current results and any pending or
     * running request first.
     */
    private void performSearch() {
        final String query = et_search.getText().toString().trim();
        // keyword is stored before the emptiness check, so an empty entry also blanks it for later
        // refreshes and load-more.
        keyword = query;
        if (!query.equals("")) {
            adapter.clearMovies();
            setRefreshing(true);
            // A search still waiting to start or in flight is dropped, so its rows do not join
            // the new ones.
            searchHandler.removeCallbacksAndMessages(null);
            if (call != null && call.isExecuted())
                call.cancel();

            // This delay stacks with the one in loadPageDelayed. Pressing search gives 1000 ms here
            // plus 1000 ms there, so the request starts about 2 s later.
            searchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPageDelayed(query, 1);
                }
            }, 1000);
        }
        else
        {
            snackbar=Snackbar.make(rootView,getResources().getString(R.string.msg_search_input),Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }
    private void loadMovies(final String keyword, final int page) {
        // Builds the request from the page, keyword, page size, and both filter types; the call is
        // saved in the field before being queued.
        call = ApiClient.createService().searchMovies(
                AppUtils.decrypt("HhWqBRiWjjA+Jk9+7ydduNjt4c+43Dt7TQq2lAloF7yzsvqfbw474wJhVKnqPGrF"),
                AppUtils.getAppSignature(context),
                page,
                keyword,
                MyApplication.loadMoreCount,
                searchType,
                sortType
        );

        call.enqueue(new Callback<MoviesCallback>() {
            @Override
            public void onResponse(Call<MoviesCallback> call, Response<MoviesCallback> response) {
                // body() is null for a non-success HTTP status, so that case and any status other
                // than "1" both take the error path.
                MoviesCallback mainData = response.body();
                if (mainData!=null && mainData.status.equals("1")) {
                    // count_total is kept for the load-more check, which compares it with the
                    // titles the adapter holds.
                    totalCount=mainData.count_total;

                    // page was captured when the request was made, so the callback knows whether
                    // this is the first page.
                    showMovies(mainData.data, page);
                } else {
                    showLoadError(page);
                }
            }

            @Override
            public void onFailure(Call<MoviesCallback> call, Throwable t) {
                if (!call.isCanceled())
                    showLoadError(page);
            }
        });
    }

    /**
     * Appends one page of results. On page 1 with ads on, the placeholder goes in first, so it
     * sits at the top of the grid.
     */
    private void showMovies(List<Movies> data, int page) {

        //For showing ads
        if (MyApplication.showAds && page==1)
        {
            adapter.addMovie(placeholderMovie);
        }
        adapter.addMovies(data);
        setRefreshing(false);

        // Any page that comes back with no items shows the no-results message in place of the
        // grid.
        if (data.size() == 0)
        {
            Drawable drawable = AppUtils.tintDrawable(ContextCompat.getDrawable(context, R.drawable.ic_search), ContextCompat.getColor(context, R.color.colorPrimary));
            showErrorState(true, drawable, "Tidak ada data!", "Maaf, Kami tidak dapat menemukan film/drama yang kamu cari berdasarkan kata kunci yang kamu kirimkan.." +
                    " silahkan cari kembali menggunakan kata kunci lainya yg lebih sederhana, contoh misal kamu mau cari 'lets fight ghost'," +
                    " cukup masukan 'ghost' saja atau 'lets fight' , untuk mencari film/drama tidak harus full judulnya.");

        }
    }

    /**
     * Handles both a failed request and a response the server rejects.
     */
    private void showLoadError(int page) {
        // The page is recorded so the retry button reloads the same page and not page 1.
        this.currentPage = page;

        adapter.removeLoadingItems();
        setRefreshing(false);
        // The message depends on connectivity at the time of the error: connected shows the
        // no-results text, otherwise the no-internet image and text.
        if (NetworkUtils.isConnected(this)) {
            Drawable drawable = AppUtils.tintDrawable(ContextCompat.getDrawable(context, R.drawable.ic_search), ContextCompat.getColor(context, R.color.colorPrimary));
            showErrorState(true, drawable, "Tidak ada data!", "Maaf, Kami tidak dapat menemukan film/drama yang kamu cari berdasarkan kata kunci yang kamu kirimkan.." +
                    " silahkan cari kembali menggunakan kata kunci lainya yg lebih sederhana, contoh misal kamu mau cari 'lets fight ghost'," +
                    " cukup masukan 'ghost' saja atau 'lets fight' , untuk mencari film/drama tidak harus full judulnya.");
        }
        else
        {
            showErrorState(true, ContextCompat.getDrawable(context, R.drawable.img_no_internet_satellite), "Whoops!", "No internet connections found. Check your connection or try again");
        }
    }

    /**
     * Every request goes through here. It shows the grid and the spinner, then calls loadMovies
     * after 1000 ms on searchHandler, so removing that Handler's callbacks can still cancel it.
     */
    private void loadPageDelayed(final String keyword, final int page) {
        setFailedVisible(false);

        if (page == 1) {
            setRefreshing(true);
        } else {
            setRefreshing(true);
        }
        // keyword and page are captured now, so typing after this point does not change what is
        // requested.
        searchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMovies(keyword, page);
            }
        }, 1000);
    }

    /**
     * Turning the spinner off takes effect at once, so a response that arrives right after a
     * queued "on" is still applied in order behind it.
     */
    private void setRefreshing(final boolean refreshing) {
        if (!refreshing)
            swipeRefresh.setRefreshing(refreshing);
        else {
            // turning refresh on is posted to the view's message queue
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(refreshing);
                }
            });
        }
    }

    /**
     * Uses the layout's toolbar as the action bar, with an up arrow that onSupportNavigateUp maps
     * to back.
     */
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle("Search Movies");
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Converts dp to whole pixels for the current density. Example: 1 dp at density 1.5 is 1.5 px,
     * which rounds to 2.
     */
    public int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Shows either the grid or the failure layout, never both at once.
     */
    private void setFailedVisible(boolean show) {
        View lyt_failed=findViewById(R.id.lyt_failed);
        if (show) {
            moviesRecycler.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.VISIBLE);
        } else {
            moviesRecycler.setVisibility(View.VISIBLE);
            lyt_failed.setVisibility(View.GONE);
        }
    }
    /**
     * Fills the failure layout and swaps it in for the grid. The retry listener is set again on
     * each call and reads keyword and currentPage when tapped, not when set.
     */
    private void showErrorState(boolean show, Drawable drawable, String title_txt, String txt_content) {
        setRefreshing(false);

        View lyt_failed=findViewById(R.id.lyt_failed);
        TextView title=(TextView)findViewById(R.id.error_title);
        TextView content=(TextView)findViewById(R.id.error_description);
        ImageView image=(ImageView)findViewById(R.id.error_image);
        AppCompatButton retry=(AppCompatButton)findViewById(R.id.bt_retry);

        //retry setonClick listener
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPageDelayed(keyword, currentPage);

            }
        });
        // With show false the texts and image are left as they are, and only visibility changes.
        if (show) {
            title.setText(title_txt);
            content.setText(txt_content);
            image.setImageDrawable(drawable);
            moviesRecycler.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.VISIBLE);
        } else {
            moviesRecycler.setVisibility(View.VISIBLE);
            lyt_failed.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the clear button only while the trimmed text is non-empty, so spaces alone keep it
     * hidden.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.toString().trim().length() == 0) {
                bt_clear.setVisibility(View.GONE);
            } else {
                bt_clear.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * ButterKnife.bind in onCreate attaches this to the filter button.
     */
    @OnClick(R.id.fab_filter_search)
    public void fab_filter_search(){
        showFilterDialog();
    }

    /**
     * Builds a new dialog on each open. Save and close only hide it, and the next open builds
     * another.
     */
    private void showFilterDialog() {
        filterDialog = new Dialog(context);
        filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filterDialog.setContentView(R.layout.dialog_filter_search);
        filterDialog.setCancelable(true);

        Window window = filterDialog.getWindow();
        // The window's attributes are copied, then widened to full width and wrap height; they are
        // applied after show() at the end.
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        Spinner spinner_tipe_pencarian= (Spinner) filterDialog.findViewById(R.id.spinner_tipe_pencarian);
        Spinner spinner_tipe_urutan= (Spinner) filterDialog.findViewById(R.id.spinner_tipe_urutan);
        AppCompatButton bt_simpan_fs= (AppCompatButton) filterDialog.findViewById(R.id.bt_simpan_fs);
        ImageButton bt_close= (ImageButton) filterDialog.findViewById(R.id.bt_close);
        bt_simpan_fs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving runs a new search with the chosen filters.
                filterDialog.hide();
                performSearch();
            }
        });
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDialog.hide();
            }
        });
        // Each spinner lists the current choice first, so the selection at position 0 when it
        // opens maps back to the current value. Example: with searchType 2 the list is "Paling
        // Relevan Dengan judul", then "Pencarian Default Luas", and position 0 keeps type 2.
        List<String> list = new ArrayList<>();
        list.clear();
        if (searchType==1) {
            list.add("Pencarian Default Luas");
            list.add("Paling Relevan Dengan judul");
        }else{
            list.add("Paling Relevan Dengan judul");
            list.add("Pencarian Default Luas");
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.spinner_ku, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_tipe_pencarian.setAdapter(dataAdapter);
        spinner_tipe_pencarian.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The current choice is listed first, so the type is matched by its label.
                searchType = list.get(i).equals("Pencarian Default Luas") ? 1 : 2;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        List<String> list2 = new ArrayList<>();
        list2.clear();
        // sortType 1 puts "Paling Terbaru" first; picking that label sets 1, and the other label
        // sets 2.
        if (sortType==1) {
            list2.add("Paling Terbaru");
            list2.add("Paling Terpopuler");
        }else{
            list2.add("Paling Terpopuler");
            list2.add("Paling Terbaru");
        }
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,R.layout.spinner_ku, list2);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_tipe_urutan.setAdapter(dataAdapter2);
        spinner_tipe_urutan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Like the search type, matched by its label.
                sortType = list2.get(i).equals("Paling Terbaru") ? 1 : 2;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // finalize the dialog
        filterDialog.show();
        // The widened attributes are set only after show(), once the dialog is on screen.
        filterDialog.getWindow().setAttributes(wlp);
    }



}
