/*
 * Builds the pack list once, in the constructor, from the direct subfolders of external storage
 * sorted by name. size and get only read that fixed list.
 */
package unnamed;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sticker packs on the phone: every folder directly under external storage with images. */
public class StickerPackList {
    public final List<StickerPack> packs = new ArrayList<>();

    public StickerPackList() {
        File[] folders = Environment.getExternalStorageDirectory().listFiles(File::isDirectory);
        // Null when the storage folder can't be listed; the list then stays empty.
        if (folders == null) {
            return;
        }
        Arrays.sort(folders, (a, b) -> a.getName().compareTo(b.getName()));
        for (File folder : folders) {
            StickerPack pack = new StickerPack(folder);
            // Empty folders are dropped, so every kept pack has a non-null stickers array.
            if (pack.getStickerCount() > 0) {
                packs.add(pack);
            }
        }
    }

    public int size() {
        return packs.size();
    }

    public StickerPack get(int index) {
        return packs.get(index);
    }
}
