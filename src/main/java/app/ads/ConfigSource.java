package app.ads;

import app.callback.ResultCallback;

import java.util.Map;

/**
 * Where ConfigManager fetches its remote configs from; RemoteConfigClient is the one the host sets.
 */
public interface ConfigSource {
    /**
     * Gets the configs of the comma-separated keys, by key, or null on any failure.
     */
    void fetch(ResultCallback<Map<String, String>> callback, String keys);
}
