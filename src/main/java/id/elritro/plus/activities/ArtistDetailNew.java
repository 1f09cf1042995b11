/*
 * Shows an artist in three tabs, profile, movies and rating, using the id, name, image and cover
 * from the launching Intent. onCreate reads those extras before setupTabs, because
 * ArtistPagerAdapter copies them into one argument Bundle when it is built and hands it to all
 * three fragments. putUserParams fills analyticsParams before trackScreen sends the screen view
 * and the Facebook and Firebase events.
 */
package id.elritro.plus.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import id.elritro.plus.R;
import id.elritro.plus.fragments.ArtistInfoFragment;
import id.elritro.plus.fragments.ArtistRatingFragment;
import id.elritro.plus.fragments.FavoriteMoviesFragment;

import java.util.ArrayList;
import java.util.List;

public class ArtistDetailNew extends AppCompatActivity {

    /**
     * getPageTitle indexes this array by position, so its order must match the fragment list:
     * PROFILE for ArtistInfoFragment, MOVIES for FavoriteMoviesFragment and RATING for
     * ArtistRatingFragment. Adding a fourth fragment without a fourth title would throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] tabTitles = new String[]{
        "PROFILE",
        "MOVIES",
        "RATING"
    };

    private String artistId, artistName, artistImage, artistCover, artistDetail, userId;
    private ProgressDialog progressDialog;
    private com.facebook.ads.AdView facebookBanner;
    private AdView adView;
    private NativeAd facebookInterstitial, secondFacebookInterstitial;
    private String baseUrl, apiKey;
    private Context context = this;
    private int pageIndex = 0;
    Bundle analyticsParams = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_new);
        ButterKnife.bind(this);

        // api url & key
        baseUrl = MyApplication.getApiUrl();
        apiKey = MyApplication.getApiKey();

        progressDialog = new ProgressDialog(context);
        artistId        = getIntent().getStringExtra("a_id");
        artistName      = getIntent().getStringExtra("a_name");
        artistImage     = getIntent().getStringExtra("a_image");
        artistCover     = getIntent().getStringExtra("a_cover");

        // Must follow the extras above, because the pager adapter built here copies those fields
        // into the fragments' arguments.
        setupTabs();

        putUserParams();
        trackScreen();
    }

    /**
     * Copies the user globals and the artist name into the analytics bundle; a null global is
     * stored as null.
     */
    public void putUserParams() {
        userId = MyApplication.userId;
        String ue = MyApplication.userEmail;
        String un = MyApplication.userName;
        analyticsParams.putString("user_id", userId);
        analyticsParams.putString("user_name", un);
        analyticsParams.putString("user_email", ue);
        analyticsParams.putString("artist_name", artistName);
    }

    /**
     * Sends one screen view, one Facebook event and one Firebase event, all named "Artist Detail"
     * and tagged with the artist.
     */
    private void trackScreen() {
        MyApplication.tracker.setScreenName("Artist Detail : " + artistName);
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        MyApplication.logFacebookEventWithBundle("Artist Detail", analyticsParams, this);
        MyApplication.logFirebaseEvent("Artist Detail", artistName);
    }

    /**
     * Sets up the toolbar with the artist name as its title, then attaches the three-page adapter
     * to the ViewPager and links the TabLayout to it.
     */
    public void setupTabs() {
        // init toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(artistName);
        }

        // setup tabs
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout_profile1);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_profile1);

        ArtistPagerAdapter mPagerAdapter = new ArtistPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mPagerAdapter);

        // The TabLayout takes its labels from the adapter's getPageTitle and follows the pager's
        // swipes in both directions.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Each ad object is destroyed only when it is non-null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        if(secondFacebookInterstitial != null) {
            secondFacebookInterstitial.destroy();
        }

        if(adView!=null)
            adView.destroy();

        if(facebookBanner != null) {
            facebookBanner.destroy();
        }
    }

    /**
     * An inner, non-static class, so its constructor can read the activity's artist fields
     * directly.
     */
    public class ArtistPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public ArtistPagerAdapter(FragmentManager fm) {
            super(fm);

            // The same Bundle instance is set as the arguments of all three fragments.
            Bundle data = new Bundle();
            data.putString("a_id", artistId);
            data.putString("a_name", artistName);
            data.putString("a_detail", artistDetail);
            data.putString("a_cover", artistCover);
            data.putString("a_image", artistImage);

            // list fragment
            fragments = new ArrayList<>();
            ArtistInfoFragment f1 = new ArtistInfoFragment();
            f1.setArguments(data);
            fragments.add(f1);

            FavoriteMoviesFragment f2 = new FavoriteMoviesFragment();
            f2.setArguments(data);
            fragments.add(f2);

            ArtistRatingFragment f3 = new ArtistRatingFragment();
            f3.setArguments(data);
            fragments.add(f3);
        }


        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the FragmentManager does not already hold
            // a fragment for the position, and it returns the instances built in the constructor.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Three pages, which is the same count as the titles in tabTitles.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position comes from the pager and falls between 0 and getCount() - 1.
            return tabTitles[position];
        }

    }
}
