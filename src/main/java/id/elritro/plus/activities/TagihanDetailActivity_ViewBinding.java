/*
 * Binds TagihanDetailActivity's views and click handlers from a source view. The constructor
 * assigns each required view to the activity's fields and wires four buttons to the activity's
 * methods through debouncing listeners. It keeps those button views so that unbind can detach
 * their listeners. unbind clears the fields and listeners and may run only once; a second call
 * throws IllegalStateException.
 */
package id.elritro.plus.activities;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import id.elritro.plus.R;

public class TagihanDetailActivity_ViewBinding implements Unbinder {
  private TagihanDetailActivity target;

  /**
   * These hold the clickable views only so unbind can remove their listeners after the target
   * reference is dropped.
   */
  private View konfirmasiView;

  private View kontakView;

  private View liveChatView;

  private View bayarView;

  public TagihanDetailActivity_ViewBinding(final TagihanDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent from the layout or has a different view
    // type, so a layout change here fails at binding time.
    target.txt_id_tagihan = Utils.findRequiredViewAsType(source, R.id.txt_id_tagihan, "field 'txt_id_tagihan'", TextView.class);
    target.txt_metode_pembayaran = Utils.findRequiredViewAsType(source, R.id.txt_metode_pembayaran, "field 'txt_metode_pembayaran'", TextView.class);
    target.txt_terbit = Utils.findRequiredViewAsType(source, R.id.txt_terbit, "field 'txt_terbit'", TextView.class);
    target.txt_jatuh_tempo = Utils.findRequiredViewAsType(source, R.id.txt_jatuh_tempo, "field 'txt_jatuh_tempo'", TextView.class);
    // The txt_jumlah_tagihan field is bound to the view with id jumlah_bayar, not an id matching
    // its own name.
    target.txt_jumlah_tagihan = Utils.findRequiredViewAsType(source, R.id.jumlah_bayar, "field 'txt_jumlah_tagihan'", TextView.class);
    target.txt_status = Utils.findRequiredViewAsType(source, R.id.txt_status, "field 'txt_status'", TextView.class);
    target.txt_status_detail = Utils.findRequiredViewAsType(source, R.id.txt_status_detail, "field 'txt_status_detail'", TextView.class);
    target.txt_total_info = Utils.findRequiredViewAsType(source, R.id.txt_total_info, "field 'txt_total_info'", TextView.class);
    target.txt_siklus = Utils.findRequiredViewAsType(source, R.id.txt_siklus, "field 'txt_siklus'", TextView.class);
    target.ly_info = Utils.findRequiredViewAsType(source, R.id.ly_info, "field 'ly_info'", LinearLayout.class);
    target.ly_status = Utils.findRequiredViewAsType(source, R.id.ly_status, "field 'ly_status'", LinearLayout.class);
    target.ly_jumlah = Utils.findRequiredViewAsType(source, R.id.ly_jumlah, "field 'ly_jumlah'", LinearLayout.class);
    target.ly_aksi = Utils.findRequiredViewAsType(source, R.id.ly_aksi, "field 'ly_aksi'", LinearLayout.class);
    target.ly_kontak = Utils.findRequiredViewAsType(source, R.id.ly_kontak, "field 'ly_kontak'", LinearLayout.class);
    // bt_konfirmasi is both a field and a click target, so the view is found once, cast for the
    // field and kept for the listener.
    view = Utils.findRequiredView(source, R.id.bt_konfirmasi, "field 'bt_konfirmasi' and method 'bt_konfirmasi'");
    target.bt_konfirmasi = Utils.castView(view, R.id.bt_konfirmasi, "field 'bt_konfirmasi'", AppCompatButton.class);
    konfirmasiView = view;
    // The debouncing listener drops a further click that arrives before its queued re-enable runs
    // on the main thread, so a fast double tap calls the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bt_konfirmasi(v);
      }
    });
    // bt_kontak, bt_live_chat and bt_bayar are bound only as click targets; the activity has no
    // fields for them.
    view = Utils.findRequiredView(source, R.id.bt_kontak, "method 'bt_kontak'");
    kontakView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bt_kontak(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_live_chat, "method 'bt_live_chat'");
    liveChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bt_live_chat(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_bayar, "method 'bt_bayar'");
    bayarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bt_bayar(v);
      }
    });
  }

  @Override
  public void unbind() {
    TagihanDetailActivity target = this.target;
    // target is cleared first, so any later unbind call hits this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_id_tagihan = null;
    target.txt_metode_pembayaran = null;
    target.txt_terbit = null;
    target.txt_jatuh_tempo = null;
    target.txt_jumlah_tagihan = null;
    target.txt_status = null;
    target.txt_status_detail = null;
    target.txt_total_info = null;
    target.txt_siklus = null;
    target.ly_info = null;
    target.ly_status = null;
    target.ly_jumlah = null;
    target.ly_aksi = null;
    target.ly_kontak = null;
    target.bt_konfirmasi = null;

    // Listeners are removed so the views no longer hold callbacks that reach the unbound activity.
    konfirmasiView.setOnClickListener(null);
    konfirmasiView = null;
    kontakView.setOnClickListener(null);
    kontakView = null;
    liveChatView.setOnClickListener(null);
    liveChatView = null;
    bayarView.setOnClickListener(null);
    bayarView = null;
  }
}
