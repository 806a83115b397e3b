/*
 * Builds the settings screen from R.xml.setting and keeps its touch_id and save_password entries
 * enabled or disabled to match fingerprint support and the stored authentication settings. It also
 * shows the user's stored address as the summary of the address entry, which opens AddressActivity
 * when tapped. updateSettingView runs in onCreate and again in every onResume, so the summary
 * reflects edits made in AddressActivity. The shared-preference listener is active only between
 * onResume and onPause, and reacts only to the touch_id key.
 */
package th.co.wellatix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import th.co.wellatix.R;
import th.co.wellatix.activity.AddressActivity;
import th.co.wellatix.manager.webservice.APIAuthentication;

public class SettingsFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private Preference addressPref;
    private APIAuthentication auth;

    private FingerprintManagerCompat mFingerprintManager;

    /**
     * Rebuilt on every updateSettingView call; it is only used as the address summary.
     */
    String formatAddress;

    /**
     * Set in onAttach, which runs before onCreate, where the fingerprint manager and auth are
     * built from it.
     */
    private Context mContext;

    /**
     * These keys must match the ones declared in R.xml.setting, or findPreference returns null.
     */
    private static final String PREF_TOUCH_ID = "touch_id";
    private static final String PREF_SAVE_PASSWORD = "save_password";
    private static final String PREF_ADDRESS_USER = "pref_address_user";

    public SettingsFragment() {

    }

    // onAttach(Activity) is called on every API level; onAttach(Context) only from API 23.
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before any findPreference call, since the preferences only exist once the XML
        // is loaded.
        addPreferencesFromResource(R.xml.setting);

        mFingerprintManager = FingerprintManagerCompat.from(mContext);

        auth = APIAuthentication.getInstance(mContext);

        addressPref = findPreference(PREF_ADDRESS_USER);
        addressPref.setOnPreferenceClickListener(this);

        updateSettingView();
    }

    private void updateSettingView() {
        // Fingerprint checks are made only from Android M (API 23); older devices always get touch
        // ID disabled and save password enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isFingerprintAvailable = mFingerprintManager.isHardwareDetected() && mFingerprintManager.hasEnrolledFingerprints();

            // Hardware alone is not enough: a device with a sensor but no enrolled fingerprint
            // also takes the disabled branch.
            if (!isFingerprintAvailable) {
                onClosedTouchId();
            } else {
                if (auth.isHaveTouchId()) {
                    onCloseSavePassword();
                }
            }
        } else {
            onClosedTouchId();
        }

        // With an address the summary reads name, address, "district province, postcode" and phone
        // on separate lines; without one it reads the account name followed by the
        // pref_error_address message.
        if(!auth.getAddressOfUser().equals("")){
            formatAddress = String.format("%s \n%s \n%s %s, %s\n%s",
                    auth.getNameOfUser(),
                    auth.getAddressOfUser(),
                    auth.getDistrictOfUser(),
                    auth.getProvinceOfUser(),
                    auth.getPostcodeOfUser(),
                    auth.getPhoneNumberOfUser()
            );
        } else {
            formatAddress = String.format("%s\n%s",
                    auth.getUser().getName(),
                    getString(R.string.pref_error_address)
            );
        }

        addressPref.setSummary(formatAddress);
    }

    private void onPrefAddress() {
        Intent intent = new Intent(getActivity(), AddressActivity.class);
        startActivity(intent);
    }

    /**
     * Reads the touch ID state from auth, not from the changed preference value, and enables save
     * password only when touch ID is off.
     */
    private void onPrefTouchId() {
        if(auth.isHaveTouchId()){
            onCloseSavePassword();
        } else {
            onOpenSavePassword();
        }
    }

    private void onClosedTouchId() {
        findPreference(PREF_TOUCH_ID).setEnabled(false);
        findPreference(PREF_SAVE_PASSWORD).setEnabled(true);
    }

    private void onCloseSavePassword() {
        findPreference(PREF_SAVE_PASSWORD).setEnabled(false);
    }

    private void onOpenSavePassword() {
        findPreference(PREF_SAVE_PASSWORD).setEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause means preference changes are only handled
        // while the screen is in the foreground.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        updateSettingView();
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        super.onPause();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Any click returns true, so it is treated as handled even for keys with no case.
        switch (preference.getKey()) {
            case PREF_ADDRESS_USER:
                onPrefAddress();
                break;
        }

        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case PREF_TOUCH_ID:
                onPrefTouchId();
                break;
        }
    }
}
