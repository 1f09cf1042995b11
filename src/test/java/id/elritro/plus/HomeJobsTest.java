/*
 * Robolectric tests that drive the home screen (MainActivity) as a signed-in user reaches it,
 * against the stub server's shared State. Each test signs in through Host.login, builds the screen
 * with home(), switches pager tabs with tab() and then scrolls, refreshes, taps rows or picks
 * drawer items, reading back the intents the screen starts. Several tests edit the server State or
 * MyApplication's static settings in place. Those are put back in finally blocks or in restore(),
 * because the server and its State outlive each test.
 */
package id.elritro.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import id.elritro.plus.activities.ActivityFBSet;
import id.elritro.plus.activities.ActivityPremium;
import id.elritro.plus.activities.ActivitySetting;
import id.elritro.plus.activities.CategoryDetailActivity;
import id.elritro.plus.activities.ChannelActivity;
import id.elritro.plus.activities.DramaPopulerActivity;
import id.elritro.plus.activities.FilmPopulerActivity;
import id.elritro.plus.activities.MainActivity;
import id.elritro.plus.activities.MovieDetailActivity;
import id.elritro.plus.activities.MyApplication;
import id.elritro.plus.activities.RecentActivity;
import id.elritro.plus.activities.Splash;
import id.elritro.plus.activities.TagihanActivity;
import id.elritro.plus.api.ApiClient;
import id.elritro.plus.fragments.CategoryFragment;
import id.elritro.plus.fragments.FavoriteMoviesFragment2;
import id.elritro.plus.fragments.MoviesGridFragment;
import id.elritro.plus.fragments.MoviesListFragment;
import id.elritro.plus.fragments.PinFragment;
import id.elritro.plus.models.DUsers;
import id.elritro.plus.utils.AppUtils;
import io.intercom.android.sdk.Intercom;
import stubs.server.State;

