package app.ads.load.format.interstitial;

import app.ads.ConfigManager;
import app.ads.MediationConfig;
import app.ads.core.AdSettings;

/**
 * The loaded interstitial ads.
 */
public class InterstitialAdManager extends AdSettings {
    public static volatile InterstitialAdManager instance;

    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialAdManager.class) {
                if (instance == null) {
                    instance = new InterstitialAdManager();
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
        return config == null ? 3 : config.facebookInsLoadNum + config.otherInsLoadNum;
    }
}
