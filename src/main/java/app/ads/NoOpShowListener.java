/*
 * Implements all eight tracking callbacks of AdProvider.AdTrackingListener, four for shown ads and
 * four for hidden ones, with empty bodies. It ignores every event unless a subclass overrides
 * some, as HostAppExample does for three of the shown callbacks. The registry argument is not
 * kept.
 */
package app.ads;

import java.util.Map;

/**
 * No-op fallback used when no show listener is registered. The registry argument is ignored.
 */
public class NoOpShowListener implements AdProvider.AdTrackingListener {
    public NoOpShowListener(ListenerRegistry registry) {
    }

    @Override
    public void onAdShown(String eventId, String sdkId, String displayScore, String position, String timestamp, String dspStatus) {

    }

    @Override
    public void onAdShownDetailed(String eventId, String sdkId, String displayStatus, String position, String timestamp, boolean sslFlag, String requestId, String impSsp, Map<String, Integer> ip, String extra1, String extra2) {

    }

    @Override
    public void onAdShownFull(String eventId, String sdkId, String displayStatus, boolean activeFlag, float value, String appName, String ip, String extra) {

    }

    @Override
    public void onAdShownWithValue(String eventId, String sdkId, String displayStatus, boolean sslFlag, boolean autoFlag, float value, String precision, String appId, String appName, String extra) {

    }

    /**
     * The hidden callbacks mirror the shown ones parameter for parameter and are ignored in the
     * same way.
     */
    @Override
    public void onAdHidden(String eventId, String sdkId, String displayScore, String position, String timestamp, String dspStatus) {

    }

    @Override
    public void onAdHiddenDetailed(String eventId, String sdkId, String displayStatus, String position, String timestamp, boolean sslFlag, String requestId, String impSsp, Map<String, Integer> ip, String extra1, String extra2) {

    }

    @Override
    public void onAdHiddenFull(String eventId, String sdkId, String displayStatus, boolean activeFlag, float value, String appName, String ip, String extra) {

    }

    @Override
    public void onAdHiddenWithValue(String eventId, String sdkId, String displayStatus, boolean sslFlag, boolean autoFlag, float value, String precision, String appId, String appName, String extra) {

    }
}
