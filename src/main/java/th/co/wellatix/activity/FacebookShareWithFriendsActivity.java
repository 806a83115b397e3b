/*
 * Shares a reward campaign link through the Facebook SDK, reports the outcome to the caller and
 * then closes. onCreate checks login and share-dialog support and presents the dialog.
 * UiLifecycleHelper needs every lifecycle call forwarded so it can track the pending dialog.
 * onActivityResult routes the dialog outcome: a post requests reward points from the server, while
 * a cancel or error finishes right away. Failures return RESULT_OK with an error extra, successes
 * return RESULT_OK with a message extra, and cancels return RESULT_CANCELED.
 */
package th.co.wellatix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.VolleyError;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import th.co.wellatix.R;
import th.co.wellatix.manager.webservice.APIAuthentication;
import th.co.wellatix.manager.webservice.APIManager;
import th.co.wellatix.model.RewardCampaign;

public class FacebookShareWithFriendsActivity extends Activity {
    /**
     * Request code exposed for callers that start this screen for a result; this class does not
     * read it.
     */
    public static final int FACEBOOK_SHARE_INTENT = 321;
    private static final String TAG = "FacebookShareActivity";
    private RewardCampaign mCampaign;
    private UiLifecycleHelper mUiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing null registers no session status callback.
        mUiHelper = new UiLifecycleHelper(this, null);
        mUiHelper.onCreate(savedInstanceState);

        if (getIntent() != null) {
            // A missing extra leaves mCampaign null.
            mCampaign = getIntent().getParcelableExtra("campaign");
        }

        APIAuthentication auth = APIAuthentication.getInstance(getApplicationContext());
        // Sharing happens only for a logged-in user and only when the share dialog can be
        // presented; otherwise the screen closes with no result. A missing campaign or an empty
        // campaign share URL falls back to the fixed download link.
        if (auth.isAuthenticated()) {
            // Check dialog whether be installed or not
            if (FacebookDialog.canPresentShareDialog(this,
                    FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {

                // Publish the post using the Share Dialog
                FacebookDialog shareDialog =
                        new FacebookDialog.ShareDialogBuilder(this)
                                .setLink(
                                        mCampaign != null && ! mCampaign.getShareUrl().equals("")
                                                ? mCampaign.getShareUrl()
                                                : "http://mobile.example/download"

                                )
                                .build();
                // present() launches the share UI. Tracking the pending call lets the helper match
                // the later onActivityResult to it.
                mUiHelper.trackPendingDialogCall(shareDialog.present());
            } else {
                finish();
            }

        } else {
            Log.e(TAG, "User not logged in!");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Errors are returned under RESULT_OK with an error extra, so callers must inspect the
        // extras rather than the result code alone.
        mUiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.e(TAG, String.format("Error: %s", error.toString()));
                Intent intent = new Intent();
                intent.putExtra("error", getString(R.string.facebook_share_error));
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                String completionGesture = FacebookDialog.getNativeDialogCompletionGesture(data);
                // A null gesture means the native dialog reported none and is treated as a cancel;
                // only post earns points.
                if (null == completionGesture) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else if (completionGesture.equals("post")) {
                    getPoints();
                } else {
                    Log.i(TAG, "Cancel!");
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
    }

    private void getPoints() {
        // This progress dialog stays up until one of the two callbacks dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.loading));

        APIManager.getInstance(this).requestPointsWithShare(new APIManager.PointsRequestCallback() {
            @Override
            public void onPointsResponseCallback(int points) {
                progressDialog.dismiss();

                Log.i(TAG, "Get point success");
                Intent intent = new Intent();
                // The points count fills the format placeholder in
                // you_received_tickets_for_sharing.
                intent.putExtra("message", String.format(getString(R.string.you_received_tickets_for_sharing), points));
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onErrorPointsResponseCallback(VolleyError error) {
                progressDialog.dismiss();

                Intent intent = new Intent();
                // The Volley error text goes back under the same error key used for share
                // failures.
                intent.putExtra("error", error.getLocalizedMessage());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Forwarding each lifecycle call keeps the helper's pending-call state in step.
     * onSaveInstanceState stores that state across recreation.
     */
    @Override
    public void onResume() {
        super.onResume();
        mUiHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mUiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mUiHelper.onSaveInstanceState(outState);
    }
}
