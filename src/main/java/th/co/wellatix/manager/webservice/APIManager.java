/*
 * Wraps the app's server calls behind one shared instance that owns a Volley queue and an
 * authentication helper. Most public methods build a parameter map and turn it into a URL through
 * the nested Url helper, which always appends the language code and percent-encodes values. They
 * then pick a request type that yields either raw JSON or a Gson-mapped model and hand it to
 * addToRequest. Listeners either write results into the local database and signal a plain
 * callback, or unpack a success flag and a response field and pass the values to a dedicated
 * callback interface. List fetches for promotions, products, stores and redeem items are skipped
 * when the database reports the same URL as still cached. Signed-in calls read the token from the
 * authentication helper and send it either as a header or as a query parameter, depending on the
 * endpoint.
 */
package th.co.wellatix.manager.webservice;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.wellatix.R;
import th.co.wellatix.manager.database.DatabaseManager;
import th.co.wellatix.model.Adverts;
import th.co.wellatix.model.BalancePoints;
import th.co.wellatix.model.Product;
import th.co.wellatix.model.Promotion;
import th.co.wellatix.model.RedeemItem;
import th.co.wellatix.model.RedeemReceipt;
import th.co.wellatix.model.RewardCampaign;
import th.co.wellatix.model.Store;
import th.co.wellatix.model.User;

/**
 * Callers obtain the object through getInstance. The queue comes from Volley.newRequestQueue,
 * which delivers responses on the main thread, so the database writes inside the listeners run
 * there as well.
 */
public class APIManager {

    /**
     * Log tag shared by every request logged from this class.
     */
    private static final String TAG = "APIManager";

    /**
     * Language code sent as the lang query parameter on every URL built by Url.generateGetUrl. It
     * is computed once when the class loads: a Thai device locale gives "th", and any other, for
     * example Japanese, gives "en". It is public and non-final, so other code may reassign it, and
     * URLs built afterwards pick up the new value.
     */
    public static String LANG = Locale.getDefault().getLanguage().equalsIgnoreCase("th") ? "th" : "en";
    /**
     * The only instance, created lazily by getInstance and kept for the rest of the process.
     */
    private static APIManager mInstance;
    /**
     * Holds the access token, the user id and the cached User; every sign-in check and token read
     * in this class goes through it.
     */
    private APIAuthentication auth;
    /**
     * Application context, used for string resources and to reach DatabaseManager.
     */
    private Context context;
    /**
     * Volley queue shared by every request; the constructor fills it in through getRequestQueue.
     */
    private RequestQueue mRequestQueue;

    /**
     * Private, so instances come only from getInstance.
     */
    private APIManager(Context context)
    {
        // Keeping the application context rather than the caller's avoids tying this long-lived
        // singleton to an Activity that may be destroyed.
        this.context = context.getApplicationContext();
        // The helper is obtained once here and reused by every method below.
        auth = APIAuthentication.getInstance(context);
        mRequestQueue = getRequestQueue();
    }

