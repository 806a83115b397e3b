// Stand-in for Google Play services' AppInviteReferral (not available off a real device); the deep
// link of an invitation is the data URI of the intent that opened the app.
package com.google.android.gms.appinvite;

import android.content.Intent;

public class AppInviteReferral {

    public static boolean hasReferral(Intent intent) {
        return intent != null && intent.getData() != null;
    }

    public static String getDeepLink(Intent intent) {
        return intent.getDataString();
    }
}
