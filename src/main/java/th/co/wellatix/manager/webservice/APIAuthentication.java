/*
 * Holds the app's login session as a process-wide singleton backed by two preference stores. One
 * store holds the access token, user id, Facebook token, saved email and password, and onboarding
 * flags. The default shared preferences hold the user's name, phone and address details plus the
 * save-password and Touch ID options. The user record itself lives in DatabaseManager, keyed by
 * the stored id. logout first asks the server to unregister this device's FCM token. Whether that
 * succeeds or fails, it clears the database, the session keys, the FCM topic and the Facebook
 * session, then opens MainActivity.
 */
package th.co.wellatix.manager.webservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.VolleyError;
import com.facebook.Session;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.securepreferences.SecurePreferences;

import th.co.wellatix.activity.MainActivity;
import th.co.wellatix.manager.database.DatabaseManager;
import th.co.wellatix.model.User;

public class APIAuthentication {

    /**
     * Created lazily by the first getInstance call; the Context passed that first time is kept for
     * the life of the process and later contexts are ignored.
     */
    private static APIAuthentication instance;

    private final String PREF_FACEBOOK_TOKEN = "facebook_token";
    private final String PREF_ACCESS_TOKEN = "access_token";
    private final String PREF_USER_ID = "user_id";

    private final String PREF_EMAIL = "email";
    private final String PREF_PASSWORD = "password";

    private final String PREF_FIRST_TIME_TUTORIAL = "first_time_tutorial";
    private final String PREF_AGREED_TERMS = "first_time_redeem";

    private Context context;
    private SharedPreferences sharedPreferences;

    private APIAuthentication(Context context) {
        this.context = context;

        // Chooses the main store by API level: below KitKat a plain private preferences file,
        // otherwise SecurePreferences. Every method reading sharedPreferences uses whichever was
        // chosen here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            sharedPreferences = context.getSharedPreferences("preferences_setting", Context.MODE_PRIVATE);
        } else {
            sharedPreferences = new SecurePreferences(context);
        }
        // Second store for profile, save-password and Touch ID values. It is a different store
        // from sharedPreferences, so each key must be read from the store it was written to.
        sharedPreferencesDefault = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * synchronized so two threads making the first call at once cannot build two instances with
     * different contexts.
     */
    public synchronized static APIAuthentication getInstance(Context context) {
        if (instance == null) {
            instance = new APIAuthentication(context);
        }
        return instance;
    }

    public void setFacebookToken(String facebookToken) {
        sharedPreferences.edit().putString(PREF_FACEBOOK_TOKEN, facebookToken).apply();
    }

    public String getFacebookToken() {
        return sharedPreferences.getString(PREF_FACEBOOK_TOKEN, null);
    }

    /**
     * Token and id go in one edit so both are applied together; isAuthenticated depends only on
     * the token being present.
     */
    public void setAuthentication(String accessToken, int userID) {
        sharedPreferences.edit().putString(PREF_ACCESS_TOKEN, accessToken)
                .putInt(PREF_USER_ID, userID)
                .apply();
    }

    /**
     * Uses -1 as the id when none has been stored, for example after logout.
     */
    public User getUser() {
        int userId = sharedPreferences.getInt(PREF_USER_ID, -1);
        return DatabaseManager.getInstance(context).getUser(userId);
    }

    public int getUserId() {
        return sharedPreferences.getInt(PREF_USER_ID, -1);
    }

    /**
     * Only writes the database row and does not touch PREF_USER_ID, so getUser finds this user
     * only if setAuthentication stored the same id.
     */
    public void setUser(User user) {
        DatabaseManager.getInstance(context).saveUser(user);
    }

    public void setFirstTimeTutorial(boolean firstTime) {
        sharedPreferences.edit().putBoolean(PREF_FIRST_TIME_TUTORIAL, firstTime).apply();
    }

