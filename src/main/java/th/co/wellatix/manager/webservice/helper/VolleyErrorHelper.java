/*
 * Maps a Volley failure to a pair of string resource IDs, a title and a message, for showing to
 * the user. The checks run in a fixed order: connection loss first, then JSON parse failure, then
 * an exact match on the error's message text, then the HTTP status. A generic server-failure pair
 * is the fallback. isAuthError is a separate yes/no test on the HTTP status alone.
 */
package th.co.wellatix.manager.webservice.helper;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import th.co.wellatix.R;

public class VolleyErrorHelper {

    /**
     * Returns appropriate message which is to be displayed to the user
     * against the specified error object.
     *
     * @param error Error
     * @return ReadableError
     */
    public static ReadableError getReadableError(VolleyError error) {
        // The error must not be null. instanceof is false for null, and the message call below
        // would then throw.
        if (error instanceof NoConnectionError) {
            return new ReadableError(R.string.error_internet_connection_title, R.string.error_internet_connection_message);
        } else if (error instanceof ParseError) {
            return new ReadableError(R.string.error_parse_json, R.string.error_parse_json);
        } else if (error.getLocalizedMessage() != null) {
            // Matching is exact and case-sensitive on the whole text, including the two trailing
            // dots in one case. Any other non-null message gets the generic server-failure pair,
            // even one from a 401 response, because this branch is tried before the status check.
            switch (error.getLocalizedMessage()) {
                case "Invalid credentials":
                    return new ReadableError(R.string.error_login_title, R.string.error_invalid_username_or_password);
                case "Invalid item catalog id":
                    return new ReadableError(R.string.error_redeem_title, R.string.error_invalid_item_catalog);
                case "Invalid total balance points..":
                    return new ReadableError(R.string.error_redeem_title, R.string.error_invalid_total_balance_points);
                case "Conversion failed when converting from a character string to uniqueidentifier.":
                    return new ReadableError(R.string.error_redeem_title, R.string.error_product_not_available);
                case "Mechanics not satisfied":
                    return new ReadableError(R.string.error_redeem_title, R.string.error_mechanics_not_satisfied);
                case "Item not found":
                    return new ReadableError(R.string.error_redeem_title, R.string.error_redeem_item_not_found);
                default:
                    return new ReadableError(R.string.error_server_failed_title, R.string.error_server_failed_message);
            }
        } else if(error.networkResponse != null) {
            // Reached only when the message is null. A 401 gives the auth pair and any other code
            // gives the generic pair.
            switch (error.networkResponse.statusCode) {
                case 401:
                    return new ReadableError(R.string.error_auth_title, R.string.error_auth_message);
                default:
                    return new ReadableError(R.string.error_server_failed_title, R.string.error_server_failed_message);
            }
        } else {
            return new ReadableError(R.string.error_server_failed_title, R.string.error_server_failed_message);
        }
    }

    /**
     * True only for an HTTP 401 response, whatever the message says. Because it ignores message
     * text, an error can count as an auth error here yet get the server-failure pair from
     * getReadableError.
     */
    public static boolean isAuthError(VolleyError error) {
        return error.networkResponse != null && error.networkResponse.statusCode == 401;
    }
}
