/*
 * Drives the real launch path. The test asserts the Application is MyApp and starts a local HTTP
 * server for the promo files on the port named in api_base_url. It then builds whichever activity
 * the manifest's launch intent names and follows the intent that activity starts. Real time and
 * looper time are advanced together, so network threads and main-thread delays both progress.
 */
package torvenor.personal.StikersM;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import promo.PromoServer;

/**
 * The start: MyApp, then the launcher activity from the manifest, with the promo stand-in up; the
 * splash's 3 s pass and the screen it lands on is written to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {
    @Test
    public void launcherStartsSplashThenStartScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApp);
        // The server listens where the app's Retrofit client, built from the same resource, sends
        // its requests.
        int port = Uri.parse(app.getString(R.string.api_base_url)).getPort();
        HttpServer server = PromoServer.start(port, new File("stubs/promo/files"));
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
            // 30 tenths, which is past the splash delay.
            run(30);
            assertTrue(splash.isFinishing());
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity start = Robolectric.buildActivity(activityClass(next), next).setup().get();
            assertEquals(StartActivity.class, start.getClass());
            // A non-empty StartData entry shows the promo fetch reached the server and was cached.
            assertFalse(SplashActivity.sharedPrefs.getString("StartData", "").isEmpty());
            run(20);
            View root = start.getWindow().getDecorView();
            // Under the w360dp-h640dp-xhdpi qualifiers the density is 2.0, so a full-screen decor
            // view gives a 720 by 1280 px bitmap.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            File png = new File("target/start-screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            assertTrue(png.length() > 0);
        } finally {
            // Stopping with delay 0 frees the port at once, also when an assertion failed.
            server.stop(0);
        }
    }

    /** Lets tenths of a second pass, in real time for the network and on the main looper. */
    private static void run(int tenths) throws InterruptedException {
        for (int i = 0; i < tenths; i++) {
            // The sleep gives network threads real time, while idleFor moves the paused main
            // looper's clock by the same 100 ms.
            Thread.sleep(100);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class isn't an Activity.
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }
}
