package app.ads.core;

/**
 * Told by a loader how each of its loops goes: it started, it loaded an ad, or it ended with
 * nothing loaded.
 */
public interface AdCallbackListener {
    void onLoadStart();

    void onLoadEnd();

    void onLoadCancelled();
}
