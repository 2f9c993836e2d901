package app.ads.load.format.nativead;

import app.ads.MediationConfig;
import app.ads.core.AdSettings;
import app.ads.load.format.FormatAdLoader;

import android.content.Context;

/**
 * Loads the native ads of an ad unit.
 */
public class NativeAdLoader extends FormatAdLoader {

    public NativeAdLoader(Context context, String adUnitId, MediationConfig config) {
        super(context, adUnitId, "native", config);
    }

    /**
     * @return the loader kept for the ad unit, made on the first call
     */
    public static synchronized NativeAdLoader create(Context context, String adUnitId, MediationConfig config) {
        NativeAdLoader loader = (NativeAdLoader) find("native", adUnitId);
        return loader != null ? loader : keep(new NativeAdLoader(context, adUnitId, config));
    }

    @Override
    public AdSettings getProvider() {
        return NativeAdManager.getInstance();
    }
}
