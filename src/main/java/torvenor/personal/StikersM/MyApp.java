/*
 * Starts the OneSignal push library when the app process starts and registers a handler for
 * received notifications. When a notification's launch URL points to the store listing of a
 * package already installed on the device, the handler cancels that notification.
 */
package torvenor.personal.StikersM;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        OneSignal.startInit(this).setNotificationReceivedHandler(new StoreLinkListener()).init();
    }

    class StoreLinkListener implements OneSignal.NotificationReceivedHandler {
        private StoreLinkListener() {
        }

        @Override
        public void notificationReceived(OSNotification linkEvent) {
            // The package name is taken by stripping the store-listing prefix from the link and
            // any further query parameters after it.
            if (MyApp.isPackageInstalled(MyApp.this, linkEvent.payload.launchURL.replace("https://play.google.com/store/apps/details?id=", "").split("&")[0])) {
                MyApp.cancelNotification(MyApp.this, linkEvent.androidNotificationId);
            }
        }
    }

    /**
     * Cancels a shown notification by its Android notification id through the system
     * NotificationManager.
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManager mgr = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        mgr.cancel(id);
    }

    /**
     * Reports whether the package manager knows the package; NameNotFoundException is turned into
     * false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
