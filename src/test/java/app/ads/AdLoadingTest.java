/*
 * Robolectric tests of ad loading through AdManager, InterstitialAdLoader and the shared
 * singletons, with placements given by served unit configs and failures injected per placement id
 * through AdNetwork.setError. They check held counts against mediation load numbers, the loop
 * start, end and blocked events, tier fallback with freezing, the refusal of a second ironsource
 * placement, early and cover endings, and logging.
 */
package app.ads;

import adnetwork.AdNetwork;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import app.Harness;
import app.ads.core.AdItem;
import app.ads.load.format.interstitial.InterstitialAdLoader;
import app.ads.load.format.interstitial.InterstitialAdManager;
import app.freeze.cache.FreezeInfo;
import app.reject.limit.RejectLimiter;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdLoadingTest extends Harness {

    @Test
    public void initLoadsInterstitialsAndNativesUpToTheConfiguredNumbers() throws Exception {
        // Facebook and other load numbers of 1 and 2 for interstitials, 1 and 1 for natives, and 2
        // and 2 for rewarded give the limits of 3, 2 and 4 asserted below.
        serve("SDK_Adsmediationcontrol", variables("fbins_loadnum", "1", "otherins_loadnum", "2",
                "fbnative_loadnum", "1", "othernative_loadnum", "1", "fbrvideo_loadnum", "2", "othervideo_loadnum", "2"));
        serve("i1", unit("i1a facebook_ins, i1b facebook_ins", "i1c unity_ins, i1d unity_ins, i1e unity_ins"));
        serve("n1", unit("n1a facebook_native", "n1b applovin_native, n1c tcash_native"));
        AdManager.getInstance().init(activity(), "i1", "n1", "r1");
        waitForLoopEnd("ins", "i1");
        waitForLoopEnd("native", "n1");

        AdProviderImpl provider = AdProviderImpl.getInstance();
        // Of the five i1 placements only three are held, matching the interstitial limit.
        assertEquals(3, provider.getInterstitialCount("i1"));
        assertEquals(2, provider.getNativeCount("n1"));
        // r1 is never served, so nothing is held for it.
        assertEquals(0, provider.getRewardedCount("r1"));
        assertEquals(3, provider.getInterstitialLimit());
        assertEquals(2, provider.getNativeLimit());
        assertEquals(4, provider.getRewardedLimit());
    }

    @Test
    public void eachLoadEndsItsLoopOnceAndALaterLoopCountsTheHeldAds() throws Exception {
        // Every other-network load number is zero, each unit has one unity placement in T1 only,
        // and r2's placement fails with 1001.
        serve("SDK_Adsmediationcontrol", variables("otherins_loadnum", "0", "othernative_loadnum", "0", "othervideo_loadnum", "0"));
        serve("i2", unit("i2a unity_ins", ""));
        serve("n2", unit("n2a unity_native", ""));
        serve("r2", unit("r2a unity_rewarded", ""));
        AdNetwork.setError("r2a", 1001, "no fill");
        record();
        Activity activity = activity();
        AdManager manager = AdManager.getInstance();
        manager.init(activity, "i2", "n2", "r2");
        waitFor(() -> count("complete i2") == 1 && count("complete n2") == 1);
        waitForLoopEnd("ins", "i2");
        waitForLoopEnd("native", "n2");

        // This second round must complete both units again. The single request each for i2a and
        // n2a asserted below shows that later loops count ads already held instead of requesting
        // again.
        manager.loadInterstitialOnly();
        new DelayedLoadTask(manager).run();
        waitFor(() -> count("complete i2") == 2 && count("complete n2") == 2);
        waitForLoopEnd("ins", "i2");
        waitForLoopEnd("native", "n2");

        manager.loadInterstitial(activity, listener("ins"));
        waitForLoopEnd("ins", "i2");
        manager.loadNative(activity, listener("native"));
        manager.loadRewarded(activity, listener("rewarded"));
        // The interstitial and native listeners must end and the rewarded one be cancelled, three
        // calls in all.
        waitFor(() -> count("ins end") + count("native end") + count("rewarded cancelled") == 3);
        waitForLoopEnd("native", "n2");
        waitForLoopEnd("rewarded", "r2");

        assertEquals(1, count("request i2a"));
        assertEquals(1, count("request n2a"));
        assertEquals(3, count("complete i2"));
        // i2 runs three loops: one from init, one from the second round and one from
        // loadInterstitial.
        assertEquals(3, count("start i2"));
        // The failing rewarded loop ends exactly once, with either of the two reasons.
        assertEquals(1, count("end r2 no ads to load") + count("end r2 loop end"));
        assertEquals(0, count("ins cancelled") + count("native cancelled") + count("rewarded end"));
        assertEquals(0, count("end i2 loop end") + count("end n2 loop end"));
    }

    @Test
    public void aFailedPlacementIsReplacedByItsTiersNextAndFrozen() throws Exception {
        // A no-fill freeze of 1800 seconds, which becomes 1800 * 1000 milliseconds below.
        serve("SDK_Adsrequestcontrol", variables("freeze1001", "1800"));
        serve("w1", unit("w1a facebook_ins, w1b facebook_ins, w1c facebook_ins", ""));
        AdNetwork.setError("w1a", 1001, "no fill");
        record();
        // The served configs are loaded first so the loader gets the freeze setting; a null
        // listener is accepted.
        InterstitialAdLoader.create(context, "w1", loadConfigs()).load(null);
        waitForLoopEnd("ins", "w1");

        // The event list is the failure message, and fail events read "fail placement
        // message.code".
        assertTrue(events.toString(), events.contains("fail w1a no fill.1001"));
        assertTrue(events.contains("sent w1b"));
        assertTrue(events.contains("fill w1b timed"));
        // Once w1b fills, the tier asks for nothing more, so w1c is never requested.
        assertEquals(0, count("request w1c"));
        assertEquals(1, InterstitialAdManager.getInstance().getCount("w1"));
        FreezeInfo freeze = app.freeze.cache.FreezeCache.getInstance().getFreeze("w1a");
        assertEquals(1800 * 1000, freeze.freezeDuration);
        // checkLimit answers a frozen placement with the same reason that getFreezeReason gives
        // for code 1001.
        assertEquals("in request freeze no fill", RejectLimiter.getInstance().checkLimit(
                new AdItem("w1a", "facebook_ins", "g", "T1"), InterstitialAdManager.getInstance()));
    }

    @Test
    public void anIronsourcePlacementIsRefusedWhileAnIronsourceAdIsHeld() throws Exception {
        serve("s1", unit("s1a ironsource_ins", "s1b unity_ins, s1c ironsource_ins"));
        AdNetwork.setError("s1b", 2001, "internal error");
        record();
        // The mediation config is built directly from JSON, with no fetch, and allows one
        // other-network interstitial.
        InterstitialAdLoader.create(context, "s1", new MediationConfig(variables("otherins_loadnum", "1"))).load(null);
        waitForLoopEnd("ins", "s1");

        assertTrue(events.toString(), events.contains("fill s1a timed"));
        assertTrue(events.contains("fail s1b internal error.2001"));
        // s1c is refused with code -1 because s1a, an ironsource ad, is already held, and it is
        // never sent to the network.
        assertTrue(events.contains("fail s1c already has ironsource.-1"));
        assertEquals(0, count("sent s1c"));
    }

    @Test
    public void aLoadWhileItsUnitsLoopRunsIsBlocked() throws Exception {
        serve("b1", unit("b1a unity_ins", ""));
        record();
        InterstitialAdLoader loader = InterstitialAdLoader.create(context, "b1", null);
        // The second load starts while the first loop is still running, so it is blocked once and
        // its listener never sees a start.
        loader.load(listener("first"));
        loader.load(listener("second"));
        waitForLoopEnd("ins", "b1");

        assertEquals(1, count("blocked b1 loop before is not end"));
        assertEquals(1, count("first end"));
        assertEquals(0, count("second start"));
    }

    @Test
    public void loopsEndEarlyWithoutUnitPlacementsOrNetwork() {
        record();
        // The empty unit id leaves two spaces in the recorded event "end  adUnitId is empty".
        InterstitialAdLoader.create(context, "", null).load(null);
        // e1 has no served config, so its loop ends with "priority config empty".
        InterstitialAdLoader.create(context, "e1", null).load(null);
        waitFor(() -> events.contains("end e1 priority config empty"));
        // With no active network, the next load must end with "No network".
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        InterstitialAdLoader.create(context, "e2", null).load(null);

        // The e2 check follows its load with no wait, so that ending is expected before load
        // returns.
        assertTrue(events.contains("end  adUnitId is empty"));
        assertTrue(events.contains("end e2 No network"));
    }

    @Test
    public void aResultOfASupersededLoopEndsItAsCover() {
        record();
        InterstitialAdLoader loader = InterstitialAdLoader.create(context, "c1", null);
        loader.loopRequestCode = "newer";
        // A result carrying loop code "older" while the loader runs "newer" ends the loop as a
        // cover, with reason "cover".
        loader.onAdResult(null, "older", "batch", false);
        assertEquals(1, count("end c1 cover (cover)"));
    }

    @Test
    public void logEventReachesTheAdLogger() {
        // logEvent must write the message under the AdLogger tag, which ShadowLog reads back.
        AdProviderImpl.getInstance().logEvent("ad shown");
        assertEquals("ad shown", ShadowLog.getLogsForTag("AdLogger").get(0).msg);
    }
}
