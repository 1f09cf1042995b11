/*
 * Assigns Splash's txt_version from the given view during binding and clears it in unbind. unbind
 * throws IllegalStateException if it is called a second time.
 */
package id.elritro.plus.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.elritro.plus.R;

public class Splash_ViewBinding implements Unbinder {
  private Splash target;

  public Splash_ViewBinding(Splash target, View view) {
    this.target = target;

    target.txt_version = Utils.findRequiredViewAsType(view, R.id.txt_version, "field 'txt_version'", TextView.class);
  }

  @Override
  public void unbind() {
    Splash target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_version = null;
  }
}