    public boolean isFirstTimeTutorial() {
        // Defaults to true, so the tutorial counts as pending until set to false. logout does not
        // remove this key, so the flag survives logging out.
        return sharedPreferences.getBoolean(PREF_FIRST_TIME_TUTORIAL, true);
    }

    public void setAgreedTerms(boolean agreed) {
        sharedPreferences.edit().putBoolean(PREF_AGREED_TERMS, agreed).apply();
    }

    public boolean isAgreedTerms() {
        // Defaults to false, and the key is removed on logout, so each new login starts as not
        // agreed.
        return sharedPreferences.getBoolean(PREF_AGREED_TERMS, false);
    }

    /**
     * Returns before any data is cleared: clearing happens in the request callback. Both branches
     * call clearDataApplication, so local data is wiped even when the server rejects or never
     * receives the unregister request.
     */
    public void logout() {
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        APIManager.getInstance(context).requestUnRegisterDevice(fcmToken, new APIManager.RegisterDeviceCallback() {
            @Override
            public void success() {
                Log.e("UnRegister Device", "Successfully!");
                clearDataApplication();
            }

            @Override
            public void failure(VolleyError error) {
                Log.e("UnRegister Device", String.valueOf(error.getMessage()));
                clearDataApplication();
            }
        });

    }

    /**
     * Assigned in the constructor even though it is declared down here; field order does not
     * matter for this.
     */
    private SharedPreferences sharedPreferencesDefault;

    /**
     * Keys in the default preferences; the seven profile and save-password keys are removed on
     * logout.
     */
    private static final String PREF_SAVE_PASSWORD = "save_password";
    private static final String PREF_ADDRESS_USER = "pref_address_user";
    private static final String PREF_DISTRICT_USER = "pref_district_user";
    private static final String PREF_NAME_USER = "pref_name_user";
    private static final String PREF_PROVINCE_USER = "pref_province_user";
    private static final String PREF_POSTCODE_USER = "pref_postcode_user";
    private static final String PREF_PHONE_NUMBER_USER = "pref_phone_user";

    /**
     * Touch ID keys are not in the logout removal lists, so these settings outlast a logout.
     */
    private static final String PREF_TOUCH_ID = "touch_id";
    private static final String PREF_SHOW_DIALOG_TOUCH_ID = "dialog_show";

    /**
     * Runs from logout's callback once the unregister request has finished; it clears the database
     * first, then the session keys in the main store.
     */
    private void clearDataApplication() {
        DatabaseManager.getInstance(context).clearData();

        sharedPreferences.edit()
                .remove(PREF_FACEBOOK_TOKEN)
                .remove(PREF_ACCESS_TOKEN)
                .remove(PREF_USER_ID)
                .remove(PREF_EMAIL)
                .remove(PREF_PASSWORD)
                .remove(PREF_AGREED_TERMS)
                .apply();

        // Drops the "loggedin" topic subscription and the cached FCM token kept in a separate
        // "register_notification" preferences file.
        if (context != null) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("loggedin");

            SharedPreferences fcmPref = context.getSharedPreferences("register_notification", Context.MODE_PRIVATE);
            fcmPref.edit().remove("firebase_token").apply();
        }


        sharedPreferencesDefault.edit().remove(PREF_SAVE_PASSWORD)
                .remove(PREF_ADDRESS_USER)
                .remove(PREF_DISTRICT_USER)
                .remove(PREF_NAME_USER)
                .remove(PREF_PROVINCE_USER)
                .remove(PREF_POSTCODE_USER)
                .remove(PREF_PHONE_NUMBER_USER)
                .apply();
        // An open Facebook session is closed and its token cleared; an already closed one is only
        // detached as the active session.
        Session facebookSession = Session.getActiveSession();
        if (facebookSession != null) {
            if (!facebookSession.isClosed()) {
                facebookSession.closeAndClearTokenInformation();
            } else {
                Session.setActiveSession(null);
            }
        }

