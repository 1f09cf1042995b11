/*
 * Runs the OST player, push messages and two ad test screens end to end under Robolectric, using
 * Host to reach the stub server, sign in, start activities and let the main looper settle. The
 * player tests build MediaPlayerService by hand and bind it under its component name. They also
 * reroute its media session commands through a proxy and read its private player field to see what
 * plays. The push test feeds the messaging service a data map and follows the notification's
 * content intent. The @After hook resets the signed-in user and the rewardShown static.
 */
package id.elritro.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;

import com.facebook.ads.AdView;
import com.facebook.ads.InstreamVideoAdView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import id.elritro.plus.activities.ActivityAdsR;
import id.elritro.plus.activities.FBinstream;
import id.elritro.plus.activities.MainActivity;
import id.elritro.plus.activities.MovieDetailActivity;
import id.elritro.plus.activities.MyApplication;
import id.elritro.plus.activities.OpenNotification;
import id.elritro.plus.activities.OstDetailActivity;
import id.elritro.plus.activities.TestActivity;
import id.elritro.plus.activities.gdrive_stream;
import id.elritro.plus.api.ApiClient;
import id.elritro.plus.fcm.MyFirebaseInstanceIDService;
import id.elritro.plus.fcm.MyFirebaseMessagingService;
import id.elritro.plus.models.DUsers;
import id.elritro.plus.models.Music;
import id.elritro.plus.utils.MediaPlayerService;
import id.elritro.plus.utils.MusicStorage;
import io.intercom.android.sdk.push.IntercomPushClient;

/** J32 the OST player, J33 push messages, J34 the screens nothing starts. */
@RunWith(RobolectricTestRunner.class)
public class OstPushJobsTest {
    /**
     * The Robolectric application, used for system services, shadows and music storage.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Captured when the test instance is built, before any test body runs, so restore can put the
     * static back.
     */
    private final String rewardShown = MyApplication.rewardShown;

    @After
    public void restore() {
        MyApplication.clearUserGlobal();
        MyApplication.rewardShown = rewardShown;
    }

    @Test
    public void ostPlaysThroughTheServiceAndDownloadsOnlyWhenPaid() throws Exception {
        // Brings up the stub server that register and login reach through the API client.
        Host.server();
        // nanoTime makes the email unique, so registration does not collide with an account made
        // earlier on the same server.
        String email = "ost" + System.nanoTime() + "@example.com";
        DUsers user = register(email);
        Host.login(email, "ost12345");

        // Movie 102 is the title whose detail screen shows the OST card this test waits for.
        final MovieDetailActivity detail = Host.openMovieDetail("102");
        Host.waitFor(() -> detail.findViewById(R.id.cv_ost).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.bt_ost).performClick();
        ActivityController<OstDetailActivity> screen =
                Robolectric.buildActivity(OstDetailActivity.class, Host.nextStarted(detail)).setup();
        final OstDetailActivity ost = screen.get();
        assertEquals(View.VISIBLE, ost.findViewById(R.id.rl_player).getVisibility());

        final RecyclerView list = ost.findViewById(R.id.recycler_view);
        // The list loads asynchronously, so the test polls until both of this title's songs are
        // there.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(Host.texts(ost).contains("OST Hujan di Busan"));
        // MusicStorage returns the playlist the OST screen stored, in the same order as the list
        // rows.
        ArrayList<Music> songs = new MusicStorage(app).loadAudio();
        for (Music m : songs) {
            // Each URL gets shadow media info (180000 ms long, no prepare delay), so
            // ShadowMediaPlayer can prepare and play it without a network.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m.get_music_url()),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
        }

        // Tap the second song: the service is started and bound, as the platform does it.
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        // Registering the service's binder makes the screen's bindService connect to this exact
        // instance, whose fields the test then reads.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.onBind(null));
        // Row 1 is the second song; tapping it should both start and bind the service.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.music_title).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), started.getComponent().getClassName());
        // The started intent is delivered by hand because Robolectric does not run started
        // services by itself.
        service.onStartCommand(started, 0, 1);
        // Wired before any control is used, so the service's transport controls reach its session
        // callbacks.
        routeSessionCommands(service);
        Host.settle(200);
        MediaPlayer player = player(service);
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(songs.get(1).get_music_url()), shadowOf(player).getDataSource());
        // The notification is looked up by the id 10192 under which the service posts it. Its
        // title is the playing song.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(10192);
        assertEquals("Stasiun Terakhir", n.extras.getString(Notification.EXTRA_TITLE));

