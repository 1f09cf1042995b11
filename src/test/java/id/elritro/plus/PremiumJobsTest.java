/*
 * Runs the premium upgrade screen, the invoice list and detail with Google Play and bank payment,
 * and the settings screen against the stub server, then checks both the UI and the server's State.
 * Each test signs up a fresh account with newUser, makes invoices directly over HTTP with
 * createInvoice and opens rows through openRow. tap and select idle the main looper after each
 * action. alert, alertIs, visible and count give the values and conditions that Host.waitFor
 * polls. The @After hook restores the shared server seed, billing stub, topic subscription and
 * user statics that tests change.
 */
package id.elritro.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.vending.billing.InAppBillingService;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

import id.elritro.plus.activities.ActivityPremium;
import id.elritro.plus.activities.ActivitySetting;
import id.elritro.plus.activities.MainActivity;
import id.elritro.plus.activities.MyApplication;
import id.elritro.plus.activities.SearchActivity2;
import id.elritro.plus.activities.TagihanActivity;
import id.elritro.plus.activities.TagihanDetailActivity;
import id.elritro.plus.adapters.SearchHistoryAdapter;
import id.elritro.plus.api.ApiClient;
import stubs.server.State;

/** J29 premium upgrade, J30 invoices and their payment, J31 settings. */
@RunWith(RobolectricTestRunner.class)
public class PremiumJobsTest {
    /**
     * The Robolectric application, used to build intents and the search history adapter.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restore() {
        // Method 1 is enabled again because the first test turns it off in the shared seed, and
        // later tests would otherwise see it closed.
        Host.server().state().seed.getAsJsonObject("methods").getAsJsonObject("1").addProperty("enabled", true);
        // Clears the owned purchases and the next-purchase outcome that the billing tests set.
        InAppBillingService.reset();
        // The settings test toggles this topic, so it is subscribed again before the next test.
        FirebaseMessaging.getInstance().subscribeToTopic("update_all_category");
        MyApplication.clearUserGlobal();
        MyApplication.notificationEnabled = true;
    }

    @Test
    public void premiumShowsOpenMethodsAndPricesAndCreatesTheInvoice() {
        State.User user = newUser("budi.premium");
        // With method 1 disabled, its button shows the closed alert instead of going on.
        Host.server().state().seed.getAsJsonObject("methods").getAsJsonObject("1").addProperty("enabled", false);
        final ActivityPremium premium = Host.start(new Intent(context, ActivityPremium.class).putExtra("text_nya", "Upgrade Premium"));
        Host.waitFor(visible(premium, R.id.ly_metode));

        tap(premium.findViewById(R.id.metode1));
        assertTrue(alert().contains("transfer bank saat ini di tutup sementara"));
        tap(premium.findViewById(R.id.metode3));
        final Spinner prices = (Spinner) premium.findViewById(R.id.daftar_harga);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter appears only once the prices load, hence the null check before
                // counting the six entries.
                return prices.getAdapter() != null && prices.getAdapter().getCount() == 6;
            }
        });
        // Index 2 is the six-month price.
        assertEquals("(Rp148.500) Premium 6 Bulan", prices.getAdapter().getItem(2));
        tap(premium.findViewById(R.id.bt_premium));
        // Pressing before a cycle is chosen only warns.
        assertTrue(alert().startsWith("Harap pilih siklus pembayaran"));

        // Spinner position 2 reaches the server as siklus "1", as the invoice check below shows.
        select(prices, 2);
        tap(premium.findViewById(R.id.bt_premium));
        assertEquals(TagihanActivity.class.getName(), Host.nextStarted(premium).getComponent().getClassName());
        // The new invoice is the first that the server lists for this user.
        State.Invoice invoice = Host.server().state().invoicesOf(user.id).get(0);
        assertEquals("3", invoice.metode);
        assertEquals("1", invoice.siklus);
    }

    @Test
    public void invoicesPageAndAGooglePlayPurchaseTheStoreRefusesLeavesItUnpaid() throws Exception {
        State.User user = newUser("budi.tagihan");
        // Eleven invoices need a second page, since the list first shows ten.
        for (int i = 0; i < 11; i++) createInvoice(user, "3", "0");
        final TagihanActivity list = Host.start(new Intent(context, TagihanActivity.class));
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
        Host.waitFor(count(rows, 10));
        // Scrolling to the last row of the first page and letting two seconds pass loads the rest.
        rows.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.waitFor(count(rows, 11));

        // Row 0 holds the newest invoice, which is the eleventh one made and sits at index 10 in
        // the server's list.
        TagihanDetailActivity detail = openRow(list, 0);
        String id = Host.server().state().invoicesOf(user.id).get(10).id;
        // The invoice number is shown as ILD followed by its id.
        assertTrue(Host.texts(detail).containsAll(Arrays.asList("ILD" + id, "Menunggu Pembayaran",
                "Google Play", "Premium 1 Bulan", "Rp27.500")));
        tap(detail.findViewById(R.id.bt_bayar));
        // The billing stub refuses by default, so the purchase ends in an error alert.
        Host.settle(200);
        assertTrue(alert().startsWith("Error purchasing"));
        // Status "0" means unpaid, and the account and the ad flag stay as they were.
        assertEquals("0", Host.server().state().invoice(id).status);
        assertFalse(user.isPremium());
        assertTrue(MyApplication.showAds);
    }

    @Test
    public void aPaidGooglePlayPurchasePaysTheInvoiceAndTheAccountTurnsPremium() throws Exception {
        State.User user = newUser("budi.lunas");
        // Cycle "1" is the six-month plan, as the later success message confirms.
        String id = createInvoice(user, "3", "1");
        TagihanDetailActivity detail = openRow(Host.<TagihanActivity>start(new Intent(context, TagihanActivity.class)), 0);
        Host.settle(100);

        // Only the next purchase succeeds; restore resets the stub afterwards.
        InAppBillingService.setNextPurchaseSucceeds(true);
        tap(detail.findViewById(R.id.bt_bayar));
        // On success the detail screen starts the home screen, and that intent is started below to
        // check its message.
        Intent home = Host.nextStarted(detail);
        assertEquals("1", Host.server().state().invoice(id).status);
        assertTrue(user.isPremium());
        // userType 2 is the paid type that turns showAds off.
        assertEquals(2, MyApplication.userType);
        assertFalse(MyApplication.showAds);

        MainActivity main = Host.start(home);
        assertTrue(alert().startsWith("Selamat kamu berhasil membeli paket Premium 6 Bulan"));
        // The banner is hidden for a premium user.
        assertEquals(View.GONE, main.findViewById(R.id.bannerContainer).getVisibility());
    }

    @Test
    public void aLeftoverPurchaseIsReportedForItsOwnInvoiceNotTheOpenOne() throws Exception {
        State.User user = newUser("budi.sisa");
        String bought = createInvoice(user, "3", "0");
        String open = createInvoice(user, "3", "0");
        // A purchase already owned in the store under the first invoice's id, as if an earlier
        // purchase was never reported.
        InAppBillingService.addOwned(context.getPackageName(), "id.elritro.plus.sku0", bought);

        TagihanDetailActivity detail = openRow(Host.<TagihanActivity>start(new Intent(context, TagihanActivity.class)), 0);
        // Opening the detail is enough: the owned purchase is reported and the screen moves on.
        Host.nextStarted(detail);
        // The leftover purchase pays its own invoice, and the open one stays unpaid.
        assertEquals("1", Host.server().state().invoice(bought).status);
        assertEquals("0", Host.server().state().invoice(open).status);
    }

    @Test
    public void aBankConfirmationWithAPhotoPutsTheInvoiceUnderReview() throws Exception {
        State.User user = newUser("budi.bank");
        String id = createInvoice(user, "1", "0");
        TagihanDetailActivity detail = openRow(Host.<TagihanActivity>start(new Intent(context, TagihanActivity.class)), 0);

        tap(detail.findViewById(R.id.bt_bayar));
        // Method 1 is a bank transfer; paying opens the bank page with the amount and due date.
        assertTrue(Host.nextStarted(detail).getDataString().contains("/static/bayar-bank.php?jumlah=Rp25.000&due_date="));
        tap(detail.findViewById(R.id.bt_konfirmasi));
        Dialog modal = ShadowDialog.getLatestDialog();
        // Position 1 in the account list becomes the destination that is checked below.
        select((Spinner) modal.findViewById(R.id.daftar_rekening), 1);
        tap(modal.findViewById(R.id.bt_foto));
        takePhoto(detail);
        // The send button becomes visible only once a photo has been taken.
        assertEquals(View.VISIBLE, modal.findViewById(R.id.bt_kirim).getVisibility());
        // A gallery pick follows, so both picture paths of the dialog are used before sending.
        tap(modal.findViewById(R.id.bt_galeri));
        pickPhoto(detail);
        tap(modal.findViewById(R.id.bt_kirim));
        Host.waitFor(alertIs("SUCCESS!... Konfirmasi Pembayaran Kamu berhasil di kirim!"));
        // konfirmasi "0" with the chosen destination is the state that the list shows as under
        // review.
        assertEquals("0", Host.server().state().invoice(id).konfirmasi);
        assertEquals("MANDIRI", Host.server().state().invoice(id).tujuan);

        TagihanActivity list = Host.start(new Intent(context, TagihanActivity.class));
        Host.waitFor(count((RecyclerView) list.findViewById(R.id.recycler_view), 1));
        assertTrue(Host.texts(list).contains("Sedang Di Review"));
    }

    @Test
    public void settingsSaveProfilePasswordPhotoNotificationsAndClearSearchHistory() throws Exception {
        State.User user = newUser("budi.setting");
        // A saved query that the clear button must remove later.
        new SearchHistoryAdapter(context).saveSearch("goblin");
        final ActivitySetting setting = Host.start(new Intent(context, ActivitySetting.class));
        EditText name = (EditText) setting.findViewById(R.id.txt_name);
        EditText email = (EditText) setting.findViewById(R.id.txt_email);
        EditText newPass = (EditText) setting.findViewById(R.id.txt_new_pass);

        // An empty email is rejected on the screen with a field error.
        email.setText("");
        tap(setting.findViewById(R.id.btn_save1));
        assertEquals("Please Fill out this field", email.getError().toString());
        final String newEmail = "baru." + user.email;
        name.setText("Budi Baru");
        email.setText(newEmail);
        tap(setting.findViewById(R.id.btn_save1));
        Host.waitFor(alertIs("Sukses mengubah profil umum kamu!, untuk perubaha di aplikasi silahkan buka ulang aplikasi kamu"));
        assertEquals("Budi Baru", user.name);
        // Both the server's record and the app's static email are updated.
        assertEquals(newEmail, MyApplication.userEmail);

        tap(setting.findViewById(R.id.btn_save2));
        assertEquals("Please Fill out this field", newPass.getError().toString());
        ((EditText) setting.findViewById(R.id.txt_old_pass)).setText("rahasia1");
        newPass.setText("rahasia2");
        tap(setting.findViewById(R.id.btn_save2));
        Host.waitFor(alertIs("Sukses mengubah password akun kamu!"));
        String token = MyApplication.userToken;
        // A login with the new password returns the same token the app holds, so the password
        // change kept the session.
        assertEquals(token, Host.login(newEmail, "rahasia2").data.login_token);

        tap(setting.findViewById(R.id.btn_foto));
        android.support.v7.app.AlertDialog from = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the source dialog opens the gallery picker; item 0, used later, opens the
        // camera.
        shadowOf(from.getListView()).performItemClick(1);
        pickPhoto(setting);
        // userImage changes only once the upload finishes, so the test polls it.
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MyApplication.userImage.contains("/media/user/");
            }
        });
        // The app holds exactly the image path the server stored.
        assertEquals(Host.server().state().user(user.id).image, MyApplication.userImage);
        tap(setting.findViewById(R.id.btn_foto));
        shadowOf(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        takePhoto(setting);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A path ending in -2.jpg shows the camera upload replaced the gallery one.
                return MyApplication.userImage.endsWith("-2.jpg");
            }
        });

        // Each tap of the switch either unsubscribes from or subscribes to the update_all_category
        // topic.
        tap(setting.findViewById(R.id.sw_notif_all));
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("update_all_category"));
        tap(setting.findViewById(R.id.sw_notif_all));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("update_all_category"));

        tap(setting.findViewById(R.id.btn_clear_search));
        SearchActivity2 search = Host.start(new Intent(context, SearchActivity2.class));
        // An empty suggestion list shows that the stored history was cleared.
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.recyclerSuggestion)).getAdapter().getItemCount());
    }

    /** A new free account, signed in as ActivityLogin does. */
    private State.User newUser(String name) {
        // Ensures the stub server runs before the API client is used.
        Host.server();
        String email = name + System.nanoTime() + "@example.com";
        try {
            ApiClient.createService().register("key", "hs", name, email, "rahasia1", "L").execute();
        } catch (java.io.IOException e) {
            // A network failure fails the test at once instead of going on without an account.
            throw new AssertionError(e);
        }
        Host.login(email, "rahasia1");
        // The server's own record is returned, so tests can check its premium state and fields
        // directly.
        return Host.server().state().userByEmail(email);
    }

