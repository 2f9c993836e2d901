/*
 * Checks three device helpers against the harness's context: the advertising-id fetcher, which
 * reports through a callback and keeps the last id it read; the display conversions at a fixed
 * screen; and the load timer's elapsed seconds per key.
 */
package app.device;

import android.provider.Settings;
import app.Harness;
import app.ads.loop.LoadTimer;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DeviceTest extends Harness {

    @Test
    public void theAdvertisingIdIsCachedAndTheCacheAnswersWhenNoneCanBeRead() {
        final List<Object> ids = new ArrayList<>();
        // ids::add records each id the fetcher reports, in order, so the list holds one entry per
        // run.
        AdIdFetcher fetcher = new AdIdFetcher(context, ids::add);
        // No advertising_id setting exists yet, so the first run reports an empty string.
        fetcher.run();
        Settings.Secure.putString(context.getContentResolver(), "advertising_id", "ad-1");
        fetcher.run();
        // Setting the id back to empty shows that a run which reads nothing reports the cached
        // "ad-1" instead.
        Settings.Secure.putString(context.getContentResolver(), "advertising_id", "");
        fetcher.run();
        assertEquals(Arrays.asList("", "ad-1", "ad-1"), ids);
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void displayUtilsConvertAtTheScreensDensity() {
        // The xhdpi qualifier gives a density of 2, so 400dp is 800px, 700dp is 1400px and 10dp is
        // 20px; 25px is 12.5dp, which the expected 13 shows is rounded half up.
        assertEquals(800, DisplayUtils.getScreenWidth(context));
        assertEquals(1400, DisplayUtils.getScreenHeight(context));
        assertEquals(20, DisplayUtils.dpToPx(context, 10));
        assertEquals(13, DisplayUtils.pxToDp(context, 25));
        // At most two decimals are kept, so 1234.5678 rounds to 1234.57, and "2" stays "2" with no
        // zero fraction.
        assertEquals("1234.57", DisplayUtils.formatDecimal("1234.5678"));
        assertEquals("2", DisplayUtils.formatDecimal("2"));
    }

    @Test
    public void loadTimerGivesTheSecondsSinceTheMarkRoundedDown() throws Exception {
        LoadTimer timer = LoadTimer.getInstance();
        timer.markTime("k");
        // A 250 ms sleep gives at least 0.2 s; the upper bound of 1 s leaves room for scheduling
        // delay.
        Thread.sleep(250);
        float seconds = timer.getElapsedSeconds("k");
        assertTrue(seconds >= 0.2f && seconds < 1f);
        // The value must be a whole number of tenths, so about 0.25 s is cut down to 0.2.
        assertEquals(Math.round(seconds * 10), seconds * 10, 0.001);
        // A key that was never marked gives 0.
        assertEquals(0, timer.getElapsedSeconds("never marked"), 0);
    }
}
