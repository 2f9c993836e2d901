package app.ads.load.format.nativead;

import app.ads.ConfigManager;
import app.ads.MediationConfig;
import app.ads.core.AdSettings;

/**
 * The loaded native ads.
 */
public class NativeAdManager extends AdSettings {
    public static volatile NativeAdManager instance;

    public static NativeAdManager getInstance() {
        if (instance == null) {
            synchronized (NativeAdManager.class) {
                if (instance == null) {
                    instance = new NativeAdManager();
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
        return config == null ? 3 : config.facebookNativeLoadNum + config.otherNativeLoadNum;
    }
}
