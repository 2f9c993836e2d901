/*
 * Typed reads and writes of private SharedPreferences files, plus resets of three reject limit
 * windows. get and put pick the preference method from the runtime class of the default or the
 * value, so a key should always be read with a default of the type it was written with. openWindow
 * takes its context from the AdProviderImpl singleton, so it has no effect until a context has
 * been set there.
 */
package app.prefs;

import app.ads.AdProviderImpl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values in SharedPreferences files, and opens the reject limit windows.
 */
public class EventFactory {

    /**
     * @return the stored value, of the default's type, or the default when none is stored
     */
    public static Object get(Context context, String key, Object defaultValue, String file) {
        SharedPreferences prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        }
        // Any default that is not Boolean, Integer, Long or Float is cast to String, so a Double
        // default throws ClassCastException, while a null default reads as a string with null as
        // its fallback.
        return prefs.getString(key, (String) defaultValue);
    }

    public static void put(Context context, String key, Object value, String file) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, (String) value);
        }
        // commit writes synchronously, so the value is stored by the time put returns.
        editor.commit();
    }

    public static void setRequestRefreshTime(long time) {
        openWindow("shared_reject_request_data", "Reject_Request_Refresh_Time", time);
    }

    public static void setImpressionRefreshTime(long time) {
        openWindow("shared_reject_impression_data", "Reject_Impression_Refresh_Time", time);
    }

    public static void setAllRefreshTime(long time) {
        openWindow("shared_reject_all_request_data", "Reject_All_Refresh_Time", time);
    }

    /**
     * Clears the window's counts and stores when the window opened.
     */
    public static void openWindow(String file, String key, long time) {
        Context context = AdProviderImpl.getInstance().context;
        // Before the provider has a context, the window is left exactly as it was.
        if (context == null) {
            return;
        }
        // clear is applied before putLong within one editor, so the file keeps only the new start
        // time; for example setRequestRefreshTime(t) leaves shared_reject_request_data holding
        // just Reject_Request_Refresh_Time = t.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().putLong(key, time).commit();
    }
}
