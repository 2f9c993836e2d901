/*
 * Fetches one ad unit's placements from the ConfigSource set on ConfigManager, using the unit id
 * as the key. It parses the JSON found under that key into AdItem lists by tier and passes them to
 * the request's callback. The map is empty when no source is set, when the fetch returns null, or
 * when the config is missing or malformed.
 */
package app.ads.request;

import app.ads.ConfigManager;
import app.ads.ConfigSource;
import app.ads.core.AdItem;
import app.callback.ResultCallback;
import app.device.ErrorLogger;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Fetches an ad unit's placements, keyed by the unit id, and hands them to the request's callback
 * by tier. The map is empty when the unit has none or the fetch fails.
 */
public class RequestTask implements Runnable {
    public final AdRequest request;

    public RequestTask(AdRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        ConfigSource client = ConfigManager.getInstance().configLoader;
        // Without a source the callback still fires, with an empty map, so the caller still gets a
        // result.
        if (client == null) {
            request.callback.onResult(new HashMap<String, List<AdItem>>());
            return;
        }
        client.fetch(new ResultCallback<Map<String, String>>() {
            @Override
            public void onResult(Map<String, String> result) {
                // A null result and a missing key both reach parse as null and yield an empty map.
                request.callback.onResult(parse(result == null ? null : result.get(request.unitId)));
            }
        }, request.unitId);
    }

    /**
     * Reads {"T1":[{"placement_id":..,"ad_type":..,"gradient":..}],"T2":[..]}.
     */
    public static Map<String, List<AdItem>> parse(String configStr) {
        Map<String, List<AdItem>> tiers = new HashMap<>();
        if (TextUtils.isEmpty(configStr)) {
            return tiers;
        }
        try {
            JSONObject object = new JSONObject(configStr);
            Iterator<String> names = object.keys();
            while (names.hasNext()) {
                // Each top-level key is a tier name, such as T1, and is stored on every item of
                // that tier as its priority.
                String tier = names.next();
                JSONArray array = object.getJSONArray(tier);
                List<AdItem> items = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // Missing fields do not fail the parse, because optString returns its default
                    // instead of throwing.
                    items.add(new AdItem(obj.optString("placement_id"), obj.optString("ad_type"),
                            obj.optString("gradient"), tier));
                }
                tiers.put(tier, items);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            // One bad entry clears the whole result, so a unit gets either every tier or none,
            // never a partial list.
            tiers.clear();
        }
        return tiers;
    }
}
