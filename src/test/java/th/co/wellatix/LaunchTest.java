/*
 * Checks the app's start path and its first permission request on Robolectric. The launcher intent
 * resolves to SplashScreen, and the intent that SplashScreen starts is used to build MainActivity,
 * whose tab strip is then read. A second check keeps the permission request MainActivity makes
 * during setup. It then makes the package manager report that a rationale should be shown, resumes
 * MainActivity, and checks that this request is still the last one.
 */
package th.co.wellatix;

import android.Manifest;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import th.co.wellatix.activity.MainActivity;
import th.co.wellatix.activity.SplashScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The launcher opens MainActivity with its five tabs. */
public class LaunchTest extends AppTestCase {

    @Test
    public void launcherOpensMainActivityWithFiveTabsInOrder() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("th.co.wellatix");
        // Confirms the manifest's launcher entry before any screen is built, so a changed launcher
        // fails here and not later in a lookup.
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        // Robolectric does not follow the start by itself, so the intent SplashScreen started is
        // taken from its shadow and used to build MainActivity, which keeps any extras it carries.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tablayout);
        String[] titles = {"Redeem", "Promotions", "Stores", "Products", "More"};
        // The count is checked before the loop so that a missing tab fails here clearly, instead
        // of getTabAt returning null inside the loop.
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            // Each tab shows a custom TextView, so the title is read from that view and not from
            // the tab's own text.
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        }
    }

    @Test
    public void deniedPermissionsAreNotAskedForAgainOnResume() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(main.get()).getLastRequestedPermission();
        // Only the first permission of the request is checked.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        for (String permission : new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}) {
            // as the device answers once the member has denied it
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        main.pause().resume();
        // assertSame compares object identity, and any new requestPermissions call on resume would
        // have replaced the recorded request with a new object.
        assertSame(asked, shadowOf(main.get()).getLastRequestedPermission());
    }
}
