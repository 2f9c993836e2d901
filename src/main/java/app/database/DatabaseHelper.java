/*
 * A single SQLite helper, shared across the process, for the file ad_freeze.db at schema version
 * 1. Its one table keys a text data column and an integer cache_time by a text date_id. Callers
 * get the shared helper from getInstance and read through query, which always uses the readable
 * database with no grouping, having or ordering.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The library's database; it holds the freezes in motivate_freeze_ad_database.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * helper; Harness sets it back to null to force a new one.
     */
    public static volatile DatabaseHelper instance;

    public DatabaseHelper(Context context) {
        super(context, "ad_freeze.db", null, 1);
    }

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    // The application context is kept rather than the caller's, so the shared
                    // helper does not hold on to an activity.
                    instance = new DatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // date_id is the primary key, so a plain insert of an existing id fails instead of adding
        // a second row.
        db.execSQL("CREATE TABLE motivate_freeze_ad_database (date_id TEXT PRIMARY KEY, data TEXT, cache_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // version 1 is the only one, so there is nothing to upgrade from
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs) {
        return getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, null);
    }
}
