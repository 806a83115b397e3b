/*
 * Drives a fingerprint prompt. startListening asks the manager to authenticate with a fresh
 * CancellationSignal and shows the hint. The manager then calls back into this helper, which
 * updates the icon and status text and passes success or a real error to the Callback. Help
 * messages and failed matches show briefly, and mResetStatusRunnable, posted on the status text,
 * brings the hint back. stopListening cancels the signal and removes any pending reset.
 */
package th.co.wellatix.helper;

import android.graphics.drawable.Drawable;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import th.co.wellatix.R;

/**
 * Listens for a fingerprint and shows the state in an icon and a status text. Build one with
 * {@link FingerprintUiHelperBuilder}.
 */
public class FingerprintUiHelper extends FingerprintManagerCompat.AuthenticationCallback {

    /**
     * How long a "not recognised" message stays before the hint comes back.
     */
    private static final long ERROR_TIMEOUT_MILLIS = 1600;

    private final FingerprintManagerCompat mFingerprintManager;
    private final ImageView mIcon;
    private final TextView mStatusText;
    private final Callback mCallback;
    private final Drawable mHintIcon;

    private CancellationSignal mCancellationSignal;

    /**
     * Set when this helper cancels the signal itself, so the cancel error that follows is not
     * reported as a failure.
     */
    private boolean mSelfCancelled;

    /**
     * The constructor is private, so instances come only from the builder.
     */
    private FingerprintUiHelper(FingerprintManagerCompat fingerprintManager,
                                ImageView icon, TextView statusText, Callback callback) {
        mFingerprintManager = fingerprintManager;
        mIcon = icon;
        mStatusText = statusText;
        mCallback = callback;
        // The icon's drawable at build time is kept as the hint icon, and showHint puts it back
        // after an error.
        mHintIcon = icon.getDrawable();
    }

    public void startListening(FingerprintManagerCompat.CryptoObject cryptoObject) {
        // A new signal is made on each start, because a cancelled CancellationSignal stays
        // cancelled and cannot be reused.
        mCancellationSignal = new CancellationSignal();
        // The flag is cleared so errors from this new session are reported again.
        mSelfCancelled = false;
        mFingerprintManager.authenticate(cryptoObject, 0, mCancellationSignal, this, null);
        showHint();
    }

    public void stopListening() {
        if (mCancellationSignal != null) {
            // The flag is set before cancel(), so the cancellation error that the manager then
            // delivers is ignored.
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
        // This removes a pending hint reset so the status text does not change after listening has
        // stopped.
        mStatusText.removeCallbacks(mResetStatusRunnable);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Listening has ended, so the message stays and the hint does not come back.
        if (!mSelfCancelled) {
            // A pending reset is dropped so the hint cannot replace the error message later.
            mStatusText.removeCallbacks(mResetStatusRunnable);
            mIcon.setImageResource(R.drawable.ic_error);
            mStatusText.setText(errString);
            mCallback.onError();
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showError(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        showError(mStatusText.getResources().getString(R.string.fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        // Without this, a reset posted by an earlier failure would overwrite the success text up
        // to 1600 ms later.
        mStatusText.removeCallbacks(mResetStatusRunnable);
        mIcon.setImageResource(R.drawable.ic_complete);
        mStatusText.setText(R.string.fingerprint_success);
        mCallback.onAuthenticated();
    }

    private void showHint() {
        mIcon.setImageDrawable(mHintIcon);
        mStatusText.setText(R.string.fingerprint_hint);
    }

    /**
     * Shows the message, then the hint again after ERROR_TIMEOUT_MILLIS.
     */
    private void showError(CharSequence error) {
        mIcon.setImageResource(R.drawable.ic_error);
        mStatusText.setText(error);
        // Removing before posting means repeated errors restart the 1600 ms delay instead of
        // queuing several resets.
        mStatusText.removeCallbacks(mResetStatusRunnable);
        mStatusText.postDelayed(mResetStatusRunnable, ERROR_TIMEOUT_MILLIS);
    }

    private final Runnable mResetStatusRunnable = new Runnable() {
        @Override
        public void run() {
            showHint();
        }
    };

    public interface Callback {
        void onAuthenticated();

        void onError();
    }

    /**
     * The builder holds only the manager, so the same builder can make a helper for each icon and
     * text pair.
     */
    public static class FingerprintUiHelperBuilder {
        private final FingerprintManagerCompat mFingerprintManager;

        public FingerprintUiHelperBuilder(FingerprintManagerCompat fingerprintManager) {
            mFingerprintManager = fingerprintManager;
        }

        public FingerprintUiHelper build(ImageView icon, TextView statusText, Callback callback) {
            return new FingerprintUiHelper(mFingerprintManager, icon, statusText, callback);
        }
    }
}
