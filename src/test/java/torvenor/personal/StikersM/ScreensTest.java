/*
 * Drives the app's screens under Robolectric and checks, click by click, which intent each button,
 * menu item or back press starts. start builds an activity through resume and drains the main
 * looper. click presses the single view whose text equals a string resource. next, opens, views
 * and shares take the next recorded intent and check its target class, action or data. onlyHandles
 * turns on intent resolution against the fake package manager, so later checks see the web
 * fallback links or the not-found toast. setUp points SplashActivity's static preferences at the
 * app's "Prefs" file, and the rate dialog tests read and write it across several starts of
 * MainActivity.
 */
package torvenor.personal.StikersM;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Web store prefix: STORE + PKG is the link expected when no market: handler resolves, and the
     * required ending of every shared text.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=";
    static final String PKG = "torvenor.personal.StikersM";
    static final String SEARCH = "https://www.google.com/search?tbs=itp%3Aclipart%2Csur%3Afc%2Cic%3Atrans&tbm=isch&sa=1&q=funny&oq=funny";
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // SplashActivity is never started in these tests, so its static preferences and editor are
        // filled in by hand before each test; the rating and tips tests write through them.
        SplashActivity.sharedPrefs = app.getSharedPreferences("Prefs", 0);
        SplashActivity.prefsEditor = SplashActivity.sharedPrefs.edit();
    }

    private <T extends Activity> T start(Class<T> c) {
        // setup() runs the activity through create, start and resume, and the idle then runs
        // whatever those steps posted to the main looper before any assertion looks.
        T a = Robolectric.buildActivity(c).setup().get();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    private static void click(Activity a, int text) {
        String s = a.getString(text);
        ArrayList<View> v = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the string, ignoring case, so a
        // resource "Start" would also catch "Start now"; the next line keeps only exact matches,
        // and the assert demands exactly one.
        a.getWindow().getDecorView().findViewsWithText(v, s, View.FIND_VIEWS_WITH_TEXT);
        v.removeIf(x -> !s.equals(((TextView) x).getText().toString()));
        assertEquals(1, v.size());
        // performClick returns true only when a click listener ran, so a button with no listener
        // fails here.
        assertTrue(v.get(0).performClick());
    }

    private static Intent next(Activity a) {
        // getNextStartedActivity removes the intent from the queue, so successive checks read
        // intents in the order the clicks started them; null means the click started nothing.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    private static void opens(Activity a, Class<?> c) {
        assertEquals(c.getName(), next(a).getComponent().getClassName());
    }

    private static void views(Activity a, String uri) {
        Intent i = next(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(uri, i.getDataString());
    }

    private static void shares(Activity a) {
        Intent i = next(a);
        assertEquals(Intent.ACTION_SEND, i.getAction());
        // Only the ending is fixed, so the share text may carry words before the store link.
        assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE + PKG));
    }

    /** From now on only the given schemes have a handler (no store app). */
    static void onlyHandles(String... schemes) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities on, startActivity throws ActivityNotFoundException for any intent
        // that no registered activity matches, instead of only recording it; this stays on for the
        // rest of the test.
        shadowOf(app).checkActivities(true);
        ComponentName cn = new ComponentName("b", "b.Browser");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(cn);
        // An implicit startActivity adds CATEGORY_DEFAULT, so the filter must list that category
        // or it would match nothing.
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        // All schemes go into one filter, so onlyHandles("http", "https") lets web links resolve
        // while market: links now fail.
        for (String s : schemes) f.addDataScheme(s);
        pm.addIntentFilterForActivity(cn, f);
    }

    private static void menu(MainActivity a, int id) {
        // Fills a fresh RoboMenu through onCreateOptionsMenu so that findItem returns the real
        // item for the id; both calls must return true, meaning the menu was built and the
        // selection was handled.
        RoboMenu m = new RoboMenu(a);
        assertTrue(a.onCreateOptionsMenu(m));
        assertTrue(a.onOptionsItemSelected(m.findItem(id)));
    }

    @Test
    public void homeButtonsAndBack() throws Exception {
        NextActivity a = start(NextActivity.class);
        click(a, R.string.start);
        opens(a, MainActivity.class);
        click(a, R.string.tips);
        opens(a, StepsActivity.class);
        click(a, R.string.more_apps);
        views(a, "market://search?q=pub:Sample+Publisher");
        click(a, R.string.rate_us);
        views(a, STORE + PKG);
        click(a, R.string.share);
        shares(a);
        // Back on the home screen does more than finish: it opens ExitActivity.
        a.onBackPressed();
        opens(a, ExitActivity.class);
        // From here market: links have no handler, so More apps must fall back to the web
        // developer page.
        onlyHandles("http", "https");
        click(a, R.string.more_apps);
        views(a, "http://play.google.com/store/apps/developer?id=Sample+Publisher");
    }

    @Test
    public void listMenuUpAndBack() {
        MainActivity a = start(MainActivity.class);
        menu(a, R.id.search_stickers);
        opens(a, DownStickerActivity.class);
        menu(a, R.id.action_rate);
        views(a, "market://details?id=" + PKG);
        menu(a, R.id.action_share);
        shares(a);
        menu(a, R.id.action_privacy);
        views(a, "http://play.google.com/store/apps/developer?id=Example+Publisher");
        menu(a, R.id.action_more);
        views(a, "market://search?q=pub:Example+Publisher");
        // Both the Up arrow and back lead to NextActivity rather than simply finishing.
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        opens(a, NextActivity.class);
        a.onBackPressed();
        opens(a, NextActivity.class);
    }

    @Test
    public void imageSearchAndNoBrowser() throws Exception {
        MainActivity m = start(MainActivity.class);
        // Both screens stay alive in one test so that the search control on each can be checked
        // before and after the web handlers are removed.
        DownStickerActivity d = start(DownStickerActivity.class);
        m.findViewById(R.id.search).performClick();
        views(m, SEARCH);
        click(d, R.string.search);
        views(d, SEARCH);
        // Now only market: resolves, so the web search fails on both screens and each one shows
        // the activity_not_found toast.
        onlyHandles("market");
        m.findViewById(R.id.search).performClick();
        assertEquals(app.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
        // The reset keeps the second toast check from passing on the first screen's toast.
        ShadowToast.reset();
        click(d, R.string.search);
        assertEquals(app.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateDialogShowsFromSecondLaunchUntilStopped() {
        // Preference state kept between starts decides the dialog: none on the first start and
        // shown from the second. later only hides it for that start, while dontshowagain stops it
        // for good, which the final assertSame proves by finding no newer dialog.
        start(MainActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainActivity a = start(MainActivity.class);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        a.rateDialogView.findViewById(R.id.later).performClick();
        assertFalse(d.isShowing());
        a = start(MainActivity.class);
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        a.rateDialogView.findViewById(R.id.dontshowagain).performClick();
        assertFalse(d.isShowing());
        start(MainActivity.class);
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void rating() throws Exception {
        start(MainActivity.class);
        MainActivity a = start(MainActivity.class);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) a.rateDialogView.findViewById(R.id.ratingBar)).setRating(3);
        assertEquals(app.getString(R.string.rating_bad), ((TextView) a.rateDialogView.findViewById(R.id.tvContent)).getText().toString());
        // Three stars shows the rating_bad text and closes the dialog by itself within 3000 ms of
        // looper time, and no dialog follows on the next start.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(d.isShowing());
        start(MainActivity.class);
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
        // Clears dontshowagain, which kept the dialog away at the last start, so the next start
        // shows it again.
        SplashActivity.sharedPrefs.edit().putBoolean("dontshowagain", false).commit();
        a = start(MainActivity.class);
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) a.rateDialogView.findViewById(R.id.ratingBar)).setRating(4);
        // Four stars opens the store page, finishes MainActivity and closes the dialog.
        views(a, "market://details?id=" + PKG);
        assertTrue(a.isFinishing());
        assertFalse(d.isShowing());
        SplashActivity.sharedPrefs.edit().putBoolean("dontshowagain", false).commit();
        a = start(MainActivity.class);
        // With only https handled, the same rating falls back to the web store link.
        onlyHandles("https");
        ((RatingBar) a.rateDialogView.findViewById(R.id.ratingBar)).setRating(4);
        views(a, STORE + PKG);
    }

    @Test
    public void tipsButtonsUpAndBack() throws Exception {
        StepsActivity a = start(StepsActivity.class);
        // bg_remover opens another app's store page, first through market: and, once only https
        // resolves, through the web link.
        click(a, R.string.bg_remover);
        views(a, "market://details?id=remover.fdghdfhz.bgremove");
        click(a, R.string.start);
        opens(a, MainActivity.class);
        click(a, R.string.rate_us);
        views(a, "market://details?id=" + PKG);
        onlyHandles("https");
        click(a, R.string.bg_remover);
        views(a, STORE + "remover.fdghdfhz.bgremove");
        // Up finishes the tips screen instead of opening another one.
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(a.isFinishing());
        // AdClick is set to 0 through the static editor before a fresh tips screen checks that
        // back finishes it.
        SplashActivity.prefsEditor.putInt("AdClick", 0).commit();
        a = start(StepsActivity.class);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
