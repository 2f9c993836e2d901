/*
 * Tracks ad freezes: a placement id is blocked until a stored duration, counted from a stored
 * start time, has run out. Freezes live in an in-memory map guarded by one lock and are mirrored
 * to the "motivate_freeze_ad_database" table. On creation the table is read, expired or empty rows
 * are deleted, and live rows are merged under any freezes saved in memory meanwhile. If the app
 * context is not set yet, loading is retried every second. saveFreeze and removeFreeze write both
 * the table and the map.
 */
package app.freeze.cache;

import app.database.DatabaseHelper;
import app.thread.ThreadPool;
import app.ads.AdProviderImpl;
import app.device.ErrorLogger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class FreezeCache {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built cache.
     */
    public static volatile FreezeCache instance;
    /**
     * Guards every read, write and swap of freezeMap, since loading may run on a pool thread while
     * callers save or look up freezes.
     */
    public final Object lock = new Object();
    /**
     * Keyed by the id given to saveFreeze; RejectLimiter looks entries up by placement id. Entries
     * may be expired, so callers must check the time themselves.
     */
    public Map<String, FreezeInfo> freezeMap = new HashMap<>();

    public FreezeCache() {
        // When the context is still null this only schedules a retry, so the map can start empty
        // and fill in later.
        loadFreezeCache();
    }

    public static FreezeCache getInstance() {
        if (instance == null) {
            synchronized (FreezeCache.class) {
                if (instance == null) {
                    instance = new FreezeCache();
                }
            }
        }
        return instance;
    }

    public final void loadFreezeCache() {
        if (AdProviderImpl.getInstance().context != null) {
            Context context = AdProviderImpl.getInstance().context;
            // The returned database is discarded; the call only opens the database before the
            // query below.
            DatabaseHelper.getInstance(context).getWritableDatabase();

            // Rows are collected into a separate map so the database work runs without holding the
            // lock.
            Map<String, FreezeInfo> tempMap = new HashMap<>();
            Cursor cursor = null;
            try {
                cursor = DatabaseHelper.getInstance(context).query("motivate_freeze_ad_database", new String[]{"date_id", "data"}, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String dataId = null;
                        try {
                            dataId = cursor.getString(cursor.getColumnIndex("date_id"));
                            int freezeDuration = 0;
                            long freezeTime = 0L;
                            String freezeReason = null;
                            String data = cursor.getString(cursor.getColumnIndex("data"));
                            // A row with empty data keeps duration 0, fails the check below and is
                            // deleted.
                            if (!TextUtils.isEmpty(data)) {
                                JSONObject jsonObject = new JSONObject(data);
                                freezeDuration = jsonObject.optInt("freezeDuration", 0);
                                freezeTime = jsonObject.optLong("freezeTime", 0);
                                // Rows without a reason get "in request freeze", which
                                // removeFreeze will not clear early.
                                freezeReason = jsonObject.optString("freezeReason", "in request freeze");
                            }

                            // keep entries that are still frozen, delete the rest
                            if (freezeDuration > 0 && freezeTime > 0) {
                                // Example: duration 60000 with freezeTime 20000 ms ago gives
                                // pastTime 20000 and leftTime 40000, so the row is kept; at 70000
                                // ms ago leftTime is -10000 and the row is deleted.
                                long pastTime = System.currentTimeMillis() - freezeTime;
                                long leftTime = freezeDuration - pastTime;
                                if (pastTime > 0 && leftTime > 0) {
                                    FreezeInfo freezeInfo = new FreezeInfo(freezeDuration, freezeTime, freezeReason);
                                    tempMap.put(dataId, freezeInfo);
                                    // In a do-while, continue jumps to moveToNext, so live rows
                                    // skip the delete below.
                                    continue;
                                }
                            }
                        } catch (Exception e) {
                            ErrorLogger.logError(e);
                            // Stops reading at the first bad row; later rows are neither loaded
                            // nor deleted on this pass.
                            break;
                        }

                        try {
                            // Reached for expired, zero-length or empty rows; a failed delete is
                            // logged and the loop goes on.
                            int rows = DatabaseHelper.getInstance(context).getReadableDatabase().delete("motivate_freeze_ad_database", "date_id= ?", new String[]{
                                    dataId
                            });
                            if (rows <= 0) {
                                ErrorLogger.logError(String.valueOf(rows));
                            }
                        } catch (Exception e) {
                            ErrorLogger.logError(e);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                ErrorLogger.logError(e);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        ErrorLogger.logError(e);
                    }
                }
            }
            // A failed query still swaps in whatever was read, possibly only the freezes saved in
            // memory meanwhile.
            synchronized (lock) {
                // Entries saved in memory while loading win over rows read for the same id.
                tempMap.putAll(freezeMap);
                freezeMap = tempMap;
            }
        } else {
            // context not ready yet, retry in one second
            ThreadPool.DEFAULT.delayed(1L, TimeUnit.SECONDS).execute(new Runnable() {
                @Override
                public void run() {
                    loadFreezeCache();
                }
            });
        }
    }

    /**
     * Returns null for unknown ids and returns expired entries as they are.
     */
    public final FreezeInfo getFreeze(String dataId) {
        synchronized (lock) {
            return freezeMap.get(dataId);
        }
    }

    public void saveFreeze(String dataId, int freezeDuration, String freezeReason) {
        // Zero means no freeze and writes nothing; negative durations are not filtered here.
        if (freezeDuration == 0) {
            return;
        }

        // A longer freeze still running is kept. Example: an existing 60000 ms freeze set 10000 ms
        // ago has 50000 left, so a new 30000 request returns here while a new 90000 replaces it.
        FreezeInfo existFreezeInfo = getFreeze(dataId);
        long now = System.currentTimeMillis();
        if (existFreezeInfo != null) {
            long pastTime = now - existFreezeInfo.freezeTime;
            long leftTime = existFreezeInfo.freezeDuration - pastTime;
            if (pastTime > 0 && leftTime > 0 && leftTime > freezeDuration) {
                return;
            }
        }

        // The new freeze always starts now, so a replacement restarts the clock rather than
        // extending the old one.
        FreezeInfo freezeInfo = new FreezeInfo(freezeDuration, now, freezeReason);

        if (AdProviderImpl.getInstance().context != null) {
            Context context = AdProviderImpl.getInstance().context;
            SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance(context).getWritableDatabase();
            // An empty id skips the table, but the freeze is still put in memory below.
            if (!TextUtils.isEmpty(dataId)) {
                Cursor cursor = null;
                try {
                    cursor = DatabaseHelper.getInstance(context).query("motivate_freeze_ad_database", new String[]{"date_id"}, "date_id= ?", new String[]{
                            dataId
                    });
                    // An existing row for the id is updated; otherwise a new row is inserted.
                    if (cursor != null && cursor.getCount() > 0) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("date_id", dataId);
                        contentValues.put("data", freezeInfo.toString());
                        contentValues.put("cache_time", System.currentTimeMillis());
                        long rows = sqLiteDatabase.update("motivate_freeze_ad_database", contentValues, "date_id= ?", new String[]{
                                dataId
                        });
                        if (rows <= 0) {
                            ErrorLogger.logError(String.valueOf(rows));
                        }
                    } else {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("date_id", dataId);
                        contentValues.put("data", freezeInfo.toString());
                        contentValues.put("cache_time", System.currentTimeMillis());
                        // insert returns -1 on failure, which the check below logs.
                        long rows = sqLiteDatabase.insert("motivate_freeze_ad_database", "date_id", contentValues);
                        if (rows <= 0) {
                            ErrorLogger.logError(String.valueOf(rows));
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            ErrorLogger.logError(e);
                        }
                    }
                }
            }
        }

        // Memory is updated even when the context is null or the write failed, so the freeze holds
        // for this process only.
        synchronized (lock) {
            freezeMap.put(dataId, freezeInfo);
        }
    }

    public void removeFreeze(String dataId) {
        FreezeInfo freeze = getFreeze(dataId);
        if (freeze == null) {
            return;
        }

        String freezeReason = freeze.freezeReason;
        if (!TextUtils.isEmpty(freezeReason)) {
            // Only freezes with the timeout reason can be cleared early; others stay until they
            // expire.
            if (freezeReason.equals("in timeout freeze")) {
                if (AdProviderImpl.getInstance().context != null) {
                    Context context = AdProviderImpl.getInstance().context;
                    DatabaseHelper.getInstance(context).getWritableDatabase();

                    try {
                        int rows = DatabaseHelper.getInstance(context).getReadableDatabase().delete("motivate_freeze_ad_database", "date_id= ?", new String[]{
                                dataId
                        });
                        if (rows <= 0) {
                            ErrorLogger.logError(String.valueOf(rows));
                        }
                    } catch (Exception e) {
                        ErrorLogger.logError(e);
                    }
                }

                // Cleared from memory even when the context is null and the table row stays.
                synchronized (lock) {
                    freezeMap.remove(dataId);
                }
            }
        }
    }
}
