/*
 * Runs repeated ad-loading loops for one ad unit. setListener starts a loop under a fresh loop
 * code and fetches placement configs, then loadFirst or loadLoop splits the placements into T1 and
 * T2 batches capped by per-tier limits and queues one pool task per item. Each task either rejects
 * the item through RejectLimiter or calls the subclass's requestAd with the shared callback, which
 * reports timing and freeze data and routes outcomes to onFirstAdResult or onAdResult. Those
 * handlers wait until AdTracker reports the batch ready, end the loop if a newer loop code has
 * replaced it, and otherwise allocate the next batch, calling cancelAd when nothing is left. The
 * loop code field, the tier maps and the item used flags are shared by all these steps, and
 * setListener refuses a new loop until LoopState marks the previous one ended.
 */
package app.ads.loop;

import app.common.util.EventFactory;
import app.callback.ResultCallback;
import app.thread.ThreadPool;
import app.ads.result.LoadResult;
import app.ads.core.AdCallbackListener;
import app.ads.core.AdItem;
import app.ads.core.AdSettings;
import app.ads.core.AdStatusStore;
import app.ads.request.AdRequest;
import app.ads.request.RequestExecutor;
import app.ads.request.RequestTask;
import app.ads.ConfigManager;
import app.ads.ListenerRegistry;
import app.ads.MediationConfig;
import app.ads.RequestControlConfig;
import app.freeze.cache.FreezeCache;
import app.reject.limit.RejectLimiter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Base class that loads the ads of one ad unit in loops,
 * spreading the load requests over the T1 and T2 priority tiers.
 */
public abstract class LoopAdLoader {

    /**
     * Callback interface for ad loading operations within the loop.
     */
    public interface Callback {
        /**
         * The shown code calls this when RejectLimiter rejects an item, and the default
         * implementation counts it as an unsuccessful result; loadInfo must carry the requestCode,
         * loopRequestCode, gradient and isFirstLoad entries that loadAds puts in it.
         */
        void onLoadResult(String placementId, String adType, boolean isCached,
                          boolean skipTimer, LoadResult loadResult, Map<String, Object> loadInfo);

        /**
         * The default implementation lifts the placement's freeze, reports the loop as loaded, and
         * then counts a successful result for the batch.
         */
        void onLoadSuccess(String placementId, String adType,
                           boolean isCached, Map<String, Object> loadInfo);

        /**
         * The default implementation does not advance the batch; it only reports the failure and
         * restarts the timer for the placement and request code.
         */
        void onLoadFailed(String placementId, String adType, Map<String, Object> loadInfo);
    }


    /**
     * These three are fixed at construction; setListener ends the loop at once when context is
     * null or adUnitId is empty.
     */
    public final String adUnitId;
    public final String adType;
    public final Context context;

    /**
     * Built in the constructor and handed to requestAd by every task that loadAds queues.
     */
    public Callback callback;
    /**
     * Placement configs from the latest non-empty AdRequest result; null until the first such
     * result arrives.
     */
    public Map<String, List<AdItem>> configs;
    /**
     * Overwritten with config.maxTimeout when a config is given, yet getAdLimit returns it only
     * when config is null, so there it stays 5 unless reassigned.
     */
    public int fallbackLimit = 5;

    /**
     * Set by setListener and may be null; every use below checks for that.
     */
    public AdCallbackListener listener;
    @SuppressLint("UseSparseArrays")
    public Map<String, List<AdItem>> adsByType = new HashMap<>();
    @SuppressLint("UseSparseArrays")
    public Map<String, Integer> limits = new HashMap<>();
    public final MediationConfig config;
    /**
     * True until the first non-empty config result, which goes through loadFirst; later results go
     * through loadLoop.
     */
    public boolean firstLoad = true;
    /**
     * Identifies the current loop and is replaced by setListener; a result whose request code
     * differs from it belongs to a replaced loop.
     */
    public String loopRequestCode;

