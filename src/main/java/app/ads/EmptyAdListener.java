/*
 * AdEventListener whose three callbacks do nothing; ListenerRegistry.getAdListener returns a new
 * one when no listener is registered, so callers can invoke it without a null check. The
 * constructor ignores its registry argument.
 */
package app.ads;

public class EmptyAdListener implements AdProvider.AdEventListener {
    public EmptyAdListener(ListenerRegistry registry) {
    }

    @Override
    public void onAdEvent(String eventId, String sdkId, String position, String adSource, String adType, String adTypeId) {

    }

    @Override
    public void onAdFailure(String eventId, String sdkId, String shown, String adSource, String adType, String adTypeId) {

    }

    @Override
    public void onAdLoadFailed(String eventId, String sdkId, String adSource, String gradient, String batchCode, String loopCode) {

    }
}
