/*
 * Shows one artist's profile, starting from the id, name and cover read from the fragment
 * arguments, then sends two independent POST requests through the shared request queue. The detail
 * response fills the count labels and, on success, renders the artist's HTML description into the
 * WebView. A bad status, an unparsable body or a network error retries through the shared
 * retryCount. The follow-status response stores isFollowing and picks one of three looks for the
 * follow area, and either follow button sends the opposite action, flipping isFollowing and the
 * view only after the server confirms. Both requests build their URLs from baseUrl and apiKey, so
 * those must be set before either load runs.
 */
package id.elritro.plus.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.elritro.plus.R;
import id.elritro.plus.activities.MyApplication;
import id.elritro.plus.utils.AppUtils;
import id.elritro.plus.utils.RequestQueueManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only a no-argument constructor exists, so callers must pass a_id, a_name, a_cover and a_detail
 * as arguments; onCreateView reads them from getArguments() directly.
 */
@SuppressLint("ValidFragment")
public class ArtistInfoFragment extends Fragment {

    private View rootView;
    /**
     * Filled once by setupAnalytics and attached to every follow or unfollow event logged in
     * toggleFollow.
     */
    Bundle analyticsParams = new Bundle();
    private ProgressBar progressBar;
    private ImageView coverImage;
    private TextView nameText, movieCountText, followerCountText, ratingCountText, showRatingText;
    private WebView contentWebView;
    /**
     * isFollowing holds the server's follow flag as text ("1" means following); toggleFollow reads
     * it to choose between add and remove, and it is first assigned when loadFollowStatus
     * succeeds.
     */
    private String artistId, artistName, artistImageUrl, artistCoverUrl, artistDetail, baseUrl, apiKey, movieCount, followerCount, ratingCount,
            showRating, isFollowing;
    private RelativeLayout followLayout;
    private ImageView followIcon, unfollowIcon;
    private Button followButton, unfollowButton;
    private ProgressBar followProgress;
    /**
     * Counts automatic retries of loadArtistDetail across all failure paths; the checks pass at 0
     * and 1, so one failing load leads to at most two further attempts, and the counter is never
     * reset.
     */
    private int retryCount = 0;

