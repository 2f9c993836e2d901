/*
 * Decides whether an ad request may go ahead. Ironsource requests are blocked when an ironsource
 * ad is already loaded. Facebook requests are blocked by an active freeze from FreezeCache, by
 * global request and impression caps that apply to facebook traffic only, or by per-provider
 * interval, request and show limits from RequestControlConfig. Counters and window start times
 * live in shared preferences through EventFactory. An allowed request is recorded at once, and
 * shows must be counted through updateImpressionNum.
 */
package app.reject.limit;

import app.prefs.EventFactory;
import app.text.StringUtils;
import app.ads.core.AdItem;
import app.ads.core.AdSettings;
import app.ads.AdProviderImpl;
import app.ads.ConfigManager;
import app.ads.RequestControlConfig;
import app.device.ErrorLogger;
import app.freeze.cache.FreezeCache;
import app.freeze.cache.FreezeInfo;

import android.content.Context;
import android.text.TextUtils;

public class RejectLimiter {

    public static volatile RejectLimiter instance;

    /**
     * Loaded by initRefreshTimes, or lazily by checkLimit when that has not run or found nothing.
     */
    public RequestControlConfig config;

    public static RejectLimiter getInstance() {
        if (instance == null) {
            synchronized (RejectLimiter.class) {
                if (instance == null) {
                    instance = new RejectLimiter();
                }
            }
        }
        return instance;
    }

    public void initRefreshTimes() {
        Context context = AdProviderImpl.getInstance().context;
        // A null context counts as a first run and stores no flag, so the window times are reset
        // on every such call.
        boolean firstReject = context != null ? (boolean) EventFactory.get(context, "Reject_First_Status", true, "shared_app_data") : true;
        if (firstReject) {
            ErrorLogger.log("Limit", "firstUpdateRefreshTime", null);
            if (context != null) {
                EventFactory.put(context, "Reject_First_Status", false,
                        "shared_app_data");
            }
            long now = System.currentTimeMillis();
            EventFactory.setRequestRefreshTime(now);
            EventFactory.setImpressionRefreshTime(now);
            EventFactory.setAllRefreshTime(now);
        }

        config = ConfigManager.getInstance().getRequestControlConfig();
    }

