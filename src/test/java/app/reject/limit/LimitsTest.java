/*
 * Tests the reject limiter, whose check gives null to let an ad request through or a string of
 * joined reasons to refuse it. The tests also cover the freeze cache that keeps per-placement
 * freezes in memory and in a database table. Counts and window start times are stored in named
 * preference files. The tests write those values through EventFactory to make windows look elapsed
 * or limits reached. Limits come from a RequestControlConfig built from a variables string.
 */
package app.reject.limit;

import app.Harness;
import app.ads.AdProviderImpl;
import app.ads.RequestControlConfig;
import app.ads.core.AdItem;
import app.ads.load.format.interstitial.InterstitialAdManager;
import app.database.DatabaseHelper;
import app.freeze.cache.FreezeCache;
import app.prefs.EventFactory;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LimitsTest extends Harness {
    /**
     * The stored files: per-network request counts, per-network impression counts, and totals
     * across all networks.
     */
    static final String REQUESTS = "shared_reject_request_data";
    static final String IMPRESSIONS = "shared_reject_impression_data";
    static final String ALL = "shared_reject_all_request_data";
    /**
     * One hour in milliseconds, used to move stored refresh times into the past.
     */
    static final long HOUR = 60 * 60 * 1000;

    final AdItem facebook = new AdItem("p1", "facebook_ins", "g", "T1");

    /**
     * Reads a stored value and falls back to defaultValue, so 0 here means nothing was ever
     * counted.
     */
    Object pref(String key, Object defaultValue, String file) {
        return EventFactory.get(context, key, defaultValue, file);
    }

    /**
     * Runs the check against the interstitial manager; null means the request may go ahead.
     */
    String check(AdItem item) {
        return RejectLimiter.getInstance().checkLimit(item, InterstitialAdManager.getInstance());
    }

    @Test
    public void otherNetworksPassAndAFacebookRequestThatPassesIsCounted() {
        RejectLimiter.getInstance().config = new RequestControlConfig("");
        assertNull(check(new AdItem("u1", "unity_ins", "g", "T2")));
        assertNull(check(facebook));

        // The unity request passed but was not counted; only the facebook_ins one was.
        assertEquals(0, pref("unity_ins_Request_Num_", 0, REQUESTS));
        assertEquals(1, pref("facebook_ins_Request_Num_", 0, REQUESTS));
        assertEquals(1, pref("_All_Request_Num_", 0, ALL));
        // The request time key ends with the placement id, so it is kept per placement.
        assertTrue((long) pref("facebook_ins_Request_Time_p1", 0L, "shared_reject_request_time_data") > 0);
    }

    @Test
    public void aFreezeAndTheDailyTotalsRefuseWithTheirReasonsJoinedUntilTheDayPasses() throws Exception {
        RejectLimiter.getInstance().config = new RequestControlConfig("");
        // Starts the all-network day now, so the totals written next are not reset by an old
        // window.
        EventFactory.setAllRefreshTime(System.currentTimeMillis());
        EventFactory.put(context, "_All_Request_Num_", 200, ALL);
        EventFactory.put(context, "_All_Impression_Num_", 100, ALL);
        // A one-minute freeze on p1 adds its own reason ahead of the daily-total reasons.
        FreezeCache.getInstance().saveFreeze("p1", 60000, "in request freeze no fill");
        Thread.sleep(5);
        // With an empty config, 200 requests and 100 impressions already hit the all-network
        // limits, and all three reasons are joined in this order.
        assertEquals("in request freeze no fill in all request limit  in all show limit ", check(facebook));

        // Putting the window start 25 hours back makes the day pass, so the totals reset. The new
        // placement p2 avoids p1's freeze, and its passing request becomes the new total of 1.
        EventFactory.put(context, "Reject_All_Refresh_Time", System.currentTimeMillis() - 25 * HOUR, ALL);
        assertNull(check(new AdItem("p2", "facebook_ins", "g", "T1")));
        assertEquals(1, pref("_All_Request_Num_", 0, ALL));
    }

    @Test
    public void theIntervalAndTheProviderLimitsRefuseUntilTheirWindowsPass() {
        RejectLimiter limiter = RejectLimiter.getInstance();
        // facebook_ins gets a request interval of 60, a request limit of 1 and a show limit of 1.
        limiter.config = new RequestControlConfig(variables("facebook_requestinsinterval", "60",
                "facebook_insrequestlimit", "1", "facebook_insshowlimit", "1"));
        assertNull(check(facebook));
        // One impression reaches the show limit, just as the request that passed above reached the
        // request limit.
        limiter.updateImpressionNum("p1", "facebook_ins");
        assertEquals(" in request lnterval  in request limit  in show limit ", check(facebook));

        // Moving both window starts 7 hours back resets the request and impression counts. The
        // interval still refuses, because the stored request time of p1 was not moved.
        EventFactory.put(context, "Reject_Request_Refresh_Time", System.currentTimeMillis() - 7 * HOUR, REQUESTS);
        EventFactory.put(context, "Reject_Impression_Refresh_Time", System.currentTimeMillis() - 7 * HOUR, IMPRESSIONS);
        assertEquals(" in request lnterval ", check(facebook));
    }

    @Test
    public void initRefreshTimesOpensTheWindowsOncePerInstall() {
        RejectLimiter limiter = RejectLimiter.getInstance();
        limiter.initRefreshTimes();
        // The first call clears the first-status flag and stores a window start time.
        assertEquals(false, pref("Reject_First_Status", true, "shared_app_data"));
        assertTrue((long) pref("Reject_Impression_Refresh_Time", 0L, IMPRESSIONS) > 0);

        limiter.updateImpressionNum("p1", "facebook_ins");
        // With the flag cleared, a second call leaves the counts in place.
        limiter.initRefreshTimes();
        assertEquals(1, pref("facebook_ins_Impression_Num_", 0, IMPRESSIONS));
        assertEquals(1, pref("_All_Impression_Num_", 0, ALL));
    }

    @Test
    public void saveFreezeKeepsTheFreezeWithMoreTimeLeft() throws Exception {
        FreezeCache cache = FreezeCache.getInstance();
        cache.saveFreeze("f1", 60000, "in request freeze no fill");
        Thread.sleep(5);
        // A 1-second freeze would end sooner than the 60-second one, so it is ignored. The
        // 120-second freeze lasts longer, so it replaces it.
        cache.saveFreeze("f1", 1000, "in request freeze internal error");
        assertEquals("in request freeze no fill", cache.getFreeze("f1").freezeReason);
        cache.saveFreeze("f1", 120000, "in request freeze too frequently");
        assertEquals("in request freeze too frequently", cache.getFreeze("f1").freezeReason);
    }

    @Test
    public void aRestartReadsBackTheFreezesInTheirWindowAndDeletesTheExpired() throws Exception {
        FreezeCache.getInstance().saveFreeze("kept", 60000, "in request freeze no fill");
        FreezeCache.getInstance().saveFreeze("expired", 1, "in request freeze no fill");
        Thread.sleep(10);
        // A new instance reads the freezes back from the database.
        FreezeCache restarted = new FreezeCache();

        assertEquals("in request freeze no fill", restarted.getFreeze("kept").freezeReason);
        assertEquals(60000, restarted.getFreeze("kept").freezeDuration);
        // The 1 ms freeze ended during the 10 ms sleep, so it is dropped and its row deleted,
        // leaving only the kept row.
        assertNull(restarted.getFreeze("expired"));
        assertEquals(1, DatabaseHelper.getInstance(context).query("motivate_freeze_ad_database",
                new String[]{"date_id"}, null, null).getCount());
    }

    @Test
    public void removeFreezeLiftsOnlyATimeoutFreeze() {
        FreezeCache cache = FreezeCache.getInstance();
        cache.saveFreeze("t1", 60000, "in timeout freeze");
        cache.saveFreeze("n1", 60000, "in request freeze no fill");
        // Only the freeze with the timeout reason is lifted; the no-fill one stays. The fresh
        // instance below shows the removal was also stored.
        cache.removeFreeze("t1");
        cache.removeFreeze("n1");

        assertNull(cache.getFreeze("t1"));
        assertNotNull(cache.getFreeze("n1"));
        assertNull(new FreezeCache().getFreeze("t1"));
    }

    @Test
    public void withoutAContextTheCacheRetriesUntilOneIsSet() {
        FreezeCache.getInstance().saveFreeze("r1", 60000, "in request freeze no fill");
        AdProviderImpl.getInstance().context = null;
        // Without a context the new cache cannot read its freezes, so r1 is missing. Once the
        // context is set again, waitFor polls until a later retry loads r1.
        final FreezeCache cache = new FreezeCache();
        assertNull(cache.getFreeze("r1"));
        AdProviderImpl.getInstance().context = context;
        waitFor(() -> cache.getFreeze("r1") != null);
    }
}
