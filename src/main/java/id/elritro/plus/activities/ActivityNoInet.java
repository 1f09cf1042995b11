/*
 * Shows the activity_noinet layout and runs Butter Knife binding, though this class declares no
 * bound fields or click handlers.
 */
package id.elritro.plus.activities;

import android.app.Activity;
import android.os.Bundle;

import butterknife.ButterKnife;

import id.elritro.plus.R;

public class ActivityNoInet extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noinet);
        ButterKnife.bind(this);
    }
}