        // The play button pauses and resumes; the notification's actions pause, go next and previous.
        ost.findViewById(R.id.btn_play).performClick();
        Host.settle(50);
        assertFalse(player(service).isPlaying());
        ost.findViewById(R.id.btn_play).performClick();
        Host.settle(50);
        assertTrue(player(service).isPlaying());
        // As the assertions show, action 1 toggles pause and play, action 2 goes to the previous
        // song (song 1 to song 0) and action 0 to the next.
        notificationAction(service, 1);
        assertFalse(player(service).isPlaying());
        notificationAction(service, 1);
        assertTrue(player(service).isPlaying());
        notificationAction(service, 2);
        assertEquals(DataSource.toDataSource(songs.get(0).get_music_url()), shadowOf(player(service)).getDataSource());
        notificationAction(service, 0);
        assertEquals(DataSource.toDataSource(songs.get(1).get_music_url()), shadowOf(player(service)).getDataSource());

        // The player bar's button shows pause and plays on, then pauses and plays the service's song.
        for (boolean playing : new boolean[] {true, false, true}) {
            ost.findViewById(R.id.buttonAudio).performClick();
            Host.settle(50);
            assertEquals(playing, player(service).isPlaying());
        }

        // A free account gets the code's message; after an invoice is paid, the song downloads.
        download(list);
        // The first attempt comes while the account is free, so only the toast appears and no
        // download request is made.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("hanya user premium"));
        payInvoice(user.data.id);
        // Signing in again refreshes the stored user type from the server, so the second attempt
        // is allowed.
        Host.login(email, "ost12345"); // the account as the server now holds it
        download(list);
        DownloadManager dm = app.getSystemService(DownloadManager.class);
        // Exactly one request shows that the refused first attempt enqueued nothing.
        assertEquals(1, shadowOf(dm).getRequestCount());

        // Turned: the service is kept and the new screen's play button reaches it (the screen starts
        // in the play state, so its first press only swaps the icon; the next pauses). Leaving the
        // screen unbinds and stops the service.
        screen.recreate();
        // With no stopped service after the recreate, the service survived the configuration
        // change.
        Host.settle(100);
        assertNull(shadowOf(app).getNextStoppedService());
        for (int i = 0; i < 2; i++) {
            screen.get().findViewById(R.id.btn_play).performClick();
            Host.settle(50);
        }
        assertFalse(player(service).isPlaying());
        // Two unbound connections follow: one for each screen instance that bound, the original
        // and the recreated one.
        screen.pause().stop().destroy();
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(MediaPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void ostServiceOutlivesNoTrackRestartCallsFocusLossAndABadTrack() throws Exception {
        // The same storage from which the service reads its playlist and current index.
        MusicStorage storage = new MusicStorage(app);
        Intent start = new Intent(app, MediaPlayerService.class).putExtra("ost_title", "OST");

        // Nothing stored: the service stops itself, a new-audio broadcast finds no playlist, and it is
        // destroyed.
        MediaPlayerService empty = Robolectric.buildService(MediaPlayerService.class).create().get();
        empty.onStartCommand(start, 0, 1);
        assertTrue(shadowOf(empty).isStoppedBySelf());
        app.sendBroadcast(new Intent(OstDetailActivity.Broadcast_PLAY_NEW_AUDIO));
        Host.settle(50);
        // onDestroy is called by hand to tear down a service that never played.
        empty.onDestroy();

        ArrayList<Music> songs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Loopback port 1 serves nothing; the shadow media info alone decides what each URL
            // does.
            songs.add(new Music("" + i, "Lagu " + i, "", "http://127.0.0.1:1/lagu" + i + ".mp3"));
            // Songs 1 and 2 get playable media info; song 0 is kept for the failing source below.
            if (i > 0) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songs.get(i).get_music_url()),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        // Setting song 0 as the source throws IOException; this is the bad track used at the end.
        ShadowMediaPlayer.addException(DataSource.toDataSource(songs.get(0).get_music_url()), new java.io.IOException("bad"));
        storage.storeAudio(songs);
        // Index 1 is the song a restarted service should resume.
        storage.storeAudioIndex(1);

        // Restarted by the system after a kill, with no intent: it plays the stored song.
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        // A null intent is what the system passes when it restarts a sticky service after killing
        // it.
        service.onStartCommand(null, 0, 1);
        routeSessionCommands(service);
        Host.settle(50);
        assertTrue(player(service).isPlaying());

        // A call rings while the user has paused: when it ends, the song stays paused.
        service.pauseMedia();
        // The service's private TelephonyManager is read so its shadow can fire call-state changes
        // at the service's listener.
        TelephonyManager phone = (TelephonyManager) Host.field(service, MediaPlayerService.class, "telephonyManager");
        // Ringing and then idle arrive while the song was already paused by the user.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(player(service).isPlaying());
        // Resumed so the next step starts from a playing song.
        service.resumeMedia();

        // Another song: the old player is released.
        MediaPlayer old = player(service);
        // The test keeps the old player, points the index at song 2 and broadcasts. END on the old
        // player's shadow means release() was called on it.
        storage.storeAudioIndex(2);
        app.sendBroadcast(new Intent(OstDetailActivity.Broadcast_PLAY_NEW_AUDIO));
        Host.settle(50);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
        assertTrue(player(service).isPlaying());

        // Focus lost for good: unplugging headphones, the pause action (which asks for focus again) and a
        // later ducking pass; a new song plays again.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // Permanent loss comes first, then the noisy broadcast and the pause action arrive while
        // focus is gone.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        service.onStartCommand(new Intent(app, MediaPlayerService.class).setAction(MediaPlayerService.ACTION_PAUSE), 0, 2);
        Host.settle(50);
        // A duck request after all that must not keep the next new song from playing.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        storage.storeAudioIndex(1);
        app.sendBroadcast(new Intent(OstDetailActivity.Broadcast_PLAY_NEW_AUDIO));
        Host.settle(50);
        assertTrue(player(service).isPlaying());

        // A song whose source can't be set: the service stops itself.
        storage.storeAudioIndex(0);
        app.sendBroadcast(new Intent(OstDetailActivity.Broadcast_PLAY_NEW_AUDIO));
        Host.settle(50);
        // isStoppedBySelf shows that the IOException from setting the source made the service stop
        // itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void pushNotificationOpensItsTitleOrTheHomeScreen() {
        Host.server();
        // The messaging service is built and called directly with a RemoteMessage, as if sent by
        // the Firebase backend.
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Map<String, String> data = new HashMap<>();
        // With action "1" and open_id, the notification opens that title's detail screen. Without
        // action it opens the home screen, as the second half shows.
        data.put("action", "1");
        data.put("message", "Episode baru!");
        data.put("description", "Hujan di Busan episode 9 sudah tayang");
        data.put("open_id", "102");
        fcm.onMessageReceived(new RemoteMessage(data));
        Notification n = latestNotification();
        assertEquals("Episode baru!", n.extras.getString(Notification.EXTRA_TITLE));
        // The content intent's saved intent is replayed into OpenNotification, which forwards it
        // and finishes.
        OpenNotification open = Host.start(shadowOf(n.contentIntent).getSavedIntent());
        Intent next = Host.nextStarted(open);
        assertEquals(MovieDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("m_id"));
        assertTrue(open.isFinishing());

        // Notifications of the same second share their id and request code: send the next in a new second.
        final long second = new java.util.Date().getTime() / 1000;
        // Polls until the clock has moved into the next whole second.
        Host.waitFor(() -> new java.util.Date().getTime() / 1000 > second);
        app.getSystemService(NotificationManager.class).cancelAll(); // the first one is swiped away
        data.remove("action");
        fcm.onMessageReceived(new RemoteMessage(data));
        open = Host.start(shadowOf(latestNotification().contentIntent).getSavedIntent());
        assertEquals(MainActivity.class.getName(), Host.nextStarted(open).getComponent().getClassName());

        // Starting the instance-id service hands the current Firebase token to Intercom, which the
        // assertion compares.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), IntercomPushClient.getPushToken());
    }

