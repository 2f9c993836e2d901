package app.ads;

/**
 * Where ConfigManager fetches its remote configs from; RemoteConfigClient is the one the host sets.
 */
public interface ConfigSource {
}
