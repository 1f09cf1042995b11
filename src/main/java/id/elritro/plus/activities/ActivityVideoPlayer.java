/*
 * Full-screen video player. It reads the stream URL and title from the starting Intent, plays them
 * in the GiraffePlayer2 VideoView and reports the screen to analytics under that title. The back
 * key needs two presses within two seconds to close the screen.
 */
package id.elritro.plus.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import id.elritro.plus.R;

import tcking.github.com.giraffeplayer2.VideoInfo;
import tcking.github.com.giraffeplayer2.VideoView;

public class ActivityVideoPlayer extends AppCompatActivity {
    String fileName;
    String streamUrl;
    Context context = this;
    Bundle analyticsBundle = new Bundle();
    String cookies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        Intent starterIntent = getIntent();
        cookies = starterIntent.getStringExtra("cookies");
        // The "streaming" extra must be present, because Uri.parse throws on a null string.
        streamUrl = starterIntent.getStringExtra("streaming");
        fileName = starterIntent.getStringExtra("file_name");

        VideoInfo options = new VideoInfo(Uri.parse(streamUrl))
                .setTitle(fileName)
                .setShowTopBar(true)
                .setPortraitWhenFullScreen(true);

        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.videoInfo(options);

        // Enters full screen before playback starts.
        videoView.getPlayer().toggleFullScreen();

        videoView.getPlayer().start();

        this.sendScreenView();
    }

    private void sendScreenView() {
        fillAnalyticsParams();
        MyApplication.tracker.setScreenName("Streaming RTMP : " + fileName);
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        MyApplication.logFacebookEventWithBundle("Streaming RTMP", analyticsBundle, this);
        MyApplication.logFirebaseEvent("Streaming RTMP", fileName);
    }

    /**
     * Adds the title to the session user fields; calling it again on the same bundle overwrites
     * these keys.
     */
    public void fillAnalyticsParams() {
        String userId = MyApplication.userId;
        String userEmail = MyApplication.userEmail;
        String userName = MyApplication.userName;
        analyticsBundle.putString("user_id", userId);
        analyticsBundle.putString("user_name", userName);
        analyticsBundle.putString("user_email", userEmail);
        analyticsBundle.putString("movie_title", fileName);
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * Starts at zero, so the first press always shows the toast.
     */
    private long lastBackPressTime = 0;
    /**
     * Example: a press at time t sets the mark to t. A press at t+1500 ms finds t not below
     * t+1500-2000, so the screen finishes. A press at t+2500 ms finds t below t+500, so it only
     * shows the toast again and resets the mark.
     */
    public void handleBackPress() {
        // a second back press within two seconds closes the player
        if (this.lastBackPressTime < System.currentTimeMillis() - 2000) {
            Toast.makeText(this, "Press again to close video", Toast.LENGTH_SHORT).show();
            this.lastBackPressTime = System.currentTimeMillis();
            return;
        }
        finish();
    }
}
