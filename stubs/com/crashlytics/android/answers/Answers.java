// Stand-in for Crashlytics Answers (not served on Maven Central, and a reporting service with no
// server here): each logged event is written to the Android log with its name and attributes.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logLogin(LoginEvent event) {
        log(event);
    }

    public void logCustom(CustomEvent event) {
        log(event);
    }

    public void logContentView(ContentViewEvent event) {
        log(event);
    }

    public void logPurchase(PurchaseEvent event) {
        log(event);
    }

    private void log(AnswersEvent<?> event) {
        Log.i(TAG, event.toString());
    }
}
