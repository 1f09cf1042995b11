/*
 * Lets the signed-in user prove being 18 or older in one of three ways, and shows whether that is
 * already done. onCreate reads the API base URL and key, asks the server for the current status
 * and switches between the ly_sudah and ly_verifikasi panels from the reply. The Facebook path
 * logs in through the LoginButton, reads age_range.min from a Graph request and records the
 * outcome through MyApplication. The Google path opens a browser page, and the manual path opens a
 * dialog where two gallery images are picked and then uploaded in a chain, KTP first and the
 * selfie only after the server accepts it. onActivityResult serves both the Facebook login result
 * and the two image picks.
 */
package id.elritro.plus.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.analytics.HitBuilders;

import id.elritro.plus.R;
import id.elritro.plus.utils.AppUtils;
import id.elritro.plus.utils.RequestQueueManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyAge extends AppCompatActivity {

    /**
     * The Facebook login widget; verifyWithFacebook starts login by calling performClick on it
     * instead of waiting for a tap.
     */
    @BindView(R.id.login_button)
    LoginButton login_button;
    /**
     * Stays null until the Facebook button is pressed; onActivityResult only touches it when
     * facebookFlow is true.
     */
    CallbackManager callbackManager;
    /**
     * Shown when the user is already verified or has just submitted photos; ly_verifikasi holds
     * the verification choices, and both are hidden on a server or parse error.
     */
    @BindView(R.id.ly_sudah)
    LinearLayout ly_sudah;

    @BindView(R.id.ly_verifikasi)
    LinearLayout ly_verifikasi;
    @BindView(R.id.picture)
    ProfilePictureView profile;

    /**
     * One dialog shared by every step; the upload tasks replace it with a fresh instance, and
     * showProgress/hideProgress act on whichever instance is current.
     */
    private ProgressDialog progressDialog;
    String apiKey, baseUrl;
    Dialog ktpDialog;
    /**
     * Set only by showKtpDialog; onActivityResult dereferences them, so the image results assume
     * the dialog has been opened.
     */
    ImageView ktpPreview,selfiPreview;
    private Uri imageUri;
    /**
     * Hold the picked images; the send button requires both to be non-null before uploading.
     */
    Bitmap ktpBitmap,selfiBitmap;
    ImageButton ktpButton,selfiButton;
    /**
     * Filled by fillUserBundle, which onCreate calls before trackScreen logs this bundle.
     */
    Bundle userBundle = new Bundle();
    Bundle extraBundle = new Bundle();
    private Context context = this;
    /**
     * Decides whether activity results are forwarded to callbackManager: the Facebook button sets
     * it to true and the manual path sets it to false.
     */
    private Boolean facebookFlow = false;
    /**
     * The two request codes tell the KTP pick and the selfie pick apart in onActivityResult.
     */
    int ktpRequestCode = 55;
    int selfiRequestCode = 56;
    /**
     * Separator flag used by HttpPoster.buildQuery; it is reset at the start of every call so the
     * first pair gets no leading ampersand.
     */
    boolean firstParam = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseUrl = MyApplication.getApiUrl();
        apiKey = MyApplication.getApiKey();
        // The SDK is initialised before the layout, which contains the LoginButton widget, is
        // inflated.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.verifyage);
        // Binding must come before loadVerificationStatus, whose response handler writes to
        // ly_sudah and ly_verifikasi.
        ButterKnife.bind(this);
        progressDialog = new ProgressDialog(this);
        // Non-cancelable, so the user cannot dismiss the loading state while a request is in
        // flight.
        progressDialog.setCancelable(false);
        loadVerificationStatus();
        fillUserBundle();
        trackScreen();
    }

    private void loadVerificationStatus() {
        progressDialog.setMessage("Loading....");
        showProgress();
        // The key and user id travel in the query string; the POST carries no body.
        String URL_TO_HIT = this.baseUrl+"verify_age_cek.php?&key=" + apiKey + "&user_id=" + MyApplication.userId;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_TO_HIT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    // Status "1" means the check worked; then sudah "1" shows the done panel.
                    // Example: {"status":"1","sudah":"0"} leaves only ly_verifikasi visible.
                    if (jobj.getString("status").equals("1")) {
                        if (jobj.getString("sudah").equals("1")) {
                            ly_sudah.setVisibility(View.VISIBLE);
                            ly_verifikasi.setVisibility(View.GONE);
                        }else{
                            ly_sudah.setVisibility(View.GONE);
                            ly_verifikasi.setVisibility(View.VISIBLE);
                        }
                        hideProgress();
                    } else {
                        // Any other status hides both panels and shows the reply's error field in
                        // a toast.
                        ly_sudah.setVisibility(View.GONE);
                        ly_verifikasi.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Opppsss... " + jobj.getString("error"), Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                } catch (JSONException jsonException) {
                    // A malformed reply or a missing field also hides both panels, leaving the
                    // user only the close button.
                    jsonException.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Opppsss... error 6 " + jsonException, Toast.LENGTH_LONG).show();
                    ly_sudah.setVisibility(View.GONE);
                    ly_verifikasi.setVisibility(View.GONE);
                    hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only a toast is shown; the panels keep whatever visibility
                // the layout gave them.
                Toast.makeText(getApplicationContext(), "Opppsss... error 7 : " + error.getMessage(), Toast.LENGTH_LONG).show();
                hideProgress();
            }
        });
        // The request is queued under the tag "is_sudah_verif" through the app's shared
        // RequestQueueManager.
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "is_sudah_verif");
    }

    @OnClick(R.id.bt_close)
    public void bt_close(){
        finish();
    }
    @OnClick(R.id.btn_verif_fb)
    public void btn_verif_fb(){
        // Set before login starts so the login activity's result is routed to callbackManager in
        // onActivityResult.
        facebookFlow = true;
        verifyWithFacebook();
    }
    @OnClick(R.id.btn_verif_manual)
    public void btn_verif_manual(){
        startManualVerify();
    }
    @OnClick(R.id.btn_verif_google)
    public void btn_verif_google(){
        showGoogleDialog();
    }

    /**
     * Only the Yes button acts: it opens an external browser on a login page whose token parameter
     * is MyApplication.getAuthHeader(), appended without URL encoding; No just closes the dialog.
     */
    private void showGoogleDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Harap Baca!!");
        alert.setMessage("Verifikasi usia menggunakan akun google akan di arahkan ke browser, dan kami sarankan gunakan browser google chrome agar proses login ke akun google kamu lebih mudah.. jika kamu setuju kami akan mengarahkan kamu ke halaman login google dan kami akan memverifikasi usia kamu melalui akun google kamu.. jika kamu setuju klik yes....");
        alert.setCancelable(false);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String url = "https://glogin.service.example/auth.php?token=" + MyApplication.getAuthHeader();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });
        alert.show();
    }

    private void startManualVerify() {
        facebookFlow = false;
        showKtpDialog();
    }

    /**
     * The progress dialog shown here is hidden in fetchFacebookAge's callback; cancel or error in
     * login finishes the whole activity instead.
     */
    private void verifyWithFacebook() {
        progressDialog.setMessage("Memverifikasi Melalui Facebook....");
        showProgress();
        // Replaced again in setupFacebookLogin, whose instance is the one registered with the
        // button and read by onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        // user_age_range is needed for the age_range field that fetchFacebookAge requests.
        login_button.setReadPermissions(Arrays.asList("public_profile", "email","user_age_range"));
        // Login is started only when no token exists; with an existing token, setupFacebookLogin
        // queries the age straight away.
        if(AccessToken.getCurrentAccessToken() == null){
            login_button.performClick();
        }
        // The login result comes back later through onActivityResult, so registering the callback
        // after performClick still catches it.
        setupFacebookLogin();
    }

    /**
     * Copies the user id, name and email from MyApplication's static fields for the analytics
     * event.
     */
    public void fillUserBundle(){
        String userEmail = MyApplication.userEmail;
        String userName = MyApplication.userName;
        userBundle.putString("user_id", MyApplication.userId);
        userBundle.putString("user_name", userName);
        userBundle.putString("user_email", userEmail);
    }

    /**
     * Reports the screen to the analytics tracker, logs a Facebook event carrying userBundle and
     * logs a Firebase event.
     */
    private void trackScreen() {
        MyApplication.tracker.setScreenName("Verify Age");
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        MyApplication.logFacebookEventWithBundle("Verify Age",userBundle,context);
        MyApplication.logFirebaseEvent("Verify Age","18+");
    }

    private void setupFacebookLogin() {
        // With a token already present the age is fetched now; the callback is still registered so
        // a later login also works.
        if(AccessToken.getCurrentAccessToken() != null){
            fetchFacebookAge(AccessToken.getCurrentAccessToken());
        }
        callbackManager = CallbackManager.Factory.create();
        login_button.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                fetchFacebookAge(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Toast.makeText(getApplicationContext(), "Kamu membatalkan Verifikasi Usia melalui Login Facebook", Toast.LENGTH_LONG).show();
                // Cancelling or failing login closes the activity rather than returning to the
                // method choices.
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(getApplicationContext(), "Ada kesalahan saat login ke facebook " + error.toString(), Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Decides only on age_range.min from the "me" Graph response. Example: min 21 shows success,
     * records "1", notifies the server and finishes; min 13 records "2" and keeps the screen open.
     * If age_range is missing, the JSONException path suggests another method.
     */
    private void fetchFacebookAge(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                Log.v("LoginActivity", response.toString());
                hideProgress();
                try {
                    // The email is read only to log a missing value; the result is discarded and
                    // does not affect the age check.
                    object.getString("email");
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                try {
                    hideProgress();
                    int minAge = object.getJSONObject("age_range").getInt("min");
                    if(minAge >= 18){
                        Toast.makeText(getApplicationContext(),"Verifikasi Usia Sukses :) , Kamu sekarang sudah bisa menonton film/drama yang mengandung konten 18+, jika masih belum bisa silahkan buka ulang aplikasi FilmKu kamu", Toast.LENGTH_LONG).show();
                        MyApplication.setUserAgeGlobal("1");
                        // The server is told with the key, user id, MyApplication.buildSignature()
                        // and userToken; the activity finishes right away without waiting for that
                        // request.
                        MyApplication.sendVolleyRequest(baseUrl+"verif_age_fb.php?key="+apiKey+"&user_id="+ MyApplication.userId+"&powder="+MyApplication.buildSignature()+"&token="+MyApplication.userToken,context);
                        finish();
                    }else{
                        Toast.makeText(getApplicationContext(),"Maaf saat ini Usia kamu masih di bawah 18 tahun, jadi kamu belum boleh untuk menonton film/drama ini :)", Toast.LENGTH_LONG).show();
                        MyApplication.setUserAgeGlobal("2");
                    }
                } catch (JSONException jsonException) {
                    hideProgress();
                    MyApplication.showAlertDialog("Maaf sepertinya sistem verifikasi kami sedang di tangguhkan oleh pihak facebook, silahkan gunakan metode verifikasi lainya, kami mohon maaf atas ketidaknyamanan ini",context);
                    jsonException.printStackTrace();
                }
            }
        });

        // Ambil data diri dari account yg login
        Bundle parameters = new Bundle();
        // Limits the Graph response to these four fields.
        parameters.putString("fields", "id,name,email,age_range");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Both helpers check isShowing, so repeated calls are harmless.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds a new full-width dialog on every call and points the button and preview fields at its
     * views, while the picked bitmaps from earlier dialogs stay set.
     */
    private void showKtpDialog() {
        ktpDialog = new Dialog(context);
        ktpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ktpDialog.setContentView(R.layout.dialog_ktp);
        ktpDialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = ktpDialog.getWindow();
        // The current window attributes are copied and then overridden; they are applied after
        // show() so the width takes effect on the shown window.
        lp.copyFrom(window.getAttributes());

        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //Buttons
        AppCompatButton bt_kirim = (AppCompatButton) ktpDialog.findViewById(R.id.bt_kirim);
        TextView txt_info = (TextView) ktpDialog.findViewById(R.id.txt_info);
        ktpButton = (ImageButton) ktpDialog.findViewById(R.id.imb_ktp);
        selfiButton = (ImageButton) ktpDialog.findViewById(R.id.imb_selfi);
        ktpPreview = (ImageView) ktpDialog.findViewById(R.id.img_bukti_ktp);
        selfiPreview = (ImageView) ktpDialog.findViewById(R.id.img_bukti_selfi);
        ImageButton bt_close = (ImageButton) ktpDialog.findViewById(R.id.bt_close);

        bt_kirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both images are required; uploading starts with the KTP image, and uploadSelfi
                // runs only after that succeeds.
                if(ktpBitmap != null && selfiBitmap != null){
                    uploadKtp();
                }else{
                    MyApplication.showAlertDialog("Harap Pilih Foto Terlebih dahulu!",context);
                }
            }
        });

        txt_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sample-photo page is built from the same API base URL that the other
                // requests use.
                String url = MyApplication.getApiUrl()+"/static/contoh-foto-ktp.php";
                AppUtils.openBrowser(url,"Contoh Foto Yang Benar",context);
            }
        });
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide keeps the dialog object and its previews, unlike dismiss.
                ktpDialog.hide();
            }
        });
        ktpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickKtpImage();
            }
        });
        selfiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickSelfiImage();
            }
        });

        ktpDialog.show();
        ktpDialog.getWindow().setAttributes(lp);
    }

    /**
     * Opens a chooser for any image type; the pick returns to onActivityResult under
     * ktpRequestCode, and pickSelfiImage does the same under selfiRequestCode.
     */
    private void pickKtpImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Pilih Foto KTP kamu"), ktpRequestCode);
    }
    private void pickSelfiImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Pilih Foto Selfi kamu"), selfiRequestCode);
    }

    /**
     * The image is compressed to JPEG at quality 100 and Base64-encoded on the UI thread before
     * the task starts. Base64.DEFAULT inserts line breaks, which buildQuery later URL-encodes with
     * the rest.
     */
    public void uploadKtp() {
        MyApplication.logFirebaseEvent("Verify Use KTP",MyApplication.userId);
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ktpBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        final String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        class KtpUploadTask extends AsyncTask<Void, Void, String> {

            @Override
            protected String doInBackground(Void... voids) {
                return uploadInBackground(voids);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Replaces the shared progressDialog with a newly shown, non-cancelable one, so
                // the showProgress call after it does nothing and the later hideProgress dismisses
                // this instance.
                progressDialog = ProgressDialog.show(context, "Sedang mengupload foto ktp, harap tunggu!", "", false, false);
                showProgress();
            }

            @Override
            protected void onPostExecute(String s) {
                handleUploadResponse(s);
            }

            /**
             * An empty string, which HttpPoster returns on any failure, fails JSON parsing and
             * shows the generic alert. Example: "" gives the ERRORCODE611 message, and
             * {"status":"1"} starts the selfie upload.
             */
            protected void handleUploadResponse(String s) {
                // The superclass's onPostExecute is invoked here rather than in onPostExecute
                // itself.
                super.onPostExecute(s);
                hideProgress();
                JSONObject jobj = null;
                try {
                    jobj = new JSONObject(s);
                    if(jobj.getString("status").equals("1")){
                        uploadSelfi();
                    }else{
                        MyApplication.showAlertDialog(jobj.getString("error"),context);
                    }
                } catch (JSONException jsonException) {
                    MyApplication.showAlertDialog("Sepertinya ada kesalahan saat meng-upload foto ktp kamu, silahkan laporkan ke admin, ERRORCODE611",context);
                }
            }
            /**
             * Runs on the worker thread and posts the key, user id, encoded image and signature as
             * form fields; a slash is added after baseUrl.
             */
            protected String uploadInBackground(Void... voids){
                HttpPoster poster = new HttpPoster();
                HashMap<String, String> data = new HashMap<>();
                data.put("key",apiKey);
                data.put("user_id", MyApplication.userId);
                data.put("image", encodedImage);
                data.put("powder", MyApplication.buildSignature());
                return poster.postForm(baseUrl+"/verify_age_ktp.php",data);
            }
        }

        new KtpUploadTask().execute();
    }
    /**
     * Mirrors uploadKtp for the selfie and logs the same Firebase event name; it is only reached
     * after the KTP upload returns status "1".
     */
    public void uploadSelfi() {
        MyApplication.logFirebaseEvent("Verify Use KTP",MyApplication.userId);
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        selfiBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        final String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        class SelfiUploadTask extends AsyncTask<Void, Void, String> {

            @Override
            protected String doInBackground(Void... voids) {
                return uploadSelfiInBackground(voids);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = ProgressDialog.show(context, "Sedang mengupload foto selfi kamu, harap tunggu!", "", false, false);
                showProgress();
            }

            @Override
            protected void onPostExecute(String s) {
                handleSelfiResponse(s);
            }

            protected void handleSelfiResponse(String s) {
                super.onPostExecute(s);
                hideProgress();
                JSONObject jobj = null;
                try {
                    jobj = new JSONObject(s);
                    if(jobj.getString("status").equals("1")){
                        // On success the dialog is hidden and the panels switch to the done state
                        // without asking the server for the status again.
                        MyApplication.showAlertDialog("SUCCESS!... Biasanya proses review usia secara manual memakan waktu 1 - 24jam, jadi mohon bersabar ya :)",context);

                        ktpDialog.hide();
                        ly_sudah.setVisibility(View.VISIBLE);
                        ly_verifikasi.setVisibility(View.GONE);
                    }else{
                        MyApplication.showAlertDialog(jobj.getString("error"),context);
                    }
                } catch (JSONException jsonException) {
                    MyApplication.showAlertDialog("Sepertinya ada kesalahan saat meng-upload foto ktp kamu, silahkan laporkan ke admin, ERRORCODE611",context);
                }
            }
            protected String uploadSelfiInBackground(Void... voids){
                HttpPoster poster = new HttpPoster();
                HashMap<String, String> data = new HashMap<>();
                data.put("key",apiKey);
                data.put("user_id", MyApplication.userId);
                data.put("image", encodedImage);
                data.put("powder", MyApplication.buildSignature());
                return poster.postForm(baseUrl+"/verify_age_selfi.php",data);
            }
        }

        new SelfiUploadTask().execute();
    }

    /**
     * The Facebook forwarding and both image checks run independently. A pick is accepted only
     * with RESULT_OK and a non-null Uri, and the image is loaded at full size through MediaStore.
     * OutOfMemoryError is caught too, and on any failure the bitmap field keeps its previous
     * value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(facebookFlow)
            callbackManager.onActivityResult(requestCode, resultCode, data);

        if(requestCode == ktpRequestCode && resultCode == RESULT_OK && null != data && null != data.getData()){
            imageUri = data.getData();
            try {
                ktpBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                ktpPreview.setImageBitmap(ktpBitmap);
                ktpPreview.setVisibility(View.VISIBLE);
                // The preview takes the picker button's place in this dialog instance; a new
                // dialog from showKtpDialog shows the buttons again.
                ktpButton.setVisibility(View.GONE);
            } catch (IOException | OutOfMemoryError ioException) {
                ioException.printStackTrace();
                ktpPreview.setVisibility(View.GONE);
                Toast.makeText(context,"Ada kesalahan saat mengambil foto dari galeri!, silahkan coba lagi", Toast.LENGTH_LONG).show();
            }
        }
        if(requestCode == selfiRequestCode && resultCode == RESULT_OK && null != data && null != data.getData()){
            imageUri = data.getData();
            try {
                selfiBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                selfiPreview.setImageBitmap(selfiBitmap);
                selfiPreview.setVisibility(View.VISIBLE);
                selfiButton.setVisibility(View.GONE);
            } catch (IOException | OutOfMemoryError ioException) {
                ioException.printStackTrace();
                selfiPreview.setVisibility(View.GONE);
                Toast.makeText(context,"Ada kesalahan saat mengambil foto dari galeri!, silahkan coba lagi", Toast.LENGTH_LONG).show();
            }
        }
    }


    // Posts form-encoded data; returns the response body, or an empty string on failure
    public class HttpPoster{

        public HttpPoster(){}

        /**
         * Uses 19-second connect and read timeouts, sends the pairs from buildQuery as a UTF-8
         * body and reads the body only for HTTP 200. Example: a 500 reply or a thrown exception
         * yields "".
         */
        public String postForm(String strUrl, HashMap<String, String> data){
            StringBuilder response = new StringBuilder();
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(strUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(19000);
                urlConnection.setConnectTimeout(19000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(buildQuery(data));
                writer.flush();
                writer.close();
                os.close();

                int responseCode=urlConnection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    try {
                        BufferedReader in=new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        response=new StringBuilder();
                        String line = null;
                        // readLine drops line breaks, so the lines are joined directly; JSON
                        // spread over several lines still parses.
                        while ((line=in.readLine())!=null){
                            response.append(line);
                        }
                        in.close();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {

                ex.printStackTrace();
            } finally {
                // Disconnect runs in finally, so the connection is released whether the request
                // succeeds or throws.
                if (urlConnection != null) urlConnection.disconnect();
            }
            return response.toString();
        }

        /**
         * Encodes every key and value with URLEncoder in UTF-8, in HashMap order, which is
         * unspecified. Example: {key:"a b", user_id:"7"} gives key=a+b&user_id=7 in some order. A
         * null value makes URLEncoder throw, and postForm's catch turns that into "".
         */
        private String buildQuery(HashMap<String, String> data) throws UnsupportedEncodingException {
            StringBuilder result= new StringBuilder();
            firstParam=true;
            for(Map.Entry<String,String> entry : data.entrySet()){
                if(firstParam)
                    firstParam=false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return result.toString();
        }
    }

}
