/*
 * Answers content-resolver reads about sticker packs kept in folders on external storage. MATCHER
 * turns each URI into one of four codes. query returns metadata rows or sticker-name rows in
 * MatrixCursors, and openAssetFile hands back a read-only descriptor for one sticker or tray icon.
 * No state is kept between calls: every query and file open builds a fresh StickerPackList, so the
 * storage scan, the pack ids from StickerPack.getIdentifier and the tray PNGs written by findIcon
 * are all redone each time. The identifier a metadata row reports is the one later stickers/ and
 * stickers_asset/ URIs must carry for findPack to match.
 */
package torvenor.personal.StikersM;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import unnamed.StickerPack;
import unnamed.StickerPackList;

/**
 * Serves the sticker packs to WhatsApp by its sticker-pack contract: metadata (all packs),
 * metadata/<id> (one), stickers/<id> (a pack's stickers) and stickers_asset/<id>/<file> (a
 * sticker or the tray icon).
 */
public class StikProvider extends ContentProvider {
    /** The fewest stickers WhatsApp takes in a pack. */
    public static final int minStickerCount = 3;

    /**
     * Every matched URI must carry this authority; a URI with any other authority matches nothing
     * and is rejected.
     */
    private static final String AUTHORITY = "torvenor.personal.StikersM.provider";
    private static final int METADATA = 1;
    private static final int METADATA_ONE = 2;
    private static final int STICKERS = 3;
    private static final int STICKERS_ASSET = 4;
    /**
     * Each * stands for exactly one path segment. So metadata gives METADATA, metadata/pack2 gives
     * METADATA_ONE, and stickers_asset needs both a pack id and a file name after it.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(AUTHORITY, "metadata", METADATA);
        MATCHER.addURI(AUTHORITY, "metadata/*", METADATA_ONE);
        MATCHER.addURI(AUTHORITY, "stickers/*", STICKERS);
        MATCHER.addURI(AUTHORITY, "stickers_asset/*/*", STICKERS_ASSET);
    }
    /**
     * Thirteen columns, in the same order as the thirteen values addMetadataRow adds; a column
     * added here needs its value there at the same position.
     */
    private static final String[] METADATA_COLUMNS = {
            "sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher",
            "sticker_pack_icon", "android_play_store_link", "ios_app_download_link",
            "sticker_pack_publisher_email", "sticker_pack_publisher_website",
            "sticker_pack_privacy_policy_website", "sticker_pack_license_agreement_website",
            "image_data_version", "whatsapp_will_not_cache_stickers", "animated_sticker_pack"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == METADATA) {
            MatrixCursor cursor = new MatrixCursor(METADATA_COLUMNS);
            // A fresh scan per call means a newly created folder is listed without restarting the
            // provider.
            for (StickerPack pack : new StickerPackList().packs) {
                addMetadataRow(cursor, pack);
            }
            return cursor;
        }
        // Anything left, including STICKERS_ASSET and UriMatcher.NO_MATCH, is refused here, so
        // sticker files are served only through openAssetFile.
        if (match != METADATA_ONE && match != STICKERS) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // For metadata/pack2 the last segment is pack2, which findPack compares with each pack's
        // stored id.
        StickerPack pack = findPack(uri.getLastPathSegment());
        if (pack == null) {
            throw new IllegalArgumentException("Unknown sticker pack: " + uri);
        }
        if (match == METADATA_ONE) {
            MatrixCursor cursor = new MatrixCursor(METADATA_COLUMNS);
            addMetadataRow(cursor, pack);
            return cursor;
        }
        // The pack came from StickerPackList, which keeps only packs with at least one sticker, so
        // stickers is non-null here. There is one row per sticker in name order, each with an
        // empty emoji.
        MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
        for (File sticker : pack.stickers) {
            cursor.addRow(new Object[]{sticker.getName(), ""});
        }
        return cursor;
    }

    /**
     * Builds one metadata row. The publisher is the app's label, and the icon column holds only
     * the cached tray PNG's file name (tray_pack0.png for pack0) or an empty string. The fixed
     * tail sets image_data_version to 1 and both flags to 0. findIcon decodes and rewrites the
     * icon on every call.
     */
    private void addMetadataRow(MatrixCursor cursor, StickerPack pack) {
        File icon = pack.findIcon(getContext());
        String publisher = getContext().getApplicationInfo()
                .loadLabel(getContext().getPackageManager()).toString();
        cursor.addRow(new Object[]{
                pack.getIdentifier(getContext()), pack.getName(), publisher,
                icon == null ? "" : icon.getName(),
                "https://play.google.com/store/apps/details?id=" + getContext().getPackageName(),
                "", "", "", "", "", "1", 0, 0});
    }

    /** The pack with this identifier, or null. */
    private StickerPack findPack(String identifier) {
        // getIdentifier is called on each pack up to the match, so folders seen for the first time
        // before it get their ids assigned and stored along the way.
        for (StickerPack pack : new StickerPackList().packs) {
            if (pack.getIdentifier(getContext()).equals(identifier)) {
                return pack;
            }
        }
        // Null lets each caller choose its failure: query throws IllegalArgumentException and
        // openAssetFile throws FileNotFoundException.
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != STICKERS_ASSET) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        // For stickers_asset/pack1/a.webp the segments are stickers_asset, pack1 and a.webp, so
        // index 1 is the pack id and index 2 the file name.
        List<String> segments = uri.getPathSegments();
        StickerPack pack = findPack(segments.get(1));
        String fileName = segments.get(2);
        File file = null;
        if (pack != null) {
            // Sticker names are checked first, so a sticker whose name equals the tray icon's name
            // is served instead of the icon.
            for (File sticker : pack.stickers) {
                if (sticker.getName().equals(fileName)) {
                    file = sticker;
                    break;
                }
            }
            // The icon is generated only when no sticker matched, so ordinary sticker requests
            // don't decode and write a PNG.
            File icon = file == null ? pack.findIcon(getContext()) : null;
            if (icon != null && icon.getName().equals(fileName)) {
                file = icon;
            }
        }
        // Reached for an unknown pack id as well as for an unknown file name.
        if (file == null) {
            throw new FileNotFoundException("No sticker file for " + uri);
        }
        // Offset 0 with UNKNOWN_LENGTH exposes the whole file from its start.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case METADATA:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".metadata";
            case METADATA_ONE:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".metadata";
            case STICKERS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers";
            case STICKERS_ASSET:
                // The type is chosen by extension, ignoring case: a.WEBP gives image/webp, while
                // tray_pack0.png and any other name give image/png.
                return uri.getLastPathSegment().toLowerCase().endsWith(".webp") ? "image/webp" : "image/png";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider is read-only; all three write operations throw.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
