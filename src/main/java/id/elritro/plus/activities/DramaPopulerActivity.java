/*
 * Reuses FilmPopulerActivity's list screen; only the Retrofit call and the toolbar title change.
 * Each page is limited to MyApplication.loadMoreCount items.
 */
package id.elritro.plus.activities;

import id.elritro.plus.api.ApiClient;
import id.elritro.plus.callbacks.MoviesCallback;

import retrofit2.Call;

/**
 * The popular films screen on the popular dramas (m_drama_populer.php), titled "Drama Populer".
 */
public class DramaPopulerActivity extends FilmPopulerActivity {

    @Override
    protected Call<MoviesCallback> requestMovies(String action, String signature, int page) {
        return ApiClient.createService().getDramaMovies(action, signature, page, MyApplication.loadMoreCount);
    }

    @Override
    public void setupToolbar() {
        // The parent sets the toolbar up first, and only then is the title replaced.
        super.setupToolbar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Drama Populer");
        }
    }
}
