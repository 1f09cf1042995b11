/*
 * Robolectric tests drive MovieDetailActivity against the stub server from Host.server(), whose
 * State records hits, comments, favourites, notify-me entries and ad clicks. Each test logs in,
 * opens a title with open(), waits for loading to end, then clicks views and checks both the
 * Intent started next and the change in server state. The helpers near the end drive the play
 * flow's dialogs in order: menu() reads the streaming-method list, choose() taps a method,
 * quality() taps a quality button and yes() confirms a titled prompt. MyApplication keeps login
 * and reward state in static fields, so restore() resets them after every test.
 */
package id.elritro.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import id.elritro.plus.activities.ArtistDetailNew;
import id.elritro.plus.activities.MovieDetailActivity;
import id.elritro.plus.activities.MyApplication;
import id.elritro.plus.activities.OstDetailActivity;
import id.elritro.plus.activities.VerifyAge;
import id.elritro.plus.activities.YoutubeActivity;
import id.elritro.plus.activities.gdrive_stream;
import id.elritro.plus.api.ApiClient;
import id.elritro.plus.util.DatabaseHelper;
import id.elritro.plus.utils.AppUtils;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.server.State;

/** J22 movie detail, J23 episodes, J24 play and its ad gates, J25 trailer. */
@RunWith(RobolectricTestRunner.class)
public class MovieJobsTest {
    /**
     * The State is shared by every test in the run, so assertions compare before-and-after values
     * (hits + 1, clicks + 1) rather than absolute counts.
     */
    private final State state = Host.server().state();
    /**
     * JUnit builds a new instance for each test, so this holds the value from just before that
     * test, and restore() puts it back.
     */
    private final String rewardShown = MyApplication.rewardShown;

    @After
    public void restore() {
        MyApplication.clearUserGlobal();
        MyApplication.rewardShown = rewardShown;
    }

    @Test
    public void detailShowsTheTitleWithItsRowsAndLinks() throws Exception {
        Host.login("budi@example.com", "budi1234");
        // Read before the title opens, so the wait below checks for exactly one new hit.
        int hits = state.movie("101").hits;
        final MovieDetailActivity a = open("101");

        assertEquals("Musim Semi di Seoul", text(a, R.id.l_movies_title));
        Host.waitFor(() -> ((android.widget.ImageView) a.findViewById(R.id.l_movies_image)).getDrawable() != null);
        int comments = 0;
        // Only top-level comments count, meaning those with an empty parentId. For example, three
        // top-level comments and two replies give "Lihat 3 Komentar....".
        for (State.Comment c : state.commentsOf("101")) comments += c.parentId.isEmpty() ? 1 : 0;
        assertEquals("Lihat " + comments + " Komentar....", text(a, R.id.btn_show_komentar));
        assertTrue(shadowOf((android.webkit.WebView) a.findViewById(R.id.l_movie_content)).getLastLoadData()
                .data.contains("arsitek muda"));
        // The hit is recorded by an asynchronous request, so it is awaited rather than asserted at
        // once.
        Host.waitFor(() -> state.movie("101").hits == hits + 1);

        a.findViewById(R.id.bt_show_sinpsis).performClick();
        assertEquals(Host.server().baseUrl() + "static/sinopsis.php?id=101&premium=no",
                Host.nextStarted(a).getDataString());

        // The OST card becomes visible only after its data arrives, so clicking earlier would do
        // nothing.
        Host.waitFor(() -> a.findViewById(R.id.cv_ost).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.bt_ost).performClick();
        Intent ost = Host.nextStarted(a);
        assertEquals(OstDetailActivity.class.getName(), ost.getComponent().getClassName());
        assertEquals("1", ost.getStringExtra("ost_id"));

        clickRow(a, R.id.rm_recycleViewArtist);
        Intent artist = Host.nextStarted(a);
        assertEquals(ArtistDetailNew.class.getName(), artist.getComponent().getClassName());
        assertEquals("1", artist.getStringExtra("a_id"));

        clickRow(a, R.id.rm_recycleViewRandom);
        Intent other = Host.nextStarted(a);
        assertEquals(MovieDetailActivity.class.getName(), other.getComponent().getClassName());
        // The row shown here is not fixed, so the test only checks that the id it opens exists on
        // the server.
        assertTrue(state.movie(other.getStringExtra("m_id")) != null);

        Host.waitFor(() -> text(a, R.id.own_ad_title).length() > 0);
        // Which ad is shown is not fixed; a title starting with "Kursus" means ad "1", otherwise
        // "2".
        final String ad = text(a, R.id.own_ad_title).startsWith("Kursus") ? "1" : "2";
        // An ad that was never clicked has no key yet, so its starting count is 0.
        final int clicks = state.adClicks.containsKey(ad) ? state.adClicks.get(ad) : 0;
        a.findViewById(R.id.own_ad_button).performClick();
        assertEquals(Host.server().baseUrl() + "static/ads.php?id=" + ad, Host.nextStarted(a).getDataString());
        Host.waitFor(() -> state.adClicks.containsKey(ad) && state.adClicks.get(ad) == clicks + 1);
    }

