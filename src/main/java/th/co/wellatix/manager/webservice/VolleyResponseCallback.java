/*
 * Outcome-only callback: success carries no data, failure carries the VolleyError.
 */
package th.co.wellatix.manager.webservice;

import com.android.volley.VolleyError;

public interface VolleyResponseCallback {

    void failure(VolleyError error);

    void success();
}
