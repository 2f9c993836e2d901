/*
 * Tests of ConfigManager's fetching and caching, and of how MediationConfig and
 * RequestControlConfig read "variables" JSON. They cover the built-in defaults for missing keys,
 * unreadable JSON or an unreachable server, and check that callers arriving during a fetch share a
 * single request.
 */
package app.ads;

import app.Harness;
import app.remote.config.client.RemoteConfigClient;
import org.junit.Test;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ConfigTest extends Harness {

    @Test
    public void mediationConfigIsFetchedThenAnsweredFromTheLoadedMap() throws Exception {
        // Timeouts are looked up by the ad type's network prefix, and maxTimeout is the largest of
        // them, here 9.
        serve("SDK_Adsmediationcontrol", variables("facebook_timeout", "8", "applovin_timeout", "9"));
        MediationConfig config = loadConfigs();
        assertEquals(9, config.getTimeoutFor("applovin_ins"));
        assertEquals(8, config.getTimeoutFor("facebook_native"));
        assertEquals(9, config.maxTimeout);

        final MediationConfig[] later = new MediationConfig[1];
        // Once configs are loaded the callback runs before the call returns, so later[0] is read
        // without waiting.
        ConfigManager.getInstance().getMediationConfig(c -> later[0] = c);
        assertEquals(9, later[0].applovinTimeout);
    }

    @Test
    public void requestControlConfigIsNullUntilLoaded() throws Exception {
        serve("SDK_Adsrequestcontrol", variables("facebook_insrequestlimit", "7"));
        ConfigManager manager = ConfigManager.getInstance();
        // The first call returns null and starts a fetch, which fetching shows straight away.
        assertNull(manager.getRequestControlConfig());
        assertTrue(manager.fetching);
        // configMap is set when the fetch answers, after which the request control config is
        // available.
        waitFor(() -> manager.configMap != null);
        assertEquals(7, manager.getRequestControlConfig().facebookInsRequestLimit);
    }

    @Test
    public void builtInDefaultsWhenTheServerAnswersNoKeyOrCannotBeReached() {
        // With nothing served, the applovin timeout defaults to 5 and the no-fill freeze to 1800
        // seconds.
        assertEquals(5, loadConfigs().applovinTimeout);
        assertEquals(1800 * 1000, ConfigManager.getInstance().getRequestControlConfig().freeze1001Duration);

        // A fresh manager with the server stopped makes the fetch fail, yet loadConfigs still
        // returns a config, and the request limit refresh defaults to 6 hours, which is 21,600,000
        // ms.
        ConfigManager.instance = null;
        server.stop();
        ConfigManager.getInstance().configLoader = new RemoteConfigClient(server.url());
        assertNotNull(loadConfigs());
        assertEquals(6f * 60 * 60 * 1000, ConfigManager.getInstance().getRequestControlConfig().requestLimitRefreshMs, 0);
    }

    @Test
    public void callsDuringAFetchWaitForItAndRunWhenItEnds() throws Exception {
        serve("SDK_Adsmediationcontrol", variables("unity_timeout", "7"));
        final AtomicInteger fetches = new AtomicInteger();
        final AtomicInteger answers = new AtomicInteger();
        ConfigManager.getInstance().configLoader = new RemoteConfigClient(server.url()) {
            @Override
            public void fetch(app.callback.ResultCallback<Map<String, String>> callback, String keys) {
                fetches.incrementAndGet();
                super.fetch(callback, keys);
            }
        };
        // All three calls arrive before any config is loaded; each adds unity's 7, so the total of
        // 21 with a single fetch shows they waited for one request.
        for (int i = 0; i < 3; i++) {
            ConfigManager.getInstance().getMediationConfig(c -> answers.addAndGet(c.unityTimeout));
        }
        waitFor(() -> answers.get() == 21);
        assertEquals(1, fetches.get());
    }

    @Test
    public void mediationConfigRules() {
        MediationConfig config = new MediationConfig(variables("facebook_timeout", "6", "unity_timeout", "7",
                "ironsource_timeout", "8", "tcash_timeout", "11", "applovin_timeout", "10",
                "fbins_loadnum", "3", "otherins_loadnum", "4", "othervideo_loadnum", "5"));
        assertEquals(6, config.getTimeoutFor("facebook_ins"));
        assertEquals(7, config.getTimeoutFor("unity_rewarded"));
        // A bare "ironsource" with no suffix still matches its network.
        assertEquals(8, config.getTimeoutFor("ironsource"));
        assertEquals(11, config.getTimeoutFor("tcash_native"));
        assertEquals(10, config.getTimeoutFor("applovin_ins"));
        // Types whose prefix matches no network fall back to 5, including "_ins" and the empty
        // string.
        assertEquals(5, config.getTimeoutFor("other_ins"));
        assertEquals(5, config.getTimeoutFor("_ins"));
        assertEquals(5, config.getTimeoutFor(""));
        assertEquals(11, config.maxTimeout);
        assertEquals(3, config.facebookInsLoadNum);
        assertEquals(4, config.otherInsLoadNum);
        assertEquals(5, config.otherVideoLoadNum);
        // othernative_loadnum is not given, so its default of 2 applies.
        assertEquals(2, config.otherNativeLoadNum);

        // A "variables" value that is not an array leaves all defaults: maxTimeout 5 and a
        // facebook interstitial load number of 1.
        MediationConfig unreadable = new MediationConfig("{\"variables\":\"none\"}");
        assertEquals(5, unreadable.maxTimeout);
        assertEquals(1, unreadable.facebookInsLoadNum);
    }

    @Test
    public void requestControlConfigRules() {
        RequestControlConfig config = new RequestControlConfig(variables("facebook_insrequestlimit", "1",
                "facebook_videorequestlimit", "2", "facebook_nativerequestlimit", "3",
                "facebook_insshowlimit", "4", "facebook_videoshowlimit", "5", "facebook_nativeshowlimit", "6",
                "facebook_requestinsinterval", "7", "facebook_requestvideointerval", "8",
                "freeze1001", "9", "freeze1002", "10", "freeze2001", "11", "freeze_timeout", "12",
                "requestlimit_refresh", "1.5", "showlimit_refresh", "2"));
        assertEquals(1, config.getRequestLimit("facebook_ins"));
        // The rewarded type reads the video keys.
        assertEquals(2, config.getRequestLimit("facebook_rewarded"));
        assertEquals(3, config.getRequestLimit("facebook_native"));
        // Only facebook types have request limits here, so unity gives 0.
        assertEquals(0, config.getRequestLimit("unity_ins"));
        assertEquals(4, config.getShowLimit("facebook_ins"));
        assertEquals(5, config.getShowLimit("facebook_rewarded"));
        assertEquals(6, config.getShowLimit("facebook_native"));
        // Intervals are given in seconds and returned in milliseconds, so 7 becomes 7000. The
        // native interval is not given and defaults to 15000.
        assertEquals(7000, config.getRequestInterval("facebook_ins"));
        assertEquals(8000, config.getRequestInterval("facebook_rewarded"));
        assertEquals(15000, config.getRequestInterval("facebook_native"));
        assertEquals(0, config.getRequestInterval("unity_native"));

        // Freeze durations turn seconds into milliseconds per error code, with -1000 as the
        // timeout case. An unknown code or a non-facebook type gives 0.
        assertEquals(9000, config.getFreezeDuration("facebook_ins", 1001));
        assertEquals(10000, config.getFreezeDuration("facebook_ins", 1002));
        assertEquals(11000, config.getFreezeDuration("facebook_ins", 2001));
        assertEquals(12000, config.getFreezeDuration("facebook_ins", -1000));
        assertEquals(0, config.getFreezeDuration("facebook_ins", -1));
        assertEquals(0, config.getFreezeDuration("unity_ins", 1001));
        assertEquals("in request freeze no fill", config.getFreezeReason("facebook_ins", 1001));
        assertEquals("in request freeze too frequently", config.getFreezeReason("facebook_ins", 1002));
        assertEquals("in request freeze internal error", config.getFreezeReason("facebook_ins", 2001));
        assertEquals("in timeout freeze", config.getFreezeReason("facebook_ins", -1000));
        // A non-facebook type gets an empty reason.
        assertEquals("", config.getFreezeReason("unity_ins", -1000));

        // Refresh values are hours in milliseconds: 1.5 * 3,600,000 = 5,400,000, and 2 gives
        // 7,200,000.
        assertEquals(5_400_000f, config.requestLimitRefreshMs, 0);
        assertEquals(7_200_000f, config.showLimitRefreshMs, 0);

        // Unreadable JSON falls back to a 15000 ms interval and a 30000 ms no-fill freeze.
        RequestControlConfig unreadable = new RequestControlConfig("{\"variables\":\"none\"}");
        assertEquals(15000, unreadable.getRequestInterval("facebook_ins"));
        assertEquals(30000, unreadable.getFreezeDuration("facebook_ins", 1001));
    }
}
