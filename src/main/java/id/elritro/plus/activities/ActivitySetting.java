/*
 * Profile settings screen. It fills the name, email and photo from the session values held on
 * MyApplication, then lets the user save name and email, change the password or upload a new
 * photo; each of these is a POST form carrying the api key, the signed access key as "powder" and
 * the user id. Name/email and password go through Volley string requests whose listeners parse a
 * JSON reply: a "status" of "1" means success, and otherwise the "error" field holds the message.
 * The photo is JPEG-compressed and Base64-encoded, then posted from an AsyncTask through
 * HttpPostClient. On success each path rewrites the stored session through saveUserGlobal,
 * changing one value and passing the rest through. Two notification settings live here: a flag on
 * MyApplication shown through a pair of buttons, and a stored preference that subscribes or
 * unsubscribes the update_all_category messaging topic. onCreate must run first, because it binds
 * the views and sets the keys, URL and preferences that the handlers read.
 */
package id.elritro.plus.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.SearchRecentSuggestions;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.messaging.FirebaseMessaging;

import id.elritro.plus.R;
import id.elritro.plus.utils.CircleTransformation;
import id.elritro.plus.utils.RequestQueueManager;
import id.elritro.plus.utils.SearchRecentHistory;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySetting extends AppCompatActivity {
    @BindView(R.id.txt_name)
    EditText txt_name;
    @BindView(R.id.txt_email)
    EditText txt_email;
    @BindView(R.id.txt_new_pass)
    EditText txt_new_pass;
    @BindView(R.id.txt_old_pass)
    EditText txt_old_pass;
    @BindView(R.id.l_user_image)
    ImageView l_image;
    @BindView(R.id.txt_info_notif)
    TextView txt_info_notif;
    @BindView(R.id.btn_notif)
    AppCompatButton btn_notif;
    @BindView(R.id.btn_unnotif)
    AppCompatButton btn_unnotif;
    @BindView(R.id.sw_notif_all)
    SwitchCompat sw_notif_all;

    /**
     * Used as the Context inside the anonymous listeners and the local task, where this would mean
     * the listener or task rather than the screen.
     */
    private final Activity activity = this;

    /**
     * Reused by both Volley error listeners; each one overwrites the "error" entry before logging
     * it.
     */
    Bundle errorBundle = new Bundle();
    Bundle userBundle = new Bundle();
    /**
     * Set once in onCreate. accessKey goes into every request as "powder", while baseUrl and
     * apiKey are read only by the photo upload; saveProfile and changePassword fetch the URL and
     * key again on each call.
     */
    String accessKey, baseUrl, apiKey;

    /**
     * Shared by the profile and password requests, which only change its title and message before
     * showing it.
     */
    private ProgressDialog progressDialog;

    /**
     * Opened in onCreate and holds "notification_on", which reads as true while nothing has been
     * stored.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so a back press does not dismiss it while a request is still running.
        progressDialog.setCancelable(false);

        this.setupToolbar();
        this.sendScreenView();

        txt_email.setText(MyApplication.userEmail);
        txt_name.setText(MyApplication.userName);
        Glide
                .with(this)
                .load(MyApplication.userImage)
                .transform(new CircleTransformation(activity))
                .into(l_image);

        // buildSignature may return null; the screen then only shows a warning and keeps running.
        accessKey = MyApplication.buildSignature();
        baseUrl = MyApplication.getApiUrl();
        apiKey = MyApplication.getApiKey();
        if (accessKey == null) {
            MyApplication.showAlertDialog("Sepertinya ada kesalahan dalam menerbitkan key untuk akses api, jika ini muncul terus menerus harap laporkan ke admin", activity);
        }


        // Reflects the MyApplication flag in the two buttons and the info text; this is separate
        // from the topic switch handled below.
        updateNotifState(MyApplication.notificationEnabled);

        // Must be assigned before updateNotifSubscription runs, because that method reads it.
        pref = getSharedPreferences("MY_DATA_ELRITRO_ID_PLUS",MODE_PRIVATE);
        editor = pref.edit();

        updateNotifSubscription();
    }

    /**
     * Runs on every start and brings the switch and the topic subscription in line with the stored
     * flag, so an unchanged choice is subscribed again. Example: on first launch nothing is
     * stored, the default true applies, the switch is checked and the topic is subscribed.
     */
    private void updateNotifSubscription() {
        Boolean notif = Boolean.valueOf(pref.getBoolean("notification_on",true));
        if (notif) {
            FirebaseMessaging.getInstance().subscribeToTopic("update_all_category");
            sw_notif_all.setChecked(true);
            MyApplication.log("subs : update_all_category");
        }
        else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("update_all_category");
            sw_notif_all.setChecked(false);
            MyApplication.log("unsubs : update_all_category");
        }
    }

    /**
     * Exactly one of the two buttons is visible at a time: true shows the turn-off button, false
     * shows the turn-on button, and the text matches the state. state is unboxed, so it must not
     * be null.
     */
    private void updateNotifState(Boolean state) {
        if (state) {
            btn_unnotif.setVisibility(View.VISIBLE);
            btn_notif.setVisibility(View.GONE);
            txt_info_notif.setText("Saat ini fitur notifikasi kamu aktif, kamu akan mendapatkan notifikasi setiap ada film/drama terbaru.");
        }
        else {
            btn_unnotif.setVisibility(View.GONE);
            btn_notif.setVisibility(View.VISIBLE);
            txt_info_notif.setText("Saat ini status notifikasi kamu tidak aktif, jadi saat ada film/drama baru yang kami upload kamu tidak akan mendapatkan notifikas, jika ingin mendapatkan notifikasi silahkan klik tombol di bawah ini");
        }
    }

    /**
     * Fills userBundle with the session id, name and email, then reports the screen name to the
     * analytics tracker and to both event loggers.
     */
    private void sendScreenView() {
        userBundle.putString("user_id", MyApplication.userId);
        userBundle.putString("user_name", MyApplication.userName);
        userBundle.putString("user_email", MyApplication.userEmail);
        MyApplication.tracker.setScreenName("Pengaturan Profile");
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        MyApplication.logFacebookEventWithBundle("Pengaturan Profile", userBundle, activity);
        MyApplication.logFirebaseEvent("Pengaturan Profile", MyApplication.userId);
    }

    /**
     * Changes only the MyApplication flag and the visible buttons; the topic subscription is left
     * to the switch.
     */
    @OnClick(R.id.btn_notif)
    public void btn_notif() {
        MyApplication.setNotificationEnabled(true);
        updateNotifState(true);
    }

    @OnClick(R.id.btn_unnotif)
    public void btn_unnotif() {
        MyApplication.setNotificationEnabled(false);
        updateNotifState(false);
    }

    /**
     * Clears both stores of past searches: the suggestions provider named by SearchRecentHistory
     * and the history string kept in a separate preferences file.
     */
    @OnClick(R.id.btn_clear_search)
    public void btn_clear_search() {
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, SearchRecentHistory.AUTHORITY, SearchRecentHistory.DATABASE_MODE_QUERIES);
        suggestions.clearHistory();
        clearSearchPrefs();
        MyApplication.showAlertDialog("Berhasil membersihkan riwayat pencarian kamu :)", activity);
    }

    /**
     * Runs after the switch has already toggled, so isChecked gives the new state. The flag is
     * written synchronously with commit for updateNotifSubscription to read on the next start, and
     * the topic is subscribed or unsubscribed at once.
     */
    @OnClick(R.id.sw_notif_all)
    public void sw_notif_all() {
        if (sw_notif_all.isChecked()) {
            Toast.makeText(activity,"Notifikasi Hidup, kamu akan mendapatkan notifikasi ketika ada film atau drama baru di dramaku.example",Toast.LENGTH_LONG).show();
            editor.putBoolean("notification_on",true);
            editor.commit();
            pref.edit().commit();
            FirebaseMessaging.getInstance().subscribeToTopic("update_all_category");
            MyApplication.log("subs : update_all_category");
        }
        else {
            Toast.makeText(activity,"Notifikasi Mati, kamu tidak akan mendapatkan notifikasi ketika ada film atau drama baru di dramaku.example",Toast.LENGTH_LONG).show();
            editor.putBoolean("notification_on",false);
            editor.commit();
            pref.edit().commit();
            FirebaseMessaging.getInstance().unsubscribeFromTopic("update_all_category");
            MyApplication.log("unsubs : update_all_category");
        }
    }

    /**
     * Checks email first and then name, stopping at the first empty field and setting an error on
     * it. The analytics event is logged even when a check fails. Text made only of spaces passes,
     * because isEmpty does not trim.
     */
    @OnClick(R.id.btn_save1)
    public void btn_save1() {
        MyApplication.logFirebaseEvent("Pengaturan Umum Save", MyApplication.userId);
        if (txt_email.getText().toString().isEmpty()) {
            txt_email.setError("Please Fill out this field");
            return;
        }

        if (txt_name.getText().toString().isEmpty()) {
            txt_name.setError("Please Fill out this field");
            return;
        }

        saveProfile(txt_name.getText().toString(), txt_email.getText().toString());
    }

    /**
     * Requires email and new password, although the email is not sent by changePassword. The old
     * password is passed as typed, even when it is empty.
     */
    @OnClick(R.id.btn_save2)
    public void btn_save2() {
        MyApplication.logFirebaseEvent("ganti Password", MyApplication.userId);
        if (txt_email.getText().toString().isEmpty()) {
            txt_email.setError("Please Fill out this field");
            return;
        }

        if (txt_new_pass.getText().toString().isEmpty()) {
            txt_new_pass.setError("Please Fill out this field");
            return;
        }

        changePassword(txt_old_pass.getText().toString(), txt_new_pass.getText().toString());
    }

    /**
     * Offers a two-item chooser: position 0 opens the camera and any other position opens the
     * gallery. Both return through onActivityResult.
     */
    @OnClick(R.id.btn_foto)
    public void btn_foto() {
        MyApplication.logFirebaseEvent("Ganti Foto", MyApplication.userId);
        final List<CharSequence> mArraySpinner = new ArrayList<>();
        mArraySpinner.add("Ambil Dari Kamera...");
        mArraySpinner.add("Ambil Dari Galery...");
        CharSequence[] items = mArraySpinner.toArray(new CharSequence[mArraySpinner.size()]);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Ambil Foto Dari");
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0)
                    openCamera();
                else
                    openGallery();

            }
        });
        dialog.show();
    }

    /** kirim data ke server untuk disimpan dan dikembalikan **/
    private void saveProfile(final String exName, final String exEmail) {
        progressDialog.setTitle("Profile");
        progressDialog.setMessage("Sedang menyimpan...");
        showProgress();
        String url_server = MyApplication.getApiUrl();
        final String api = MyApplication.getApiKey();

        // POSTs to action_user_setting.php under the queue tag "simpan_pengaturan_umum"; Volley
        // calls getParams below to build the form body.
        StringRequest strreq = new StringRequest(
                Request.Method.POST,
                url_server + "action_user_setting.php",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing, so a malformed reply, which only prints a stack
                        // trace, does not leave the dialog on screen.
                        hideProgress();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            String status = jObj.getString("status");
                            // status is compared as a string. Any value other than "1" reads
                            // "error", and if that field is missing the JSONException is caught
                            // and nothing is shown.
                            if (status.equals("1")) {
                                MyApplication.showAlertDialog("Sukses mengubah profil umum kamu!, untuk perubaha di aplikasi silahkan buka ulang aplikasi kamu", activity);
                                // saveUserGlobal takes all ten fields by position; only name and
                                // email differ from the current session here.
                                MyApplication.saveUserGlobal(
                                        MyApplication.userId,
                                        exName,
                                        exEmail,
                                        MyApplication.userImage,
                                        MyApplication.userGender,
                                        MyApplication.userToken,
                                        MyApplication.userType,
                                        MyApplication.userExpirated,
                                        MyApplication.userExpiratedText,
                                        MyApplication.userIsExpirated);
                            }
                            else {
                                String errorMsg = jObj.getString("error");
                                MyApplication.showAlertDialog(errorMsg, activity);
                                hideProgress();
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error.toString goes to the event log, while the toast and dialog show
                        // getMessage.
                        errorBundle.putString("error", error.toString());
                        MyApplication.logFacebookEventWithBundle("volley error save1", errorBundle, activity);
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        MyApplication.showAlertDialog("Error : " + error.getMessage(), activity);
                        hideProgress();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The name and email are the values captured when the request was built, not read
                // again from the fields when Volley asks for the params.
                params.put("key", api);
                params.put("powder", accessKey);
                params.put("email", exEmail);
                params.put("nama", exName);
                params.put("user_id", MyApplication.userId);
                return params;
            }
        };

        // The tag names this request inside the shared queue held by RequestQueueManager.
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(strreq, "simpan_pengaturan_umum");
    }

    /** kirim data ke server untuk diganti passwordnya **/
    private void changePassword(final String oldPass, final String newPass) {

        progressDialog.setTitle("Ganti Password");
        progressDialog.setMessage("Sedang Mengganti password...");
        showProgress();
        String url_server = MyApplication.getApiUrl();
        final String api = MyApplication.getApiKey();

        // Same reply handling as saveProfile, POSTed to action_user_change_pass.php; on success
        // the server's "login_token" replaces the stored session token.
        StringRequest strreq = new StringRequest(
                Request.Method.POST,
                url_server + "action_user_change_pass.php",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideProgress();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            String status = jObj.getString("status");
                            if (status.equals("1")) {
                                MyApplication.showAlertDialog("Sukses mengubah password akun kamu!", activity);
                                // Read after the success dialog is shown. If the reply lacks
                                // login_token, the JSONException skips saveUserGlobal and the
                                // session keeps its old token.
                                String logintoken = jObj.getString("login_token");

                                MyApplication.saveUserGlobal(
                                        MyApplication.userId,
                                        MyApplication.userName,
                                        MyApplication.userEmail,
                                        MyApplication.userImage,
                                        MyApplication.userGender,
                                        logintoken,
                                        MyApplication.userType,
                                        MyApplication.userExpirated,
                                        MyApplication.userExpiratedText,
                                        MyApplication.userIsExpirated);

                            }
                            else {
                                String errorMsg = jObj.getString("error");
                                MyApplication.showAlertDialog(errorMsg, activity);
                                hideProgress();
                            }

                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        errorBundle.putString("error", error.toString());
                        MyApplication.logFacebookEventWithBundle("volley error save2", errorBundle, activity);
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        MyApplication.showAlertDialog("Error : " + error.getMessage(), activity);
                        hideProgress();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", api);
                params.put("powder", accessKey);
                params.put("old_pass", oldPass);
                params.put("new_pass", newPass);
                params.put("user_id", MyApplication.userId);
                return params;
            }
        };

        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(strreq, "ganti_password");
    }

    /**
     * Does nothing if the dialog is already showing.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing if the dialog is already hidden, so the second call in the error branches has
     * no effect.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Turns on the up arrow, which onSupportNavigateUp turns into a normal back press.
     */
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Pengaturan Profil");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /** buka gallery **/
    private void openGallery() {
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        // Any image type may be chosen; request code 8 is matched in onActivityResult.
        startActivityForResult(Intent.createChooser(i, "Select Picture"), 8);
    }

    /** buka kamera **/
    private void openCamera() {
        // No output Uri is given, so the camera app returns a small bitmap in the "data" extra,
        // which the code-7 branch reads.
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(i, 7);
    }

    /**
     * Set only by the gallery path. selectedBitmap holds the last decoded picture; uploadPhoto
     * reads it and must not run while it is null.
     */
    private Uri selectedImageUri;
    private Bitmap selectedBitmap;
    /**
     * Shared with buildQuery, which sets it to true for each form, puts no "&" before a pair while
     * this is true and then sets it to false.
     */
    boolean isFirstParam = true;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 7 comes from openCamera and code 8 from openGallery. Cancelled results, or results
        // without a picture, are ignored without a message. A camera result without a data Uri
        // carries its picture in the "data" extra. Each image is decoded at full size before
        // upload.
        if (requestCode == 7 && resultCode == RESULT_OK) {
            if (data != null && (data.getData() != null || data.getParcelableExtra("data") != null)) {
                Uri uri = data.getData();
                try {
                    // A data Uri is preferred over the bitmap extra when both are present.
                    selectedBitmap = uri != null ? MediaStore.Images.Media.getBitmap(getContentResolver(), uri) : (Bitmap) data.getParcelableExtra("data");
                    if (selectedBitmap != null) {
                        uploadPhoto();
                    }
                    else {
                        MyApplication.showAlertDialog("Sepertinya gambar tidak valid!", activity);
                    }
                }
                catch (IOException | OutOfMemoryError e) {
                    // OutOfMemoryError is caught as well, because decoding a large photo at full
                    // size can exhaust the heap; the user gets a toast and can try again.
                    e.printStackTrace();
                    Toast.makeText(activity, "Ada kesalahan saat mengambil foto!, silahkan coba lagi", Toast.LENGTH_LONG).show();
                }
            }
        }
        if (requestCode == 8 && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                selectedImageUri = data.getData();
                try {
                    selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                    if (selectedBitmap != null) {
                        uploadPhoto();
                    }
                    else {
                        MyApplication.showAlertDialog("Sepertinya gambar tidak valid!", activity);
                    }
                }
                catch (IOException | OutOfMemoryError e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Ada kesalahan saat mengambil foto dari galeri!, silahkan coba lagi", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Compression and encoding run on the calling thread, which is the UI thread when called from
     * onActivityResult. JPEG quality 20 keeps the payload small. Base64.DEFAULT inserts line
     * breaks, which URL encoding later sends as %0A. Only the network call runs in the background.
     */
    public void uploadPhoto() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 20, outputStream);
        final String encodedImage = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);

        // onPreExecute shows a dialog, doInBackground posts the form through uploadImage, and
        // onPostExecute passes the reply to handleResponse on the UI thread.
        class PhotoUploadTask extends AsyncTask<Void, Void, String> {

            @Override
            protected String doInBackground(Void... params) {
                return uploadImage(params);
            }

            @Override
            protected void onPostExecute(String result) {
                handleResponse(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Replaces the shared progressDialog field, so later showProgress and hideProgress
                // calls act on this dialog instead of the one made in onCreate.
                progressDialog = ProgressDialog.show(activity, "Sedang mengunggah foto..!", "Please Wait", false, false);
            }

            /**
             * postForm returns an empty string after any exception or a status other than 200;
             * that string fails JSON parsing here and shows the ERRORCODE611 dialog.
             */
            protected void handleResponse(String response){
                super.onPostExecute(response);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        MyApplication.showAlertDialog("SUKSES!... Foto profile kamu berhasil di ganti!, untuk bisa merubah foto di aplikasi kamu harus membuka ulang aplikasi dramaku.example", activity);

                        // The server's new_image value replaces userImage in the stored session;
                        // the image on this screen is not reloaded.
                        String imnew = jsonObject.getString("new_image");
                        MyApplication.saveUserGlobal(
                                MyApplication.userId,
                                MyApplication.userName,
                                MyApplication.userEmail,
                                imnew,
                                MyApplication.userGender,
                                MyApplication.userToken,
                                MyApplication.userType,
                                MyApplication.userExpirated,
                                MyApplication.userExpiratedText,
                                MyApplication.userIsExpirated);

                    }
                    else {
                        String errorMsg = jsonObject.getString("error");
                        MyApplication.showAlertDialog(errorMsg, activity);
                    }
                }
                catch (JSONException ex) {
                    MyApplication.showAlertDialog("Sepertinya ada kesalahan, silahkan laporkan ke admin, ERRORCODE611", activity);
                }
            }

            /**
             * Runs on the background thread. The Base64 image goes as an ordinary form field and
             * is URL-encoded by buildQuery.
             */
            protected String uploadImage(Void... params) {

                HttpPostClient htp = new HttpPostClient();
                HashMap<String, String> data_map = new HashMap<>();
                data_map.put("key", apiKey);
                data_map.put("image", encodedImage);
                data_map.put("powder", accessKey);
                data_map.put("user_id", MyApplication.userId);

                return htp.postForm(baseUrl + "/action_user_change_photo.php", data_map);
            }
        }

        new PhotoUploadTask().execute();
    }

    private SharedPreferences recentSearchPrefs;
    private void clearSearchPrefs() {
        // Writes an empty string over the stored history rather than removing the key; apply saves
        // it asynchronously.
        recentSearchPrefs = activity.getSharedPreferences("PREF_RECENT_SEARCH_ELRITRO", MODE_PRIVATE);
        recentSearchPrefs.edit().putString("_SEARCH_HISTORY_KEY_ELRITRO", "").apply();
    }

    /**
     * Small form poster built on HttpURLConnection and used by the photo upload task.
     */
    public class HttpPostClient {
        /**
         * Returns the response body with its line breaks removed, because readLine strips them and
         * the lines are appended with nothing between. Any exception, or a status other than 200,
         * gives an empty string. The connection is disconnected whenever it was opened.
         */
        public String postForm(String url, HashMap<String, String> dataMap) {
            URL obj;
            HttpURLConnection conn = null;
            StringBuilder sb = new StringBuilder();
            try{

                obj = new URL(url);
                conn = (HttpURLConnection) obj.openConnection();
                // 19 seconds each for connecting and for every read.
                conn.setReadTimeout(19000);
                conn.setConnectTimeout(19000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                // The body is written as UTF-8; closing the writer also closes os.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(buildQuery(dataMap));
                writer.flush();
                writer.close();
                os.close();

                // getResponseCode sends the request and waits for the status line.
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK){
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    sb = new StringBuilder();
                    String response;
                    while ((response = br.readLine()) != null){
                        sb.append(response);
                    }
                    br.close();
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
            finally {
                if (conn != null) conn.disconnect();
            }

            return sb.toString();
        }

        /**
         * Encodes each key and value with URLEncoder in UTF-8, puts "=" between them and joins the
         * pairs with "&", in the map's iteration order, which HashMap does not fix. Example:
         * {key=a b, user_id=7} gives key=a+b&user_id=7, possibly with the two pairs swapped.
         */
        private String buildQuery(HashMap<String, String> dataMap) throws UnsupportedEncodingException{
            StringBuilder result = new StringBuilder();
            isFirstParam = true;

            for(Map.Entry<String, String> value : dataMap.entrySet()) {
                if(isFirstParam)
                    isFirstParam = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(value.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(value.getValue(), "UTF-8"));
            }

            return result.toString();
        }
    }
}
