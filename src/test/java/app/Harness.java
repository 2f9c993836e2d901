/*
 * A Robolectric base class for the ad tests. Before each test it nulls the library's singletons
 * and clears AdNetwork's injected errors. It then points the provider at the application context
 * and wires a ConfigServer, which reads a temporary folder, into ConfigManager as its loader.
 * Tests write configs with serve, variables and unit, collect listener callbacks as short strings
 * in events through record and listener, and poll for background results with waitFor and
 * waitForLoopEnd. The server is stopped after each test.
 */
package app;

import adnetwork.AdNetwork;
import android.app.Activity;
import android.content.Context;
import app.ads.AdManager;
import app.ads.AdProviderImpl;
import app.ads.ConfigManager;
import app.ads.EmptyAdListener;
import app.ads.ListenerRegistry;
import app.ads.MediationConfig;
import app.ads.NoOpRequestListener;
import app.ads.NoOpShowListener;
import app.ads.TaskQueue;
import app.ads.core.AdCallbackListener;
import app.ads.load.format.FormatAdLoader;
import app.ads.load.format.interstitial.InterstitialAdManager;
import app.ads.load.format.nativead.NativeAdManager;
import app.ads.load.format.rewarded.RewardedAdManager;
import app.ads.loop.LoopState;
import app.database.DatabaseHelper;
import app.freeze.cache.FreezeCache;
import app.reject.limit.RejectLimiter;
import app.remote.config.client.RemoteConfigClient;
import configserver.ConfigServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * A fresh host for each test: the library's singletons reset, the context set, and a config server
 * stand-in on a temporary folder that the test fills.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    /**
     * JUnit gives each test a new folder and deletes it afterwards, so configs served in one test
     * never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    public ConfigServer server;
    public Context context;
    /**
     * Synchronized because callbacks add to it from background threads while the test thread reads
     * it.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUpHost() throws IOException {
        // All resets come first, so each getInstance below builds a new object and no state
        // carries over from an earlier test.
        ConfigManager.instance = null;
        TaskQueue.instance = null;
        ListenerRegistry.instance = null;
        AdProviderImpl.instance = null;
        AdManager.instance = null;
        RejectLimiter.instance = null;
        FreezeCache.instance = null;
        DatabaseHelper.instance = null;
        InterstitialAdManager.instance = null;
        NativeAdManager.instance = null;
        RewardedAdManager.instance = null;
        AdNetwork.errors.clear();
        context = RuntimeEnvironment.getApplication();
        // This must follow the reset of AdProviderImpl.instance, or the context would land on the
        // discarded provider that EventFactory.openWindow no longer sees.
        AdProviderImpl.getInstance().context = context;
        server = new ConfigServer(folder.getRoot());
        // The loader is swapped before any test code asks for configs, so every fetch goes to this
        // test's server.
        ConfigManager.getInstance().configLoader = new RemoteConfigClient(server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public void serve(String key, String json) throws IOException {
        // A key is served from the file key + ".json"; for example serve("w1", json) writes
        // w1.json in the folder.
        Files.write(new File(folder.getRoot(), key + ".json").toPath(), json.getBytes("UTF-8"));
    }

    /**
     * @return a config of "variables" from keys and values given in turn
     */
    public static String variables(String... keysAndValues) {
        StringBuilder json = new StringBuilder("{\"variables\":[");
        // Arguments are read in pairs, and an odd count throws ArrayIndexOutOfBoundsException; for
        // example variables("a", "1") gives {"variables":[{"var_key":"a","var_value":"1"}]}.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.append(i > 0 ? "," : "").append("{\"var_key\":\"").append(keysAndValues[i])
                    .append("\",\"var_value\":\"").append(keysAndValues[i + 1]).append("\"}");
        }
        return json.append("]}").toString();
    }

    /**
     * @return an ad unit's placements from "id type, id type" lists for T1 and T2
     */
    public static String unit(String t1, String t2) {
        // For example unit("x1 facebook_ins", "") gives
        // {"T1":[{"placement_id":"x1","ad_type":"facebook_ins","gradient":"g"}],"T2":[]}.
        return "{\"T1\":" + tier(t1) + ",\"T2\":" + tier(t2) + "}";
    }

    static String tier(String placements) {
        StringBuilder json = new StringBuilder("[");
        // An empty list gives []. Entries must be separated by a comma and one space, with one
        // space between id and type.
        for (String placement : placements.isEmpty() ? new String[0] : placements.split(", ")) {
            String[] words = placement.split(" ");
            // A length above 1 means an entry already follows the opening bracket and a comma is
            // needed.
            json.append(json.length() > 1 ? "," : "").append("{\"placement_id\":\"").append(words[0])
                    .append("\",\"ad_type\":\"").append(words[1]).append("\",\"gradient\":\"g\"}");
        }
        return json.append("]").toString();
    }

    /**
     * @return the mediation config once ConfigManager has loaded the served configs
     */
    public MediationConfig loadConfigs() {
        final AtomicReference<MediationConfig> config = new AtomicReference<>();
        final AtomicBoolean done = new AtomicBoolean();
        // Once configs are loaded the callback can run before this call returns, and otherwise it
        // runs on a fetch thread; the atomics carry the result across threads either way.
        ConfigManager.getInstance().getMediationConfig(c -> {
            config.set(c);
            done.set(true);
        });
        // Blocks for up to ten seconds and fails the test if the callback never arrives.
        waitFor(done::get);
        return config.get();
    }

    public Activity activity() {
        // setup drives the activity through create, start and resume, so the library gets an
        // activity that is on screen.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Records what the library reports to the host's listeners.
     */
    public void record() {
        ListenerRegistry registry = ListenerRegistry.getInstance();
        // Loop endings are recorded as "end unit reason", with " (cover)" added when isCover is
        // set, and the tests match these exact strings.
        registry.requestListener = new NoOpRequestListener(registry) {
            @Override
            public void onLoopStart(String unit, String type, String loopCode) {
                events.add("start " + unit);
            }

            @Override
            public void onLoopEnd(String unit, String type, boolean isCover, String reason, String loopCode) {
                events.add("end " + unit + " " + reason + (isCover ? " (cover)" : ""));
            }

            @Override
            public void onLoopBlocked(String unit, String type, int code, String reason, String loopCode) {
                events.add("blocked " + unit + " " + reason);
            }

            @Override
            public void onLoadComplete(String unit, String type, String loopCode) {
                events.add("complete " + unit);
            }
        };
        // The show listener's three callbacks are recorded as request, fill and fail, and the ad
        // listener's onAdLoadFailed as sent; assertions use these words, not the callback names.
        registry.showListener = new NoOpShowListener(registry) {
            @Override
            public void onAdShown(String unit, String placement, String adType, String gradient, String batchCode, String loopCode) {
                events.add("request " + placement);
            }

            @Override
            public void onAdShownFull(String unit, String placement, String adType, boolean cached, float seconds, String gradient, String batchCode, String loopCode) {
                // A fill taking at least 0.1 seconds is timed; for example 0.05 would be recorded
                // as "fill w1b untimed".
                events.add("fill " + placement + (seconds >= 0.1f ? " timed" : " untimed"));
            }

            @Override
            public void onAdShownWithValue(String unit, String placement, String adType, boolean cached, boolean skipTimer, float seconds, String result, String gradient, String batchCode, String loopCode) {
                events.add("fail " + placement + " " + result);
            }
        };
        registry.adListener = new EmptyAdListener(registry) {
            @Override
            public void onAdLoadFailed(String unit, String placement, String adType, String gradient, String batchCode, String loopCode) {
                events.add("sent " + placement);
            }
        };
    }

    /**
     * @return a loader listener that records its calls under the name
     */
    public AdCallbackListener listener(final String name) {
        return new AdCallbackListener() {
            @Override
            public void onLoadStart() {
                events.add(name + " start");
            }

            @Override
            public void onLoadEnd() {
                events.add(name + " end");
            }

            @Override
            public void onLoadCancelled() {
                events.add(name + " cancelled");
            }
        };
    }

    public int count(String event) {
        // Counting over a copy avoids iterating the synchronized list while callbacks are still
        // adding to it.
        return Collections.frequency(new ArrayList<>(events), event);
    }

    public void waitForLoopEnd(String adType, String unit) {
        waitFor(() -> {
            // True only once a loader exists for the type and unit, has begun a loop, and
            // LoopState reports that loop's code as ended.
            FormatAdLoader loader = FormatAdLoader.find(adType, unit);
            return loader != null && loader.loopRequestCode != null
                    && LoopState.getInstance().isEnded(loader.loopRequestCode);
        });
    }

    public static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds, with the condition polled every 20 milliseconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption is rethrown unchecked, so waitFor and its callers need no throws
                // clause.
                throw new RuntimeException(e);
            }
        }
        // The condition is checked once more after the loop, so one met right at the deadline
        // still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
