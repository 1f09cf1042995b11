/*
 * Connects the clear-history button to RecentActivity.clear_history through a debouncing click
 * listener. unbind removes that listener and drops the activity reference, and a second unbind
 * throws IllegalStateException.
 */
package id.elritro.plus.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import id.elritro.plus.R;

public class RecentActivity_ViewBinding implements Unbinder {
  private RecentActivity target;

  private View viewClearHistory;

  /**
   * findRequiredView fails when the layout has no such view, so the binding cannot be built
   * without the button.
   */
  public RecentActivity_ViewBinding(final RecentActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.fab_clear_history, "method 'clear_history'");
    viewClearHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clear_history(v);
      }
    });
  }

  @Override
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewClearHistory.setOnClickListener(null);
    viewClearHistory = null;
  }
}
