/*
 * Connects WelcomexActivity's three buttons to its handlers through debounced click listeners.
 * Each button view is kept so that unbind can detach its listener. unbind works once, and a second
 * call throws.
 */
package id.elritro.plus.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import id.elritro.plus.R;

public class WelcomexActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is the state the guard in unbind checks.
   */
  private WelcomexActivity target;

  private View viewBtnSignIn;

  private View viewBtnSignUp;

  private View viewBtnSignFacebook;

  public WelcomexActivity_ViewBinding(final WelcomexActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id, naming the handler method in the
    // message.
    view = Utils.findRequiredView(source, R.id.btnSignIn, "method 'btnSignIn'");
    viewBtnSignIn = view;
    // The debouncing listener ignores repeat taps until the first is handled, so one tap opens one
    // login screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btnSignIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSignUp, "method 'btnSingUp'");
    viewBtnSignUp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btnSingUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSignFacebook, "method 'btnSignFacebook'");
    viewBtnSignFacebook = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btnSignFacebook();
      }
    });
  }

  @Override
  public void unbind() {
    WelcomexActivity target = this.target;
    // Reading and nulling target first makes a repeated unbind fail instead of reaching cleared
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewBtnSignIn.setOnClickListener(null);
    viewBtnSignIn = null;
    viewBtnSignUp.setOnClickListener(null);
    viewBtnSignUp = null;
    viewBtnSignFacebook.setOnClickListener(null);
    viewBtnSignFacebook = null;
  }
}
