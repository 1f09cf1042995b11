/*
 * Sends a password-reset link to an email address the user types in. onCreate binds the views,
 * sets up the toolbar and tracking, and sends users who are already logged in
 * (MyApplication.userId not "0") to MainActivity. Pressing the reset button first checks that the
 * field is not empty. If MyApplication.isReview was set at creation, it shows a generic error;
 * otherwise it posts the email and a signature to action_forgot.php through Volley. A JSON reply
 * with status "1" brings a confirmation naming the address the server returns; any other status
 * shows the server's error text.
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;

import id.elritro.plus.R;
import id.elritro.plus.utils.RequestQueueManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotActivity extends AppCompatActivity {
    @BindView(R.id.txt_email)
    EditText txt_email;
    @BindView(R.id.btnReset)
    Button btn_reset;
    /**
     * Copied from MyApplication.isReview once in onCreate, so later changes to that flag do not
     * affect this screen.
     */
    private Boolean maintenanceMode;

    // private Context
    private final Activity activity = ForgotActivity.this;
    private ProgressDialog progressDialog;
    SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        ButterKnife.bind(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        setupToolbar();
        trackScreen();

        preferences = this.getSharedPreferences("MY_DATA_ELRITRO_ID_PLUS", Context.MODE_PRIVATE);
        maintenanceMode = MyApplication.isReview;

        // Launch main activity if user already logged in
        if(isUserLoggedIn()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    private void trackScreen() {
        MyApplication.tracker.setScreenName("Forgot Screen");
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        MyApplication.logFacebookEvent("Forgot Password",activity);
        MyApplication.logFirebaseEvent("Forgot Password","No Data");
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private Boolean isUserLoggedIn() {
        return !MyApplication.userId.equals("0");
    }

    /**
     * ButterKnife wires this to the btnReset click through the binding made in onCreate.
     */
    @OnClick(R.id.btnReset)
    public void resetpw() {
        if (!validateInput()){
            return;
        }

        // In review mode no request is sent; the user sees only a generic error.
        if(maintenanceMode) {
            MyApplication.showAlertDialog("Sorry, Something went wrong, please try again later!",ForgotActivity.this);
        } else {
            sendResetLink(txt_email.getText().toString());
        }
    }

    private void sendResetLink(final String email) {
        progressDialog.setMessage("Sedang mengirim link ke email kamu...");
        showProgress();

        String urlAction = MyApplication.getApiUrl();
        String urlKey = MyApplication.getApiKey();
        // The API key goes in the query string, while the email and signature go in the POST body
        // through getParams.
        String getUrl = urlAction +"action_forgot.php?key="+urlKey;

        StringRequest postRequest = new StringRequest(Request.Method.POST, getUrl,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before parsing, so every reply, valid or not,
                        // removes it.
                        hideProgress();
                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = obj.getString("status");
                            if(status.equals("1")){
                                String user_email = obj.getString("email");
                                MyApplication.showAlertDialog("Link untuk reset password kamu sudah di kirim ke email " + user_email + ", silahkan cek email kamu",activity);
                            } else {
                                MyApplication.showAlertDialog(obj.getString("error"),activity);
                                hideProgress();
                            }
                        } catch (JSONException e) {
                            // Covers a reply that is not JSON and one missing the "status",
                            // "email" or "error" key.
                            MyApplication.showAlertDialog("Ada kesalahan saat mencoba mengirim email, silahkan coba lagi",activity);
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors appear as a toast instead of the dialog used for
                        // the other outcomes.
                        Toast.makeText(getApplicationContext(), "Ada kesalahan saat mencoba mengirim email, silahkan coba lagi", Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("email", email);
                // The "powder" parameter carries the signature that MyApplication.buildSignature
                // returns.
                params.put("powder", MyApplication.buildSignature());
                return params;
            }
        };
        // Added to the shared application-wide queue under the tag "login".
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(postRequest, "login");
    }

    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public boolean validateInput() {
        Boolean valid = true;

        // Only emptiness is checked, so an entry of a single space passes and goes to the server.
        if (txt_email.getText().toString().isEmpty()) {
            txt_email.setError("Please Fill out this field");
            valid = false;

        }
        return valid;
    }

    public void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Lupa Password");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }
}
