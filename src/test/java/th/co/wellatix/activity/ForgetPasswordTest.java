/*
 * Goes from SignInActivity's forgot-password button to ForgetPasswordActivity, which is built from
 * the intent SignInActivity started. It then submits a known email and an unknown one, and each
 * time waits for the matching alert message.
 */
package th.co.wellatix.activity;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import th.co.wellatix.AppTestCase;
import th.co.wellatix.R;

/** A password reset for a known email shows the server's message, an unknown one its failure. */
public class ForgetPasswordTest extends AppTestCase {

    @Test
    public void resetShowsTheServersAnswer() {
        SignInActivity signIn = Robolectric.setupActivity(SignInActivity.class);
        signIn.findViewById(R.id.btn_forget_password).performClick();
        ForgetPasswordActivity activity = Robolectric.buildActivity(ForgetPasswordActivity.class,
                org.robolectric.Shadows.shadowOf(signIn).getNextStartedActivity()).setup().get();
        EditText email = (EditText) activity.findViewById(R.id.edit_forget_password_email);

        email.setText(EMAIL);
        activity.findViewById(R.id.btn_reset_password).performClick();
        // The message is polled in waitUntil, since an earlier alert can stay the latest one until
        // the server's answer shows its own.
        waitUntil(() -> ("A link to reset your password has been sent to " + EMAIL).equals(latestDialogMessage()));

        email.setText("nobody@example.com");
        activity.findViewById(R.id.btn_reset_password).performClick();
        waitUntil(() -> "Email not found".equals(latestDialogMessage()));
    }
}
