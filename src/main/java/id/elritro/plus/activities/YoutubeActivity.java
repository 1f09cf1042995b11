/*
 * Plays one YouTube video full screen in landscape. onCreate turns the "url" extra into an https
 * URL and starts player initialization with the app's API key, and on success the video id taken
 * from that URL is loaded. A recoverable setup error shows the library's error dialog with request
 * code 999, and its result triggers another initialization. Back needs two presses within two
 * seconds to close.
 */
package id.elritro.plus.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import id.elritro.plus.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener{
	
	 private YouTubePlayerView playerView;
	 String videoId;
	 String videoUrl;
	 Uri uri;
	 /**
	  * Read once, when the activity object is constructed.
	  */
	 String apiKey = MyApplication.youtubeApiKey;
	 private long lastBackPress;

	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    lastBackPress = 0;
		super.onCreate(savedInstanceState);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	      WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	    setContentView(R.layout.activity_youtube);
	    videoUrl = this.getIntent().getStringExtra("url");
	    videoUrl = videoUrl.replace("yt://", "https://");
	    uri = Uri.parse(videoUrl);
	    playerView = (YouTubePlayerView) findViewById(R.id.youtube_player);
	    playerView.initialize(apiKey, this);
	  }
	  
	  @Override
	  public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
	   boolean wasRestored) {
	    // When the player restored its own state the video is not loaded again, so it does not
	    // restart.
	    if (!wasRestored) {
	    	videoId = extractVideoId(videoUrl);
	      player.setFullscreen(true);
	      player.loadVideo(videoId);
	    }
	  }

	  @Override
	  public void onInitializationFailure(YouTubePlayer.Provider provider,
	   YouTubeInitializationResult result) {
	    if (result.isUserRecoverableError()) {
	      result.getErrorDialog(this, 999).show();
	    } else {
	      String errorMessage =
	        String.format("There was an error initializing the YouTubePlayer (%1$s)",
	          result.toString());
	      Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
	    }
	  }

	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    // 999 matches the request code passed to getErrorDialog above.
	    if (requestCode == 999) {
	      playerView.initialize(apiKey, this);
	    }
	  }
	  
	  
	  public static String extractVideoId(String ytUrl) {
	        String vId = "";

	        if (ytUrl != null && ytUrl.trim().length() > 0 && ytUrl.startsWith("http")) {

	            String pattern = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
	            Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
	            Matcher matcher = compiledPattern.matcher(ytUrl);
	            if (matcher.matches()) {
	                vId = matcher.group(7);
	                if (!(vId != null && vId.length() == 11)) {
	                    vId = "";
	                }
	            }

	            if (!vId.equalsIgnoreCase("")) {
	                return vId;
	            }
	        }

	        return "";
	    }
	  
	  @Override
		public void onBackPressed() {
		   handleBackPress();
		}
		
		public void handleBackPress(){
			// lastBackPress starts at 0, so the first press shows the toast. A second press 1500
			// ms later finishes, while one 2500 ms later only shows the toast again and restarts
			// the window.
			if (System.currentTimeMillis() - lastBackPress > 2000) {
			    Toast.makeText(this, "Press again to close video", Toast.LENGTH_SHORT).show();
			    lastBackPress = System.currentTimeMillis();
			} 
			else {
			    finish();
			}
		}
}
