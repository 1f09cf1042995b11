/*
 * Stateless static helpers used by the screens: values for signed requests (the hash of the
 * package signature and an expiry time), number parsing and Indonesian relative-time text, screen
 * measurement and grid spacing, image loading, navigation, a premium dialog, banner ads with a
 * fallback, and the Intercom messenger. Every navigation helper goes through start, which adds
 * FLAG_ACTIVITY_NEW_TASK for a context that is not an Activity, so calls from an application or
 * service context still work. Shared values come from MyApplication's userId and msgAjakanPremium.
 */
package id.elritro.plus.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.security.MessageDigest;

import id.elritro.plus.activities.ActivityPremium;
import id.elritro.plus.activities.ActivityVideoPlayer;
import id.elritro.plus.activities.MovieDetailActivity;
import id.elritro.plus.activities.MyApplication;
import id.elritro.plus.activities.TagihanDetailActivity;
import id.elritro.plus.activities.gdrive_stream;
import id.elritro.plus.models.Movies;
import id.elritro.plus.models.Tagihan;
import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

/**
 * Helpers shared by the screens.
 */
public class AppUtils {

    /** How long a request signature made now stays valid, in seconds. */
    private static final long TOKEN_LIFETIME_SECONDS = 300;

    /** Hands back the given text: the app's hidden strings are not decoded here. */
    public static String decrypt(String text) {
        return text;
    }

    /** Hands back the given text: the app's hidden strings are not decoded here. */
    public static String decryptForPackage(String text, Context context) {
        return text;
    }

