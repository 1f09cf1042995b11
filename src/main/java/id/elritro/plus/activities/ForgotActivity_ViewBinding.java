/*
 * Binds ForgotActivity's reset button and email field to views found under the given root view,
 * and sends debounced clicks on the button to the activity's resetpw method; unbind clears the
 * fields and detaches the listener.
 */
package id.elritro.plus.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import id.elritro.plus.R;

public class ForgotActivity_ViewBinding implements Unbinder {
  private ForgotActivity target;

  /**
   * Kept so that unbind can remove the click listener after the target reference has been cleared.
   */
  private View btnResetView;

  public ForgotActivity_ViewBinding(final ForgotActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnReset, "field 'btn_reset' and method 'resetpw'");
    target.btn_reset = Utils.castView(view, R.id.btnReset, "field 'btn_reset'", Button.class);
    btnResetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.resetpw();
      }
    });
    target.txt_email = Utils.findRequiredViewAsType(source, R.id.txt_email, "field 'txt_email'", EditText.class);
  }

  @Override
  public void unbind() {
    ForgotActivity target = this.target;
    // The first unbind nulls the target, so a second call always throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_reset = null;
    target.txt_email = null;

    btnResetView.setOnClickListener(null);
    btnResetView = null;
  }
}
