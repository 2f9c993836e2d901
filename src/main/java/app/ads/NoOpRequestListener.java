/*
 * Implements every request and loop callback of AdProvider.AdRequestListener with an empty body.
 * It serves as a listener that ignores all events, and as a base that a host subclasses to handle
 * only the events it needs, as HostAppExample does for the four loop callbacks.
 */
package app.ads;

/**
 * No-op fallback used when no request listener is registered. The registry argument is ignored.
 */
public class NoOpRequestListener implements AdProvider.AdRequestListener {
    /**
     * Nothing is kept from the registry, so a subclass that needs it must hold its own reference.
     */
    public NoOpRequestListener(ListenerRegistry registry) {
    }

    /**
     * The error, failure, abort and drop callbacks all do nothing here, so a failed request goes
     * unreported unless a subclass overrides them.
     */
    @Override
    public void onRequestError(String eventId, String sdkId, int errorCode, String adSource, String adType) {

    }

    @Override
    public void onRequestFailed(String eventId, String sdkId, String adSource) {

    }

    @Override
    public void onRequestStarted(String eventId, String sdkId, String position, String adSource, String adType, String adTypeId, String requestId, String requestDate) {

    }

    @Override
    public void onRequestStartedDetailed(String eventId, String sdkId, String position, String adSource, String adType, String adTypeId, String requestId, String requestDate, String precision) {

    }

    @Override
    public void onRequestCompleted(String eventId, String sdkId, boolean successFlag, String adSource, String adType) {

    }

    @Override
    public void onRequestResult(String eventId, String sdkId, int dspStatus, String adSource, String adType) {

    }

    @Override
    public void onLoadFailure(String eventId, String sdkId, String adSource) {

    }

    @Override
    public void onRequestSuccess(String eventId, String sdkId, String position, String adSource, String adType, String adTypeId, String requestId, String requestDate) {

    }

    @Override
    public void onLoadSuccessDetailed(String eventId, String sdkId, String position, String adSource, String adType, String adTypeId, String requestId, String requestDate, String precision) {

    }

    @Override
    public void onRequestAborted(String eventId, String sdkId, boolean abortFlag, String adSource, String adType) {

    }

    @Override
    public void onShowFailure(String eventId, String sdkId, String adSource) {

    }

    @Override
    public void onRequestFailedDetailed(String eventId, String sdkId, String position, String adSource, String adType, String adTypeId, String requestId, String requestDate) {

    }

    @Override
    public void onRequestDropped(String eventId, String sdkId, String adSource) {

    }

    @Override
    public void onLoadSuccess(String eventId, String sdkId, String position, String adSource, String adType, String adTypeId, String requestId, String requestDate) {

    }

    @Override
    public void onLoadFailureDetailed(String eventId, String sdkId, String position, String adSource, String adType, String adTypeId, String requestId, String requestDate) {

    }

    /**
     * Each of the four loop callbacks carries the loop code as its last argument; HostAppExample
     * overrides all four to print the first two arguments, plus the reason where there is one.
     */
    @Override
    public void onLoopStart(String eventId, String sdkId, String loopCode) {

    }

    @Override
    public void onLoopEnd(String eventId, String sdkId, boolean isCover, String reason, String loopCode) {

    }

    @Override
    public void onLoopBlocked(String eventId, String sdkId, int code, String reason, String loopCode) {

    }

    @Override
    public void onLoadComplete(String eventId, String sdkId, String loopCode) {

    }
}
