package app.ads.request;

import app.ads.core.AdItem;
import app.callback.ResultCallback;

import java.util.List;
import java.util.Map;

/**
 * Asks for the placements of an ad unit; the callback gets them by tier.
 */
public class AdRequest {
    public final String unitId;
    public final String adType;
    public final ResultCallback<Map<String, List<AdItem>>> callback;

    public AdRequest(String unitId, String adType, ResultCallback<Map<String, List<AdItem>>> callback) {
        this.unitId = unitId;
        this.adType = adType;
        this.callback = callback;
    }
}