    private Notification latestNotification() {
        // The most recently posted notification is the last one in the shadow manager's list.
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        return all.get(all.size() - 1);
    }

    @Test
    public void adRewardScreenRunsItsAdThenPlaysTheStream() throws Exception {
        Host.server();
        // The stream is served by the stub server under the API base URL.
        String stream = MyApplication.getApiUrl() + "media/v102e1-360p.mp4";
        Intent intent = new Intent(app, ActivityAdsR.class).putExtra("cookies", "session=v102e1-normal")
                .putExtra("streaming", stream).putExtra("file_name", "Hujan di Busan 1.mp4");
        // setup runs the reward ad flow, after which the screen starts the player with the stream.
        ActivityAdsR ads = Robolectric.buildActivity(ActivityAdsR.class, intent).setup().get();
        // Host.start turns the started intent into a running gdrive_stream activity.
        gdrive_stream player = Host.start(Host.nextStarted(ads));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Reward berhasil"));
        VideoView view = player.findViewById(R.id.VideoView);
        // VideoView keeps its Uri in the private mUri field, read here to confirm that the stream
        // passed through unchanged.
        assertEquals(stream, Host.field(view, VideoView.class, "mUri").toString());
        ShadowVideoView video = shadowOf(view);
        // onPrepared is fired by hand, after which the view must be in the START state.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void instreamTestScreenShowsItsBannerAndVideoAd() {
        // setup builds the screen and its ads; settle lets the queued callbacks run.
        FBinstream screen = Robolectric.buildActivity(FBinstream.class).setup().get();
        Host.settle(50);
        assertTrue(((ViewGroup) screen.findViewById(R.id.bannerContainer)).getChildAt(0) instanceof AdView);
        assertTrue(((ViewGroup) screen.findViewById(R.id.ad_unit)).getChildAt(0) instanceof InstreamVideoAdView);
        // No alert dialog means the screen reported no ad error.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void smaatoTestScreenReportsTheRewardedVideoWatched() {
        Robolectric.buildActivity(TestActivity.class).setup();
        Host.settle(50);
        // The screen reports the watched video through an alert with this message.
        assertEquals("Reward berhasil!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Reads the playback notification, delivers the saved intent of the action at index to the
     * service as a tap would, then lets the looper run 100 ms.
     */
    private void notificationAction(MediaPlayerService service, int index) {
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(10192);
        service.onStartCommand(shadowOf(n.actions[index].actionIntent).getSavedIntent(), 0, 2);
        Host.settle(100);
    }

    /** Opens the first song's menu and taps its first item, "download". */
    @SuppressWarnings("unchecked")
    private static void download(RecyclerView list) throws Exception {
        // The more button opens a popup menu that sits in its own window, outside the activity's
        // view tree.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnMusicMore).performClick();
        // WindowManagerGlobal holds every view added to a window. Its private mViews list has the
        // newest window last, which is the popup.
        Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        List<View> shown = (List<View>) Host.field(windows, windows.getClass(), "mViews");
        // The popup's list is searched for inside the newest window's root view.
        ListView menu = find(shown.get(shown.size() - 1));
        // Position 0 is the first menu item.
        menu.performItemClick(null, 0, 0);
        Host.settle(50);
    }

    /**
     * Depth-first search that returns the first ListView found, or null if the tree has none.
     */
    private static ListView find(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The service replaces its private player field when a new song starts, so tests read it again
     * after each switch.
     */
    private static MediaPlayer player(MediaPlayerService service) throws Exception {
        return (MediaPlayer) Host.field(service, MediaPlayerService.class, "player");
    }

    /** Hands the service's media controller commands to its session's callbacks, as the platform's media service does. */
    private static void routeSessionCommands(MediaPlayerService service) throws Exception {
        // The compat session wraps a framework MediaSession whose mCbStub receives transport calls
        // from controllers.
        MediaSessionCompat compat = (MediaSessionCompat) Host.field(service, MediaPlayerService.class, "mediaSession");
        final Object stub = Host.field(compat.getMediaSession(), MediaSession.class, "mCbStub");
        // ISessionController is the hidden binder interface through which the framework
        // MediaController talks.
        Class<?> binder = Class.forName("android.media.session.ISessionController");
        // Each proxy call is mapped to the stub method named "on" plus the capitalised method
        // name, for example play to onPlay. That method gets the first argument and two zeros.
        Object proxy = Proxy.newProxyInstance(binder.getClassLoader(), new Class<?>[] {binder}, (p, m, args) -> {
            String name = "on" + Character.toUpperCase(m.getName().charAt(0)) + m.getName().substring(1);
            try {
                // Only stub methods taking (String, int, int) match; for any other call the
                // NoSuchMethodException is ignored.
                stub.getClass().getMethod(name, String.class, int.class, int.class).invoke(stub, args[0], 0, 0);
            } catch (NoSuchMethodException e) {
                // not a transport command
            }
            Class<?> r = m.getReturnType();
            // Primitive return types get false, 0 or 0L because a null could not be unboxed into
            // them; all other types get null.
            return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
        });
        Field f = MediaController.class.getDeclaredField("mSessionBinder");
        f.setAccessible(true);
        // After the controller's binder is swapped, every controller call made in the service goes
        // through the proxy.
        f.set(compat.getController().getMediaController(), proxy);
    }

    private static DUsers register(String email) throws Exception {
        // The DUsers body is returned so the caller can read the new user's id.
        return ApiClient.createService()
                .register("key", "hs", "Ost Fan", email, "ost12345", "L").execute().body();
    }

    /** Creates an invoice as ActivityPremium does and reports it paid as TagihanDetailActivity does. */
    private static void payInvoice(String userId) throws Exception {
        String api = MyApplication.getApiUrl();
        // The regex keeps only the digits after id_tagihan, quoted or not. If no match is found,
        // replaceAll leaves the whole reply as it is.
        String invoice = post(api + "action_premium.php?key=k&metode=3&siklus=0&user_id=" + userId + "&is_new=1", "")
                .replaceAll(".*\"id_tagihan\":\"?(\\d+).*", "$1");
        // The invoice is reported paid with a fixed receipt value for this user.
        String paid = post(api + "/action_paid_invoice.php", "powder=p&key=k&id_tagihan=" + invoice
                + "&bukti=GPA.1&user_id=" + userId);
        // The reply itself is the failure message, so a refusal shows what the server said.
        assertTrue(paid, paid.contains("\"status\":\"1\""));
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // With the \A delimiter, next() returns the whole body as one token; an empty body would
        // throw NoSuchElementException.
        return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
