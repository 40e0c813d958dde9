/*
 * Robolectric tests of ad and promo behaviour across the app's screens. They cover the click
 * counter that routes NextActivity through an interstitial, the banner fallback of native-ad
 * slots, the cancelling of pushes for installed apps, and the start screen's banner slider. setUp
 * clears SplashActivity's static preference fields so no test sees another's cached handle.
 * Started activities are read from the application shadow's queue, one intent per next() call.
 */
package torvenor.personal.StikersM;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.smarteist.autoimageslider.SliderLayout;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Application app;

    /** Counts the ad path taken by NextActivity's clicks. */
    public static class Next extends NextActivity {
        int ads;

        @Override
        public void showInterstitialThen(int whereTo) {
            ads++;
            super.showInterstitialThen(whereTo);
        }
    }

    @Before
    public void setUp() {
        // Static fields survive between tests in one JVM, so they are reset before each test.
        SplashActivity.sharedPrefs = null;
        SplashActivity.prefsEditor = null;
        app = RuntimeEnvironment.getApplication();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    // the fifth counted action takes the ad path, still reaches its destination; count stops at 5.
    @Test
    public void fifthClickGoesThroughAdAndCountStopsAtFive() {
        Next a = Robolectric.buildActivity(Next.class).setup().get();
        // Drops any intent already queued, so each next() in the loop belongs to that loop's
        // click.
        next();
        for (int n = 1; n <= 6; n++) {
            a.StartClick(null);
            // Ads counted per click n: 0 for n from 1 to 4, then 1 at n 5 and 2 at n 6. So every
            // click from the fifth on takes the ad path.
            assertEquals(n < 5 ? 0 : n - 4, a.ads);
            assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
            // The stored AdClick count goes 1, 2, 3, 4, 5, 5, so it caps at five.
            assertEquals(Math.min(n, 5), SplashActivity.sharedPrefs.getInt("AdClick", 0));
        }
    }

    // every native-ad slot falls back to the banner once the native ad reports its error.
    @Test
    public void nativeAdErrorShowsBanner() {
        // SecActivity reads a folder path extra, and an empty folder under the app's files dir is
        // enough for it to start.
        File folder = new File(app.getFilesDir(), "pack");
        folder.mkdirs();
        Intent sec = new Intent(app, SecActivity.class).putExtra("folder", folder.getPath());
        Activity[] screens = {
            Robolectric.buildActivity(NextActivity.class).setup().get(),
            Robolectric.buildActivity(MainActivity.class).setup().get(),
            Robolectric.buildActivity(SecActivity.class, sec).setup().get(),
            Robolectric.buildActivity(DownStickerActivity.class).setup().get(),
            Robolectric.buildActivity(StepsActivity.class).setup().get()};
        // Runs the queued main-looper work, including the native ads' error callbacks.
        idle();
        for (Activity s : screens) {
            String n = s.getClass().getSimpleName();
            assertEquals(n, View.GONE, s.findViewById(R.id.native_banner_ad_container).getVisibility());
            assertEquals(n, View.VISIBLE, s.findViewById(R.id.adView).getVisibility());
        }
    }

    // a push for an installed package's store page is cancelled; one for another package is not.
    @Test
    public void notificationForInstalledPackageIsCancelled() {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.installed.app";
        // Registers the package with the shadow package manager so the app sees it as installed.
        shadowOf(app.getPackageManager()).installPackage(p);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager snm = shadowOf(nm);
        String store = "https://play.google.com/store/apps/details?id=";
        // The notification is posted first so the handler has something to cancel.
        nm.notify(1, new Notification());
        OneSignal.receive(new OSNotification(1, store + "com.missing.app"));
        assertNotNull(snm.getNotification(1));
        nm.notify(2, new Notification());
        OneSignal.receive(new OSNotification(2, store + "com.installed.app"));
        assertNull(snm.getNotification(2));
    }

    // one slide per cached banner; a tap opens its store page, the web page without a store app.
    @Test
    public void slideTapOpensStorePage() {
        // Caches two banner entries as JSON under StartBanner in the Prefs file, which
        // StartActivity builds its slides from.
        app.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit().putString("StartBanner",
                "[{\"packageName\":\"a.one\",\"description\":\"One\"},{\"packageName\":\"a.two\",\"description\":\"Two\"}]").commit();
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        SliderLayout slider = a.findViewById(R.id.imageSlider);
        assertEquals(2, slider.getChildCount());
        next();
        slider.getChildAt(1).performClick();
        // Without activity checking, the market: intent is recorded even though no app handles it.
        assertEquals(Uri.parse("market://details?id=a.two"), next().getData());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=a.one"));
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = "browser";
        ri.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, ri);
        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException. The market: attempt therefore fails and the https intent
        // registered above is started.
        shadowOf(app).checkActivities(true);
        slider.getChildAt(0).performClick();
        assertEquals(web.getData(), next().getData());
    }
}
