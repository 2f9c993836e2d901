/*
 * Static wrappers over android.util.Log: throwables and plain messages go out at error level under
 * the ErrorLogger tag, while the three-argument log writes at info level under the caller's tag.
 */
package app.device;

import android.util.Log;

/**
 * Writes errors and limit traces to the Android log.
 */
public class ErrorLogger {
    public static final String TAG = "ErrorLogger";

    public static void log(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void log(String tag, String message, Throwable e) {
        Log.i(tag, message, e);
    }

    public static void logError(Throwable e) {
        log(e);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }
}
