/*
 * Provides recent search query suggestions under AUTHORITY; the constructor sets it to record each
 * query's text only.
 */
package id.elritro.plus.utils;

import android.content.SearchRecentSuggestionsProvider;

public class SearchRecentHistory extends SearchRecentSuggestionsProvider {

    public final static String AUTHORITY = "id.elritro.plus.utils.SearchRecentHistory";

    public SearchRecentHistory() {
        setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
    }
}
