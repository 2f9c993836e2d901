/*
 * Singleton that keeps the current activity weakly, stores the interstitial, native and rewarded
 * ad-unit ids, and starts ad loads. init stores the activity and ids, then calls loadAllAds, which
 * asks for an interstitial load and then a native load on ThreadPool.EXECUTOR, with the manager
 * itself as the listener. Each load method first gets a MediationConfig from ConfigManager, either
 * at once from the cached map or after a config fetch returns, and only then creates the matching
 * loader. The listener callbacks are empty, so load progress does not change anything here.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import app.ads.core.AdCallbackListener;
import app.ads.load.format.interstitial.InterstitialAdLoader;
import app.ads.load.format.nativead.NativeAdLoader;
import app.ads.load.format.rewarded.RewardedAdLoader;
import app.callback.ResultCallback;
import app.thread.ThreadPool;

import java.lang.ref.WeakReference;

public class AdManager implements AdCallbackListener {
    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed manager to another thread.
     */
    public volatile static AdManager instance = null;

    public AdManager() {

    }

    /**
     * Held weakly so the manager does not keep the activity alive; get() can return null once the
     * activity has been collected, and that null is passed on to the loaders unchanged.
     */
    public WeakReference<Activity> activityRef;


    /**
     * These ids are read when the config callback fires, not when a load is requested, so a later
     * init changes the id used by a load still waiting for config.
     */
    public String interstitialId;
    public String nativeId;
    public String rewardedId;

    /**
     * Returns silently when init has not run yet; otherwise get() runs inside the task, once per
     * load, so the two loads can see different activities if collection happens in between.
     */
    public void loadAllAds() {
        if (activityRef == null)
            return;
        // Only the config lookup starts on the executor; if the config has to be fetched, the
        // loader is created later on whatever thread delivers the fetch result.
        ThreadPool.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                loadInterstitial(activityRef.get(),AdManager.this);
                loadNative(activityRef.get(),AdManager.this);
            }
        });
    }

    /**
     * Same guard and threading as loadAllAds, but it requests only the interstitial.
     */
    public void loadInterstitialOnly(){
        if (activityRef == null)
            return;
        ThreadPool.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                loadInterstitial(activityRef.get(),AdManager.this);
            }
        });
    }

    public static AdManager getInstance() {

        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * The loader is built inside the config callback, so it never starts without a
     * MediationConfig, although that config may be null if the fetched map lacks the mediation
     * entry.
     */
    public final void loadInterstitial(Activity activity, AdCallbackListener listener) {
        ConfigManager.getInstance().getMediationConfig(new ResultCallback<MediationConfig>() {
            @Override
            public void onResult(MediationConfig config) {
                InterstitialAdLoader.create(activity, interstitialId, config).load(listener);
            }
        });
    }

    /**
     * The fields must be assigned before loadAllAds, because the background task and the config
     * callbacks read them later.
     */
    public void init(Activity activity, String interstitialId, String nativeId, String rewardedId) {
        activityRef = new WeakReference<>(activity);
        this.interstitialId = interstitialId;
        this.nativeId = nativeId;
        this.rewardedId = rewardedId;
        loadAllAds();
    }

    public void loadRewarded(Context context, AdCallbackListener listener) {
        ConfigManager.getInstance().getMediationConfig(new ResultCallback<MediationConfig>() {
            @Override
            public void onResult(MediationConfig config) {
                RewardedAdLoader.create(context, rewardedId, config).load(listener);
            }
        });
    }

    public final void loadNative(Context context, AdCallbackListener listener) {
        ConfigManager.getInstance().getMediationConfig(new ResultCallback<MediationConfig>() {
            @Override
            public void onResult(MediationConfig config) {
                NativeAdLoader.create(context, nativeId, config).load(listener);
            }
        });


    }


    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadEnd() {

    }

    @Override
    public void onLoadCancelled() {

    }
}
