package th.co.wellatix;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.StubServer;
import th.co.wellatix.helper.AnalyticsHelper;
import th.co.wellatix.manager.database.DatabaseManager;
import th.co.wellatix.manager.webservice.APIAuthentication;
import th.co.wellatix.manager.webservice.APIManager;
import th.co.wellatix.model.User;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app against the backend stand-in: each test starts from the
 * stand-in's data, with no app singletons, stored objects or preferences left from another test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String EMAIL = "member1@example.com";
    protected static final String PASSWORD = "secret1";

    @Before
    public void startFresh() throws Exception {
        StubServer.start();
        StubServer.reset();
        for (Class<?> singleton : new Class<?>[] {APIAuthentication.class, APIManager.class,
                DatabaseManager.class, AnalyticsHelper.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Field files = Class.forName("io.realm.RealmFile").getDeclaredField("FILES");
        files.setAccessible(true);
        ((Map<?, ?>) files.get(null)).clear();
    }

    /**
     * Ends the test as the app goes away: what still shows is paused, so no timer runs on, and
     * requests still under way are cancelled, so no answer reaches the next test's screens.
     */
    @After
    public void pauseWhatShows() {
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        }
        com.android.volley.RequestQueue queue = APIManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        queue.cancelAll(request -> true);
        queue.stop(); // a request that a background task adds later is never sent
    }

    /** Runs the main looper until the condition holds, while the stand-in answers. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The backend stand-in's live data; a test changes it while holding the StubServer lock. */
    protected static JsonObject server() throws Exception {
        Field data = StubServer.class.getDeclaredField("data");
        data.setAccessible(true);
        return (JsonObject) data.get(null);
    }

    /** Signs the member in through the app's own requests, as SignInActivity does. */
    protected static User signIn(String email, String password) {
        APIManager api = APIManager.getInstance(RuntimeEnvironment.getApplication());
        final boolean[] authed = {false};
        final User[] me = {null};
        api.postLoginWithT1CAccount(email, password, new APIManager.AuthRequestCallback() {
            @Override
            public void onAuthResponseCallback(String token, int userId) {
                authed[0] = true;
            }

            @Override
            public void onErrorAuthResponseCallback(com.android.volley.VolleyError error) {
                throw new AssertionError(error);
            }
        });
        waitUntil(() -> authed[0]);
        api.getMe(new APIManager.UserRequestCallback() {
            @Override
            public void onUserResponseCallback(User user) {
                me[0] = user;
            }

            @Override
            public void onErrorUserResponseCallback(com.android.volley.VolleyError error) {
                throw new AssertionError(error);
            }
        });
        waitUntil(() -> me[0] != null);
        return me[0];
    }

    /** The message of the alert dialog shown last, once one shows. */
    protected static String latestDialogMessage() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }
}