    public ArtistInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_artist_info, container, false);
        artistId = this.getArguments().getString("a_id");
        artistName = this.getArguments().getString("a_name");
        artistImageUrl = this.getArguments().getString("a_image");
        artistCoverUrl = this.getArguments().getString("a_cover");
        artistDetail = this.getArguments().getString("a_detail");

        // Must run after artistName is read, because it copies that name into the analytics
        // bundle.
        setupAnalytics();
        bindViews();
        nameText.setText(artistName);

        AppUtils.loadImage(rootView.getContext(), coverImage, artistCoverUrl);
        int coverOpacity = Color.argb(136, 5, 5, 5); // 50% transparan
        // SRC_ATOP draws the dark tint only over the cover's opaque pixels, darkening the image
        // while leaving transparent areas untouched.
        coverImage.setColorFilter(coverOpacity, PorterDuff.Mode.SRC_ATOP);
        // Both values must be assigned before the two loads below, since each request URL is built
        // from them.
        baseUrl = MyApplication.getApiUrl();
        apiKey = MyApplication.getApiKey();

        // The two requests are independent and their responses may arrive in either order.
        loadArtistDetail();
        loadFollowStatus();

        return rootView;
    }

    private void bindViews() {
        coverImage = (ImageView) rootView.findViewById(R.id.artistCover);
        nameText = (TextView) rootView.findViewById(R.id.artistName);
        movieCountText = (TextView) rootView.findViewById(R.id.txt_jumlah_movies);
        followerCountText = (TextView) rootView.findViewById(R.id.txt_jumlah_follower);
        ratingCountText = (TextView) rootView.findViewById(R.id.txt_jumlah_rating);
        showRatingText = (TextView) rootView.findViewById(R.id.txt_show_rating);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_general);
        contentWebView = (WebView) rootView.findViewById(R.id.artistContent);

        followLayout = (RelativeLayout) rootView.findViewById(R.id.rl_follow);
        followIcon = (ImageView) rootView.findViewById(R.id.ic_follow);
        unfollowIcon = (ImageView) rootView.findViewById(R.id.ic_unfollow);
        followButton = (Button) rootView.findViewById(R.id.buttonFollow);
        unfollowButton = (Button) rootView.findViewById(R.id.buttonUnfollow);
        followProgress = (ProgressBar) rootView.findViewById(R.id.pb_add_follow);

        // Both buttons call the same toggleFollow, which chooses add or remove from isFollowing
        // rather than from which button was pressed.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow();
            }
        });

        unfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow();
            }
        });
    }

    /**
     * Sends key and id in the query string even though the method is POST, and shares retryCount
     * with every failure branch below.
     */
    public void loadArtistDetail() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                baseUrl + "artist_detail.php?key=" + apiKey + "&id=" + artistId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Only status "1" counts as success; a missing field makes getString
                            // throw JSONException, which sends control to the retry path in the
                            // catch block.
                            if (obj.getString("status").equals("1")) {
                                // The description passed in the arguments is replaced by the
                                // server copy before loadArtistContent renders it.
                                artistDetail = obj.getString("artist_detail");
                                movieCount = obj.getString("jumlah_movie");
                                followerCount = obj.getString("jumlah_follower");
                                ratingCount = obj.getString("jumlah_rating");
                                showRating = obj.getString("show_rating");
                                movieCountText.setText(movieCount);
                                followerCountText.setText(followerCount);
                                ratingCountText.setText(ratingCount);
                                showRatingText.setText(showRating);

                                progressBar.setVisibility(View.GONE);
                                // The HTML is rendered only after a successful response, so a
                                // failing load leaves the WebView empty.
                                loadArtistContent();
                            } else {
                                // A retry is queued while retryCount is 0 or 1; the progress bar
                                // is hidden right away, even when another attempt has just been
                                // queued.
                                if (retryCount <= 1) {
                                    retryCount++;
                                    loadArtistDetail();
                                }
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (retryCount <= 1) {
                                retryCount++;
                                loadArtistDetail();
                            }
                            progressBar.setVisibility(View.GONE);
                            // The toast text includes the exception's own message.
                            Toast.makeText(rootView.getContext(), "Opppsss... error " + e, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The same retry rule applies to network and HTTP errors, so a mix of parse and
                // network failures still shares one limit.
                if (retryCount <= 1) {
                    retryCount++;
                    loadArtistDetail();
                }
                progressBar.setVisibility(View.GONE);
                Toast.makeText(rootView.getContext(), "Opppsss... error : " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        RequestQueueManager.getInstance(rootView.getContext()).addToRequestQueue(stringRequest, "artist_detail");
    }

    /**
     * Wraps the server HTML in a minimal page with grey body text and loads it into the WebView;
     * artistDetail must be non-null here.
     */
    private void loadArtistContent() {
        contentWebView.setBackgroundColor(Color.parseColor("#ffffff"));
        contentWebView.setFocusableInTouchMode(false);
        contentWebView.setFocusable(false);
        contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        WebSettings webSettings = contentWebView.getSettings();
        webSettings.setDefaultFontSize(14);
        webSettings.setSansSerifFontFamily("Roboto");
        // Drops fixed full heights and turns full widths into maximum widths so embedded content
        // shrinks to fit; for example "width:100%;height:100%;" first becomes "width:100%;" and
        // then "max-width:100%;".
        String summary = artistDetail.replace("height:100%;", "").replace("width:100%", "max-width:100%");
        String mimeType = "text/html; charset=UTF-8";
        String encoding = "utf-8";
        String text = "<html><head>"
                + "<style type=\"text/css\">body{color: #525252;}"
                + "</style></head>"
                + "<body>"
                + summary
                + "</body></html>";
        // With a null base URL the page loads as about:blank, so relative links or images in the
        // description do not resolve against any site.
        contentWebView.loadDataWithBaseURL(null, text, mimeType, encoding, null);
    }

    /**
     * Hides both buttons and shows the small spinner until the server answers.
     */
    public void loadFollowStatus() {
        followProgress.setVisibility(View.VISIBLE);
        followButton.setVisibility(View.GONE);
        unfollowButton.setVisibility(View.GONE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                baseUrl + "is_follow.php?key=" + apiKey + "&user_id=" + MyApplication.userId + "&artist=" + artistId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        followProgress.setVisibility(View.GONE);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Maps the reply to updateFollowState: is_follow "1" gives state 1,
                            // any other value gives 2, and a status other than "1" gives 3, which
                            // hides the follow area.
                            if (obj.getString("status").equals("1")) {
                                isFollowing = obj.getString("is_follow");
                                if (isFollowing.equals("1")) {
                                    updateFollowState(1);//Telah di follow
                                } else {
                                    updateFollowState(2);//Belum di Follow
                                }
                            } else {
                                updateFollowState(3);//Proses Error
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // isFollowing stays unassigned here, and the buttons hidden at the start remain
                // hidden.
                Toast.makeText(rootView.getContext(), "Opppsss... error 3 : " + error.getMessage(), Toast.LENGTH_LONG).show();
                followProgress.setVisibility(View.GONE);
            }
        });

        RequestQueueManager.getInstance(rootView.getContext()).addToRequestQueue(stringRequest, "is_follow");
    }

    /**
     * Accepts 1 (following: unfollow button and icon shown), 2 (not following: follow button and
     * icon shown) or any other value, which hides followLayout; the layout is made visible first
     * so that states 1 and 2 reveal it.
     */
    public void updateFollowState(int followState) {
        followLayout.setVisibility(View.VISIBLE);
        if (followState == 1) {//Telah di follow
            followButton.setVisibility(View.GONE);
            unfollowButton.setVisibility(View.VISIBLE);
            followIcon.setVisibility(View.GONE);
            unfollowIcon.setVisibility(View.VISIBLE);
        } else if (followState == 2) {//Belum di Follow
            followButton.setVisibility(View.VISIBLE);
            unfollowButton.setVisibility(View.GONE);
            followIcon.setVisibility(View.VISIBLE);
            unfollowIcon.setVisibility(View.GONE);
        } else {//Proses Error
            followLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides every follow control while the request runs; isFollowing "1" sends act=remove and
     * prepares state 2, anything else sends act=add and prepares state 1, and the analytics event
     * is logged before the request, whatever its outcome.
     */
    private void toggleFollow() {
        followProgress.setVisibility(View.VISIBLE);
        followButton.setVisibility(View.GONE);
        unfollowButton.setVisibility(View.GONE);
        followIcon.setVisibility(View.GONE);
        unfollowIcon.setVisibility(View.GONE);

        String action, followValue, successMsg;
        int setFollowState;
        if (isFollowing.equals("1")) {
            action = "remove";
            followValue = "0";
            setFollowState = 2; //Belum Follow
            successMsg = "Kamu berhasil Meng-UnFollow " + artistName
                    + " , kamu tidak akan mendapatkan notifikasi lagi jika ada film/drama baru yang di perankan oleh artis ini";
            MyApplication.logFacebookEventWithBundle("UnFollow Artist", analyticsParams, rootView.getContext());
        } else {
            action = "add";
            followValue = "1";
            setFollowState = 1; //Udah Follow
            successMsg = "Kamu berhasil Mem-Follow " + artistName
                    + " , kamu akan mendapatkan notifikasi jika ada film/drama baru yang di perankan oleh artis ini";
            MyApplication.logFacebookEventWithBundle("Follow Artist", analyticsParams, rootView.getContext());
        }
        // Copied into final locals so the anonymous listener below can capture them.
        final String finalFollowValue = followValue;
        final int finalFollowState = setFollowState;
        final String finalMessage = successMsg;
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                baseUrl + "action_follow_artist.php?&act=" + action
                        + "&key=" + apiKey + "&user_id=" + MyApplication.userId + "&artist=" + artistId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        followProgress.setVisibility(View.GONE);
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getString("status").equals("1")) {
                                // isFollowing changes only after the server confirms, so a
                                // rejected toggle leaves the next click choosing the same action.
                                isFollowing = finalFollowValue;
                                updateFollowState(finalFollowState);
                                Toast.makeText(rootView.getContext(), finalMessage, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(rootView.getContext(), "Opppsss... " + obj.getString("error"),
                                        Toast.LENGTH_LONG).show();
                                // State 3 hides the whole follow area, so the user cannot try
                                // again until the follow status is loaded once more.
                                updateFollowState(3);//Proses Error
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(rootView.getContext(), "Opppsss... error 5 : " + error.getMessage(), Toast.LENGTH_LONG).show();
                followProgress.setVisibility(View.GONE);
                updateFollowState(3); //Eror Process
            }
        });

        // Uses the same "is_follow" tag as the status request.
        RequestQueueManager.getInstance(rootView.getContext()).addToRequestQueue(stringRequest, "is_follow");
    }

    /**
     * Copies the current user's id, name and email plus this artist's name into the bundle; the
     * values are taken at call time, so later changes to the MyApplication fields do not reach it.
     */
    public void setupAnalytics() {
        analyticsParams.putString("user_id", MyApplication.userId);
        analyticsParams.putString("user_name", MyApplication.userName);
        analyticsParams.putString("user_email", MyApplication.userEmail);
        analyticsParams.putString("artist_name", artistName);
    }
}
