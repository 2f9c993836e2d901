package app.ads.load.format.rewarded;

import app.ads.ConfigManager;
import app.ads.MediationConfig;
import app.ads.core.AdSettings;

/**
 * The loaded rewarded ads.
 */
public class RewardedAdManager extends AdSettings {
    public static volatile RewardedAdManager instance;

    public static RewardedAdManager getInstance() {
        if (instance == null) {
            synchronized (RewardedAdManager.class) {
                if (instance == null) {
                    instance = new RewardedAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * @return the T1 and T2 load numbers of the mediation config, 1 + 2 without one
     */
    public int getLimit() {
        MediationConfig config = ConfigManager.getInstance().readMediationConfig();
        return config == null ? 3 : config.facebookRewardedLoadNum + config.otherVideoLoadNum;
    }
}
