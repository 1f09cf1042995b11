/*
 * Wires a MovieDetailActivity to its layout. The one-argument constructor searches under the
 * window's decor view; each field is found by its R.id and cast to its declared type. Each
 * clickable view gets a debouncing listener that calls the matching activity method. Views bound
 * only for a click are kept in private fields so unbind can detach their listeners. unbind nulls
 * every field on the activity and is meant to run once; a second call throws.
 */
package id.elritro.plus.activities;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import id.elritro.plus.R;

/**
 * Binds MovieDetailActivity's views by the id named after each field, and its click methods to
 * their views.
 */
public class MovieDetailActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks the binding as already released.
   */
  private MovieDetailActivity target;

  /**
   * bt_ost and bt_show_sinpsis have no field on the activity, so these references are the only way
   * unbind can reach them to remove their listeners.
   */
  private View viewBtOst;

  private View viewBtShowSinpsis;

  /**
   * The remaining view fields point at the same views as activity fields. They are kept here
   * because unbind nulls the activity fields before it clears the listeners.
   */
  private View viewBtnShowKomentar;

  private View viewBtDownloadBiasa;

  private View viewBtDownloadFast;

  private View viewImgPlay;

  private View viewBtDownloadPremium;

  private View viewBtTonton;

  private View viewButtonNotif;

  private View viewButtonUnNotif;

  private View viewImgFav;

  public MovieDetailActivity_ViewBinding(MovieDetailActivity target) {
    // The decor view covers the whole window, so the activity must have set its content view
    // before this runs, or the lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The two-argument form lets a caller bind against any root view, such as an inflated layout,
   * instead of the window.
   */
  public MovieDetailActivity_ViewBinding(final MovieDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws with a message naming the field when the id is missing from
    // the layout or the view has another type.
    target.rl_notif = Utils.findRequiredViewAsType(source, R.id.rl_notif, "field 'rl_notif'", RelativeLayout.class);
    target.error_msg = Utils.findRequiredViewAsType(source, R.id.error_msg, "field 'error_msg'", LinearLayout.class);
    target.progress_general = Utils.findRequiredViewAsType(source, R.id.progress_general, "field 'progress_general'", ProgressBar.class);
    target.info_episode = Utils.findRequiredViewAsType(source, R.id.info_episode, "field 'info_episode'", TextView.class);
    // The description names both the field and the method, so a missing view reports both. Lookup
    // and cast are split so the same View can also receive the listener.
    view = Utils.findRequiredView(source, R.id.img_play, "field 'img_play' and method 'click_img_play'");
    target.img_play = Utils.castView(view, R.id.img_play, "field 'img_play'", ImageView.class);
    viewImgPlay = view;
    // DebouncingOnClickListener ignores a click that comes right after another, so a fast double
    // tap calls click_img_play only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_img_play(v);
      }
    });
    target.ly_info_recent = Utils.findRequiredViewAsType(source, R.id.ly_info_recent, "field 'ly_info_recent'", LinearLayout.class);
    target.txt_info_recent = Utils.findRequiredViewAsType(source, R.id.txt_info_recent, "field 'txt_info_recent'", TextView.class);
    target.pb_get_data_episode = Utils.findRequiredViewAsType(source, R.id.pb_get_data_episode, "field 'pb_get_data_episode'", ProgressBar.class);
    target.ic_notif = Utils.findRequiredViewAsType(source, R.id.ic_notif, "field 'ic_notif'", ImageView.class);
    target.ic_unnotif = Utils.findRequiredViewAsType(source, R.id.ic_unnotif, "field 'ic_unnotif'", ImageView.class);
    // Only the Spinner is looked up; this binding attaches no selection listener to it.
    target.episodes = Utils.findRequiredViewAsType(source, R.id.episodes, "field 'episodes'", Spinner.class);
    target.pb_artist = Utils.findRequiredViewAsType(source, R.id.pb_artist, "field 'pb_artist'", ProgressBar.class);
    target.pb_add_notif = Utils.findRequiredViewAsType(source, R.id.pb_add_notif, "field 'pb_add_notif'", ProgressBar.class);
    // buttonNotif and buttonUnNotif both go to click_notif, which receives the tapped view as its
    // argument.
    view = Utils.findRequiredView(source, R.id.buttonNotif, "field 'buttonNotif' and method 'click_notif'");
    target.buttonNotif = Utils.castView(view, R.id.buttonNotif, "field 'buttonNotif'", Button.class);
    viewButtonNotif = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_notif(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonUnNotif, "field 'buttonUnNotif' and method 'click_notif'");
    target.buttonUnNotif = Utils.castView(view, R.id.buttonUnNotif, "field 'buttonUnNotif'", Button.class);
    viewButtonUnNotif = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_notif(v);
      }
    });
    target.textDaftarArtist = Utils.findRequiredViewAsType(source, R.id.textDaftarArtist, "field 'textDaftarArtist'", TextView.class);
    target.retry_artist = Utils.findRequiredViewAsType(source, R.id.retry_artist, "field 'retry_artist'", TextView.class);
    target.rm_recycleViewArtist = Utils.findRequiredViewAsType(source, R.id.rm_recycleViewArtist, "field 'rm_recycleViewArtist'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.bt_download_biasa, "field 'bt_download_biasa' and method 'click_dabiasa'");
    target.bt_download_biasa = Utils.castView(view, R.id.bt_download_biasa, "field 'bt_download_biasa'", Button.class);
    viewBtDownloadBiasa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_dabiasa(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_download_fast, "field 'bt_download_fast' and method 'click_dafast'");
    target.bt_download_fast = Utils.castView(view, R.id.bt_download_fast, "field 'bt_download_fast'", Button.class);
    viewBtDownloadFast = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_dafast(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_download_premium, "field 'bt_download_premium' and method 'click_dapremium'");
    target.bt_download_premium = Utils.castView(view, R.id.bt_download_premium, "field 'bt_download_premium'", Button.class);
    viewBtDownloadPremium = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_dapremium(v);
      }
    });
    target.cv_ost = Utils.findRequiredViewAsType(source, R.id.cv_ost, "field 'cv_ost'", CardView.class);
    // img_fav is cast to the design library's FloatingActionButton, so a plain ImageView with this
    // id in the layout would fail the cast.
    view = Utils.findRequiredView(source, R.id.img_fav, "field 'img_fav' and method 'click_fav'");
    target.img_fav = Utils.castView(view, R.id.img_fav, "field 'img_fav'", FloatingActionButton.class);
    viewImgFav = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_fav(v);
      }
    });
    target.l_movies_hits = Utils.findRequiredViewAsType(source, R.id.l_movies_hits, "field 'l_movies_hits'", TextView.class);
    // l_movie_content is a WebView, so the layout must declare that class or a subclass of it.
    target.l_movie_content = Utils.findRequiredViewAsType(source, R.id.l_movie_content, "field 'l_movie_content'", WebView.class);
    // bt_tonton calls click_trailer, a handler whose name differs from the view id.
    view = Utils.findRequiredView(source, R.id.bt_tonton, "field 'bt_tonton' and method 'click_trailer'");
    target.bt_tonton = Utils.castView(view, R.id.bt_tonton, "field 'bt_tonton'", Button.class);
    viewBtTonton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_trailer(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_show_komentar, "field 'btn_show_komentar' and method 'click_lihat_komentar'");
    target.btn_show_komentar = Utils.castView(view, R.id.btn_show_komentar, "field 'btn_show_komentar'", Button.class);
    viewBtnShowKomentar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_lihat_komentar(v);
      }
    });
    target.l_movies_image = Utils.findRequiredViewAsType(source, R.id.l_movies_image, "field 'l_movies_image'", ImageView.class);
    target.l_movies_title = Utils.findRequiredViewAsType(source, R.id.l_movies_title, "field 'l_movies_title'", TextView.class);
    target.retry_random = Utils.findRequiredViewAsType(source, R.id.retry_random, "field 'retry_random'", TextView.class);
    target.pb_random = Utils.findRequiredViewAsType(source, R.id.pb_random, "field 'pb_random'", ProgressBar.class);
    // Both RecyclerViews are only found here; their adapters and layout managers are left to the
    // activity.
    target.rm_recycleViewRandom = Utils.findRequiredViewAsType(source, R.id.rm_recycleViewRandom, "field 'rm_recycleViewRandom'", RecyclerView.class);
    target.txt_error_msg = Utils.findRequiredViewAsType(source, R.id.txt_error_msg, "field 'txt_error_msg'", TextView.class);
    // Bound for the click only: the description names just the method, and no activity field
    // receives the view.
    view = Utils.findRequiredView(source, R.id.bt_ost, "method 'bt_ost'");
    viewBtOst = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bt_ost(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_show_sinpsis, "method 'bt_show_sinpsis'");
    viewBtShowSinpsis = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bt_show_sinpsis(v);
      }
    });
  }

  @Override
  public void unbind() {
    MovieDetailActivity target = this.target;
    // The target is read and cleared first, so a repeated call reaches this check and throws
    // instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the views, so the view tree can be
    // freed while the activity object lives on.
    target.rl_notif = null;
    target.error_msg = null;
    target.progress_general = null;
    target.info_episode = null;
    target.img_play = null;
    target.ly_info_recent = null;
    target.txt_info_recent = null;
    target.pb_get_data_episode = null;
    target.ic_notif = null;
    target.ic_unnotif = null;
    target.episodes = null;
    target.pb_artist = null;
    target.pb_add_notif = null;
    target.buttonNotif = null;
    target.buttonUnNotif = null;
    target.textDaftarArtist = null;
    target.retry_artist = null;
    target.rm_recycleViewArtist = null;
    target.bt_download_biasa = null;
    target.bt_download_fast = null;
    target.bt_download_premium = null;
    target.cv_ost = null;
    target.img_fav = null;
    target.l_movies_hits = null;
    target.l_movie_content = null;
    target.bt_tonton = null;
    target.btn_show_komentar = null;
    target.l_movies_image = null;
    target.l_movies_title = null;
    target.retry_random = null;
    target.pb_random = null;
    target.rm_recycleViewRandom = null;
    target.txt_error_msg = null;

    // Listeners are detached because each holds the target, so a surviving view would otherwise
    // keep the activity reachable. Every private view field is set here, because the constructor
    // assigned all eleven.
    viewBtOst.setOnClickListener(null);
    viewBtOst = null;
    viewBtShowSinpsis.setOnClickListener(null);
    viewBtShowSinpsis = null;
    viewBtnShowKomentar.setOnClickListener(null);
    viewBtnShowKomentar = null;
    viewBtDownloadBiasa.setOnClickListener(null);
    viewBtDownloadBiasa = null;
    viewBtDownloadFast.setOnClickListener(null);
    viewBtDownloadFast = null;
    viewImgPlay.setOnClickListener(null);
    viewImgPlay = null;
    viewBtDownloadPremium.setOnClickListener(null);
    viewBtDownloadPremium = null;
    viewBtTonton.setOnClickListener(null);
    viewBtTonton = null;
    viewButtonNotif.setOnClickListener(null);
    viewButtonNotif = null;
    viewButtonUnNotif.setOnClickListener(null);
    viewButtonUnNotif = null;
    viewImgFav.setOnClickListener(null);
    viewImgFav = null;
  }
}
