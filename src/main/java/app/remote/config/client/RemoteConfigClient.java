/*
 * Serves configs over HTTP. fetch passes the work to the shared cached thread pool, where read
 * sends a GET with the whole keys string URL-encoded as one keys parameter. read then collects the
 * full body and turns each top-level JSON member into a map entry that holds the member's value as
 * text. The callback always runs on that pool thread and receives either the map or null.
 */
package app.remote.config.client;

import app.ads.ConfigSource;
import app.callback.ResultCallback;
import app.device.ErrorLogger;
import app.thread.ThreadPool;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Fetches configs from the config server at the host's url: a GET of url?keys=a,b answers a JSON
 * object from each key to that key's config.
 */
public class RemoteConfigClient implements ConfigSource {
    public final String url;

    public RemoteConfigClient(String url) {
        this.url = url;
    }

    /**
     * Runs in the background.
     */
    @Override
    public void fetch(final ResultCallback<Map<String, String>> callback, final String keys) {
        ThreadPool.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = null;
                try {
                    result = read(keys);
                } catch (Exception e) {
                    // Any failure in the request, the body or the JSON is logged and swallowed.
                    ErrorLogger.log(e);
                }
                // Runs on success and on failure alike, so callers must treat a null map as no
                // configs.
                callback.onResult(result);
            }
        });
    }

    public Map<String, String> read(String keys) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "?keys=" + URLEncoder.encode(keys, "UTF-8")).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Chunks of up to 4096 bytes are copied until read reports end of stream with -1.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            JSONObject object = new JSONObject(out.toString("UTF-8"));
            Map<String, String> result = new HashMap<>();
            Iterator<String> names = object.keys();
            while (names.hasNext()) {
                String name = names.next();
                // Nested objects and arrays become their JSON text and numbers their decimal form;
                // for example {"x":{"v":1}} maps x to {"v":1}.
                result.put(name, object.get(name).toString());
            }
            return result;
        } finally {
            // Runs even when reading or parsing throws, so the connection is released before the
            // exception reaches fetch.
            connection.disconnect();
        }
    }
}
