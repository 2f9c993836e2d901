package app.ads.load.format;

import adnetwork.AdNetwork;
import app.ads.MediationConfig;
import app.ads.core.AdCallbackListener;
import app.ads.loop.LoopAdLoader;
import app.ads.result.LoadResult;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The loader of one ad unit of a format: it loads each placement from the ad network and keeps
 * the loaded ads in the format's manager. One loader is kept per format and ad unit.
 */
public abstract class FormatAdLoader extends LoopAdLoader {
    public static final Map<String, FormatAdLoader> loaders = new ConcurrentHashMap<>();

    public FormatAdLoader(Context context, String adUnitId, String adType, MediationConfig config) {
        super(context, adUnitId, adType, config);
    }

    /**
     * @return the loader kept for the format and ad unit, or null before the first one is kept
     */
    public static FormatAdLoader find(String adType, String adUnitId) {
        return loaders.get(adType + "_" + adUnitId);
    }

    public static <T extends FormatAdLoader> T keep(T loader) {
        loaders.put(loader.adType + "_" + loader.adUnitId, loader);
        return loader;
    }

    /**
     * Starts a loop; while one runs, the listener is not taken and onLoopBlocked is reported.
     */
    public void load(AdCallbackListener listener) {
        setListener(listener);
    }

    @Override
    public void requestAd(final Callback callback, Map<String, String> adInfo, final Map<String, Object> loadInfo) {
        final String placementId = adInfo.get("placement_id");
        final String type = adInfo.get("ad_type");
        // stamps the timer that the result reads
        callback.onLoadFailed(placementId, type, loadInfo);
        AdNetwork.load(placementId, new AdNetwork.Listener() {
            @Override
            public void onAdLoaded() {
                getProvider().addAd(adUnitId, placementId, type);
                callback.onLoadSuccess(placementId, type, false, loadInfo);
            }

            @Override
            public void onAdFailed(int code, String message) {
                callback.onLoadResult(placementId, type, false, false, new LoadResult(message, code), loadInfo);
            }
        });
    }
}
