/*
 * Asks each installed messaging package's whitelist-check provider whether it knows this app's
 * provider authority and a pack id. The answer is true when either provider returns 1.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

/** Asks WhatsApp (consumer or business) whether it already has a pack. */
public class PackStatusChecker {

    public static boolean isPackAdded(Context context, String identifier) {
        // The business package is queried only when the consumer one does not report the pack.
        return isAddedIn(context, "com.whatsapp", identifier)
                || isAddedIn(context, "com.whatsapp.w4b", identifier);
    }

    /** False when the app isn't installed or gives no answer. */
    private static boolean isAddedIn(Context context, String whatsAppPackage, String identifier) {
        try {
            // Checked first so no query is sent to a provider authority whose package is absent.
            context.getPackageManager().getPackageInfo(whatsAppPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Uri uri = new Uri.Builder().scheme("content")
                .authority(whatsAppPackage + ".provider.sticker_whitelist_check")
                .appendPath("is_whitelisted")
                .appendQueryParameter("authority", context.getPackageName() + ".provider")
                .appendQueryParameter("identifier", identifier)
                .build();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // A null cursor or an empty one gives false. A missing result column makes
            // getColumnIndexOrThrow throw out of this method.
            return cursor != null && cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        }
    }
}
