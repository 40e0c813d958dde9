/*
 * Checks how sticker packs are found, listed, served and sent, with Robolectric's external storage
 * directory as the sticker root. setUp makes folder "a" with three copied asset images plus a text
 * file, folder "b" with one image, and a "docs" folder that holds only a text file. list starts
 * MainActivity and waits for its loading to end, open taps the first row into SecActivity, and
 * await polls by sleeping and draining the main looper. Other tests query StikProvider directly,
 * deny storage permission to reach the dialog paths, and register a whitelist provider plus an
 * installed com.whatsapp package so that packs count as already added.
 */
package torvenor.personal.StikersM;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import unnamed.StickerPack;

@RunWith(RobolectricTestRunner.class)
public class StickerPacksTest {
    /**
     * Authority that StikProvider is registered under here; the enable intent extra and the
     * whitelist check must carry this same value.
     */
    static final String AUTH = "torvenor.personal.StikersM.provider";
    Application app;
    File root;

    /** WhatsApp's whitelist provider: every pack of the app's authority is added. */
    public static class Whitelist extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"result"});
            // Answers with a single "result" row: 1 when the authority query parameter equals AUTH
            // and 0 otherwise, so any pack of that authority counts as added whatever else the
            // query asks.
            c.addRow(new Object[]{AUTH.equals(u.getQueryParameter("authority")) ? 1 : 0});
            return c;
        }
        /**
         * The remaining operations are not exercised and return empty values.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Clears SplashActivity's statics, which another test class may have set, so these screens
        // run with them null.
        SplashActivity.sharedPrefs = null;
        SplashActivity.prefsEditor = null;
        app = RuntimeEnvironment.getApplication();
        root = Environment.getExternalStorageDirectory();
        // Pack "a" has three stickers and "b" has one; the add test relies on "b" being refused as
        // too few.
        pack("a", 3);
        pack("b", 1);
        // A non-image file inside "a" must not be counted, because the list still expects "3
        // stickers".
        Files.write(new File(root, "a/notes.txt").toPath(), new byte[]{1});
        // A folder with no images must not become a pack, so the list shows only two rows.
        new File(root, "docs").mkdirs();
        Files.write(new File(root, "docs/readme.txt").toPath(), new byte[]{1});
    }

    File pack(String name, int n) throws Exception {
        File dir = new File(root, name);
        dir.mkdirs();
        for (int i = 0; i < n; i++) {
            // Copies asset strI.png to sI.png; for example, n = 3 gives s0.png to s2.png from str0
            // to str2, and a missing asset throws out of setUp.
            try (InputStream in = app.getAssets().open("str" + i + ".png")) {
                Files.copy(in, new File(dir, "s" + i + ".png").toPath());
            }
        }
        return dir;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times with a 20 ms sleep, about four seconds, and drains the main
        // looper each round so that work posted there reaches the views; the final assert fails
        // the test if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static String dialogText() {
        // Drains the looper so the dialog is showing, then reads the framework message view of the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        TextView t = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return t.getText().toString();
    }

    MainActivity list() throws Exception {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The progress view is hidden once loading has finished.
        await(() -> m.findViewById(R.id.progress).getVisibility() == View.GONE);
        RecyclerView rv = m.findViewById(R.id.list);
        // Robolectric does not lay out the list by itself, so without measure and layout
        // getChildAt would find no rows; 1080 by 1920 leaves room for both.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return m;
    }

    View row(MainActivity m, int i) {
        // getChildAt counts laid-out children, and these match adapter positions only while the
        // list is unscrolled.
        return ((RecyclerView) m.findViewById(R.id.list)).getChildAt(i);
    }

    SecActivity open(MainActivity m) throws Exception {
        row(m, 0).performClick();
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(SecActivity.class.getName(), next.getComponent().getClassName());
        // The recorded intent is passed on so SecActivity receives the pack it was opened for; add
        // becomes enabled once that screen has loaded.
        SecActivity s = Robolectric.buildActivity(SecActivity.class, next).setup().get();
        await(() -> s.findViewById(R.id.add).isEnabled());
        return s;
    }

    static void assertEnable(Intent i, String id, String name) {
        // The action and the three extras that every enable request must carry.
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", i.getAction());
        assertEquals(id, i.getStringExtra("sticker_pack_id"));
        assertEquals(AUTH, i.getStringExtra("sticker_pack_authority"));
        assertEquals(name, i.getStringExtra("sticker_pack_name"));
    }

    @Test
    public void nextActivityCopiesAssetsOrAsksPermission() throws Exception {
        File dl = new File(root, "Download");
        // Download is created first, so an empty listing proves that nothing was copied while
        // permission was denied.
        dl.mkdirs();
        NextActivity denied = Robolectric.buildActivity(NextActivity.class).setup().get();
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);
        // -1 is PERMISSION_DENIED; a refusal shows the request_permission dialog instead of
        // copying.
        denied.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals(app.getString(R.string.request_permission), dialogText());
        assertEquals(0, dl.list().length);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(NextActivity.class).setup();
        // Once permission is granted, a fresh start copies the assets str0 to str7 into Download,
        // eight images in all, and the last one matches byte for byte.
        assertEquals(8, new StickerPack(dl).getStickerCount());
        try (InputStream in = app.getAssets().open("str7.png")) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(dl, "str7.png").toPath()));
        }
    }

    @Test
    public void listShowsImageFoldersOrAsksPermission() throws Exception {
        // A closed list leaves no progress tick queued.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        // getNextScheduledTaskTime returns zero when nothing is queued, which the assert below
        // relies on.
        closed.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        MainActivity denied = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(READ_EXTERNAL_STORAGE, shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);
        denied.onRequestPermissionsResult(1, new String[]{READ_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals(app.getString(R.string.request_permission), dialogText());

        MainActivity m = list();
        // Only "a" and "b" become rows; "docs", with no images, is left out.
        assertEquals(2, ((RecyclerView) m.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals("a", ((TextView) row(m, 0).findViewById(R.id.title)).getText().toString());
        // The count text is pluralised: "3 stickers", but "1 sticker".
        assertEquals("3 stickers", ((TextView) row(m, 0).findViewById(R.id.info)).getText().toString());
        assertEquals("1 sticker", ((TextView) row(m, 1).findViewById(R.id.info)).getText().toString());
        ImageView icon = row(m, 0).findViewById(R.id.icons);
        // The row icon is filled in after the row appears, so the test waits for it.
        await(() -> icon.getDrawable() != null);
        assertEquals(View.GONE, m.findViewById(R.id.empty).getVisibility());
        // Without an installed com.whatsapp package, no pack shows as added.
        assertEquals(View.GONE, row(m, 0).findViewById(R.id.added).getVisibility());

        for (String n : new String[]{"a", "b"}) {
            // Emptying both folders, text file included, leaves no packs, so a new list shows the
            // empty view.
            for (File f : new File(root, n).listFiles()) f.delete();
        }
        MainActivity none = list();
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void tappingPackOpensItsScreen() throws Exception {
        SecActivity s = open(list());
        // SecActivity shows the pack name as title and its sticker count as subtitle, and lays out
        // one cell per sticker.
        assertEquals("a", s.getSupportActionBar().getTitle());
        assertEquals("3 stickers", s.getSupportActionBar().getSubtitle());
        RecyclerView grid = s.findViewById(R.id.list);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        assertEquals(3, grid.getChildCount());
        assertEquals(View.VISIBLE, s.findViewById(R.id.add).getVisibility());
    }

    @Test
    public void addSendsPackToWhatsAppOrSaysTooFew() throws Exception {
        MainActivity m = list();
        // The expected identifier comes from the same StickerPack call that the identifier test
        // checks for stability.
        String id = new StickerPack(new File(root, "a")).getIdentifier(app);
        row(m, 0).findViewById(R.id.add).performClick();
        // Add starts the enable request for a result, with request code 1.
        var started = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEnable(started.intent, id, "a");
        row(m, 1).findViewById(R.id.add).performClick();
        // The one-sticker pack is refused with the too_few_stickers dialog and starts nothing.
        assertEquals(app.getString(R.string.too_few_stickers), dialogText());
        assertNull(shadowOf(m).getNextStartedActivityForResult());

        SecActivity s = open(m);
        s.findViewById(R.id.add).performClick();
        // The add button on the pack screen sends the same request for the same pack.
        assertEnable(shadowOf(s).getNextStartedActivityForResult().intent, id, "a");
    }

    @Test
    public void providerServesPacksToWhatsApp() throws Exception {
        // Registers StikProvider under AUTH so the resolver routes content URIs to it.
        Robolectric.setupContentProvider(StikProvider.class, AUTH);
        ContentResolver cr = app.getContentResolver();
        String id = new StickerPack(new File(root, "a")).getIdentifier(app);
        Uri base = Uri.parse("content://" + AUTH);
        try (Cursor c = cr.query(Uri.withAppendedPath(base, "metadata"), null, null, null, null)) {
            // metadata lists every pack, two here, while metadata/<id> narrows the result to one
            // row.
            assertEquals(2, c.getCount());
        }
        String icon;
        try (Cursor c = cr.query(Uri.withAppendedPath(base, "metadata/" + id), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getCount());
            assertEquals(id, c.getString(c.getColumnIndexOrThrow("sticker_pack_identifier")));
            assertEquals("a", c.getString(c.getColumnIndexOrThrow("sticker_pack_name")));
            // The icon file name is taken from the metadata so it can be opened below.
            icon = c.getString(c.getColumnIndexOrThrow("sticker_pack_icon"));
        }
        try (Cursor c = cr.query(Uri.withAppendedPath(base, "stickers/" + id), null, null, null, null)) {
            // stickers/<id> gives one row per image, with s0.png first.
            assertEquals(3, c.getCount());
            c.moveToFirst();
            assertEquals("s0.png", c.getString(c.getColumnIndexOrThrow("sticker_file_name")));
        }
        for (String f : new String[]{"s2.png", icon}) {
            AssetFileDescriptor fd = cr.openAssetFileDescriptor(Uri.withAppendedPath(base, "stickers_asset/" + id + "/" + f), "r");
            try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
                assertTrue(in.readAllBytes().length > 0);
            }
        }
        // Unknown identifiers fail in two ways: metadata throws IllegalArgumentException, and
        // opening an asset throws FileNotFoundException.
        assertThrows(IllegalArgumentException.class,
                () -> cr.query(Uri.withAppendedPath(base, "metadata/nope"), null, null, null, null));
        assertThrows(FileNotFoundException.class,
                () -> cr.openAssetFileDescriptor(Uri.withAppendedPath(base, "stickers_asset/nope/s0.png"), "r"));
    }

    @Test
    public void packAddedInWhatsAppShowsAddedAndResultsAreHandled() throws Exception {
        // The whitelist provider plus an installed com.whatsapp package make the app treat pack
        // "a" as added.
        Robolectric.setupContentProvider(Whitelist.class, "com.whatsapp.provider.sticker_whitelist_check");
        PackageInfo wa = new PackageInfo();
        wa.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(wa);
        MainActivity m = list();
        assertEquals(View.VISIBLE, row(m, 0).findViewById(R.id.added).getVisibility());
        // Added packs show the added mark. The list hides add with INVISIBLE, which keeps its
        // space, while SecActivity removes it with GONE.
        assertEquals(View.INVISIBLE, row(m, 0).findViewById(R.id.add).getVisibility());
        SecActivity s = open(m);
        assertEquals(View.GONE, s.findViewById(R.id.add).getVisibility());
        // A cancelled result with a validation_error keeps the screen open and logs the error
        // under the tag StikersM, while RESULT_OK finishes it.
        s.onActivityResult(1, Activity.RESULT_CANCELED, new Intent().putExtra("validation_error", "bad"));
        assertFalse(s.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("StikersM").stream().anyMatch(l -> l.msg.contains("bad")));
        s.onActivityResult(1, Activity.RESULT_OK, null);
        assertTrue(s.isFinishing());
    }

    @Test // identifiers: stable per folder, distinct between folders
    public void identifierStableAndDistinct() {
        String a = new StickerPack(new File(root, "a")).getIdentifier(app);
        assertNotEquals(a, new StickerPack(new File(root, "b")).getIdentifier(app));
        assertEquals(a, new StickerPack(new File(root, "a")).getIdentifier(app));
    }
}
