/*
 * A Volley request for a JSON object. The caller's header map and body map are returned from
 * getHeaders and getParams, and when a map is null Volley's defaults are used. The response bytes
 * are decoded with the charset from the headers, parsed into a JSONObject, and cached according to
 * the response headers. A parse failure becomes a ParseError for the error listener.
 */
package th.co.wellatix.manager.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends params as a form body with the given headers and answers the response as a JSONObject.
 */
public class JsonRequest extends Request<JSONObject> {

    private Map<String, String> header;
    private Map<String, String> body;

    private Response.Listener<JSONObject> listener;

    public JsonRequest(int method, String url, Map<String, String> header, Map<String, String> body,
                       Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        this.header = header;
        this.body = body;
        this.listener = listener;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, and Volley's default is used when
            // the header names none.
            String jsonStr = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            // Passing the parsed cache headers lets Volley's cache follow the server's caching
            // headers.
            return Response.success(new JSONObject(jsonStr),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Volley delivers responses on the main thread, so the listener can touch views.
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return header != null ? header : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley turns these params into a form-encoded body only for methods that send a body,
        // such as POST.
        return body != null ? body : super.getParams();
    }
}
