/*
 * Drives the device-token registration and log out flows of a signed-in app, then reads the
 * results back from StubServer. Each check signs in with AppTestCase.signIn, then causes a
 * registration in one of two ways: it resumes MainActivity, or it starts
 * CFMFirebaseInstanceIDService with startCommand. It then waits until StubServer.deviceTokens
 * lists the token. The devices helper edits the member's record under the StubServer lock to make
 * registrations fail with a server error, and StubServer.reset drops the session so the next
 * registration is rejected with a 401.
 */
package th.co.wellatix.activity;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.StubServer;
import th.co.wellatix.AppTestCase;
import th.co.wellatix.manager.database.DatabaseManager;
import th.co.wellatix.manager.fcm.CFMFirebaseInstanceIDService;
import th.co.wellatix.manager.webservice.APIAuthentication;
import th.co.wellatix.manager.webservice.APIManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Push registration and log out. */
public class AccountTest extends AppTestCase {

    @Test
    public void signedInResumeAndTokenRefreshRegisterTheDeviceAndA401LogsOut() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        signIn(EMAIL, PASSWORD);
        // MainActivity was set up before signing in, so this resume is the first one that happens
        // with a session.
        controller.pause().resume();
        String token = FirebaseInstanceId.getInstance().getToken();
        waitUntil(() -> StubServer.deviceTokens(EMAIL).contains(token));

        // Starting the instance-ID service acts as a token refresh, and the token read after it is
        // the one expected on StubServer.
        Robolectric.buildService(CFMFirebaseInstanceIDService.class).create().startCommand(0, 1);
        String refreshed = FirebaseInstanceId.getInstance().getToken();
        waitUntil(() -> StubServer.deviceTokens(EMAIL).contains(refreshed));

        StubServer.reset(); // the session's token is no longer known: the next register gets a 401
        Robolectric.buildService(CFMFirebaseInstanceIDService.class).create().startCommand(0, 2);
        APIAuthentication auth = APIAuthentication.getInstance(controller.get());
        // isAuthenticated turning false shows the 401 from the registration was handled as a log
        // out.
        waitUntil(() -> !auth.isAuthenticated());
    }

    @Test
    public void aFailedRegistrationAndARefreshedTokenAreSentOnTheNextResume() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        signIn(EMAIL, PASSWORD);
        int[] registers = {0};
        // Counts every finished request whose URL contains /device/register, whether it failed or
        // not, so a failed attempt can be waited for too.
        APIManager.getInstance(controller.get()).getRequestQueue().addRequestFinishedListener(
                request -> registers[0] += request.getUrl().contains("/device/register") ? 1 : 0);
        devices(new JsonPrimitive("down"));
        controller.pause().resume();
        // The first resume fails, which brings the count to 1. The devices list is then restored,
        // and the token appears only after the second resume, which shows the failed registration
        // was retried.
        waitUntil(() -> registers[0] == 1);
        devices(new JsonArray());
        controller.pause().resume();
        String token = FirebaseInstanceId.getInstance().getToken();
        waitUntil(() -> StubServer.deviceTokens(EMAIL).contains(token));

        devices(new JsonPrimitive("down"));
        Robolectric.buildService(CFMFirebaseInstanceIDService.class).create().startCommand(0, 1);
        // The count reaches 3 here: the failed resume, the retried resume, and this failed
        // refresh. The next resume must then send the refreshed token.
        waitUntil(() -> registers[0] == 3);
        devices(new JsonArray());
        controller.pause().resume();
        String refreshed = FirebaseInstanceId.getInstance().getToken();
        waitUntil(() -> StubServer.deviceTokens(EMAIL).contains(refreshed));
    }

    /** Sets the member's devices on the stand-in: anything but a list fails a registration with a server error. */
    private static void devices(JsonElement devices) throws Exception {
        // Holding the class lock keeps StubServer from reading the members while one member's
        // devices field is replaced.
        synchronized (StubServer.class) {
            for (JsonElement member : server().getAsJsonArray("members")) {
                if (EMAIL.equals(member.getAsJsonObject().get("email").getAsString())) {
                    member.getAsJsonObject().add("devices", devices);
                }
            }
        }
    }

    @Test
    public void logoutUnregistersClearsDataAndRestartsMainActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int userId = signIn(EMAIL, PASSWORD).getId();
        Robolectric.buildService(CFMFirebaseInstanceIDService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        waitUntil(() -> StubServer.deviceTokens(EMAIL).contains(token));
        APIAuthentication auth = APIAuthentication.getInstance(main);
        // An address is stored first so that the later check can see log out reset it to an empty
        // string.
        auth.setAddressOfUser("1 Main Road");

        auth.logout();
        // The checks below run only once logout has made MainActivity finish.
        waitUntil(main::isFinishing);

        assertFalse(StubServer.deviceTokens(EMAIL).contains(token));
        assertFalse(auth.isAuthenticated());
        assertNull(DatabaseManager.getInstance(main).getUser(userId));
        assertEquals("", auth.getAddressOfUser());
        // Log out starts a fresh MainActivity from the screen that was open, so the intent is read
        // from that screen's shadow.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void aRejectedRegistrationWithNoScreenOpenLogsOutAndStartsMainActivity() {
        signIn(EMAIL, PASSWORD);
        StubServer.reset(); // the session's token is no longer known: the next register gets a 401
        Robolectric.buildService(CFMFirebaseInstanceIDService.class).create().startCommand(0, 1);
        APIAuthentication auth = APIAuthentication.getInstance(RuntimeEnvironment.getApplication());
        waitUntil(() -> !auth.isAuthenticated());
        // With no activity built, the restart is started from the application, so it is read from
        // the application's shadow.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void logoutWhileOfflineStillClearsTheSession() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(EMAIL, PASSWORD);
        APIAuthentication auth = APIAuthentication.getInstance(main);
        // Routing HTTPS through a proxy on port 1 of the local host makes every request fail to
        // connect.
        System.setProperty("https.proxyHost", "127.0.0.1"); // no proxy listens there: the device is offline
        System.setProperty("https.proxyPort", "1");
        try {
            auth.logout();
            waitUntil(main::isFinishing);
        } finally {
            // The properties are cleared in finally, so later tests in the same JVM connect
            // normally even if the wait times out.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertFalse(auth.isAuthenticated());
    }
}
