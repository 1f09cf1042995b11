/*
 * Fills SearchActivity's et_search, bt_clear and progressBar fields with views found by id, and
 * connects the filter button to fab_filter_search through a debouncing listener.
 * findRequiredViewAsType throws when a view is missing or has another type, so a layout mismatch
 * fails at bind time. unbind nulls the three fields and removes the listener; a second call throws
 * IllegalStateException.
 */
package id.elritro.plus.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import id.elritro.plus.R;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  private View fabFilterSearchView;

  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    View view;
    target.et_search = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'et_search'", EditText.class);
    target.bt_clear = Utils.findRequiredViewAsType(source, R.id.bt_clear, "field 'bt_clear'", ImageButton.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.fab_filter_search, "method 'fab_filter_search'");
    fabFilterSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fab_filter_search();
      }
    });
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind these fields are null, so the activity must not use them afterwards.
    target.et_search = null;
    target.bt_clear = null;
    target.progressBar = null;

    fabFilterSearchView.setOnClickListener(null);
    fabFilterSearchView = null;
  }
}
