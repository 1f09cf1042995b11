/*
 * Landing screen for users without a stored user id. It first sends the user to the no-connection
 * screen when offline, or on to MainActivity when MyApplication.userIdNumber is nonzero. Otherwise
 * it shows a four-page intro pager with sign-in, sign-up, Facebook and live-chat buttons. Page
 * changes reach updateIndicators through PageChangeListener, which lights one of four dots, so the
 * pager's page count must stay equal to the dot count. A flag in private preferences makes the
 * account info dialog appear on the first open only, and back leaves the app task instead of
 * returning to an earlier screen.
 */
package id.elritro.plus.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import id.elritro.plus.R;
import id.elritro.plus.fragments.SkeletonFragment;
import id.elritro.plus.utils.NetworkUtils;
import id.elritro.plus.utils.AppUtils;

public class WelcomeActivity extends AppCompatActivity {
        
    /**
     * These views are filled by ButterKnife.bind in onCreate through the generated binding and are
     * null before that call.
     */
    @BindView(R.id.indicator1)
    View indicator1;
    @BindView(R.id.indicator2)
    View indicator2;
    @BindView(R.id.indicator3)
    View indicator3;
    @BindView(R.id.indicator4)
    View indicator4;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    /**
     * Set only on the intro branch of onCreate, so both stay null when the activity forwards to
     * MainActivity.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    private final Activity activity = this;
    /**
     * Passed to every intro page fragment; nothing in this class reassigns it.
     */
    private Boolean showShimmer = true;
    /**
     * Kept as a field so the button listeners built in showInfoDialog can dismiss their own
     * dialog; it is assigned before show, so it is set by the time a button can be tapped.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        // Binding must happen before any code below touches the indicator or pager fields.
        ButterKnife.bind(this);
        checkConnection();
        // checkConnection may already have called finish when offline; returning here keeps the
        // pager and dialog from being set up on a closing activity.
        if (isFinishing()) return;
        if (MyApplication.userIdNumber != 0){
            Intent data = new Intent(this, MainActivity.class);
            startActivity(data);
            finish();
        }else{
            preferences = getSharedPreferences("MY_DATA_ELRITRO_ID_PLUS", Context.MODE_PRIVATE);
            editor = preferences.edit();
            // The adapter and listener are attached first, then the first dot is lit directly for
            // the starting page.
            viewPager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager()));
            viewPager.addOnPageChangeListener(new PageChangeListener());
            updateIndicators(0);

            // A missing key reads as "yes", so a fresh install shows the dialog; "no" is written
            // with commit, which writes synchronously, so the dialog is not shown on later opens.
            if (preferences.getString("firts_open", "yes").equals("yes")){
                showInfoDialog();
                editor.putString("firts_open", "no");
                editor.commit();
            }
        }
    }

    /**
     * Inflates dialog_info, fills its three text views and shows it with two buttons that only
     * dismiss it.
     */
    private void showInfoDialog(){
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_info,null,false);

        TextView mainTitle = (TextView)layout.findViewById(R.id.mainTitle);
        TextView subTitle = (TextView)layout.findViewById(R.id.subTitle);
        TextView bodyText = (TextView)layout.findViewById(R.id.textinfo);

        mainTitle.setText("Harap Baca!");
        subTitle.setText("Informasi Akun");

        bodyText.setText("Jika kamu sudah mempunyai akun di aplikasi streamku.example yang lama baik itu akun gratis maupun berbayar, " +
                "akun tersebut bisa di gunakan di aplikasi ini!, dan apabila akun kamu sudah premium " +
                "maka akan premium juga di aplikasi ini, jadi silahkan login menggunakan email dan password yang kamu gunakan saat mendaftar .");


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        // Both buttons only dismiss and neither writes state, so which one the user taps makes no
        // difference.
        builder.setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WelcomeActivity.this.dialog.dismiss();
            }
        });

        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WelcomeActivity.this.dialog.dismiss();
            }
        });

        builder.create();
        dialog = builder.create();
        dialog.show();
    }

    /**
     * When NetworkUtils reports no connection, opens ActivityNoInet and finishes this activity;
     * callers must check isFinishing afterwards.
     */
    public void checkConnection(){
        if (!NetworkUtils.isConnected(this)) {
            Intent data = new Intent(this,ActivityNoInet.class);
            startActivity(data);
            finish();
        }
    }

    /**
     * Index 0 to 3 selects which dot gets ic_dot while the other three get ic_dot_white; for
     * example page 2 lights indicator3. Any other index matches no case and leaves the dots
     * unchanged.
     */
    public void updateIndicators(int index) {
        switch (index){
            case 0:
                indicator1.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_dot));
                indicator2.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_dot_white));
                indicator3.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_dot_white));
                indicator4.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_dot_white));
                break;
            case 1:
                indicator1.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_dot_white));
                indicator2.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_dot));
                indicator3.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_dot_white));
                indicator4.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_dot_white));
                break;
            case 2:
                indicator1.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_dot_white));
                indicator2.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_dot_white));
                indicator3.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_dot));
                indicator4.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_dot_white));
                break;
            case 3:
                indicator1.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_dot_white));
                indicator2.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_dot_white));
                indicator3.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_dot_white));
                indicator4.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_dot));
                break;
        }
    }


    /**
     * Click Event Begin --------------------------
     */
    @OnClick(R.id.btnSignIn)
    public void btnSignIn() {
        // Sign-in, sign-up and Facebook login are started on top of this screen without finishing
        // it, so back from them returns here.
        Intent data = new Intent(this,ActivityLogin.class);
        startActivity(data);
    }

    @OnClick(R.id.btnSignUp)
    public void btnSingUp() {
        Intent data = new Intent(this,RegisterActivity.class);
        startActivity(data);
    }

    @OnClick(R.id.btn_live_chat)
    public void btn_live_chat(){
        AppUtils.setupIntercom();
    }

    @OnClick(R.id.btnSignFacebook)
    public void btnSignFacebook() {
        Intent data = new Intent(this,FBLoginActivity.class);
        startActivity(data);
    }


    /**
     * Intro Fragment Adapter
     * and Page Listener
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Receives the newly selected page index, which stays within 0 to 3 because the adapter
         * reports four pages.
         */
        @Override
        public void onPageSelected(int position) {
            updateIndicators(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class IntroPagerAdapter extends FragmentPagerAdapter {

        /**
         * Must match the four indicator views; extra pages would select indexes that
         * updateIndicators ignores.
         */
        private int pageCount = 4;

        public IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a SkeletonFragment given its position and the shimmer flag.
            return new SkeletonFragment(position, showShimmer);
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    /**
     * Handle Back Press Button
     */
    @Override
    public void onBackPressed() {
        // moveTaskToBack sends the whole task to the background, then finish removes this screen
        // as well.
        moveTaskToBack(true);
        finish();
    }
}
