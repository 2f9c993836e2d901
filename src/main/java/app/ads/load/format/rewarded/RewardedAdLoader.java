package app.ads.load.format.rewarded;

import app.ads.MediationConfig;
import app.ads.core.AdSettings;
import app.ads.load.format.FormatAdLoader;

import android.content.Context;

/**
 * Loads the rewarded ads of an ad unit.
 */
public class RewardedAdLoader extends FormatAdLoader {

    public RewardedAdLoader(Context context, String adUnitId, MediationConfig config) {
        super(context, adUnitId, "rewarded", config);
    }

    /**
     * @return the loader kept for the ad unit, made on the first call
     */
    public static synchronized RewardedAdLoader create(Context context, String adUnitId, MediationConfig config) {
        RewardedAdLoader loader = (RewardedAdLoader) find("rewarded", adUnitId);
        return loader != null ? loader : keep(new RewardedAdLoader(context, adUnitId, config));
    }

    @Override
    public AdSettings getProvider() {
        return RewardedAdManager.getInstance();
    }
}
