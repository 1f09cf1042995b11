/*
 * Lets a signed-in user pick a payment method and a billing cycle, then asks the server to create
 * a premium invoice. onCreate binds the views, checks the user and fetches which methods are
 * enabled, and only a status of "1" reveals the method panel. A method click stores its code in
 * paymentMethod, swaps to the duration panel and fetches the price list into the spinner, whose
 * selection sets selectedCycle. bt_premium then sends both codes through createInvoice and opens
 * TagihanActivity on success. Every request goes through the shared Volley queue, and one
 * ProgressDialog is shown and hidden around the price and invoice requests.
 */
package id.elritro.plus.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import id.elritro.plus.utils.AppUtils;
import id.elritro.plus.utils.RequestQueueManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPremium extends AppCompatActivity {


    @BindView(R.id.metode1)
    CardView metode1;
    @BindView(R.id.metode2)
    CardView metode2;
    @BindView(R.id.metode3)
    CardView metode3;
    @BindView(R.id.ly_metode)
    LinearLayout ly_metode;
    @BindView(R.id.ly_durasi)
    LinearLayout ly_durasi;

    @BindView(R.id.bt_premium)
    AppCompatButton bt_premium;
    @BindView(R.id.bt_batal)
    AppCompatButton bt_batal;
    @BindView(R.id.bt_keunggulan_premium)
    AppCompatButton bt_keunggulan_premium;

    /**
     * Kept so the anonymous Volley and dialog listeners can pass this activity as a Context
     * without writing ActivityPremium.this each time.
     */
    private final Activity activity = ActivityPremium.this;
    private String userId;
    /**
     * Filled by setupUserData with the user's id, name and email, then passed to the event logger
     * in sendScreenView and createInvoice.
     */
    Bundle extras = new Bundle();
    /**
     * Holds the id of the chosen price row. "not" is the value that bt_premium refuses, and it is
     * also what spinnerValues keeps at index 0.
     */
    private  String selectedCycle = "not";
    /**
     * Method code from "1" to "5", set by the metodeN_click handlers and sent as metode in both
     * the price and invoice requests. It stays "0" until a method is picked.
     */
    private String paymentMethod = "0";
    private String baseUrl;
    private String apiKey;
    /**
     * Built once, when the activity object is created, from whatever MyApplication.getApiUrl()
     * returns at that moment. These URLs are loaded into gambarMetode1 to gambarMetode5 only after
     * a successful status reply.
     */
    private String gpImageUrl = MyApplication.getApiUrl()+"/static/images/pembayaran/gp.jpg";
    private String bankImageUrl = MyApplication.getApiUrl()+"/static/images/pembayaran/bank.jpg";
    private String pulsaImageUrl = MyApplication.getApiUrl()+"/static/images/pembayaran/tfpulsa.jpg";
    private String gopayImageUrl = MyApplication.getApiUrl()+"/static/images/pembayaran/gopay2.jpg";
    private String ovoImageUrl = MyApplication.getApiUrl()+"/static/images/pembayaran/ovo.png";
    private ProgressDialog progressDialog;
    @BindView(R.id.cv_info_premium)
    CardView cv_info_premium;
    @BindView(R.id.cv_bosan_iklan)
    CardView cv_bosan_iklan;
    /**
     * Default text for bt_premium and the toolbar title. onCreate replaces it with the "text_nya"
     * extra when the caller supplies one.
     */
    private String premiumTitle = "Upgrade Premium";

    @BindView(R.id.daftar_harga)
    Spinner daftar_harga;
    /**
     * Parallel lists: spinnerLabels[i] is shown in the spinner, and spinnerValues[i] becomes
     * selectedCycle when row i is picked. Both must always be cleared and filled together so their
     * indexes match.
     */
    final List<String> spinnerLabels = new ArrayList<String>();
    final List<String> spinnerValues = new ArrayList<String>();
    @BindView(R.id.loading)
    LinearLayout loading;
    @BindView(R.id.gambarMetode1)
    ImageView gambarMetode1;
    @BindView(R.id.gambarMetode2)
    ImageView gambarMetode2;
    @BindView(R.id.gambarMetode3)
    ImageView gambarMetode3;
    @BindView(R.id.gambarMetode4)
    ImageView gambarMetode4;
    @BindView(R.id.gambarMetode5)
    ImageView gambarMetode5;

    /**
     * Per-method switches that are true until loadPaymentMethods overwrites them from the server
     * reply. The click handlers read them to accept a method or show a closed-method alert.
     */
    Boolean googlePlayEnabled = true;
    Boolean bankEnabled = true;
    Boolean pulsaEnabled = true;
    Boolean gopayEnabled = true;
    Boolean bosanIklanRequested = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        ButterKnife.bind(this);
        // When the caller passes is_bosan=true, the ad-related card is shown in place of the
        // general premium info card.
        bosanIklanRequested = getIntent().getBooleanExtra("is_bosan",false);
        if(bosanIklanRequested){
            cv_bosan_iklan.setVisibility(View.VISIBLE);
            cv_info_premium.setVisibility(View.GONE);

        }
        // Must run before anything reads userId or extras, because it is the only place that fills
        // them.
        setupUserData();
        baseUrl = MyApplication.getApiUrl();
        apiKey = MyApplication.getApiKey();
        progressDialog = new ProgressDialog(activity);

        if(getIntent().hasExtra("text_nya")){
            premiumTitle = getIntent().getStringExtra("text_nya");
        }

        // The method panel stays hidden until loadPaymentMethods gets a status of "1", so no
        // method can be chosen before the server flags arrive.
        ly_metode.setVisibility(View.GONE);
        loadPaymentMethods();

    }
    /**
     * Posts the key and user id and parses the JSON reply. On status "1" it hides the loading
     * view, copies the four flags, shows the method panel, sets the button text, loads the five
     * method images, sets up the toolbar and logs the screen view. Any other status shows the
     * server's error text, while a parse failure or network error shows a fixed message. On those
     * paths the loading view and the method panel keep their current visibility.
     */
    private void  loadPaymentMethods(){
        StringRequest sendEpRequest = new StringRequest(Request.Method.POST, baseUrl+"payment_method_status.php?key=" + apiKey +"&user_id="+MyApplication.userId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if(obj.getString("status").equals("1")) {
                        loading.setVisibility(View.GONE);
                        // getBoolean throws JSONException when a key is absent or not boolean,
                        // which jumps to the catch after the loading view has already been hidden.
                        googlePlayEnabled = obj.getBoolean("google");
                        gopayEnabled = obj.getBoolean("gopay");
                        bankEnabled = obj.getBoolean("bank");
                        pulsaEnabled = obj.getBoolean("pulsa");
                        ly_metode.setVisibility(View.VISIBLE);
                        bt_premium.setText(premiumTitle);

                    AppUtils.loadImage(activity,  gambarMetode1, bankImageUrl );
                        AppUtils.loadImage(activity,  gambarMetode2, pulsaImageUrl );
                        AppUtils.loadImage(activity,  gambarMetode3,  gpImageUrl );
                        AppUtils.loadImage(activity,  gambarMetode4,  gopayImageUrl );
                        AppUtils.loadImage(activity,  gambarMetode5,  ovoImageUrl );
                        // The toolbar is only set up on this path, so its title and up button
                        // appear only after a successful status reply.
                        setupToolbar();
                        sendScreenView();
                    }else{
                        MyApplication.showAlertDialog("Sepertinya ada kesalahan saat mencoba mengambil data metode pembayaran!, pastikan koneksi kamu stabil, ERRORCODE175 atau error "+ obj.getString("error"), activity);
                        hideProgress();
                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                    hideProgress();
                    MyApplication.showAlertDialog("Sepertinya ada kesalahan saat mencoba mengambil data metode pembayaran!, pastikan koneksi kamu stabil, ERRORCODE177", activity);
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyApplication.showAlertDialog("Sepertinya ada kesalahan saat memproses upgrade premium kamu!, pastikan koneksi kamu stabil, ERRORCODE176", activity);
                hideProgress();
            }
        });

        // The request starts only once it is added to the shared queue. Volley delivers the
        // callbacks on the main thread, which is why they can change views directly.
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(sendEpRequest, "load_metode");
    }
    /**
     * Reports the screen as "Upgrade Premium" to the analytics tracker and to MyApplication's two
     * event loggers; the first of these also receives the extras bundle.
     */
    private void sendScreenView() {

        MyApplication.tracker.setScreenName("Upgrade Premium");
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());

        MyApplication.logFacebookEventWithBundle("Upgrade Premium", extras, activity);
        MyApplication.logFirebaseEvent("Upgrade Premium", MyApplication.userId);
    }
    public void setupUserData(){
        userId = MyApplication.userId;
        String userEmail = MyApplication.userEmail;
        String userName = MyApplication.userName;

        extras.putString("user_id",userId);
        extras.putString("user_name",userName);
        extras.putString("user_email",userEmail);
        extras.putString("Upgrade Premium","yes");

        // A user id of "0" is sent to WelcomeActivity. finish() only asks for this activity to
        // close, so onCreate still goes on to the steps after setupUserData returns.
        if(userId.equals("0")){
            Intent intent = new Intent(activity, WelcomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Each method handler follows one pattern. If its flag allows it, the handler stores the
     * method code, swaps ly_metode for ly_durasi and fetches that method's prices. Otherwise it
     * shows a closed-method alert and stays on the method panel. Method 1 is gated by bankEnabled.
     */
    @OnClick(R.id.metode1)
    public void metode1_click(){
        if(bankEnabled) {
            paymentMethod = "1";
            ly_durasi.setVisibility(View.VISIBLE);
            ly_metode.setVisibility(View.GONE);
            loadPriceList();
        }else{
            MyApplication.showAlertDialog("Pembayaran menggunakan metode transfer bank saat ini di tutup sementara sampai waktu yang tidak di tentukan", activity);
        }
    }

    @OnClick(R.id.metode2)
    public void metode2_click(){
        if(pulsaEnabled) {
            paymentMethod = "2";
            ly_durasi.setVisibility(View.VISIBLE);
            ly_metode.setVisibility(View.GONE);
            loadPriceList();
        }else{
            MyApplication.showAlertDialog("Pembayaran menggunakan metode transfer pulsa saat ini di tutup sementara sampai waktu yang tidak di tentukan", activity);
        }
    }
    @OnClick(R.id.metode3)
    public void metode3_click(){
        if(googlePlayEnabled) {
            paymentMethod = "3";
            ly_durasi.setVisibility(View.VISIBLE);
            ly_metode.setVisibility(View.GONE);
            loadPriceList();
        }else{
            MyApplication.showAlertDialog("Pembayaran menggunakan metode Google Play saat ini di tutup sementara sampai waktu yang tidak di tentukan", activity);
        }

    }
    @OnClick(R.id.metode4)
    public void metode4_click(){
        if(gopayEnabled) {
            paymentMethod = "4";
            ly_durasi.setVisibility(View.VISIBLE);
            ly_metode.setVisibility(View.GONE);
            loadPriceList();
        }else{
            MyApplication.showAlertDialog("Pembayaran menggunakan metode GO-PAY saat ini di tutup sementara sampai waktu yang tidak di tentukan", activity);
        }

    }
    @OnClick(R.id.metode5)
    public void metode5_click(){
        if(gopayEnabled) {
            paymentMethod = "5";
            ly_durasi.setVisibility(View.VISIBLE);
            ly_metode.setVisibility(View.GONE);
            loadPriceList();
        }else{
            MyApplication.showAlertDialog("Pembayaran menggunakan metode OVO saat ini di tutup sementara sampai waktu yang tidak di tentukan", activity);
        }

    }


    @OnClick(R.id.bt_keunggulan_premium)
    public void bt_keunggulan_premium(){

        // Opens the premium page under baseUrl through AppUtils.openBrowser, with the given text
        // as its title.
        AppUtils.openBrowser(baseUrl+"/static/premium.php","Kelebihan Akun Premium", activity);
    }
    @OnClick(R.id.bt_premium)
    public void bt_premium(){
        // selectedCycle holds "not" until a real spinner row is chosen, and it returns to "not"
        // whenever row 0, the prompt, is picked again.
        if(selectedCycle.equals("not")){
            MyApplication.showAlertDialog("Harap pilih siklus pembayaran kamu, klik  pilih siklus pembayaran", activity);
        }else{
            createInvoice();
        }

    }
    /**
     * Logs the invoice event, shows a cancelable progress dialog and posts the method, cycle, user
     * id and is_new=1. Status "1" hides the dialog, shows a toast and opens TagihanActivity while
     * this activity stays on the back stack. Any other status, a parse error or a network error
     * hides the dialog and shows an alert instead.
     */
    private void createInvoice(){
        MyApplication.logFacebookEventWithBundle("User create invoice", extras, activity);
        MyApplication.logFirebaseEvent("User create invoice", MyApplication.userId);
        // Cancelable here, so the user can dismiss the dialog; no cancel listener is set, so the
        // request keeps running.
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Sedang membuat tagihan....");
        showProgress();
        // For example, with paymentMethod "3" and selectedCycle "7", the query carries
        // &metode=3&siklus=7, followed by the user id and &is_new=1.
        StringRequest getSeverRequest = new StringRequest(Request.Method.POST, baseUrl+"action_premium.php?key=" + apiKey +"" +
                "&metode="+paymentMethod+"&siklus="+selectedCycle+"" +
                "&user_id="+MyApplication.userId+
                "&is_new=1", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if(obj.getString("status").equals("1")) {

                        String id_tagihan = obj.getString("id_tagihan");
                        hideProgress();
                        Toast.makeText(activity, "Tagihan kamu berhasil di buat, silahkan lakukan pembayaran!", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(activity,TagihanActivity.class);
                        activity.startActivity(intent);



                    }else{
                        MyApplication.showAlertDialog("Sepertinya ada kesalahan saat memproses upgrade/perpanjang premium kamu!, pastikan koneksi kamu stabil, ERRORCODE175 atau error "+obj.getString("error"), activity);
                        hideProgress();
                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                    hideProgress();
                    MyApplication.showAlertDialog("Sepertinya ada kesalahan saat memproses upgrade/perpanjang premium kamu!, pastikan koneksi kamu stabil, ERRORCODE177", activity);
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyApplication.showAlertDialog("Sepertinya ada kesalahan saat memproses upgrade premium kamu!, pastikan koneksi kamu stabil, ERRORCODE176", activity);
                hideProgress();
            }
        });

        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(getSeverRequest, "proses_upgrade");


    }


    /**
     * Only swaps the two panels back. paymentMethod and selectedCycle keep their last values until
     * another method or spinner row is chosen.
     */
    @OnClick(R.id.bt_batal)
    public void bt_batal(){
        ly_metode.setVisibility(View.VISIBLE);
        ly_durasi.setVisibility(View.GONE);
    }

    /**
     * Shows a non-cancelable progress dialog and posts the current paymentMethod. On status "1" it
     * rebuilds the parallel spinner lists, with the prompt row and "not" first, and rebinds the
     * spinner. Otherwise it offers a retry through showPriceLoadError. The dialog is hidden on
     * every path.
     */
    private void loadPriceList(){
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Sedang Mengambil daftar harga....");
        showProgress();
        StringRequest sendEpRequest = new StringRequest(Request.Method.POST, baseUrl+"get_harga.php?key=" + apiKey +"&metode="+paymentMethod, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if(obj.getString("status").equals("1")) {
                        daftar_harga.setVisibility(View.VISIBLE);
                        JSONArray arrData = obj.getJSONArray("data");
                        // Both lists are cleared first, so a retry or a switch to another method
                        // replaces the old rows rather than appending to them.
                        spinnerLabels.clear();
                        spinnerValues.clear();
                        spinnerLabels.add("Klik untuk memilih Siklus Pembayaran");
                        spinnerValues.add("not");
                        for (int i = 0; i <arrData.length(); i++){
                            JSONObject response2 = arrData.getJSONObject(i);
                            // For example, an entry with harga_rp "X", judul "Y" and id "7"
                            // becomes the label "(X) Y", at the same index as the value "7".
                            String judulSapa = "("+response2.getString("harga_rp")+") "+response2.getString("judul");
                            spinnerLabels.add(judulSapa);
                            spinnerValues.add(response2.getString("id"));
                        }
                        setupDurationSpinner();
                        hideProgress();
                    }else{
                        showPriceLoadError();
                        hideProgress();
                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                    hideProgress();
                    showPriceLoadError();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showPriceLoadError();
                hideProgress();
            }
        });

        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(sendEpRequest, "get_episodes");
    }


    /**
     * Asks whether to retry. "No" only closes this dialog and leaves ly_durasi showing the old
     * spinner contents; "Yes" calls loadPriceList again.
     */
    private void showPriceLoadError(){
        new AlertDialog.Builder(this).setTitle("Error")
                .setMessage("Ada kesalahan saat memuat daftar harga, apakah kamu ingin mencoba lagi??")

                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        loadPriceList();
                        // loadPriceList has already shown the progress dialog, so these lines only
                        // change its message and settings. The showProgress call that follows does
                        // nothing because the dialog is already showing.
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("Sedang memuat data...");
                        showProgress();


                    }
                }).show();
    }

    /**
     * Builds a fresh adapter over spinnerLabels on each call and maps the selected position into
     * spinnerValues. Position 0 sets selectedCycle back to "not", and position 1 takes the first
     * id from the server.
     */
    private void setupDurationSpinner(){
        ArrayAdapter<String> adapter= new ArrayAdapter<String>(this,R.layout.spinner_ku,spinnerLabels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        daftar_harga.setAdapter(adapter);

        daftar_harga.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                selectedCycle = spinnerValues.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }
    /**
     * The isShowing checks make repeated show or hide calls no-ops, so callers on any path can
     * call them without tracking the dialog's state.
     */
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
     * Installs the layout's toolbar as the action bar, titled with premiumTitle, and adds an up
     * button that onSupportNavigateUp routes to onBackPressed.
     */
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(premiumTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
