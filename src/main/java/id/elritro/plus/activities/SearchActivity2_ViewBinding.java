/*
 * Connects the filter button of SearchActivity2 to its fab_filter_search method through a
 * debouncing click listener. unbind removes that listener and drops the references; it works only
 * once, and a second call throws IllegalStateException.
 */
package id.elritro.plus.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import id.elritro.plus.R;

public class SearchActivity2_ViewBinding implements Unbinder {
    private SearchActivity2 target;

    private View fabFilterSearchView;

    public SearchActivity2_ViewBinding(final SearchActivity2 target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.fab_filter_search, "method 'fab_filter_search'");
        fabFilterSearchView = view;
        // The debouncing listener ignores repeat clicks until a reset posted to the main thread
        // has run, so a quick double tap opens a single dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.fab_filter_search();
            }
        });
    }

    @Override
    public void unbind() {
        SearchActivity2 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        fabFilterSearchView.setOnClickListener(null);
        fabFilterSearchView = null;
    }
}
