/*
 * Counts downloads per calendar day in a private preference file and refuses to start once the
 * day's count reaches the account's limit. Otherwise it POSTs a link request signed with
 * MyApplication.buildSignature. A reply with status "1" yields up to three quality links shown in
 * a dialog, and the picked link goes to the system DownloadManager; only then is the day's counter
 * raised. Every failure path ends in showMessageAndClose, so the activity finishes after its one
 * dialog. DAFast overrides only linkRequest to ask another endpoint.
 */
package id.elritro.plus.activities;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.elritro.plus.utils.RequestQueueManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Normal download of a title or episode (extras file_name, url_main, aid, ep, link_alternatif):
 * asks the server for the download links, lets the user pick a quality and hands the link to the
 * DownloadManager. Free accounts may start MyApplication.downLimitBasic downloads a day, paid ones
 * downLimitPremium.
 */
public class DAbiasa extends AppCompatActivity {

    /**
     * Read once from the intent in onCreate; protected so a subclass can build its own request
     * from them.
     */
    protected String fileName, urlMain, aid, ep, linkAlternatif;
    protected String premiumStatus;
    private ProgressDialog progressDialog;
    private SharedPreferences downloadPrefs;
    /**
     * Key of today's counter in downloadPrefs, fixed when the activity is created, so a dialog
     * left open past midnight still counts against the earlier day.
     */
    private String dayKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileName = getIntent().getStringExtra("file_name");
        urlMain = getIntent().getStringExtra("url_main");
        aid = getIntent().getStringExtra("aid");
        ep = getIntent().getStringExtra("ep");
        linkAlternatif = getIntent().getStringExtra("link_alternatif");
        premiumStatus = MyApplication.showAds ? "no" : "yes";

        downloadPrefs = getSharedPreferences("download_limit", MODE_PRIVATE);
        // Formatted in the device's default time zone, so the count starts over at local midnight
        // under a new key.
        dayKey = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
        int limit = MyApplication.showAds ? MyApplication.downLimitBasic : MyApplication.downLimitPremium;
        // With the default limit of 3 for a free account, the fourth attempt of the day finds 3 >=
        // 3 and stops before any request. The count only grows in startDownload, so a cancelled
        // quality dialog uses none of it.
        if (downloadPrefs.getInt(dayKey, 0) >= limit) {
            showMessageAndClose("Batas download kamu hari ini (" + limit + " file) sudah habis, silahkan coba lagi besok!");
            return;
        }
        requestLinks();
    }

    /** The request, after the base URL, that asks the server for the download links of url_main. */
    protected String linkRequest() {
        return "generate_link_download_ep.php?key=" + MyApplication.getApiKey() + "&id=" + urlMain + "&ep=" + ep + "&aid=" + aid + "&premium=" + premiumStatus;
    }

    private void requestLinks() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Sedang menyiapkan link download....");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Built once here and captured, so getParams only reads it; a null result leaves the
        // powder parameter out.
        final String powder = MyApplication.buildSignature();
        // The path from linkRequest goes in the query string and the fields from getParams go in
        // the POST body, and both are sent together.
        StringRequest request = new StringRequest(Request.Method.POST, MyApplication.getApiUrl() + linkRequest(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(response);
                            // A missing status key throws JSONException and ends in the generic
                            // error message, as does a reply that is not JSON.
                            if (json.getString("status").equals("1")) {
                                showQualities(json);
                            } else {
                                showMessageAndClose(json.optString("error", "Link download tidak tersedia."));
                            }
                        } catch (JSONException e) {
                            showMessageAndClose("Ada kesalahan saat mendapatkan link download, silahkan coba lagi!");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        showMessageAndClose("Ada kesalahan saat mendapatkan link download, pastikan koneksi internet kamu stabil!");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (powder != null) params.put("powder", powder);
                params.put("tipe", "download");
                params.put("alternatif", urlMain);
                return params;
            }
        };
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(request, "generate_download");
    }

    /** A quality whose link is "0" is not offered. */
    private void showQualities(JSONObject json) throws JSONException {
        // Cookies from the reply travel with the chosen link as a Cookie header; when absent, the
        // empty string adds no header.
        final String cookies = json.optString("cookies_new", "");
        final List<String> labels = new ArrayList<>();
        final List<String> links = new ArrayList<>();
        String[] qualities = {"360p", "480p", "720p"};
        for (String quality : qualities) {
            // A missing quality key counts as "0", so a reply with only "480p" and "720p" offers
            // two items, in the fixed order 360p, 480p, 720p. labels and links stay index-aligned
            // for the dialog's which.
            String link = json.optString(quality, "0");
            if (!link.equals("0") && !link.isEmpty()) {
                labels.add("Download " + quality + " " + json.optString(quality + "_size", ""));
                links.add(link);
            }
        }
        if (links.isEmpty()) {
            // With no quality link, link_alternatif, when given, is downloaded at once, without
            // cookies or a dialog.
            if (linkAlternatif != null && !linkAlternatif.isEmpty()) {
                startDownload(linkAlternatif, "");
            } else {
                showMessageAndClose("Maaf!, link download untuk video ini belum tersedia, silahkan coba lagi nanti!");
            }
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("Silahkan pilih kualitas")
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload(links.get(which), cookies);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Backing out of the quality dialog finishes the activity without downloading
                    // or counting.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    private void startDownload(String link, String cookies) {
        // Replaces each character that file systems reject with "_", so "Ep 1/2: Final" becomes
        // "Ep 1_2_ Final". The result serves as both the notification title and the file name in
        // Downloads.
        String name = fileName.replaceAll("[\\\\/:*?\"<>|]", "_");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
        if (cookies != null && !cookies.isEmpty()) request.addRequestHeader("Cookie", cookies);
        request.setTitle(name);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
        // Counted once DownloadManager has accepted the request, not when the file finishes. The
        // stored value is read again here, so it is the base for the increment.
        downloadPrefs.edit().putInt(dayKey, downloadPrefs.getInt(dayKey, 0) + 1).apply();
        MyApplication.logFirebaseEvent("Download", name);
        Toast.makeText(this, "Downloading File : " + name + " ... file saved in folder Download", Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * finish runs on dismiss, so the activity closes whether the user taps OK or goes back.
     */
    private void showMessageAndClose(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
