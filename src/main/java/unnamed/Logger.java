package unnamed;

import android.util.Log;

/** Writes the app's errors to the Android log. */
public class Logger {
    private static final String TAG = "StikersM";

    public static void log(String message) {
        Log.e(TAG, message);
    }

    public static void log(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
