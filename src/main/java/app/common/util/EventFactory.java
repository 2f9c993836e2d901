/*
 * Groups static helpers for planning a loading loop. countFor works out how many more ads a tier
 * may load from its limit and the ads already held per placement. filterAds picks the tier's
 * placements still worth requesting, and recordLoad logs the plan. The remaining helpers read
 * device state and pass shared-value reads and writes on to app.prefs.EventFactory.
 */
package app.common.util;

import app.ads.core.AdItem;
import app.ads.core.AdSettings;
import app.ads.stats.report.logging.AdLogger;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the loading loop, the device and the shared values.
 */
public class EventFactory {

    /**
     * A missing limit maps to 0, so a tier with no entry in limits gets a count of 0.
     */
    public static int toSafeInt(Integer value) {
        return value == null ? 0 : value;
    }

    /**
     * Puts a fresh copy of the tier's configured placements into adsByType, then counts as
     * {@link #countFor(Map, Map, AdSettings, String)}.
     */
    public static int countFor(Map<String, List<AdItem>> configs, Map<String, List<AdItem>> adsByType,
                               Map<String, Integer> limits, AdSettings settings, String tier) {
        // The items are fresh copies with used set to false, so each call resets the tier's used
        // marks without touching the configured list; a null configs or a missing tier gives an
        // empty list.
        List<AdItem> items = new ArrayList<>();
        List<AdItem> configured = configs == null ? null : configs.get(tier);
        if (configured != null) {
            for (AdItem item : configured) {
                items.add(new AdItem(item.placementId, item.adType, item.gradient, item.priority));
            }
        }
        adsByType.put(tier, items);
        return countFor(adsByType, limits, settings, tier);
    }

    /**
     * @return the tier's limit less the loaded ads held for the tier's placements, never below 0
     */
    public static int countFor(Map<String, List<AdItem>> adsByType, Map<String, Integer> limits,
                               AdSettings settings, String tier) {
        int count = toSafeInt(limits.get(tier));
        List<AdItem> items = adsByType.get(tier);
        if (items != null) {
            for (AdItem item : items) {
                // Example: a limit of 3 with placements A and B holding 1 and 0 loaded ads gives 3
                // - 1 - 0 = 2; if they held 2 and 2, the result -1 is clamped to 0.
                count -= settings.getPlacementCount(item.placementId);
            }
        }
        return Math.max(count, 0);
    }

    /**
     * @return the items not yet used whose placement holds no loaded ad
     */
    public static List<AdItem> filterAds(List<AdItem> items, AdSettings settings) {
        List<AdItem> unused = new ArrayList<>();
        if (items != null) {
            for (AdItem item : items) {
                // A placement that already holds a loaded ad is skipped even when unused, so it is
                // not requested for a second ad.
                if (!item.used && settings.getPlacementCount(item.placementId) == 0) {
                    unused.add(item);
                }
            }
        }
        return unused;
    }

    public static void recordLoad(List<AdItem> items, String requestCode, String adUnitId, int max,
                                  int current, String tier, AdSettings settings) {
        // A null item list logs as 0 placements; the held figure is the settings' total across
        // every unit, not only this one.
        AdLogger.getInstance().log("load plan " + adUnitId + " " + tier + ": " + current + " of max " + max
                + ", " + (items == null ? 0 : items.size()) + " placements, " + settings.pendingCount()
                + " held, loop " + requestCode);
    }

    public static boolean isNetworkConnected(Context context) {
        // A missing ConnectivityManager and no active network both count as not connected.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * @return the device's advertising id, or null where there is none
     */
    public static String getAdvertisingId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "advertising_id");
    }

    public static Object getSharedValue(Context context, String key, Object defaultValue, String file) {
        return app.prefs.EventFactory.get(context, key, defaultValue, file);
    }

    public static void putSharedValue(Context context, String key, Object value, String file) {
        app.prefs.EventFactory.put(context, key, value, file);
    }
}