        // A non-Activity context such as a service or the application context needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity. An Activity context is also finished, so
        // back does not return to the logged-in screen.
        context.startActivity(new Intent(context, MainActivity.class).addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * True exactly when an access token is stored; setAuthentication sets it and logout removes
     * it.
     */
    public boolean isAuthenticated() {
        return sharedPreferences.getString(PREF_ACCESS_TOKEN, null) != null;
    }

    public String getAccessToken() {
        return sharedPreferences.getString(PREF_ACCESS_TOKEN, null);
    }

    /**
     * Saved in the same store as the access token; checkT1CPassword and getUserPasswordRedeemItem
     * read the password back, and logout removes both values.
     */
    public void setT1CAuth(String email, String password) {
        sharedPreferences.edit().putString(PREF_EMAIL, email)
                .putString(PREF_PASSWORD, password)
                .apply();
    }

    public void setShowDialog(boolean status) {
        sharedPreferencesDefault.edit().putBoolean(PREF_SHOW_DIALOG_TOUCH_ID, status).apply();
    }

    public boolean isDialogShowed() {
        return sharedPreferencesDefault.getBoolean(PREF_SHOW_DIALOG_TOUCH_ID, false);
    }

    public void setPhoneNumberOfUser(String phone) {
        sharedPreferencesDefault.edit().putString(PREF_PHONE_NUMBER_USER, phone).apply();
    }

    public String getPhoneNumberOfUser() {
        // The profile getters return an empty string, not null, when nothing is stored or after
        // logout.
        return sharedPreferencesDefault.getString(PREF_PHONE_NUMBER_USER, "");
    }

    public void setAddressOfUser(String address) {
        sharedPreferencesDefault.edit().putString(PREF_ADDRESS_USER, address).apply();
    }

    public String getDistrictOfUser() {
        return sharedPreferencesDefault.getString(PREF_DISTRICT_USER, "");
    }

    public void setDistrictOfUser(String district) {
        sharedPreferencesDefault.edit().putString(PREF_DISTRICT_USER, district).apply();
    }

    public String getAddressOfUser() {
        return sharedPreferencesDefault.getString(PREF_ADDRESS_USER, "");
    }

    public void setNameOfUser(String name) {
        sharedPreferencesDefault.edit().putString(PREF_NAME_USER, name).apply();
    }

    public String getNameOfUser() {
        return sharedPreferencesDefault.getString(PREF_NAME_USER, "");
    }

    public void setProvinceOfUser(String province) {
        sharedPreferencesDefault.edit().putString(PREF_PROVINCE_USER, province).apply();
    }

    public String getProvinceOfUser() {
        return sharedPreferencesDefault.getString(PREF_PROVINCE_USER, "");
    }

    public void setPostcodeOfUser(String postcode) {
        sharedPreferencesDefault.edit().putString(PREF_POSTCODE_USER, postcode).apply();
    }

    public String getPostcodeOfUser() {
        return sharedPreferencesDefault.getString(PREF_POSTCODE_USER, "");
    }

    public void setSavePassword(boolean status) {
        sharedPreferencesDefault.edit().putBoolean(PREF_SAVE_PASSWORD, status).apply();
    }

    public boolean isHaveSavePassword() {
        return sharedPreferencesDefault.getBoolean(PREF_SAVE_PASSWORD, false);
    }

    public boolean isHaveTouchId() {
        return sharedPreferencesDefault.getBoolean(PREF_TOUCH_ID, false);
    }

    public void setTouchId(boolean status) {
        sharedPreferencesDefault.edit().putBoolean(PREF_TOUCH_ID, status).apply();
    }

    /**
     * Returns null when no password has been stored.
     */
    public String getUserPasswordRedeemItem() {
        return sharedPreferences.getString(PREF_PASSWORD, null);
    }

    /**
     * Throws NullPointerException when password is null, and returns false when no password is
     * stored, because equals(null) is false.
     */
    public boolean checkT1CPassword(String password) {
        return password.equals(sharedPreferences.getString(PREF_PASSWORD, null));
    }

}