    /** An invoice made on the server as ActivityPremium asks for it; its id. */
    private String createInvoice(State.User user, String method, String cycle) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(MyApplication.getApiUrl() + "action_premium.php?key=k&metode="
                + method + "&siklus=" + cycle + "&user_id=" + user.id + "&is_new=1").openConnection();
        c.setRequestMethod("POST");
        // The reply's JSON holds the new invoice's id_tagihan.
        String reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return new org.json.JSONObject(reply).getString("id_tagihan");
    }

    /** Waits for the list, taps the row and opens the invoice the app hands on. */
    private TagihanDetailActivity openRow(TagihanActivity list, int position) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
        // -1 waits for any rows at all rather than an exact count.
        Host.waitFor(count(rows, -1));
        rows.scrollToPosition(position);
        // A short idle lets the RecyclerView lay out the row before its holder is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The intent the list started is turned into a running detail activity.
        TagihanDetailActivity detail = Host.start(Host.nextStarted(list));
        Host.settle(100);
        return detail;
    }

    /** Answers the gallery picker the activity opened with a small PNG. */
    private void pickPhoto(Activity activity) throws Exception {
        File png = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8x8 bitmap is written as PNG into a temp file whose Uri is handed back.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadow = shadowOf(activity);
        // The activity's pending request is answered with RESULT_OK and the file Uri, as a gallery
        // would answer it.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
    }

    /** Answers the camera the activity opened as it does without an output Uri: a small picture in the "data" extra. */
    private void takePhoto(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    /** A tap, then the frame ends (ButterKnife's click listeners take one tap a frame). */
    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Idling lets the spinner's selection listener run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String alert() {
        // Throws if no alert has been shown yet; alertIs checks for null first.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static Callable<Boolean> alertIs(final String message) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Null-safe, so Host.waitFor can poll before any alert exists.
                return ShadowAlertDialog.getLatestAlertDialog() != null && alert().equals(message);
            }
        };
    }

    private static Callable<Boolean> visible(final Activity activity, final int id) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(id).getVisibility() == View.VISIBLE;
            }
        };
    }

    private static Callable<Boolean> count(final RecyclerView rows, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // A negative n accepts any non-empty list; otherwise the count must match exactly.
                return n < 0 ? rows.getAdapter().getItemCount() > 0 : rows.getAdapter().getItemCount() == n;
            }
        };
    }
}
