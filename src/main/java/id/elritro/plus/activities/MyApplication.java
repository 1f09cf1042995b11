/*
 * Loads the saved remote config and the stored user into static fields when the process starts. It
 * exposes them to every screen, together with the API address and key stored in prefs.
 * reloadPreferences and reloadUser copy from one private preference file, and the save methods
 * commit to it and update the statics in the same call, so the two stay in step. Everything that
 * touches the prefs is a no-op until onCreate has set appContext, leaving the defaults in effect.
 * The event and analytics calls only write to the Android log.
 */
package id.elritro.plus.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import id.elritro.plus.ApiKeys;
import id.elritro.plus.utils.AesEncryptor;
import id.elritro.plus.utils.AppUtils;
import id.elritro.plus.utils.RequestQueueManager;

/**
 * The application. It holds, as statics, the remote config that Splash saves into the prefs
 * "MY_DATA_ELRITRO_ID_PLUS" and the logged-in user, and the small helpers every screen shares.
 * The defaults below are what a first launch uses before info.php has answered.
 */
public class MyApplication extends Application {

    private static final String TAG = "ElritroApp";
    private static final String PREFS_NAME = "MY_DATA_ELRITRO_ID_PLUS";
    private static final String ANALYTICS_TRACKING_ID = "UA-00000000-0";

    /**
     * Set once in onCreate. prefs() returns null until then, which is why every reader and writer
     * checks for null.
     */
    private static Context appContext;

    public static Tracker tracker;

    // Endpoint. apiUrl is a setting (system property "elritro.api") and ends with "/".
    public static String apiUrl = System.getProperty("elritro.api", "http://127.0.0.1:8091/");
    // Where Splash asks api.php for the API endpoint (a setting, like apiUrl)
    public static String configUrl = System.getProperty("elritro.config", "https://api.service.example/");
    /**
     * Fallback only: getApiKey prefers the API_KEY_E value stored in prefs.
     */
    public static String apiKey = "YOUR_API_KEY";

    // Remote config, saved by Splash.saveConfig
    public static String versionNow = "3.2";
    public static String versionFeatures = "";
    public static boolean dontUseAdmob = false;
    /** Facebook native ads in lists; off when the config says dont_use_fb. */
    public static boolean useFbAds = true;
    /**
     * Flags for ad placements on the movie detail screen, read from imx_pop_moviedetail and
     * imx_banner_moviedetail.
     */
    public static boolean imxPopMovieDetail = false, imxBannerMovieDetail = false;
    public static String msgRewardError = "Iklan belum tersedia, silahkan coba lagi beberapa saat lagi.";
    public static String msgAjakanPremium = "Upgrade ke akun premium untuk menonton tanpa iklan dan menikmati semua fitur.";
    /** Page size of every paged list; also the divisor of the adapters' page count. */
    public static int loadMoreCount = ApiKeys.loadMoreCount;
    public static String youtubeApiKey = ApiKeys.googleApiKey;
    public static String admobBannerId = ApiKeys.adMobBannerId;
    public static String admobInterstitialId = ApiKeys.adMobInterstitialId;
    public static String admobRewardId = ApiKeys.adMobRewardId;
    public static String admobId = ApiKeys.adMobAppId;
    public static String fbInterstitial1Id = ApiKeys.facebookInterstitial1Id;
    public static String fbInterstitial2Id = ApiKeys.facebookInterstitial2Id;
    public static String fbNative1Id = ApiKeys.facebookNative1Id;
    public static String fbNative2Id = ApiKeys.facebookNative2Id;
    public static String fbBanner1Id = ApiKeys.facebookBanner1Id;
    public static String vungleOrAdmob = "vungle";
    public static Boolean isReview = false;
    /**
     * Daily download caps read by DAbiasa: the basic cap applies while showAds is true, the
     * premium cap otherwise.
     */
    public static int downLimitBasic = 3, downLimitPremium = 10;
    public static int popIntervalKlikPlay = 3;
    /** Volley timeout in milliseconds. */
    public static int volleyTimeout = 30000;
    public static int intervalShowRating = 5;
    public static int intervalShowBosanIklanDownload = 3, intervalShowBosanIklanViewMovie = 5;
    public static boolean ironsourceMain = false, ironsourceEnable = false;
    public static boolean startappSplash = false, startappAlternatif = false, startappPopMovieDetail = false;

