/*
 * Connects VerifyAge's annotated fields and click handlers to views under a given root, and later
 * undoes it. The constructor looks up four required views for the activity's fields and puts
 * debouncing click listeners on four buttons that call bt_close, btn_verif_fb, btn_verif_manual
 * and btn_verif_google. It keeps those button views so unbind can detach the listeners. unbind
 * clears everything and may run only once.
 */
package id.elritro.plus.activities;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.facebook.login.widget.ProfilePictureView;

import id.elritro.plus.R;

public class VerifyAge_ViewBinding implements Unbinder {
  private VerifyAge target;

  /**
   * Kept only so unbind can remove the listener it attached to this button.
   */
  private View btCloseView;

  private View btnVerifFbView;

  private View btnVerifManualView;

  private View btnVerifGoogleView;

  public VerifyAge_ViewBinding(final VerifyAge target, View source) {
    this.target = target;

    View view;
    // The description string names the field in the error raised when the view is missing or has
    // another type.
    target.login_button = Utils.findRequiredViewAsType(source, R.id.login_button, "field 'login_button'", LoginButton.class);
    target.ly_sudah = Utils.findRequiredViewAsType(source, R.id.ly_sudah, "field 'ly_sudah'", LinearLayout.class);
    target.ly_verifikasi = Utils.findRequiredViewAsType(source, R.id.ly_verifikasi, "field 'ly_verifikasi'", LinearLayout.class);
    target.profile = Utils.findRequiredViewAsType(source, R.id.picture, "field 'profile'", ProfilePictureView.class);
    view = Utils.findRequiredView(source, R.id.bt_close, "method 'bt_close'");
    btCloseView = view;
    // The debouncing listener drops rapid repeat taps, so the handler does not run twice for one
    // double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bt_close();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_verif_fb, "method 'btn_verif_fb'");
    btnVerifFbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btn_verif_fb();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_verif_manual, "method 'btn_verif_manual'");
    btnVerifManualView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btn_verif_manual();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_verif_google, "method 'btn_verif_google'");
    btnVerifGoogleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btn_verif_google();
      }
    });
  }

  @Override
  public void unbind() {
    VerifyAge target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields releases its references to the views.
    target.login_button = null;
    target.ly_sudah = null;
    target.ly_verifikasi = null;
    target.profile = null;

    btCloseView.setOnClickListener(null);
    btCloseView = null;
    btnVerifFbView.setOnClickListener(null);
    btnVerifFbView = null;
    btnVerifManualView.setOnClickListener(null);
    btnVerifManualView = null;
    btnVerifGoogleView.setOnClickListener(null);
    btnVerifGoogleView = null;
  }
}
