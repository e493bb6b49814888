package app.util;

import android.util.Log;

/**
 * Logs failures that the screens catch and go on from.
 */
public class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    public static void log(Throwable ex) {
        Log.e(TAG, String.valueOf(ex.getMessage()), ex);
    }
}