    /** The detail's reply can't be read, or the server can't be reached: three requests in all, then the error stays. */
    @Test
    public void aDetailThatFailsIsAskedThreeTimesThenShowsTheError() throws Exception {
        Host.login("budi@example.com", "budi1234");
        // The bare Activity only captures the Intent that AppUtils.openMovieDetail starts. That
        // Intent is then replayed against the failing server below.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // The movie is fetched from the working stub server first, so the Intent carries a valid
        // movie.
        AppUtils.openMovieDetail(list, ApiClient.createService().getMovie("key", "hs", "101").execute().body());
        Intent detail = Host.nextStarted(list);
        final AtomicInteger asked = new AtomicInteger();
        // The status is kept in an array so the handler lambda can read the value the loop sets
        // for each case.
        final int[] status = new int[1];
        // Port 0 lets the system pick a free port, which the code reads back when it builds
        // apiUrl.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", exchange -> {
            // Only detail requests are counted, although every path gets the same status.
            if (exchange.getRequestURI().getPath().endsWith("m_detail.php")) asked.incrementAndGet();
            // A length of -1 sends no body. With 200 the empty reply can't be read, and with 503
            // the request fails; each case expects its own error suffix.
            exchange.sendResponseHeaders(status[0], -1);
            exchange.close();
        });
        down.start();
        String api = MyApplication.apiUrl;
        // The detail requests now go to this server. The finally block restores the URL even if an
        // assertion fails.
        MyApplication.apiUrl = "http://127.0.0.1:" + down.getAddress().getPort() + "/";
        try {
            for (String[] reply : new String[][]{{"200", "#D102"}, {"503", "#D103"}}) {
                asked.set(0);
                status[0] = Integer.parseInt(reply[0]);
                final MovieDetailActivity a = Host.start(detail);
                Host.waitFor(() -> text(a, R.id.txt_error_msg).endsWith(reply[1]));
                // Waiting after the error appears proves that no fourth request arrives late.
                Host.settle(1000);
                assertEquals(3, asked.get());
                assertEquals(View.VISIBLE, a.findViewById(R.id.error_msg).getVisibility());
            }
        } finally {
            MyApplication.apiUrl = api;
            down.stop(0);
        }
    }

    @Test
    public void favouriteAndNotifyMeGoOnAndOffOnTheServer() throws Exception {
        Host.login("andi@example.com", "andi1234");
        final MovieDetailActivity a = open("101");
        final View fav = a.findViewById(R.id.img_fav);
        Host.waitFor(() -> fav.getVisibility() == View.VISIBLE);

        fav.performClick();
        Host.waitFor(() -> "Added To your favorites list".equals(ShadowToast.getTextOfLatestToast()));
        // The State is keyed by user id "3", which the assertion treats as the account logged in
        // above.
        assertTrue(state.favouritesOf("3").contains("101"));
        fav.performClick();
        Host.waitFor(() -> "Removed From your favorites list".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(state.favouritesOf("3").contains("101"));

        final View on = a.findViewById(R.id.buttonNotif), off = a.findViewById(R.id.buttonUnNotif);
        Host.waitFor(() -> on.getVisibility() == View.VISIBLE);
        on.performClick();
        Host.waitFor(() -> off.getVisibility() == View.VISIBLE);
        assertTrue(state.notifyMeOf("3").contains("101"));
        off.performClick();
        // The off button hides as soon as it is clicked, before the server replies; the on button
        // returns only afterwards.
        assertEquals(View.GONE, off.getVisibility());
        Host.waitFor(() -> on.getVisibility() == View.VISIBLE);
        assertFalse(state.notifyMeOf("3").contains("101"));
    }

    @Test
    public void anAdultTitleSendsAnUnverifiedUserToVerifyAge() throws Exception {
        Host.login("budi@example.com", "budi1234");
        // Title 122 makes this logged-in user see the age warning instead of the detail.
        MovieDetailActivity a = open("122");

        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("Warning 18+", title(warning));
        ((android.support.v7.app.AlertDialog) warning).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(VerifyAge.class.getName(), Host.nextStarted(a).getComponent().getClassName());
        // The detail finishes itself after sending the user on, which is why open() also stops
        // waiting on isFinishing().
        assertTrue(a.isFinishing());
    }

    @Test
    public void choosingAnEpisodeLoadsItsStreamsAndHistory() throws Exception {
        Host.login("budi@example.com", "budi1234");
        final MovieDetailActivity a = open("106");
        final Spinner episodes = (Spinner) a.findViewById(R.id.episodes);
        Host.waitFor(() -> episodes.getAdapter() != null);
        // With 11 items and index 10 being "Episode 10", index i is Episode i, so setSelection(4)
        // picks Episode 4.
        assertEquals(11, episodes.getAdapter().getCount());
        assertEquals("Episode 10", episodes.getAdapter().getItem(10));

        episodes.setSelection(4);
        Host.waitFor(() -> a.findViewById(R.id.img_play).getVisibility() == View.VISIBLE);
        assertTrue(Host.texts(a).contains("Detektif Gangnam Episode 4"));
        assertEquals("Download Episode 4 (Nonton Offline)", text(a, R.id.bt_download_biasa));
        // The last-watched episode is stored locally through DatabaseHelper, not on the server.
        assertEquals("4", new DatabaseHelper(a).get_last_episode("106"));

        Intent player = playFirstQuality(a, "Play Server Lite");
        // The expected stream URL combines the movie id, the episode and the 360p quality that
        // playFirstQuality taps.
        assertEquals(Host.server().baseUrl() + "media/v106e4-360p.mp4", player.getStringExtra("streaming"));
        assertEquals("Detektif Gangnam Episode 4.mp4", player.getStringExtra("file_name"));
    }

    @Test
    public void aFreeUserPassesTheAdGates() throws Exception {
        Host.login("budi@example.com", "budi1234");
        final MovieDetailActivity a = open("117");

        a.findViewById(R.id.img_play).performClick();
        assertEquals(java.util.Arrays.asList("Play Server Lite", "Play Server Max", "Play In Browser", "Play Server Fast+",
                "Play Server Alternative"), menu());
        // No interstitial has loaded in the test environment, so the first tap goes straight to
        // the menu.
        assertFalse(interstitial(a).isLoaded());
        ShadowDialog.getLatestDialog().dismiss();
        // Taps 2 through every+1 are made, and only the last shows a ProgressDialog before the
        // menu. For example, with every = 3, taps 2 and 3 show the menu directly and tap 4 shows
        // the progress first.
        int every = MyApplication.popIntervalKlikPlay;
        for (int tap = 2; tap <= every + 1; tap++) {
            // The pause lets work posted by the previous tap finish before the next tap.
            Host.settle(100);
            a.findViewById(R.id.img_play).performClick();
            assertEquals(tap == every + 1, ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            Host.waitFor(() -> !menu().isEmpty());
            // Earlier menus are dismissed, but the last one stays open so choose() can use it.
            if (tap <= every) ShadowDialog.getLatestDialog().dismiss();
        }
        choose("Play Server Max");
        quality(a, R.id.btd_play_720);
        // The prompt titled "Play Max" must be confirmed before the player choice appears.
        yes("Play Max");
        Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lyt_inapp) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.lyt_inapp).performClick();
        Intent player = Host.nextStarted(a);
        assertEquals(gdrive_stream.class.getName(), player.getComponent().getClassName());
        assertEquals(Host.server().baseUrl() + "media/v117-720p.mp4", player.getStringExtra("streaming"));
        // The cookie carries the session the server issued for this method and title.
        assertEquals("session=v117-download_ep_rtmp", player.getStringExtra("cookies"));

        Host.settle(100);
        a.findViewById(R.id.img_play).performClick();
        choose("Play Server Fast+");
        quality(a, R.id.btd_play_360);
        // Confirming this prompt sets the reward state, which restore() later resets from
        // rewardShown.
        yes("Play Fast+");
        assertEquals("session=v117-cdn", Host.nextStarted(a).getStringExtra("cookies"));

        // The reward unlocks Fast+ for the rest of the day: the next play asks for none.
        Host.settle(100);
        a.findViewById(R.id.img_play).performClick();
        choose("Play Server Fast+");
        quality(a, R.id.btd_play_360);
        assertEquals("session=v117-cdn", Host.nextStarted(a).getStringExtra("cookies"));
    }

    @Test
    public void aPaidUserPlaysWithoutAdGates() throws Exception {
        // The nanoTime suffix gives each run a new account, so registration never collides with an
        // earlier one.
        payPremiumFor("paid-" + System.nanoTime() + "@example.com");
        final MovieDetailActivity a = open("117");

        for (int tap = 1; tap <= MyApplication.popIntervalKlikPlay + 1; tap++) {
            Host.settle(100);
            a.findViewById(R.id.img_play).performClick();
            // A paid user never gets the ProgressDialog, including on tap every+1, where a free
            // user does.
            assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            ShadowDialog.getLatestDialog().dismiss();
        }
        // For a paid user the interstitialAd field stays null, so no ad object is ever created.
        assertEquals(null, interstitial(a));
        Intent player = playFirstQuality(a, "Play Server Fast+");
        String url = Host.server().baseUrl() + "media/v117-360p.mp4";
        assertEquals(url, player.getStringExtra("streaming"));
        // Closed, the player no longer checks its buffer.
        ActivityController<gdrive_stream> playing = Robolectric.buildActivity(gdrive_stream.class, player).setup();
        // The player goes through its whole lifecycle, then reflection checks that its handler no
        // longer has bufferChecker queued.
        playing.pause().stop().destroy();
        assertFalse(((android.os.Handler) Host.field(playing.get(), gdrive_stream.class, "handler"))
                .hasCallbacks((Runnable) Host.field(playing.get(), gdrive_stream.class, "bufferChecker")));

        Host.settle(100);
        a.findViewById(R.id.img_play).performClick();
        choose("Play In Browser");
        quality(a, R.id.btd_play_480);
        // Play In Browser puts the URL in the Intent's data instead of a "streaming" extra.
        assertEquals(Host.server().baseUrl() + "media/v117-480p.mp4", Host.nextStarted(a).getDataString());

        Host.settle(100);
        a.findViewById(R.id.img_play).performClick();
        choose("Play Server Alternative");
        // This method offers a different button, btd_play_hd, rather than the numbered qualities.
        Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btd_play_hd) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btd_play_hd).performClick();
        assertEquals(Host.server().baseUrl() + "media/v117-hd.mp4", Host.nextStarted(a).getStringExtra("streaming"));
    }

    @Test
    public void theTrailerOpensTheYoutubePlayer() throws Exception {
        // No login is done here, so the title opens with the user fields cleared by restore().
        MovieDetailActivity a = open("117");
        a.findViewById(R.id.bt_tonton).performClick();
        YoutubeActivity yt = Host.start(Host.nextStarted(a));
        assertEquals("Nm7qW9eR1tY", ((com.google.android.youtube.player.YouTubePlayerView)
                yt.findViewById(R.id.youtube_player)).getVideoId());
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the title as the lists do and waits for its detail. */
    private static MovieDetailActivity open(String id) {
        final MovieDetailActivity a = Host.openMovieDetail(id);
        // An adult title finishes the activity without necessarily hiding the progress view, so
        // either condition ends the wait.
        Host.waitFor(() -> a.findViewById(R.id.progress_general).getVisibility() == View.GONE || a.isFinishing());
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void clickRow(Activity a, int id) {
        final RecyclerView list = (RecyclerView) a.findViewById(id);
        Host.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // A RecyclerView has no view holders until it is measured and laid out. Without this step,
        // findViewHolderForAdapterPosition(0) returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();
    }

    /** The items of the open "Pilih Metode Streaming" menu. */
    private static List<String> menu() {
        List<String> items = new ArrayList<>();
        Dialog d = ShadowDialog.getLatestDialog();
        // The list is empty when the latest dialog is not a showing AlertDialog, such as a
        // ProgressDialog or a dismissed menu, so callers wait until it is non-empty.
        if (d instanceof android.support.v7.app.AlertDialog && d.isShowing()) {
            ListView list = ((android.support.v7.app.AlertDialog) d).getListView();
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }

    private static void choose(String method) {
        Host.waitFor(() -> menu().contains(method));
        ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The position is looked up by text because the offered methods differ between free and
        // paid users.
        shadowOf(list).performItemClick(menu().indexOf(method));
    }

    private static void quality(Activity a, final int button) {
        // The quality dialog opens asynchronously, so the button is awaited before it is clicked.
        Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(button) != null);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private static void yes(String title) {
        // Matching on the title skips any other dialog that may be the latest one.
        Host.waitFor(() -> title.equals(title(ShadowDialog.getLatestDialog())));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    private static String title(Dialog d) {
        TextView view = (TextView) d.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        // A dialog with no title view gives an empty string, so the wait in yes() keeps polling
        // instead of throwing.
        return view == null ? "" : view.getText().toString();
    }

    private static Intent playFirstQuality(MovieDetailActivity a, String method) {
        Host.settle(100);
        a.findViewById(R.id.img_play).performClick();
        Host.waitFor(() -> !menu().isEmpty());
        choose(method);
        quality(a, R.id.btd_play_360);
        Intent player = Host.nextStarted(a);
        assertEquals(gdrive_stream.class.getName(), player.getComponent().getClassName());
        return player;
    }

    private static com.google.android.gms.ads.InterstitialAd interstitial(MovieDetailActivity a) throws Exception {
        // The field is private and read by reflection; null means the activity never created an
        // ad.
        return (com.google.android.gms.ads.InterstitialAd) Host.field(a, MovieDetailActivity.class, "interstitialAd");
    }

    /** A new account made premium as the app does it: an invoice created (action_premium) and paid (action_paid_invoice). */
    private static void payPremiumFor(String email) throws Exception {
        ApiClient.createService().register("key", "hs", "Pelanggan", email, "rahasia1", "Laki-laki").execute();
        Host.login(email, "rahasia1");
        OkHttpClient http = new OkHttpClient();
        String base = MyApplication.getApiUrl();
        // This creates an invoice for the logged-in user and takes its id from the id_tagihan
        // field of the JSON reply.
        String invoice = new org.json.JSONObject(http.newCall(new Request.Builder().url(base + "action_premium.php?metode=1&siklus=0&user_id="
                + MyApplication.userId).post(new FormBody.Builder().build()).build()).execute().body().string()).getString("id_tagihan");
        // Paying the invoice uses the id returned above.
        http.newCall(new Request.Builder().url(base + "action_paid_invoice.php").post(new FormBody.Builder()
                .add("id_tagihan", invoice).add("user_id", MyApplication.userId).add("bukti", "GPA.0000").build()).build()).execute();
        // Logging in again reloads the account's status, and showAds being false confirms the
        // account is now premium.
        Host.login(email, "rahasia1");
        assertFalse(MyApplication.showAds);
    }
}
