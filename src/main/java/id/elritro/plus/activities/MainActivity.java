/*
 * Runs the home screen: onCreate reads API settings from MyApplication, fires several background
 * requests, builds the drawer, toolbar and five tabs, then sets up permissions, the update prompt,
 * banner ads and the launch counter. Volley and Retrofit replies come back later on the main
 * thread, in any order, and act on the shared MyApplication user globals. Some replies can send
 * the user to WelcomeActivity and finish this activity. One SharedPreferences file and its single
 * editor hold the launch count, the rating opt-out and the per-notification "don't show again"
 * flags. The analyticsParams bundle is filled once with user data and then reused by every
 * analytics call.
 */
package id.elritro.plus.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.iid.FirebaseInstanceId;
import com.smaato.soma.AdDimension;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import id.elritro.plus.R;
import id.elritro.plus.api.ApiClient;
import id.elritro.plus.api.ApiService;
import id.elritro.plus.fragments.CategoryFragment;
import id.elritro.plus.fragments.FavoriteMoviesFragment2;
import id.elritro.plus.fragments.MoviesGridFragment;
import id.elritro.plus.fragments.MoviesListFragment;
import id.elritro.plus.fragments.PinFragment;
import id.elritro.plus.models.DUsers;
import id.elritro.plus.utils.AesEncryptor;
import id.elritro.plus.utils.AppUtils;
import id.elritro.plus.utils.CircleTransformation;
import id.elritro.plus.utils.RequestQueueManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class MainActivity extends AppCompatActivity {


    /**
     * Read once, when the class is first loaded, and not refreshed later; fetchUserProfile sends
     * this value and logs it.
     */
    public static String firebaseToken = FirebaseInstanceId.getInstance().getToken();

    private Toolbar toolbar;
    private ViewPager viewPager;
    private ActionBar actionBar;
    private TabLayout tabLayout;
    /**
     * Both point at this activity, so the anonymous listeners below can reach it without writing
     * MainActivity.this.
     */
    private Context context    = this;
    private Activity activity = this;
    /**
     * Filled with user id, name and email by ensureLoggedIn; fetchUserProfile's failure path adds
     * an error entry to it. It is passed as-is to the Facebook and Firebase event logs.
     */
    Bundle analyticsParams = new Bundle();

    private String userId;
    /**
     * Set at the start of onCreate. The Volley requests read them when they build their URL or
     * parameters.
     */
    String baseUrl, apiKey, powderKey;
    CheckBox dontShowAgain;

    /**
     * bannerView is the Smaato banner; bannerContainer is the layout that receives whichever
     * banner loads first.
     */
    BannerView bannerView;
    LinearLayout bannerContainer;
    /**
     * Reassigned for each notification dialog shown, so it only ever refers to the most recent
     * one.
     */
    AlertDialog notifDialog;

    private TabPagerAdapter pagerAdapter;

    private com.facebook.ads.AdView interstitialAd;
    private AdView adView;

    DrawerLayout drawerLayout;

    Dialog ratingDialog;

    //Retrofit API Service
    private ApiService apiService;

    /**
     * Loaded from prefs by countAppLaunch and used only in that decision.
     */
    int openCount;
    Boolean ratingAllowed;

    SharedPreferences prefs;
    /**
     * The one editor shared by all code that writes prefs; each write is followed by commit().
     */
    SharedPreferences.Editor prefsEditor;
    AesEncryptor cipher;

    /**
     * Only the entries not yet granted are requested, by checkAndRequestPermissions.
     */
    String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    /**
     * bannerLoaded is shared by both ad paths in loadBannerAd, so at most one banner view is ever
     * added to the container.
     */
    Boolean initialized = false, loggedInWithFacebook = false, bannerLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The layout must be set first, because the setup methods below look up views by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must be set before the Volley requests are queued, since their URLs and parameters use
        // these values.
        baseUrl = MyApplication.getApiUrl();
        apiKey = MyApplication.getApiKey();
        powderKey = MyApplication.buildSignature();

        // Only an alert is shown; onCreate goes on, and requests still send the null key.
        if (powderKey == null) {
            MyApplication.showAlertDialog("Sepertinya ada kesalahan dalam menerbitkan key untuk akses api, jika ini muncul terus menerus harap laporkan ke admin", context);
        }

        checkFacebookLogin();


        // Opened before countAppLaunch runs and before any notification reply arrives, because
        // both read and write it.
        prefs = getSharedPreferences("MY_DATA_ELRITRO_ID_PLUS", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Must exist before fetchUserProfile on the next lines uses it.
        apiService = ApiClient.createService();

        // Key and IV come from AppUtils.decryptForPackage, which works on the given strings using
        // this context.
        String cipherKey = AppUtils.decryptForPackage("+5zyUJ35dBayQxHXf2zzEKWllJL2W4b6TwuYwSzJ21c=", context);
        String cipherIv = AppUtils.decryptForPackage("6OecQzyhadzz99CKxQPMVQKSUitDKgwZcljIN0mL0zw", context);
        cipher = new AesEncryptor(cipherKey, cipherIv);

        // Each call only queues work or shows a dialog; the replies come in after onCreate
        // returns, in no fixed order.
        fetchUserProfile();
        handlePurchaseResult();
        fetchNotifications();
        // When no user is logged in, this starts WelcomeActivity and calls finish(), but the rest
        // of onCreate still runs.
        ensureLoggedIn();
        trackHomeScreen();

        setupNavigationDrawer();
        setupToolbar();
        setupTabs();


        // Runtime permission requests exist only from Android M (API 23) on; older versions grant
        // at install time.
        if (MyApplication.sdkVersion >= Build.VERSION_CODES.M) {
            checkAndRequestPermissions();
        }

        checkForUpdate();

        if (MyApplication.showAds) {

            // Both branches start the StartApp SDK the same way; the second one also turns off its
            // splash and automatic interstitials.
            if (MyApplication.startappSplash) {
                StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
            } else {
                StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
                StartAppAd.disableSplash();
                StartAppAd.disableAutoInterstitial();
            }

            // Only reached when MyApplication.showAds is true; otherwise bannerContainer keeps its
            // layout default.
            loadBannerAd();
            afterAdsInit();
        }

        // Runs last, so a rating dialog can appear on top of any dialog opened above.
        countAppLaunch();

    }


    private void countAppLaunch() {
        // Rate app dialog ketika menjalakan aplikasi
        openCount = prefs.getInt("jumlah_buka_aplikasi", 1);
        ratingAllowed = prefs.getBoolean("boleh_tampil_rating", true);

        if (openCount % MyApplication.intervalShowRating == 0 && ratingAllowed) {
            showRatingDialog();
        }

        // The counter goes up on every launch, whether or not the dialog was shown. For example,
        // stored 5 shows the dialog and then stores 6.
        int countInPrefs = openCount + 1;
        prefsEditor.putInt("jumlah_buka_aplikasi", countInPrefs);
        prefsEditor.commit();

    }

    /**
     * Builds a custom, title-less dialog that is as wide as the screen. Only the "tutup" button
     * stores the opt-out; the close icon just hides the dialog, so it comes back at the next
     * interval.
     */
    private void showRatingDialog() {

        ratingDialog = new Dialog(context);
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(R.layout.dialog_rating_app);
        ratingDialog.setCancelable(true);

        // The attributes are copied from the window and then changed; they are applied only after
        // show() (last line), once the window exists, so the full-width size takes effect.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(ratingDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        Button btnRate = (Button) ratingDialog.findViewById(R.id.btn_rate);
        Button btnTutup = (Button) ratingDialog.findViewById(R.id.btn_tutup);
        ImageButton btClose = (ImageButton) ratingDialog.findViewById(R.id.bt_close);

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openPlayStore(context);
            }
        });

        btClose.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingDialog.hide();
            }
        });

        btnTutup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With this flag false, countAppLaunch never shows the rating dialog again.
                prefsEditor.putBoolean("boleh_tampil_rating", false);
                prefsEditor.commit();
                ratingDialog.hide();
            }
        });

        ratingDialog.show();
        ratingDialog.getWindow().setAttributes(lp);
    }

    /**
     * Runs only when the starting intent has the "upgrade_premium" extra. It then sends a second
     * profile request, so the new account type reaches the globals, and shows a message naming the
     * package from that extra.
     */
    private void handlePurchaseResult() {

        if (getIntent().hasExtra("upgrade_premium")) {
            fetchUserProfile();
            MyApplication.showAlertDialog("Selamat kamu berhasil membeli paket " +getIntent().getStringExtra("upgrade_premium")+ ", silahkan cek akun kamu apakah sudah premium, jika belum silahkan buka ulang aplikasi elritro.id+ kamu", context);
        }

    }

    /**
     * Shows a Smaato banner that reloads every 120 seconds, with a StartApp banner as a fallback.
     * The listener runs for every load and reload, and bannerLoaded makes sure only the first
     * banner to arrive is added.
     */
    private void loadBannerAd() {

        bannerView = new BannerView(context);
        bannerContainer = (LinearLayout)findViewById(R.id.bannerContainer);
        bannerContainer.setVisibility(View.VISIBLE);

        // Made ahead of time and final, so the listener can add it when a Smaato load fails.
        final Banner banner = new Banner(this);

        bannerView.setLocationUpdateEnabled(true);
        bannerView.getAdSettings().setPublisherId(1100041980);
        bannerView.getAdSettings().setAdspaceId(130548038);
        bannerView.setAutoReloadFrequency(120);
        bannerView.getAdSettings().setAdDimension(AdDimension.DEFAULT);


        bannerView.addAdListener(new AdListenerInterface() {

            @Override
            public void onReceiveAd(AdDownloaderInterface arg0, ReceivedBannerInterface receivedBanner) {
                // Example: the first load fails with startappAlternatif on, so the StartApp banner
                // is added and bannerLoaded becomes true. A later successful reload then adds
                // nothing.
                if (receivedBanner.getStatus() == BannerStatus.ERROR) {
                    Log.w("imx kecil : " + receivedBanner.getErrorCode(), " this -> "+ receivedBanner.getErrorMessage());

                    // Fall back to the StartApp banner when the Smaato banner fails
                    if (MyApplication.startappAlternatif) {
                        if (!bannerLoaded) {
                            bannerContainer.addView(banner);
                        }
                        bannerLoaded = true;
                    } else {
                        // Any error without the fallback hides the container, even when a Smaato
                        // banner was already showing from an earlier load.
                        bannerContainer.setVisibility(View.GONE);
                    }

                } else {

                    if (!bannerLoaded) {
                        bannerContainer.setVisibility(View.VISIBLE);
                        MyApplication.log("imx kecil succes loaded");
                        bannerContainer.addView(bannerView);
                    }


                    bannerLoaded = true;

                }
            }

        });

        // Starts the first load in the background; the results arrive through the listener above.
        bannerView.asyncLoadNewBanner();


    }


    /**
     * Links the tabs to the pager and gives each tab an icon. Indices 0–4 assume setupViewPager
     * adds exactly five fragments; getTabAt returns null for any index that does not exist.
     */
    private void setupTabs() {

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        setupViewPager(viewPager);

        tabLayout.setupWithViewPager(viewPager);

        tabLayout.getTabAt(0).setIcon(R.drawable.ic_update);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_drama_all);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_star_border);
        tabLayout.getTabAt(3).setIcon(R.drawable.ic_favorite_outline_white);
        tabLayout.getTabAt(4).setIcon(R.drawable.ic_collections);

        tabLayout.getTabAt(0).getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(1).getIcon().setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(2).getIcon().setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(3).getIcon().setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(4).getIcon().setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // The adapter returns null page titles, so the toolbar title is where the page
                // name is shown.
                getSupportActionBar().setTitle(pagerAdapter.getTitle(tab.getPosition()));
                tab.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getIcon().setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


    }


    /**
     * Two parallel lists that share an index: fragments.get(i) is shown at tab i, and
     * titles.get(i) is its toolbar title.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * Used only by the tab listener in setupTabs to set the action bar title.
         */
        public String getTitle(int position) {
            return titles.get(position);
        }

		// Tabs show icons only
		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}
    }



    /**
     * The order of adds sets the tab positions. Position 0 (the grid) is also where the drawer's
     * home item goes, and the icons in setupTabs follow this same order.
     */
    private void setupViewPager(final ViewPager viewPager) {

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(MoviesGridFragment.newInstance(), "Elritro.id+ Ongoing");
        pagerAdapter.addFragment(MoviesListFragment.newInstance(), "Semua Drama dan Film");
        pagerAdapter.addFragment(PinFragment.newInstance(), "Drama Terfavorit");
        pagerAdapter.addFragment(FavoriteMoviesFragment2.newInstance(), "Favorit Kamu");
        pagerAdapter.addFragment(CategoryFragment.newInstance(), "Kategori");
        viewPager.setAdapter(pagerAdapter);
    }


    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must come before getSupportActionBar(), which returns the toolbar only after it is set
        // as the action bar.
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        // The up arrow is replaced by a menu icon; onOptionsItemSelected opens the drawer when it
        // is tapped.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_home);
        actionBar.setTitle(R.string.app_name);
    }

    /**
     * Fills the drawer header from the MyApplication user globals as they are at this moment. The
     * later profile refresh does not redraw it. The method also wires the menu actions and hides
     * the upgrade and extend items by account type.
     */
    private void setupNavigationDrawer() {


        NavigationView navigationView;
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        android.view.View headerView = navigationView.inflateHeaderView(R.layout.include_menu_header);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        final TextView menuUserName = (TextView) headerView.findViewById(R.id.user_name);
        final TextView menuUserPremium = (TextView) headerView.findViewById(R.id.user_premium);
        final TextView menuUserExpirated = (TextView) headerView.findViewById(R.id.user_expirated);
        final TextView menuUserEmail = (TextView) headerView.findViewById(R.id.user_email);
        final ImageView menuUserImage = (ImageView) headerView.findViewById(R.id.l_user_image);

        Glide.with(this).load(MyApplication.userImage).transform(new CircleTransformation(context)).into(menuUserImage);
        menuUserName.setText(MyApplication.userName);
        menuUserEmail.setText(MyApplication.userEmail);

        // Type 1 is shown as free and type 2 as premium with its expiry text; any other value, not
        // just 3, is labelled pro.
        if (MyApplication.userType == 1) {
            // Free Account
            menuUserPremium.setTextColor(ContextCompat.getColor(context, R.color.green_A200));
            menuUserPremium.setText("(Free Account)");
        } else if (MyApplication.userType == 2) {
            // Premium Account
            menuUserPremium.setTextColor(ContextCompat.getColor(context, R.color.light_blue_A200));
            menuUserPremium.setText("(Premium Account)");
            menuUserExpirated.setText(MyApplication.userExpiratedText);
            menuUserExpirated.setVisibility(android.view.View.VISIBLE);
        } else {
            // Pro Account
            menuUserPremium.setTextColor(ContextCompat.getColor(context, R.color.green_400));
            menuUserPremium.setText("(Pro Account)");
        }


        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(android.view.View drawerView) {

                super.onDrawerOpened(drawerView);

            }
        };

        // Syncs the toggle's indicator with the drawer's current open or closed state.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // Each item is checked with its own if; only one id can match. Every path closes
                // the drawer and returns true, so the tap counts as handled.
                int item_id = menuItem.getItemId();

                if (item_id == R.id.nav_logout) {
                    // Clears the stored user before going to WelcomeActivity; finish() removes
                    // this screen from the back stack.
                    MyApplication.clearUserGlobal();
                    Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
                    startActivity(intent);
                    finish();
                }

                if (item_id == R.id.nav_home) {
                    viewPager.setCurrentItem(0);
                }

                if (item_id == R.id.nav_tv) {
                    Intent intent = new Intent(context, ChannelActivity.class);
                    startActivity(intent);
                }

                if (item_id == R.id.nav_drama) {
                    Intent intent = new Intent(context, CategoryDetailActivity.class);
                    // CategoryDetailActivity receives the category id as a string, plus the name
                    // it should display.
                    intent.putExtra("category_id", "6");
                    intent.putExtra("category_name", "Drama Korea");
                    startActivity(intent);
                }

                if (item_id == R.id.nav_film) {
                    Intent intent = new Intent(context, CategoryDetailActivity.class);
                    intent.putExtra("category_id", "4");
                    intent.putExtra("category_name", "Film Korea");
                    startActivity(intent);
                }

                if (item_id == R.id.nav_drama_populer) {
                    Intent intent = new Intent(context, DramaPopulerActivity.class);
                    startActivity(intent);
                }

                if (item_id == R.id.nav_film_populer) {
                    Intent intent = new Intent(context, FilmPopulerActivity.class);
                    startActivity(intent);
                }

                if (item_id == R.id.nav_coming) {
                    Intent intent = new Intent(context, CategoryDetailActivity.class);
                    intent.putExtra("category_id", "61");
                    intent.putExtra("category_name", "Coming Soon");
                    startActivity(intent);
                }

                if (item_id == R.id.nav_request) {
                    MyApplication.showAlertDialog("Fitur ini masih dalam proses!", context);
                }

                if (item_id == R.id.nav_history) {
                    Intent intent = new Intent(context, RecentActivity.class);
                    startActivity(intent);
                }

                if (item_id == R.id.nav_faqs) {
                    AppUtils.openBrowser(MyApplication.getApiUrl() + "/static/faqs.php", "Elritro.id Help Center", context);
                }

                if (item_id == R.id.nav_sedekah) {
                    AppUtils.openBrowser(MyApplication.getApiUrl() + "/static/sedekah.php?uid=" + MyApplication.userId, "Info Sedekah", context);
                }

                if (item_id == R.id.nav_live_chat) {
                    AppUtils.setupIntercom();
                }

                if (item_id == R.id.nav_tagihan) {
                    Intent intent = new Intent(context, TagihanActivity.class);
                    startActivity(intent);
                }

                if (item_id == R.id.nav_upgrade) {
                    MyApplication.logFirebaseEvent("Klik Menu Upgrade Premium", "No Data");
                    Intent intent = new Intent(context, ActivityPremium.class);
                    intent.putExtra("text_nya", "Upgrade Premium");
                    startActivity(intent);
                }

                if (item_id == R.id.nav_perpanjang) {
                    MyApplication.logFirebaseEvent("Klik Menu Perpanjang Premium", "No Data");
                    Intent intent = new Intent(context, ActivityPremium.class);
                    intent.putExtra("text_nya", "Perpanjang Premium");
                    startActivity(intent);
                }

                if (item_id == R.id.nav_kontak) {
                    AppUtils.openBrowser(MyApplication.getApiUrl() + "/static/contact.php", "Kontak Kami", context);
                }

                if (item_id == R.id.nav_tentang) {
                    showAboutDialog();
                }

                if (item_id == R.id.nav_settings) {
                    Intent intent = new Intent(context, ActivitySetting.class);
                    startActivity(intent);
                }

                drawerLayout.closeDrawers();

                return true;
            }
        });

        Menu nav_Menu = navigationView.getMenu();

        MenuItem upgrade = nav_Menu.findItem(R.id.nav_upgrade);
        MenuItem perpanjang = nav_Menu.findItem(R.id.nav_perpanjang);

        // Type 1 hides "extend", type 2 hides "upgrade", type 3 hides both; any other value leaves
        // both visible.
        if (MyApplication.userType == 1) {
            // Free Account
            perpanjang.setVisible(false);
        }
        if (MyApplication.userType == 2) {
            // Premium Account
            upgrade.setVisible(false);
        }
        if (MyApplication.userType == 3) {
            // Pro Account
            upgrade.setVisible(false);
            perpanjang.setVisible(false);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }


    /**
     * Returns true for every item, so no item is passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int action_id = item.getItemId();

        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
        }

        if (action_id == R.id.action_search) {
            Intent intent = new Intent(context, SearchActivity2.class);
            startActivity(intent);
        }

        return true;
    }

    /**
     * super is not called, so the back key only ever goes through the double-press exit.
     */
    @Override
    public void onBackPressed() {
        handleBackPress();
    }


    /**
     * Collects the permissions not yet granted and requests them all together with code 10, which
     * onRequestPermissionsResult matches. It returns true only when nothing had to be requested.
     */
    private boolean checkAndRequestPermissions() {
        List<String> permissionsNeeded = new ArrayList<>();
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(permission);
        }

        if (!permissionsNeeded.isEmpty()) {
            MyApplication.log("Membuat request permission");
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 10);
            return false;
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only grantResults[0] is checked. For example, if [CAMERA, ACCESS_FINE_LOCATION] is
        // requested and only CAMERA is granted, the success branch still runs.
        switch (requestCode) {
            case 10:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MyApplication.log("permission sudah di kasih");
                } else {
                    // An empty result array, which happens when the request is interrupted, falls
                    // here and logs "-" in place of a result code.
                    MyApplication.log("permission belum di kasih : " + grantResults.length + " || => " + (grantResults.length > 0 ? String.valueOf(grantResults[0]) : "-"));
                    MyApplication.logFacebookEventWithBundle("Not Give Permission", analyticsParams, context);
                    MyApplication.logFirebaseEventWithBundle("Not Give Permission", analyticsParams);
                    MyApplication.showAlertDialog("Without giving permission to this apps, some features like download music adn video not work, so please give permission to this apps to write data!!", context);
                }
        }
    }

    /**
     * Fills analyticsParams from the globals, so every later analytics event carries the user. A
     * user id of "0" means no logged-in user; the app then switches to WelcomeActivity.
     */
    public void ensureLoggedIn() {
        userId = MyApplication.userId;
        String userEmail = MyApplication.userEmail;
        String userName = MyApplication.userName;

        analyticsParams.putString("user_id", userId);
        analyticsParams.putString("user_name", userName);
        analyticsParams.putString("user_email", userEmail);

        if (userId.equals("0")) {
            startActivity(new Intent(context, WelcomeActivity.class));
            finish();
        }
    }

    /**
     * Reports the home screen to Google Analytics, to Facebook and through
     * MyApplication.setCurrentScreen. It relies on analyticsParams already being filled by
     * ensureLoggedIn.
     */
    private void trackHomeScreen() {
        MyApplication.tracker.setScreenName("Home Screen");
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        MyApplication.logFacebookEventWithBundle("Home Screen", analyticsParams, this);
        MyApplication.setCurrentScreen(activity, "Home Screen");
    }

    /**
     * POSTs key, id and powder. Volley calls getParams when it sends the request, so the values
     * are read then, not when the request is built. Network errors are ignored, and a reply that
     * is not JSON only prints a stack trace.
     */
    private void checkFacebookLogin() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, baseUrl + "data_user_lainya.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");

                    if (status.equals("1")) {

                        if (jObj.getBoolean("login_fb")) {
                            loggedInWithFacebook = true;
                        }

                        // Offers ActivityFBSet only for Facebook logins whose data is incomplete,
                        // while the activity is not finishing. "No" simply closes the dialog.
                        if (jObj.getBoolean("login_fb") && !jObj.getBoolean("fb_lengkap") && !isFinishing()) {

                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (which == dialog.BUTTON_POSITIVE) {
                                        Intent intent = new Intent(context, ActivityFBSet.class);
                                        startActivity(intent);
                                    }

                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("Data login facebook kamu belum lengkap, mohon di lengkapi segera :) , apakah kamu ingin melengkapinya sekarang?").setPositiveButton("Yes", dialogClickListener)
                                    .setNegativeButton("No", dialogClickListener).show();
                        }

                        MyApplication.log("cek_fb_login() berhasil");

                    } else {
                        MyApplication.log("Error log cek_fb_login() -> " + response);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", apiKey);
                params.put("id", MyApplication.userId);
                params.put("powder", powderKey);

                return params;
            }
        };

        RequestQueueManager.getInstance(getApplicationContext()).
                addToRequestQueue(stringRequest, "get_data_user");
    }

    /**
     * Compares MyApplication.versionNow with the literal "3.2". Any other value, higher or lower,
     * shows the update dialog. The same literal appears in fetchNotifications and showAboutDialog.
     */
    private void checkForUpdate() {

        String version = MyApplication.versionNow;
        String html = MyApplication.versionFeatures;

        if (!"3.2".equals(version)) {

            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
            View mView = getLayoutInflater().inflate(R.layout.dialog_update, null);
            mBuilder.setView(mView);

            TextView txtUpdate = (TextView) mView.findViewById(R.id.txt_update);
            Button btnUpdate = (Button) mView.findViewById(R.id.btn_update);
            Button btnNoupdate = (Button) mView.findViewById(R.id.btn_no_update);

            final WebView webview = (WebView) mView.findViewById(R.id.webview_detail);
            webview.setBackgroundColor(Color.parseColor("#ffffff"));
            webview.setFocusableInTouchMode(false);
            webview.setFocusable(false);
            webview.getSettings().setDefaultTextEncodingName("UTF-8");
            WebSettings webSettings = webview.getSettings();
            int fontSize = 13;
            webSettings.setDefaultFontSize(fontSize);

            String mimeType = "text/html; charset=UTF-8";
            String encoding = "utf-8";
            // Strips "height:100%;" and rewrites "width:100%" as "max-width:100%", so the HTML
            // fits the dialog. For example, "width:100%;height:100%;" becomes "max-width:100%;".
            html = html.replace("height:100%;", "").replace("width:100%", "max-width:100%");

            final AlertDialog dialog = mBuilder.create();
            // The dialog is shown before the HTML is loaded into its WebView; the content appears
            // once loading finishes.
            dialog.show();
            webview.loadData(html, mimeType, encoding);
            txtUpdate.setText("Update your app to version " + version);

            btnNoupdate.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    // The WebView is destroyed only on this path, once the dialog no longer needs
                    // it.
                    dialog.hide();
                    webview.destroy();
                }
            });

            btnUpdate.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {

                    try {
                        // Opens the update page for the reported version in whatever app handles
                        // ACTION_VIEW.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MyApplication.getApiUrl() + "/static/update.php?version=" + MyApplication.versionNow)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MyApplication.getApiUrl() + "/static/update.php?version=" + MyApplication.versionNow)));
                    }

                }
            });

        }
    }


    @Override
    public void onDestroy() {
        // super runs first; each ad view is destroyed only if it was ever assigned.
        super.onDestroy();

        if (adView != null) {
            adView.destroy();
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

    }

    /**
     * Sends a Retrofit request for the current user. On success it rewrites the MyApplication user
     * globals and then starts checkLoginToken. The first argument comes from AppUtils.decrypt, and
     * the second is this app's signature from AppUtils.
     */
    public void fetchUserProfile() {

        Call<DUsers> call = apiService.getUserWithToken(AppUtils.decrypt("HhWqBRiWjjA+Jk9+7ydduNjt4c+43Dt7TQq2lAloF7yzsvqfbw474wJhVKnqPGrF"), AppUtils.getAppSignature(context), MyApplication.userId, firebaseToken);

        MyApplication.log("firebase token : " +firebaseToken);

        call.enqueue(new retrofit2.Callback<DUsers>() {

            @Override
            public void onResponse(Call<DUsers> call, retrofit2.Response<DUsers> response) {

                DUsers users = response.body();

                // A null body, which Retrofit gives for non-2xx replies, and any status other than
                // "1" both fall to the toast below.
                if (users != null && users.status.equals("1")) {

                    String getId = users.data.id;
                    String getName = users.data.name;
                    String getImage = users.data.image;
                    String getEmail = users.data.email;
                    String getGender = users.data.gender;
                    String getToken = users.data.login_token;
                    // The type arrives as a string and is turned into the int used by the userType
                    // checks in setupNavigationDrawer.
                    int getType = AppUtils.parseInt(users.data.type);
                    String getExpirated = users.data.expirated;
                    String getExpiratedText = users.data.teks_expirated;
                    Boolean getExpiratedStatus = users.data.is_expirated;

                    String age_18_plus = users.data.user_age_18_plus;

                    MyApplication.setUserAgeGlobal(age_18_plus);

                    // Saved first and then reloaded, so the token check that follows reads the
                    // fresh userToken and userId.
                    MyApplication.saveUserGlobal(getId, getName, getEmail, getImage, getGender, getToken, getType, getExpirated, getExpiratedText, getExpiratedStatus);
                    MyApplication.reloadUser();

                    // The token is checked only after a successful profile refresh, never on its
                    // own.
                    checkLoginToken();

                } else {

                    MyApplication.showToast("Ada kesalahan saat memperbarui profil kamu.", Toast.LENGTH_LONG, context);

                }

            }

            @Override
            public void onFailure(Call<DUsers> call, Throwable t) {

                // Adds the error message to the shared bundle, so later events logged with
                // analyticsParams also carry it.
                analyticsParams.putString("errrpr", t.getMessage());
                MyApplication.logFacebookEventWithBundle("error_fetch_my_profile", analyticsParams, context);

            }
        });


    }

    /**
     * POSTs key, token and user_id. Only a status "1" reply with valid false does anything: it
     * logs the user out and returns to WelcomeActivity. Other statuses, network errors and JSON
     * errors are ignored.
     */
    private void checkLoginToken() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, baseUrl + "check_login_token.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");

                    if (status.equals("1")) {

                        Boolean tokenValid = jObj.getBoolean("valid");

                        if (!tokenValid) {

                            MyApplication.showAlertDialog("Sepertinya sesi login kamu sudah tidak valid lagi!, silahakan login ulang aplikasi kamu!", context);

                            // The globals are cleared before WelcomeActivity starts, so it sees no
                            // logged-in user.
                            MyApplication.clearUserGlobal();
                            Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
                            startActivity(intent);
                            finish();

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", apiKey);
                params.put("token", MyApplication.userToken);
                params.put("user_id", MyApplication.userId);

                return params;
            }
        };

        RequestQueueManager.getInstance(getApplicationContext()).
                addToRequestQueue(stringRequest, "check_token_login");
    }


    public void handleBackPress() {
        exitOnDoubleBack();
    }

    /**
     * Starts at 0, so the first press is always more than 5000 ms after it and only shows the
     * toast.
     */
    private long lastBackPressTime = 0;

    private void exitOnDoubleBack() {
        long currentTime = System.currentTimeMillis();

        // Example: a press at t ms shows the toast. A press at t+3000 is within 5000 ms, so the
        // app exits. A press at t+6000 instead shows the toast again and resets the timer.
        if (currentTime - lastBackPressTime > 5000) {
            lastBackPressTime = currentTime;
            Toast.makeText(this, "Press again to exit!", Toast.LENGTH_SHORT).show();
        } else {
            // Sends the whole task to the background and then closes this activity.
            moveTaskToBack(true);
            finish();
        }
    }

    /**
     * Shows one server notification in a dialog unless the user has muted it. Its stored flag
     * under "notifikasi_<id>" becomes "1" only when the dialog is closed with the checkbox ticked,
     * and from then on that id is skipped.
     */
    private void showNotificationDialog(final String notifId, final String notifTitle, final String notifContent, String notifType, final String notifAction) {

        final String id_notif_pref = "notifikasi_" + notifId;
        String status_notif_pref = prefs.getString(id_notif_pref, "0");

        int main_color = 0;

        // Type "1" is green, "2" yellow and "3" red; any other value, including an empty one, is
        // blue.
        if (notifType.equals("1")) {
            main_color = ContextCompat.getColor(context, R.color.green_800);
        } else if (notifType.equals("2")) {
            main_color = ContextCompat.getColor(context, R.color.yellow_800);
        } else if (notifType.equals("3")) {
            main_color = ContextCompat.getColor(context, R.color.red_800);
        } else {
            main_color = ContextCompat.getColor(context, R.color.blue_800);
        }

        // Only a stored "0" shows the dialog, and only while the activity is not finishing (a
        // reply may come after it closed); the type color above is worked out either way.
        if (status_notif_pref.equals("0") && !isFinishing()){

            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
            View mView = getLayoutInflater().inflate(R.layout.dialog_notif, null);

            mBuilder.setView(mView);

            dontShowAgain = (CheckBox) mView.findViewById(R.id.ckdontshow);
            TextView judulNotif = (TextView) mView.findViewById(R.id.mainTitle);
            judulNotif.setBackgroundColor(main_color);

            Button btnOpen = (Button) mView.findViewById(R.id.btn_buka);
            Button btnClose = (Button) mView.findViewById(R.id.btn_tutup);

            WebView webview = (WebView) mView.findViewById(R.id.webview_detail);
            webview.setBackgroundColor(Color.parseColor("#ffffff"));
            webview.setFocusableInTouchMode(false);
            webview.setFocusable(false);
            webview.getSettings().setDefaultTextEncodingName("UTF-8");
            WebSettings webSettings = webview.getSettings();
            int fontSize = 13;
            webSettings.setDefaultFontSize(fontSize);

            String mimeType = "text/html";
            String encoding = "utf-8";
            String html = notifContent;
            // The same style rewrite as in checkForUpdate, so the notification HTML fits the
            // dialog width.
            html = html.replace("height:100%;", "").replace("width:100%", "max-width:100%");

            notifDialog = mBuilder.create();
            notifDialog.show();

            // Each dialog keeps its own checkbox and dialog, several notifications may be shown at once
            final CheckBox dontShowCheck = dontShowAgain;
            final AlertDialog shownDialog = notifDialog;

            webview.loadData(html, mimeType, encoding);

            judulNotif.setText(notifTitle);

            // The open button is only made visible here, when the action is not empty.
            if (!notifAction.isEmpty()) {
                btnOpen.setVisibility(View.VISIBLE);
            }

            btnClose.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {

                    if (dontShowCheck.isChecked()) {
                        prefsEditor.putString(id_notif_pref, "1");
                        prefsEditor.commit();
                    }

                    shownDialog.hide();

                }
            });

            btnOpen.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {

                    if (notifAction.contains("http://") || notifAction.contains("https://")){
                        AppUtils.openBrowser(notifAction, notifTitle, context);
                    }

                }
            });

        }

    }

    /**
     * POSTs with the key, app signature and version sent in the URL query instead of as form
     * parameters. Each entry in "data" becomes its own dialog, so several can be stacked at once.
     */
    private void fetchNotifications() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, baseUrl + "get_notif.php?key=" + apiKey + "&hs=" + AppUtils.getAppSignature(context) + "&version=3.2", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject jObj = new JSONObject(response);

                    String status = jObj.getString("status");

                    if (status.equals("1")) {

                        JSONArray jArray = jObj.getJSONArray("data");

                        // A missing field makes getString throw. The catch sits outside the loop,
                        // so that entry and all entries after it are skipped.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObject = jArray.getJSONObject(i);

                            final String notifId = jsonObject.getString("id_notif");
                            final String notifTitle = jsonObject.getString("judul_notif");
                            final String notifContent = jsonObject.getString("isi_notif");
                            final String notifType = jsonObject.getString("tipe_notif");
                            final String notifAction = jsonObject.getString("action_notif");

                            showNotificationDialog(notifId, notifTitle, notifContent, notifType, notifAction);

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {

            }
        });


        RequestQueueManager.getInstance(getApplicationContext()).
                addToRequestQueue(stringRequest, "get_notif");
    }


    /**
     * Only calls super; no work is done on resume or pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Shows a title-less, see-through dialog with version text, contact, rate and close buttons.
     * As in showRatingDialog, the size attributes are applied after show().
     */
    private void showAboutDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_about);
        dialog.setCancelable(true);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView txtversi = (TextView) dialog.findViewById(R.id.tv_version);
        // Same "3.2" literal as in checkForUpdate and fetchNotifications; all three must change
        // together.
        txtversi.setText("Version 3.2");

        android.view.View btnKontak = dialog.findViewById(R.id.bt_contact);
        btnKontak.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {

                MyApplication.logFirebaseEvent("Contact US", "From About");
                AppUtils.openBrowser(MyApplication.getApiUrl() + "/static/contact.php", "Kontak Kami", context);

            }
        });

        ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.bt_close);
        btnClose.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {

                // dismiss() is used here, while the rating and notification dialogs use hide().
                dialog.dismiss();

            }
        });

        Button btnRate = (Button) dialog.findViewById(R.id.bt_rate);
        btnRate.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {

                AppUtils.openPlayStore(context);

            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Has no body. onCreate calls it only when ads are enabled, right after loadBannerAd.
     */
    private void afterAdsInit() {

    }

}
