/*
 * Shows the paged comment list for one article and lets a logged-in user post comments, open a
 * dialog of replies to one comment, and post a reply there. onCreate reads the article id, title
 * and comment count from the launching intent, builds the list and fetches page 1 through a
 * Retrofit call. Load-more, pull-to-refresh and the retry button all go through reloadComments,
 * which waits one second before calling loadComments; results land in showComments or showError,
 * which switch between the list and the failure layout. New comments and replies are
 * Base64-encoded and posted with Volley, and on success the list is cleared and page 1 is
 * reloaded.
 */
package id.elritro.plus.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import id.elritro.plus.R;
import id.elritro.plus.adapters.CommentAdapter;
import id.elritro.plus.adapters.ReplyCommentAdapter;
import id.elritro.plus.api.ApiClient;
import id.elritro.plus.callbacks.KomentarCallback;
import id.elritro.plus.models.Komentar;
import id.elritro.plus.utils.AppUtils;
import id.elritro.plus.utils.CircleTransformation;
import id.elritro.plus.utils.NetworkUtils;
import id.elritro.plus.utils.RequestQueueManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LihatKomentarActivity extends AppCompatActivity {

    private String userId, articleId;
    private String movieTitle;
    private com.facebook.ads.AdView interstitialAd;
    private AdView adView;
    /**
     * A single progress dialog is shared by sendComment and sendReply; each sets its title and
     * message before showing it.
     */
    private ProgressDialog progressDialog;
    /**
     * Count text taken from the intent as is; it is used only in the toolbar subtitle.
     */
    private String commentCount;
    /**
     * Server total from the most recent successful page; load-more asks for another page only
     * while this exceeds the adapter's item count.
     */
    private int totalComments = 0;
    /**
     * Set by showError to the page that failed, so the retry button reloads that same page rather
     * than starting over.
     */
    private int currentPage = 1;

    private Context context = this;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private CommentAdapter adapter;
    private List<Komentar> komentarList;
    /**
     * The most recent Retrofit page call; each loadComments replaces it, so pull-to-refresh can
     * cancel only the latest request.
     */
    private Call<KomentarCallback> commentCall = null;
    /**
     * Queues the one-second delayed page loads from reloadComments; pull-to-refresh empties its
     * queue.
     */
    private Handler handler = new Handler();
    /**
     * Shared analytics bundle holding the user fields and the last opened comment id; keys are
     * overwritten in place, for example komentar_id on each showReplies.
     */
    Bundle trackingParams = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lihat_komentar);
        ButterKnife.bind(this);
        progressDialog = new ProgressDialog(this);
        // If userId is "0" this starts WelcomeActivity and calls finish(); nothing below runs then.
        initUserData();
        if (isFinishing()) return;
        articleId = getIntent().getStringExtra("m_id");
        movieTitle = getIntent().getStringExtra("m_title");
        commentCount = getIntent().getStringExtra("jumlah_komentar");


        setupToolbar();
        initViews();
        trackScreen();

        // The with_kid extra opens one comment's replies at once; json_komentar must then hold all
        // eight keys as strings, and a missing key throws JSONException, which is only printed, so
        // the list still loads without the dialog.
        if (getIntent().hasExtra("with_kid")) {
            String komentar_id = getIntent().getStringExtra("with_kid");
            String json_komentar = getIntent().getStringExtra("json_komentar");
            try {
                JSONObject jsonObject = new JSONObject(json_komentar);
                Komentar komentar = new Komentar(
                        jsonObject.getString("id"),
                        jsonObject.getString("uid"),
                        jsonObject.getString("nama_pengguna"),
                        jsonObject.getString("gambar_pengguna"),
                        jsonObject.getString("tipe_pengguna"),
                        jsonObject.getString("isi_komentar"),
                        jsonObject.getString("waktu_komentar"),
                        jsonObject.getString("teks_komentar")
                );
                showReplies(komentar);
                trackingParams.putString("komentar_id", komentar_id);
                MyApplication.logFacebookEventWithBundle("Open Balasan Komentar", trackingParams, this);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Reached through the ButterKnife binding on the floating add button.
     */
    @OnClick(R.id.fab_add_komen)
    public void fab_add_komen(){
        showCommentDialog();
    }

    /**
     * Sends a Google Analytics screen view named with the title, plus Facebook and Firebase events
     * carrying the tracking bundle and title.
     */
    private void trackScreen() {
        MyApplication.tracker.setScreenName( "Lihat Detail Komentar " + movieTitle);
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        MyApplication.logFacebookEventWithBundle("Lihat Detail Komentar", trackingParams, this);
        MyApplication.logFirebaseEvent("Lihat Detail Komentar", movieTitle);

    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_category);

        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);

        int mNoOfColumns = id.elritro.plus.utils.AppUtils.getColumnCount(getApplicationContext(), 310);

        komentarList = new ArrayList<>();

        GridLayoutManager mLayoutManager;
        mLayoutManager = new GridLayoutManager(this, mNoOfColumns);
        recyclerView.setLayoutManager(mLayoutManager);
        // dpToPx(10) turns the 10 dp gap into pixels, for example 20 px at a display density of
        // 2.0 after rounding.
        recyclerView.addItemDecoration(new id.elritro.plus.utils.AppUtils.GridSpacingItemDecoration(1, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new CommentAdapter(this, komentarList, recyclerView, 1, true);
        recyclerView.setAdapter(adapter);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cancel any in-flight or delayed page before clearing, so an older response cannot
                // append into the emptied list. Its onFailure sees isCanceled and stays silent.
                if ((commentCall != null) && commentCall.isExecuted()) {
                    commentCall.cancel();
                }
                handler.removeCallbacksAndMessages(null);
                adapter.clearItems();
                reloadComments(1);
            }
        });

        adapter.setOnLoadMoreListener(new CommentAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page) {
                // The adapter passes its current page; page 3 is requested when, say, the total is
                // 25, 20 items are shown and page is 2, while a total reached or page 0 only calls
                // removeNullItems and makes no request.
                if (totalComments > adapter.getItemCount() && page != 0) {
                    reloadComments(page + 1);
                } else {
                    adapter.removeNullItems();
                }
            }
        });

        adapter.setOnItemClickListener(new CommentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Komentar obj, int pos) {
                showReplies(obj);
            }
        });

        setFailedVisible(false);
        // The first page loads at once, without reloadComments' one-second delay.
        loadComments(1);

    }

    /**
     * Fetches one page for articleId, asking for MyApplication.loadMoreCount items per page, with
     * the runtime-decrypted key and the app signature sent on every request.
     */
    private void loadComments(final int page) {
        setRefreshing(true);

        String apiKey = AppUtils.decrypt("HhWiBKkKgmB+Gu2+5dondVfo5m+36Gz5XSx3hJgaJ9glazskeu633hHbSZseVMpL");
        String apiSignature = AppUtils.getAppSignature(context);

        commentCall = ApiClient.createService().getComments(
                apiKey,
                apiSignature,
                page,
                MyApplication.loadMoreCount,
                articleId
        );
        // Retrofit on Android delivers these callbacks on the main thread, so they may change
        // views directly.
        commentCall.enqueue(new Callback<KomentarCallback>() {
            @Override
            public void onResponse(Call<KomentarCallback> call, Response<KomentarCallback> response) {
                KomentarCallback resp = response.body();
                // Only status "1" counts as success; a null body, which Retrofit gives for non-2xx
                // replies, or any other status reports an error for this same page.
                if (resp != null && resp.status.equals("1")) {
                    totalComments = resp.count_total;
                    showComments(resp.data);
                } else {
                    showError(page);
                }
            }

            @Override
            public void onFailure(Call<KomentarCallback> call, Throwable t) {
                if (!call.isCanceled())
                    showError(page);
            }
        });

    }

    /**
     * Appends the page and shows the list; if this page is empty the failure layout replaces the
     * list, even when earlier pages are already present, since only this page's size is checked.
     */
    private void showComments(List<Komentar> items) {
        adapter.addItems(items);
        setFailedVisible(false);
        if (items.size() == 0) {
            setFailedVisible(true);
        }
        setRefreshing(false);
    }

    /**
     * Stores the failed page for retry, removes the adapter's null entries, then picks the message
     * by connectivity: a generic error image and text when connected, the no-internet image and
     * text when not.
     */
    private void showError(int page) {
        currentPage = page;
        adapter.removeNullItems();
        setRefreshing(false);
        if (NetworkUtils.isConnected(context)) {
            showErrorView(true, ContextCompat.getDrawable(context, R.drawable.ic_ghost), "Opppsss!", "Something went wrong!, please try again!");
        } else {
            showErrorView(true, ContextCompat.getDrawable(context, R.drawable.img_no_internet_satellite), "Whoops!", "No internet connections found. Check your connection or try again");
        }
        setRefreshing(false);
    }

    /**
     * Hides the failure layout, turns the spinner on, and loads the page after 1000 ms through the
     * handler; because onRefresh clears the handler's queue, a refresh drops any pending delayed
     * load.
     */
    private void reloadComments(final int pageNumber) {
        setFailedVisible(false);
        if (pageNumber == 1) {
            setRefreshing(true);
        } else {
            setRefreshing(true);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadComments(pageNumber);
            }
        }, 1000);
    }

    /**
     * Turning the spinner on is posted to the layout's queue so that it takes effect after the
     * SwipeRefreshLayout is laid out, which matters for the first call made during onCreate;
     * turning it off happens at once.
     */
    private void setRefreshing(final boolean refresh) {
        if (!refresh) {
            swipeRefresh.setRefreshing(refresh);
        } else {
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(refresh);
                }
            });
        }
    }

    /**
     * Looks up the failure layout on each call and shows exactly one of it and the list.
     */
    private void setFailedVisible(boolean failed) {
        View layFailed = findViewById(R.id.lyt_failed);
        if (failed) {
            recyclerView.setVisibility(View.GONE);
            layFailed.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            layFailed.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the failure layout with the given image, title and message and shows it in place of
     * the list; the retry listener is reattached on each call and reloads currentPage, which
     * showError sets before calling this.
     */
    private void showErrorView(boolean show, Drawable drawable, String title, String message) {
        setRefreshing(false);
        View lytFailed = findViewById(R.id.lyt_failed);
        TextView failed_title = (TextView) findViewById(R.id.error_title);
        TextView failed_message = (TextView) findViewById(R.id.error_description);
        ImageView failed_image = (ImageView) findViewById(R.id.error_image);

        AppCompatButton btTry = (AppCompatButton) findViewById(R.id.bt_retry);
        btTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadComments(currentPage);
            }
        });

        if (show) {
            failed_title.setText(title);
            failed_message.setText(message);
            failed_image.setImageDrawable(drawable);

            recyclerView.setVisibility(View.GONE);
            lytFailed.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lytFailed.setVisibility(View.GONE);
        }
    }

    // Converts dp to pixels
    public int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Must run after movieTitle and commentCount are read; with 12 as the count the subtitle reads
     * "12 komentar", and a missing extra gives "null komentar" through string concatenation.
     */
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(movieTitle);
            getSupportActionBar().setSubtitle(commentCount + " komentar");
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Copies the signed-in user fields from MyApplication into the tracking bundle before the
     * login check.
     */
    public void initUserData() {
        userId = MyApplication.userId;
        String userEmail = MyApplication.userEmail;
        String userName = MyApplication.userName;
        trackingParams.putString("user_id", userId);
        trackingParams.putString("user_name", userName);
        trackingParams.putString("user_email", userEmail);
        trackingParams.putString("movie_title", movieTitle);

        if (userId.equals("0")) {
            Intent intent = new Intent(context, WelcomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Each ad view is destroyed only if it was created, before the activity itself is torn
        // down.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Opens a full-width dialog with one comment and its replies, which are fetched from the
     * server each time it opens; the dialog's send button posts a reply to this comment through
     * sendReply.
     */
    private void showReplies(final Komentar komentar) {
        trackingParams.putString("komentar_id", komentar.id);
        MyApplication.logFacebookEventWithBundle("Lihat Balasan Komentar", trackingParams, this);
        MyApplication.logFirebaseEvent("Lihat Balasan Komentar" , komentar.id);


        // set up the dialog components
        final Dialog dialog = new Dialog(LihatKomentarActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reply_comment);
        dialog.setCancelable(true);

        // The size is copied from the dialog's own attributes and applied only after show(), at
        // the end of this method.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        ImageView cm_image = (ImageView) dialog.findViewById(R.id.cm_image);
        TextView cm_name = (TextView) dialog.findViewById(R.id.cm_name);
        TextView cm_time = (TextView) dialog.findViewById(R.id.cm_waktu);
        TextView cm_message = (TextView) dialog.findViewById(R.id.cm_isi);
        final ImageButton bt_close = (ImageButton) dialog.findViewById(R.id.bt_close);
        final EditText sendMessage = (EditText) dialog.findViewById(R.id.sendMessage);
        Button buttonSend = (Button) dialog.findViewById(R.id.buttonSend);

        // dapatkan reply recyclerview disini
        final RecyclerView replyRecyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_view_rc);

        final RelativeLayout rlNoReply = (RelativeLayout) dialog.findViewById(R.id.rl_no_reply);
        final RelativeLayout rlError = (RelativeLayout) dialog.findViewById(R.id.rl_error);
        final ProgressBar pbLoadBalasan = (ProgressBar) dialog.findViewById(R.id.pb_load_balasan);


        // The comment body arrives Base64-encoded and is turned into text with the platform
        // default charset, which is UTF-8 on Android; waktu_komentar must be a decimal Unix
        // timestamp, or parseLong throws NumberFormatException.
        final byte[] messageBytes = Base64.decode(komentar.isi_komentar.getBytes(), Base64.DEFAULT);
        long unixTime = Long.parseLong(komentar.waktu_komentar);

        // Glide first shows a thumbnail at 1% of full size, then cross-fades to the full avatar
        // cropped to a circle.
        Glide.with(context).load(komentar.gambar_pengguna).thumbnail(0.01f).crossFade().transform(new BitmapTransformation[]{new CircleTransformation(context)}).into(cm_image);
        cm_name.setText(komentar.nama_pengguna);
        cm_time.setText(AppUtils.formatTimeAgo(unixTime));
        cm_message.setText(new String(messageBytes));

        // Controlling RecyclerView
        final ArrayList<Komentar> komentarArrayList = new ArrayList<Komentar>();

        // - load recyclerview

        // dapatkan recyclerview disini
        replyRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        replyRecyclerView.addItemDecoration(new id.elritro.plus.utils.AppUtils.GridSpacingItemDecoration(1, dpToPx(10), true));
        replyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        final ReplyCommentAdapter replyAdapter = new ReplyCommentAdapter(this, komentarArrayList, replyRecyclerView, 1, true);
        replyRecyclerView.setAdapter(replyAdapter);

        replyAdapter.setOnItemClickListener(new ReplyCommentAdapter.OnItemClickListener() {
        });

        // - load balasan komentar from server
        ApiClient.createService().getReplyComments(AppUtils.decrypt("HhWiBKkKgmB+Gu2+5dondVfo5m+36Gz5XSx3hJgaJ9glazskeu633hHbSZseVMpL"), AppUtils.getAppSignature(context), komentar.id).enqueue(new Callback<KomentarCallback>() {
            @Override
            public void onResponse(Call<KomentarCallback> call, Response<KomentarCallback> response) {
                KomentarCallback resp = response.body();
                if (resp != null && resp.status.equals("1")) {

                    pbLoadBalasan.setVisibility(View.GONE);
                    replyAdapter.addItems(resp.data);
                    rlNoReply.setVisibility(View.GONE);
                    rlError.setVisibility(View.GONE);

                } else {
                    pbLoadBalasan.setVisibility(View.GONE);
                    rlNoReply.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<KomentarCallback> call, Throwable t) {
                // A network failure shows the error layout and hides the no-reply layout.
                pbLoadBalasan.setVisibility(View.GONE);
                rlError.setVisibility(View.VISIBLE);
                rlNoReply.setVisibility(View.GONE);
            }
        });

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Empty text only raises an alert; otherwise the reply is sent and the field is cleared at
        // once, before the server answers. The dialog stays open, and a successful reply reloads
        // the main comment list, not this dialog's reply list.
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String reply_comment = sendMessage.getText().toString();
                if (reply_comment.isEmpty() || reply_comment.equals("")) {
                    MyApplication.showAlertDialog("Balasan Komentar tidak boleh kosong", context);
                } else {
                    try {
                        sendReply(reply_comment, komentar.id);
                    } catch (UnsupportedEncodingException e) {
                        MyApplication.showAlertDialog("Ada kesalahan saat mencoba mengirim balasan komentar, kemungkinan error ini di sebabkan karna versi android kamu tidak support, silahkan kontak tim kami!", context);
                        MyApplication.logFacebookEventWithBundle("can't encode balasan komentar", trackingParams, context);
                        e.printStackTrace();
                    }
                    sendMessage.setText("");
                }


            }
        });

        // now that the dialog is set up, it's time to show it
        dialog.show();
        // Applied after show() so that the full-width, wrap-content size replaces the window's
        // default.
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Opens a full-screen dialog showing the user's name and avatar with a text field; the watcher
     * enables submit only while the trimmed text is non-empty, and before the first edit the
     * button's state comes from the layout.
     */
    private void showCommentDialog() {
        // set up the dialog components
        final Dialog dialog = new Dialog(LihatKomentarActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_komentar);
        dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        ImageView userImage = (ImageView) dialog.findViewById(R.id.userImage);
        TextView userName = (TextView) dialog.findViewById(R.id.userName);
        final AppCompatButton submitComment = (AppCompatButton) dialog.findViewById(R.id.bt_submit);
        final EditText txtKomen = (EditText) dialog.findViewById(R.id.txt_komen);
        userName.setText(MyApplication.userName);
        Glide.with(context).load(MyApplication.userImage).thumbnail(0.01f).crossFade().transform(new BitmapTransformation[]{new CircleTransformation(context)}).into(userImage);

        // Looks up the same view id as txtKomen, so both names refer to one EditText.
        final EditText text = (EditText) dialog.findViewById(R.id.txt_komen);
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence str, int start, int before, int count) {
                submitComment.setEnabled(!str.toString().trim().isEmpty());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The dialog closes right after the send starts; the result is reported later by
        // sendComment's Volley callbacks.
        submitComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comment = txtKomen.getText().toString();
                try {
                    sendComment(comment);
                } catch (UnsupportedEncodingException e) {
                    MyApplication.showAlertDialog("Ada kesalahan saat mencoba mengirim komentar, kemungkinan error ini di sebabkan karna versi android kamu tidak support, silahkan kontak tim kami!", context);
                    MyApplication.logFacebookEventWithBundle("can't encode komentar", trackingParams, context);
                }
                dialog.dismiss();
            }
        });

        // now that the dialog is set up, it's time to show it
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Logs the send, encodes the comment, shows the progress dialog and posts form fields to
     * action_comment.php under the API base URL through the shared Volley queue, tagged
     * kirim_komentar_voley. On status "1" it shows a toast, clears the list and reloads page 1
     * with no delay; otherwise it shows the server's error text.
     */
    private void sendComment(String comment) throws UnsupportedEncodingException {
        Bundle params = new Bundle();
        params.putString("m_title", movieTitle);
        params.putString("user_id", MyApplication.userId);
        params.putString("user_email", MyApplication.userEmail);
        MyApplication.logFacebookEventWithBundle("Kirim Komentar", params, this);
        MyApplication.logFirebaseEvent("Kirim Komentar" , movieTitle);
        // Base64.DEFAULT appends a newline and wraps long output, so "halo" is sent as "aGFsbw=="
        // plus a newline; every Java platform must support UTF-8, and the declared exception comes
        // from the getBytes(String) signature.
        final String commentEncodedString = Base64.encodeToString(comment.getBytes("UTF-8"), Base64.DEFAULT);
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Sedang mengirim komentar...");
        showProgress();

        String url = MyApplication.getApiUrl();
        final String key = MyApplication.getApiKey();
        StringRequest request = new StringRequest(Request.Method.POST, url + "action_comment.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideProgress();
                        try {
                            JSONObject result = new JSONObject(response);
                            if (result.getString("status").equals("1")) {

                                Toast.makeText(context, "Komentar kamu berhasil di terbitkan", Toast.LENGTH_LONG).show();
                                adapter.clearItems();
                                loadComments(1);
                            } else {
                                MyApplication.showAlertDialog(result.getString("error"), context);
                                hideProgress();
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only printed, with no message to
                            // the user.
                            e.printStackTrace();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures show Volley's message both as a toast and in an
                        // alert.
                        MyApplication.logFacebookEventWithBundle("volley error komentar", trackingParams, context);
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        MyApplication.showAlertDialog("Error : " + error.getMessage(), context);
                        hideProgress();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", key);
                params.put("user_id", MyApplication.userId);
                params.put("aid", articleId);
                params.put("comment", commentEncodedString);
                params.put("encode", "true");
                return params;
            }
        };
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(request, "kirim_komentar_voley");
    }

    /**
     * Works like sendComment but posts to action_comment_reply.php, sends the parent comment id as
     * kid instead of the article id, and uses the tag kirim_balasan_komentar_voley.
     */
    private void sendReply(String comment, final String commentId) throws UnsupportedEncodingException {
        Bundle params = new Bundle();
        params.putString("m_title", movieTitle);
        params.putString("user_id", MyApplication.userId);
        params.putString("user_email", MyApplication.userEmail);
        params.putString("komentar_id", commentId);
        MyApplication.logFacebookEventWithBundle("Kirim Balasan Komentar", params, this);
        MyApplication.logFirebaseEvent("Kirim Balasan Komentar" , movieTitle);
        final String commentEncodedString = Base64.encodeToString(comment.getBytes("UTF-8"), Base64.DEFAULT);
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Sedang mengirim balasan komentar...");
        showProgress();


        String url = MyApplication.getApiUrl();
        final String key = MyApplication.getApiKey();
        StringRequest request = new StringRequest(Request.Method.POST, url + "action_comment_reply.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideProgress();
                        try {
                            JSONObject result = new JSONObject(response);
                            if (result.getString("status").equals("1")) {

                                Toast.makeText(context, "Balasan Komentar kamu berhasil di terbitkan", Toast.LENGTH_LONG).show();
                                // Success reloads page 1 of the main list; the open reply dialog
                                // keeps its old reply list.
                                adapter.clearItems();
                                loadComments(1);
                            } else {
                                MyApplication.showAlertDialog(result.getString("error"), context);
                                hideProgress();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MyApplication.logFacebookEventWithBundle("volley error balasan_komentar", trackingParams, context);
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        MyApplication.showAlertDialog("Error : " + error.getMessage(), context);
                        hideProgress();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", key);
                params.put("user_id", MyApplication.userId);
                params.put("kid", commentId);
                params.put("comment", commentEncodedString);
                params.put("encode", "true");
                return params;
            }
        };
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(request, "kirim_balasan_komentar_voley");
    }

    /**
     * Checks isShowing first, so overlapping sends never show the dialog twice.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Checks isShowing first, so the repeated hide calls in the Volley callbacks are harmless.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
