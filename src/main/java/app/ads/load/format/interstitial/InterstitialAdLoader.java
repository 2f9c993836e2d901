package app.ads.load.format.interstitial;

import app.ads.MediationConfig;
import app.ads.core.AdSettings;
import app.ads.load.format.FormatAdLoader;

import android.content.Context;

/**
 * Loads the ins ads of an ad unit.
 */
public class InterstitialAdLoader extends FormatAdLoader {

    public InterstitialAdLoader(Context context, String adUnitId, MediationConfig config) {
        super(context, adUnitId, "ins", config);
    }

    /**
     * @return the loader kept for the ad unit, made on the first call
     */
    public static synchronized InterstitialAdLoader create(Context context, String adUnitId, MediationConfig config) {
        InterstitialAdLoader loader = (InterstitialAdLoader) find("ins", adUnitId);
        return loader != null ? loader : keep(new InterstitialAdLoader(context, adUnitId, config));
    }

    @Override
    public AdSettings getProvider() {
        return InterstitialAdManager.getInstance();
    }
}
