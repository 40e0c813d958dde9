/*
 * Tests the promo screens and the splash's fetch against JSON lists read from stubs/promo/files.
 * setUp seeds the Prefs file with the three lists under StartData, StartBanner and StartInte.
 * These are the keys the splash writes and the start and exit screens read. setUp also clears
 * SplashActivity's static preference fields. The helpers count JSON array entries, poll a
 * condition while running the main looper, and check the next started intent's target class or
 * store URI.
 */
package torvenor.personal.StikersM;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import okhttp3.OkHttpClient;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import promo.PromoServer;
import unnamed.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class PromoTest {
    /**
     * A relative path, so the tests must run with the module folder as working directory.
     */
    static final File FILES = new File("stubs/promo/files");
    Application app;
    SharedPreferences prefs;
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        SplashActivity.sharedPrefs = null;
        SplashActivity.prefsEditor = null;
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("Prefs", 0);
        // commit writes synchronously, so activities built afterwards already see the lists.
        prefs.edit().putString("StartData", json("start_data")).putString("StartBanner", json("start_banner"))
                .putString("StartInte", json("start_interstitials")).commit();
    }

    @After
    public void tearDown() {
        // Only the splash test starts a server, so it is null in the other tests.
        if (server != null) server.stop(0);
    }

    static String json(String name) throws Exception {
        return new String(Files.readAllBytes(new File(FILES, name + ".json").toPath()), "UTF-8");
    }

    static int count(String json) {
        // Top-level array length: a file holding three objects gives 3.
        return new Gson().fromJson(json, List.class).size();
    }

    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Up to 250 polls of 20 ms, about five seconds. Each idle runs the callbacks Retrofit has
        // posted to the main thread.
        for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // Asserting after the loop turns a timeout into a test failure.
        assertTrue(cond.getAsBoolean());
    }

    static void assertOpens(Activity a, Class<?> cls) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
    }

    static void assertMarket(Activity a, String pkg) {
        assertEquals(Uri.parse("market://details?id=" + pkg), shadowOf(a).getNextStartedActivity().getData());
    }

    static void assertWeb(Activity a, String pkg) {
        assertEquals(Uri.parse(ScreensTest.STORE + pkg), shadowOf(a).getNextStartedActivity().getData());
    }

    /** Button i (0 Rate, 1 Exit, 2 Home) of the exit card, clicked through the layout's onClick. */
    static void exitButton(Activity a, int i) {
        // exit_lay's first child is the card, and the card's second child holds the three buttons.
        ViewGroup card = (ViewGroup) ((ViewGroup) a.findViewById(R.id.exit_lay)).getChildAt(0);
        ((ViewGroup) card.getChildAt(1)).getChildAt(i).performClick();
    }

    static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void splashCachesListsKeepsOldOnFailureAndOpensStart() throws Exception {
        // Old values mark the cache, so any overwrite shows.
        prefs.edit().putString("StartData", "old").putString("StartBanner", "old").putString("StartInte", "old").commit();
        // No server is listening yet, so all three calls fail.
        SplashActivity down = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Reaches the dispatcher's thread pool through Retrofit's call factory; three completed
        // tasks means all three calls have finished.
        ThreadPoolExecutor calls = (ThreadPoolExecutor) ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher().executorService();
        waitFor(() -> calls.getCompletedTaskCount() == 3);
        // A failed call leaves the earlier cached value as it was.
        for (String k : new String[] {"StartData", "StartBanner", "StartInte"}) assertEquals("old", prefs.getString(k, ""));
        // Moves looper time past the splash delay so the splash opens the start screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertOpens(down, StartActivity.class);
        assertTrue(down.isFinishing());

        int port = Uri.parse(app.getString(R.string.api_base_url)).getPort();
        // With the server up on the api_base_url port, a second splash replaces all three entries.
        server = PromoServer.start(port, FILES);
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> !prefs.getString("StartData", "old").equals("old") && !prefs.getString("StartBanner", "old").equals("old")
                && !prefs.getString("StartInte", "old").equals("old"));
        assertTrue(prefs.getString("StartData", "").contains("com.example.promo.notes"));
        assertTrue(prefs.getString("StartBanner", "").contains("com.example.promo.camera"));
        assertTrue(prefs.getString("StartInte", "").contains("com.example.promo.fitness"));
        // The cached list has as many entries as the served file.
        assertEquals(count(json("start_data")), count(prefs.getString("StartData", "")));
    }

    @Test
    public void startOverlayOpensPickedPromoAndCloses() throws Exception {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(View.VISIBLE, vis(a, R.id.ads_lay));
        // The overlay's promo is taken at randomIndex from interList, which comes from the
        // StartInte cache, and its promo image is the one shown.
        String pkg = a.interList.get(a.randomIndex).getPackageName();
        assertTrue(prefs.getString("StartInte", "").contains("\"" + pkg + "\""));
        assertEquals(a.interList.get(a.randomIndex).getPromoImage(), a.promoImageUrl);
        a.findViewById(R.id.ads_lay).performClick();
        // A tap opens the market page but leaves the overlay up until two seconds of looper time
        // pass.
        assertMarket(a, pkg);
        assertEquals(View.VISIBLE, vis(a, R.id.ads_lay));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, vis(a, R.id.ads_lay));

        // Without a StartInte cache, the overlay still opens a fixed package's page.
        prefs.edit().remove("StartInte").commit();
        StartActivity b = Robolectric.buildActivity(StartActivity.class).setup().get();
        b.findViewById(R.id.ads_lay).performClick();
        assertMarket(b, "com.language.mykeyboard.hindi");
        // With ScreensTest.onlyHandles("https") applied, the same tap gives the web store URI
        // instead.
        ScreensTest.onlyHandles("https");
        b.findViewById(R.id.ads_lay).performClick();
        assertWeb(b, "com.language.mykeyboard.hindi");
        // The close button hides the overlay at once.
        b.findViewById(R.id.ads_close).performClick();
        assertEquals(View.GONE, vis(b, R.id.ads_lay));
    }

    @Test
    public void startGridAndSliderFollowCache() throws Exception {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Grid cells and slider slides equal the entries in the cached lists, and top1 shows while
        // banners exist.
        assertEquals(count(json("start_data")), ((GridView) a.findViewById(R.id.ad_data_lay)).getAdapter().getCount());
        assertEquals(count(json("start_banner")), ((ViewGroup) a.findViewById(R.id.imageSlider)).getChildCount());
        assertEquals(View.VISIBLE, vis(a, R.id.top1));

        // With no banner cache, the slider is empty and top1 is hidden.
        prefs.edit().remove("StartBanner").commit();
        StartActivity b = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(View.GONE, vis(b, R.id.top1));
        assertEquals(0, ((ViewGroup) b.findViewById(R.id.imageSlider)).getChildCount());
    }

    @Test
    public void startButtonBackAndExitCard() {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        View start = a.findViewById(R.id.btn_start);
        // The start button carries an animation from the time the screen is set up.
        assertNotNull(start.getAnimation());
        start.performClick();
        assertOpens(a, NextActivity.class);
        assertTrue(a.isFinishing());

        StartActivity b = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The first back only dismisses the overlay; the exit card stays hidden until the second
        // back.
        b.onBackPressed();
        assertEquals(View.GONE, vis(b, R.id.ads_lay));
        assertEquals(View.GONE, vis(b, R.id.exit_lay));
        b.onBackPressed();
        assertEquals(View.VISIBLE, vis(b, R.id.exit_lay));
        // Rate opens this app's own market page.
        exitButton(b, 0);
        assertMarket(b, app.getPackageName());
        exitButton(b, 2);
        assertOpens(b, NextActivity.class);
        // Home opens NextActivity without finishing the start screen.
        assertFalse(b.isFinishing());
        b.onBackPressed();
        assertEquals(View.GONE, vis(b, R.id.exit_lay));
        // performClick fires even with the card hidden, and Exit finishes the activity.
        exitButton(b, 1);
        assertTrue(b.isFinishing());
    }

    @Test
    public void exitScreen() throws Exception {
        ExitActivity a = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertEquals(count(json("start_data")), ((GridView) a.findViewById(R.id.ad_data_lay)).getAdapter().getCount());
        assertEquals(count(json("start_banner")), ((ViewGroup) a.findViewById(R.id.imageSlider)).getChildCount());
        TextView rate = a.findViewById(R.id.btn_start);
        // On the exit screen btn_start is relabelled Rate Us and opens this app's market page, and
        // the exit card starts hidden.
        assertEquals("Rate Us", rate.getText().toString());
        rate.performClick();
        assertMarket(a, app.getPackageName());
        assertEquals(View.GONE, vis(a, R.id.exit_lay));
        // Back toggles the card: the first press shows it and the second hides it.
        a.onBackPressed();
        assertEquals(View.VISIBLE, vis(a, R.id.exit_lay));
        a.onBackPressed();
        assertEquals(View.GONE, vis(a, R.id.exit_lay));
        exitButton(a, 2);
        assertOpens(a, NextActivity.class);
        ScreensTest.onlyHandles("https");
        // With only https handled, both the Rate Us button and the card's Rate button fall back to
        // the web store page.
        rate.performClick();
        assertWeb(a, app.getPackageName());
        exitButton(a, 0);
        assertWeb(a, app.getPackageName());
        exitButton(a, 1);
        assertTrue(a.isFinishing());
    }
}
