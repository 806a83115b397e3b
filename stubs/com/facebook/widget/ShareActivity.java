// Stand-in for the Facebook app's share screen (the Facebook SDK's share dialog needs the Facebook
// app, which no machine here has): shows what it was given and posts it at once, answering
// RESULT_OK with the "post" gesture, or with an error when it was given nothing to share. Ended
// without an answer, it gives the caller RESULT_CANCELED, a cancel.
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;

public class ShareActivity extends Activity {
    private static final String TAG = "FacebookShare";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String link = request.getStringExtra(FacebookDialog.EXTRA_LINK);
        ArrayList<Bitmap> photos = request.getParcelableArrayListExtra(FacebookDialog.EXTRA_PHOTOS);

        StringBuilder shared = new StringBuilder();
        if (link != null) {
            shared.append(link);
        }
        if (photos != null) {
            for (Bitmap photo : photos) {
                shared.append(shared.length() > 0 ? "\n" : "").append("photo ")
                        .append(photo.getWidth()).append('x').append(photo.getHeight());
            }
        }

        Intent result = new Intent().putExtra(FacebookDialog.EXTRA_CALL_ID,
                request.getStringExtra(FacebookDialog.EXTRA_CALL_ID));
        if (shared.length() == 0) {
            result.putExtra(FacebookDialog.EXTRA_ERROR, "Nothing to share");
        } else {
            TextView view = new TextView(this);
            view.setText(shared);
            setContentView(view);
            Log.i(TAG, "Posted: " + shared);
            result.putExtra(FacebookDialog.COMPLETION_GESTURE, "post");
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