    /**
     * check limit before request
     *
     * @param item     the placement and its ad type
     * @param settings the loaded ads of the placement's format
     * @return the reject reason, or null when the request may go on
     */
    public String checkLimit(AdItem item, AdSettings settings) {
        String unitId = item.placementId;
        String provider = item.adType;
        // Ironsource and non-facebook providers return before any freeze or counter check and are
        // never counted.
        if (provider.contains("ironsource")) {
            if (settings.getCount("ironsource") > 0) {
                return "already has ironsource";
            }
            return null;
        } else if (!provider.contains("facebook")) {
            return null;
        }
        //freeze
        FreezeInfo freezeInfo = FreezeCache.getInstance().getFreeze(unitId);
        String freezeReason = null;
        long now = System.currentTimeMillis();
        if (freezeInfo != null) {
            long pastTime = now - freezeInfo.freezeTime;
            long leftTime = freezeInfo.freezeDuration - pastTime;
            if (pastTime > 0 && leftTime > 0) {
                freezeReason = freezeInfo.getFreezeReason();
            }
        }
        // A live freeze with an empty reason does not block.
        boolean isFreeze = !TextUtils.isEmpty(freezeReason);

        //all limit
        long nowTime = System.currentTimeMillis();
        long firstTime = 0;
        Context context = AdProviderImpl.getInstance().context;
        if (context != null) {
            firstTime = (long) EventFactory.get(context, "Reject_All_Refresh_Time", 0L, "shared_reject_all_request_data");
        }
        // 8.64E07 ms is 86,400,000 ms, or 24 hours. With no stored start, firstTime stays 0 and
        // the window counts as elapsed.
        boolean refreshTime = (nowTime - firstTime >= 8.64E07F);
        if (refreshTime) {
            ErrorLogger.log("Limit", "updateAllRefreshTime", null);
            EventFactory.setAllRefreshTime(nowTime);
        }
        int allRequestNum = 0;
        if (context != null) {
            allRequestNum = (int) EventFactory.get(context, "_All_Request_Num_", 0, "shared_reject_all_request_data");
        }
        // Only facebook requests and impressions raise these global counters (see updateRequestNum
        // and updateImpressionNum).
        boolean overAllRequestLimit = (allRequestNum >= 200);
        int allImpressionNum = 0;
        if (context != null) {
            allImpressionNum = (int) EventFactory.get(context, "_All_Impression_Num_", 0, "shared_reject_all_request_data");
        }
        boolean overAllShowLimit = (allImpressionNum >= 100);
        // Reasons are joined in a fixed order: the freeze, then request cap, then show cap.
        if (overAllShowLimit || overAllRequestLimit || isFreeze) {
            String ret = "";
            if (isFreeze) {
                ret = StringUtils.concat(ret, freezeReason);
            }
            if (overAllRequestLimit) {
                ret = StringUtils.concat(ret, " in all request limit ");
            }
            if (overAllShowLimit) {
                ret = StringUtils.concat(ret, " in all show limit ");
            }
            return ret;
        }

        //normal limit(request interval,request limit,show limit)
        if (config == null) {
            config = ConfigManager.getInstance().getRequestControlConfig();
            if (config == null) {
                // A freeze would already have returned above, so this yields null and the request
                // passes unchecked.
                return isFreeze ? freezeReason : null;
            }
        }

        firstTime = 0;
        if (context != null) {
            firstTime = (long) EventFactory.get(context, "Reject_Request_Refresh_Time", 0L, "shared_reject_request_data");
        }
        // Each window restarts once its configured length in ms has passed since the stored start.
        refreshTime = (nowTime - firstTime >= config.requestLimitRefreshMs);
        if (refreshTime) {
            ErrorLogger.log("Limit", "updateRequestRefreshTime", null);
            EventFactory.setRequestRefreshTime(nowTime);
        }

        firstTime = 0;
        if (context != null) {
            firstTime = (long) EventFactory.get(context, "Reject_Impression_Refresh_Time", 0L, "shared_reject_impression_data");
        }
        refreshTime = (nowTime - firstTime >= config.showLimitRefreshMs);
        if (refreshTime) {
            ErrorLogger.log("Limit", "updateImpressionRefreshTime", null);
            EventFactory.setImpressionRefreshTime(nowTime);
        }

        boolean inInterval = false;
        // Example: an interval of 30000 with the last request for this unit 10000 ms ago gives
        // 10000 <= 30000, so the request is blocked. A unit never requested has time 0 and passes.
        int interval = config.getRequestInterval(provider);
        if (interval > 0) {
            long requestTime = 0;
            if (context != null) {
                requestTime = (long) EventFactory.get(context, provider + "_Request_Time_" + unitId, 0L, "shared_reject_request_time_data");
            }
            inInterval = (nowTime - requestTime <= interval);
        }

        boolean overRequestLimit = false;
        // Counted per provider across all units; a limit of 0 or less turns the check off.
        int limit = config.getRequestLimit(provider);
        if (limit > 0) {
            int requestNum = 0;
            if (context != null) {
                requestNum = (int) EventFactory.get(context, StringUtils.concat(provider, "_Request_Num_"), 0, "shared_reject_request_data");
            }
            overRequestLimit = (requestNum >= limit);
        }

        boolean overShowLimit = false;
        int showLimit = config.getShowLimit(provider);
        if (showLimit > 0) {
            int impressionNum = 0;
            if (context != null) {
                impressionNum = (int) EventFactory.get(context, StringUtils.concat(provider, "_Impression_Num_"), 0, "shared_reject_impression_data");
            }
            overShowLimit = (impressionNum >= showLimit);
        }

        // The freeze is still listed here, but at this point it is always false because it
        // returned above.
        if (inInterval || overRequestLimit || overShowLimit || isFreeze) {
            String ret = "";
            if (isFreeze) {
                ret = StringUtils.concat(ret, freezeReason);
            }
            if (inInterval) {
                ret = StringUtils.concat(ret, " in request lnterval ");
            }
            if (overRequestLimit) {
                ret = StringUtils.concat(ret, " in request limit ");
            }
            if (overShowLimit) {
                ret = StringUtils.concat(ret, " in show limit ");
            }
            return ret;
        }

        // A null result counts as a request, so callers should only call this when they will
        // actually request.
        getInstance().updateRequestTime(unitId, provider);
        getInstance().updateRequestNum(unitId, provider);
        return null;
    }

    public void updateRequestTime(String unitId, String provider) {
        Context context = AdProviderImpl.getInstance().context;
        if (context != null) {
            EventFactory.put(context, provider + "_Request_Time_" + unitId, System.currentTimeMillis(), "shared_reject_request_time_data");
        }
        ErrorLogger.log("Limit", "updateRequestTime: " + unitId + " " + provider, null);
    }

    /**
     * Always raises the per-provider count, and also the global count for facebook providers.
     */
    public void updateRequestNum(String unitId, String provider) {
        Context context = AdProviderImpl.getInstance().context;
        if (context != null) {
            String refreshKey = StringUtils.concat(provider, "_Request_Num_");
            int count = (int) EventFactory.get(context, refreshKey, 0, "shared_reject_request_data") + 1;
            EventFactory.put(context, refreshKey, count, "shared_reject_request_data");
        }

        if (provider.contains("facebook")) {
            if (context != null) {
                int count = (int) EventFactory.get(context, "_All_Request_Num_", 0, "shared_reject_all_request_data") + 1;
                EventFactory.put(context, "_All_Request_Num_", count, "shared_reject_all_request_data");
            }
        }
        ErrorLogger.log("Limit", "updateRequestNum: " + unitId + " " + provider, null);
    }

    /**
     * Feeds the show limits checked in checkLimit; it is called on impressions, not from here.
     */
    public void updateImpressionNum(String unitId, String provider) {
        Context context = AdProviderImpl.getInstance().context;
        if (context != null) {
            String refreshKey = StringUtils.concat(provider, "_Impression_Num_");
            int count = (int) EventFactory.get(context, refreshKey, 0, "shared_reject_impression_data") + 1;
            EventFactory.put(context, refreshKey, count, "shared_reject_impression_data");
        }

        if (provider.contains("facebook")) {
            if (context != null) {
                int count = (int) EventFactory.get(context, "_All_Impression_Num_", 0, "shared_reject_all_request_data") + 1;
                EventFactory.put(context, "_All_Impression_Num_", count, "shared_reject_all_request_data");
            }
        }
        ErrorLogger.log("Limit", "updateImpressionNum: " + unitId + " " + provider, null);
    }
}
