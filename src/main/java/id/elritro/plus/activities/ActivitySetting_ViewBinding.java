/*
 * ButterKnife view binding for ActivitySetting. The constructor finds each required view in the
 * source layout, assigns the target's view fields and attaches debouncing click listeners that
 * call its handler methods. Views that only carry a click handler are kept in fields of this class
 * so that unbind can detach them. unbind clears the target's view fields and every listener and
 * can run only once; a second call throws IllegalStateException.
 */
package id.elritro.plus.activities;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import id.elritro.plus.R;

public class ActivitySetting_ViewBinding implements Unbinder {
  /**
   * Null after unbind; the check on it is how a repeated unbind is detected.
   */
  private ActivitySetting target;

  /**
   * Each of these fields keeps a clicked view so unbind can remove its listener, including views
   * the target holds no field for.
   */
  private View viewBtnNotif;

  private View viewBtnUnnotif;

  private View viewSwNotifAll;

  private View viewBtnClearSearch;

  private View viewBtnSave1;

  private View viewBtnSave2;

  private View viewBtnFoto;

  public ActivitySetting_ViewBinding(final ActivitySetting target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type, so a layout mismatch fails at bind time rather than as a null later.
    target.txt_name = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txt_name'", EditText.class);
    target.txt_email = Utils.findRequiredViewAsType(source, R.id.txt_email, "field 'txt_email'", EditText.class);
    target.txt_new_pass = Utils.findRequiredViewAsType(source, R.id.txt_new_pass, "field 'txt_new_pass'", EditText.class);
    target.txt_old_pass = Utils.findRequiredViewAsType(source, R.id.txt_old_pass, "field 'txt_old_pass'", EditText.class);
    target.l_image = Utils.findRequiredViewAsType(source, R.id.l_user_image, "field 'l_image'", ImageView.class);
    target.txt_info_notif = Utils.findRequiredViewAsType(source, R.id.txt_info_notif, "field 'txt_info_notif'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_notif, "field 'btn_notif' and method 'btn_notif'");
    target.btn_notif = Utils.castView(view, R.id.btn_notif, "field 'btn_notif'", AppCompatButton.class);
    viewBtnNotif = view;
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so a quick double tap runs btn_notif once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_notif();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_unnotif, "field 'btn_unnotif' and method 'btn_unnotif'");
    target.btn_unnotif = Utils.castView(view, R.id.btn_unnotif, "field 'btn_unnotif'", AppCompatButton.class);
    viewBtnUnnotif = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_unnotif();
      }
    });
    // The switch is wired through a click listener, so sw_notif_all runs after the switch has
    // toggled itself and sees the new checked state.
    view = Utils.findRequiredView(source, R.id.sw_notif_all, "field 'sw_notif_all' and method 'sw_notif_all'");
    target.sw_notif_all = Utils.castView(view, R.id.sw_notif_all, "field 'sw_notif_all'", SwitchCompat.class);
    viewSwNotifAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sw_notif_all();
      }
    });
    // Looked up only for its click handler; the target has no field for this view.
    view = Utils.findRequiredView(source, R.id.btn_clear_search, "method 'btn_clear_search'");
    viewBtnClearSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_clear_search();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save1, "method 'btn_save1'");
    viewBtnSave1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_save1();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save2, "method 'btn_save2'");
    viewBtnSave2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_save2();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_foto, "method 'btn_foto'");
    viewBtnFoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_foto();
      }
    });
  }

  @Override
  public void unbind() {
    ActivitySetting target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later unbind call fails the null check above.
    this.target = null;

    target.txt_name = null;
    target.txt_email = null;
    target.txt_new_pass = null;
    target.txt_old_pass = null;
    target.l_image = null;
    target.txt_info_notif = null;
    target.btn_notif = null;
    target.btn_unnotif = null;
    target.sw_notif_all = null;

    viewBtnNotif.setOnClickListener(null);
    viewBtnNotif = null;
    viewBtnUnnotif.setOnClickListener(null);
    viewBtnUnnotif = null;
    viewSwNotifAll.setOnClickListener(null);
    viewSwNotifAll = null;
    viewBtnClearSearch.setOnClickListener(null);
    viewBtnClearSearch = null;
    viewBtnSave1.setOnClickListener(null);
    viewBtnSave1 = null;
    viewBtnSave2.setOnClickListener(null);
    viewBtnSave2 = null;
    viewBtnFoto.setOnClickListener(null);
    viewBtnFoto = null;
  }
}
