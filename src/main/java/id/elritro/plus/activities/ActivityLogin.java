/*
 * Login screen: checks email and password, sends them through Retrofit, stores the returned user
 * in MyApplication's globals and opens MainActivity. onCreate sends the user straight to
 * MainActivity when a user id is already held, and it copies MyApplication.isReview as a
 * maintenance switch that blocks login attempts. Other buttons open registration, password
 * recovery, Facebook login or live chat. Every outcome of the request is reported through an alert
 * dialog.
 */
package id.elritro.plus.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;

import id.elritro.plus.R;
import id.elritro.plus.api.ApiClient;
import id.elritro.plus.models.DUsers;
import id.elritro.plus.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityLogin extends AppCompatActivity {

    //persiapan binding btn and view
    @BindView(R.id.txt_email) EditText txt_email;
    @BindView(R.id.txt_password) EditText txt_password;
    @BindView(R.id.txt_forgot) TextView txt_forgot;
    @BindView(R.id.btnSignIn) Button btn_login;
    @BindView(R.id.btnSignUp) Button btn_register;
    @BindView(R.id.btnSignFacebook) Button btn_fb;

    //deklarasi object
    private ProgressDialog progressDialog;
    private final Activity activity = this;
    /**
     * Copied once in onCreate from MyApplication.isReview; a later change to that value does not
     * affect this screen.
     */
    private Boolean maintenanceMode;

    //global var
    SharedPreferences prefs;

    Bundle extras = new Bundle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        this.setupToolbar();

        //setup
        trackLoginScreen();
        prefs = getSharedPreferences("MY_DATA_ELRITRO_ID_PLUS", MODE_PRIVATE);
        maintenanceMode = MyApplication.isReview;

        // finish removes this screen, so Back from MainActivity does not return to login.
        if (this.isLoggedIn()) {
            //lempar ke MainActivity
            Intent mainActivity = new Intent(ActivityLogin.this, MainActivity.class);
            startActivity(mainActivity);
            finish();
        }
    }

    private void trackLoginScreen() {
        MyApplication.tracker.setScreenName("Login Screen");
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        MyApplication.logFacebookEvent("Login Screen", activity);
        MyApplication.logFirebaseEvent("Login Screen", "No Data");
    }

    /**
     * The id "0" means signed out; any other value counts as signed in, and userId must not be
     * null or equals throws.
     */
    private Boolean isLoggedIn() {
        Boolean isLogged = true;
        //check user id dari global var
        if(MyApplication.userId.equals("0")){
            isLogged = false;
        }

        return isLogged;
    }

    @OnClick(R.id.btn_live_chat)
    public void btn_live_chat () {
        AppUtils.setupIntercom();
    }

    @OnClick(R.id.btnSignIn)
    public void login_click () {
        // Runs before the maintenance check, so empty fields are flagged even while login is
        // blocked.
        if (!validateInputs()) {
            return;
        } else {
            // While the switch is on, a generic error is shown and no request is made.
            if(maintenanceMode) {
                MyApplication.showAlertDialog("Sorry, Something went wrong, please try again later!, you can contact us use Live chat", this);
            } else {
                String email = txt_email.getText().toString();
                String password = txt_password.getText().toString();
                loginUser(email, password);
            }

        }
    }

    @OnClick(R.id.btnSignUp)
    public void btnSignUp() {
        Intent signUpActivity = new Intent(this, RegisterActivity.class);
        startActivity(signUpActivity);
    }

    @OnClick(R.id.txt_forgot)
    public void txt_forgot() {
        MyApplication.logFacebookEvent("Click Forgot Password", activity);
        MyApplication.logFirebaseEvent("Click Forgot Password", "No Data");
        Intent forgotActivity = new Intent(this, ForgotActivity.class);
        startActivity(forgotActivity);
    }

    @OnClick(R.id.btnSignFacebook)
    public void btnSignFacebook() {
        Intent intent = new Intent(this, FBLoginActivity.class);
        startActivity(intent);
    }

    private void loginUser(String email, String password) {
        progressDialog.setMessage("Logging you in...");
        showProgress();

        // The first argument is decrypted from a constant at call time and the second is the app
        // signature from AppUtils; the email and password are passed as typed.
        Call<DUsers> call = ApiClient.createService().login(AppUtils.decrypt("HhWiBKkKgmB+Gu2+5dondVfo5m+36Gz5XSx3hJgaJ9glazskeu633hHbSZseVMpL"), AppUtils.getAppSignature(activity), email, password);
        // Retrofit runs the call in the background and, on Android, delivers both callbacks on the
        // main thread, so the UI can be touched there.
        call.enqueue(new Callback<DUsers>() {
            @Override
            public void onResponse(Call<DUsers> call, Response<DUsers> response) {
                hideProgress();

                // A null body covers a non-success HTTP code or an empty reply, and both show the
                // Errorcode900 alert.
                if (response.body() != null) {

                    DUsers body = response.body();
                    // Only status "1" signs in; any other status shows the server's error text.
                    if (body != null && body.status.equals("1")) {

                        //user loggedin here
                        String user_id = body.data.id;
                        String userName = body.data.name;
                        String userImage = body.data.image;
                        String userEmail = body.data.email;
                        String token = body.data.login_token;

                        //user extra var
                        int userType = AppUtils.parseInt(body.data.type);
                        String userExpirated = body.data.expirated;
                        String userExpiratedText = body.data.teks_expirated;
                        Boolean userIsExpirated = body.data.is_expirated;

                        MyApplication.saveUserGlobal(user_id, userName, userEmail, userImage, body.data.gender, token, userType, userExpirated, userExpiratedText, userIsExpirated);

                        Intent mainActivity = new Intent(ActivityLogin.this, MainActivity.class);
                        // The new id is also passed as an extra, and finish keeps login off the
                        // back stack.
                        mainActivity.putExtra("user_id", user_id);
                        startActivity(mainActivity);
                        MyApplication.log("Json data : " + body.data);
                        finish();
                    } else {
                        MyApplication.showAlertDialog(body.error, activity);
                    }
                } else {
                    MyApplication.showAlertDialog("#Errorcode900, tidak dapat terhubung ke server!", activity);
                }
            }

            @Override
            public void onFailure(Call<DUsers> call, Throwable t) {
                hideProgress();
                // The throwable's message is added to the alert text to help diagnose connection
                // failures.
                MyApplication.showAlertDialog("Ada kesalahan saat mencoba login, tidak dapat terhubung ke server... silahkan coba lagi dan pastikan koneksi internet kamu aktif, jika masalah ini masih kamu alami, silahkan kontak kami mellaui tombol Live Chat, untuk mendapatkan bantuan :) " + t.getMessage(), activity);
            }
        });

    }

    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Both fields are always checked, not stopped at the first failure, so each empty one gets its
     * own error marker.
     */
    public boolean validateInputs() {
        Boolean isCorrect = true;
        if (this.txt_email.getText().toString().isEmpty()) {
            this.txt_email.setError("Please Fill out this field");
            isCorrect = false;
        }
        if (this.txt_password.getText().toString().isEmpty()) {
            this.txt_password.setError("Please Fill out this field");
            isCorrect = false;
        }
        return isCorrect;
    }

    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Login");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        this.onBackPressed();
        return true;
    }

}
