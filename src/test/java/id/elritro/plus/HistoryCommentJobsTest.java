/*
 * Robolectric tests for downloads, watch history and comments, each reached from
 * MovieDetailActivity as the lists open it. Before each test Budi is signed in, and the static
 * page size and daily download limit are saved and then restored afterwards, because tests lower
 * them. Lists are read through rows, which lays a RecyclerView out tall enough to bind every row,
 * and that layout also lets it fetch its next page. Helpers wait through Host.waitFor until a
 * list, dialog or server state reaches the expected size, and only then compare it with the
 * server's State.
 */
package id.elritro.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDownloadManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import id.elritro.plus.activities.DAFast;
import id.elritro.plus.activities.DAbiasa;
import id.elritro.plus.activities.LihatKomentarActivity;
import id.elritro.plus.activities.MovieDetailActivity;
import id.elritro.plus.activities.MyApplication;
import id.elritro.plus.activities.RecentActivity;
import id.elritro.plus.activities.WelcomeActivity;
import stubs.server.State;

/** J26 downloads, J27 watch history and J28 comments, each started from the movie detail screen as the lists open it. */
@RunWith(RobolectricTestRunner.class)
public class HistoryCommentJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copies of MyApplication.loadMoreCount and downLimitBasic, which are static and changed by
     * some tests.
     */
    private int pageSize, downLimit;

    @Before
    public void signIn() {
        Host.server();
        Host.login("budi@example.com", "budi1234");
        pageSize = MyApplication.loadMoreCount;
        downLimit = MyApplication.downLimitBasic;
    }

    @After
    public void restore() {
        MyApplication.clearUserGlobal();
        MyApplication.loadMoreCount = pageSize;
        MyApplication.downLimitBasic = downLimit;
    }

    @Test
    public void downloadsGoToTheDownloadManagerWithinTheDaysLimit() {
        // A limit of 2 lets the two allowed downloads through and makes the third one hit the
        // limit.
        MyApplication.downLimitBasic = 2;
        MovieDetailActivity detail = openDetail("117");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));

        // Each download screen shows a quality list; picking its first entry queues one
        // DownloadManager request and closes that screen.
        DAbiasa normal = download(detail, R.id.bt_download_biasa, DAbiasa.class);
        chooseFirst(normal);
        assertEquals(1, downloads.getRequestCount());
        DAFast fast = download(detail, R.id.bt_download_fast, DAFast.class);
        chooseFirst(fast);
        assertEquals(2, downloads.getRequestCount());
        // The two queued requests are read as ids 0 and 1; both carry the title's file name and a
        // media URL from the stub server.
        for (long id = 0; id < 2; id++) {
            DownloadManager.Request request = downloads.getRequest(id);
            assertEquals("Pelari Terakhir.mp4", shadowOf(request).getTitle().toString());
            assertTrue(shadowOf(request).getUri().toString().startsWith(Host.server().baseUrl() + "media/"));
        }
        assertTrue(normal.isFinishing() && fast.isFinishing());

        // The third download in the same day is refused with the 2-file message, and no request is
        // queued.
        download(detail, R.id.bt_download_biasa, DAbiasa.class);
        assertTrue(message().contains("Batas download kamu hari ini (2 file) sudah habis"));
        assertEquals(2, downloads.getRequestCount());

        detail.findViewById(R.id.bt_download_premium).performClick();
        assertTrue(message().startsWith("Fitur ini sudah kami tutup!"));
    }

    @Test
    public void historyListsPagesFindsReopensAndClears() {
        // Opening 117, 118 and 119 with pauses between them gives the history order checked below,
        // newest first: 119 "Cinta di Jeju", 118, then 117 "Pelari Terakhir".
        for (String id : new String[]{"117", "118", "119"}) {
            openDetail(id);
            Host.settle(1100);
        }
        // With a page size of 2, the third row only appears after the list asks for its next page,
        // which the tall layout in rows brings about.
        MyApplication.loadMoreCount = 2;
        ActivityController<RecentActivity> controller =
                Robolectric.buildActivity(RecentActivity.class, new Intent(app, RecentActivity.class)).setup();
        RecentActivity history = controller.get();
        assertEquals(Arrays.asList("Cinta di Jeju", "Rumah di Ujung Jalan", "Pelari Terakhir"),
                rowsWhen(history, R.id.recycler_view, R.id.moviesTitle, 3));

        // The toolbar's SearchView hands ACTION_SEARCH back to this singleTop screen (Robolectric has no searchable info).
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "jeju"));
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(history.findViewById(R.id.recycler_view), R.id.moviesTitle).equals(
                        Collections.singletonList("Cinta di Jeju"));
            }
        });
        // Tapping the only search result opens title 119, passed as the m_id extra.
        list(history, R.id.recycler_view).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("119", Host.nextStarted(history).getStringExtra("m_id"));
        // The same search when it starts the screen.
        RecentActivity found = Robolectric.buildActivity(RecentActivity.class, new Intent(app, RecentActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "jeju")).setup().get();
        assertEquals(Collections.singletonList("Cinta di Jeju"), rowsWhen(found, R.id.recycler_view, R.id.moviesTitle, 1));

        // Clearing needs confirmation; afterwards the list shows "No History!" and the local
        // database holds no recent entries.
        history.findViewById(R.id.fab_clear_history).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Sukses menghapus semua riwayat tontonan kamu.", message());
        assertTrue(Host.texts(history).contains("No History!"));
        assertEquals(0, new id.elritro.plus.util.DatabaseHelper(app).getRecentCount());

        MyApplication.clearUserGlobal();
        // With no signed-in user, the history screen sends the user to welcome and finishes.
        RecentActivity loggedOut = Robolectric.buildActivity(RecentActivity.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), Host.nextStarted(loggedOut).getComponent().getClassName());
        assertTrue(loggedOut.isFinishing());
    }

    @Test
    public void commentsPagePostReplyAndShowOnce() {
        // A page size of 2 makes the comment list page, so the full-count comparison also checks
        // loading further pages.
        MyApplication.loadMoreCount = 2;
        MovieDetailActivity detail = openDetail("101");
        detail.findViewById(R.id.btn_show_komentar).performClick();
        Intent next = Host.nextStarted(detail);
        assertEquals(LihatKomentarActivity.class.getName(), next.getComponent().getClassName());
        final LihatKomentarActivity comments = Host.start(next);
        int count = serverComments("101").size();
        // The screen lists the server's top-level comments in the same order, newest first.
        assertEquals(serverComments("101"), rowsWhen(comments, R.id.recycler_view, R.id.cm_isi, count));

        comments.findViewById(R.id.fab_add_komen).performClick();
        Dialog write = ShadowDialog.getLatestDialog();
        ((EditText) write.findViewById(R.id.txt_komen)).setText("Tidak sabar menunggu episode 9");
        write.findViewById(R.id.bt_submit).performClick();
        // The newly posted comment is first in the server's newest-first list.
        assertEquals("Tidak sabar menunggu episode 9", serverCommentsWhen("101", count + 1).get(0));
        assertEquals(serverComments("101"), rowsWhen(comments, R.id.recycler_view, R.id.cm_isi, count + 1));

        // The row index equals this comment's index in the server's list, because the screen keeps
        // the same order.
        int parent = serverComments("101").indexOf("Kapan episode 9 keluar?");
        Dialog replies = openReplies(comments, parent);
        assertEquals(Collections.singletonList("Katanya minggu depan."), rowsWhen(replies, 1));
        // An empty reply is refused with a notice, before anything is sent.
        replies.findViewById(R.id.buttonSend).performClick();
        assertEquals("Balasan Komentar tidak boleh kosong", message());
        ((EditText) replies.findViewById(R.id.sendMessage)).setText("Terima kasih infonya");
        replies.findViewById(R.id.buttonSend).performClick();
        // The wait lasts until the parent row's reply counter shows two replies, which shows the
        // list was refreshed after the reply.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(comments.findViewById(R.id.recycler_view), R.id.cm_komentari).contains("2 Balasan");
            }
        });
        assertEquals(serverComments("101"), rowsWhen(comments, R.id.recycler_view, R.id.cm_isi, count + 1));
        // Reopening the replies dialog shows the two replies oldest first.
        assertEquals(Arrays.asList("Katanya minggu depan.", "Terima kasih infonya"), rowsWhen(openReplies(comments, parent), 2));
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the title as the lists do and waits for its detail. */
    private MovieDetailActivity openDetail(String id) {
        // The comments button becoming visible is used as the sign that the detail has loaded.
        final MovieDetailActivity detail = Host.openMovieDetail(id);
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.btn_show_komentar).getVisibility() == View.VISIBLE;
            }
        });
        return detail;
    }

    /**
     * Checks that the button is shown, opens the screen it starts, then waits 300 ms so that
     * screen's own startup work can finish.
     */
    private static <T extends Activity> T download(MovieDetailActivity detail, int button, Class<T> screen) {
        assertEquals(View.VISIBLE, detail.findViewById(button).getVisibility());
        detail.findViewById(button).performClick();
        Intent next = Host.nextStarted(detail);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T started = Host.start(next);
        Host.settle(300);
        return started;
    }

    /** Picks the first quality in the download screen's dialog. */
    private static void chooseFirst(Activity screen) {
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait lasts until the latest dialog is a support AlertDialog that has a list,
                // that is, the quality chooser.
                return ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                        && ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null;
            }
        });
        android.widget.ListView qualities = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs a row view, so one is made from the adapter for position 0.
        qualities.performItemClick(qualities.getAdapter().getView(0, null, qualities), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the latest dialog (the app's alerts and the download screens' notices). */
    private static String message() {
        // Idling first lets a dialog that has just been posted show before its message is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static Dialog openReplies(Activity comments, int row) {
        RecyclerView list = list(comments, R.id.recycler_view);
        // Laying the list out first makes sure a view holder exists for the requested row.
        rows(list, R.id.cm_komentari);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.cm_komentari).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The top-level comments the server holds for the title, newest first, as text. */
    private static List<String> serverComments(String movieId) {
        List<String> out = new ArrayList<>();
        for (State.Comment c : Host.server().state().comments) {
            // An empty parentId marks a top-level comment; inserting each at index 0 reverses the
            // server's order, and the Base64 text is decoded as UTF-8.
            if (c.movieId.equals(movieId) && c.parentId.isEmpty()) {
                out.add(0, new String(Base64.getDecoder().decode(c.text), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static List<String> serverCommentsWhen(final String movieId, final int count) {
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return serverComments(movieId).size() >= count;
            }
        });
        return serverComments(movieId);
    }

    private static List<String> rowsWhen(final Dialog replies, final int min) {
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(replies.findViewById(R.id.recycler_view_rc), R.id.rc_isi).size() >= min;
            }
        });
        return rows(replies.findViewById(R.id.recycler_view_rc), R.id.rc_isi);
    }

    private static List<String> rowsWhen(final Activity screen, final int listId, final int textId, final int min) {
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(screen.findViewById(listId), textId).size() >= min;
            }
        });
        // After the minimum count is reached, a 300 ms pause lets any further page arrive before
        // the rows are read again.
        Host.settle(300);
        return rows(screen.findViewById(listId), textId);
    }

    private static RecyclerView list(Activity screen, int id) {
        return (RecyclerView) screen.findViewById(id);
    }

    /** Lays the list out tall enough to bind every row (which also lets it ask for its next page); the rows' texts. */
    private static List<String> rows(View view, int textId) {
        RecyclerView list = (RecyclerView) view;
        List<String> out = new ArrayList<>();
        // A list that is not visible yields no rows, so the wait helpers keep waiting until it
        // appears.
        if (list.getVisibility() != View.VISIBLE) return out;
        // An exact 480 x 20000 px size is tall enough for every row in these tests to be bound as
        // a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(textId);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }
}
