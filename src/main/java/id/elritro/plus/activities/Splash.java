/*
 * Shows the version label, then loads remote settings through two Volley POST requests and stores
 * them in the "MY_DATA_ELRITRO_ID_PLUS" shared preferences. Each result handler, success or
 * failure, calls saveConfig, which writes every settings field of this instance and then has
 * MyApplication reload its preferences. Fields start from MyApplication and ApiKeys defaults, so a
 * failed fetch persists those defaults, apart from values the other request has already set. Only
 * the fetchInfo handlers call goToWelcome, so leaving the screen waits for that response. The
 * activity also sets the Firebase topic subscriptions and, for a signed-in user, refreshes the
 * profile through Retrofit into MyApplication's user globals.
 */
package id.elritro.plus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessaging;

import id.elritro.plus.ApiKeys;
import id.elritro.plus.R;
import id.elritro.plus.api.ApiClient;
import id.elritro.plus.models.DUsers;
import id.elritro.plus.utils.AppUtils;
import id.elritro.plus.utils.RequestQueueManager;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Splash extends Activity {

    @BindView(R.id.txt_version) TextView txt_version;

    SharedPreferences.Editor editor;
    SharedPreferences pref;

    /**
     * Fallback values: fetchInfo overwrites them from the info response, and saveConfig persists
     * whatever they hold when it runs.
     */
    private String versionNow = "3.2", versionFeatures = "Null";
    private Boolean dontUseAdmob = false, dontUseFb = false;
    private int intervalPopad = 20;
    private Boolean isReview = false;
    /**
     * Copied from MyApplication statics when the activity instance is created, so later changes to
     * those statics are not seen here.
     */
    private int downLimitBasic = MyApplication.downLimitBasic, downLimitPremium = MyApplication.downLimitPremium;
    private int popIntervalKlikPlay = MyApplication.popIntervalKlikPlay, volleyTimeout = MyApplication.volleyTimeout;
    private int intervalShowRating = MyApplication.intervalShowRating;
    private int intervalShowBosanIklanDownload = MyApplication.intervalShowBosanIklanDownload, intervalShowBosanIklanViewMovie = MyApplication.intervalShowBosanIklanViewMovie;
    private int loadMore = ApiKeys.loadMoreCount;

    private String youtubeApi = ApiKeys.googleApiKey;

    private String admobBanner = ApiKeys.adMobBannerId;
    private String admobInt = ApiKeys.adMobInterstitialId;
    private String admobNativeKecil = ApiKeys.adMobNativeSmallId;
    private String admobNativeSedang = ApiKeys.adMobNativeMediumId;
    private String admobNativeBesar = ApiKeys.adMobNativeLargeId;
    private String admobReward = ApiKeys.adMobRewardId;
    private String admobId = ApiKeys.adMobAppId;

    private String fbInt1 = ApiKeys.facebookInterstitial1Id;
    private String fbInt2 = ApiKeys.facebookInterstitial2Id;
    private String fbNative1 = ApiKeys.facebookNative1Id;
    private String fbNative2 = ApiKeys.facebookNative2Id;
    private String fbBanner1 = ApiKeys.facebookBanner1Id;
    private String fbBanner2 = ApiKeys.facebookBanner2Id;

    private String vungleOrAdmob = "vungle";

    /**
     * apiUrl and apiKey change only in fetchApiConfig. fetchInfo builds its own URL from
     * MyApplication's getters and does not use these fields.
     */
    private String apiUrl = MyApplication.apiUrl;
    private String apiKey = MyApplication.apiKey;

    private boolean ironsourceMain = false;
    private boolean ironsourceEnable = false;
    private boolean startappSplash = false;
    private boolean startappAlternatif = false;
    private boolean startappPop = false;

    private boolean vungleEnable = false;
    private boolean imxPopMoviedetail = false;
    private boolean imxBannerMoviedetail = false;
    private boolean rewardPopDownload = false;
    private boolean rewardPopStream = true;

    private String msgRewardError = MyApplication.msgRewardError;
    private String msgAjakanPremium = MyApplication.msgAjakanPremium;

    /**
     * Kept so the anonymous callbacks below can reach the activity, because inside them this
     * refers to the callback object.
     */
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // The binding assigns txt_version from the layout, so it must come after setContentView
        // and before the setText call below.
        ButterKnife.bind(this);

        // pref and editor are opened before the calls below. updateTopicSubscription reads pref
        // right away, and every response handler writes through editor in saveConfig.
        pref = getSharedPreferences("MY_DATA_ELRITRO_ID_PLUS", Context.MODE_PRIVATE);
        editor = pref.edit();

        // Both requests are queued together and may finish in either order. fetchInfo reads
        // MyApplication.getApiUrl() now, so an api_url returned by fetchApiConfig does not affect
        // this info request.
        fetchInfo();
        fetchApiConfig();
        updateTopicSubscription();

        // A userId of "0" is treated as no signed-in user, so the profile request is skipped.
        if (!MyApplication.userId.equals("0")) {
            loadUserProfile();
        }

        // This runs before any response is delivered, so the label shows the default versionNow,
        // for example "Version : 3.2", even if fetchInfo later receives a different version_now.
        txt_version.setText("Version : " + versionNow);

        // FLAG_LAYOUT_NO_LIMITS lets the window be laid out beyond the screen bounds. It is
        // applied only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            getWindow().setFlags(flags, flags);
        }
    }

    // Simpan config saat ini ke preferences
    public void saveConfig() {

        // Every field is written whether or not a fetch changed it, so each call rewrites the full
        // set. The synchronous commit then lands before MyApplication.reloadPreferences reads the
        // values back.
        editor.putString("version_now", versionNow);
        editor.putString("version_features", versionFeatures);
        editor.putBoolean("dont_use_admob", dontUseAdmob);
        editor.putBoolean("dont_use_fb", dontUseFb);

        editor.putBoolean("vungle_enable", vungleEnable);
        editor.putBoolean("imx_pop_moviedetail", imxPopMoviedetail);
        editor.putBoolean("imx_banner_moviedetail", imxBannerMoviedetail);
        editor.putString("msg_reward_error", msgRewardError);
        editor.putString("msg_ajakan_premium", msgAjakanPremium);

        editor.putInt("interval_popad", intervalPopad);
        editor.putInt("load_more", loadMore);

        editor.putString("youtube_api", youtubeApi);
        editor.putString("admob_banner", admobBanner);
        editor.putString("admob_int", admobInt);
        editor.putString("admob_native_kecil", admobNativeKecil);
        editor.putString("admob_native_sedang", admobNativeSedang);
        editor.putString("admob_native_besar", admobNativeBesar);
        editor.putString("admob_reward", admobReward);
        editor.putString("admob_id", admobId);

        editor.putString("fb_int1", fbInt1);
        editor.putString("fb_int2", fbInt2);
        editor.putString("fb_native1", fbNative1);
        editor.putString("fb_native2", fbNative2);
        editor.putString("fb_banner1", fbBanner1);
        editor.putString("fb_banner2", fbBanner2);

        editor.putString("vungle_or_admob", vungleOrAdmob);

        // These keys hold the apiUrl and apiKey fields. If fetchInfo saves before fetchApiConfig
        // answers, they still hold the MyApplication values read when the activity was created.
        editor.putString("API_URL_E", apiUrl);
        editor.putString("API_KEY_E", apiKey);

        // Boolean
        editor.putBoolean("is_review", isReview);

        // Integer
        editor.putInt("down_limit_basic", downLimitBasic);
        editor.putInt("down_limit_premium", downLimitPremium);
        editor.putInt("pop_interval_klik_play", popIntervalKlikPlay);
        editor.putInt("volley_timeout", volleyTimeout);
        editor.putInt("interval_show_rating", intervalShowRating);
        editor.putInt("interval_show_bosan_iklan_download", intervalShowBosanIklanDownload);
        editor.putInt("interval_show_bosan_iklan_view_movie", intervalShowBosanIklanViewMovie);

        editor.putBoolean("ironsource_main", ironsourceMain);
        editor.putBoolean("ironsource_enable", ironsourceEnable);
        editor.putBoolean("startapp_splash", startappSplash);
        editor.putBoolean("startapp_pop", startappPop);
        editor.putBoolean("startapp_alternatif", startappAlternatif);

        editor.putBoolean("reward_pop_download", rewardPopDownload);
        editor.putBoolean("reward_pop_stream", rewardPopStream);

        // Submit
        editor.commit();

        // Reload Config
        MyApplication.reloadPreferences();
    }

    /**
     * isReview is false by default and after any failed fetch, so only a successful info response
     * with is_review true leads to WelcomexActivity. finish() removes the splash from the back
     * stack.
     */
    void goToWelcome() {
        if (isReview) {
            startActivity(new Intent(this, WelcomexActivity.class));
        } else {
            startActivity(new Intent(this, WelcomeActivity.class));
        }
        finish();
    }

    /**
     * Refreshes the signed-in user's profile asynchronously. Navigation does not wait for it, so
     * its callback may run after goToWelcome has finished the activity.
     */
    public void loadUserProfile() {
        // ApiRequest
        Call<DUsers> call = ApiClient.createService().getUser(
                AppUtils.decrypt("HhWqBRiWjjA+Jk9+7ydduNjt4c+43Dt7TQq2lAloF7yzsvqfbw474wJhVKnqPGrF"),
                AppUtils.getAppSignature(context),
                MyApplication.userId
        );

        call.enqueue(new Callback<DUsers>() {
            @Override
            public void onResponse(Call<DUsers> call, Response<DUsers> response) {
                // Retrofit yields a null body for non-2xx responses. Only a non-null body with
                // status "1" updates the user.
                DUsers profile = response.body();
                if (profile != null && profile.status.equals("1")) {
                    // Get user data

                    String id = profile.data.id;
                    String name = profile.data.name;
                    String image = profile.data.image;
                    String email = profile.data.email;
                    String gender = profile.data.gender;
                    String login_token = profile.data.login_token;
                    // type is stored as an int, so it is converted with AppUtils.parseInt before
                    // saving.
                    int type = AppUtils.parseInt(profile.data.type);
                    String expirated = profile.data.expirated;
                    String teks_expirated = profile.data.teks_expirated;
                    String user_age_18_plus = profile.data.user_age_18_plus;
                    Boolean is_expirated = profile.data.is_expirated;

                    // The age flag and user fields are saved first, then reloadUser refreshes
                    // MyApplication's in-memory user from them.
                    MyApplication.setUserAgeGlobal(user_age_18_plus);
                    MyApplication.saveUserGlobal(id, name, email, image, gender, login_token, type, expirated, teks_expirated, is_expirated);
                    MyApplication.reloadUser();

                } else {
                    // The stored user data is left unchanged. The user only sees the toast.
                    MyApplication.showToast("Ada kesalahan saat memperbarui profil kamu.", Toast.LENGTH_LONG, context);
                }

            } // End, OnResponse

            @Override
            public void onFailure(Call<DUsers> call, Throwable t) {
                // A network failure is recorded only as an analytics event, with no message to the
                // user.
                MyApplication.logFacebookEvent("error_fetch_my_profile_splash", context);
            }
        });
    }

    /**
     * notification_on defaults to true, so a user who never changed the setting is subscribed to
     * update_all_category.
     */
    public void updateTopicSubscription() {
        // Subscribi topic sesuai dengan setting
        Boolean subscribe = pref.getBoolean("notification_on", true);

        if (subscribe) {
            FirebaseMessaging.getInstance().subscribeToTopic("update_all_category");
            MyApplication.log("subs : update_all_category");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("update_all_category");
            MyApplication.log("unsubs : update_all_category");
        }
    }

    public void fetchInfo() {
        // Subscribi Topic General
        FirebaseMessaging.getInstance().subscribeToTopic("general");

        String apiUrl = MyApplication.getApiUrl();
        String apiKey = MyApplication.getApiKey();

        // POST with its parameters only in the query string. "info.php" is appended straight to
        // the base URL, and the current versionNow and key are sent.
        StringRequest request = new StringRequest(Request.Method.POST, apiUrl + "info.php?version=" + versionNow + "&key=" + apiKey,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // getString("status") throws JSONException when status is absent, and that
                        // sends the flow to the catch block.
                        JSONObject json = null;

                        // Prosess data
                        try {
                            // Parse
                            json = new JSONObject(response);

                            // Ambil response
                            String status = json.getString("status");

                            // Every outcome below ends with saveConfig and then goToWelcome: full
                            // data, a missing checked key, a status other than "1", a JSON error,
                            // and the Volley error listener. So the splash always moves on once
                            // this request completes.
                            if (status.equals("1")) {
                                // Only these four keys are checked up front. Each later get throws
                                // JSONException if its key is missing or cannot be converted, and
                                // the catch then saves. Fields assigned before the failing key
                                // keep their new values in that save.
                                if (    json.has("version_now")
                                        && json.has("version_features")
                                        && json.has("dont_use_admob")
                                        && json.has("interval_popad")
                                        ) {
                                    versionNow = json.getString("version_now");
                                    versionFeatures = json.getString("version_features");
                                    dontUseAdmob = json.getBoolean("dont_use_admob");

                                    vungleEnable = json.getBoolean("vungle_enable");
                                    imxPopMoviedetail = json.getBoolean("imx_pop_moviedetail");
                                    imxBannerMoviedetail = json.getBoolean("imx_banner_moviedetail");
                                    msgRewardError = json.getString("msg_reward_error");
                                    msgAjakanPremium = json.getString("msg_ajakan_premium");

                                    dontUseFb = json.getBoolean("dont_use_fb");
                                    intervalPopad = json.getInt("interval_popad");
                                    // is_review is read here and chooses the welcome screen in
                                    // goToWelcome.
                                    isReview = json.getBoolean("is_review");
                                    downLimitBasic = json.getInt("down_limit_basic");
                                    downLimitPremium = json.getInt("down_limit_premium");
                                    popIntervalKlikPlay = json.getInt("pop_interval_klik_play");
                                    volleyTimeout = json.getInt("volley_timeout");
                                    intervalShowBosanIklanDownload = json.getInt("interval_show_bosan_iklan_download");
                                    intervalShowBosanIklanViewMovie = json.getInt("interval_show_bosan_iklan_view_movie");
                                    // load_more replaces ApiKeys.loadMoreCount as the stored page
                                    // size value and is logged for checking.
                                    loadMore = json.getInt("load_more");
                                    MyApplication.log("load more " + loadMore);

                                    youtubeApi = json.getString("youtube_api");

                                    admobBanner = json.getString("admob_banner");
                                    admobInt = json.getString("admob_int");
                                    admobNativeKecil = json.getString("admob_native_kecil");
                                    admobNativeSedang = json.getString("admob_native_sedang");
                                    admobNativeBesar = json.getString("admob_native_besar");
                                    admobReward = json.getString("admob_reward");
                                    admobId = json.getString("admob_id");

                                    fbInt1 = json.getString("fb_int1");
                                    fbInt2 = json.getString("fb_int2");
                                    fbNative1 = json.getString("fb_native1");
                                    fbNative2 = json.getString("fb_native2");
                                    fbBanner1 = json.getString("fb_banner1");
                                    fbBanner2 = json.getString("fb_banner2");

                                    vungleOrAdmob = json.getString("vungle_or_admob");

                                    ironsourceMain = json.getBoolean("ironsource_main");
                                    ironsourceEnable = json.getBoolean("ironsource_enable");
                                    startappSplash = json.getBoolean("startapp_splash");
                                    startappAlternatif = json.getBoolean("startapp_alternatif");
                                    startappPop = json.getBoolean("startapp_pop");

                                    rewardPopDownload = json.getBoolean("reward_pop_download");
                                    rewardPopStream = json.getBoolean("reward_pop_stream");
                                    intervalShowRating = json.getInt("interval_show_rating");

                                    // Log
                                    MyApplication.log("json " + json);

                                    // Save Config
                                    saveConfig();

                                    // Check Welcome
                                    goToWelcome();

                                    // Log
                                    MyApplication.log("Success saving config, data from internet");
                                } else {
                                    // Penyimpanan Config
                                    saveConfig();

                                    // Check Welcome
                                    goToWelcome();

                                    // Log
                                    MyApplication.log("Failed to saving config, use default config, error becuase object not found");
                                }
                            } else {
                                // Log
                                MyApplication.log("Failed to saving config, use default config, error becuase server response is 0");

                                // Save Config
                                saveConfig();

                                // Check Welcome
                                goToWelcome();
                            }
                        } catch (final JSONException e) {
                            // Print
                            e.printStackTrace();

                            // Log
                            MyApplication.log("Failed to saving config, use default config, error becuase json");

                            // Save Config
                            saveConfig();

                            // Check Welcome
                            goToWelcome();
                        }
                    }
                }, new ErrorListener() {
            // Covers timeouts, connection failures and HTTP errors. The current field values are
            // saved and navigation proceeds as usual.
            @Override
            public void onErrorResponse(VolleyError error_) {
                // Penyimpanan config gagal
                MyApplication.log("Failed to saving config, use default config, error becuase volleyerror " + error_);

                // Save Config
                saveConfig();

                // Check Welcome
                goToWelcome();
            }
        }
        );  // Penutup request POST

        // Add request to request queue
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(request, "get_info");
    } // Penutup fetch info

    // Ambil api_url dan api_key, lalu simpan bersama config lainnya
    public void fetchApiConfig() {
        // Requests the API base and key from MyApplication.configUrl without a key parameter. This
        // request shares the "get_info" queue tag with fetchInfo. It only saves and never
        // navigates, so it may complete after the activity has finished.
        StringRequest request = new StringRequest(Request.Method.POST, MyApplication.configUrl + "api.php?version=" + versionNow,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject json = null;

                        // Prosess data
                        try {
                            // Parse
                            json = new JSONObject(response);

                            // Ambil response
                            String status = json.getString("status");

                            // Only this path changes apiUrl and apiKey. The other paths save the
                            // current fields as they are, including any values fetchInfo already
                            // set.
                            if (status.equals("1")) {
                                if (json.has("status")
                                        && json.has("api_url")
                                        && json.has("api_key")
                                        ) {
                                    apiUrl = json.getString("api_url");
                                    apiKey = json.getString("api_key");

                                    // Save Config
                                    saveConfig();

                                    // Log
                                    MyApplication.log("Success saving config, data from internet");
                                } else {
                                    // Penyimpanan Config
                                    saveConfig();

                                    // Log
                                    MyApplication.log("Failed to saving config, use default config, error becuase object not found");
                                }
                            } else {
                                // Log
                                MyApplication.log("Failed to saving config, use default config, error becuase server response is 0");

                                // Save Config
                                saveConfig();
                            }
                        } catch (final JSONException e) {
                            // Print
                            e.printStackTrace();

                            // Log
                            MyApplication.log("Failed to saving config, use default config, error becuase json");

                            // Save Config
                            saveConfig();
                        }
                    }
                }, new ErrorListener() {
            // On a network or HTTP error the existing field values are saved, keeping the last
            // known or default API settings.
            @Override
            public void onErrorResponse(VolleyError error_) {
                // Penyimpanan config gagal
                MyApplication.log("Failed to saving config, use default config, error becuase volleyerror " + error_);

                // Save Config
                saveConfig();
            }
        }
        );  // Penutup request POST

        // Add request to request queue
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(request, "get_info");
    } // Penutup fetch api
} // Class Penutup
