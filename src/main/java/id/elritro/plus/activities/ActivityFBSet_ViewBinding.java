/*
 * Binds ActivityFBSet's two EditText fields and routes clicks on the save button, through a
 * debouncing listener, to its btn_save1 method. unbind clears those fields and the listener.
 */
package id.elritro.plus.activities;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import id.elritro.plus.R;

public class ActivityFBSet_ViewBinding implements Unbinder {
  private ActivityFBSet target;

  private View viewBtnSave1;

  public ActivityFBSet_ViewBinding(final ActivityFBSet target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout, naming the field in the
    // message.
    target.email_fb = Utils.findRequiredViewAsType(source, R.id.email_fb, "field 'email_fb'", EditText.class);
    target.pass_fb = Utils.findRequiredViewAsType(source, R.id.pass_fb, "field 'pass_fb'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_save1, "method 'btn_save1'");
    viewBtnSave1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View clickedView
      ) {
        target.btn_save1();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityFBSet target = this.target;
    // A second unbind throws, because the target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.email_fb = null;
    target.pass_fb = null;

    viewBtnSave1.setOnClickListener(null);
    viewBtnSave1 = null;
  }
}