    /**
     * Lower-case hex SHA-1 of the package's signing certificate (of the package name when no
     * signature is available), sent as "hs".
     */
    public static String getAppSignature(Context context) {
        // data stays null when the lookup throws or lists no signature; the package name's bytes
        // are then hashed instead, so some hash is always produced.
        byte[] data = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first listed certificate is hashed, even when the package has several.
            if (info.signatures != null && info.signatures.length > 0 && info.signatures[0] != null) {
                data = info.signatures[0].toByteArray();
            }
        } catch (Exception e) {
            MyApplication.log("no signature: " + e);
        }
        if (data == null) data = context.getPackageName().getBytes();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(data);
            StringBuilder sb = new StringBuilder();
            // Two digits per byte of the 20-byte SHA-1 digest make a 40-character result.
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            // Reached only when SHA-1 is unavailable; the plain, unhashed package name is
            // returned.
            return context.getPackageName();
        }
    }

    /** The Unix time, in seconds, until which a signature made now is valid. */
    public static String createExpiringToken() {
        // Current seconds plus TOKEN_LIFETIME_SECONDS: at 1000000000 seconds it returns
        // "1000000300".
        return String.valueOf(System.currentTimeMillis() / 1000L + TOKEN_LIFETIME_SECONDS);
    }

    /** The number in the text, 0 when there is none. */
    public static int parseInt(String text) {
        try {
            // Null, blank or non-numeric text and values outside the int range all reach the catch
            // and give 0; surrounding spaces are allowed, so " 42 " gives 42.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** "5 menit yang lalu" style text for a Unix time in seconds. */
    public static String formatTimeAgo(long unixSeconds) {
        // A future time makes diff negative, which lands in the first branch. Months count as 30
        // days and years as 365: 7200 s gives 2 hours, 40 days gives 1 month, and 364 days gives
        // 12 months.
        long diff = System.currentTimeMillis() / 1000L - unixSeconds;
        if (diff < 60) return "baru saja";
        if (diff < 3600) return (diff / 60) + " menit yang lalu";
        if (diff < 86400) return (diff / 3600) + " jam yang lalu";
        if (diff < 30L * 86400) return (diff / 86400) + " hari yang lalu";
        if (diff < 365L * 86400) return (diff / (30L * 86400)) + " bulan yang lalu";
        return (diff / (365L * 86400)) + " tahun yang lalu";
    }

    public static int dpToPx(int dp, Resources r) {
        // Rounds to the nearest pixel: at density 2.625, 10 dp is 26.25 and gives 26.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /** How many columns of columnWidthDp fit across the screen, at least 1. */
    public static int getColumnCount(Context context, int columnWidthDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // widthPixels / density is the width in dp, and the cast truncates it: 1080 px at density
        // 2.625 is about 411 dp, so 150 dp columns give 2. Math.max keeps screens narrower than
        // one column at 1.
        int count = (int) (metrics.widthPixels / metrics.density / columnWidthDp);
        return Math.max(count, 1);
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        // mutate comes before the tint so that other drawables sharing the same resource state
        // keep their colour.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static void loadImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).crossFade().into(imageView);
    }

    /** Equal spacing around the items of a grid. */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spanCount;
        private final int spacing;
        private final boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // A view that has no adapter position, such as one being removed, gets no offsets.
            int position = parent.getChildAdapterPosition(view);
            if (position < 0) return;
            // The column is derived from the position, so the layout assumes every item spans
            // exactly one column.
            int column = position % spanCount;
            if (includeEdge) {
                // With spanCount 3 and spacing 30, columns get left/right 30/10, 20/20 and 10/30:
                // each gap adds up to 30, the outer edges get 30, and every item loses the same 40
                // px of width.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if (position < spanCount) outRect.top = spacing;
                outRect.bottom = spacing;
            } else {
                // Same example without edges: 0/20, 10/10 and 20/0, so the gaps stay 30, the outer
                // edges get 0, and only rows after the first get a top offset.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) outRect.top = spacing;
            }
        }
    }

    private static void start(Context context, Intent intent) {
        // Without a task flag, startActivity from a non-Activity context throws.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openMovieDetail(Context context, Movies movie) {
        Intent intent = new Intent(context, MovieDetailActivity.class);
        intent.putExtra("m_id", movie.id);
        intent.putExtra("m_title", movie.title);
        intent.putExtra("m_tipe", movie.tipe);
        intent.putExtra("m_category", movie.category);
        intent.putExtra("m_hits", movie.hits);
        intent.putExtra("m_image", movie.image);
        intent.putExtra("m_jumlah_favorit", movie.jumlah_favorit);
        start(context, intent);
    }

    public static void openTagihanDetail(Context context, Tagihan tagihan) {
        Intent intent = new Intent(context, TagihanDetailActivity.class);
        intent.putExtra("t_id", tagihan.id);
        intent.putExtra("t_total", tagihan.total);
        intent.putExtra("t_status", tagihan.status);
        intent.putExtra("t_siklus", tagihan.siklus);
        intent.putExtra("t_metode", tagihan.metode);
        intent.putExtra("t_created", tagihan.created);
        intent.putExtra("t_due_date", tagihan.due_date);
        intent.putExtra("t_active", tagihan.active);
        intent.putExtra("t_tanggal", tagihan.tanggal);
        intent.putExtra("t_status_konfirmasi", tagihan.status_konfirmasi);
        start(context, intent);
    }

    /** Plays the stream in gdrive_stream, or in ActivityVideoPlayer when useVideoPlayer is set. */
    public static void openVideoPlayer(Context context, String url, String fileName, String cookies, boolean useVideoPlayer) {
        // Both players receive the same three extras.
        Intent intent = new Intent(context, useVideoPlayer ? ActivityVideoPlayer.class : gdrive_stream.class);
        intent.putExtra("streaming", url);
        intent.putExtra("file_name", fileName);
        intent.putExtra("cookies", cookies);
        start(context, intent);
    }

    /** Opens the page in the browser; the title is the page's name for the log. */
    public static void openBrowser(String url, String title, Context context) {
        MyApplication.log("open " + title + ": " + url);
        try {
            // When no app handles the URI, the user sees a long toast instead of a crash.
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Tidak ada browser untuk membuka " + url, Toast.LENGTH_LONG).show();
        }
    }

    public static void openPlayStore(Context context) {
        String pkg = context.getPackageName();
        try {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            // When no app handles market: links, the Play Store web page for the same package
            // opens through openBrowser, which shows its own toast if that fails too.
            openBrowser("https://play.google.com/store/apps/details?id=" + pkg, "Play Store", context);
        }
    }

    /** Invites to premium (MyApplication.msgAjakanPremium); the button opens ActivityPremium. */
    public static void showPremiumDialog(final Context context) {
        // The context must be able to show a window, so in practice an Activity; the negative
        // button has no listener and only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle("Akun Premium")
                .setMessage(MyApplication.msgAjakanPremium)
                .setPositiveButton("Upgrade Premium", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        start(context, new Intent(context, ActivityPremium.class));
                    }
                })
                .setNegativeButton("Nanti", null)
                .show();
    }

    /** Shows the Audience Network banner in the container; the AdMob banner if it fails. */
    public static void showBannerAd(Context context, final LinearLayout container,
                                    com.facebook.ads.AdView fbBanner, final com.google.android.gms.ads.AdView admobBanner) {
        // The Audience Network banner stays in place unless it fails; onError swaps in the AdMob
        // view, which only then starts loading, so at most one banner is shown.
        container.addView(fbBanner);
        // The listener is set before loadAd so that an early error still triggers the fallback.
        fbBanner.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                container.removeAllViews();
                container.addView(admobBanner);
                admobBanner.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        fbBanner.loadAd();
    }

    /** Opens the Intercom live chat, as the logged-in user when there is one. */
    public static void setupIntercom() {
        Intercom intercom = Intercom.client();
        // "0" means no logged-in user; userId must not be null here.
        if (MyApplication.userId.equals("0")) {
            intercom.registerUnidentifiedUser();
        } else {
            intercom.registerIdentifiedUser(Registration.create().withUserId(MyApplication.userId));
        }
        // Registration comes before displayMessenger so that the conversation opens as the
        // registered user.
        intercom.displayMessenger();
    }
}
