/*
 * Robolectric tests for the category, popular, TV, search and artist screens, each started with
 * the intent its caller would build, with results checked against the stub server's State. Every
 * test signs in before and signs out after. Lists are read by laying a RecyclerView out 20000 px
 * tall, so that every row binds, and then reading a text view from each child row. waitTexts and
 * tab poll through Host.waitFor until enough rows show, then settle so that late binds finish.
 * Failure cases point MyApplication.apiUrl at an unreachable port and restore it in a finally
 * block.
 */
package id.elritro.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import id.elritro.plus.activities.ArtistDetailActivity;
import id.elritro.plus.activities.ArtistDetailActivityMovie;
import id.elritro.plus.activities.ArtistDetailNew;
import id.elritro.plus.activities.CategoryDetailActivity;
import id.elritro.plus.activities.ChannelActivity;
import id.elritro.plus.activities.DramaPopulerActivity;
import id.elritro.plus.activities.FilmPopulerActivity;
import id.elritro.plus.activities.MovieDetailActivity;
import id.elritro.plus.activities.MyApplication;
import id.elritro.plus.activities.SearchActivity;
import id.elritro.plus.activities.SearchActivity2;
import id.elritro.plus.activities.YoutubeActivity;
import id.elritro.plus.fragments.ArtistRatingFragment;
import id.elritro.plus.fragments.FavoriteMoviesFragment;
import stubs.server.State;

