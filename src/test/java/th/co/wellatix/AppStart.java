package th.co.wellatix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import th.co.wellatix.activity.MainActivity;
import th.co.wellatix.activity.SplashScreen;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the app on Robolectric from its launcher, SplashScreen, lets
 * MainActivity come up against the backend stand-in and writes what the screen shows to
 * target/screen.png. Not a test: `mvn test` leaves it out; `-Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        backend.StubServer.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("th.co.wellatix");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Lets the answers of the backend stand-in arrive and show.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }

        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The images fade in from their first drawing on, so the screen is drawn again after it.
        root.draw(new Canvas(bitmap));
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }
}
