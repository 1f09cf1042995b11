/*
 * Sign-up screen: validates name, email and password, then sends them to the server with the
 * spinner's choice as gender. On success it saves the returned user globally and opens the main
 * screen. onCreate sends a user who is already signed in straight to the main screen. In review
 * mode, sign-up never reaches the server and only shows a generic error; the sign-in and Facebook
 * buttons open their own screens on top of this one.
 */
package id.elritro.plus.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;

import id.elritro.plus.R;
import id.elritro.plus.api.ApiClient;
import id.elritro.plus.api.ApiService;
import id.elritro.plus.models.DUsers;
import id.elritro.plus.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity {
    private final Activity      activity    = this;
    private ProgressDialog progressDialog;
    SharedPreferences prefs;
    @BindView(R.id.btnSignIn) Button btn_login;
    @BindView(R.id.btnSignUp) Button btn_register;
    @BindView(id.elritro.plus.R.id.btnSignFacebook)
    Button btn_fb;
    @BindView(R.id.txt_email) EditText txt_email;
    @BindView(R.id.txt_password) EditText txt_password;
    @BindView(R.id.txt_name) EditText txt_name;
    @BindView(R.id.txt_forgot) TextView txt_forgot;
    @BindView(R.id.spinner1)
    Spinner spinner1;

    /**
     * Copied from MyApplication once in onCreate. When true, btnSignUp shows a generic error
     * instead of registering.
     */
    private Boolean isReview = false;

    Bundle analyticsParams = new Bundle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        setupToolbar();
        trackScreen();
        prefs = this.getSharedPreferences("MY_DATA_ELRITRO_ID_PLUS", Context.MODE_PRIVATE);
        isReview = MyApplication.isReview;
        // A signed-in user goes straight to MainActivity, and this screen finishes.
        if(isLoggedIn()){
            Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void trackScreen() {
        MyApplication.tracker.setScreenName("Register Screen");
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        MyApplication.logFirebaseEvent("Register Screen", "No Data");
    }

    /**
     * Only a userId of "0" means nobody is signed in; any other value counts as signed in.
     */
    private Boolean isLoggedIn(){
        Boolean isLoggedIn = true;
        if(MyApplication.userId.equals("0")){
            isLoggedIn = false;
        }
        return isLoggedIn;
    }

    @OnClick(R.id.btnSignUp) public void btnSignUp(){
        // A failed check leaves its error on the field and stops the request.
        if (!validateForm()) {
            return;
        }
        if(isReview){
            MyApplication.showAlertDialog("Sorry, Something went wrong, please try again later!", this);
        }else{
            // Sends the spinner's selected item text as gender; the fields are sent as typed,
            // without trimming.
            registerUser(txt_name.getText().toString(), txt_email.getText().toString() , txt_password.getText().toString(), spinner1.getSelectedItem().toString());
        }
    }

    @OnClick(R.id.btnSignIn) public void btnSignIn() {
        Intent iLogin = new Intent(RegisterActivity.this, ActivityLogin.class);
        startActivity(iLogin);
    }

    @OnClick(R.id.btnSignFacebook) public void btnSignFacebook() {
        Intent i = new Intent(RegisterActivity.this, FBLoginActivity.class);
        startActivity(i);
    }

    private void showProgress(){
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    private void hideProgress(){
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Runs every check without returning early, so each bad field gets its error at once. An empty
     * email is checked twice: "Please Fill out this field" is set first, then isValidEmail("")
     * fails and "Please input valid email!" replaces it.
     */
    public boolean validateForm() {
        Boolean valid = true;

        if (txt_name.getText().toString().isEmpty()) {
            txt_name.setError("Please Fill out this field");
            valid = false;
        }
        if (txt_email.getText().toString().isEmpty()) {
            txt_email.setError("Please Fill out this field");
            valid = false;
        }
        if (txt_password.getText().toString().isEmpty()) {
            txt_password.setError("Please Fill out this field");
            valid = false;
        }
        if (!isValidEmail(txt_email.getText().toString())) {
            txt_email.setError("Please input valid email!");
            valid = false;
        }

        return valid;
    }

    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Sign Up");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Accepts any text that contains '@': "a@b" passes and "ab" fails.
     */
    public boolean isValidEmail(String email) {
        if (!email.contains("@")) {
            return false;
        }
        return true;
    }

    /**
     * Sets the progress message before the dialog shows. Retrofit delivers the callbacks on the
     * main thread, so views and dialogs can be touched there.
     */
    private void registerUser(final String user_name, final String email, final String password, String gender){
        progressDialog.setMessage("Registering...");
        showProgress();
        ApiService apiService = ApiClient.createService();
        Call<DUsers> call = apiService.register(AppUtils.decrypt("HhWiBKkKgmB+Gu2+5dondVfo5m+36Gz5XSx3hJgaJ9glazskeu633hHbSZseVMpL"), AppUtils.getAppSignature(activity), user_name, email, password, gender);
        call.enqueue(new Callback<DUsers>() {
            @Override
            public void onResponse(Call<DUsers> call, Response<DUsers> response) {
                hideProgress();
                final DUsers jsonData = response.body();
                // Success needs a body with status "1". The user fields are copied out of data,
                // with type parsed into the level by AppUtils.parseInt. All of them are saved
                // through MyApplication.saveUserGlobal before MainActivity starts.
                if (jsonData != null && jsonData.status.equals("1")) {
                    String userId = jsonData.data.id;
                    String userName = jsonData.data.name;
                    String userEmail = jsonData.data.email;
                    String userImage = jsonData.data.image;
                    String gender = jsonData.data.gender;
                    String login_token = jsonData.data.login_token;
                    int level = AppUtils.parseInt(jsonData.data.type);
                    String expired = jsonData.data.expirated;
                    String expired_text = jsonData.data.teks_expirated;
                    Boolean is_expired = jsonData.data.is_expirated;
                    MyApplication.saveUserGlobal(userId, userName, userEmail, userImage, gender, login_token, level, expired, expired_text, is_expired);
                    Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                    intent.putExtra("user_id", userId);
                    startActivity(intent);
                    MyApplication.log("Json data : "+jsonData.data);
                    // Finishing after starting MainActivity removes the sign-up screen from the
                    // back stack.
                    finish();
                } else {
                    // Any status other than "1" shows the server's error text; no body, a connection error.
                    MyApplication.showAlertDialog(jsonData != null ? jsonData.error : "#Errorcode900, tidak dapat terhubung ke server!", activity);
                }
            }

            @Override
            public void onFailure(Call<DUsers> call, Throwable t) {
                hideProgress();
                MyApplication.showAlertDialog("Ada kesalahan saat mencoba login, tidak dapat terhubung ke server... silahkan coba lagi dan pastikan koneksi internet kamu aktif, jika masalah ini masih kamu alami, silahkan kontak kami mellaui tombol Live Chat, untuk mendapatkan bantuan :)", activity);
            }
        });

    }
}