/** J14-J21: category, popular, TV, search and artist screens, started as their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class ListsJobsTest {
    /**
     * The expected rows for "malam" after filter(1, 1), in this order. Two tests reuse it.
     */
    private static final String[] MALAM_BY_TITLE_MOST_VIEWED = {"Dokter Malam", "Malam Panjang di Incheon"};

    @Before
    public void signIn() {
        // Called first so the stub server is listening before the login request goes out.
        Host.server();
        Host.login("budi@example.com", "budi1234");
    }

    @After
    public void signOut() {
        MyApplication.clearUserGlobal();
    }

    @Test
    public void categoryFromTheDrawerListsThatCategoryOnly() {
        CategoryDetailActivity screen = null;
        // The three drawer categories. screen keeps the last one open so a row can be opened after
        // the loop.
        for (String[] c : new String[][]{{"6", "Drama Korea"}, {"4", "Film Korea"}, {"61", "Coming Soon"}}) {
            screen = Host.start(new Intent(RuntimeEnvironment.getApplication(), CategoryDetailActivity.class)
                    .putExtra("category_id", c[0]).putExtra("category_name", c[1]));
            List<String> shown = titles(screen, R.id.recycler_view);
            assertEquals(c[1], screen.getSupportActionBar().getTitle());
            assertFalse(shown.isEmpty());
            // Each shown title is looked up by name and must belong to the category per
            // State.Movie.inCategory.
            for (String title : shown) assertTrue(title + " in " + c[1], movie(title).inCategory(c[1]));
        }
        Intent detail = openAt(screen, R.id.recycler_view, 0);
        assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void popularFilmsAreFilmsByViews() {
        FilmPopulerActivity screen = Host.start(new Intent(RuntimeEnvironment.getApplication(), FilmPopulerActivity.class));
        List<String> shown = titles(screen, R.id.recycler_view);
        assertEquals("Operasi Senyap", shown.get(0));
        // Type "1" marks films. The first row must be the title the server ranks first by views.
        for (String title : shown) assertEquals("1", movie(title).tipe);
        Intent detail = openAt(screen, R.id.recycler_view, 0);
        assertEquals(movie("Operasi Senyap").id, detail.getStringExtra("m_id"));
    }

    @Test
    public void popularDramasAreSeriesByViews() {
        DramaPopulerActivity screen = Host.start(new Intent(RuntimeEnvironment.getApplication(), DramaPopulerActivity.class));
        List<String> shown = titles(screen, R.id.recycler_view);
        assertEquals("Drama Populer", screen.getSupportActionBar().getTitle());
        assertEquals("Kembali ke 1988", shown.get(0));
        // Type "2" marks series.
        for (String title : shown) assertEquals("2", movie(title).tipe);
    }

    @Test
    public void channelsAreListedAndPlayed() {
        ChannelActivity screen = Host.start(new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class));
        // Waits until four channel names are shown and compares them in order.
        assertEquals(Arrays.asList("SBS", "KBS World", "Arirang TV", "Musik Korea 24 Jam"),
                waitTexts(screen, R.id.recycler_view, R.id.channel_name, 4));
        Intent sbs = openAt(screen, R.id.recycler_view, 0);
        assertEquals(Intent.ACTION_VIEW, sbs.getAction());
        // The first channel opens a view intent on a stream path, while the second opens
        // YoutubeActivity with the video URL as an extra.
        assertTrue(sbs.getDataString().endsWith("/media/tv1-live.mp4"));
        Intent kbs = openAt(screen, R.id.recycler_view, 1);
        assertEquals(YoutubeActivity.class.getName(), kbs.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=Kb5wOrLd7aB", kbs.getStringExtra("url"));
    }

    /** Neither the rewarded video nor the interstitial fills: the progress dialog goes and the channels show. */
    @Test
    public void channelsShowWhenNoAdFills() throws Exception {
        // Only create() runs here, so noFill can reach both ad objects before the later lifecycle
        // steps.
        ActivityController<ChannelActivity> controller = Robolectric.buildActivity(ChannelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class)).create();
        noFill(controller.get(), "rewardedVideoAd");
        noFill(controller.get(), "interstitialAd");
        // The remaining lifecycle steps that setup() would have run.
        ChannelActivity screen = controller.start().postCreate(null).resume().visible().get();
        assertEquals(4, waitTexts(screen, R.id.recycler_view, R.id.channel_name, 4).size());
        // progressDialog is private, so it is read through Host.field.
        assertFalse(((Dialog) Host.field(screen, ChannelActivity.class, "progressDialog")).isShowing());
    }

    /** A second search before the first has answered lists the second's titles only. */
    @Test
    public void aSecondSearchReplacesTheFirst() {
        SearchActivity2 screen = Host.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity2.class));
        // search() idles the looper but does not wait for the reply, so the second query is typed
        // while the first is still in flight.
        search(screen, "malam");
        search(screen, "jeju");
        assertEquals(Arrays.asList("Cinta di Jeju"), titles(screen, R.id.recyclerView));
        SearchActivity older = Host.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        search(older, "malam");
        search(older, "jeju");
        assertEquals(Arrays.asList("Cinta di Jeju"), titles(older, R.id.recyclerView));
    }

    @Test
    public void searchListsKeepsHistoryAndFilters() {
        SearchActivity2 screen = Host.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity2.class));
        // An empty query gives a toast in SearchActivity2. In SearchActivity, below, a single
        // space shows the input message in the layout instead.
        search(screen, "");
        assertEquals("Please fill search input", ShadowToast.getTextOfLatestToast());

        search(screen, "malam");
        // The rows appear in the order the server returns them.
        assertEquals(Arrays.asList("Pesta di Atap", "Pelari Terakhir", "Malam Panjang di Incheon", "Dokter Malam"),
                titles(screen, R.id.recyclerView));

        // Type entry 1 and order entry 1 narrow the four results to the two in
        // MALAM_BY_TITLE_MOST_VIEWED.
        filter(screen, 1, 1);
        assertEquals(Arrays.asList(MALAM_BY_TITLE_MOST_VIEWED), titles(screen, R.id.recyclerView));

        SearchActivity2 again = Host.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity2.class));
        RecyclerView history = (RecyclerView) again.findViewById(R.id.recyclerSuggestion);
        // A fresh screen shows the earlier query as history. Tapping it runs that search again and
        // gives all four titles.
        assertEquals(Arrays.asList("malam"), texts(again, R.id.recyclerSuggestion, R.id.suggestion_text));
        history.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(4, titles(again, R.id.recyclerView).size());
    }

    @Test
    public void olderSearchListsAndFilters() {
        SearchActivity screen = Host.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        search(screen, " ");
        assertTrue(Host.texts(screen).contains(screen.getString(R.string.msg_search_input)));

        search(screen, "malam");
        assertEquals(4, titles(screen, R.id.recyclerView).size());
        filter(screen, 1, 1);
        assertEquals(Arrays.asList(MALAM_BY_TITLE_MOST_VIEWED), titles(screen, R.id.recyclerView));
    }

    /** SearchActivity's filter dialog lists the current choice first; reopening it must keep that choice. */
    @Test
    public void olderSearchFilterKeepsTheChoiceWhenReopened() {
        SearchActivity screen = Host.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        // After the first save, entry 0 of each spinner is the saved choice. Picking 0, 0
        // therefore keeps the type-1, order-1 filter, and the search shows the filtered pair.
        filter(screen, 1, 1);
        filter(screen, 0, 0);
        search(screen, "malam");
        assertEquals(Arrays.asList(MALAM_BY_TITLE_MOST_VIEWED), titles(screen, R.id.recyclerView));
    }

    @Test
    public void artistProfileFollowMoviesAndRatings() {
        State state = Host.server().state();
        ArtistDetailNew screen = Host.start(artist(ArtistDetailNew.class, "1"));
        // The rating count reaching "3" is the sign that the artist profile has loaded.
        waitText(screen, R.id.txt_jumlah_rating, "3");
        assertEquals("9", text(screen, R.id.txt_jumlah_movies));
        assertEquals("4.5", text(screen, R.id.txt_show_rating));
        assertTrue(page(screen).contains(state.artists.get("1").bio));
        // The screen's count before following, compared below with the server-side total from
        // followers().
        int followers = Integer.parseInt(text(screen, R.id.txt_jumlah_follower));

        clickWhenShown(screen, R.id.buttonFollow);
        waitShown(screen, R.id.buttonUnfollow);
        // Following adds one follower on the server, and unfollowing takes it away again.
        assertEquals(followers + 1, followers(state, "1"));
        clickWhenShown(screen, R.id.buttonUnfollow);
        waitShown(screen, R.id.buttonFollow);
        assertEquals(followers, followers(state, "1"));

        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager_profile1);
        pager.setCurrentItem(1);
        // Tab 1 holds the artist's titles. Each must list artist 1 in State.
        List<String> movies = rows(tab(screen, FavoriteMoviesFragment.class), R.id.moviesTitle);
        assertFalse(movies.isEmpty());
        for (String title : movies) assertTrue(title, movie(title).artists.contains("1"));

        pager.setCurrentItem(2);
        List<String> ratings = rows(tab(screen, ArtistRatingFragment.class), R.id.cm_isi);
        // Tab 2 holds the three ratings left for artist 1.
        assertEquals(3, ratings.size());
        assertTrue(ratings.contains("Favorit saya sejak drama pertamanya."));
    }

    @Test
    public void oldArtistScreenOpensTheArtistsMovies() {
        ArtistDetailActivity screen = Host.start(artist(ArtistDetailActivity.class, "5"));
        waitShown(screen, R.id.btn_show_movie);
        // The button label includes the artist's title count, 7.
        assertEquals("Lihat 7 Film/Drama Han Yu-ri", text(screen, R.id.btn_show_movie));
        assertTrue(page(screen).contains(Host.server().state().artists.get("5").bio));
        screen.findViewById(R.id.btn_show_movie).performClick();
        Intent next = Host.nextStarted(screen);
        assertEquals(ArtistDetailActivityMovie.class.getName(), next.getComponent().getClassName());

        ArtistDetailActivityMovie movies = Host.start(next);
        assertEquals("Han Yu-ri", movies.getSupportActionBar().getTitle());
        List<String> shown = titles(movies, R.id.recycler_view);
        assertEquals(7, shown.size());
        for (String title : shown) assertTrue(title, movie(title).artists.contains("5"));
    }

    /** With the server out of reach, each artist screen asks for the artist twice more, then stops. */
    @Test
    public void artistScreensStopAskingWhenTheServerCannotBeReached() {
        String api = MyApplication.apiUrl;
        MyApplication.apiUrl = Host.unreachableUrl();
        try {
            Host.start(artist(ArtistDetailActivity.class, "5"));
            // The old artist screen shows three toasts for its failed artist requests, and then no
            // more.
            toasts(3);
            Host.start(artist(ArtistDetailNew.class, "5"));
            // Toast counts add up through the test, so the new screen's four failed requests bring
            // the total to 7.
            toasts(3 + 4); // three asks for the artist, one for the follow state
        } finally {
            MyApplication.apiUrl = api;
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Waits until this many toasts have shown, then a second more: no more come. */
    private static void toasts(final int count) {
        // shownToastCount() keeps growing through the test. Waiting one more second and then
        // checking equality shows that no further toast came.
        Host.waitFor(() -> ShadowToast.shownToastCount() >= count);
        Host.settle(1000);
        assertEquals(count, ShadowToast.shownToastCount());
    }

    /** The page the artist's WebView shows: what loadData hands it is a data URL, which ends at its first '#'. */
    private static String page(Activity screen) {
        ShadowWebView web = shadowOf((WebView) visible(screen, R.id.artistContent));
        // loadDataWithBaseURL's data is used as it is. For loadData only the text before the first
        // '#' is kept, so "bio#x" gives "bio".
        return web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
                : web.getLastLoadData().data.split("#")[0];
    }

    /** The intent MovieDetailActivity's artist row builds from get_artist.php's reply. */
    private static Intent artist(Class<?> screen, String id) {
        // Image URLs are built from the artist id: id 5 gives a5.png and cover5.png under
        // media/img/.
        String img = MyApplication.getApiUrl() + "media/img/";
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("a_id", id)
                .putExtra("a_name", Host.server().state().artists.get(id).name)
                .putExtra("a_image", img + "a" + id + ".png").putExtra("a_cover", img + "cover" + id + ".png");
    }

    /** The ad the screen is loading reports no fill to its listener, as the SDK does, and nothing after. */
    private static void noFill(Activity screen, String name) throws Exception {
        // name is the screen's private ad field. The listener lives in a private field declared on
        // FullScreenAd, hence that class name.
        com.facebook.ads.Ad ad = (com.facebook.ads.Ad) Host.field(screen, screen.getClass(), name);
        com.facebook.ads.AdListener heard = (com.facebook.ads.AdListener)
                Host.field(ad, Class.forName("com.facebook.ads.FullScreenAd"), "listener");
        ad.destroy();
        // The saved listener is handed the error directly, as the SDK would report a failed load.
        heard.onError(ad, new com.facebook.ads.AdError(1001, "No Fill"));
    }

    private static State.Movie movie(String title) {
        // The first movie with that exact title. A shown title that State doesn't know fails the
        // test.
        for (State.Movie mv : Host.server().state().movies.values()) if (mv.title.equals(title)) return mv;
        throw new AssertionError("no title " + title);
    }

    private static int followers(State state, String artistId) {
        // The artist's base count plus one for each user whose follows include the artist, which
        // is the figure the screen should show.
        int n = state.artists.get(artistId).followers;
        for (String user : state.users.keySet()) if (state.followsOf(user).contains(artistId)) n++;
        return n;
    }

    private static List<String> titles(Activity screen, int listId) {
        // At least one title row must show before the list is read.
        return waitTexts(screen, listId, R.id.moviesTitle, 1);
    }

    /** The list of the artist tab that this fragment class fills, once it shows rows. */
    private static RecyclerView tab(final AppCompatActivity screen, final Class<?> fragment) {
        final RecyclerView[] list = new RecyclerView[1];
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All fragments are scanned, and the last matching fragment with a view supplies
                // the list.
                for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                    if (fragment.isInstance(f) && f.getView() != null) {
                        list[0] = (RecyclerView) f.getView().findViewById(R.id.recycler_view);
                    }
                }
                // The wait lasts until that list's adapter holds rows, not just until the fragment
                // exists.
                return list[0] != null && list[0].getAdapter().getItemCount() > 0;
            }
        });
        Host.settle(300);
        return list[0];
    }

    private static List<String> waitTexts(final Activity screen, final int listId, final int textId, final int min) {
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(screen, listId, textId).size() >= min;
            }
        });
        // The texts are read again after settling, so rows bound during the settle are included.
        Host.settle(300);
        return texts(screen, listId, textId);
    }

    private static List<String> texts(Activity screen, int listId, int textId) {
        return rows((RecyclerView) visible(screen, listId), textId);
    }

    /** The shown list laid out tall enough to bind every row; the texts of its rows. */
    private static List<String> rows(RecyclerView list, int textId) {
        List<String> out = new ArrayList<>();
        // A missing or hidden list gives an empty result, so waitTexts keeps polling.
        if (list == null || list.getVisibility() != View.VISIBLE) return out;
        // A 20000 px height gives every row of these lists a laid-out child. Only laid-out
        // children are read below.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(textId);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** The view with this id that is shown (the artist tabs each hold a list under the same id). */
    private static View visible(Activity screen, int id) {
        List<View> found = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), id, found);
        // The first view that is on screen wins. When none is shown, the first match is returned,
        // and rows() then yields nothing for a hidden list.
        for (View v : found) if (v.isShown()) return v;
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View v, int id, List<View> out) {
        // Depth-first, including the root view.
        if (v.getId() == id) out.add(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    private static Intent openAt(Activity screen, int listId, int position) {
        RecyclerView list = (RecyclerView) visible(screen, listId);
        // Called only for its layout pass, so the row's holder exists. The returned texts are
        // dropped.
        rows(list, 0);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return Host.nextStarted(screen);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void waitText(final Activity screen, final int id, final String value) {
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // value is the receiver, so a null text view would fail in text() instead of here.
                return value.equals(text(screen, id));
            }
        });
    }

    private static void waitShown(final Activity screen, final int id) {
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }

    private static void clickWhenShown(Activity screen, int id) {
        waitShown(screen, id);
        screen.findViewById(id).performClick();
    }

    /** Types the query and presses the keyboard's search key. */
    private static void search(AppCompatActivity screen, String query) {
        EditText box = (EditText) screen.findViewById(R.id.et_search);
        box.setText(query);
        // Sends the keyboard's search action to the box's listener. Idling runs the work that
        // listener posts.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the filter dialog, picks the type and order entries and saves them. */
    private static void filter(AppCompatActivity screen, int type, int order) {
        screen.findViewById(R.id.fab_filter_search).performClick();
        // The filter dialog is the latest one shown. Idling lets it finish setting up before its
        // spinners are found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) dialog.findViewById(R.id.spinner_tipe_pencarian)).setSelection(type);
        ((Spinner) dialog.findViewById(R.id.spinner_tipe_urutan)).setSelection(order);
        // Spinner selection callbacks are posted, so idling lets them run before the save button
        // reads the choices.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.bt_simpan_fs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