    /**
     * Read once at class load; this is the device's API level.
     */
    public static int sdkVersion = Build.VERSION.SDK_INT;
    /** The ad network whose reward ad is tried next: "fb", "admob" or another. */
    public static String rewardShown = "fb";
    public static Boolean notificationEnabled = true;

    // The logged-in user. userId "0" and userIdNumber 0 mean nobody is logged in.
    public static String userId = "0";
    /**
     * Number form of userId from AppUtils.parseInt; setUser keeps the two in step and writes "0"
     * into userId whenever this is 0.
     */
    public static int userIdNumber = 0;
    public static String userName = "", userEmail = "", userImage = "", userGender = "", userToken = "";
    /** 1 free, 2 premium, 3 pro. */
    public static int userType = 1;
    public static String userExpirated = "", userExpiratedText = "";
    /**
     * Starts true, so a fresh process shows ads until an unexpired premium user is loaded.
     */
    public static Boolean userIsExpirated = true;
    /** "1" verified 18+, "2" under 18, "0" not verified. */
    public static String user18PlusStatus = "0";
    /** False only for a premium or pro account that has not expired. */
    public static Boolean showAds = true;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // The tracker is created before the prefs are read; its tracking id is fixed and not part
        // of the remote config.
        tracker = GoogleAnalytics.getInstance(this).newTracker(ANALYTICS_TRACKING_ID);
        // appContext must already be set, or reloadPreferences and reloadUser return without
        // reading.
        reloadPreferences();
        reloadUser();
    }

    private static SharedPreferences prefs() {
        return appContext == null ? null : appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A non-empty saved API_URL_E wins; null or empty falls back to apiUrl. Callers append the
     * path directly, so a saved value must end with "/" like the default.
     */
    public static String getApiUrl() {
        SharedPreferences p = prefs();
        String saved = p == null ? null : p.getString("API_URL_E", null);
        return saved == null || saved.isEmpty() ? apiUrl : saved;
    }

    /**
     * Same rule as getApiUrl: the saved API_KEY_E if non-empty, else apiKey.
     */
    public static String getApiKey() {
        SharedPreferences p = prefs();
        String saved = p == null ? null : p.getString("API_KEY_E", null);
        return saved == null || saved.isEmpty() ? apiKey : saved;
    }

    /** Reads back what Splash.saveConfig stored; a missing key keeps the current value. */
    public static void reloadPreferences() {
        SharedPreferences p = prefs();
        // Before onCreate nothing is read, and the compiled defaults stay.
        if (p == null) return;
        versionNow = p.getString("version_now", versionNow);
        versionFeatures = p.getString("version_features", versionFeatures);
        dontUseAdmob = p.getBoolean("dont_use_admob", dontUseAdmob);
        // The prefs hold the negated flag, so the default passed in is !useFbAds. With nothing
        // saved and useFbAds true, getBoolean returns false and useFbAds stays true.
        useFbAds = !p.getBoolean("dont_use_fb", !useFbAds);
        imxPopMovieDetail = p.getBoolean("imx_pop_moviedetail", imxPopMovieDetail);
        imxBannerMovieDetail = p.getBoolean("imx_banner_moviedetail", imxBannerMovieDetail);
        msgRewardError = p.getString("msg_reward_error", msgRewardError);
        msgAjakanPremium = p.getString("msg_ajakan_premium", msgAjakanPremium);
        loadMoreCount = p.getInt("load_more", loadMoreCount);
        youtubeApiKey = p.getString("youtube_api", youtubeApiKey);
        admobBannerId = p.getString("admob_banner", admobBannerId);
        admobInterstitialId = p.getString("admob_int", admobInterstitialId);
        admobRewardId = p.getString("admob_reward", admobRewardId);
        admobId = p.getString("admob_id", admobId);
        fbInterstitial1Id = p.getString("fb_int1", fbInterstitial1Id);
        fbInterstitial2Id = p.getString("fb_int2", fbInterstitial2Id);
        fbNative1Id = p.getString("fb_native1", fbNative1Id);
        fbNative2Id = p.getString("fb_native2", fbNative2Id);
        fbBanner1Id = p.getString("fb_banner1", fbBanner1Id);
        vungleOrAdmob = p.getString("vungle_or_admob", vungleOrAdmob);
        isReview = p.getBoolean("is_review", isReview);
        downLimitBasic = p.getInt("down_limit_basic", downLimitBasic);
        downLimitPremium = p.getInt("down_limit_premium", downLimitPremium);
        popIntervalKlikPlay = p.getInt("pop_interval_klik_play", popIntervalKlikPlay);
        volleyTimeout = p.getInt("volley_timeout", volleyTimeout);
        intervalShowRating = p.getInt("interval_show_rating", intervalShowRating);
        intervalShowBosanIklanDownload = p.getInt("interval_show_bosan_iklan_download", intervalShowBosanIklanDownload);
        intervalShowBosanIklanViewMovie = p.getInt("interval_show_bosan_iklan_view_movie", intervalShowBosanIklanViewMovie);
        ironsourceMain = p.getBoolean("ironsource_main", ironsourceMain);
        ironsourceEnable = p.getBoolean("ironsource_enable", ironsourceEnable);
        startappSplash = p.getBoolean("startapp_splash", startappSplash);
        startappAlternatif = p.getBoolean("startapp_alternatif", startappAlternatif);
        startappPopMovieDetail = p.getBoolean("startapp_pop", startappPopMovieDetail);
        rewardShown = p.getString("reward_shown", rewardShown);
        // Unlike the other settings, a missing notification_on resets the flag to true rather than
        // keeping the current value.
        notificationEnabled = p.getBoolean("notification_on", true);
    }

    /** Stores the user and makes it the current one. */
    public static void saveUserGlobal(String id, String name, String email, String image, String gender, String loginToken,
                                      int type, String expirated, String teksExpirated, Boolean isExpirated) {
        // Written with commit, so the stored user is on disk before this returns. The statics are
        // updated even when prefs is null.
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit()
                    .putString("user_id", id)
                    .putString("user_name", name)
                    .putString("user_email", email)
                    .putString("user_image", image)
                    .putString("user_gender", gender)
                    .putString("user_token", loginToken)
                    .putInt("user_type", type)
                    .putString("user_expirated", expirated)
                    .putString("user_expirated_text", teksExpirated)
                    // An unknown expiry counts as expired.
                    .putBoolean("user_is_expirated", isExpirated == null || isExpirated)
                    .commit();
        }
        // A null isExpirated becomes true here as well, so memory and prefs agree.
        setUser(id, name, email, image, gender, loginToken, type, expirated, teksExpirated, isExpirated == null || isExpirated);
    }

    /** Loads the stored user into the statics. */
    public static void reloadUser() {
        SharedPreferences p = prefs();
        if (p == null) return;
        // The 18+ status is loaded separately from setUser, which never touches it.
        user18PlusStatus = p.getString("user_age_18_plus", "0");
        // These defaults rebuild the logged-out state (id "0", type 1, expired), so showAds comes
        // out true on a fresh install.
        setUser(p.getString("user_id", "0"), p.getString("user_name", ""), p.getString("user_email", ""),
                p.getString("user_image", ""), p.getString("user_gender", ""), p.getString("user_token", ""),
                p.getInt("user_type", 1), p.getString("user_expirated", ""), p.getString("user_expirated_text", ""),
                p.getBoolean("user_is_expirated", true));
    }

    /** Logout: forgets the stored user. */
    public static void clearUserGlobal() {
        SharedPreferences p = prefs();
        if (p != null) {
            // user_age_18_plus is removed too, so the next user starts unverified.
            p.edit().remove("user_id").remove("user_name").remove("user_email").remove("user_image")
                    .remove("user_gender").remove("user_token").remove("user_type").remove("user_expirated")
                    .remove("user_expirated_text").remove("user_is_expirated").remove("user_age_18_plus")
                    .commit();
        }
        user18PlusStatus = "0";
        setUser("0", "", "", "", "", "", 1, "", "", true);
    }

    /** Stores the 18+ status: "1" adult, "2" under 18, else as the server sends it. */
    public static void setUserAgeGlobal(String status) {
        // A null status is stored as "0", not verified.
        user18PlusStatus = status == null ? "0" : status;
        SharedPreferences p = prefs();
        if (p != null) p.edit().putString("user_age_18_plus", user18PlusStatus).commit();
    }

    private static void setUser(String id, String name, String email, String image, String gender, String loginToken,
                                int type, String expirated, String teksExpirated, boolean isExpirated) {
        userIdNumber = AppUtils.parseInt(id);
        userId = userIdNumber == 0 ? "0" : id;
        userName = name == null ? "" : name;
        userEmail = email == null ? "" : email;
        userImage = image == null ? "" : image;
        userGender = gender == null ? "" : gender;
        userToken = loginToken == null ? "" : loginToken;
        userType = type;
        userExpirated = expirated == null ? "" : expirated;
        userExpiratedText = teksExpirated == null ? "" : teksExpirated;
        userIsExpirated = isExpirated;
        // Ads are off only for an unexpired type 2 or 3. For example, type 2 with isExpirated
        // false gives showAds false, while type 1, or an expired type 3, gives true.
        showAds = !((type == 2 || type == 3) && !isExpirated);
    }

    /**
     * The request signature "powder": an expiring token encrypted with the key and IV, as
     * TagihanDetailActivity builds it. Null when that fails.
     */
    public static String buildSignature() {
        try {
            // Any exception on the way is logged and yields null, which DAbiasa treats as sending
            // no powder field.
            AesEncryptor cipher = new AesEncryptor(
                    AppUtils.decryptForPackage("+5zyUJ35dBayQxHXf2zzEKWllJL2W4b6TwuYwSzJ21c=", appContext),
                    AppUtils.decryptForPackage("6OecQzyhadzz99CKxQPMVQKSUitDKgwZcljIN0mL0zw", appContext));
            // The expiring token is encrypted and then hex-encoded, so the result is a printable
            // string that fits in a form field.
            return cipher.toHex(cipher.encrypt(AppUtils.createExpiringToken()));
        } catch (Exception e) {
            log("buildSignature failed: " + e);
            return null;
        }
    }

    /** The logged-in user's token, handed to the web age check. */
    public static String getAuthHeader() {
        // Returns the raw token with no scheme prefix; it is empty when nobody is logged in.
        return userToken;
    }

    public static void showAlertDialog(String msg, Context ctx) {
        // A non-activity context cannot host a dialog, so the message falls back to a long toast.
        if (!(ctx instanceof Activity)) {
            showToast(msg, Toast.LENGTH_LONG, ctx);
            return;
        }
        // A finishing activity gets neither a dialog nor a toast; the message is dropped.
        if (((Activity) ctx).isFinishing()) return;
        new AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton("OK", null).show();
    }

    public static void showToast(String msg, int duration, Context ctx) {
        Toast.makeText(ctx, msg, duration).show();
    }

    /** Sends a request whose reply is not needed. */
    public static void sendVolleyRequest(String url, Context ctx) {
        // A GET with no body; the reply and any error are only logged, and nothing is retried
        // here.
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                log("sent, reply " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("send failed " + error);
            }
        });
        RequestQueueManager.getInstance(ctx).addToRequestQueue(request, "send_volley_request");
    }

    public static void setRewardShownGlobal(String network) {
        // Updated in memory and committed, so the next network to try survives a restart.
        rewardShown = network;
        SharedPreferences p = prefs();
        if (p != null) p.edit().putString("reward_shown", network).commit();
    }

    /**
     * Same pattern as setRewardShownGlobal; reloadPreferences reads notification_on back on the
     * next start.
     */
    public static void setNotificationEnabled(boolean enabled) {
        notificationEnabled = enabled;
        SharedPreferences p = prefs();
        if (p != null) p.edit().putBoolean("notification_on", enabled).commit();
    }

    // Analytics: the events go to the Android log.
    public static void logFirebaseEvent(String name, String value) {
        Log.i(TAG, "event " + name + ": " + value);
    }

    public static void logFirebaseEventWithBundle(String name, Bundle params) {
        Log.i(TAG, "event " + name + ": " + params);
    }

    public static void logFacebookEvent(String name, Context ctx) {
        Log.i(TAG, "fb event " + name);
    }

    public static void logFacebookEventWithBundle(String name, Bundle params, Context ctx) {
        Log.i(TAG, "fb event " + name + ": " + params);
    }

    public static void setCurrentScreen(Activity activity, String screenName) {
        Log.i(TAG, "screen " + screenName);
    }

    /**
     * Debug-level log under the ElritroApp tag, used by buildSignature and sendVolleyRequest.
     */
    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
