/*
 * Sends the trimmed email to APIManager.postResetPassword after logging the attempt to analytics.
 * It shows a progress dialog while the request runs. The success callback shows the server's
 * message through DialogHelper, and the failure callback shows it in an error dialog. Both
 * callbacks dismiss the progress dialog first.
 */
package th.co.wellatix.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import me.cafecode.lib.lollipopdialoglib.LollipopDialogFragment;

import th.co.wellatix.R;
import th.co.wellatix.WellaTixApplication;
import th.co.wellatix.dialog.DialogHelper;
import th.co.wellatix.helper.AnalyticsHelper;
import th.co.wellatix.manager.webservice.APIManager;

/**
 * Asks the server to send a password reset to the given email and shows its answer in a dialog.
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEmailEdit;

    /**
     * Kept in a field because the callbacks run after resetPassword returns and must dismiss it.
     */
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mEmailEdit = (EditText) findViewById(R.id.edit_forget_password_email);

        Button resetButton = (Button) findViewById(R.id.btn_reset_password);
        // The activity is its own listener, so onClick dispatches on the view id.
        resetButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_reset_password) {
            resetPassword();
        }
    }

    private void resetPassword() {
        String email = mEmailEdit.getText().toString().trim();
        // The event is logged before the request, so every tap is counted whether or not the reset
        // succeeds.
        AnalyticsHelper.instance((WellaTixApplication) getApplication()).trackResetPassword();

        mProgress = ProgressDialog.show(this, null, getString(R.string.please_wait));
        APIManager.getInstance(this).postResetPassword(email, new APIManager.ResetPasswordCallback() {
            @Override
            public void success(String message) {
                mProgress.dismiss();
                // Unlike the failure branch, this call is not guarded against
                // IllegalStateException.
                DialogHelper.showSuccessDialog(getSupportFragmentManager(), getString(R.string.completed), message);
            }

            @Override
            public void failure(String message) {
                mProgress.dismiss();
                try {
                    LollipopDialogFragment.errorDialog(getString(R.string.problem), message)
                            .show(getSupportFragmentManager(), "dialog");
                } catch (IllegalStateException e) {
                    // The screen was already stopped, so there is nowhere to show the answer.
                    e.printStackTrace();
                }
            }
        });
    }
}
