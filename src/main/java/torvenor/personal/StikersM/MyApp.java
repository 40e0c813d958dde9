package torvenor.personal.StikersM;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import unnamed.dld;
import unnamed.dlm;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        dlm.b(this).a(new StoreLinkListener()).a();
    }

    class StoreLinkListener implements dlm.k {
        private StoreLinkListener() {
        }

        @Override
        public void a(dld linkEvent) {
            // The package name is taken by stripping the store-listing prefix from the link and
            // any further query parameters after it.
            if (MyApp.isPackageInstalled(MyApp.this, linkEvent.d.k.toString().replace("https://play.google.com/store/apps/details?id=", "").split("&")[0])) {
                MyApp.cancelNotification(MyApp.this, linkEvent.c);
            }
        }
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager mgr = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        mgr.cancel(id);
    }

    public static boolean isPackageInstalled(Context context, String str) {
        try {
            // Flags are 0. An uninstalled package throws NameNotFoundException, which maps to
            // false.
            context.getPackageManager().getApplicationInfo(str, 0);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

}
