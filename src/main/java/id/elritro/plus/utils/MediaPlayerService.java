/*
 * Plays a stored playlist of Music tracks by streaming each track's URL through MediaPlayer, and
 * exposes playback through a MediaSession, a media-style notification and a LocalBinder for
 * in-process clients. Notification buttons send action intents back to onStartCommand, which
 * passes them through the session's transport controls to the session callback, so taps and
 * external media controls reach the same pause, resume and skip methods. player, playlist,
 * currentIndex and currentMusic are shared by all of these, and every track change releases the
 * player and builds a new one that starts once asynchronous preparation ends. onStartCommand must
 * run first, since it loads the playlist and creates the session the callbacks need. Audio focus
 * changes, headphone unplugging and phone calls pause or resume playback.
 */
package id.elritro.plus.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.app.NotificationCompat.MediaStyle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bumptech.glide.Glide;

import id.elritro.plus.R;
import id.elritro.plus.activities.MyApplication;
import id.elritro.plus.models.Music;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MediaPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    /**
     * Selects which button the notification shows: PLAYING gets a pause button that sends
     * ACTION_PAUSE, PAUSED gets a play button that sends ACTION_PLAY.
     */
    public enum PlaybackState {
        PLAYING, PAUSED
    }

    /**
     * Actions carried by the notification buttons' intents back to this service; handleIntent
     * compares them ignoring case. createActionIntent builds intents for every action except
     * ACTION_STOP.
     */
    public static final String ACTION_PLAY = "id.elritro.app.audio.ACTION_PLAY";
    public static final String ACTION_PAUSE = "id.elritro.app.audio.ACTION_PAUSE";
    public static final String ACTION_PREVIOUS = "id.elritro.app.audio.ACTION_PREVIOUS";
    public static final String ACTION_NEXT = "id.elritro.app.audio.ACTION_NEXT";
    public static final String ACTION_STOP = "id.elritro.app.audio.ACTION_STOP";

    /**
     * Null before the first initPlayer and after a permanent audio focus loss; replaced by a new
     * instance on every track change.
     */
    private MediaPlayer player;

    private MediaSessionManager sessionManager;
    private MediaSessionCompat mediaSession;
    private MediaControllerCompat.TransportControls transportControls;

    /**
     * Playback position in milliseconds, recorded by pauseMedia and sought to by resumeMedia.
     */
    private int pausedPosition;

    /**
     * Shown as the notification's content text until a start intent supplies an ost_title extra.
     */
    private String ostTitle = "Unknow Album";

    /**
     * Track the player, metadata and notification describe; set to playlist.get(currentIndex)
     * whenever the index is in range.
     */
    private Music currentMusic;

    /**
     * Set only when a call pauses audio that was playing, so the end of the call resumes that
     * audio but never resumes audio the user had paused.
     */
    private boolean pausedForCall = false;

    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;

    private ArrayList<Music> playlist;
    /**
     * Position in playlist, -1 meaning no track chosen; every skip persists it through
     * MusicStorage.
     */
    private int currentIndex = -1;

    private final IBinder binder = new LocalBinder();

    /**
     * Binder for clients in the same process: they cast the IBinder from onBind and call
     * getService to reach the public control methods directly.
     */
    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            // Return this instance so clients can call public methods
            return MediaPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public Boolean is_playing()
    {
        Boolean isPlay = false;
        if(player.isPlaying()) isPlay = true;
        else isPlay = false;
        return isPlay;
    }

    /**
     * Runs at the end of a track and also after an error, because onError returns false. Advances
     * to the next track, wrapping to the first, then refreshes the metadata and the notification.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        skipToNext();
        updateMetadata();
        showNotification(PlaybackState.PLAYING);
    }

    /**
     * Receives ACTION_AUDIO_BECOMING_NOISY, sent when audio output leaves headphones, and pauses
     * so sound does not move to the speaker; the notification then offers play.
     */
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pauseMedia();
            showNotification(PlaybackState.PAUSED);
        }
    };

    /**
     * Switches to the index saved in MusicStorage. The playlist loaded by the last onStartCommand
     * is reused, not reloaded; before a start command has built the session it does nothing.
     */
    private BroadcastReceiver newAudioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // mediaSession is null until the first start command, and updateMetadata and
            // showNotification below need it.
            if (mediaSession == null) return;
            currentIndex = new MusicStorage(getApplicationContext()).loadAudioIndex();
            if (currentIndex != -1 && currentIndex < playlist.size()) {
                //index is in a valid range
                currentMusic = playlist.get(currentIndex);
            } else {
                stopSelf();
            }
            // The old player is stopped and released before initPlayer replaces the reference,
            // freeing its resources; the new one starts when preparation finishes in onPrepared.
            stopMedia();
            if (player != null) player.release();
            initPlayer();
            updateMetadata();
            showNotification(PlaybackState.PLAYING);
        }
    };

    /**
     * Registers the call listener and both receivers once per service instance, and onDestroy
     * removes each of them. Playback itself begins only in onStartCommand.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initPhoneStateListener();
        registerNoisyReceiver();
        registerNewAudioReceiver();
    }

    /**
     * Builds a fresh player for currentMusic with every callback routed to this service and
     * prepares it asynchronously, so streaming from the URL does not block the main thread;
     * onPrepared then starts it. currentMusic must be set first, and any earlier player should
     * already be released.
     */
    private void initPlayer() {
        player = new MediaPlayer();

        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnPreparedListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnInfoListener(this);

        player.reset();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            player.setDataSource(currentMusic.get_music_url());
        } catch (IOException e) {
            e.printStackTrace();
            // A source that cannot be set ends the service, and prepareAsync is skipped because
            // the player has nothing to prepare.
            stopSelf();
            return;
        }
        player.prepareAsync();
    }

    private void startPlayback() {
        if(!player.isPlaying()){
            player.start();
        }

    }

    /**
     * Stops only a playing player and leaves a paused one paused; callers follow it with release
     * before building a new player.
     */
    public void stopMedia() {
        if (player == null) return;
        if (player.isPlaying()) {
            player.stop();
        }
    }

    /**
     * The position is saved only when actually playing, so a second pause keeps the earlier
     * position. With no player (after a permanent focus loss) there is nothing to pause.
     */
    public void pauseMedia() {
        // Skips the pause when there is no player, and records the position only after a real
        // pause of playing audio.
        if (player == null) return;
        if (player.isPlaying()) {
            player.pause();
            pausedPosition = player.getCurrentPosition();
        }
    }

    /**
     * Duration and position are in milliseconds and fall back to 0 when there is no player, such
     * as after a permanent focus loss.
     */
    public int getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    public int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    /**
     * Seeks back to the position saved by pauseMedia before starting, and does nothing when
     * already playing or when there is no player. For example, pausing at 42000 ms and resuming
     * continues from 42000 ms.
     */
    public void resumeMedia() {
        if (player == null) return;
        if(!player.isPlaying()){
            player.seekTo(pausedPosition);
            player.start();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

    }

    /**
     * Only logs the error kind with its extra code. Returning false tells MediaPlayer the error
     * was not handled, so it then calls onCompletion, which moves on to the next track.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Log.d("MediaPlayer Error", "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.d("MediaPlayer Error", "MEDIA ERROR SERVER DIED " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.d("MediaPlayer Error", "MEDIA ERROR UNKNOWN " + extra);
                break;
        }
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    /**
     * Called once prepareAsync has finished; this is where a newly built player starts.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        startPlayback();
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // After a permanent loss the player was released, so it is rebuilt for
                // currentMusic and starts once prepared; otherwise a paused player starts again
                // from where it stopped. Full volume is restored in both cases, undoing any
                // ducking.
                if (player == null) initPlayer();
                else if (!player.isPlaying()) player.start();
                player.setVolume(1.0f, 1.0f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Permanent loss: the player is released and nulled, which the null checks in
                // pause, resume, stop, duration and position rely on.
                if (player == null) break;
                if (player.isPlaying()) player.stop();
                player.release();
                player = null;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Short loss: pause without releasing, so a later focus gain can simply start
                // again.
                if (player != null && player.isPlaying()) player.pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducking lowers both channels to 10% volume instead of pausing.
                if (player != null && player.isPlaying()) player.setVolume(0.1f, 0.1f);
                break;
        }
    }

    /**
     * Requests lasting focus for the music stream. The AudioManager stored here is the one
     * abandonAudioFocus and onDestroy use later. Returns true only when focus is granted at once.
     */
    private boolean requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        }
        return false;
    }

    private boolean abandonAudioFocus() {
        // Gives focus back; true when the system accepted the request.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    private AudioManager audioManager;

    /**
     * Creates the session once, using sessionManager as the already-done flag. The transport
     * controls come from the session's own controller, so commands sent through them reach the
     * callback set below. updateMetadata runs here, so currentMusic must already be set.
     */
    private void initMediaSession() throws RemoteException {
        if (sessionManager != null) return;
        sessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
        // Create a new MediaSession
        mediaSession = new MediaSessionCompat(getApplicationContext(), "AudioPlayer");
        //Get MediaSessions transport controls
        transportControls = mediaSession.getController().getTransportControls();
        //set MediaSession -> ready to receive media commands
        mediaSession.setActive(true);
        //indicate that the MediaSession handles transport control commands
        // through its callback
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        //Set mediaSession's MetaData
        updateMetadata();

        // Attach a callback to handle the playback requests
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            // Play and pause from the notification, a headset or the lock screen all arrive here
            // and switch the notification's button to match.
            @Override
            public void onPlay() {
                super.onPlay();
                resumeMedia();
                showNotification(PlaybackState.PLAYING);
            }

            @Override
            public void onPause() {
                super.onPause();
                pauseMedia();
                showNotification(PlaybackState.PAUSED);
            }

            // Skip callbacks also refresh metadata and the notification, because skipToNext and
            // skipToPrevious only change the track and the player.
            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                skipToNext();
                updateMetadata();
                showNotification(PlaybackState.PLAYING);
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                skipToPrevious();
                updateMetadata();
                showNotification(PlaybackState.PLAYING);
            }

            // Stop removes the notification and stops the service; onDestroy then frees the
            // player, the audio focus and the receivers.
            @Override
            public void onStop() {
                super.onStop();
                cancelNotification();
                stopSelf();
            }

            @Override
            public void onSeekTo(long position) {
                super.onSeekTo(position);
            }
        });
    }

    /**
     * Last album art loaded by showNotification; null until the first image load completes.
     */
    Bitmap albumArt = null;

    /**
     * Publishes the title and other details of currentMusic, with albumArt, to the session for the
     * lock screen and media controls. It needs both mediaSession and currentMusic and is called
     * after each track change.
     */
    private void updateMetadata() {

        // Update the current metadata
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentMusic.get_music_id())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, currentMusic.get_music_id())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentMusic.get_music_title())
                .build());
    }

    /**
     * Moves to the next track with wraparound: with 5 tracks, index 4 goes to 0 and index 2 goes
     * to 3. The new index is saved so a later start command resumes the same track, then the old
     * player is stopped and released and a new one prepared.
     */
    private void skipToNext() {

        if (currentIndex == playlist.size() - 1) {
            currentIndex = 0;
            currentMusic = playlist.get(currentIndex);
        } else {
            currentMusic = playlist.get(++currentIndex);
        }

        new MusicStorage(getApplicationContext()).storeAudioIndex(currentIndex);
        stopMedia();
        //release mediaPlayer; initPlayer builds a new one
        if (player != null) player.release();
        initPlayer();
    }

    /**
     * Mirror of skipToNext: with 5 tracks, index 0 wraps to 4 and index 3 goes to 2.
     */
    private void skipToPrevious() {

        if (currentIndex == 0) {
            currentIndex = playlist.size() - 1;
            currentMusic = playlist.get(currentIndex);
        } else {
            currentMusic = playlist.get(--currentIndex);
        }

        new MusicStorage(getApplicationContext()).storeAudioIndex(currentIndex);

        stopMedia();
        if (player != null) player.release();
        initPlayer();
    }

    /**
     * Builds and posts the media notification for currentMusic with previous, play/pause and next
     * buttons; posting again under the same id replaces the earlier one. It needs mediaSession,
     * whose token links the notification to the session.
     */
    private void showNotification(PlaybackState playbackState) {
        MyApplication.log("Try create notification!!");
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        PendingIntent pendingIntent = null;
        int icon = android.R.drawable.ic_media_pause;
        if (playbackState == PlaybackState.PLAYING) {
            pendingIntent = createActionIntent(ACTION_PAUSE);
            icon = android.R.drawable.ic_media_pause;
        } else if (playbackState == PlaybackState.PAUSED) {
            pendingIntent = createActionIntent(ACTION_PLAY);
            icon = android.R.drawable.ic_media_play;
        }

        BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.ic_launcher);

        // The image loads asynchronously into albumArt, scaled to 100 by 100 and center-cropped;
        // the notification built below uses whatever bitmap albumArt holds at that moment.
        Glide.with(this)
                .load(currentMusic.get_music_image())
                .asBitmap()
                .centerCrop()
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(100, 100) {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                        albumArt = resource;
                    }
                });

        NotificationCompat.Builder notificationBuilder = null;

        // The channel id must match the NotificationChannel created below for Android 8.0 and
        // later. Compact view indices 0, 1 and 2 refer to the three actions in the order they are
        // added.
        notificationBuilder = new NotificationCompat.Builder(this, "drakorid_notif_default")

                .setShowWhen(false)
                .setStyle(new MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2))
                .setColor(getResources().getColor(R.color.colorPrimaryDark))
                .setLargeIcon(albumArt)
                .setSmallIcon(android.R.drawable.stat_sys_headset)
                .setContentTitle(currentMusic.get_music_title())
                .setContentText(ostTitle)

                .addAction(android.R.drawable.ic_media_previous, "previous", createActionIntent(ACTION_PREVIOUS))
                .addAction(icon, "pause", pendingIntent)
                .addAction(android.R.drawable.ic_media_next, "next", createActionIntent(ACTION_NEXT));

        // Android 8.0 and later show the notification only in a channel. Creating a channel whose
        // id already exists makes no duplicate, so this can run on every update. Sound and
        // vibration are off, so track changes stay silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel("drakorid_notif_default", "Music Notifications", NotificationManager.IMPORTANCE_DEFAULT);

            notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

            notificationChannel.setDescription("Music Default Example App");

            notificationChannel.enableLights(false);

            notificationChannel.setLightColor(Color.RED);

            notificationChannel.enableVibration(false);

            notificationChannel.setSound(null, null);

            notificationManager.createNotificationChannel(notificationChannel);
        }
        // cancelNotification uses the same id, so both refer to one notification.
        notificationManager.notify(10192, notificationBuilder.build());
    }


    /**
     * Wraps an action in an intent addressed to this service, so a tap arrives in onStartCommand.
     * Each action has its own request code from 0 to 3, keeping the four PendingIntents distinct;
     * any other action, including ACTION_STOP, returns null.
     */
    private PendingIntent createActionIntent(String action) {
        Intent i = new Intent(this, MediaPlayerService.class);
        PendingIntent pendingIntent = null;
        switch (action) {
            case ACTION_PLAY:
                i.setAction(ACTION_PLAY);
                pendingIntent = PendingIntent.getService(this, 0, i, 0);
                break;
            case ACTION_PAUSE:
                i.setAction(ACTION_PAUSE);
                pendingIntent = PendingIntent.getService(this, 1, i, 0);
                break;
            case ACTION_NEXT:
                i.setAction(ACTION_NEXT);
                pendingIntent = PendingIntent.getService(this, 2, i, 0);
                break;
            case ACTION_PREVIOUS:
                i.setAction(ACTION_PREVIOUS);
                pendingIntent = PendingIntent.getService(this, 3, i, 0);
                break;
        }
        return pendingIntent;
    }

    /**
     * Routes a button action through the session's transport controls instead of the player, so
     * notification taps and external media controls share the callbacks in initMediaSession. An
     * intent without an action, such as a plain start, does nothing here.
     */
    private void handleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) return;
        String action = intent.getAction();
        if (action.equalsIgnoreCase(ACTION_PLAY)) {
            transportControls.play();
        } else if (action.equalsIgnoreCase(ACTION_PAUSE)) {
            transportControls.pause();
        } else if (action.equalsIgnoreCase(ACTION_NEXT)) {
            transportControls.skipToNext();
        } else if (action.equalsIgnoreCase(ACTION_PREVIOUS)) {
            transportControls.skipToPrevious();
        } else if (action.equalsIgnoreCase(ACTION_STOP)) {
            transportControls.stop();
        }
    }

    /**
     * The intent is null when the system restarts the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The ost_title extra changes the notification text from the next showNotification call
        // on.
        if(intent != null && intent.hasExtra("ost_title")) ostTitle = intent.getStringExtra("ost_title");
        try {
            //Load the playlist and the current index
            MusicStorage storage = new MusicStorage(getApplicationContext());
            // Every start command reloads the playlist and index from MusicStorage. If loadAudio
            // returns null, the size check throws and the catch stops the service, as an
            // out-of-range index does.
            playlist = storage.loadAudio();
            currentIndex = storage.loadAudioIndex();

            if (currentIndex != -1 && currentIndex < playlist.size()) {
                //index is in a valid range
                currentMusic = playlist.get(currentIndex);
            } else {
                stopSelf();
            }
        } catch (NullPointerException e) {
            stopSelf();
        }
        // With no track to play, only the stop above is left to do.
        if (currentMusic == null) return START_NOT_STICKY;

        //Request audio focus
        if (requestAudioFocus() == false) {
            //Could not gain focus
            stopSelf();
        }

        // The session, the first player and the first notification are set up only on the first
        // start; later start commands, such as notification taps, skip this and only dispatch
        // their action.
        if (sessionManager == null) {
            try {
                initMediaSession();
                initPlayer();
            } catch (RemoteException e) {
                e.printStackTrace();
                stopSelf();
            }
            showNotification(PlaybackState.PLAYING);
        }
        handleIntent(intent);

        // Returns Service's default restart mode; after a system restart the intent is null, which
        // the checks above and handleIntent allow for.
        return super.onStartCommand(intent, flags, startId);
    }

    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);
        notificationManager.cancel(10192); // notificationId is a unique int for each notification that you must define
    }

    /**
     * Listens for the app's broadcast that selects a new track; the receiver reads the new index
     * from MusicStorage.
     */
    private void registerNewAudioReceiver() {
        IntentFilter filter = new IntentFilter("id.elritro.plus.PlayNewAudio");
        registerReceiver(newAudioReceiver, filter);
    }

    private void registerNoisyReceiver() {
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyReceiver, filter);
    }

    /**
     * Pauses for a ringing or active call and resumes when the phone returns to idle, but only
     * audio this listener paused, as tracked by pausedForCall.
     */
    private void initPhoneStateListener() {
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (player != null && player.isPlaying()) {
                            pauseMedia();
                            pausedForCall = true;
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (player != null && pausedForCall) {
                            pausedForCall = false;
                            resumeMedia();
                        }
                        break;
                }
            }
        };
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Frees the player, gives up audio focus, stops call listening, removes the notification,
     * unregisters both receivers registered in onCreate and clears the cached playlist.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            stopMedia();
            player.release();
        }
        // audioManager is set only by requestAudioFocus, so it stays null if the service never
        // handled a start command.
        if (audioManager != null) abandonAudioFocus();
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        cancelNotification();

        unregisterReceiver(noisyReceiver);
        unregisterReceiver(newAudioReceiver);
        //clear cached playlist
        new MusicStorage(getApplicationContext()).clearCachedAudioPlaylist();
    }

    /**
     * Downloads and decodes an image synchronously over HTTP, so it must not run on the main
     * thread. Returns null on any failure, including a malformed URL or undecodable data, and
     * disconnects in finally whenever a connection was opened.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            MyApplication.log("get icon music : "+imageUrl);
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
