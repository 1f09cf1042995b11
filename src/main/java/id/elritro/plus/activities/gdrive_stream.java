/*
 * Streams a video from an intent URL in a full-screen landscape VideoView, sending the intent's
 * cookie string as a Cookie header. The playback position is kept in resumePosition across pause
 * and resume, and in saved state across recreation, and both the prepared listener and onResume
 * seek back to it. A runnable on the handler polls the position every second to show or hide the
 * buffering and resume spinners. When ads are enabled, a banner is shown with a 30-second
 * countdown and then hidden. Screen analytics are sent while the video is set up.
 */
package id.elritro.plus.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;

import id.elritro.plus.R;
import id.elritro.plus.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class gdrive_stream extends Activity {

	VideoView videoView;
	LinearLayout adContainer;
	private com.facebook.ads.AdView fbInterstitialAd, fbBannerAd;
	private AdView adView;
	/**
	 * Written in onSaveInstanceState and read back from the "position" key in onCreate.
	 */
	public int savedPosition = 0;
	final Handler handler = new Handler();
	/**
	 * lastPosition is the position seen at the previous buffer check; resumePosition is where
	 * playback should continue, in milliseconds.
	 */
	private int lastPosition = 0, resumePosition = 0;
	private String currentUrl, fileName, cookies, streamUrl;
	private long lastBackPress;
	Bundle analyticsParams = new Bundle();
	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer);
		// savedInstanceState is null on first launch, leaving both positions at 0.
		if (savedInstanceState != null) {
			savedPosition = savedInstanceState.getInt("position");
			resumePosition = savedPosition;
		}
		Intent intent = getIntent();
		cookies = intent.getStringExtra("cookies");
		streamUrl = intent.getStringExtra("streaming");
		fileName = intent.getStringExtra("file_name");
		// The extras are read before setupVideo because trackScreen and the header map use
		// fileName and cookies.
		currentUrl = streamUrl;
		setupVideo();
		if (MyApplication.showAds) {
			setupAds();
		}
	}



	private void setupVideo(){
		lastBackPress = 0;
		trackScreen();
		Map<String,String> mapHeaders = new HashMap<>();
		mapHeaders.put("Cookie",cookies);
		videoView = (VideoView) findViewById(R.id.VideoView);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		try {
			MediaController mediaController = new MediaController(this);
			mediaController.setAnchorView(videoView);
			Uri video = Uri.parse(currentUrl);
			videoView.setMediaController(mediaController);
			// The VideoView overload taking headers is used only from Lollipop on. Older devices
			// get the URI without the Cookie header, and see the alert unless the cookie string
			// contains the given text.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				videoView.setVideoURI(video, mapHeaders);
			} else {
				if(!cookies.contains("streamku.example")){
					showAlert("Kami mohon maaf... sepertinya smartphone kamu tidak support untuk menggunakan fitur ini, versi minimal android kamu harus Lolipop ke atas");
				}
				videoView.setVideoURI(video);
			}
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		}

		// Starts the buffer check at once. From then on it re-posts itself every second until
		// onDestroy removes it.
		handler.postDelayed(bufferChecker, 0);

		// Without ads the countdown label is hidden at once, since setupAds never runs to update
		// or hide it.
		if(!MyApplication.showAds) {
			findViewById(R.id.adhilang).setVisibility(View.GONE);
		}
		videoView.requestFocus();
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				findViewById(R.id.loading_vid).setVisibility(View.GONE);
				// resumePosition is 0 on first start, so playback begins at the start. After a
				// pause it holds the millisecond position recorded in onPause, after a recreation
				// the one saved in onSaveInstanceState.
				videoView.seekTo(resumePosition);
				videoView.start();
			}
		});
	}

	private void setupAds(){
		MobileAds.initialize(context,MyApplication.admobId);
		adContainer = (LinearLayout) findViewById(R.id.fb_banner_container);
		fbBannerAd = new com.facebook.ads.AdView(this, MyApplication.fbBanner1Id, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
		adView = new AdView(context);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(MyApplication.admobBannerId);
		AppUtils.showBannerAd(context,adContainer,fbBannerAd,adView);
		// Counts 30 seconds in 1-second ticks; for example millisUntilFinished 29000 shows "29".
		// On finish both the countdown label and the banner container are hidden.
		new CountDownTimer(30000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				Log.i("ContentValues", "Sikit lagi : " + millisUntilFinished);
				String secondsLeft = Long.toString(millisUntilFinished / 1000);
				((TextView)findViewById(R.id.adhilang)).setText(secondsLeft);
			}

			@Override
			public void onFinish() {
				Log.i("ContentValues", "Hilahlah");
				findViewById(R.id.adhilang).setVisibility(View.GONE);
				adContainer.setVisibility(View.GONE);
			}

		}.start();
	}

	private void trackScreen() {
		// analyticsParams must be filled here before the bundle is passed to
		// logFacebookEventWithBundle below.
		addUserParams();
		MyApplication.tracker.setScreenName("Streaming Movie : " + fileName);
		MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
		MyApplication.logFacebookEventWithBundle("Streaming Movie", analyticsParams, this);
		MyApplication.logFirebaseEvent("Streaming Movie",fileName);
	}

	/**
	 * Values are read from MyApplication at call time; a repeated call overwrites the same keys.
	 */
	public void addUserParams() {
		String userId = MyApplication.userId;
		String userEmail = MyApplication.userEmail;
		String userName =  MyApplication.userName;
		analyticsParams.putString("user_id", userId);
		analyticsParams.putString("user_name", userName);
		analyticsParams.putString("user_email", userEmail);
		analyticsParams.putString("movie_title", fileName);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Setting lastPosition to the resume point gives the buffer checker its baseline;
		// load_resume stays visible until the checker sees playback pass resumePosition.
		lastPosition = resumePosition;
		videoView.seekTo(resumePosition);
		videoView.start();
		findViewById(R.id.load_resume).setVisibility(View.VISIBLE);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Simpan data kamu disini!
		super.onSaveInstanceState(savedInstanceState);
		videoView.pause();
		savedPosition = videoView.getCurrentPosition();
		// The position stored here is read back in onCreate as both savedPosition and
		// resumePosition.
		savedInstanceState.putInt("position", savedPosition);
		Log.i("ContentValues", "Keluar bro dari video " + savedPosition);
	}

	@Override
	public void onPause() {
		super.onPause();
		videoView.pause();
		// Recorded so onResume and the prepared listener can seek back to it.
		resumePosition = videoView.getCurrentPosition();
		Log.i("ContentValues", "pdur " + resumePosition);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		handleBackPress();
	}

	/**
	 * First press shows a toast; a second press within 2000 ms of it closes the player.
	 */
	public void handleBackPress(){
		if (System.currentTimeMillis() - lastBackPress > 2000) {
			Toast.makeText(this, "Press again to close video", Toast.LENGTH_SHORT).show();
			lastBackPress = System.currentTimeMillis();
		}
		else {
			finish();
		}
	}

	void showAlert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		// The OK button has no listener, so it only closes the dialog.
		bld.setNeutralButton("OK", null);
		Log.d("ContentValues", "Showing alert dialog: " + message);
		bld.create().show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing bufferChecker stops its once-a-second reposting, which would otherwise keep
		// running after the activity is gone.
		handler.removeCallbacks(bufferChecker);
		// Each ad view is destroyed only if it was created; setupAds runs only when ads are
		// enabled.
		if (fbInterstitialAd != null) {
			fbInterstitialAd.destroy();
		}
		if (fbBannerAd != null) {
			fbBannerAd.destroy();
		}
		if (adView != null) {
			adView.destroy();
		}
	}

	// Shows the buffering spinner while playback is stalled; re-posts itself every second
	final Runnable bufferChecker = new Runnable() {
		@Override
		public void run() {
			// Example: if two checks a second apart both read 5000 ms while isPlaying is true,
			// playback is stalled and load_buf shows. Once the position moves, load_buf hides, and
			// load_resume hides when the position passes resumePosition.
			int newPosition = videoView.getCurrentPosition();
			if (lastPosition == newPosition && videoView.isPlaying()) {
				findViewById(R.id.load_buf).setVisibility(View.VISIBLE);
			}else{
				if(newPosition > resumePosition){
					findViewById(R.id.load_resume).setVisibility(View.GONE);
				}
				findViewById(R.id.load_buf).setVisibility(View.GONE);
			}
			// Kept as the baseline for the next check one second later.
			lastPosition = newPosition;

			handler.postDelayed(bufferChecker, 1000);
		}
	};

}
