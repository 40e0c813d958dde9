package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/** A sticker pack: a folder of .png/.webp images on the phone's storage. */
public class StickerPack {
    private static final int TRAY_ICON_SIZE = 96;

    public final File folder;
    /** The folder's sticker images in name order; null when the folder can't be listed. */
    public File[] stickers;
    /** Whether WhatsApp reports the pack as already added. */
    public boolean alreadyAdded;

    public StickerPack(File folder) {
        this.folder = folder;
        stickers = folder.listFiles(StickerPack::isSticker);
        if (stickers != null) {
            Arrays.sort(stickers, (a, b) -> a.getName().compareTo(b.getName()));
        }
    }

    static boolean isSticker(File file) {
        String name = file.getName().toLowerCase();
        return file.isFile() && (name.endsWith(".png") || name.endsWith(".webp"));
    }

    /**
     * A stable id for the folder: each absolute path gets the next number the first time it is
     * asked for, kept in the "pack_ids" preferences, so ids never change and are never shared.
     */
    public String getIdentifier(Context context) {
        synchronized (StickerPack.class) {
            SharedPreferences ids = context.getSharedPreferences("pack_ids", Context.MODE_PRIVATE);
            String path = folder.getAbsolutePath();
            if (!ids.contains(path)) {
                // Numbers 0..n-1 are taken by the n paths stored so far.
                ids.edit().putInt(path, ids.getAll().size()).commit();
            }
            return "pack" + ids.getInt(path, 0);
        }
    }

    public String getName() {
        return folder.getName();
    }

    public int getStickerCount() {
        return stickers == null ? 0 : stickers.length;
    }

    public File getSticker(int index) {
        return stickers[index];
    }

    /**
     * Writes the tray icon, a 96x96 PNG of the first sticker, into the cache and returns it; null
     * when the pack has no sticker or the image can't be decoded or written.
     */
    public File findIcon(Context context) {
        if (getStickerCount() == 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(stickers[0].getPath());
        if (bitmap == null) {
            return null;
        }
        Bitmap icon = Bitmap.createScaledBitmap(bitmap, TRAY_ICON_SIZE, TRAY_ICON_SIZE, true);
        File file = new File(context.getCacheDir(), "tray_" + getIdentifier(context) + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            Logger.log("Cannot write tray icon " + file, e);
            return null;
        }
    }
}
