// Stand-in for the Facebook SDK's FacebookDialog (its share dialog needs the Facebook app, which no
// machine here has): ShareActivity plays the Facebook app. present() starts it for a result with
// what is to be shared, and handleActivityResult turns its answer into the Callback.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.FacebookException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class FacebookDialog {
    static final String EXTRA_CALL_ID = "com.facebook.widget.callId";
    static final String EXTRA_LINK = "com.facebook.widget.link";
    static final String EXTRA_PHOTOS = "com.facebook.widget.photos";
    static final String EXTRA_ERROR = "com.facebook.widget.error";
    static final String COMPLETION_GESTURE = "completionGesture";
    private static final int REQUEST_CODE = 0xFB5A;

    private final Activity activity;
    private final Intent intent;

    private FacebookDialog(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    /** True when the share app (ShareActivity) is installed, i.e. declared in the manifest. */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return new Intent(context, ShareActivity.class).resolveActivity(context.getPackageManager()) != null;
    }

    /** "post" when the share was posted, "cancel" when the user backed out. */
    public static String getNativeDialogCompletionGesture(Bundle result) {
        return result.getString(COMPLETION_GESTURE);
    }

    public PendingCall present() {
        PendingCall call = new PendingCall();
        intent.putExtra(EXTRA_CALL_ID, call.callId.toString());
        activity.startActivityForResult(intent, call.requestCode);
        return call;
    }

    /**
     * Used by UiLifecycleHelper: passes a result meant for the call to the callback and returns
     * true, or returns false for any other result.
     */
    public static boolean handleActivityResult(PendingCall call, int requestCode, int resultCode, Intent data,
                                               Callback callback) {
        if (call == null || requestCode != call.requestCode) {
            return false;
        }
        Bundle result = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
        String callId = result.getString(EXTRA_CALL_ID);
        if (callId != null && !callId.equals(call.callId.toString())) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            result.putString(COMPLETION_GESTURE, "cancel");
            callback.onComplete(call, result);
        } else if (result.containsKey(EXTRA_ERROR)) {
            callback.onError(call, new FacebookException(result.getString(EXTRA_ERROR)), result);
        } else {
            callback.onComplete(call, result);
        }
        return true;
    }

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    /** One presented dialog, waiting for its result. */
    public static class PendingCall implements Serializable {
        private final UUID callId = UUID.randomUUID();
        private final int requestCode = REQUEST_CODE;
    }

    abstract static class Builder {
        final Activity activity;
        final Intent intent;

        Builder(Activity activity) {
            this.activity = activity;
            this.intent = new Intent(activity, ShareActivity.class);
        }

        public FacebookDialog build() {
            if (!canPresentShareDialog(activity)) {
                throw new FacebookException("The Facebook app is not installed");
            }
            return new FacebookDialog(activity, intent);
        }
    }

    public static class ShareDialogBuilder extends Builder {

        public ShareDialogBuilder(Activity activity) {
            super(activity);
        }

        public ShareDialogBuilder setLink(String link) {
            intent.putExtra(EXTRA_LINK, link);
            return this;
        }
    }

    public static class PhotoShareDialogBuilder extends Builder {
        private final ArrayList<Bitmap> photos = new ArrayList<>();

        public PhotoShareDialogBuilder(Activity activity) {
            super(activity);
        }

        public PhotoShareDialogBuilder addPhotos(Collection<Bitmap> photos) {
            this.photos.addAll(photos);
            intent.putParcelableArrayListExtra(EXTRA_PHOTOS, this.photos);
            return this;
        }
    }
}
