/*
 * Abstract contract for the ad layer: a logging hook, a limit query per format and an ad-unit
 * count query per format for interstitial, native and rewarded ads, and four callback interfaces.
 * AdProviderImpl supplies the methods by delegating to the per-format manager singletons.
 * ListenerRegistry holds one implementation of each interface and hands out a no-op substitute
 * when none is set. The interfaces pass nearly all of their data as strings, so ids, dates and
 * flags travel as text.
 */
package app.ads;

import java.util.Map;

/**
 * 多媒体广告相关管理类
 */
public abstract class AdProvider {

    /**
     * AdProviderImpl forwards this to AdLogger. In the limit and count methods below, the limits
     * take no argument while the counts take an ad-unit id, and the implementation refreshes the
     * format's manager before every read.
     */
    public abstract void logEvent(String event);

    // 获取插屏广告数量限制
    public abstract int getInterstitialLimit();
    // 获取插屏广告当前数量
    public abstract int getInterstitialCount(String id);
    // 获取原生广告数量限制
    public abstract int getNativeLimit();
    // 获取原生广告当前数量
    public abstract int getNativeCount(String id);
    // 获取激励广告数量限制
    public abstract int getRewardedLimit();
    // 获取激励广告当前数量
    public abstract int getRewardedCount(String id);


   // 监听
   public interface AdLoadListener {
        /**
         * Both variants report the same scene id and scenario type; the second also carries a
         * reason text. ListenerRegistry.getLoadCallback substitutes a NoOpLoadCallback when none
         * is registered.
         */
        void onLoadResult(String sceneId, int scenarioType);
        void onLoadResultWithReason(String sceneId, int scenarioType, String reason);
    }

    /**
     * Request lifecycle callbacks: every method starts with eventId and sdkId. The plain variants
     * add only the ad source and sometimes an ad type, a flag or a code, while the longer ones add
     * position, ad type id, request id and request date, and the "Detailed" start and load-success
     * variants add a precision string at the end.
     */
    public interface AdRequestListener {
        void onRequestError(String eventId, String sdkId, int errorCode, String adSource, String adType);
        void onRequestFailed(String eventId, String sdkId, String adSource);
        void onRequestStarted(String eventId, String sdkId, String position, String adSource, String adType, String adTypeId, String requestId, String requestDate);
        void onRequestStartedDetailed(String eventId, String sdkId, String position, String adSource, String adType, String adTypeId, String requestId, String requestDate, String precision);
        void onRequestCompleted(String eventId, String sdkId, boolean successFlag, String adSource, String adType);
        void onRequestResult(String eventId, String sdkId, int dspStatus, String adSource, String adType);
        void onLoadFailure(String eventId, String sdkId, String adSource);
        void onRequestSuccess(String eventId, String sdkId, String position, String adSource, String adType, String adTypeId, String requestId, String requestDate);
        void onLoadSuccessDetailed(String eventId, String sdkId, String position, String adSource, String adType, String adTypeId, String requestId, String requestDate, String precision);
        void onRequestAborted(String eventId, String sdkId, boolean abortFlag, String adSource, String adType);
        void onShowFailure(String eventId, String sdkId, String adSource);
        void onRequestFailedDetailed(String eventId, String sdkId, String position, String adSource, String adType, String adTypeId, String requestId, String requestDate);
        void onRequestDropped(String eventId, String sdkId, String adSource);
        void onLoadSuccess(String eventId, String sdkId, String position, String adSource, String adType, String adTypeId, String requestId, String requestDate);
        void onLoadFailureDetailed(String eventId, String sdkId, String position, String adSource, String adType, String adTypeId, String requestId, String requestDate);
        /**
         * The loop callbacks: eventId is the ad unit, sdkId the loaders' ad type ("ins", "native",
         * "rewarded") and loopCode the loop's request code.
         */
        void onLoopStart(String eventId, String sdkId, String loopCode);
        /**
         * onLoopEnd and onLoopBlocked take the same leading ids as onLoopStart, then an outcome (a
         * cover flag or a numeric code) and a reason text; every loop callback, including
         * onLoadComplete, passes loopCode last.
         */
        void onLoopEnd(String eventId, String sdkId, boolean isCover, String reason, String loopCode);
        void onLoopBlocked(String eventId, String sdkId, int code, String reason, String loopCode);
        void onLoadComplete(String eventId, String sdkId, String loopCode);
    }



    //ad需要实现的回调
    public interface AdEventListener {
        /**
         * ListenerRegistry returns an EmptyAdListener from getAdListener when no implementation of
         * this interface is registered.
         */
        void onAdEvent(String eventId, String sdkId, String position, String adSource, String adType, String adTypeId);
        void onAdFailure(String eventId, String sdkId, String shown, String adSource, String adType, String adTypeId);
        /**
         * A placement's request goes out: the ad unit, the placement, its ad type, its gradient, the
         * batch code and the loop code.
         */
        void onAdLoadFailed(String eventId, String sdkId, String adSource, String gradient, String batchCode, String loopCode);
    }

    //展示回调


    public interface AdTrackingListener {
        /**
         * Shown and hidden callbacks come in mirrored pairs: each onAdShown variant has an
         * onAdHidden variant with exactly the same parameter list. The larger variants add a
         * request id, a String-to-Integer map, a float value, flags and free-form extra strings.
         */
        void onAdShown(String eventId, String sdkId, String displayScore, String position, String timestamp, String dspStatus);
        void onAdShownDetailed(String eventId, String sdkId, String displayStatus, String position, String timestamp, boolean sslFlag, String requestId, String impSsp, Map<String, Integer> ip, String extra1, String extra2);
        void onAdShownFull(String eventId, String sdkId, String displayStatus, boolean activeFlag, float value, String appName, String ip, String extra);
        void onAdShownWithValue(String eventId, String sdkId, String displayStatus, boolean sslFlag, boolean autoFlag, float value, String precision, String appId, String appName, String extra);
        void onAdHidden(String eventId, String sdkId, String displayScore, String position, String timestamp, String dspStatus);
        void onAdHiddenDetailed(String eventId, String sdkId, String displayStatus, String position, String timestamp, boolean sslFlag, String requestId, String impSsp, Map<String, Integer> ip, String extra1, String extra2);
        void onAdHiddenFull(String eventId, String sdkId, String displayStatus, boolean activeFlag, float value, String appName, String ip, String extra);
        void onAdHiddenWithValue(String eventId, String sdkId, String displayStatus, boolean sslFlag, boolean autoFlag, float value, String precision, String appId, String appName, String extra);
    }


}
