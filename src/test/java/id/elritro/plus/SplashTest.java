/*
 * Builds Splash under Robolectric against the server Host provides. Each test then checks which
 * welcome screen Splash started and what it stored in MyApplication and the
 * MY_DATA_ELRITRO_ID_PLUS preferences. Each test edits the server's info before building Splash,
 * so the config under test is the one Splash loads.
 */
package id.elritro.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import id.elritro.plus.activities.MyApplication;
import id.elritro.plus.activities.Splash;
import id.elritro.plus.activities.WelcomeActivity;
import id.elritro.plus.activities.WelcomexActivity;

/** J1 launch and J3 the review-mode welcome: Splash loads the server's config, saves it and opens the welcome. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Server info and MyApplication's static fields outlive a test, so after each test is_review
     * and load_more go back to false and 10 on both sides; a review flag left on could send the
     * next launch to WelcomexActivity.
     */
    @After
    public void restore() {
        Host.server().state().info().addProperty("is_review", false);
        Host.server().state().info().addProperty("load_more", 10);
        MyApplication.isReview = false;
        MyApplication.loadMoreCount = 10;
    }

    @Test
    public void launchSavesTheServersConfigAndOpensWelcome() {
        // 7 differs from the 10 restored after each test, so the checks below see the value this
        // launch saved, not a leftover.
        Host.server().state().info().addProperty("load_more", 7);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        Intent next = Host.nextStarted(splash);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        final SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("MY_DATA_ELRITRO_ID_PLUS", Context.MODE_PRIVATE);
        // The default 0 makes this fail if load_more was never written.
        assertEquals(7, prefs.getInt("load_more", 0));
        assertEquals(7, MyApplication.loadMoreCount);
        // API_URL_E is waited for rather than read at once, so the URL check runs only after the
        // key exists.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs.contains("API_URL_E");
            }
        });
        assertEquals(Host.server().baseUrl(), MyApplication.getApiUrl());
        Host.start(next);
    }

    @Test
    public void reviewModeOpensTheReviewWelcome() {
        Host.server().state().info().addProperty("is_review", true);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        Intent next = Host.nextStarted(splash);
        assertEquals(WelcomexActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(MyApplication.isReview);
    }
}