    public LoopAdLoader(Context context, String adUnitId, String adType, MediationConfig config) {
        callback = new Callback() {
            @Override
            public void onLoadResult(String placementId, String adType,
                                     boolean isCached, boolean skipTimer,
                                     LoadResult loadResult, Map<String, Object> info) {
                // These keys come from the loadInfo built in loadAds; a missing isFirstLoad entry
                // would make the unboxing below throw NullPointerException.
                String requestCode = (String) info.get("requestCode");
                String loopRequestCode = (String) info.get("loopRequestCode");
                String gradient = (String) info.get("gradient");
                boolean isFirstLoad = (Boolean) info.get("isFirstLoad");
                // Timer keys join placement and request code, e.g. placement p1 with request code
                // r9 gives p1r9; getElapsedSeconds returns 0 for a key that was never marked.
                String timerKey = placementId + requestCode;
                float duration = skipTimer ? 0 : LoadTimer.getInstance().getElapsedSeconds(timerKey);
                // Formats as "message.code", e.g. a result with message "x" and code 3 gives "x.3".
                // It is empty when there is no result.
                String resultCode = loadResult == null ? "" :
                        String.format("%s.%s", loadResult.message, loadResult.code);
                ListenerRegistry.getInstance().getShowListener().onAdShownWithValue(
                        LoopAdLoader.this.adUnitId, placementId, adType,
                        isCached, skipTimer, duration, resultCode,
                        gradient, loopRequestCode, requestCode);
                // Freeze duration and reason are looked up by ad type and result code, using -1 as
                // the code when loadResult is null; with no request control config nothing is
                // saved.
                RequestControlConfig freezeConfig = ConfigManager.getInstance().getRequestControlConfig();
                if (freezeConfig != null) {
                    int freezeSec = freezeConfig.getFreezeDuration(adType,
                            loadResult == null ? -1 : loadResult.code);
                    String freezeReason = freezeConfig.getFreezeReason(adType,
                            loadResult == null ? -1 : loadResult.code);
                    FreezeCache.getInstance().saveFreeze(placementId, freezeSec, freezeReason);
                }
                // Routing by isFirstLoad keeps first-loop batches on the path that passes
                // firstLoad true to the next batch.
                if (isFirstLoad) {
                    onFirstAdResult(placementId, requestCode, loopRequestCode, false);
                } else {
                    onAdResult(placementId, requestCode, loopRequestCode, false);
                }
            }

            @Override
            public void onLoadSuccess(String placementId, String adType,
                                      boolean isCached, Map<String, Object> info) {
                String requestCode = (String) info.get("requestCode");
                String loopRequestCode = (String) info.get("loopRequestCode");
                String gradient = (String) info.get("gradient");
                boolean isFirstLoad = (Boolean) info.get("isFirstLoad");
                String timerKey = placementId + requestCode;
                // Unlike onLoadResult there is no skip flag, so the elapsed time is always read
                // here.
                float duration = LoadTimer.getInstance().getElapsedSeconds(timerKey);
                ListenerRegistry.getInstance().getShowListener().onAdShownFull(
                        LoopAdLoader.this.adUnitId, placementId, adType,
                        isCached, duration, gradient,
                        loopRequestCode, requestCode);
                // A success lifts any freeze saved by an earlier result for this placement, and
                // onAdLoaded runs before the batch check, so the loaded report does not wait for
                // the rest of the batch.
                FreezeCache.getInstance().removeFreeze(placementId);
                onAdLoaded(requestCode);
                if (isFirstLoad) {
                    onFirstAdResult(placementId, requestCode, loopRequestCode, true);
                } else {
                    onAdResult(placementId, requestCode, loopRequestCode, true);
                }
            }

            @Override
            public void onLoadFailed(String placementId, String adType, Map<String, Object> info) {
                String requestCode = (String) info.get("requestCode");
                String gradient = (String) info.get("gradient");
                String loopRequestCode = (String) info.get("loopRequestCode");
                ListenerRegistry.getInstance().getAdListener().onAdLoadFailed(
                        LoopAdLoader.this.adUnitId, placementId, adType,
                        gradient, loopRequestCode, requestCode);
                String timerKey = placementId + requestCode;
                // Restarts the timer for this placement and request code, so a later onLoadResult
                // or onLoadSuccess for the same key measures from this moment; no result handler
                // is called here.
                LoadTimer.getInstance().markTime(timerKey);
            }
        };

        this.adUnitId = adUnitId;
        this.adType = adType;
        this.context = context;

        // Without a config both tiers take T1 = 1 and T2 = 2, and fallbackLimit keeps its initial
        // 5.
        if (config != null) {
            fallbackLimit = config.maxTimeout;

            // Configure priority limits
            int priority1Limit = 0;
            // A switch on a null String throws NullPointerException, so adType must be non-null
            // when a config is given; ad types outside these cases get a T1 limit of 1.
            switch (adType) {
                case "native":
                case "nativebanner":
                    priority1Limit = config.facebookNativeLoadNum;
                    break;
                case "ins":
                case "ins_video":
                    priority1Limit = config.facebookInsLoadNum;
                    break;
                case "rewarded":
                    priority1Limit = config.facebookRewardedLoadNum;
                    break;
                default:
                    priority1Limit = 1;
            }
            limits.put("T1", priority1Limit);

            // There is no default case, so any ad type outside these cases keeps T2 = 2.
            int priority2Limit = 2;
            switch (adType) {
                case "native":
                case "nativebanner":
                    priority2Limit = config.otherNativeLoadNum;
                    break;
                case "ins":
                case "ins_video":
                    priority2Limit = config.otherInsLoadNum;
                    break;
                case "rewarded":
                    priority2Limit = config.otherVideoLoadNum;
                    break;
            }
            limits.put("T2", priority2Limit);
        } else {
            limits.put("T1", 1);
            limits.put("T2", 2);
        }

        this.config = config;
    }

