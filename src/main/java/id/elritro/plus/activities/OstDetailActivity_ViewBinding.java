/*
 * Wires OstDetailActivity's annotated fields and click handlers to the views in a given root view,
 * and undoes that wiring on unbind. The constructor assigns every bound field and attaches
 * debounced listeners that forward to the activity's click methods; unbind clears the fields and
 * listeners and may run only once.
 */
package id.elritro.plus.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import id.elritro.plus.R;

public class OstDetailActivity_ViewBinding implements Unbinder {
  private OstDetailActivity target;

  private View buttonAudioView;

  private View btnPlayView;

  private View btnDownloadApkView;

  /**
   * Each lookup is a required one, so a missing view or a view of the wrong type makes
   * construction fail with an exception.
   */
  public OstDetailActivity_ViewBinding(final OstDetailActivity target, View source) {
    this.target = target;

    View view;
    target.l_ost_title = Utils.findRequiredViewAsType(source, R.id.ost_title, "field 'l_ost_title'", TextView.class);
    target.l_ost_image = Utils.findRequiredViewAsType(source, R.id.ost_image, "field 'l_ost_image'", ImageView.class);
    target.l_musicArt = Utils.findRequiredViewAsType(source, R.id.musicArt, "field 'l_musicArt'", ImageView.class);
    target.l_ost_hits = Utils.findRequiredViewAsType(source, R.id.ost_hits, "field 'l_ost_hits'", TextView.class);
    target.l_ost_fav = Utils.findRequiredViewAsType(source, R.id.ost_favorited, "field 'l_ost_fav'", TextView.class);
    target.title_music_player = Utils.findRequiredViewAsType(source, R.id.title_music_player, "field 'title_music_player'", TextView.class);
    // Looked up once, then kept both as the typed field and as a plain View so unbind can remove
    // its listener.
    view = Utils.findRequiredView(source, R.id.buttonAudio, "field 'buttonAudio' and method 'click_buttonAudio'");
    target.buttonAudio = Utils.castView(view, R.id.buttonAudio, "field 'buttonAudio'", ImageView.class);
    buttonAudioView = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // double tap does not toggle playback twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_buttonAudio();
      }
    });
    target.seekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", SeekBar.class);
    target.rl_player = Utils.findRequiredViewAsType(source, R.id.rl_player, "field 'rl_player'", RelativeLayout.class);
    target.pb_load_music = Utils.findRequiredViewAsType(source, R.id.pb_load_music, "field 'pb_load_music'", ProgressBar.class);
    // Bound only for its click method; the activity reads the FAB through findViewById instead of
    // a bound field.
    view = Utils.findRequiredView(source, R.id.btn_play, "method 'click_btn_play'");
    btnPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_btn_play();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_download_apk, "method 'btn_download_apk'");
    btnDownloadApkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btn_download_apk();
      }
    });
  }

  @Override
  public void unbind() {
    OstDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.l_ost_title = null;
    target.l_ost_image = null;
    target.l_musicArt = null;
    target.l_ost_hits = null;
    target.l_ost_fav = null;
    target.title_music_player = null;
    target.buttonAudio = null;
    target.seekbar = null;
    target.rl_player = null;
    target.pb_load_music = null;

    buttonAudioView.setOnClickListener(null);
    buttonAudioView = null;
    btnPlayView.setOnClickListener(null);
    btnPlayView = null;
    btnDownloadApkView.setOnClickListener(null);
    btnDownloadApkView = null;
  }
}
