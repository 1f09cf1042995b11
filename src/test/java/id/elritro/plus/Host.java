/*
 * Test host shared by the suites: one stub server, started lazily from the elritro.api property,
 * plus helpers that signal the app's own calls. waitFor and settle step Robolectric's main looper
 * 20 ms at a time and sleep 20 ms of real time between steps. This lets the HTTP answers, which
 * arrive on other threads, reach the looper while delayed posts run as they would on a device.
 * Other helpers sign in through the app's login call, start activities from the intents the app
 * hands on, collect the texts a screen shows and draw views to PNG.
 */
package id.elritro.plus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import id.elritro.plus.activities.MovieDetailActivity;
import id.elritro.plus.activities.MyApplication;
import id.elritro.plus.api.ApiClient;
import id.elritro.plus.models.DUsers;
import id.elritro.plus.utils.AppUtils;
import stubs.server.StubServer;

/** The app's host for tests and the start: the server replacement, the main looper, the activities the app starts. */
public final class Host {
    /**
     * One looper step. Each pass of waitFor or settle moves the looper clock by this much and then
     * sleeps the same 20 ms in real time.
     */
    private static final Duration STEP = Duration.ofMillis(20);
    /**
     * Created on first use by server() and kept in a static field, so every caller that sees this
     * class shares one server and its State.
     */
    private static StubServer server;

    private Host() {
    }

    /** The server replacement at the app's base URL (the elritro.api setting), started once per run. */
    public static synchronized StubServer server() {
        if (server == null) {
            // The default is used when the property is not set.
            String api = System.getProperty("elritro.api", "http://127.0.0.1:8091/");
            try {
                server = StubServer.start(Integer.parseInt(api.replaceAll(".*:(\\d+)/?$", "$1")));
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        return server;
    }

    /** A base URL at a free local port where no server answers: the server can't be reached. */
    public static String unreachableUrl() {
        // Port 0 lets the system choose a free port. The socket closes when the try block ends, so
        // nothing listens there afterwards.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            return "http://127.0.0.1:" + free.getLocalPort() + "/";
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The value of a field the code keeps private, read as declared by class c. */
    public static Object field(Object owner, Class<?> c, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at class c, not at its superclasses. That is why callers
        // name the declaring class, as with SwipeRefreshLayout for mListener.
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Signs the account in through the app's own login call and stores it as ActivityLogin does. */
    public static DUsers login(String email, String password) {
        try {
            // execute() runs the call on the calling thread, so the account is stored before login
            // returns.
            DUsers body = ApiClient.createService().login("key", "hs", email, password).execute().body();
            // The type field is turned into an int through AppUtils.parseInt before it is saved
            // with the rest.
            MyApplication.saveUserGlobal(body.data.id, body.data.name, body.data.email, body.data.image,
                    body.data.gender, body.data.login_token, AppUtils.parseInt(body.data.type), body.data.expirated,
                    body.data.teks_expirated, body.data.is_expirated);
            return body;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Idles the main looper, its clock moving on as time passes (delayed posts run as on a device), waiting for the
     * app's requests, until the condition holds.
     */
    public static void waitFor(Callable<Boolean> condition) {
        // A 15 s real-time deadline.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                // The looper is idled before each check, so conditions that depend on posted
                // callbacks can see their effects. fail() throws an AssertionError, which is an
                // Error, so the catch below does not wrap it. Exceptions from the condition, and
                // interruption, do get wrapped.
                shadowOf(Looper.getMainLooper()).idleFor(STEP);
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                // The real-time sleep gives the request threads time to answer between looper
                // steps.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper for a while, letting the app's requests complete. */
    public static void settle(long millis) {
        // A real-time duration. The looper clock moves about as far, at 20 ms per pass. An
        // interrupt ends the wait early without an error.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Waits until the activity starts another one, and returns that intent. */
    public static Intent nextStarted(final Activity from) {
        // A one-element array, because the anonymous Callable cannot assign a captured local.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Opens the title as the lists do: the server's Movies row handed to AppUtils.openMovieDetail. */
    public static MovieDetailActivity openMovieDetail(String id) {
        try {
            // A bare Activity serves as the caller, because openMovieDetail starts the detail
            // screen from it. That started intent is then launched with start().
            Activity list = Robolectric.buildActivity(Activity.class).setup().get();
            AppUtils.openMovieDetail(list, ApiClient.createService().getMovie("key", "hs", id).execute().body());
            return start(nextStarted(list));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts an activity with the intent the app handed on, as the platform would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // An unchecked cast: the activity class named in the intent must match the caller's T,
            // or a ClassCastException follows at the call site.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a screen shows. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    static void collect(View view, List<String> out) {
        // Hidden views end the descent, so children of a hidden parent are skipped too. Empty
        // texts are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the screen into a PNG file. */
    public static void picture(View root, File file) throws Exception {
        // The view is measured and laid out at an exact 480 × 800 before drawing, since a view
        // that was never laid out has no size to draw into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Parent folders are created first. PNG is lossless, so the quality argument has no
        // effect.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
