/*
 * Thin subclass of MainMoviesAdapter that only renames four of its methods; all binding, ads and
 * paging behaviour comes from the parent, and each method here forwards straight to one parent
 * call.
 */
package id.elritro.plus.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import id.elritro.plus.models.Movies;

import java.util.List;

/**
 * SearchActivity2's results: the main movie grid (its listeners, ad slot at position 0 and paging)
 * under the names that screen calls.
 */
public class SearchViewAdapter extends MainMoviesAdapter {

    public SearchViewAdapter(Context context, RecyclerView recyclerView, List<Movies> items, boolean largeAd, boolean showAds) {
        super(context, recyclerView, items, largeAd, showAds);
    }

    public void clear() {
        clearMovies();
    }

    /**
     * The placeholder goes in through addMovie like any result.
     */
    public void add_ads(Movies placeholder) {
        addMovie(placeholder);
    }

    public void insertData(List<Movies> items) {
        addMovies(items);
    }

    public void noMoreLoading() {
        removeLoadingItems();
    }
}
