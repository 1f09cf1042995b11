/*
 * Connects ArtistDetailActivity's annotated fields to views in a source view, and sends clicks on
 * the show-movie button to click_lihat_detail through a debouncing listener. unbind clears those
 * fields, removes the click listener and drops the target, so a binding can be unbound only once.
 */
package id.elritro.plus.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import id.elritro.plus.R;

public class ArtistDetailActivity_ViewBinding implements Unbinder {
  private ArtistDetailActivity target;

  private View viewBtnShowMovie;

  public ArtistDetailActivity_ViewBinding(final ArtistDetailActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type makes findRequiredViewAsType throw, and the given
    // text names the field in the error message.
    target.l_a_cover = Utils.findRequiredViewAsType(source, R.id.artistCover, "field 'l_a_cover'", ImageView.class);
    target.l_a_image = Utils.findRequiredViewAsType(source, R.id.artistImage, "field 'l_a_image'", ImageView.class);
    target.l_a_name = Utils.findRequiredViewAsType(source, R.id.artistName, "field 'l_a_name'", TextView.class);
    target.l_jumlah_movie = Utils.findRequiredViewAsType(source, R.id.jumlahMovie, "field 'l_jumlah_movie'", TextView.class);
    target.progress_general = Utils.findRequiredViewAsType(source, R.id.progress_general, "field 'progress_general'", ProgressBar.class);
    target.l_artist_content = Utils.findRequiredViewAsType(source, R.id.artistContent, "field 'l_artist_content'", WebView.class);
    // One lookup serves both the button field and the click listener; castView then checks that
    // the view really is a Button.
    view = Utils.findRequiredView(source, R.id.btn_show_movie, "field 'btn_show_movie' and method 'click_lihat_detail'");
    target.btn_show_movie = Utils.castView(view, R.id.btn_show_movie, "field 'btn_show_movie'", Button.class);
    // Kept so that unbind can detach the click listener from the same view.
    viewBtnShowMovie = view;
    // The debouncing listener ignores further clicks until the main thread has handled a post
    // queued after the first click, so one burst of taps triggers one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click_lihat_detail(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    ArtistDetailActivity target = this.target;
    // A second unbind finds the target already null and throws, so each binding can be cleared
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.l_a_cover = null;
    target.l_a_image = null;
    target.l_a_name = null;
    target.l_jumlah_movie = null;
    target.progress_general = null;
    target.l_artist_content = null;
    target.btn_show_movie = null;

    // Removing the listener drops the reference it holds to the activity through target.
    viewBtnShowMovie.setOnClickListener(null);
    viewBtnShowMovie = null;
  }
}
