/*
 * A Volley request that unwraps the backend's envelope, a JSON object with a boolean "success" and
 * a "response" field. On success it turns "response" into T with Gson, guided by a TypeToken. When
 * "success" is false, the "response" string is delivered as a VolleyError message. Optional header
 * and form-body maps replace Volley's defaults only when non-null. One constructor builds its own
 * configured Gson, and the other accepts a ready one.
 */
package th.co.wellatix.manager.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonRequest<T> extends Request<T> {

    private static final String LOG_TAG = GsonRequest.class.getSimpleName();

    private Gson gson;
    /**
     * Raw TypeToken; its raw type decides whether "response" is read as an array or an object, and
     * its full type drives Gson.
     */
    private TypeToken type;

    private Response.Listener<T> listener;

    private HashMap<String, String> header;
    private HashMap<String, String> body;

    public GsonRequest(int method, String url, HashMap<String, String> header, HashMap<String, String> body,
                       TypeToken type,
                       Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        // Adds the project's exclusion strategy plus custom Boolean and Date adapters; callers
        // needing other settings use the second constructor.
        this.gson = new GsonBuilder()
                .setExclusionStrategies(new RealmExclusionStrategy())
                .registerTypeAdapter(Boolean.class, new GsonBooleanSerializer())
                .registerTypeAdapter(Date.class, new GsonDateDeserializer())
                .create();

        this.type = type;

        this.listener = listener;
        this.header = header;
        this.body = body;
    }

    public GsonRequest(int method, String url, HashMap<String, String> header, HashMap<String, String> body,
                       Gson gson,
                       TypeToken type,
                       Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        this.gson = gson;

        this.type = type;
        this.listener = listener;
        this.header = header;
        this.body = body;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the body with the charset that Volley's parseCharset takes from the response
            // headers.
            String jsonStr = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            JSONObject jsonObject = new JSONObject(jsonStr);

            // A missing or non-boolean "success" throws JSONException and ends as a ParseError.
            if (jsonObject.getBoolean("success")) {

                // Only an ArrayList or List raw type reads "response" as an array. For example,
                // TypeToken<ArrayList<Store>> takes getJSONArray, while TypeToken<Store> takes
                // getJSONObject; any other collection type would be read as an object.
                if (type.getRawType().equals(ArrayList.class) || type.getRawType().equals(List.class)) {
                    jsonStr = jsonObject.getJSONArray("response").toString();
                } else {
                    jsonStr = jsonObject.getJSONObject("response").toString();
                }

                // Cache headers come from the HTTP response, so Volley may cache the
                // already-unwrapped result.
                return Response.success(gson.fromJson(jsonStr, type.getType()),
                        HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // The error path needs "response" to be a string; a non-string value is coerced
                // and a missing key throws JSONException.
                String responseErrorMessage = jsonObject.getString("response");
                return Response.error(new VolleyError(responseErrorMessage));
            }

        } catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to Volley's default headers.
        return header != null ? header : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley form-encodes these params as the body for POST and PUT requests; a null map means
        // no params.
        return body != null ? body : super.getParams();
    }
}
