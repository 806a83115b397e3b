// Stand-in for Google Play services' analytics Tracker (not available off a real device); each hit
// is written to android.util.Log together with the fields set on the tracker.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private static final String TAG = "Analytics";

    private final Map<String, String> fields = new LinkedHashMap<>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    /** A null value clears the field. */
    public void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>(fields);
        hit.putAll(params);
        Log.i(TAG, "hit " + hit);
    }
}
