/*
 * Asks a remote Wi-Fi service which network the device is on, with a blocking progress dialog
 * shown until the reply arrives. A JSON object request is queued on the shared APIManager queue.
 * Its success and error listeners each dismiss the dialog first, then report through the callback
 * interface. Every failure, whether from the server, bad JSON or the network, reaches the callback
 * as a VolleyError whose message is already user-facing text.
 */
package th.co.wellatix.manager.wifi3bb;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.wellatix.R;
import th.co.wellatix.manager.webservice.APIManager;

/**
 * Asks the 3BB service whether the device is on a WellaTix 3BB Wi-Fi network.
 */
public class API3BBManager {
    private static final String API_URL = "https://api.3bbwifi.com/app/service/wellatix";

    /**
     * The context both shows the dialog and reads string resources, so it must be able to host a
     * dialog. Each request ends in exactly one callback call.
     */
    public static void requestWifiWellaTixAPI(final Context context, final API3BBManagerResponseCallback callback) {
        final ProgressDialog progressDialog = ProgressDialog.show(context, null, context.getString(R.string.verifying_wifi_connection));
        JsonRequest<JSONObject> request = new JsonObjectRequest(API_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                try {
                    // A status of 200 with data.network_type equal to the expected network string
                    // yields true and the location name. Any other network type yields false with
                    // a null name.
                    if (response.getInt("status") == 200) {
                        JSONObject data = response.getJSONObject("data");
                        if (data.getString("network_type").equals("3BB WIFI FAMILY MART")) {
                            callback.onResponseCallback(true, data.getString("location_name"));
                        } else {
                            callback.onResponseCallback(false, null);
                        }
                    } else {
                        // For a non-200 status, the server's description becomes the error text,
                        // with one known description swapped for a localized string. A missing key
                        // throws into the catch below.
                        if (response.getString("description").equals("You are not connected to 3BB WellaTix Wifi")) {
                            callback.onErrorResponseCallback(new VolleyError(context.getString(R.string.error_not_connected_to_3bb_wifi)));
                        } else {
                            callback.onErrorResponseCallback(new VolleyError(response.getString("description")));
                        }
                    }
                } catch (JSONException e) {
                    callback.onErrorResponseCallback(new VolleyError(context.getString(R.string.error_parse_json)));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // The cause is dropped, so any transport failure, including HTTP error codes, is
                // reported as a lost internet connection.
                callback.onErrorResponseCallback(new VolleyError(context.getString(R.string.error_internet_connection_message)));
            }
        });
        APIManager.getInstance(context).addToRequest(request);
    }

    public interface API3BBManagerResponseCallback {
        /**
         * isFamiMart is true only on the path that also passes the server's location_name.
         */
        void onResponseCallback(boolean isFamiMart, String locationName);
        void onErrorResponseCallback(VolleyError error);
    }
}
