/*
 * Reacts to Firebase instance-ID token refreshes by reading the new token and sending it to the
 * backend through APIManager's device-registration call. A success is only logged. A failure that
 * VolleyErrorHelper classes as an auth error calls APIAuthentication.logout, which unregisters the
 * device and wipes the stored session.
 */
package th.co.wellatix.manager.fcm;

import android.annotation.SuppressLint;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import th.co.wellatix.manager.webservice.APIAuthentication;
import th.co.wellatix.manager.webservice.APIManager;
import th.co.wellatix.manager.webservice.helper.VolleyErrorHelper;

@SuppressLint("Registered")
public class CFMFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FirebaseService";

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        // Log the user out when the server rejects the registration as unauthorized
        APIManager.getInstance(this).getRegisterDevice(token, new APIManager.RegisterDeviceCallback() {
            @Override
            public void success() {
                Log.i(TAG, "Register success");
            }

            @Override
            public void failure(VolleyError error) {
                if (VolleyErrorHelper.isAuthError(error)) {
                    // If APIAuthentication has no instance yet, the application context becomes
                    // its stored context, and because that is not an Activity, logout later starts
                    // MainActivity with FLAG_ACTIVITY_NEW_TASK.
                    APIAuthentication.getInstance(getApplicationContext()).logout();
                }
            }
        });
    }
}
