/*
 * Shows one soundtrack's detail screen. It reads the soundtrack fields from the launching Intent,
 * fills the header, and fetches the track list with Retrofit into a MusicAdapter and a local
 * playlist, which is then copied into MusicStorage. Playback runs in MediaPlayerService: while the
 * service is not bound, a play request stores the chosen index, then starts and binds the service;
 * once bound, a new choice stores the index and sends the Broadcast_PLAY_NEW_AUDIO broadcast. The
 * bound flag is saved across recreation so the service can be bound again. When ads are enabled,
 * an interstitial is loaded at most once per 90-second window, with the last time kept in
 * SharedPreferences.
 */
package id.elritro.plus.activities;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.analytics.HitBuilders;

import id.elritro.plus.R;
import id.elritro.plus.adapters.MusicAdapter;
import id.elritro.plus.api.ApiClient;
import id.elritro.plus.callbacks.MusicCallback;
import id.elritro.plus.models.Music;
import id.elritro.plus.utils.AppUtils;
import id.elritro.plus.utils.MediaPlayerService;
import id.elritro.plus.utils.MusicStorage;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OstDetailActivity extends AppCompatActivity {

    /**
     * Points at this activity so anonymous callbacks can use it for toasts and drawables without
     * qualifying the outer class.
     */
    private final Context context = this;
    /**
     * Toggled only by the buttonAudio handler, and onDestroy reads it to decide whether to stop
     * the song; the list taps and the FAB use the separate playing flag.
     */
    private Boolean audioPlaying = false;
    private Boolean audioStarted = false;
    @BindView(R.id.ost_title)
    TextView l_ost_title;
    @BindView(R.id.ost_image)
    ImageView l_ost_image;
    @BindView(R.id.musicArt)
    ImageView l_musicArt;
    @BindView(R.id.ost_hits)
    TextView l_ost_hits;
    @BindView(R.id.ost_favorited)
    TextView l_ost_fav;
    private String ostId;
    private String ostTitle;
    private String ostImage;
    private String ostHits;
    private String ostCategory;
    @BindView(R.id.title_music_player)
    TextView title_music_player;
    @BindView(R.id.buttonAudio)
    ImageView buttonAudio;
    @BindView(R.id.seekbar)
    SeekBar seekbar;
    @BindView(R.id.rl_player)
    RelativeLayout rl_player;
    private RecyclerView recyclerView;
    @BindView(R.id.pb_load_music)
    ProgressBar pb_load_music;
    private CollapsingToolbarLayout collapsingToolbar;
    private MediaPlayer mediaPlayer;
    private MusicAdapter musicAdapter;
    private List<Music> musicList;
    /**
     * Track count reported by the server, not the adapter size. Zero makes btn_play show an alert
     * instead of playing, and cacheMusicPlaylist copies this many entries.
     */
    private int musicCount = 0;
    private int lastIndex = 0;
    /**
     * Every received track in arrival order, so its positions match the adapter positions and the
     * index stored for the service.
     */
    private List<Music> playlist = new ArrayList<>();
    private Handler handler = new Handler();
    private Call<MusicCallback> musicCall = null;
    private MediaPlayerService playerService;
    /**
     * Becomes true only in onServiceConnected, so it stays false between startService and the
     * connection; playTrack uses it to choose between starting the service and broadcasting.
     */
    boolean serviceBound = false;
    private Boolean playing = false;

    /**
     * Sent with no extras; the track to play is passed by writing its index to MusicStorage first.
     */
    public static final String Broadcast_PLAY_NEW_AUDIO = "id.elritro.plus.PlayNewAudio";
    private FloatingActionButton playFab;
    private MusicStorage audioStorage;

    // popad
    private Boolean showPopAd;
    /**
     * Minimum gap between interstitials; showPopAdIfDue turns it into milliseconds, 90 * 1000 =
     * 90000.
     */
    private int popAdIntervalSeconds = 90;
    /**
     * Placeholder start value, replaced by the stored time whenever the preference exists.
     */
    private Long lastPopAdShown = System.currentTimeMillis();
    private InterstitialAd interstitialAd;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String IS_PREMIUM = "is_premium";
    /**
     * Handed to the adapter in setupRecyclerView; nothing in this class changes it.
     */
    public String premium="no";
    private String popAdNetwork;
    private String userId;
    private String interstitialPlacementId = MyApplication.fbInterstitial2Id;

    private String bannerPlacementId = MyApplication.fbNative1Id;
    private AdView adView;

    private String nativePlacementId = MyApplication.fbNative2Id;
    private int ostIdNumber;
    private Context activityContext = this;
    Bundle trackingParams = new Bundle();
    String baseUrl;
    String apiKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_ost);
        ButterKnife.bind(this);

        // get sharepref
        preferences = getSharedPreferences("MY_DATA_ELRITRO_ID_PLUS", Context.MODE_PRIVATE);
        // get api url
        baseUrl = MyApplication.getApiUrl();
        apiKey = MyApplication.getApiKey();
        editor = preferences.edit();

        Intent i = getIntent();
        ostId = i.getStringExtra("ost_id");
        ostTitle = i.getStringExtra("ost_title");
        ostImage = i.getStringExtra("ost_image");
        ostHits = i.getStringExtra("ost_hits");
        ostCategory = i.getStringExtra("ost_category");
        audioStorage = new MusicStorage(getApplicationContext());
        // The ost_id extra must be a decimal integer string; on null or other text parseInt throws
        // NumberFormatException and onCreate stops here.
        ostIdNumber = Integer.parseInt(ostId);

        l_ost_title.setText(ostTitle);
        l_ost_hits.setText(ostHits+" people already listen this ost");

        // Toolbar
        loadImage(l_ost_image, ostImage);
        setupToolbar();
        playFab = findViewById(R.id.btn_play);
        playFab.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_white2));

        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Hides the FAB once the bar is fully collapsed: with a scroll range of 300, an
                // offset of -300 gives 300 >= 300 and hides it, while -299 shows it.
                if (Math.abs(verticalOffset)>=appBarLayout.getTotalScrollRange()){
                    playFab.hide();
                }else {
                    playFab.show();
                }
            }
        });


        setupRecyclerView();

        seekbar.setClickable(true);
        seekbar.setPadding(0,0,0,0);

        // jika ads aktif
        if (MyApplication.showAds){
            // Can write the interstitial time and network toggle to preferences before loading an
            // ad.
            showPopAdIfDue();
            prepareBannerAd();
            prepareInlineAd();
            prepareNativeAd();
        }

        // May start WelcomeActivity and finish this one; finish does not end onCreate, so
        // trackScreenView below still runs.
        initUserData();
        trackScreenView();

    }

    private void trackScreenView() {
        MyApplication.tracker.setScreenName("OST Detail "+ostTitle);
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        MyApplication.logFacebookEventWithBundle("OST Detail", trackingParams, this);
        // hit ke api
        String url_hit = baseUrl+"/hit_ost.php?key="+apiKey+"&ost_id="+ostId;
        MyApplication.sendVolleyRequest(url_hit, OstDetailActivity.this.context);
    }

    public void initUserData(){
        userId = MyApplication.userId;
        String user_email = MyApplication.userEmail;
        String user_name = MyApplication.userName;
        trackingParams.putString("user_id", userId);
        trackingParams.putString("user_name", user_name);
        trackingParams.putString("user_email", user_email);
        trackingParams.putString("ost_title", ostTitle);

        // The literal "0" marks a missing user; userId must not be null, since equals is called on
        // it.
        if (userId.equals("0")){
            Intent intent = new Intent(activityContext, WelcomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        musicList = new ArrayList<>();

        final GridLayoutManager layoutManager = new GridLayoutManager(OstDetailActivity.this, 1);
        recyclerView.setLayoutManager(layoutManager);
        // One column with 1dp spacing, converted to pixels for the current screen density.
        int spacingInPixels = dpToPx(1);
        recyclerView.addItemDecoration(new AppUtils.GridSpacingItemDecoration(1, spacingInPixels, true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        musicAdapter = new MusicAdapter(OstDetailActivity.this, musicList, recyclerView, premium);
        recyclerView.setAdapter(musicAdapter);

        musicAdapter.setOnItemClickListener(new MusicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Music m, int pos) {
                // pos is the adapter position, which lines up with playlist, so the index stored
                // for the service names the same track that was tapped.
                OstDetailActivity.this.playTrack(pos);
                playing = true;

                // play fab setimage icon
                playFab.setImageDrawable(ContextCompat.getDrawable(OstDetailActivity.this.context, R.drawable.ic_pause_white2));

            }
        });

        // Starts the network load only after the adapter exists, since the response is appended to
        // it.
        loadMusicList(ostId);

    }

    private void loadMusicList(String ostId){
        // Asynchronous; Retrofit on Android delivers the callbacks below on the main thread, so
        // they can touch views directly.
        musicCall = ApiClient.createService().getSongOst("key", ostId);
        musicCall.enqueue(new Callback<MusicCallback>() {
            @Override
            public void onResponse(Call<MusicCallback> call, Response<MusicCallback> response) {
                MusicCallback mp_callback = response.body();
                // Needs a non-null body and status "1"; Retrofit returns a null body for non-2xx
                // responses, so server errors reach the else branch too.
                if (mp_callback != null && mp_callback.status.equals("1")){
                    OstDetailActivity.this.musicCount = mp_callback.count;
                    OstDetailActivity.this.addMusicToList(mp_callback.music_list);
                    // Must follow addMusicToList, because the cache is built from playlist.
                    OstDetailActivity.this.cacheMusicPlaylist();
                    OstDetailActivity.this.pb_load_music.setVisibility(View.GONE);
                }else {
                    OstDetailActivity.this.pb_load_music.setVisibility(View.GONE);
                    Toast.makeText(OstDetailActivity.this.context, "Sorry!, we can't load music list from our database... please check your internet connection!!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<MusicCallback> call, Throwable t) {
                OstDetailActivity.this.pb_load_music.setVisibility(View.GONE);
                Toast.makeText(OstDetailActivity.this.context, "Sorry!, we can't load music list from our database... please check your internet connection!!", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void addMusicToList(List<Music> m){
        // Adapter and playlist are appended together so their positions stay in step.
        musicAdapter.addMusic(m);
        playlist.addAll(m);
    }

    /**
     * Copies the first musicCount playlist entries into new Music objects of four fields, so it
     * expects the server count not to exceed the items received. The old cache is cleared before
     * storing, so storage holds only this soundtrack's list.
     */
    private void cacheMusicPlaylist(){
        ArrayList<Music> m_list = new ArrayList<>();
        for (int i = 0; i < musicCount; i++){
            m_list.add(new Music(
                    playlist.get(i).get_music_id(),
                    playlist.get(i).get_music_title(),
                    playlist.get(i).get_music_image(),
                    playlist.get(i).get_music_url()
            ));
        }
        audioStorage.clearCachedAudioPlaylist();
        audioStorage.storeAudio(m_list);
    }

    // setup toolbar
    public void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null){
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.music2_toolbar_gradient));
        }
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(ostTitle);
        // The expanded title is made transparent so the name shows only in the collapsed bar; the
        // header TextView shows it while expanded.
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, android.R.color.transparent));
    }

    // load image
    private void loadImage(ImageView l, String url){
        // A thumbnail at 1% of full size is drawn first, then replaced by the full center-cropped
        // image with a cross-fade.
        Glide.with(this).load(url).thumbnail(0.01f).centerCrop().crossFade().into(l);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public int dpToPx(int dp) {
        Resources r = getResources();
        // Example: at density 2.0, 1dp gives 2.0 and rounds to 2px; at 1.5 it gives 1.5 and rounds
        // to 2px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @OnClick(R.id.buttonAudio)
    public void click_buttonAudio(){
        // The song plays in the bound service, as for btn_play; before it connects there is none.
        if (playerService == null) return;
        // Pausing resets both buttons to play icons. Resuming first sets the seekbar range and
        // position from the service so the bar matches the song.
        if (audioPlaying){
            playerService.pauseMedia();
            buttonAudio.setImageDrawable(ContextCompat.getDrawable(OstDetailActivity.this, R.drawable.ic_play_white));
            playFab.setImageDrawable(ContextCompat.getDrawable(OstDetailActivity.this, R.drawable.ic_play_white2));
            audioPlaying = false;
        }else{
            buttonAudio.setImageDrawable(ContextCompat.getDrawable(OstDetailActivity.this, R.drawable.ic_pause_white));
            playFab.setImageDrawable(ContextCompat.getDrawable(OstDetailActivity.this, R.drawable.ic_pause_white2));
            seekbar.setMax(playerService.getDuration());
            seekbar.setProgress(playerService.getCurrentPosition());
            playerService.resumeMedia();
            audioStarted = true;
            audioPlaying = true;
        }
    }

    @OnClick(R.id.btn_play)
    public void click_btn_play(){
        // After recreation serviceBound is restored and the service is bound again; until that
        // connects, playerService is null and neither pause nor resume runs here.
        if (serviceBound){

            if (playerService != null) {
                if (playing) {
                    playerService.pauseMedia();
                    MyApplication.logFirebaseEvent("btn ost play", "pause");
                    playing = false;
                    playFab.setImageDrawable(ContextCompat.getDrawable(OstDetailActivity.this, R.drawable.ic_play_white2));
                }else {
                    playerService.resumeMedia();
                    MyApplication.logFirebaseEvent("btn ost play", "play");
                    playing = true;
                    playFab.setImageDrawable(ContextCompat.getDrawable(OstDetailActivity.this, R.drawable.ic_pause_white2));
                }
            }
        }else {
            // Not bound yet, so this is the first play of the screen and it starts from track 0.
            MyApplication.logFirebaseEvent("btn ost play", "play_firts");
            // Zero means the list has not arrived or failed to load.
            if (musicCount != 0){
                playTrack(0);
                playing = true;
                playFab.setImageDrawable(ContextCompat.getDrawable(OstDetailActivity.this, R.drawable.ic_pause_white2));

            }else {
                OstDetailActivity.alert("Sorry!... We can't load Music! please check your internet connection", OstDetailActivity.this);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On a configuration change the service and its song go on for the new instance.
        if (audioPlaying && !isChangingConfigurations()){
            playerService.stopMedia();
        }

        if (adView != null) {
            adView.destroy();
        }

        // Unbinding happens whenever bound; the service is stopped only on a real finish, so a
        // configuration change keeps it running.
        if (serviceBound){
            unbindService(serviceConnection);
            if (!isChangingConfigurations()) stopService(new Intent(OstDetailActivity.this, MediaPlayerService.class));
        }
    }

    // save service state when closed activity
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the bound flag is saved; onRestoreInstanceState uses it to bind again.
        savedInstanceState.putBoolean("ServiceState", serviceBound);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        serviceBound = savedInstanceState.getBoolean("ServiceState");
        // playerService remains null until onServiceConnected runs, so the click handlers check it
        // before use.
        if (serviceBound) bindService(new Intent(this, MediaPlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void playTrack(int i){

        if (!serviceBound){
            // The index is written before startService so it is already in storage when the
            // service starts.
            audioStorage.storeAudioIndex(i);
            Intent playerIntent = new Intent(OstDetailActivity.this, MediaPlayerService.class);
            playerIntent.putExtra("ost_title", ostTitle);
            startService(playerIntent);
            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }else {
            // store data in sharepref
            audioStorage.storeAudioIndex(i);
            // send broadcast to service
            Intent broadcastIntent = new Intent(Broadcast_PLAY_NEW_AUDIO);
            // The broadcast carries no index; its receiver has to read the one just stored.
            OstDetailActivity.this.sendBroadcast(broadcastIntent);
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service to return its LocalBinder, which only works when the
            // service runs in this process.
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            playerService = binder.getService();
            serviceBound = true;
            Toast.makeText(OstDetailActivity.this, "Load Music... Check Notification for control your music player!", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the flag but keeps playerService, so the next playTrack starts and binds the
            // service again.
            serviceBound = false;
        }
    };

    private void showPopAdIfDue(){
        long showAdTime = System.currentTimeMillis();
        // Example: last shown at T, now T + 100000 ms; 100000 > 90000, so the ad is due.
        long showAdIntervalMiliSeconds = popAdIntervalSeconds * 1000;

        if (preferences.contains("last_popad_show")){
            lastPopAdShown = preferences.getLong("last_popad_show", System.currentTimeMillis());
            // jika sudah lebih dari 90 detik
            if (showAdTime - lastPopAdShown > showAdIntervalMiliSeconds) {
                showPopAd = true;
            }else {
                showPopAd = false;
            }
        }else {
            // No stored time means no interstitial has been recorded on this device, so one is
            // shown.
            showPopAd = true;
        }

        if (showPopAd){
            // The time is saved before loading, so a load that fails still starts a new 90-second
            // window; commit writes synchronously.
            editor.putLong("last_popad_show", showAdTime);
            editor.commit();
            chooseAdNetwork();
        }

        OstDetailActivity.give_tag("last_popad_show "+ lastPopAdShown);
        OstDetailActivity.give_tag("waktusekarang "+ showAdTime);
        OstDetailActivity.give_tag("show_popad "+ showPopAd);
        OstDetailActivity.give_tag("waktusekarang - last_popad_show "+ (showAdTime - lastPopAdShown));
    }

    private void chooseAdNetwork(){
        // Each due call loads the same interstitial for either known value and flips the stored
        // one; any other stored value loads nothing and is left unchanged.
        popAdNetwork = preferences.getString("popad_admob_or_fa", "admob");
        if (popAdNetwork.equals("admob")){
            loadInterstitialAd();
            editor.putString("popad_admob_or_fa", "fa");
            editor.commit();
        }else if (popAdNetwork.equals("fa")){
            loadInterstitialAd();
            editor.putString("popad_admob_or_fa", "admob");
            editor.commit();
        }
    }

    private void loadInterstitialAd(){
        interstitialAd = new InterstitialAd(getApplicationContext(), interstitialPlacementId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Shown as soon as it loads; the other listener methods are empty, so a load error
                // only means no ad this time.
                interstitialAd.show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {}

            @Override
            public void onInterstitialDisplayed(Ad ad) {}

            @Override
            public void onInterstitialDismissed(Ad ad) {}

            @Override
            public void onLoggingImpression(Ad ad) {}

            @Override
            public void onAdClicked(Ad ad) {}
        });
        interstitialAd.loadAd();
    }

    @OnClick(R.id.btn_download_apk)
    public void btn_download_apk(){
        MyApplication.logFirebaseEvent("btn ost download apk", MyApplication.userId);
        String google_play_url = "market://details?id=id.elritro.ost";
        try {
            // Tries the market scheme first; if no installed app handles it, the catch opens the
            // web store page instead.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(google_play_url)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=id.elritro.ost")));
        }
    }

    private void prepareBannerAd(){

    }

    private void prepareInlineAd(){


    }

    private void prepareNativeAd(){



    }

    // alert
    public static void alert(String message, Context c){
        // The OK button has a null listener, so tapping it only dismisses the dialog.
        AlertDialog.Builder d = new AlertDialog.Builder(c);
        d.setMessage(message);
        d.setPositiveButton("OK",null);
        d.create().show();
    }

    public static void give_tag(String message){
        // Debug-level logging under a fixed tag, used for the ad timing values.
        Log.d("TAG Drakorid", message);
    }
}
