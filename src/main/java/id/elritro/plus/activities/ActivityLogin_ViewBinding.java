/*
 * Connects the login screen's views to ActivityLogin through Butter Knife. The constructor looks
 * up each view by id inside source and stores the required ones in the activity's fields. It then
 * attaches click listeners that call the activity's handler methods. The activity's fields and
 * handlers must stay reachable from this package, because they are assigned and called directly
 * here. All lookups run once, in the order written, when the binding is built.
 */
package id.elritro.plus.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import id.elritro.plus.R;

public class ActivityLogin_ViewBinding implements Unbinder {
  private ActivityLogin target;

  private View signInView;

  private View signUpView;

  private View facebookView;

  private View forgotView;

  private View liveChatView;

  public ActivityLogin_ViewBinding(final ActivityLogin target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source and puts the quoted description in
    // its message, so a layout without this button fails at bind time rather than at first use.
    view = Utils.findRequiredView(source, R.id.btnSignIn, "field 'btn_login' and method 'login_click'");
    target.btn_login = Utils.castView(view, R.id.btnSignIn, "field 'btn_login'", Button.class);
    signInView = view;
    // Butter Knife's DebouncingOnClickListener ignores further clicks until its reset runs on the
    // main thread, so a fast double tap calls login_click once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.login_click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSignUp, "field 'btn_register' and method 'btnSignUp'");
    target.btn_register = Utils.castView(view, R.id.btnSignUp, "field 'btn_register'", Button.class);
    signUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnSignUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSignFacebook, "field 'btn_fb' and method 'btnSignFacebook'");
    target.btn_fb = Utils.castView(view, R.id.btnSignFacebook, "field 'btn_fb'", Button.class);
    facebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnSignFacebook();
      }
    });
    target.txt_email = Utils.findRequiredViewAsType(source, R.id.txt_email, "field 'txt_email'", EditText.class);
    target.txt_password = Utils.findRequiredViewAsType(source, R.id.txt_password, "field 'txt_password'", EditText.class);
    view = Utils.findRequiredView(source, R.id.txt_forgot, "field 'txt_forgot' and method 'txt_forgot'");
    target.txt_forgot = Utils.castView(view, R.id.txt_forgot, "field 'txt_forgot'", TextView.class);
    forgotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.txt_forgot();
      }
    });
    // Only a click handler is wired for this id. The activity gets no field for this view, and the
    // reference is kept only in liveChatView.
    view = Utils.findRequiredView(source, R.id.btn_live_chat, "method 'btn_live_chat'");
    liveChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btn_live_chat();
      }
    });
  }

  @Override
  public void unbind() {

  }
}