    /**
     * Get the ad settings used to pick and count the ads to load.
     */
    public abstract AdSettings getProvider();

    /**
     * Start loading a single ad.
     */
    public abstract void requestAd(Callback callback, Map<String, String> adInfo, Map<String, Object> loadInfo);

    /**
     * Handle a load result of a later loop.
     * Starts the next batch once the current one is ready.
     */
    public final void onAdResult(String placementId, String requestCode, String loopRequestCode, boolean success) {
        // With a null placementId nothing is recorded and the readiness wait is skipped, so the
        // next batch is allocated at once.
        if (placementId != null) {
            AdTracker.getInstance().recordResult(requestCode, placementId, loopRequestCode, success);
            // Results arriving while AdTracker does not report this batch ready stop here; the one
            // that finds it ready goes on to allocate the next batch.
            if (!AdTracker.getInstance().isReady(requestCode, loopRequestCode)) {
                return;
            }
        }

        // Check if this loop has been replaced by a newer one
        if (!requestCode.equals(this.loopRequestCode)) {
            cancelAd("cover", requestCode);
            AdTracker.getInstance().clear(requestCode);
            return;
        }
        AdTracker.getInstance().markLoaded(requestCode, loopRequestCode);

        // Count how many ads to load per tier
        Map<String, Integer> demandMap = new HashMap<>();
        // These counts use the tier lists already in adsByType, unlike loadFirst and loadLoop,
        // which also pass configs.
        demandMap.put("T1", EventFactory.countFor(adsByType, limits, getProvider(), "T1"));
        demandMap.put("T2", EventFactory.countFor(adsByType, limits, getProvider(), "T2"));
        Map<String, Integer> maxMap = new HashMap<>();
        maxMap.put("T1", EventFactory.toSafeInt(limits.get("T1")));
        maxMap.put("T2", EventFactory.toSafeInt(limits.get("T2")));

        // HashMap iteration does not fix whether the T1 or the T2 batch is added first.
        List<AdBatch> allocation = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : demandMap.entrySet()) {
            int currentLoadNum = EventFactory.toSafeInt(entry.getValue());
            int maxLoadNum = EventFactory.toSafeInt(maxMap.get(entry.getKey()));
            List<AdItem> priorityAds = adsByType.get(entry.getKey());
            List<AdItem> unusedAds = EventFactory.filterAds(priorityAds, getProvider());

            // Demand is capped by the unused items, e.g. a demand of 3 with 2 unused items loads
            // 2, and recordLoad receives the capped count.
            if (currentLoadNum > unusedAds.size()) {
                currentLoadNum = unusedAds.size();
            }
            EventFactory.recordLoad(priorityAds, requestCode, adUnitId, maxLoadNum,
                    currentLoadNum, entry.getKey(), getProvider());
            // A tier with nothing to load adds no batch, though it has still been passed to
            // recordLoad above.
            if (currentLoadNum > 0 && unusedAds.size() != 0) {
                AdBatch batch = new AdBatch(unusedAds, currentLoadNum);
                allocation.add(batch);
            }
        }

