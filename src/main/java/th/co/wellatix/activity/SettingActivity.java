package th.co.wellatix.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import th.co.wellatix.fragment.SettingsFragment;

/**
 * Hosts the settings. SettingsFragment is a framework PreferenceFragment, so it goes through the
 * framework fragment manager. Up closes the screen (BaseActivity).
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
