/*
 * Routes a tapped notification: it reads the open_id and action extras, logs the open, then either
 * starts the home screen at once or asks the API for that title and decides from the reply. Every
 * outcome starts another screen and finishes this activity, so it never stays in the back stack.
 */
package id.elritro.plus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import id.elritro.plus.api.ApiClient;
import id.elritro.plus.models.Movies;
import id.elritro.plus.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The push notification's target. With an open_id other than "0" it opens that title's detail
 * screen, otherwise (or when the title can't be had) the home screen; then it closes.
 */
public class OpenNotification extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String openId = getIntent().getStringExtra("open_id");
        MyApplication.logFirebaseEvent("Open Notification", getIntent().getStringExtra("action"));

        // A missing extra is treated like "0", so no request is made and the method returns before
        // the call below.
        if (openId == null || openId.equals("0")) {
            openHome();
            return;
        }
        ApiClient.createService().getMovie(AppUtils.decrypt("HhWoWDmHtyF+Zw1+8ebxhFtm5v+14Ss0LSv2nAmwE3foygvhjj359fUwGFpbKZbL"),
                AppUtils.getAppSignature(this), openId).enqueue(new Callback<Movies>() {
            @Override
            public void onResponse(Call<Movies> call, Response<Movies> response) {
                Movies movie = response.body();
                // A reply whose id is null or "0" counts as no title found and falls back to home,
                // as does a failed call.
                if (movie != null && movie.id != null && !movie.id.equals("0")) {
                    AppUtils.openMovieDetail(OpenNotification.this, movie);
                    finish();
                } else {
                    openHome();
                }
            }

            @Override
            public void onFailure(Call<Movies> call, Throwable t) {
                openHome();
            }
        });
    }

    private void openHome() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
