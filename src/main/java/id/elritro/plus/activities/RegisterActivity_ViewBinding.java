/*
 * Binds RegisterActivity's views. The sign-in, sign-up and Facebook buttons are looked up, cast to
 * Button and stored in the activity's fields, and each gets a debouncing click listener that calls
 * the matching handler. txt_email, txt_password, txt_name, txt_forgot and spinner1 are only
 * stored. unbind clears the three click listeners and the activity reference, and throws
 * IllegalStateException if called twice.
 */
package id.elritro.plus.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import id.elritro.plus.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View viewSignIn;

  private View viewSignUp;

  private View viewSignFacebook;

  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with the given description when the id is missing from the
    // layout, so a layout lacking any of these views cannot be bound.
    view = Utils.findRequiredView(source, R.id.btnSignIn, "field 'btn_login' and method 'btnSignIn'");
    target.btn_login = Utils.castView(view, R.id.btnSignIn, "field 'btn_login'", Button.class);
    viewSignIn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnSignIn();
      }
    });
    // btnSignUp is stored as btn_register, and its click calls btnSignUp.
    view = Utils.findRequiredView(source, R.id.btnSignUp, "field 'btn_register' and method 'btnSignUp'");
    target.btn_register = Utils.castView(view, R.id.btnSignUp, "field 'btn_register'", Button.class);
    viewSignUp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnSignUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSignFacebook, "field 'btn_fb' and method 'btnSignFacebook'");
    target.btn_fb = Utils.castView(view, R.id.btnSignFacebook, "field 'btn_fb'", Button.class);
    viewSignFacebook = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnSignFacebook();
      }
    });
    // These views get no listener here; RegisterActivity reads them when it validates and submits.
    target.txt_email = Utils.findRequiredViewAsType(source, R.id.txt_email, "field 'txt_email'", EditText.class);
    target.txt_password = Utils.findRequiredViewAsType(source, R.id.txt_password, "field 'txt_password'", EditText.class);
    target.txt_name = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txt_name'", EditText.class);
    target.txt_forgot = Utils.findRequiredViewAsType(source, R.id.txt_forgot, "field 'txt_forgot'", TextView.class);
    target.spinner1 = Utils.findRequiredViewAsType(source, R.id.spinner1, "field 'spinner1'", Spinner.class);
  }

  @Override
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Removing the listeners stops the buttons from calling into the released activity.
    viewSignIn.setOnClickListener(null);
    viewSignIn = null;
    viewSignUp.setOnClickListener(null);
    viewSignUp = null;
    viewSignFacebook.setOnClickListener(null);
    viewSignFacebook = null;
  }
}
