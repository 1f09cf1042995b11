/*
 * Lets a signed-in user set an email and password for login by posting them to
 * action_user_facebook.php through Volley. onCreate binds the views, pre-fills the email from
 * MyApplication, logs the screen view, and fetches the signature, API URL and key. A btn_save1
 * click reads both fields and calls saveFbSettings. When the reply has status "1", the global user
 * record is saved again with only the email changed; otherwise the server's error text is shown.
 */
package id.elritro.plus.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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

public class ActivityFBSet extends AppCompatActivity {

    @BindView(R.id.email_fb)
    EditText email_fb;
    @BindView(R.id.pass_fb)
    EditText pass_fb;

    //global var
    private ProgressDialog progressDialog;
    /**
     * Used as the context for dialogs and event logging inside the anonymous Volley listeners,
     * where this refers to the listener.
     */
    private final Activity activity = this;
    /**
     * Set from MyApplication.buildSignature in onCreate and read later by getParams as the
     * "powder" value.
     */
    String powderKey;
    /**
     * apiKey and serverUrl are filled in onCreate, but saveFbSettings reads both again from
     * MyApplication into locals.
     */
    String apiKey;
    String serverUrl;
    /**
     * Reused for every failed request, so each error overwrites the previous "error" entry.
     */
    Bundle errorExtras = new Bundle();
    Bundle userExtras = new Bundle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_fb);
        ButterKnife.bind(this);
        progressDialog = new ProgressDialog(this);
        // Not cancellable, so the user waits for the response or the error.
        progressDialog.setCancelable(false);
        this.setupToolbar();
        trackScreen();
        this.email_fb.setText(MyApplication.userEmail);
        this.powderKey = MyApplication.buildSignature();
        this.serverUrl = MyApplication.getApiUrl();
        this.apiKey = MyApplication.getApiKey();

        // A null signature only triggers a warning; saving stays possible and would send a null
        // powder value.
        if (this.powderKey == null) {
            String message = "Sepertinya ada kesalahan dalam menerbitkan key untuk akses api, jika ini muncul terus menerus harap laporkan ke admin";
            MyApplication.showAlertDialog(message, activity);
        }
    }

    private void trackScreen() {
        //tracking google related var
        userExtras.putString("user_id", MyApplication.userId);
        userExtras.putString("user_name", MyApplication.userName);
        userExtras.putString("user_email", MyApplication.userEmail);

        //track data google analytics
        MyApplication.tracker.setScreenName("Pengaturan Facebook");
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        MyApplication.logFacebookEventWithBundle("Pengaturan facebook login", userExtras, activity);
        MyApplication.logFirebaseEvent("Pengaturan facebook login", MyApplication.userId);
    }

    @OnClick(R.id.btn_save1)
    public void btn_save1() {
        // No local check is made; empty fields are sent to the server as they are.
        String email = this.email_fb.getText().toString();
        String password = this.pass_fb.getText().toString();
        saveFbSettings(email, password);
    }

    private void saveFbSettings(final String email, final String password) {
        progressDialog.setTitle("FB Setting");
        progressDialog.setMessage("Sedang menyimpan...");
        showProgress();

        String url = MyApplication.getApiUrl();
        // This local shadows the apiKey field, and getParams captures this one.
        final String apiKey = MyApplication.getApiKey();

        //API request
        StringRequest updateRequest = new StringRequest(Request.Method.POST, url + "action_user_facebook.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing, so the spinner is gone even if the JSON cannot be
                        // parsed.
                        hideProgress();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // status is compared as the string "1", not as a number.
                            if (status.equals("1")) {
                                MyApplication.showAlertDialog("Sukses mengatur login facebook kamu, sekarang kamu sudah bsia login menggunakan email dan password yang kamu masukan di form ini, namun kamu juga masih tetap bisa kok untuk login menggunakan facebook selama fitur login ini masih berfungsi dengan baik :)", activity);
                                // Only the email is replaced; every other field is passed through
                                // from the current globals.
                                MyApplication.saveUserGlobal(MyApplication.userId, MyApplication.userName, email, MyApplication.userImage, MyApplication.userGender, MyApplication.userToken, MyApplication.userType, MyApplication.userExpirated, MyApplication.userExpiratedText, MyApplication.userIsExpirated);
                            } else {
                                // If the reply lacks an "error" key, getString throws and the
                                // catch below only prints the trace, so the user sees nothing.
                                String erorr = jsonObject.getString("error");
                                MyApplication.showAlertDialog(erorr, activity);
                                hideProgress();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error text goes into the logged bundle, and its message is shown
                        // both as a toast and as an alert.
                        errorExtras.putString("error", error.toString());
                        MyApplication.logFacebookEventWithBundle("volley error save1", errorExtras, activity);
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        MyApplication.showAlertDialog("Error : " + error.getMessage(), activity);
                        hideProgress();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to post url.
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", apiKey);
                params.put("powder", powderKey);
                params.put("email", email);
                params.put("password", password);
                params.put("user_id", MyApplication.userId);
                return params;
            }
        };

        // Add the request to the RequestQueue.
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(updateRequest, "simpan_pengaturan_umum");
    }

    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void setupToolbar() {
        // Sets the toolbar as the action bar with an up arrow, which onSupportNavigateUp maps to a
        // back press.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Pengaturan Facebook Login");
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