/** J11 the home tabs, J12 the drawer, J13 the home dialogs (MainActivity, as the login opens it). */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Read when JUnit creates the instance for a test, before that test changes them, so restore()
     * can write the original static values back.
     */
    private final int loadMore = MyApplication.loadMoreCount, interval = MyApplication.intervalShowRating;
    private final String features = MyApplication.versionFeatures;
    /**
     * The live server state that every test class shares. Movies, favourites and users edited here
     * must be undone, or later tests see the edits.
     */
    private final State state = Host.server().state();

    @After
    public void restore() {
        // Signing out first means the next test starts with no stored user unless it logs in
        // itself.
        MyApplication.clearUserGlobal();
        MyApplication.loadMoreCount = loadMore;
        MyApplication.intervalShowRating = interval;
        // The update test raises the server's version_now to 3.3. Writing 3.2 to both the app and
        // the server here keeps later home screens from offering an update.
        MyApplication.versionNow = "3.2";
        MyApplication.versionFeatures = features;
        state.info().addProperty("version_now", "3.2");
        // Zero undoes the premium expiry that the premium drawer test gives user 2.
        state.user("2").premiumUntil = 0;
    }

    @Test
    public void j11OngoingGridPagesToTheTotalRefreshesAndOpensATitle() {
        // With five titles a page and six ongoing titles, the grid loads a page of 5 and then a
        // page of 1, so the short last page is covered.
        MyApplication.loadMoreCount = 5;
        Host.login("budi@example.com", "budi1234");
        MainActivity home = home();
        Fragment grid = tab(home, 0, MoviesGridFragment.class);
        RecyclerView list = list(grid);

        // the ad row heads the 6 ongoing titles, fetched 5 a page (the last page holds one); the grid stays shown
        assertEquals(7, scrollToEnd(grid));
        assertEquals(View.VISIBLE, list.getVisibility());

        // Row 0 is the ad row, so row 1 is the first title. The m_id extra links that row to its
        // server record.
        String id = open(home, list, 1).getStringExtra("m_id");
        State.Movie movie = state.movie(id);
        String title = movie.title;
        // The title is changed in the shared server state, so the finally block restores it even
        // when an assertion fails.
        try {
            movie.title = "Judul Baru";
            refresh(grid);
            // A refresh reloads from the first page only: the ad row plus 5 titles makes 6, not
            // the 7 held before. The old pages are dropped, not kept.
            assertEquals(6, list.getAdapter().getItemCount());
            assertEquals("Judul Baru", titleAt(list, 1));
        } finally {
            movie.title = title;
        }
    }

    /** Page 2 of the ongoing grid fails (the server can't be reached); retry loads that page, no title twice. */
    @Test
    public void j11OngoingGridRetryLoadsThePageThatFailed() {
        MyApplication.loadMoreCount = 5;
        Host.login("budi@example.com", "budi1234");
        Fragment grid = tab(home(), 0, MoviesGridFragment.class);
        RecyclerView list = list(grid);
        // Six rows are the ad row plus the first page of 5, so page 1 has been answered before the
        // server is cut off.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 6);
        String api = MyApplication.apiUrl;
        // The URL is a free local port with nothing listening, so the page-2 request fails on
        // connection.
        MyApplication.apiUrl = Host.unreachableUrl();
        try {
            // Row 5 is the last row, and showing it asks for page 2. loaded() waits out the reload
            // delay and then for the spinner to stop.
            list.scrollToPosition(5);
            loaded(grid);
        } finally {
            // The real URL goes back before the retry, so the retry reaches the server.
            MyApplication.apiUrl = api;
        }
        assertEquals(View.VISIBLE, grid.getView().findViewById(R.id.lyt_failed).getVisibility());
        grid.getView().findViewById(R.id.bt_retry).performClick();
        loaded(grid);
        // Seven rows are the ad row, 5 titles and the 1 retried title. The failed page was added
        // exactly once.
        assertEquals(7, list.getAdapter().getItemCount());
    }

    @Test
    public void j11OtherTabsListTheServersTitlesFavouritesAndCategories() {
        // 27 titles at 13 a page load as 13, 13 and 1.
        MyApplication.loadMoreCount = 13; // 27 titles: the last page holds one
        // User 3's favourites are removed so the favourites tab starts empty. The original set is
        // put back in the finally block.
        Set<String> favourites = state.favourites.get("3");
        state.favourites.remove("3");
        try {
            Host.login("andi@example.com", "andi1234");
            MainActivity home = home();
            // Tab 1 shows one row more than the 27 titles, while the pin tab below shows exactly
            // 27.
            assertEquals(27 + 1, scrollToEnd(tab(home, 1, MoviesListFragment.class)));
            Fragment pin = tab(home, 2, PinFragment.class);
            assertEquals(27, scrollToEnd(pin));
            // Opening row 0 and looking up its m_id in State checks that the row shows that server
            // record's title.
            assertEquals(state.movie(open(home, list(pin), 0).getStringExtra("m_id")).title, titleAt(list(pin), 0));

            Fragment mine = tab(home, 3, FavoriteMoviesFragment2.class);
            Host.waitFor(() -> texts(mine.getView()).contains("Kamu belum ada memasukan film atau drama ke list favorit kamu!."));
            // 101 is inserted before 102, yet row 0 is expected to show 102's title.
            state.favourites.put("3", new LinkedHashSet<>(java.util.Arrays.asList("101", "102")));
            refresh(mine);
            assertEquals(2, list(mine).getAdapter().getItemCount());
            assertEquals(state.movie("102").title, titleAt(list(mine), 0));

            Fragment categories = tab(home, 4, CategoryFragment.class);
            // One row per server category, so the tab has loaded every category.
            Host.waitFor(() -> list(categories).getAdapter().getItemCount() == state.categories.size());
            Intent category = open(home, list(categories), 0);
            assertEquals(CategoryDetailActivity.class.getName(), category.getComponent().getClassName());
            assertEquals("6", category.getStringExtra("category_id"));
            assertEquals("Drama Korea", category.getStringExtra("category_name"));
        } finally {
            // Remove first, then restore only when a set existed before. A user who had no
            // favourites ends with none.
            state.favourites.remove("3");
            if (favourites != null) state.favourites.put("3", favourites);
        }
    }

    @Test
    public void j12DrawerShowsTheFreeUserAndOpensEveryItem() throws Exception {
        Host.login("budi@example.com", "budi1234");
        MainActivity home = home();
        NavigationView nav = home.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        // User 1 is the signed-in account, so the header shows that user's stored name.
        assertEquals(state.user("1").name, text(header, R.id.user_name));
        assertEquals("budi@example.com", text(header, R.id.user_email));
        assertEquals("(Free Account)", text(header, R.id.user_premium));
        assertEquals(View.GONE, header.findViewById(R.id.user_expirated).getVisibility());
        // The extend item stays hidden for a free account; the premium test checks its opposite.
        assertFalse(nav.getMenu().findItem(R.id.nav_perpanjang).isVisible());

        ViewPager pager = home.findViewById(R.id.view_pager);
        // The pager is moved away from tab 0 first, so that nav_home's switch back to tab 0 can be
        // seen.
        pager.setCurrentItem(2);
        pick(home, R.id.nav_home);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(ChannelActivity.class.getName(), pick(home, R.id.nav_tv).getComponent().getClassName());
        // Each drawer category item is paired with its category id and name. Index i of this array
        // matches index i of ids.
        String[][] categories = {{"6", "Drama Korea"}, {"4", "Film Korea"}, {"61", "Coming Soon"}};
        int[] ids = {R.id.nav_drama, R.id.nav_film, R.id.nav_coming};
        for (int i = 0; i < ids.length; i++) {
            Intent c = pick(home, ids[i]);
            assertEquals(CategoryDetailActivity.class.getName(), c.getComponent().getClassName());
            assertEquals(categories[i][0], c.getStringExtra("category_id"));
            assertEquals(categories[i][1], c.getStringExtra("category_name"));
        }
        assertEquals(DramaPopulerActivity.class.getName(), pick(home, R.id.nav_drama_populer).getComponent().getClassName());
        assertEquals(FilmPopulerActivity.class.getName(), pick(home, R.id.nav_film_populer).getComponent().getClassName());
        assertEquals(RecentActivity.class.getName(), pick(home, R.id.nav_history).getComponent().getClassName());
        assertEquals(TagihanActivity.class.getName(), pick(home, R.id.nav_tagihan).getComponent().getClassName());
        assertEquals(ActivitySetting.class.getName(), pick(home, R.id.nav_settings).getComponent().getClassName());
        Intent upgrade = pick(home, R.id.nav_upgrade);
        assertEquals(ActivityPremium.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("Upgrade Premium", upgrade.getStringExtra("text_nya"));

        String base = MyApplication.getApiUrl();
        assertPage(pick(home, R.id.nav_faqs), base + "/static/faqs.php");
        // uid=1 is the signed-in user's id, added to the page URL.
        assertPage(pick(home, R.id.nav_sedekah), base + "/static/sedekah.php?uid=1");
        assertPage(pick(home, R.id.nav_kontak), base + "/static/contact.php");

        // Counts the client's messenger openings before the tap. Comparing against count + 1 still
        // holds if earlier tests opened the messenger.
        int chats = Intercom.client().getMessengerOpenings();
        pick(home, R.id.nav_live_chat);
        assertEquals(chats + 1, Intercom.client().getMessengerOpenings());
        // Live chat registers the signed-in user's id 1 with the chat client.
        assertEquals("1", Intercom.client().getRegistration().getUserId());
        pick(home, R.id.nav_request);
        // The request item opens an alert dialog instead of starting a screen.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void j12DrawerShowsThePremiumAccountWithItsExpiry() {
        // Thirty days ahead in milliseconds: 30 × 24 × 3600 × 1000 = 2,592,000,000. The 30L keeps
        // the product in long arithmetic, because that value is above Integer.MAX_VALUE.
        state.user("2").premiumUntil = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
        Host.login("siti@example.com", "siti1234");
        MainActivity home = home();
        NavigationView nav = home.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        assertEquals("(Premium Account)", text(header, R.id.user_premium));
        assertTrue(text(header, R.id.user_expirated).startsWith("Premium aktif sampai "));
        assertEquals(View.VISIBLE, header.findViewById(R.id.user_expirated).getVisibility());
        // For a premium account the upgrade item hides and the extend item opens the premium
        // screen with its own label.
        assertFalse(nav.getMenu().findItem(R.id.nav_upgrade).isVisible());
        assertEquals("Perpanjang Premium", pick(home, R.id.nav_perpanjang).getStringExtra("text_nya"));
    }

    @Test
    public void j13ServerNotificationShowsUntilDontShowAgain() throws Exception {
        Host.login("budi@example.com", "budi1234");
        MainActivity home = home();
        // Each server notification opens its own dialog. shown() waits for the dialog whose title
        // view holds that text.
        Dialog welcome = shown(R.id.mainTitle, "Selamat datang!");
        Dialog news = shown(R.id.mainTitle, "Drama baru");
        // The welcome notice has no open button, while the news notice opens title 101's synopsis
        // page.
        assertEquals(View.GONE, welcome.findViewById(R.id.btn_buka).getVisibility());
        news.findViewById(R.id.btn_buka).performClick();
        assertPage(started(home), Host.server().baseUrl() + "static/sinopsis.php?id=101");
        ((android.widget.CheckBox) welcome.findViewById(R.id.ckdontshow)).setChecked(true);
        welcome.findViewById(R.id.btn_tutup).performClick();
        news.findViewById(R.id.btn_tutup).performClick();
        assertFalse(welcome.isShowing());

        assertFalse(news.isShowing());

        // A second home screen fetches the notifications again: the news notice comes back and the
        // welcome notice does not.
        home();
        shown(R.id.mainTitle, "Drama baru");
        assertEquals(null, showing(R.id.mainTitle, "Selamat datang!"));
    }

    /** A signed-out user is sent on to the welcome screen; the notifications that answer after that show no dialog. */
    @Test
    public void j13NotificationsAnsweringAfterTheHomeClosedShowNoDialog() {
        // No user is stored (restore() cleared it), so MainActivity finishes during setup.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(home.isFinishing());
        // 1.5 s lets the notification replies arrive. A null text in showing() matches any dialog
        // that has a title view.
        Host.settle(1500);
        assertEquals(null, showing(R.id.mainTitle, null));
    }

    @Test
    public void j13UpdateFromInfoAndRatingOnItsInterval() throws Exception {
        // The server now announces version 3.3, which the splash screen reads from info.
        state.info().addProperty("version_now", "3.3");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Waiting for the splash screen to move on means its info request has been answered and
        // saved.
        Host.nextStarted(splash);
        // Set only after the launch, because the launch overwrites this value with the server's
        // interval.
        MyApplication.intervalShowRating = 2; // after the launch, which saves the server's interval
        Host.login("budi@example.com", "budi1234");

        MainActivity home = home();
        Dialog update = shown(R.id.txt_update, null);
        assertEquals("Update your app to version 3.3", text(update.getWindow().getDecorView(), R.id.txt_update));
        update.findViewById(R.id.btn_update).performClick();
        assertPage(started(home), MyApplication.getApiUrl() + "/static/update.php?version=3.3");
        // With an interval of 2, the first home screen shows the update dialog but no rating
        // dialog. The second home screen below shows the rating dialog.
        assertEquals(null, showing(R.id.btn_rate, null));

        home = home();
        shown(R.id.btn_rate, null).findViewById(R.id.btn_rate).performClick();
        // The rate button opens the store entry for this app's package.
        assertEquals("market://details?id=" + home.getPackageName(), started(home).getDataString());
    }

    @Test
    public void j13FacebookPromptAboutDialogAndDoubleBack() throws Exception {
        // Creates a Facebook account through the app's own call. nanoTime makes the id unique on
        // each run, so the server treats the account as new.
        DUsers fb = ApiClient.createService().facebookLogin("key", "hs", "Fajar FB", "", "fb-home-" + System.nanoTime(), "L")
                .execute().body();
        // Stored with the same argument order that Host.login uses.
        MyApplication.saveUserGlobal(fb.data.id, fb.data.name, fb.data.email, fb.data.image, fb.data.gender,
                fb.data.login_token, AppUtils.parseInt(fb.data.type), fb.data.expirated, fb.data.teks_expirated,
                fb.data.is_expirated);
        MainActivity home = home();
        ((android.support.v7.app.AlertDialog) shown(android.R.id.message, "Data login facebook kamu belum lengkap, mohon di"
                + " lengkapi segera :) , apakah kamu ingin melengkapinya sekarang?")).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ActivityFBSet.class.getName(), started(home).getComponent().getClassName());

        pick(home, R.id.nav_tentang);
        Dialog about = ShadowDialog.getLatestDialog();
        // The about dialog shows the running version, which restore() keeps at 3.2.
        assertEquals("Version 3.2", text(about.getWindow().getDecorView(), R.id.tv_version));
        about.findViewById(R.id.bt_contact).performClick();
        assertPage(started(home), MyApplication.getApiUrl() + "/static/contact.php");
        about.findViewById(R.id.bt_close).performClick();
        assertFalse(about.isShowing());

        // The first back press only shows a toast; the second press finishes the screen.
        home.onBackPressed();
        assertEquals("Press again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    // ---- helpers: the home screen as the login starts it, and what the user does on it

    private static MainActivity home() {
        // setup() runs create through resume. The 300 ms settle lets the screen's first requests
        // start answering.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle(300);
        return home;
    }

    /**
     * Without smooth scrolling the page switches at once. The pager keeps neighbouring tabs alive,
     * so the first fragment of the requested class is returned. An AssertionError is thrown when
     * that tab never appears.
     */
    private static <T extends Fragment> T tab(MainActivity home, int index, Class<T> type) {
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(index, false);
        Host.settle(100);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no tab " + type);
    }

    private static RecyclerView list(Fragment tab) {
        return tab.getView().findViewById(R.id.recycler_view);
    }

    private static boolean busy(Fragment tab) {
        // Every tab uses this swipe layout id. Its refreshing flag is the tab's sign that a
        // request is still in flight.
        return ((SwipeRefreshLayout) tab.getView().findViewById(R.id.swipe_refresh_layout_category)).isRefreshing();
    }

    /** Waits for the tab's request (the reloads wait 1 s first) to be answered. */
    private static void loaded(final Fragment tab) {
        // Moving the looper clock 1.1 s runs the delayed reload post. Only then does waiting for
        // the spinner to stop mean the answer has arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Host.waitFor(() -> !busy(tab));
    }

    /** Scrolls the tab's list to its last row until no more pages come; the rows it holds. */
    private static int scrollToEnd(Fragment tab) {
        final RecyclerView list = list(tab);
        Host.waitFor(() -> list.getAdapter().getItemCount() > 0);
        int before;
        do {
            before = list.getAdapter().getItemCount();
            list.scrollToPosition(before - 1);
            loaded(tab);
        } while (list.getAdapter().getItemCount() != before);
        return before;
    }

    /** Pulls to refresh, as the SwipeRefreshLayout reports it to the tab. */
    private static void refresh(Fragment tab) {
        try {
            SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.swipe_refresh_layout_category);
            ((SwipeRefreshLayout.OnRefreshListener) Host.field(swipe, SwipeRefreshLayout.class, "mListener")).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        loaded(tab);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Scroll, then settle so the row is laid out and bound. findViewHolderForAdapterPosition
        // returns null for an unbound position, and the assertion turns that into a clear failure.
        list.scrollToPosition(position);
        Host.settle(50);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder;
    }

    private static String titleAt(RecyclerView list, int position) {
        return text(row(list, position).itemView, R.id.moviesTitle);
    }

    /** Taps a row; the screen it opens. */
    private static Intent open(MainActivity home, RecyclerView list, int position) {
        row(list, position).itemView.performClick();
        Intent next = started(home);
        // Only intents for the detail screen carry m_title. Category or other intents skip the
        // title check.
        if (next.getComponent().getClassName().equals(MovieDetailActivity.class.getName())) {
            assertEquals(titleAt(list, position), next.getStringExtra("m_title"));
        }
        return next;
    }

    /** The screen or page the activity opened last (the platform's permission request aside). */
    private static Intent started(MainActivity home) {
        // Idling first runs any posted startActivity calls. Permission requests, which Robolectric
        // records as started activities, are skipped. The method returns null when nothing was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        do {
            next = shadowOf(home).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    private static Intent pick(MainActivity home, int item) {
        // performIdentifierAction reports whether the item was handled, so an item the menu
        // doesn't handle fails here.
        assertTrue(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0));
        return started(home);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only visible TextViews are collected, but the method still descends into hidden groups
        // and keeps empty texts, unlike Host.collect.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The showing dialog that holds this view (and this text), or null. */
    private static Dialog showing(int id, String text) {
        Dialog found = null;
        // getShownDialogs also returns dialogs already dismissed, hence the isShowing() check.
        // When several dialogs match, the last one shown wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null
                    && (text == null || texts(d.getWindow().getDecorView()).contains(text))) found = d;
        }
        return found;
    }

    private static Dialog shown(final int id, final String text) {
        Host.waitFor(() -> showing(id, text) != null);
        return showing(id, text);
    }

    /** The browser intent opens this URL, and the server serves the page. */
    private static void assertPage(Intent browser, String url) throws Exception {
        // Checks the view intent's action and URL, then fetches the URL so that a 200 proves the
        // stub server serves that page.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
