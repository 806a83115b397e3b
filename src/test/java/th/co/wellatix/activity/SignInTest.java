/*
 * Covers SignInActivity and the registration request, with StubServer answering. enter builds a
 * new SignInActivity, fills both fields and presses the enter button. Success shows as the screen
 * finishing with a session set, and failures as the latest alert message, which is compared with
 * the app's strings. The registration check takes the queued request out of the queue before it is
 * sent and inspects it.
 */
package th.co.wellatix.activity;

import android.widget.EditText;

import com.android.volley.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import th.co.wellatix.AppTestCase;
import th.co.wellatix.R;
import th.co.wellatix.manager.webservice.APIAuthentication;
import th.co.wellatix.manager.webservice.APIManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sign in with email and password, and its error dialogs. */
public class SignInTest extends AppTestCase {

    private SignInActivity enter(String email, String password) {
        SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);
        ((EditText) activity.findViewById(R.id.edit_login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edit_login_password)).setText(password);
        activity.findViewById(R.id.btn_enter).performClick();
        return activity;
    }

    @Test
    public void memberSignsInAndTheScreenCloses() {
        SignInActivity activity = enter(EMAIL, PASSWORD);
        waitUntil(activity::isFinishing);

        APIAuthentication auth = APIAuthentication.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(auth.isAuthenticated());
        assertEquals(EMAIL, auth.getUser().getEmail());
    }

    @Test
    public void emptyFieldAndWrongPasswordShowTheirErrors() {
        enter(EMAIL, "");
        assertEquals(string(R.string.error_login_username_or_password_is_null), latestDialogMessage());

        SignInActivity activity = enter(EMAIL, "wrong");
        // The empty-field alert from the step before may still be the latest one, so the message
        // is polled until the server's rejection replaces it.
        waitUntil(() -> string(R.string.error_invalid_username_or_password).equals(latestDialogMessage()));
        assertFalse(activity.isFinishing());
        assertFalse(APIAuthentication.getInstance(activity).isAuthenticated());
    }

    @Test
    public void noAccountTracksTheStartOfARegistration() {
        Robolectric.setupActivity(SignInActivity.class).findViewById(R.id.btn_no_register).performClick();
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Analytics");
        // Only the newest entry logged under the Analytics tag is checked, for the event action
        // Registration Started.
        assertTrue(hits.get(hits.size() - 1).msg.contains("&ea=Registration Started"));
    }

    @Test
    public void registrationPostsThePasswordInTheBody() throws Exception {
        APIManager api = APIManager.getInstance(RuntimeEnvironment.getApplication());
        api.requestRegister("new@example.com", "New Member", "secret3", "1990-01-31", "TH", "0812345678", null);
        Request<?>[] sent = {null};
        // cancelAll's filter runs on each queued request, stores it in sent and returns true. The
        // request is therefore cancelled before it goes out, and the last request checked stays in
        // sent[0].
        api.getRequestQueue().cancelAll(request -> (sent[0] = request) != null);
        assertEquals(Request.Method.POST, sent[0].getMethod());
        assertFalse(sent[0].getUrl().contains("secret3"));
        // The body is form-encoded, so the password appears as password=secret3 in the body and
        // not in the URL.
        assertTrue(new String(sent[0].getBody(), "UTF-8").contains("password=secret3"));
    }

    private static String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }
}
