/*
 * Generic callback delivering the result of type T on success, or the VolleyError on failure.
 */
package th.co.wellatix.manager.webservice;

import com.android.volley.VolleyError;

public interface VolleyResultResponseCallback<T> {

    void failure(VolleyError error);

    void success(T result);
}
