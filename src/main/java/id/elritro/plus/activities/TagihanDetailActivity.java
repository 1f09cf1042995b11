/*
 * Shows one invoice passed in through Intent extras, choosing labels and visible sections from its
 * method, cycle, status and confirmation codes, and offers actions to pay, confirm or contact
 * support. A bank payment is confirmed in a dialog. There the user picks a destination account and
 * a photo, which is JPEG-compressed, Base64-encoded and form-posted on a background task. Google
 * Play payments run through IabHelper: setup registers a purchases-updated receiver and consumes
 * any owned SKUs, and a launched purchase carries the invoice id as its developer payload. Each
 * successful consumption reports the invoice as paid and restarts MainActivity, and both server
 * calls send the encrypted token built once in onCreate.
 */
package id.elritro.plus.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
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
import id.elritro.plus.util.IabBroadcastReceiver;
import id.elritro.plus.util.IabHelper;
import id.elritro.plus.util.IabResult;
import id.elritro.plus.util.Inventory;
import id.elritro.plus.util.Purchase;
import id.elritro.plus.utils.AesEncryptor;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TagihanDetailActivity extends AppCompatActivity implements IabBroadcastReceiver.IabBroadcastListener {
	/**
	 * Raw invoice values copied from the launching Intent extras. onCreate expects these extras to
	 * be present, since paymentMethod, cycle, status, confirmStatus and active are dereferenced
	 * with equals and no null check.
	 */
	private String invoiceId, total, status, cycle, paymentMethod, createdAt, dueDate, active, date, confirmStatus, userId;
	/**
	 * Display labels derived in onCreate. packageName is also forwarded to MainActivity as the
	 * upgrade_premium extra after a Google Play payment is accepted by the server.
	 */
	private String paymentName, packageName;
	private Context context = this;
	/**
	 * User and invoice identifiers filled by setupAnalyticsUser and sent with the screen event in
	 * trackScreen.
	 */
	Bundle analyticsParams = new Bundle();
	@BindView(R.id.txt_id_tagihan) TextView txt_id_tagihan;
	@BindView(R.id.txt_siklus) TextView txt_siklus;
	@BindView(R.id.txt_status) TextView txt_status;
	@BindView(R.id.txt_status_detail) TextView txt_status_detail;
	@BindView(R.id.txt_jatuh_tempo) TextView txt_jatuh_tempo;
	@BindView(R.id.jumlah_bayar) TextView txt_jumlah_tagihan;
	@BindView(R.id.txt_terbit) TextView txt_terbit;
	@BindView(R.id.txt_metode_pembayaran) TextView txt_metode_pembayaran;
	@BindView(R.id.txt_total_info) TextView txt_total_info;
	@BindView(R.id.bt_konfirmasi) AppCompatButton bt_konfirmasi;
	
	@BindView(R.id.ly_aksi) LinearLayout ly_aksi;
	@BindView(R.id.ly_kontak) LinearLayout ly_kontak;
	@BindView(R.id.ly_info) LinearLayout ly_info;
	@BindView(R.id.ly_status) LinearLayout ly_status;
	@BindView(R.id.ly_jumlah) LinearLayout ly_jumlah;
	
	/**
	 * Spinner entries rebuilt each time the bank dialog opens. Index 0 is a placeholder whose text
	 * contains "--", which the selection listener treats as no account chosen.
	 */
	final List<String> bankOptions = new ArrayList<>();
	/**
	 * The dialog and its widgets are kept as fields because onActivityResult and the upload task
	 * reach them after showBankConfirmDialog has returned.
	 */
	AppCompatButton bt_submit;
	Dialog modal;
	/**
	 * Bank name chosen in the spinner, sent as the tujuan field of the proof upload.
	 */
	private String destinationAccount;
	/**
	 * Flag used by HttpPostClient.encodeParams to skip the separator before the first pair;
	 * encodeParams resets it at the start of every call.
	 */
	boolean isFirstParam = true;
	
	private Uri filePath;
	/**
	 * Proof image from the camera or gallery. The submit button only uploads when it is non-null,
	 * and picking the spinner placeholder clears it.
	 */
	Bitmap bitmap;
	
	private String baseUrl, apiKey;
	/**
	 * Hex text of the encrypted expiring token, built once in onCreate and sent as the powder
	 * field with both server posts. It stays null if encryption threw.
	 */
	String powder;
	AesEncryptor cipher;
	
	
	
	//Handle GooglePlay Payment
	private IabHelper mHelper;
	IabBroadcastReceiver mBroadcastReceiver;
	
	/**
	 * Google Play product ids chosen by cycle code, "0" through "4". SKU_INFAQ is only consumed
	 * from inventory and is never launched from this screen.
	 */
	private String
			SKU_1_BULAN = "id.elritro.plus.sku0",
			SKU_6_BULAN = "id.elritro.plus.sku1",
			SKU_1_TAHUN = "id.elritro.plus.sku2",
			SKU_2_TAHUN = "id.elritro.plus.sku3",
			SKU_3_TAHUN = "id.elritro.plus.sku4",
			SKU_INFAQ = "id.elritro.plus.sku5";
	
	/**
	 * Request code for the purchase flow. Camera and gallery use 7 and 8, and onActivityResult
	 * also offers every code to the billing helper.
	 */
	private int purchaseRequestCode = 115;
	private String pendingInvoiceId = "";
	
	
	/**
	 * Reads the extras, builds the cipher and token, then maps codes to the UI. ButterKnife.bind
	 * must run before any bound view is touched. The active check runs last, so a cancelled
	 * invoice overrides whatever the status branches showed. For example, status "1",
	 * confirmStatus "1" and active "0" first show the green paid label, then replace it with the
	 * red cancelled label and hide ly_aksi and ly_jumlah, while ly_kontak stays visible.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tagihan_detail);
		ButterKnife.bind(this);
		
		invoiceId = getIntent().getStringExtra("t_id");
		total = getIntent().getStringExtra("t_total");
		status = getIntent().getStringExtra("t_status");
		cycle = getIntent().getStringExtra("t_siklus");
		paymentMethod = getIntent().getStringExtra("t_metode");
		createdAt = getIntent().getStringExtra("t_created");
		dueDate = getIntent().getStringExtra("t_due_date");
		active = getIntent().getStringExtra("t_active");
		date = getIntent().getStringExtra("t_tanggal");
		confirmStatus = getIntent().getStringExtra("t_status_konfirmasi");
		
		baseUrl = MyApplication.getApiUrl();
		apiKey = MyApplication.getApiKey();
		// Key and IV strings are passed through AppUtils.decryptForPackage with this context
		// before the AesEncryptor is built from them.
		String SECRIT_KEY = AppUtils.decryptForPackage("+5zyUJ35dBayQxHXf2zzEKWllJL2W4b6TwuYwSzJ21c=", context);
		String INITIALIZATION_VECTOR = AppUtils.decryptForPackage("6OecQzyhadzz99CKxQPMVQKSUitDKgwZcljIN0mL0zw", context);
		// create new instance with passed Key
		cipher = new AesEncryptor(SECRIT_KEY, INITIALIZATION_VECTOR);
		try {
			// The token from AppUtils.createExpiringToken is encrypted and hex-encoded. On any
			// exception an ERRORCODE776 alert is shown, powder stays null and setup continues.
			powder = cipher.toHex( cipher.encrypt( AppUtils.createExpiringToken() ) );
		} catch (Exception e) {
			MyApplication.showAlertDialog("Sepertinya Ada Masalah yang menyebabkan aplikasi error!, mohon segara laporkan error kode ini ke admin, ERRORCODE776", context);
			e.printStackTrace();
		}
		
		// Method codes map to labels: "1" is bank transfer, "2" is mobile credit, "3" is Google
		// Play, and "4" or any other code takes the last two labels. Only "1" and "2" keep the
		// confirm button visible.
		if(paymentMethod.equals("1")) {
			paymentName = "Transfer Bank";
		} else if (paymentMethod.equals("2")) {
			paymentName = "Transfer Pulsa";
		} else if (paymentMethod.equals("3")) {
			paymentName = "Google Play";
			bt_konfirmasi.setVisibility(View.GONE);
		} else if (paymentMethod.equals("4")) {
			paymentName = "GO-PAY";
			bt_konfirmasi.setVisibility(View.GONE);
		} else {
			paymentName = "OVO";
			bt_konfirmasi.setVisibility(View.GONE);
		}
		
		// Billing setup starts for every invoice, whatever its method, so owned Google Play items
		// are consumed and reported whenever this screen opens.
		setupBilling();
		
		// Cycle "4" and any unrecognised cycle both show the three-year label.
		if(cycle.equals("0")) {
			packageName = "Premium 1 Bulan";
		} else if (cycle.equals("1")) {
			packageName = "Premium 6 Bulan";
		} else if (cycle.equals("2")) {
			packageName = "Premium 1 Tahun";
		} else if (cycle.equals("3")) {
			packageName = "Premium 2 Tahun";
		} else if (cycle.equals("4")) {
			packageName = "Premium 3 Tahun";
		} else {
			packageName = "Premium 3 Tahun";
		}
		
		txt_siklus.setText(packageName);
		
		// Only status "0" combined with confirmation code "10" counts as awaiting payment and
		// shows the pay action. Every other combination hides the actions and shows contact
		// options: confirmation "0" means under review, "1" means paid, and any other code means
		// rejected.
		if(status.equals("0") && confirmStatus.equals("10")) {
			txt_total_info.setText("Total Yang Harus Di Bayar");
			ly_kontak.setVisibility(View.GONE);
			ly_aksi.setVisibility(View.VISIBLE);
			txt_status.setBackground(ContextCompat.getDrawable(context, R.drawable.label_kuning));
			txt_status.setText("Menunggu Pembayaran");
			txt_status_detail.setText("Saat ini status pembayaran kamu sedang menunggu pembayaran kamu, silahkan klik tombol bayar tagihan untuk melakukan pembayaran");
		} else {
			ly_aksi.setVisibility(View.GONE);
			ly_kontak.setVisibility(View.VISIBLE);
			if(confirmStatus.equals("0")) {
				//Sedang Direview, menuggu pesanan
				txt_total_info.setText("Total Yang Sudah Di Bayar");
				txt_status.setBackground(ContextCompat.getDrawable(context, R.drawable.label_kuning));
				txt_status.setText("Sedang Di Review");
				txt_status_detail.setText("Konfirmasi pembayaran kamu masih dalam proses pengecekan... biasanya proses ini memakan waktu 1 - 3 jam");
			} else if (confirmStatus.equals("1")) {
				//Sukses
				txt_total_info.setText("Total Yang Sudah Di Bayar");
				txt_status.setText("Lunas");
				txt_status.setBackground(ContextCompat.getDrawable(context, R.drawable.label_hijau));
				txt_status_detail.setText("Pembayaran kamu telah berhasil di verifikasi!, jika durasi premium kamu belum bertambah silahkan kontak tim kami!");
			} else {
				//Ditolak
				txt_total_info.setText("Total Yang Harus Di Bayar");
				txt_status.setBackground(ContextCompat.getDrawable(context, R.drawable.label_danger));
				txt_status.setText("Konfirmasi Di Tolak");
				// The rejection text differs only for mobile credit ("2"); every other method gets
				// the bank-transfer wording.
				if(paymentMethod.equals("2")) {
					txt_status_detail.setText("Kami mohon maaf!!!... Konfirmasi pembayaran kamu di tolak oleh tim contoh.example, biasanya hal ini terjadi karna kamu tidak mengirimkan data konfirmasi dengan benar.. contohnya seperti kamu salah menginputkan nomor SN atau nomor HP pengirim, dan pastikan juga kamu sudah mengirimkan pulsa ke nomor kami, untuk mengatasi permasalahan ini silahkan kontak tim kami segera, atau gunakan fitur live chat untuk mendapatkan respon yg lebih cepat");
				} else {
					txt_status_detail.setText("Konfirmasi kamu di tolak oleh tim contoh.example, karena kami tidak menemukan nominal transaksi di rekening kami, pastikan kamu telah melakukan transfer baru lakukan konfirmasi pembayaran, untuk mengatasi permasalahan ini silahkan kontak tim kami segera");
				}
			}
		}
		
		if (active.equals("0")) {
			ly_aksi.setVisibility(View.GONE);
			ly_jumlah.setVisibility(View.GONE);
			txt_status.setBackground(ContextCompat.getDrawable(context, R.drawable.label_danger));
			txt_status.setText("Di Batalkan");
			txt_status_detail.setText("Tagihan ini sudah tidak aktif lagi, kemungkinan besar karna sudah lewat dari tanggal jatuh tempo!");
		}
		
		// The shown invoice number is the raw id with an ILD prefix, the same text setupToolbar
		// uses as the title.
		txt_id_tagihan.setText("ILD" + invoiceId);
		txt_metode_pembayaran.setText(paymentName);
		txt_terbit.setText(createdAt);
		txt_jatuh_tempo.setText(dueDate);
		txt_jumlah_tagihan.setText(total);
		
		// Must run before trackScreen, because the screen event sends analyticsParams.
		setupAnalyticsUser();
		
		//Setup Toolbar
		setupToolbar();
		
		//Track screen
		trackScreen();
		
	}
	
	
	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle("ILD" + invoiceId);
		}
	}
	
	/**
	 * Copies the logged-in user's id, name and email from MyApplication static fields. userId is
	 * also kept in a field.
	 */
	private void setupAnalyticsUser(){
		userId 			= MyApplication.userId;
		String 	userEmail 	= MyApplication.userEmail;
		String	userName	= MyApplication.userName;
		
		analyticsParams.putString("user_id", userId);
		analyticsParams.putString("user_name", userName);
		analyticsParams.putString("user_email", userEmail);
		analyticsParams.putString("id_tagihan", invoiceId);
	}
	
	/**
	 * Sends the screen view to the tracker. It also logs the same screen name once with
	 * analyticsParams and once with the invoice id.
	 */
	private void trackScreen(){
		MyApplication.tracker.setScreenName("Detail Tagihan");
		MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
		MyApplication.logFacebookEventWithBundle("Detail Tagihan", analyticsParams, this);
		MyApplication.logFirebaseEvent("Detail Tagihan", "ID Tagihan : " + invoiceId);
	}
	
	//Menu button
	@OnClick(R.id.bt_kontak)
	public void bt_kontak(View view) {
		// Opens the server's static contact page through AppUtils.openBrowser.
		MyApplication.logFirebaseEvent("Contact US","From Detail Tagihan");
		AppUtils.openBrowser(MyApplication.getApiUrl() + "/static/contact.php", "Kontak Kami", context);
	}
	
	@OnClick(R.id.bt_live_chat)
	public void bt_live_chat(View view) {
		MyApplication.logFirebaseEvent("Open Live Chat","From Detail Tagihan");
		AppUtils.setupIntercom();
	}
	
	/**
	 * Routes payment by method code. Web methods open a server page with total, due date and
	 * invoice id in the query string. Code "3" starts Google Play billing with the SKU for the
	 * cycle, and an unrecognised cycle gets the one-month SKU. Code "5" opens its own page, and
	 * any unlisted code opens the mobile credit page.
	 */
	@OnClick(R.id.bt_bayar)
	public void bt_bayar(View view) {
		if(paymentMethod.equals("1")) {
			MyApplication.logFirebaseEvent("Klik Lakukan Pembayaran","Bank");
			AppUtils.openBrowser(MyApplication.getApiUrl() + "/static/bayar-bank.php?jumlah=" + total + "&due_date=" + dueDate + "&id_tagihan=" + invoiceId, "Lakukan Pembayaran" , context);
		} else if (paymentMethod.equals("2")) {
			MyApplication.logFirebaseEvent("Klik Lakukan Pembayaran","Pulsa");
			AppUtils.openBrowser(MyApplication.getApiUrl() + "/static/bayar-pulsa.php?jumlah=" + total + "&due_date=" + dueDate + "&id_tagihan=" + invoiceId, "Lakukan Pembayaran" , context);
		} else if (paymentMethod.equals("3")) {
			MyApplication.logFirebaseEvent("Klik Lakukan Pembayaran","Google Play");
			if(cycle.equals("0")) {
				//1 Bulan
				launchPurchase(SKU_1_BULAN, invoiceId);
			} else if (cycle.equals("1")) {
				//6 Bulan
				launchPurchase(SKU_6_BULAN,invoiceId);
			} else if (cycle.equals("2")) {
				//1 Tahun
				launchPurchase(SKU_1_TAHUN,invoiceId);
			} else if (cycle.equals("3")) {
				//2 Tahun
				launchPurchase(SKU_2_TAHUN,invoiceId);
			} else if (cycle.equals("4")) {
				//3 Tahun
				launchPurchase(SKU_3_TAHUN,invoiceId);
			} else {
				// Default 1 Bulan
				launchPurchase(SKU_1_BULAN, invoiceId);
			}
		} else if (paymentMethod.equals("4")) {
			MyApplication.logFirebaseEvent("Klik Lakukan Pembayaran","GOPAY");
			AppUtils.openBrowser(MyApplication.getApiUrl() + "/static/midtrans/gopay.php?jumlah=" + total + "&due_date=" + dueDate + "&id_tagihan=" + invoiceId, "Lakukan Pembayaran" , context);
		} else if (paymentMethod.equals("5")) {
			MyApplication.logFirebaseEvent("Klik Lakukan Pembayaran","OVO");
			AppUtils.openBrowser(MyApplication.getApiUrl() + "/static/bayar-ovo.php?jumlah=" + total + "&due_date=" + dueDate + "&id_tagihan=" + invoiceId, "Lakukan Pembayaran" , context);
		} else {
			MyApplication.logFirebaseEvent("Klik Lakukan Pembayaran","Pulsa");
			AppUtils.openBrowser(MyApplication.getApiUrl() + "/static/bayar-pulsa.php?jumlah=" + total + "&due_date=" + dueDate + "&id_tagihan=" + invoiceId, "Lakukan Pembayaran" , context);
		}
		
	}
	
	/**
	 * Reachable only for methods "1" and "2", since onCreate hides this button otherwise. Bank
	 * opens the upload dialog; every other code opens the mobile credit confirmation page with
	 * total and invoice id.
	 */
	@OnClick(R.id.bt_konfirmasi)
	public void bt_konfirmasi(View view) {
		if(paymentMethod.equals("1")) {
			MyApplication.logFirebaseEvent("Klik Konfirmasi Pembayaran","Bank");
			showBankConfirmDialog();
		} else {
			MyApplication.logFirebaseEvent("Klik Konfirmasi Pembayaran","Pulsa");
			AppUtils.openBrowser(MyApplication.getApiUrl() + "/static/konfirmasi-pulsa.php?jumlah=" + total + "&id_tagihan=" + invoiceId, "Konfirmasi Pembayaran" , context);
		}
	}
	
	
	//Bank
	private void showBankConfirmDialog(){
		// Builds a fresh dialog on every tap. bt_submit, bagian_section and image are rebound to
		// this dialog's views, so later callbacks update the one on screen.
		modal = new Dialog(context);
		modal.requestWindowFeature(Window.FEATURE_NO_TITLE);
		modal.setContentView(R.layout.dialog_konfimasi_bank);
		modal.setCancelable(true);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(modal.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		Spinner spinner = (Spinner) modal.findViewById(R.id.daftar_rekening);
		AppCompatButton bt_foto = (AppCompatButton) modal.findViewById(R.id.bt_foto);
		AppCompatButton bt_galeri = (AppCompatButton) modal.findViewById(R.id.bt_galeri);
		final LinearLayout bagian_bukti = (LinearLayout) modal.findViewById(R.id.bagian_bukti);
		bt_submit = (AppCompatButton) modal.findViewById(R.id.bt_kirim);
		bagian_section = (RelativeLayout) modal.findViewById(R.id.bagian_foto);
		image = (ImageView) modal.findViewById(R.id.buktiImage);
		ImageButton bt_close = (ImageButton) modal.findViewById(R.id.bt_close);
		
		bt_foto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openCamera();
			}
		});
		
		bt_galeri.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openGalleryPicker();
			}
		});
		
		bt_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// bitmap is set only by a successful camera or gallery result, and it is cleared
				// when the placeholder is chosen.
				if(bitmap != null) {
					submitBankProof();
				} else {
					MyApplication.showAlertDialog("silahkan pilih gambar dulu!", context);
				}
			}
		});
		
		bt_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				modal.hide();
			}
		});
		
		// Both start hidden: the proof section appears once a real bank is chosen, and the submit
		// button once an image has loaded.
		bt_submit.setVisibility(View.GONE);
		bagian_bukti.setVisibility(View.GONE);
		
		
		// Cleared first so that reopening the dialog does not append a second copy of the four
		// entries to the shared list.
		bankOptions.clear();
		bankOptions.add("-- Klik untuk memilih Rekening Tujuan --");
		bankOptions.add("MANDIRI");
		bankOptions.add("BRI");
		bankOptions.add("BNI");
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_ku, bankOptions);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// position indexes bankOptions directly. Choosing the placeholder discards any
				// image already picked and hides the proof section.
				destinationAccount = bankOptions.get(position);
				
				if (destinationAccount.contains("--")) {
					bitmap = null;
					bagian_bukti.setVisibility(View.GONE);
				} else {
					bagian_bukti.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			
			}
		});
		
		modal.show();
		// The full-width layout params are applied once the dialog is shown and its window is in
		// use.
		modal.getWindow().setAttributes(lp);
		
	}
	
	private void openGalleryPicker(){
		//pilih dari gallery
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Request code 8 marks gallery results in onActivityResult.
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), 8);
	}
	
	
	private void openCamera(){
		Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Request code 7 marks camera results; no output Uri is supplied with the intent.
		startActivityForResult(intentCamera, 7);
	}
	
	/**
	 * Handles camera (7) and gallery (8) picks by loading the bitmap, showing the preview and
	 * revealing submit. On IOException or OutOfMemoryError it shows a toast and hides both again.
	 * Every result, these included, is then offered to the billing helper, which is how a purchase
	 * on code 115 reaches mPurchaseFinishedListener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
		if(requestCode == 7 && resultCode == RESULT_OK && data != null && (data.getData() != null || data.getParcelableExtra("data") != null)){
			//dari kamera (tanpa Uri, fotonya ada di extra "data")
			Uri photoUri = data.getData();
			try {
				bagian_section.setVisibility(View.VISIBLE);
				// A content Uri is preferred when the camera returns one; otherwise the Bitmap
				// extra is used as is.
				bitmap = photoUri != null ? MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri) : (Bitmap) data.getParcelableExtra("data");
				bt_submit.setVisibility(View.VISIBLE);
				image.setImageBitmap(bitmap);
			} catch (IOException | OutOfMemoryError e) {
				e.printStackTrace();
				Toast.makeText(context, "Ada kesalahan saat mengambil foto!, silahkan coba lagi", Toast.LENGTH_LONG).show();
				bt_submit.setVisibility(View.GONE);
				bagian_section.setVisibility(View.GONE);
			}
		}
		
		if(requestCode == 8 && resultCode == RESULT_OK && data != null && data.getData() != null){
			//dari galeri
			filePath = data.getData();
			try {
				bagian_section.setVisibility(View.VISIBLE);
				
				bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
				bt_submit.setVisibility(View.VISIBLE);
				image.setImageBitmap(bitmap);
			} catch (IOException | OutOfMemoryError e) {
				e.printStackTrace();
				Toast.makeText(context, "Ada kesalahan saat mengambil foto dari galeri!, silahkan coba lagi", Toast.LENGTH_LONG).show();
				bt_submit.setVisibility(View.GONE);
				bagian_section.setVisibility(View.GONE);
			}
		}
		
		//Pass intent result activity to billing helper
		if(mHelper != null){
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	RelativeLayout bagian_section;
	ImageView image;
	
	ProgressDialog pDialog;
	/**
	 * Compresses the selected bitmap and posts it with the invoice data on an AsyncTask. It
	 * requires a non-null bitmap, which the submit listener checks before calling.
	 */
	public void submitBankProof(){
		
		MyApplication.logFirebaseEvent("Kirim Butki Pembayaran Bank","ID Tagihan : " + invoiceId);
		
		//convert image to string
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// JPEG quality 20 keeps the Base64 payload small, since the whole image travels as a
		// single form field.
		bitmap.compress(Bitmap.CompressFormat.JPEG,20,stream);
		
		// Base64.DEFAULT output contains line breaks; encodeParams URL-encodes them along with the
		// rest of the value.
		final String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
		
		class SendPostReqAsyncTask extends AsyncTask<Void, Void, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// A non-cancelable progress dialog blocks the screen until handleResponse
				// dismisses it.
				pDialog = ProgressDialog.show(context,"Sedang mengirim konfirmasi pembayaran, harap tunggu!","Please Wait",false,false);
			}
			
			@Override
			protected String doInBackground(Void... params) {
				// Runs off the main thread. The map becomes URL-encoded form pairs in
				// HttpPostClient.post.
				HttpPostClient httpClient = new HttpPostClient();
				HashMap<String, String> hmap = new HashMap<String, String>();
				hmap.put("key", apiKey);
				hmap.put("id_tagihan", invoiceId);
				hmap.put("jumlah",total);
				hmap.put("tujuan",destinationAccount);
				hmap.put("image", encodedImage );
				hmap.put("powder", powder);
				return httpClient.post(baseUrl + "/action_konfirmasi_bank.php", hmap);
			}
			@Override
			protected void onPostExecute(String result) {
				handleResponse(result);
			}
			/**
			 * Parses the reply on the main thread. Status "1" shows success and hides the dialog;
			 * otherwise the server's error text is shown. An empty reply, which post returns on a
			 * non-200 code or any exception, fails JSON parsing and shows ERRORCODE611. The
			 * preview is cleared in every case, but bitmap is kept, so submit can resend the same
			 * image.
			 */
			protected void handleResponse (String result){
				super.onPostExecute(result);
				pDialog.dismiss();
				
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
					if(jsonObject.getString("status").equals("1")) {
						MyApplication.showAlertDialog("SUCCESS!... Konfirmasi Pembayaran Kamu berhasil di kirim!", context);
						modal.hide();
					} else {
						MyApplication.showAlertDialog(jsonObject.getString("error"), context);
					}
				} catch (JSONException e) {
					MyApplication.showAlertDialog("Sepertinya ada kesalahan, silahkan laporkan ke admin, ERRORCODE611", context);
				}
				image.setImageResource(android.R.color.transparent);
			}
		}
		// execute the request
		new SendPostReqAsyncTask().execute();
	}
	
	
	/**
	 * Minimal form POST over HttpURLConnection, used by the bank proof upload.
	 */
	public class HttpPostClient {
		/**
		 * Writes the encoded params as a UTF-8 body, then reads the reply only on HTTP 200. Line
		 * breaks are dropped while joining, so a multi-line reply becomes one string. Any
		 * exception, such as a 19-second timeout, is printed and an empty string is returned. The
		 * connection is disconnected in finally on every path.
		 */
		public String post (String urlPath, HashMap<String,String> mapParam){
			StringBuilder result = new StringBuilder ();
			HttpURLConnection urlConnection = null;
			try
			{
				//Connect
				urlConnection = (HttpURLConnection) ((new URL (urlPath).openConnection())); //HttpURLConnection
				urlConnection.setReadTimeout(19000 );
				urlConnection.setConnectTimeout(19000 );
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);
				
				OutputStream os = urlConnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(encodeParams(mapParam));
				writer.flush();
				writer.close();
				os.close();
				
				//Response
				if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK ) {
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream ()));
					result = new StringBuilder ();
					String line;
					while ((line = bufferedReader.readLine ()) != null )
					{
						result.append (line);
					}
					bufferedReader.close ();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
			finally
			{
				if (urlConnection != null) urlConnection.disconnect ();
			}
			return (result.toString ());
		}
		
		/**
		 * Joins entries as key=value separated by &, with each side URL-encoded as UTF-8. For
		 * example, {key: "a b", id_tagihan: "7"} gives "key=a+b&id_tagihan=7", possibly in the
		 * other order, since HashMap iteration order is not fixed.
		 */
		private String encodeParams (HashMap<String,String> params ) throws UnsupportedEncodingException {
			StringBuilder encodedParams = new StringBuilder ();
			isFirstParam = true;
			for (Map.Entry<String, String> entry : params .entrySet ()) {
				if(isFirstParam ){
					isFirstParam = false ;
				} else {
					encodedParams .append ("&");
				}
				encodedParams .append (URLEncoder .encode(entry.getKey (), "UTF-8"));
				encodedParams .append ("=");
				encodedParams .append (URLEncoder .encode(entry.getValue (), "UTF-8"));
			}
			return encodedParams .toString ();
		}
	}
	
	/**
	 * The toolbar up arrow behaves like back.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}
	
	
	
	//======== HANDLE GOOGLE PLAY PAYMENT ===========
	
	private void setupBilling(){
		// The helper is built with this activity and a constant string. startSetup is
		// asynchronous, and the receiver and inventory query wait for its callback.
		mHelper = new IabHelper(TagihanDetailActivity.this, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgnLSKX37VfSbHJRiYUGXum/09XVhx219lZHa8fflkwYEtKtPRR/f1rRiHbOBBaqTK9MbbzM73Gr+bN//soVgUswIq/QpaduKmCnpEBzMvmN8jqrh8ycPAza011RY1UycQ8M3ArgGpJXIlhEwP2Qk/xVpsxxfvwLky6gIOLUTV8iV9lTQEu3bJoWyk+EbHH4rMhbKXCbMDWS3i47BALIry7knA294K6dBQ6GVn+qULN8Gd6hLBK6G40ziIPbFLC52Ajq3c6pYvmK0vhX/yxrHMN2bzzp+il7rTY3736rba1qasODqqKYd1mtoVQ4SCtQBJyurY2tGpU9owJK0WOzc9wIDAQAB");
		mHelper.enableDebugLogging(true);
		Log.d("id.elritro.plus.tagihan", "Starting setup billing.");
		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d("id.elritro.plus.tagihan", "Setup finished.");
				
				// On failure only an alert is shown; no receiver is registered and no inventory
				// query runs.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					MyApplication.showAlertDialog("Problem setting up in-app billing: " + result, context);
					return;
				}
				
				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) return;
				
				// Dynamically register for broadcast messages about updated purchases.
				mBroadcastReceiver = new IabBroadcastReceiver(TagihanDetailActivity.this);
				// The receiver is registered only after a successful setup, matching onDestroy,
				// which unregisters it only when it is non-null.
				IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				registerReceiver(mBroadcastReceiver, broadcastFilter);
				
				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				Log.d("id.elritro.plus.taghihan", "Setup successful. Querying inventory.");
				try {
					// Results go to mGotInventoryListener, which consumes any leftover purchases.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					MyApplication.showAlertDialog("Error querying inventory. Another async operation in progress.", context);
				}
			}
		});
	}
	
	
	/**
	 * Checks every known SKU, SKU_INFAQ included, for an owned purchase and hands each to
	 * consumeOwnedPurchase. A purchase made earlier but never consumed is therefore reported to
	 * the server now.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d("id.elritro.plus.tagihan", "Query inventory finished.");
			
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) return;
			
			// Is it a failure?
			if (result.isFailure()) {
				MyApplication.showAlertDialog("Failed to query inventory: " + result, context);
				return;
			}
			
			Log.d("id.elritro.plus.tagihan", "Query inventory was successful.");
			
			
			// Kita udah ngambil item dalam inventory, sekarang konsumsi item yang masih dimiliki.
			Purchase paket1bl = inventory.getPurchase(SKU_1_BULAN);
			Purchase paket6bl = inventory.getPurchase(SKU_6_BULAN);
			Purchase paket1th = inventory.getPurchase(SKU_1_TAHUN);
			Purchase paket2th = inventory.getPurchase(SKU_2_TAHUN);
			Purchase paket3th = inventory.getPurchase(SKU_3_TAHUN);
			Purchase spreInfaq = inventory.getPurchase(SKU_INFAQ);
			consumeOwnedPurchase(inventory, paket1bl, SKU_1_BULAN);
			consumeOwnedPurchase(inventory, paket6bl, SKU_6_BULAN);
			consumeOwnedPurchase(inventory, paket1th, SKU_1_TAHUN);
			consumeOwnedPurchase(inventory, paket2th, SKU_2_TAHUN);
			consumeOwnedPurchase(inventory, paket3th, SKU_3_TAHUN);
			consumeOwnedPurchase(inventory, spreInfaq, SKU_INFAQ);
		}
	};
	
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Runs after the helper processes the purchase result passed from onActivityResult. A
		// failure or failed payload check stops with an alert. On success the item is consumed,
		// and the server is told only in the consume callback.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("id.elritro.plus.tagihan", "Purchase finished: " + result + ", purchase: " + purchase);
			
			// Jika kita dispose handler sebelum finish.
			if (mHelper == null) return;
			
			if (result.isFailure()) {
				MyApplication.showAlertDialog("Error purchasing: " + result, context);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				MyApplication.showAlertDialog("Error purchasing. Authenticity verification failed.", context);
				return;
			}
			
			Log.d("id.elritro.plus.tagihan", "Purchase successful for. " + purchase.getSku());
			try {
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} catch (IabHelper.IabAsyncInProgressException e) {
				MyApplication.showAlertDialog("Error consuming gas. Another async operation in progress.", context);
			}
		}
	};
	
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// On success the order id and developer payload go to sendPaidInvoice. The payload is the
		// invoice id that launchPurchase passed, so the server learns which invoice was paid.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d("id.elritro.plus.tagihan", "Consumption finished. Purchase: " + purchase + ", result: " + result);
			
			// If we were disposed of in the meantime, quit.
			if (mHelper == null) return;
			
			if (result.isSuccess()) {
				
				Log.d("id.elritro.plus.tagihan", "Consumption successful. Provisioning.");
				
				String id_paket = purchase.getOrderId();
				String tipe_paket = purchase.getDeveloperPayload();
				//disini kirim ke server..
				sendPaidInvoice(tipe_paket, id_paket);
				
			}
			else {
				MyApplication.showAlertDialog("Error while consuming: " + result, context);
			}
		}
	};
	
	// Konsumsi pembelian yang masih ada di inventory
	void consumeOwnedPurchase(Inventory inven, Purchase itemPaket, String SKU){
		// Consumes only a non-null purchase that passes verifyDeveloperPayload, looking it up
		// again in the inventory by SKU. Each consume is asynchronous, so with several owned SKUs
		// a later call can raise IabAsyncInProgressException and show an alert instead.
		if(itemPaket != null && verifyDeveloperPayload(itemPaket)) {
			Log.d("id.elritro.plus.tagihan", "We have premium date. habiskan itu dulu.");
			try {
				mHelper.consumeAsync(inven.getPurchase(SKU), mConsumeFinishedListener);
			} catch (IabHelper.IabAsyncInProgressException e) {
				MyApplication.showAlertDialog("Error consuming sku. Another async operation in progress.", context);
			}
			return;
		}
	}
	
	// Perintah Buy Produk
	public void launchPurchase(String pilihanPaket, String id_tagihan) {
		// The invoice id is passed as developer payload and comes back on the Purchase in
		// mConsumeFinishedListener. The result arrives through onActivityResult with
		// purchaseRequestCode.
		Log.i("id.elritro.plus.tagihan", "Membeli paket "+pilihanPaket+" ... id tagihan "+id_tagihan);
		try {
			mHelper.launchPurchaseFlow(this, pilihanPaket,purchaseRequestCode, mPurchaseFinishedListener, id_tagihan);
		} catch (IabHelper.IabAsyncInProgressException e) {
			MyApplication.showAlertDialog("Error launching purchase flow. Another async operation in progress.", context);
		}
	}
	
	
	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		// Unregisters the receiver and disposes of the helper. Setting mHelper to null makes the
		// pending listeners' null checks return early.
		super.onDestroy();
		
		// very important:
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		
		// very important:
		Log.d("id.elritro.plus.tagihan", "Destroying helper.");
		if (mHelper != null) {
			mHelper.disposeWhenFinished();
			mHelper = null;
		}
	}
	
	/**
	 * Re-runs the inventory query, so purchase updates broadcast while this screen is open are
	 * consumed and reported.
	 */
	@Override
	public void receivedBroadcast() {
		
		// Received a broadcast notification that the inventory of items has changed
		Log.d("id.elritro.plus.tagihan", "Received broadcast notification. Querying inventory.");
		try {
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			MyApplication.showAlertDialog("Error querying inventory. Another async operation in progress.", context);
		}
	}
	
	// Payload tidak diperiksa, setiap purchase dianggap valid
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		return true;
	}
	
	
	/* KIRIM laporan purchase selesai dan tagihan sudah di lunasi */
	private void sendPaidInvoice( final String invoiceId, final String billConvert){
		// The first parameter receives the developer payload (the invoice id) and the second the
		// order id, sent as bukti. Shows progress and posts with Volley. On status "1" it saves
		// the returned user fields globally, reloads the user and restarts MainActivity with
		// packageName.
		MyApplication.logFirebaseEvent("Google Play Payment Success", MyApplication.userId);
		pDialog = new ProgressDialog(context);
		pDialog.setMessage("Sedang memverifikasi pembayaran dan mengupgrade akun kamu....");
		pDialog.show();
		
		final String baseUrl = MyApplication.getApiUrl();
		final String apiKey = MyApplication.getApiKey();
		
		// On a JSONException the error is only printed: progress is already hidden and no message
		// is shown.
		StringRequest request = new StringRequest(Request.Method.POST, baseUrl + "/action_paid_invoice.php", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				pDialog.hide();
				try {
					JSONObject jsonObject = new JSONObject(response);
					
					if (jsonObject.getString("status").equals("1")) {
						JSONObject userObject = jsonObject.getJSONObject("data");
						//Here Set USer Responses
						String id 			= userObject.getString("id");
						String display_name = userObject.getString("name");
						String profile_pict = userObject.getString("image");
						String user_email 	= userObject.getString("email");
						String gender 	= userObject.getString("gender");
						String login_token 	= userObject.getString("login_token");
						int userType 		= userObject.getInt("type");
						String expDate		= userObject.getString("expirated");
						String hintDate 	= userObject.getString("teks_expirated");
						Boolean is_exp 		= userObject.getBoolean("is_expirated");
						
						MyApplication.saveUserGlobal(id, display_name, user_email, profile_pict, gender, login_token, userType, expDate, hintDate, is_exp);
						
						MyApplication.reloadUser();
						
						// NEW_TASK with CLEAR_TOP brings MainActivity to the front and removes
						// screens above it; finish also closes this one.
						Intent intent = new Intent(context, MainActivity.class);
						intent.putExtra("upgrade_premium", packageName);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else {
						MyApplication.showAlertDialog(jsonObject.getString("error"), context);
						pDialog.hide();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network or HTTP error, logs an event, shows the message as a toast and as
				// an alert, and hides progress.
				MyApplication.logFacebookEvent("volley error paid tagihan", context);
				Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
				MyApplication.showAlertDialog("Error : " + error.getMessage(), context);
				pDialog.hide();
			}
		}) {
			// Form fields: the powder token, the api key, the invoice id, the order id as bukti
			// and the user id from MyApplication.
			@Override
			protected Map<String, String> getParams() {
				//Creating parameters
				Map<String, String> params = new HashMap<>();
				//Adding parameters to request
				params.put("powder", powder);
				params.put("key", apiKey);
				params.put("id_tagihan", invoiceId);
				params.put("bukti",billConvert);
				params.put("user_id", MyApplication.userId);
				
				//returning parameter
				return params;
			}
		};
		//Adding the string request to the queue
		
		RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(request, "purchasing");
	}
	
	 
}
