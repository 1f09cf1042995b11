/*
 * Walks the app screen by screen from Splash. Each pass settles pending work, prints the screen's
 * texts and any open dialog, saves pictures of both, then starts the activity the screen asked
 * for. An intent without a component ends the walk as well as no intent at all.
 */
package id.elritro.plus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import id.elritro.plus.activities.Splash;

/**
 * The start command (README): the app in its host, from the manifest's launcher, against the server replacement.
 * Each screen the app opens is started in turn, printed and drawn to target/screens/; it ends at the first screen
 * that waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("server: " + Host.server().baseUrl());
        Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
        for (int n = 1; screen != null; n++) {
            // Settling comes before any reading, so texts and pictures show the screen after its
            // queued work, not as setup() left it.
            Host.settle(3000);
            System.out.println("== screen " + n + ": " + screen.getClass().getName());
            for (String text : Host.texts(screen)) {
                System.out.println("   " + text);
            }
            // Only a dialog still showing is printed, so one dismissed on an earlier screen is not
            // reported again.
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("   dialog:");
                collectDialog(dialog);
                Host.picture(dialog.getWindow().getDecorView(),
                        new File("target/screens/" + n + "-" + screen.getClass().getSimpleName() + "-dialog.png"));
            }
            // Names carry the step number and class, e.g. step 2 on WelcomeActivity gives
            // 2-WelcomeActivity.png, so a screen reached twice keeps both pictures.
            File png = new File("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png");
            Host.picture(screen.getWindow().getDecorView(), png);
            System.out.println("   picture: " + png);
            // getNextStartedActivity takes the intent off Robolectric's list, so each start is
            // followed once.
            Intent next = shadowOf(screen).getNextStartedActivity();
            screen = next == null || next.getComponent() == null ? null : Host.start(next);
        }
        System.out.println("== waiting for the user");
    }

    private static void collectDialog(android.app.Dialog dialog) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        Host.collect(dialog.getWindow().getDecorView(), texts);
        for (String text : texts) {
            System.out.println("      " + text);
        }
    }
}
