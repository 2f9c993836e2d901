/*
 * Singleton AdProvider that forwards logging to AdLogger. It answers each limit or count query by
 * calling refresh() on the matching manager singleton (interstitial, native or rewarded) and then
 * reading from that same singleton. Because every query refreshes, a caller that wants both a
 * limit and a count triggers two refreshes.
 */
package app.ads;

import android.content.Context;

import app.ads.load.format.interstitial.InterstitialAdManager;
import app.ads.load.format.nativead.NativeAdManager;
import app.ads.load.format.rewarded.RewardedAdManager;
import app.ads.stats.report.logging.AdLogger;

public class AdProviderImpl extends AdProvider {
    /**
     * Neither context nor initialized is read or written anywhere in this class.
     */
    public Context context;
    public boolean initialized;
    @Override
    public void logEvent(String event) {
        AdLogger.getInstance().log(event);
    }

    /**
     * volatile for the double-checked locking in getInstance.
     */
    public volatile static AdProviderImpl instance = null;

    public AdProviderImpl() {
    }

    /**
     * 获取本对象实例
     */
    public static AdProviderImpl getInstance() {
        if (instance == null) {
            synchronized (AdProviderImpl.class) {
                if (instance == null) {
                    instance = new AdProviderImpl();
                }
            }
        }
        return instance;
    }


    @Override
    public int getInterstitialLimit(){
        // The refresh runs before every read, so the value returned reflects the manager's state
        // right after that refresh, and each call repeats it.
        InterstitialAdManager.getInstance().refresh();
        return InterstitialAdManager.getInstance().getLimit();
    }
    @Override
    public int getInterstitialCount(String unitId){
        InterstitialAdManager.getInstance().refresh();
        return InterstitialAdManager.getInstance().getCount(unitId);
    }
    @Override
    public int getNativeLimit(){
        NativeAdManager.getInstance().refresh();
        return NativeAdManager.getInstance().getLimit();
    }
    @Override
    public int getNativeCount(String unitId){
        NativeAdManager.getInstance().refresh();
        return NativeAdManager.getInstance().getCount(unitId);
    }
    @Override
    public int getRewardedLimit(){
        RewardedAdManager.getInstance().refresh();
        return RewardedAdManager.getInstance().getLimit();
    }
    @Override
    public int getRewardedCount(String unitId){
        RewardedAdManager.getInstance().refresh();
        return RewardedAdManager.getInstance().getCount(unitId);
    }
}
