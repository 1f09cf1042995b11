/*
 * Connects ActivityPremium's annotated fields and click handlers to its layout through Butter
 * Knife, which reaches this constructor when the activity calls ButterKnife.bind(this). Each view
 * is looked up by id in source. Plain fields are found and cast in one step. Clickable views are
 * looked up, cast into their field, kept in a private View field and given a listener that
 * forwards to the matching handler. Because the fields are written directly, the bound fields in
 * ActivityPremium must not be private, and every listed id must exist in the layout when the
 * activity is created.
 */
package id.elritro.plus.activities;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import id.elritro.plus.R;

public class ActivityPremium_ViewBinding implements Unbinder {
  private ActivityPremium target;

  private View metode1View;

  private View metode2View;

  private View metode3View;

  private View premiumView;

  private View batalView;

  private View keunggulanView;

  private View metode4View;

  private View metode5View;

  public ActivityPremium_ViewBinding(final ActivityPremium target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the quoted field, if the id is absent or the view is
    // not a LinearLayout, so a layout change shows up as soon as the activity binds.
    target.ly_metode = Utils.findRequiredViewAsType(source, R.id.ly_metode, "field 'ly_metode'", LinearLayout.class);
    target.ly_durasi = Utils.findRequiredViewAsType(source, R.id.ly_durasi, "field 'ly_durasi'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.metode1, "field 'metode1' and method 'metode1_click'");
    target.metode1 = Utils.castView(view, R.id.metode1, "field 'metode1'", CardView.class);
    metode1View = view;
    // The debouncing listener ignores further clicks until its reset has been posted to the main
    // thread, so a double tap landing before that reset starts only one price request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.metode1_click();
      }
    });
    view = Utils.findRequiredView(source, R.id.metode2, "field 'metode2' and method 'metode2_click'");
    target.metode2 = Utils.castView(view, R.id.metode2, "field 'metode2'", CardView.class);
    metode2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.metode2_click();
      }
    });
    view = Utils.findRequiredView(source, R.id.metode3, "field 'metode3' and method 'metode3_click'");
    target.metode3 = Utils.castView(view, R.id.metode3, "field 'metode3'", CardView.class);
    metode3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.metode3_click();
      }
    });
    // The button field and its handler share the name bt_premium. The description names both, so a
    // missing id reports which binding failed.
    view = Utils.findRequiredView(source, R.id.bt_premium, "field 'bt_premium' and method 'bt_premium'");
    target.bt_premium = Utils.castView(view, R.id.bt_premium, "field 'bt_premium'", AppCompatButton.class);
    premiumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bt_premium();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_batal, "field 'bt_batal' and method 'bt_batal'");
    target.bt_batal = Utils.castView(view, R.id.bt_batal, "field 'bt_batal'", AppCompatButton.class);
    batalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bt_batal();
      }
    });
    target.gambarMetode1 = Utils.findRequiredViewAsType(source, R.id.gambarMetode1, "field 'gambarMetode1'", ImageView.class);
    target.gambarMetode2 = Utils.findRequiredViewAsType(source, R.id.gambarMetode2, "field 'gambarMetode2'", ImageView.class);
    target.gambarMetode3 = Utils.findRequiredViewAsType(source, R.id.gambarMetode3, "field 'gambarMetode3'", ImageView.class);
    target.gambarMetode4 = Utils.findRequiredViewAsType(source, R.id.gambarMetode4, "field 'gambarMetode4'", ImageView.class);
    target.gambarMetode5 = Utils.findRequiredViewAsType(source, R.id.gambarMetode5, "field 'gambarMetode5'", ImageView.class);
    target.daftar_harga = Utils.findRequiredViewAsType(source, R.id.daftar_harga, "field 'daftar_harga'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.bt_keunggulan_premium, "field 'bt_keunggulan_premium' and method 'bt_keunggulan_premium'");
    target.bt_keunggulan_premium = Utils.castView(view, R.id.bt_keunggulan_premium, "field 'bt_keunggulan_premium'", AppCompatButton.class);
    keunggulanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bt_keunggulan_premium();
      }
    });
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LinearLayout.class);
    target.cv_info_premium = Utils.findRequiredViewAsType(source, R.id.cv_info_premium, "field 'cv_info_premium'", CardView.class);
    target.cv_bosan_iklan = Utils.findRequiredViewAsType(source, R.id.cv_bosan_iklan, "field 'cv_bosan_iklan'", CardView.class);
    // metode4 and metode5 get only click handlers. ActivityPremium has no field for these cards,
    // so the only references to them are the private View fields kept here.
    view = Utils.findRequiredView(source, R.id.metode4, "method 'metode4_click'");
    metode4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.metode4_click();
      }
    });
    view = Utils.findRequiredView(source, R.id.metode5, "method 'metode5_click'");
    metode5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.metode5_click();
      }
    });
  }

  @Override
  public void unbind() {

  }
}
