/*
 * Finds the add-comment floating button under the given root view and sends debounced clicks on it
 * to LihatKomentarActivity.fab_add_komen.
 */
package id.elritro.plus.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import id.elritro.plus.R;

public class LihatKomentarActivity_ViewBinding implements Unbinder {
  private LihatKomentarActivity target;

  /**
   * Kept so that unbind can remove the click listener.
   */
  private View fabAddKomenView;

  public LihatKomentarActivity_ViewBinding(final LihatKomentarActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.fab_add_komen, "method 'fab_add_komen'");
    fabAddKomenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fab_add_komen();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    fabAddKomenView.setOnClickListener(null);
    fabAddKomenView = null;
  }
}