    /**
     * Synchronized, so two threads racing on the first call cannot build two instances. Only the
     * first caller's context is used; later context arguments are ignored once the instance
     * exists.
     */
    public static synchronized APIManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new APIManager(context);
        }
        return mInstance;
    }

    /**
     * Lazily creates the queue on first use; the constructor calls this, so afterwards the same
     * queue is returned every time.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Every request in this class passes through here, which makes it the single place for logging
     * or queue-wide changes.
     */
    public <T> void addToRequest(Request<T> request) {
        // The query string may carry tokens or passwords, so only the path is logged
        String requestUrl = request.getUrl();
        // A null URL gives -1 here and is logged as "null". Example: a points URL carrying type,
        // location and auth_token is logged only up to the '?'.
        int queryStart = requestUrl == null ? -1 : requestUrl.indexOf('?');
        Log.i(TAG, "Request: " + (queryStart >= 0 ? requestUrl.substring(0, queryStart) : requestUrl));
        // Going through the getter rather than the field still works if the queue has not been
        // created yet.
        getRequestQueue().add(request);
    }

    /**
     * Refreshes the locally stored promotions. The callback carries no data, so callers read the
     * promotions from DatabaseManager after success.
     */
    public void getPromotions(final VolleyResponseCallback completionHandler)
    {
        // The built URL, including its lang parameter, doubles as the cache key, so switching
        // language yields a different key and forces a fresh download.
        final String url = Url.generateGetUrl(Url.PROMOTIONS_URL, null);

        // When the database still marks this exact URL as valid, no request is made and success is
        // reported at once, on the calling thread.
        if (DatabaseManager.getInstance(context).validCacheEndpoint(url)) {

            completionHandler.success();
        }
        else {
            Request<ArrayList<Promotion>> request = new GsonRequest<>(
                    Request.Method.GET,
                    url,
                    null, null, new TypeToken<ArrayList<Promotion>>() {},
                    new Response.Listener<ArrayList<Promotion>>() {

                        @Override
                        public void onResponse(ArrayList<Promotion> promotions) {
                            // The timestamp and the rows are both written before success fires, so
                            // a caller reacting to success reads the new data.
                            DatabaseManager.getInstance(context).saveCacheEndpoint(url, new Date());
                            DatabaseManager.getInstance(context).savePromotions(promotions);
                            completionHandler.success();
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley errors are passed through unchanged, including any status code and
                    // cause.
                    completionHandler.failure(error);
                }
            });
            addToRequest(request);
        }
    }

    /**
     * Same cache-or-fetch flow as getPromotions, storing products instead.
     */
    public void getProducts(final VolleyResponseCallback completionHandler)
    {
        final String url = Url.generateGetUrl(Url.PRODUCTS_URL, null);
        if (DatabaseManager.getInstance(context).validCacheEndpoint(url)) {

            completionHandler.success();
        }
        else {
            Request<ArrayList<Product>> request = new GsonRequest<>(
                    Request.Method.GET,
                    url,
                    null, null, new TypeToken<ArrayList<Product>>() {},
                    new Response.Listener<ArrayList<Product>>() {

                        @Override
                        public void onResponse(ArrayList<Product> products) {
                            DatabaseManager.getInstance(context).saveCacheEndpoint(url, new Date());
                            DatabaseManager.getInstance(context).saveProducts(products);
                            completionHandler.success();
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    completionHandler.failure(error);
                }
            });
            addToRequest(request);
        }
    }

    /**
     * Fetches the stores inside the box spanned by the two corners and stores them locally. Each
     * corner is sent as "lat,lng" text, for example 13.7,100.5.
     */
    public void getStores(LatLng coordFrom, LatLng coordTo, final VolleyResponseCallback completionHandler)
    {
        Map<String, String> params = new HashMap<>();
        params.put("coordfrom", coordFrom.latitude + "," + coordFrom.longitude);
        params.put("coordto", coordTo.latitude + "," + coordTo.longitude);
        // Both corners are part of the URL, so each distinct map area gets its own cache entry.
        // The comma is percent-encoded as %2C by Url.encode.
        final String url = Url.generateGetUrl(Url.STORE_URL, params);

        // A repeated query for the same corners that the database still marks as valid returns
        // success without touching the network.
        if (DatabaseManager.getInstance(context).validCacheEndpoint(url)) {
            completionHandler.success();
        }
        else {
            Request<ArrayList<Store>> request =  new GsonRequest<>(
                    Request.Method.GET,
                    url,
                    null, null, new TypeToken<ArrayList<Store>>() {},
                    new Response.Listener<ArrayList<Store>>() {

                        @Override
                        public void onResponse(ArrayList<Store> stores) {
                            DatabaseManager.getInstance(context).saveCacheEndpoint(url, new Date());
                            DatabaseManager.getInstance(context).saveStores(stores);
                            completionHandler.success();
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    completionHandler.failure(error);
                }
            });
            addToRequest(request);
        }
    }

    /**
     * Request register
     *
     * @param email      email
     * @param name       first name and last name
     * @param password   password
     * @param dateOfBirth  date of birth
     * @param phone     phone number
     *
     * @serverResponse success: {@code true} | response: {token: "access token", user_id: {@code int}}
     */
    @Deprecated
    public void requestRegister(String email, String name, String password, String dateOfBirth, String nationality, String phone, final AuthRequestCallback callback) {
        // All six values go into the POST body. Only lang ends up in the URL, because
        // generateGetUrl receives null here.
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("name", name);
        params.put("password", password);
        params.put("date_of_birth", dateOfBirth);
        params.put("nationality", nationality);
        params.put("phone_number", phone);
        String url = Url.generateGetUrl(Url.REGISTER_URL, null);
        // JsonRequest posts the map as its body; the reply is read as the success/response
        // envelope described in the javadoc.
        Request<JSONObject> request = new JsonRequest(Request.Method.POST, url, null, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply missing the success or response key throws JSONException and
                            // ends in the catch block below.
                            boolean status = response.getBoolean("success");
                            if (status) {
                                JSONObject json = response.getJSONObject("response");
                                // The token and id are stored first, so auth.getUserId() on the
                                // next line already returns the new id.
                                auth.setAuthentication(json.getString("token"), json.getInt("user_id"));
                                callback.onAuthResponseCallback(json.getString("token"), auth.getUserId());
                            } else {
                                // When success is false, the server's response text becomes the
                                // error message.
                                callback.onErrorAuthResponseCallback(new VolleyError(response.getString("response")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onErrorAuthResponseCallback(new VolleyError(e.getLocalizedMessage()));
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any transport error is replaced by the generic connection message from
                // resources, so status codes and server text are not passed on.
                callback.onErrorAuthResponseCallback(new VolleyError(context.getString(R.string.error_internet_connection_message)));
            }
        });
        addToRequest(request);
    }

    /**
     * Request login
     *
     * @param username     usename
     * @param password   password
     *
     * @serverResponse success: {@code true} | response: {token: "access token", user_id: {@code int}}
     */
    @Deprecated
    public void requestLogin(String username, String password, final AuthRequestCallback callback) {
        // Packs the username and password under the "cfm" provider value and delegates to the
        // shared login call.
        Map<String, String> params = new HashMap<>();
        params.put("provider", "cfm");
        params.put("username", username);
        params.put("password", password);
        postProviderLogin(params, callback);
    }

    /**
     * Request facebook login
     *
     * @param providerToken  provider token
     *
     * @serverResponse success: {@code true} | response: {token: "access token", user_id: {@code int}}
     */
    @Deprecated
    public void requestFacebookLogin(String providerToken, final AuthRequestCallback callback) {
        // Sends the Facebook token as provider_token; the map has no email or password entry.
        Map<String, String> params = new HashMap<>();
        params.put("provider", "facebook");
        params.put("provider_token", providerToken);
        postProviderLogin(params, callback);
    }

    @Deprecated
    public void requestLoginWithT1CApp(String email, String customerMobileID, final AuthRequestCallback callback) {
        // Uses the "t1c" provider value, with the email and provider_token entries.
        Map<String, String> params = new HashMap<>();
        params.put("provider", "t1c");
        params.put("email", email);
        params.put("provider_token", customerMobileID);
        postProviderLogin(params, callback);
    }

    /**
     * Non-deprecated T1C login. After success, auth keeps the email and password through
     * setT1CAuth.
     */
    public void postLoginWithT1CAccount(final String email, final String password, final AuthRequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("provider", "t1c");
        params.put("email", email);
        params.put("password", password);
        postProviderLogin(params, callback);
    }

    /**
     * Shared by every provider login: it posts the map to the auth endpoint and, on success,
     * records the token, the user id and the map's email and password entries.
     */
    private void postProviderLogin(final Map<String, String> params, final AuthRequestCallback callback) {
        // The URL is used as is, without generateGetUrl, so no lang parameter is added to login
        // requests.
        JsonRequest request = new JsonRequest(Request.Method.POST, Url.AUTH_URL, null, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            boolean status = response.getBoolean("success");
                            if (status) {
                                JSONObject json = response.getJSONObject("response");
                                auth.setAuthentication(json.getString("token"), json.getInt("user_id"));
                                // Reads email and password from the posted map. For maps that lack
                                // one of them, such as the Facebook or "cfm" maps, null is stored
                                // for that entry.
                                auth.setT1CAuth(params.get("email"), params.get("password"));
                                // The token is read back from auth rather than from the JSON, so
                                // the callback receives exactly what was stored.
                                callback.onAuthResponseCallback(auth.getAccessToken(), auth.getUserId());
                            } else {
                                callback.onErrorAuthResponseCallback(new VolleyError(response.getString("response")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onErrorAuthResponseCallback(new VolleyError(e.getLocalizedMessage()));
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike registration, the raw Volley error is forwarded, so callers can inspect
                // status codes.
                callback.onErrorAuthResponseCallback(error);
            }
        });
        // Thirty seconds for the single attempt.
        int socketTimeoutMs  = 30000;
        // With zero retries, a slow login POST is not sent a second time. The 1.0 multiplier only
        // scales timeouts between retries, so it has no effect here.
        request.setRetryPolicy(new DefaultRetryPolicy(socketTimeoutMs, 0, 1.0f));
        addToRequest(request);
    }

    /**
     * Request password reset
     *
     * @param email    email
     * @param callback  reset password callback (see {@link APIManager.ResetPasswordCallback})
     */
    public void postResetPassword(String email, final ResetPasswordCallback callback) {
        // The email goes into the query string of a GET, encoded by generateGetUrl; for example,
        // "@" becomes %40.
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        String url = Url.generateGetUrl(Url.RESET_PASSWORD, params);
        // JsonObjectRequest with no body; the reply is the usual success/response envelope.
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getBoolean("success")) {
                                String responseString = response.getString("response");
                                // Both branches pass the server's own message text through, so the
                                // UI shows whatever the server wrote.
                                callback.success(responseString);
                            } else {
                                String responseString = response.getString("response");
                                callback.failure(responseString);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply and a network failure both fall back to the same
                            // localized reset-password error.
                            callback.failure(context.getString(R.string.txt_error_reset_password));
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failure(context.getString(R.string.txt_error_reset_password));
            }
        });
        addToRequest(request);
    }

    /**
     *  Get User Profile
     *
     * @param callback  get user callback (see {@link APIManager.UserRequestCallback})
     */
    public void getMe(final UserRequestCallback callback) {
        // Without a token, nothing is queued and the error callback fires at once on the calling
        // thread.
        if (auth.isAuthenticated()) {
            Request<User> request = new GsonRequest<>(
                    Request.Method.GET,
                    Url.ME_URL,
                    getAuthHeader(), null, new TypeToken<User>() {},
                    new Response.Listener<User>() {

                        @Override
                        public void onResponse(User user) {
                            // The user is cached in auth before the callback runs; getT1CPoints
                            // later reads this cache to decide whose points to store.
                            auth.setUser(user);
                            callback.onUserResponseCallback(user);
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.onErrorUserResponseCallback(error);
                }
            });
            addToRequest(request);
        } else {
            // Fixed English message, not taken from string resources.
            callback.onErrorUserResponseCallback(new VolleyError("You don't have login"));
        }
    }

    /**
     * Fetches the T1C balance and writes it onto the cached user's row in the database.
     */
    public void getT1CPoints(final VolleyResponseCallback completionHandler) {
        Request<BalancePoints> request = new GsonRequest<>(
                Request.Method.GET,
                Url.ME_T1C_URL,
                getAuthHeader(), null, new TypeToken<BalancePoints>() {},
                new Response.Listener<BalancePoints>() {

                    @Override
                    public void onResponse(BalancePoints balancePoints) {
                        // The user comes from auth's cache, filled by getMe, not from this
                        // response.
                        User user = auth.getUser();
                        if (user != null) {
                            DatabaseManager.getInstance(context).setUserT1CPoints(user.getId(), balancePoints.getT1CPoints());
                            completionHandler.success();
                        } else {
                            // With no cached user, a synthetic 401 response is wrapped in the
                            // error, so callers can handle it like an unauthorized reply.
                            completionHandler.failure(new VolleyError(new NetworkResponse(401, null, null, true)));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                completionHandler.failure(error);
            }
        });
        addToRequest(request);
    }


    /**
     * Request Points with Check In
     *
     * @param latLng    user location
     * @param callback  checkin callback (see {@link th.co.wellatix.manager.webservice.APIManager.CheckInRequestCallback})
     *
     * @serverResponse success: {@code true} | response: {branch: {@link th.co.wellatix.model.Store}, points: {@code int}}
     */
    @Deprecated
    public void requestPointsWithCheckIn(LatLng latLng, final CheckInRequestCallback callback) {
        // Type "1" selects the check-in variant on the shared points endpoint; the location is
        // sent as "lat,lng".
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("location", latLng.latitude + "," + latLng.longitude);
        // Signed-out callers get an immediate failure and nothing is queued.
        if (!auth.isAuthenticated()) {
            callback.failure(new VolleyError("You don't have login"));
        }
        else
        {
            // Unlike the header-based calls, this endpoint takes the token as a query parameter.
            params.put("auth_token", auth.getAccessToken());
            String url = Url.generateGetUrl(Url.POINTS_URL, params);
            Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getBoolean("success")) {
                                    JSONObject responseJson = response.getJSONObject("response");
                                    // The branch object is turned into a Store by
                                    // JSONParsingHelper; the points are read from the same
                                    // response object.
                                    Store store = JSONParsingHelper.parseStore(responseJson.getJSONObject("branch"));
                                    callback.success(store, responseJson.getInt("points"));
                                } else {
                                    String responseString = response.getString("response");
                                    // This is an exact text match. Only this server message is
                                    // swapped for a localized one; any other message is shown
                                    // verbatim.
                                    if (responseString.equals("Branch out of range")) {
                                        callback.failure(new VolleyError(context.getString(R.string.error_branch_out_of_range)));
                                    } else {
                                        callback.failure(new VolleyError(response.getString("response")));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A missing key or a wrong type anywhere in the reply maps to one
                                // parse-error message.
                                callback.failure(new VolleyError(context.getString(R.string.error_parse_json)));
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Transport errors are reduced to the generic connection message.
                    callback.failure(new VolleyError(context.getString(R.string.error_internet_connection_message)));
                }
            });
            addToRequest(request);
        }
    }

    /**
     * Request Points with Connected Wifi
     *
     * @param latLng   user location
     * @param callback connect wifi callback (see {@link APIManager.ConnectWifiRequestCallback})
     *
     * @serverResponse success: {@code true} | response: {branch: {@link th.co.wellatix.model.Store}, points: {@code int}}
     */
    @Deprecated
    public void requestPointsWithConnectedWifi(LatLng latLng, final ConnectWifiRequestCallback callback) {
        // Type "2" on the same endpoint; otherwise this mirrors the check-in call, minus the
        // out-of-range message mapping.
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("location", latLng.latitude + "," + latLng.longitude);
        if (!auth.isAuthenticated()) {
            callback.failure(new VolleyError("You don't have login"));
        }
        else
        {
            params.put("auth_token", auth.getAccessToken());
            String url = Url.generateGetUrl(Url.POINTS_URL, params);
            Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getBoolean("success")) {
                                    JSONObject responseJson = response.getJSONObject("response");
                                    Store store = JSONParsingHelper.parseStore(responseJson.getJSONObject("branch"));
                                    callback.success(store, responseJson.getInt("points"));
                                } else {
                                    callback.failure(new VolleyError(response.getString("response")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.failure(new VolleyError(context.getString(R.string.error_parse_json)));
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.failure(new VolleyError(context.getString(R.string.error_internet_connection_message)));
                }
            });
            // getInstance returns this same singleton, so this is the same as calling addToRequest
            // directly.
            getInstance(context).addToRequest(request);
        }
    }

    @Deprecated
    public void requestPointsWithShare(final PointsRequestCallback callback) {
        // Share claims send only type "3" and no location.
        Map<String, String> params = new HashMap<>();
        params.put("type", "3");
        requestPoints(params, callback);
    }

    @Deprecated
    private void requestPoints(Map<String, String> params, final PointsRequestCallback callback) {
        if (!auth.isAuthenticated()) {
            callback.onErrorPointsResponseCallback(new VolleyError("You don't have login"));
        }
        else
        {
            params.put("auth_token", auth.getAccessToken());
            String url = Url.generateGetUrl(Url.POINTS_URL, params);
            Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getBoolean("success")) {
                                    JSONObject responseJson = response.getJSONObject("response");
                                    callback.onPointsResponseCallback( responseJson.getInt("points"));
                                } else if (response.getString("response").equals("Already checked in this week")) {
                                    callback.onErrorPointsResponseCallback(new VolleyError(context.getString(R.string.error_already_checked_in_this_week)));
                                } else {
                                    callback.onErrorPointsResponseCallback(new VolleyError(response.getString("response")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onErrorPointsResponseCallback(new VolleyError(context.getString(R.string.error_parse_json)));
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.onErrorPointsResponseCallback(new VolleyError(context.getString(R.string.error_internet_connection_message)));
                }
            });
            getInstance(context).addToRequest(request);
        }
    }


    /**
     * Registers the given token with the platform value "fcm" for the signed-in account;
     * signed-out callers fail at once.
     */
    public void getRegisterDevice(String fcmToken, final RegisterDeviceCallback callback) {
        if (!auth.isAuthenticated()) {
            callback.failure(new VolleyError("You don't have login"));
        }
        else
        {
            Map<String, String> params = new HashMap<>();
            params.put("token", fcmToken);
            params.put("platform", "fcm");
            params.put("auth_token", auth.getAccessToken());
            // Sent as a GET, so the device token and auth_token both travel in the query string.
            String url = Url.generateGetUrl(Url.REGISTER_DEVICE_URL, params);
            Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getBoolean("success")) {
                                    callback.success();
                                } else {
                                    callback.failure(new VolleyError(response.getString("response")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed reply reports the JSON exception's message.
                                callback.failure(new VolleyError(e.getLocalizedMessage()));
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.failure(error);
                }
            });
            addToRequest(request);
        }
    }

    /**
     * Counterpart of getRegisterDevice: it sends the same token and auth_token but no platform
     * value.
     */
    public void requestUnRegisterDevice(String fcmToken, final RegisterDeviceCallback callback) {
        if (!auth.isAuthenticated()) {
            callback.failure(new VolleyError("You don't have login"));
        }
        else
        {
            Map<String, String> params = new HashMap<>();
            params.put("token", fcmToken);
            params.put("auth_token", auth.getAccessToken());
            String url = Url.generateGetUrl(Url.UNREGISTER_DEVICE_URL, params);
            Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getBoolean("success")) {
                                    callback.success();
                                } else {
                                    callback.failure(new VolleyError(response.getString("response")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.failure(new VolleyError(e.getLocalizedMessage()));
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.failure(error);
                }
            });
            addToRequest(request);
        }
    }

    /**
     * Request Current Reward Campaign
     *
     * @param callback current reward campaign callback (see {@link APIManager.RewardCampaignCallback})
     */
    @Deprecated
    public void requestCurrentRewardCampaign(final RewardCampaignCallback callback) {
        // No auth data is sent, so this call works while signed out.
        String url = Url.generateGetUrl(Url.CURRENT_REWARD_CAMPAIGN_URL, null);
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getBoolean("success")) {
                                // The whole reply, not just its response field, is handed to the
                                // parser.
                                RewardCampaign rewardCampaign = JSONParsingHelper.parseRewardCampaign(response);
                                callback.success(rewardCampaign);
                            } else {
                                callback.failure(new VolleyError(response.getString("response")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.failure(new VolleyError(e.getLocalizedMessage()));
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is logged, then forwarded unchanged.
                error.printStackTrace();
                callback.failure(error);
            }
        });
        addToRequest(request);
    }

    /**
     * Request Previous Reward Campaign
     *
     * @param callback previous reward campaign callback (see {@link APIManager.RewardCampaignCallback})
     */
    @Deprecated
    public void requestPreviousRewardCampaign(final RewardCampaignCallback callback) {
        // Same shape as the current-campaign call, pointed at the previous campaign.
        String url = Url.generateGetUrl(Url.PREVIOUS_REWARD_CAMPAIGN_URL, null);
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getBoolean("success")) {
                                RewardCampaign rewardCampaign = JSONParsingHelper.parseRewardCampaign(response);
                                callback.success(rewardCampaign);
                            } else {
                                callback.failure(new VolleyError(response.getString("response")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.failure(new VolleyError(e.getLocalizedMessage()));
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                callback.failure(error);
            }
        });
        addToRequest(request);
    }

    // Redeem

    public void getRedeemItems(final VolleyResponseCallback completionHandler) {
        // Same cache-or-fetch flow as the other list calls.
        final String url = Url.generateGetUrl(Url.REDEEM_ITEMS_URL, null);
        if (DatabaseManager.getInstance(context).validCacheEndpoint(url)) {

            completionHandler.success();
        }
        else {
            Request<ArrayList<RedeemItem>> request = new GsonRequest<>(
                    Request.Method.GET,
                    url, null, null, new TypeToken<ArrayList<RedeemItem>>() {},
                    new Response.Listener<ArrayList<RedeemItem>>() {

                        @Override
                        public void onResponse(ArrayList<RedeemItem> items) {
                            DatabaseManager.getInstance(context).saveCacheEndpoint(url, new Date());
                            // postRedeemItem later looks items up by id in the data written here.
                            DatabaseManager.getInstance(context).updateRedeemItems(items);
                            completionHandler.success();
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    completionHandler.failure(error);
                }
            });
            addToRequest(request);
        }
    }


    /**
     * Posts a redemption of one item and returns the server's receipt, with the locally stored
     * item attached.
     */
    public void postRedeemItem(int redeemItemId, int balancePoints, String customerAddress, final VolleyResultResponseCallback<RedeemReceipt> completionHandler) {
        // Example: id 42 fills the %d placeholder, giving a path ending in /redeem/items/42. This
        // URL skips generateGetUrl, so it carries no lang parameter.
        String url = String.format(Locale.getDefault(), Url.POST_REDEEM_ITEM_URL, redeemItemId);
        HashMap<String, String> bodyParams = new HashMap<>();
        // Points are sent as decimal text, so 1500 becomes "1500"; contact carries the address
        // string as given.
        bodyParams.put("balance", Integer.toString(balancePoints));
        bodyParams.put("contact", customerAddress);

        Request<RedeemReceipt> request = new GsonRequest<>(
                Request.Method.POST,
                url,
                getAuthHeader(), bodyParams, new TypeToken<RedeemReceipt>() {},
                new Response.Listener<RedeemReceipt>() {

                    @Override
                    public void onResponse(RedeemReceipt redeemReceipt) {
                        // The item is attached from the local database by the receipt's item id,
                        // so it reflects whatever getRedeemItems last stored.
                        RedeemItem item =  DatabaseManager.getInstance(context).getRedeemItem(redeemReceipt.getRedeemItemId());
                        redeemReceipt.setRedeemItem(item);
                        // The receipt is saved before success fires, so the stored receipts
                        // already include it when the caller reacts.
                        DatabaseManager.getInstance(context).saveRedeemReceipt(redeemReceipt);
                        completionHandler.success(redeemReceipt);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                completionHandler.failure(error);
            }
        });
        addToRequest(request);
    }

    /**
     * Always goes to the network; receipts have no cache check.
     */
    public void getRedeemReceipts(final VolleyResponseCallback completionHandler) {
        String url = Url.generateGetUrl(Url.GET_REDEEM_RECEIPTS, null);
        Request<List<RedeemReceipt>> request = new GsonRequest<>(
                Request.Method.GET,
                url, getAuthHeader(), null, new TypeToken<List<RedeemReceipt>>() {},
                new Response.Listener<List<RedeemReceipt>>() {

                    @Override
                    public void onResponse(List<RedeemReceipt> redeemReceipts) {
                        DatabaseManager db = DatabaseManager.getInstance(context);
                        // History is cleared before the loop, so after success only this reply's
                        // receipts have been saved on top of it; an empty reply just clears.
                        db.clearHistoryRedeemReceipts();
                        for (RedeemReceipt redeemReceipt : redeemReceipts) {
                            db.saveRedeemReceipt(redeemReceipt);
                        }
                        completionHandler.success();
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                completionHandler.failure(error);
            }
        });
        addToRequest(request);
    }

    /*
     * end Redeem
     */

    private HashMap<String, String> getAuthHeader() {
        // Returns null rather than an empty map when signed out; when signed in, the map holds
        // only x-auth-token.
        HashMap<String, String> params = null;
        if (auth.isAuthenticated()) {
            params = new HashMap<>();
            params.put("x-auth-token", auth.getAccessToken());
        }

        return params;
    }



    /**
     * Loads adverts of type "redeem" and stores them through storeAdverts; there is no cache
     * check.
     */
    public void getAdvertsRedeem(final VolleyResponseCallback completionHandler) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "redeem");
        String url = Url.generateGetUrl(Url.ADVERTS_URL, params);

        Request<List<Adverts>> request = new GsonRequest<>(
                Request.Method.GET,
                url, getAuthHeader(), null, new TypeToken<List<Adverts>>() {},
                new Response.Listener<List<Adverts>>() {

                    @Override
                    public void onResponse(List<Adverts> adverts) {
                        DatabaseManager db = DatabaseManager.getInstance(context);
                        db.storeAdverts(adverts);
                        completionHandler.success();
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                completionHandler.failure(error);
            }
        });

        addToRequest(request);
    }

    /**
     * Result of the campaign calls, with the campaign already parsed.
     */
    public interface RewardCampaignCallback {
        void success(RewardCampaign rewardCampaign);
        void failure(VolleyError error);
    }

    /**
     * Shared by the device register and unregister calls; success carries no data.
     */
    public interface RegisterDeviceCallback {
        void success();
        void failure(VolleyError error);
    }

    /**
     * Receives the access token and the numeric user id after auth has stored them.
     */
    public interface AuthRequestCallback {
        void onAuthResponseCallback(String token, int userId);
        void onErrorAuthResponseCallback(VolleyError error);
    }

    /**
     * Check-in result: the branch parsed from the reply plus the points it carried.
     */
    public interface CheckInRequestCallback {
        void success(Store store, int points);
        void failure(VolleyError error);
    }

    /**
     * Same shape as CheckInRequestCallback, used by the wifi path.
     */
    public interface ConnectWifiRequestCallback {
        void success(Store store, int points);
        void failure(VolleyError error);
    }

    /**
     * Carries only the points count; used by share claims through requestPoints.
     */
    public interface PointsRequestCallback {
        void onPointsResponseCallback(int points);
        void onErrorPointsResponseCallback(VolleyError error);
    }

    /**
     * Both paths carry a display message rather than an error object.
     */
    public interface ResetPasswordCallback {
        void success(String message);
        void failure(String message);
    }

    /**
     * Success gives the freshly fetched User, already cached in auth.
     */
    public interface UserRequestCallback {
        void onUserResponseCallback(User user);
        void onErrorUserResponseCallback(VolleyError error);
    }

    /**
     * Endpoint constants plus the helper that appends query parameters; only POST_REDEEM_ITEM_URL
     * holds a format placeholder.
     */
    public static class Url {

        public static final String PROMOTIONS_URL = "https://api.retail.example/api/v1/promotions";
        public static final String PRODUCTS_URL = "https://api.retail.example/api/v1/products";
        public static final String STORE_URL = "https://api.retail.example/api/v1/branches";
        public static final String REGISTER_URL = "https://api.retail.example/api/v1/register";
        public static final String ME_URL = "https://api.retail.example/api/v1/me";

        public static final String ME_T1C_URL = "https://api.retail.example/api/v1/me/t1c";

        public static final String AUTH_URL = "https://api.retail.example/api/v1/auth";
        public static final String POINTS_URL = "https://api.retail.example/api/v1/points";
        public static final String CURRENT_REWARD_CAMPAIGN_URL = "https://api.retail.example/api/v1/rewards/current";
        public static final String PREVIOUS_REWARD_CAMPAIGN_URL = "https://api.retail.example/api/v1/rewards/previous";
        public static final String REDEEM_ITEMS_URL = "https://api.retail.example/api/v1/redeem/items";
        public static final String POST_REDEEM_ITEM_URL = "https://api.retail.example/api/v1/redeem/items/%d";
        public static final String GET_REDEEM_RECEIPTS = "https://api.retail.example/api/v1/redeem/receipts";
        public static final String RESET_PASSWORD = "https://api.retail.example/api/v1/resetpassword";
        public static final String REGISTER_DEVICE_URL = "https://api.retail.example/api/v1/device/register";
        public static final String UNREGISTER_DEVICE_URL = "https://api.retail.example/api/v1/device/unregister";
        public static final String ADVERTS_URL = "https://api.retail.example/api/v1/adverts";



        /**
         * Builds base?key=value&... with lang always added. The result therefore has at least one
         * parameter, and the last character removed is always a trailing '&'.
         */
        private static String generateGetUrl(String url, Map<String, String> params) {
            // A null map is replaced by a fresh one, so lang can still be added.
            if (params == null) {
                params = new HashMap<>();
            }

            String newUrl = url + "?";
            // Written into the caller's map, so a map passed in gains or overwrites a lang entry.
            params.put("lang", LANG);
            // HashMap iteration order is unspecified, so parameter order in the URL is not fixed.
            // Example: {email: "a b@c"} with LANG "en" gives ?email=a+b%40c&lang=en or the same
            // pairs swapped.
            for (Map.Entry<String, String> param : params.entrySet()) {
                newUrl = newUrl + param.getKey() + "=" + encode(param.getValue()) + "&";
            }
            // Drops the '&' left after the last pair.
            return newUrl.substring(0, newUrl.length() -1);
        }

        // Percent-encodes a query value so characters like '&', '=' or '+' stay inside it
        private static String encode(String value) {
            // A null value returns null, and the string concatenation in generateGetUrl then
            // writes the text "null".
            if (value == null) {
                return null;
            }
            try {
                // Form encoding: a space becomes '+', '@' becomes %40 and ',' becomes %2C, while
                // letters, digits, '.', '-', '*' and '_' stay as they are.
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this fallback to the raw value is not
                // reached in practice.
                return value;
            }
        }
    }
}
