package app.ads.request;

import app.callback.ResultCallback;

/**
 * Asks for the placements of an ad unit; the callback gets them by tier.
 */
public class AdRequest {
    public final String unitId;
    public final String adType;
    public final ResultCallback callback;

    public AdRequest(String unitId, String adType, ResultCallback callback) {
        this.unitId = unitId;
        this.adType = adType;
        this.callback = callback;
    }
}
