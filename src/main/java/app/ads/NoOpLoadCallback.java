package app.ads;

/**
 * No-op fallback used when no load listener is registered. The registry argument is ignored.
 */
public class NoOpLoadCallback implements AdProvider.AdLoadListener {
    public NoOpLoadCallback(ListenerRegistry registry) {
    }

    @Override
    public void onLoadResult(String sceneId, int scenarioType) {

    }

    @Override
    public void onLoadResultWithReason(String sceneId, int scenarioType, String reason) {

    }
}
