/*
 * Wires WelcomeActivity to its layout. The constructor looks up the four indicator dots and the
 * pager into the activity's fields, and attaches debounced click listeners that call the four
 * button handlers. unbind reverses this by nulling those fields and detaching the listeners. It
 * works once, and a second call throws.
 */
package id.elritro.plus.activities;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import id.elritro.plus.R;

public class WelcomeActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks bindings that are already released.
   */
  private WelcomeActivity target;

  /**
   * Button views are kept only so unbind can detach their listeners.
   */
  private View viewBtnSignIn;

  private View viewBtnSignUp;

  private View viewBtnLiveChat;

  private View viewBtnSignFacebook;

  public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the layout; the quoted text names the
    // field or method in that error.
    target.indicator1 = Utils.findRequiredView(source, R.id.indicator1, "field 'indicator1'");
    target.indicator2 = Utils.findRequiredView(source, R.id.indicator2, "field 'indicator2'");
    target.indicator3 = Utils.findRequiredView(source, R.id.indicator3, "field 'indicator3'");
    target.indicator4 = Utils.findRequiredView(source, R.id.indicator4, "field 'indicator4'");
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.btnSignIn, "method 'btnSignIn'");
    viewBtnSignIn = view;
    // DebouncingOnClickListener ignores further clicks until the first one has been handled, so a
    // quick double tap starts one screen, not two.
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
    view = Utils.findRequiredView(source, R.id.btn_live_chat, "method 'btn_live_chat'");
    viewBtnLiveChat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btn_live_chat();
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
    WelcomeActivity target = this.target;
    // Copying target to a local and nulling the field first makes a second unbind fail fast
    // instead of touching views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.indicator1 = null;
    target.indicator2 = null;
    target.indicator3 = null;
    target.indicator4 = null;
    target.viewPager = null;

    // Listeners are detached before the references are dropped so the buttons no longer call into
    // the activity.
    viewBtnSignIn.setOnClickListener(null);
    viewBtnSignIn = null;
    viewBtnSignUp.setOnClickListener(null);
    viewBtnSignUp = null;
    viewBtnLiveChat.setOnClickListener(null);
    viewBtnLiveChat = null;
    viewBtnSignFacebook.setOnClickListener(null);
    viewBtnSignFacebook = null;
  }
}
