/*
 * Robolectric tests that drive the account screens the way their callers open them: welcome,
 * sign-in, sign-up, password reset, Facebook sign-in and settings, age verification, logout, and a
 * login token the server no longer accepts. Each test runs against the stub server returned by
 * Host.server() and checks both the screens and the server's State. Helpers at the end click and
 * then idle the main looper, wait for dialogs by message text, and walk started intents until one
 * for the wanted screen appears. Tests change static globals in MyApplication, such as apiUrl, and
 * @After resets the signed-in user.
 */
package id.elritro.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import id.elritro.plus.activities.ActivityFBSet;
import id.elritro.plus.activities.ActivityLogin;
import id.elritro.plus.activities.ActivityNoInet;
import id.elritro.plus.activities.FBLoginActivity;
import id.elritro.plus.activities.ForgotActivity;
import id.elritro.plus.activities.MainActivity;
import id.elritro.plus.activities.MyApplication;
import id.elritro.plus.activities.RegisterActivity;
import id.elritro.plus.activities.VerifyAge;
import id.elritro.plus.activities.WelcomeActivity;
import id.elritro.plus.api.ApiClient;
import id.elritro.plus.models.DUsers;
import stubs.server.State;

/** J2, J4-J10: the welcome, sign-in, sign-up, password, Facebook, age and logout jobs, as their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Runs before every test, so each one reaches the stub server whose state() and baseUrl() the
     * assertions read.
     */
    @Before
    public void server() {
        Host.server();
    }

    /**
     * The Facebook token and the user globals are static, so without this reset one test's
     * signed-in user would make the next test's screens skip ahead.
     */
    @After
    public void restore() {
        AccessToken.setCurrentAccessToken(null);
        MyApplication.clearUserGlobal();
    }

    @Test
    public void welcomeShowsTheIntroOnceAndOpensEachEntry() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The first open of the welcome screen shows the account notice dialog, found by the text
        // in its subTitle view.
        assertNotNull(dialogWith(R.id.subTitle, "Informasi Akun"));
        ViewPager pager = welcome.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // Page index 2 is the third intro page, so indicator3 takes the ic_dot drawable while
        // indicator1 keeps ic_dot_white; drawables are compared by constant state because each
        // lookup returns a new instance.
        pager.setCurrentItem(2);
        idle();
        assertEquals(welcome.getDrawable(R.drawable.ic_dot).getConstantState(),
                welcome.findViewById(R.id.indicator3).getBackground().getConstantState());
        assertEquals(welcome.getDrawable(R.drawable.ic_dot_white).getConstantState(),
                welcome.findViewById(R.id.indicator1).getBackground().getConstantState());
        int[] buttons = {R.id.btnSignIn, R.id.btnSignUp, R.id.btnSignFacebook};
        Class<?>[] screens = {ActivityLogin.class, RegisterActivity.class, FBLoginActivity.class};
        // The three buttons are clicked in order, and each click must start the screen at the same
        // index in the screens array.
        for (int i = 0; i < buttons.length; i++) {
            click(welcome.findViewById(buttons[i]));
            assertEquals(screens[i].getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        }

        // The count of shown dialogs is taken before a second welcome is built; an unchanged count
        // means the notice was not shown again.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals("the account notice shows on the first open only", shown, ShadowDialog.getShownDialogs().size());

        // Once signed in, a new welcome screen goes straight to MainActivity.
        Host.login("andi@example.com", "andi1234");
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** Recreated (turned, or restored by the system), the welcome screen keeps the intro page it showed. */
    @Test
    public void welcomeKeepsItsIntroPageWhenRecreated() {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        ((ViewPager) welcome.get().findViewById(R.id.viewPager)).setCurrentItem(2);
        idle();
        // After recreate the main looper is idled again, so that restored state has been applied
        // before the page index is read.
        welcome.recreate();
        idle();
        assertEquals(2, ((ViewPager) welcome.get().findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(Host.texts(welcome.get()).contains("Simpan film favorit kamu"));
    }

    @Test
    public void withoutNetworkWelcomeOpensOnlyTheNoInternetScreen() {
        Host.login("andi@example.com", "andi1234");
        // Clearing the active network info makes the device look offline, even though a user is
        // signed in.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(ActivityNoInet.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // After the no-internet intent is consumed, no other start is queued, so the signed-in
        // path to MainActivity did not also run.
        assertNull("nothing opens over it", shadowOf(welcome).getNextStartedActivity());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void loginChecksTheFieldsShowsTheServersErrorAndOpensHome() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        EditText email = login.findViewById(R.id.txt_email), password = login.findViewById(R.id.txt_password);
        // With both fields empty, each field gets the local error, and no server call is needed to
        // reach these errors.
        click(login.findViewById(R.id.btnSignIn));
        assertEquals("Please Fill out this field", String.valueOf(email.getError()));
        assertEquals("Please Fill out this field", String.valueOf(password.getError()));

        email.setText("budi@example.com");
        password.setText("salah");
        click(login.findViewById(R.id.btnSignIn));
        // A known email with the wrong password produces the server's error dialog rather than a
        // field error.
        waitForDialog("Password yang kamu masukkan salah");

        password.setText("budi1234");
        click(login.findViewById(R.id.btnSignIn));
        // The helper next skips started intents until one targets MainActivity, because other
        // screens may be started on the way.
        Intent main = next(login, MainActivity.class);
        assertEquals("1", main.getStringExtra("user_id"));
        assertEquals("1", MyApplication.userId);
        // The saved token must equal the one the server holds for user "1", which shows that the
        // app stored the server's answer.
        assertEquals(Host.server().state().user("1").loginToken, MyApplication.userToken);
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerRefusesABadOrTakenEmailAndOpensHomeAsAFreeUser() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText email = register.findViewById(R.id.txt_email);
        ((EditText) register.findViewById(R.id.txt_name)).setText("Rina");
        ((EditText) register.findViewById(R.id.txt_password)).setText("rina1234");
        // An address without "@" is refused on the form with a field error, before any request is
        // sent.
        email.setText("rina.example.com");
        click(register.findViewById(R.id.btnSignUp));
        assertEquals("Please input valid email!", String.valueOf(email.getError()));

        email.setText("siti@example.com");
        click(register.findViewById(R.id.btnSignUp));
        waitForDialog("Email sudah terdaftar");

        String fresh = unique("rina");
        email.setText(fresh);
        click(register.findViewById(R.id.btnSignUp));
        Intent main = next(register, MainActivity.class);
        State.User user = Host.server().state().userByEmail(fresh);
        assertEquals(user.id, main.getStringExtra("user_id"));
        // The form sets no gender, so this checks the value the registration stores for a new
        // account.
        assertEquals("Laki-laki", user.gender);
        assertEquals(user.id, MyApplication.userId);
        // A new account is user type 1 with ads turned on.
        assertEquals(1, MyApplication.userType);
        assertTrue(MyApplication.showAds);
    }

    @Test
    public void forgotPasswordSendsTheLinkForAKnownEmailOnly() {
        ForgotActivity forgot = Robolectric.buildActivity(ForgotActivity.class).setup().get();
        EditText email = forgot.findViewById(R.id.txt_email);
        email.setText("nobody@example.com");
        click(forgot.findViewById(R.id.btnReset));
        waitForDialog("Email tidak terdaftar");

        email.setText("siti@example.com");
        click(forgot.findViewById(R.id.btnReset));
        waitForDialog("sudah di kirim ke email siti@example.com");
        assertTrue(Host.server().state().resetRequests.contains("siti@example.com"));
    }

    @Test
    public void aServerErrorIsToldAsAnErrorOnTheResetLinkAndOnSignUp() {
        String api = MyApplication.apiUrl;
        MyApplication.apiUrl = Host.server().baseUrl() + "gone/"; // every call there is answered 404
        // The finally block restores apiUrl even when an assertion fails, since the field is
        // static and would otherwise break every later test.
        try {
            ForgotActivity forgot = Robolectric.buildActivity(ForgotActivity.class).setup().get();
            ((EditText) forgot.findViewById(R.id.txt_email)).setText("siti@example.com");
            click(forgot.findViewById(R.id.btnReset));
            // The reset screen reports the failure as a toast, while the sign-up screen below
            // reports it as a dialog.
            Host.waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Ada kesalahan saat mencoba mengirim email, silahkan coba lagi", ShadowToast.getTextOfLatestToast());

            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            ((EditText) register.findViewById(R.id.txt_name)).setText("Rina");
            ((EditText) register.findViewById(R.id.txt_email)).setText(unique("rina"));
            ((EditText) register.findViewById(R.id.txt_password)).setText("rina1234");
            click(register.findViewById(R.id.btnSignUp));
            waitForDialog("tidak dapat terhubung ke server");
            // After the failed sign-up the screen stays open, so the user can try again.
            assertFalse(register.isFinishing());
        } finally {
            MyApplication.apiUrl = api;
        }
    }

    @Test
    public void facebookLoginSignsTheAccountInOnTheServerAndOpensHome() {
        // The nanoTime suffix makes the Facebook id and the email new on every run, so the first
        // pass creates an account.
        String fbId = "fb" + System.nanoTime(), email = unique("fajar");
        AccessToken.setCurrentAccessToken(new AccessToken("token", fbId, "Fajar", email, 21, null));
        FBLoginActivity fb = Robolectric.buildActivity(FBLoginActivity.class).setup().get();
        Intent main = next(fb, MainActivity.class);
        State.User user = Host.server().state().userByFacebookId(fbId);
        assertEquals(user.id, main.getStringExtra("user_id"));
        assertEquals(email, user.email);
        assertEquals(user.id, MyApplication.userId);

        // The user globals are cleared and the account count recorded, so the second Facebook
        // sign-in must go through the server again and must reuse the account created above
        // instead of adding one.
        MyApplication.clearUserGlobal();
        int accounts = Host.server().state().users.size();
        FBLoginActivity known = Robolectric.buildActivity(FBLoginActivity.class).setup().get();
        assertEquals(user.id, next(known, MainActivity.class).getStringExtra("user_id"));
        assertEquals(accounts, Host.server().state().users.size());
    }

    @Test
    public void facebookSettingsSaveAnEmailAndPasswordThatThenLogIn() throws Exception {
        // The Facebook account is created through the API client directly, and its answer is saved
        // as the signed-in user below, so MainActivity opens for a Facebook user.
        DUsers fb = ApiClient.createService().facebookLogin("key", "hs", "Gita", unique("gita"),
                "fb" + System.nanoTime(), "Unknow").execute().body();
        MyApplication.saveUserGlobal(fb.data.id, fb.data.name, fb.data.email, fb.data.image, fb.data.gender,
                fb.data.login_token, 1, fb.data.expirated, fb.data.teks_expirated, fb.data.is_expirated);
        MainActivity main = Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // For this user MainActivity asks for the missing login data, and the dialog's positive
        // button opens ActivityFBSet.
        positive(waitForDialog("Data login facebook kamu belum lengkap"));
        ActivityFBSet settings = Host.start(next(main, ActivityFBSet.class));
        // The settings screen starts with the account's current email filled in.
        assertEquals(fb.data.email, ((EditText) settings.findViewById(R.id.email_fb)).getText().toString());

        String email = unique("gita");
        ((EditText) settings.findViewById(R.id.email_fb)).setText(email);
        ((EditText) settings.findViewById(R.id.pass_fb)).setText("gita1234");
        click(settings.findViewById(R.id.btn_save1));
        waitForDialog("Sukses mengatur login facebook");
        assertEquals(email, MyApplication.userEmail);
        // Logging in with the new email and password returns the same account id, which shows that
        // the settings changed this account rather than creating another.
        assertEquals(fb.data.id, Host.login(email, "gita1234").data.id);
    }

    @Test
    public void verifyAgeByFacebookStoresTheAgeRange() {
        // A fresh account, so that its age status starts unset and the verification layout shows.
        State.User user = newUser("hana");
        VerifyAge young = startVerifyAge();
        assertEquals(View.VISIBLE, young.findViewById(R.id.ly_verifikasi).getVisibility());
        assertEquals(View.GONE, young.findViewById(R.id.ly_sudah).getVisibility());
        // A token carrying an age range of 13 to 17 must lead to status "2", a toast saying the
        // user is under 18, and the screen staying open.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "fb" + System.nanoTime(), "Hana", null, 13, 17));
        click(young.findViewById(R.id.btn_verif_fb));
        Host.waitFor(() -> "2".equals(MyApplication.user18PlusStatus));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("di bawah 18"));
        assertFalse(young.isFinishing());

        // An age range of 21 with no upper bound marks the server's user record as "1" and closes
        // the screen.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "fb" + System.nanoTime(), "Hana", null, 21, null));
        VerifyAge adult = startVerifyAge();
        click(adult.findViewById(R.id.btn_verif_fb));
        Host.waitFor(() -> "1".equals(user.age18));
        assertEquals("1", MyApplication.user18PlusStatus);
        assertTrue(adult.isFinishing());
    }

    @Test
    public void verifyAgeOpensTheGooglePageAndSendsIdCardAndSelfieForReview() throws Exception {
        State.User user = newUser("ika");
        VerifyAge verify = startVerifyAge();
        click(verify.findViewById(R.id.btn_verif_google));
        // Confirming the dialog opens the Google verification page with the account's login token
        // appended to the URL.
        positive(ShadowDialog.getLatestDialog());
        assertEquals("https://glogin.service.example/auth.php?token=" + user.loginToken,
                shadowOf(verify).getNextStartedActivity().getDataString());

        click(verify.findViewById(R.id.btn_verif_manual));
        Dialog ktp = ShadowDialog.getLatestDialog();
        // Both photos are picked through the gallery chooser; the selfie preview becomes visible
        // once its image has loaded.
        pick(verify, ktp.findViewById(R.id.imb_ktp), "ktp");
        pick(verify, ktp.findViewById(R.id.imb_selfi), "selfie");
        assertEquals(View.VISIBLE, ktp.findViewById(R.id.img_bukti_selfi).getVisibility());
        click(ktp.findViewById(R.id.bt_kirim));
        waitForDialog("SUCCESS!");
        assertEquals(View.VISIBLE, verify.findViewById(R.id.ly_sudah).getVisibility());
        // After sending, the server holds the account for review, and a freshly opened VerifyAge
        // shows the already-submitted layout.
        assertTrue(user.ageUnderReview());
        assertEquals(View.VISIBLE, startVerifyAge().findViewById(R.id.ly_sudah).getVisibility());
    }

    @Test
    public void logoutFromTheDrawerForgetsTheUserAndOpensWelcome() {
        Host.login("andi@example.com", "andi1234");
        MainActivity main = Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        WelcomeActivity welcome = Host.start(next(main, WelcomeActivity.class));
        assertEquals("0", MyApplication.userId);
        // Logout also removes user_id from the saved preferences, not only from the in-memory
        // globals.
        assertNull(main.getSharedPreferences("MY_DATA_ELRITRO_ID_PLUS", 0).getString("user_id", null));
        assertTrue(main.isFinishing());
        assertFalse("welcome stays for a signed-out user", welcome.isFinishing());
    }

    @Test
    public void aLoginTokenTheServerCallsInvalidLogsTheUserOut() throws Exception {
        final State.User user = newUser("joko");
        // Only onCreate runs here, so the screen starts its profile refresh without the later
        // lifecycle steps.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // The profile refresh is answered; before the app checks its token, the session ends on the server.
        long end = System.currentTimeMillis() + 15000;
        while (user.pushToken == null && System.currentTimeMillis() < end) Thread.sleep(20);
        // The token is replaced while holding the state object's monitor, so the change is ordered
        // with any code that locks the same object.
        synchronized (Host.server().state()) {
            user.loginToken = "ended-elsewhere";
        }
        // The app's next token check fails, which sends the user to WelcomeActivity, resets userId
        // to "0" and shows the invalid-session dialog.
        next(main, WelcomeActivity.class);
        assertEquals("0", MyApplication.userId);
        assertNotNull(waitForDialog("sesi login kamu sudah tidak valid"));
    }

    // ------------------------------------------------------------------ helpers

    private static String unique(String name) {
        // nanoTime makes each address distinct between calls, so registrations never clash with
        // the fixed accounts or with earlier runs.
        return name + System.nanoTime() + "@example.com";
    }

    /** A new account, registered through the app's own call and signed in, so its server state is this test's own. */
    private static State.User newUser(String name) {
        String email = unique(name);
        try {
            // The app's own register call creates the account; an IOException is turned into an
            // AssertionError so the test fails with its cause.
            ApiClient.createService().register("key", "hs", name, email, name + "1234", "Perempuan").execute();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        Host.login(email, name + "1234");
        return Host.server().state().userByEmail(email);
    }

    /** MovieDetailActivity's 18+ gate opens VerifyAge with a plain intent; its status check answers first. */
    private static VerifyAge startVerifyAge() {
        // setup runs the whole lifecycle; the wait then lasts until the status answer has made one
        // of the two layouts visible.
        final VerifyAge verify = Robolectric.buildActivity(VerifyAge.class).setup().get();
        Host.waitFor(() -> verify.findViewById(R.id.ly_sudah).getVisibility() == View.VISIBLE
                || verify.findViewById(R.id.ly_verifikasi).getVisibility() == View.VISIBLE);
        return verify;
    }

    /** Taps a photo button and answers the gallery chooser with a picture. */
    private static void pick(VerifyAge verify, View button, String name) throws Exception {
        click(button);
        // The photo button starts a chooser for a result; its intent is needed to deliver the
        // answer back.
        ShadowActivity.IntentForResult chooser = shadowOf(verify).getNextStartedActivityForResult();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG is written in memory so the app can decode a real image from the URI.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] bytes = png.toByteArray();
        Uri uri = Uri.parse("content://media/external/images/" + name);
        // The supplier returns a new stream on each open, so the app can read the URI more than
        // once.
        shadowOf(verify.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        shadowOf(verify).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including posted callbacks and network
        // responses that have already been delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        // The looper is idled after every click so handlers the click posted have run before the
        // next assertion.
        view.performClick();
        idle();
    }

    /** The next screen of the given class that the activity opens. */
    private static Intent next(Activity from, Class<?> screen) {
        while (true) {
            Intent intent = Host.nextStarted(from);
            // Intents with no component, such as the browser view intent, are skipped, as are
            // those for other screens.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
    }

    /** A shown dialog whose view with the given id holds the text (the alert's message by default). */
    private static Dialog dialogWith(int id, String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs that were shown but are no longer showing are ignored, so a dismissed alert
            // with the same text does not match.
            TextView view = dialog.isShowing() ? (TextView) dialog.findViewById(id) : null;
            if (view != null && view.getText().toString().contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    private static Dialog waitForDialog(final String message) {
        // The one-element array carries the found dialog out of the lambda, which can only capture
        // effectively final variables.
        final Dialog[] found = new Dialog[1];
        Host.waitFor(() -> (found[0] = dialogWith(android.R.id.message, message)) != null);
        return found[0];
    }

    private static void positive(Dialog dialog) {
        // The app uses both the support and the framework AlertDialog, so both are handled.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            click(((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
        } else {
            click(((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
        }
    }
}
