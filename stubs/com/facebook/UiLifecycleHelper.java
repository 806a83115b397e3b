// Stand-in for the Facebook SDK's UiLifecycleHelper (the SDK's share dialog needs the Facebook app,
// which no machine here has): keeps the share dialog call in progress across the activity's
// lifecycle and hands the share activity's result to the caller's FacebookDialog.Callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
    private static final String SAVED_PENDING_CALL = "com.facebook.UiLifecycleHelper.pendingCall";

    private FacebookDialog.PendingCall pendingCall;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            pendingCall = (FacebookDialog.PendingCall) savedInstanceState.getSerializable(SAVED_PENDING_CALL);
        }
    }

    // Resume, pause and destroy follow the session's state, and there is no session without sign-in.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(SAVED_PENDING_CALL, pendingCall);
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
        this.pendingCall = pendingCall;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
        if (FacebookDialog.handleActivityResult(pendingCall, requestCode, resultCode, data, callback)) {
            pendingCall = null;
        }
    }
}