        // loadAds gets false here, so every later batch of this loop also reports isFirstLoad
        // false; an empty allocation ends the loop with loop end.
        if (allocation.size() > 0) {
            loadAds(allocation, false, requestCode);
        } else {
            cancelAd("loop end", requestCode);
        }
    }

    /**
     * Load initial batch of ads at loop start.
     * Distributes load requests across the two priority tiers.
     */
    public final void loadFirst(String requestCode) {
        // Calculate initial ad distribution
        Map<String, Integer> demandMap = new HashMap<>();
        // countFor also receives configs here; the capping, recording and batching below match
        // onAdResult.
        demandMap.put("T1", EventFactory.countFor(configs, adsByType, limits, getProvider(), "T1"));
        demandMap.put("T2", EventFactory.countFor(configs, adsByType, limits, getProvider(), "T2"));
        Map<String, Integer> maxMap = new HashMap<>();
        maxMap.put("T1", EventFactory.toSafeInt(limits.get("T1")));
        maxMap.put("T2", EventFactory.toSafeInt(limits.get("T2")));

        List<AdBatch> allocation = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : demandMap.entrySet()) {
            int currentLoadNum = EventFactory.toSafeInt(entry.getValue());
            int maxLoadNum = EventFactory.toSafeInt(maxMap.get(entry.getKey()));
            List<AdItem> priorityAds = adsByType.get(entry.getKey());
            List<AdItem> unusedAds = EventFactory.filterAds(priorityAds, getProvider());

            if (currentLoadNum > unusedAds.size()) {
                currentLoadNum = unusedAds.size();
            }
            EventFactory.recordLoad(priorityAds, requestCode, adUnitId, maxLoadNum,
                    currentLoadNum, entry.getKey(), getProvider());
            if (currentLoadNum > 0 && unusedAds.size() != 0) {
                AdBatch batch = new AdBatch(unusedAds, currentLoadNum);
                allocation.add(batch);
            }
        }

        // First-loop batches carry isFirstLoad true, so their results come back through
        // onFirstAdResult; nothing to allocate ends the loop with no ads to load.
        if (allocation.size() > 0) {
            loadAds(allocation, true, requestCode);
        } else {
            cancelAd("no ads to load", requestCode);
        }
    }

    /**
     * Handle a load result of the first loop.
     * Starts the next batch once the current one is ready.
     */
    public final void onFirstAdResult(String placementId, String requestCode, String loopRequestCode, boolean success) {
        // Same wait and replacement check as onAdResult; the difference is that the next batch
        // keeps isFirstLoad true, so each batch of the first loop returns here.
        if (placementId != null) {
            AdTracker.getInstance().recordResult(requestCode, placementId, loopRequestCode, success);
            if (!AdTracker.getInstance().isReady(requestCode, loopRequestCode)) {
                return;
            }
        }

        // Check if this loop has been replaced
        if (!requestCode.equals(this.loopRequestCode)) {
            cancelAd("cover", requestCode);
            AdTracker.getInstance().clear(requestCode);
            return;
        }
        AdTracker.getInstance().markLoaded(requestCode, loopRequestCode);
        Map<String, Integer> demandMap = new HashMap<>();
        demandMap.put("T1", EventFactory.countFor(adsByType, limits, getProvider(), "T1"));
        demandMap.put("T2", EventFactory.countFor(adsByType, limits, getProvider(), "T2"));
        Map<String, Integer> maxMap = new HashMap<>();
        maxMap.put("T1", EventFactory.toSafeInt(limits.get("T1")));
        maxMap.put("T2", EventFactory.toSafeInt(limits.get("T2")));

        List<AdBatch> allocation = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : demandMap.entrySet()) {
            int currentLoadNum = EventFactory.toSafeInt(entry.getValue());
            int maxLoadNum = EventFactory.toSafeInt(maxMap.get(entry.getKey()));
            List<AdItem> priorityAds = adsByType.get(entry.getKey());
            List<AdItem> unusedAds = EventFactory.filterAds(priorityAds, getProvider());

            if (currentLoadNum > unusedAds.size()) {
                currentLoadNum = unusedAds.size();
            }
            EventFactory.recordLoad(priorityAds, requestCode, adUnitId, maxLoadNum,
                    currentLoadNum, entry.getKey(), getProvider());
            if (currentLoadNum > 0 && unusedAds.size() != 0) {
                AdBatch batch = new AdBatch(unusedAds, currentLoadNum);
                allocation.add(batch);
            }
        }

        if (allocation.size() > 0) {
            loadAds(allocation, true, requestCode);
        } else {
            cancelAd("loop end", requestCode);
        }
    }

    /**
     * Execute ad loading for all allocated slots.
     * Creates requests for each ad and submits them to the executor.
     */
    public final void loadAds(List<AdBatch> allocation, boolean firstLoad, String requestCode) {
        // One batch id per call, shared by every item queued here, so AdTracker groups this call's
        // requests under requestCode plus this id.
        String loopRequestCode = UUID.randomUUID().toString();
        // Each caller in this class passes a non-empty list; a null or empty one ends the loop
        // with internal error.
        if (allocation == null || allocation.size() == 0) {
            cancelAd("internal error", requestCode);
        } else {
            for (final AdBatch batch : allocation) {
                int index = 0;
                for (final AdItem item : batch.items) {
                    // At most batch.count items are taken from the front of the list, e.g. 4
                    // unused items with count 2 queue the first two.
                    if (index >= batch.count) {
                        break;
                    }
                    // Mark this ad as being used
                    item.used = true;
                    // The used flag and the tracker entry are set on the calling thread before the
                    // task is queued, so each item is registered before its own task can report a
                    // result.
                    AdTracker.getInstance().markRequested(requestCode, item.placementId, loopRequestCode);
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            // Runs on a pool thread, so the listeners and requestAd below are
                            // called off the thread that allocated the batch.
                            ListenerRegistry.getInstance().getShowListener().onAdShown(
                                    LoopAdLoader.this.adUnitId,
                                    item.placementId,
                                    item.adType,
                                    item.gradient,
                                    loopRequestCode, requestCode);
                            Map<String, String> adInfo = new HashMap<>();
                            adInfo.put("placement_id", item.placementId);
                            adInfo.put("ad_type", item.adType);
                            // These loadInfo keys are the ones the Callback methods read back;
                            // priority is also passed along for requestAd.
                            Map<String, Object> loadInfo = new HashMap<>();
                            loadInfo.put("priority", item.priority);
                            loadInfo.put("gradient", item.gradient);
                            loadInfo.put("requestCode", requestCode);
                            loadInfo.put("loopRequestCode", loopRequestCode);
                            loadInfo.put("isFirstLoad", firstLoad);
                            // A non-empty reason skips requestAd and reports a result with code -1
                            // through onLoadResult, which counts it as unsuccessful and still
                            // reads the timer.
                            String rejectReason = RejectLimiter.getInstance().checkLimit(
                                    item, getProvider());
                            if (!TextUtils.isEmpty(rejectReason)) {
                                callback.onLoadResult(item.placementId, item.adType, false, false,
                                        new LoadResult(rejectReason, -1), loadInfo);
                            } else {
                                requestAd(callback, adInfo, loadInfo);
                            }
                        }
                    };
                    // Submit to thread pool for async execution
                    ThreadPool.EXECUTOR.execute(task);
                    index++;
                }
            }
        }
    }

    /**
     * Reports, once per request code, that an ad of the loop was loaded.
     */
    public final void onAdLoaded(String requestCode) {
        // The store key is this loader's string form followed by the request code; a locked key
        // returns before anything is reported, otherwise status 3 is stored and both listeners are
        // told.
        if (AdStatusStore.getInstance().isLocked(this + requestCode)) {
            return;
        }
        AdStatusStore.getInstance().setStatus(this + requestCode, 3);
        ListenerRegistry.getInstance().getRequestListener().onLoadComplete(adUnitId, adType, requestCode);
        if (listener != null) {
            listener.onLoadEnd();
        }
    }

    /**
     * Get the limit for the given type, or the default one when there is no config.
     */
    public int getAdLimit(String type) {
        // Whenever a config exists, config.getTimeoutFor decides the value for the type.
        if (config == null) {
            return fallbackLimit;
        }
        return config.getTimeoutFor(type);
    }

    /**
     * Set the listener for loop callbacks.
     * This triggers config fetching and ad loading.
     */
    public void setListener(AdCallbackListener listener) {
        // A new loop is refused while a previous loop code is set and LoopState has not ended it;
        // onLoopBlocked gets code 2 and the old code, and the listener is left unchanged.
        if (!TextUtils.isEmpty(loopRequestCode) && !LoopState.getInstance().isEnded(loopRequestCode)) {
            ListenerRegistry.getInstance().getRequestListener().onLoopBlocked(
                    adUnitId, adType, 2, "loop before is not end", loopRequestCode);
            return;
        }
        this.listener = listener;
        // The loop is begun and given status 2 before the context and network checks, so those
        // failures end it through cancelAd like any other loop.
        loopRequestCode = UUID.randomUUID().toString();
        LoopState.getInstance().begin(loopRequestCode);
        AdStatusStore.getInstance().setStatus(this + loopRequestCode, 2);
        ListenerRegistry.getInstance().getRequestListener().onLoopStart(adUnitId, adType, loopRequestCode);
        if (this.listener != null) {
            this.listener.onLoadStart();
        }
        if (context == null || TextUtils.isEmpty(adUnitId)) {
            cancelAd("adUnitId is empty", loopRequestCode);
            return;
        }

        if (!EventFactory.isNetworkConnected(context)) {
            cancelAd("No network", loopRequestCode);
            return;
        }
        // The result callback reads the loopRequestCode field when the result arrives, not at
        // submission time.
        AdRequest request = new AdRequest(adUnitId, adType, new ResultCallback<Map<String, List<AdItem>>>() {
            @Override
            public void onResult(Map<String, List<AdItem>> results) {
                try {
                    // A null results map throws inside the try and, like any exception from
                    // loading, ends the loop with the exception message as info.
                    if (results.size() > 0) {
                        configs = results;
                        if (firstLoad) {
                            loadFirst(loopRequestCode);
                        } else {
                            loadLoop(LoopAdLoader.this, loopRequestCode);
                        }
                        // Cleared only after a non-empty result whose loading did not throw, so an
                        // empty or failed fetch leaves the next loop on the loadFirst path.
                        firstLoad = false;
                    } else {
                        cancelAd("priority config empty", loopRequestCode);
                    }
                } catch (Exception e) {
                    cancelAd(e.getMessage(), loopRequestCode);
                }
            }
        });
        RequestExecutor.getInstance().submit(new RequestTask(request));
    }

    /**
     * Cancel the ad loading task.
     */
    public final void cancelAd(String info, String loopRequestCode) {
        // LoopState.end runs before the lock check, so setListener sees the loop as ended even
        // when the key is locked and nothing else is reported.
        LoopState.getInstance().end(loopRequestCode);
        if (AdStatusStore.getInstance().isLocked(this + loopRequestCode)) {
            return;
        }
        // Status 4 is stored, then onLoopEnd and onLoadCancelled follow; the boolean given to
        // onLoopEnd is true only for the info cover.
        AdStatusStore.getInstance().setStatus(this + loopRequestCode, 4);
        ListenerRegistry.getInstance().getRequestListener().onLoopEnd(
                adUnitId, adType, "cover".equals(info), info, loopRequestCode);
        if (listener != null) {
            listener.onLoadCancelled();
        }
    }

    /**
     * Execute the entire loop flow: distribute ads and trigger next loop.
     */
    public static void loadLoop(LoopAdLoader loader, String requestCode) {
        // Each later loop resets the provider and starts from empty tier lists, with configs
        // passed to countFor for the new counts.
        loader.getProvider().reset();
        loader.adsByType.clear();
        // If the provider still reports pending ads after the reset, the loop is reported loaded
        // before any new request goes out.
        if (loader.getProvider().pendingCount() > 0) {
            loader.onAdLoaded(requestCode);
        }

        // Calculate priority demands for this loop
        Map<String, Integer> demandMap = new HashMap<>();
        demandMap.put("T1", EventFactory.countFor(loader.configs, loader.adsByType, loader.limits, loader.getProvider(), "T1"));
        demandMap.put("T2", EventFactory.countFor(loader.configs, loader.adsByType, loader.limits, loader.getProvider(), "T2"));
        Map<String, Integer> maxMap = new HashMap<>();
        maxMap.put("T1", EventFactory.toSafeInt(loader.limits.get("T1")));
        maxMap.put("T2", EventFactory.toSafeInt(loader.limits.get("T2")));

        List<AdBatch> allocation = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : demandMap.entrySet()) {
            int currentLoadNum = EventFactory.toSafeInt(entry.getValue());
            int maxLoadNum = EventFactory.toSafeInt(maxMap.get(entry.getKey()));
            List<AdItem> priorityAds = loader.adsByType.get(entry.getKey());
            List<AdItem> unusedAds = EventFactory.filterAds(priorityAds, loader.getProvider());

            if (currentLoadNum > unusedAds.size()) {
                currentLoadNum = unusedAds.size();
            }
            EventFactory.recordLoad(priorityAds, requestCode, loader.adUnitId, maxLoadNum,
                    currentLoadNum, entry.getKey(), loader.getProvider());
            if (currentLoadNum > 0 && unusedAds.size() != 0) {
                AdBatch batch = new AdBatch(unusedAds, currentLoadNum);
                allocation.add(batch);
            }
        }

        // Batches from here carry isFirstLoad false, so their results continue through onAdResult.
        if (allocation.size() > 0) {
            loader.loadAds(allocation, false, requestCode);
        } else {
            loader.cancelAd("loop end", requestCode);
        }
    }

}
