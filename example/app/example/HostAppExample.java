/*
 * Drives the ad library as a host app would, inside a Robolectric activity, with placements served
 * from the example/config directory by a ConfigServer. It first sets the provider's context and
 * the config loader. It then installs listeners that print loop, show and load events, makes one
 * placement fail with no fill, and starts the three ad units and a rewarded load. Each unit's loop
 * is polled until LoopState no longer lists it as running, one interstitial impression is
 * recorded, and each format's count is printed against its limit before the server stops.
 */
package app.example;

import adnetwork.AdNetwork;
import android.app.Activity;
import android.content.Context;
import app.ads.AdManager;
import app.ads.AdProviderImpl;
import app.ads.ConfigManager;
import app.ads.EmptyAdListener;
import app.ads.ListenerRegistry;
import app.ads.NoOpRequestListener;
import app.ads.NoOpShowListener;
import app.ads.core.AdCallbackListener;
import app.ads.load.format.FormatAdLoader;
import app.ads.loop.LoopState;
import app.reject.limit.RejectLimiter;
import app.remote.config.client.RemoteConfigClient;
import configserver.ConfigServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * What a host app does with the library, run under Robolectric against the config server
 * stand-in serving example/config: it prints what the listeners report, then the limits and counts.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void run() throws Exception {
        ConfigServer server = new ConfigServer(new File("example/config"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdProviderImpl.getInstance().context = activity.getApplicationContext();
        // RequestTask reads this loader on every placement request; if it is left null, each unit
        // gets an empty tier map.
        ConfigManager.getInstance().configLoader = new RemoteConfigClient(server.url());

        ListenerRegistry registry = ListenerRegistry.getInstance();
        // Only the four loop events are overridden to print; every other request event keeps the
        // empty body of NoOpRequestListener.
        registry.requestListener = new NoOpRequestListener(registry) {
            @Override
            public void onLoopStart(String unit, String type, String loopCode) {
                print("loop start", unit, type);
            }

            @Override
            public void onLoopEnd(String unit, String type, boolean isCover, String reason, String loopCode) {
                print("loop end", unit, type, reason);
            }

            @Override
            public void onLoopBlocked(String unit, String type, int code, String reason, String loopCode) {
                print("loop blocked", unit, type, reason);
            }

            @Override
            public void onLoadComplete(String unit, String type, String loopCode) {
                print("loaded", unit, type);
            }
        };
        // Three of the eight tracking events print, under the labels request, fill and no ad;
        // onAdShownFull appends the float as seconds, so 1.5 prints as "1.5 s".
        registry.showListener = new NoOpShowListener(registry) {
            @Override
            public void onAdShown(String unit, String placement, String adType, String gradient, String batchCode, String loopCode) {
                print("  request", unit, placement, adType);
            }

            @Override
            public void onAdShownFull(String unit, String placement, String adType, boolean cached, float seconds, String gradient, String batchCode, String loopCode) {
                print("  fill", unit, placement, seconds + " s");
            }

            @Override
            public void onAdShownWithValue(String unit, String placement, String adType, boolean cached, boolean skipTimer, float seconds, String result, String gradient, String batchCode, String loopCode) {
                print("  no ad", unit, placement, result);
            }
        };
        registry.adListener = new EmptyAdListener(registry) {
            @Override
            public void onAdLoadFailed(String unit, String placement, String adType, String gradient, String batchCode, String loopCode) {
                print("  sent", unit, placement);
            }
        };

        // the networks answer this placement with no fill: its tier's next placement replaces it
        AdNetwork.setError("ins_fb_1", 1001, "no fill");
        RejectLimiter.getInstance().initRefreshTimes();
        AdManager.getInstance().init(activity, "example_ins_unit", "example_native_unit", "example_rewarded_unit");
        // Each of the three callbacks prints one line, so the output shows whether this load
        // started, loaded an ad or ended with nothing.
        AdManager.getInstance().loadRewarded(activity, new AdCallbackListener() {
            @Override
            public void onLoadStart() {
                print("rewarded listener: start");
            }

            @Override
            public void onLoadEnd() {
                print("rewarded listener: loaded");
            }

            @Override
            public void onLoadCancelled() {
                print("rewarded listener: nothing loaded");
            }
        });
        // The units are waited on in order, each for at most about 10 seconds, so a stuck unit
        // delays the later waits but does not stop the run.
        waitForLoop("ins", "example_ins_unit");
        waitForLoop("native", "example_native_unit");
        waitForLoop("rewarded", "example_rewarded_unit");

        // the host shows an interstitial
        RejectLimiter.getInstance().updateImpressionNum("ins_fb_2", "facebook_ins");

        // These are read only after the three waits, so a unit that timed out prints whatever
        // count it had reached by then.
        AdProviderImpl provider = AdProviderImpl.getInstance();
        print("interstitial", provider.getInterstitialCount("example_ins_unit") + " of " + provider.getInterstitialLimit());
        print("native", provider.getNativeCount("example_native_unit") + " of " + provider.getNativeLimit());
        print("rewarded", provider.getRewardedCount("example_rewarded_unit") + " of " + provider.getRewardedLimit());
        server.stop();
    }

    /**
     * Polls every 50 ms, up to 200 times (about 10 s), until the loader kept for adType and unit
     * exists, has a loop code, and LoopState no longer lists that code as running. A code that
     * never passed through begin also reads as ended. On timeout it prints "still loading" and
     * returns without throwing, so the run carries on.
     */
    static void waitForLoop(String adType, String unit) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            FormatAdLoader loader = FormatAdLoader.find(adType, unit);
            if (loader != null && loader.loopRequestCode != null && LoopState.getInstance().isEnded(loader.loopRequestCode)) {
                return;
            }
            Thread.sleep(50);
        }
        print("still loading", unit);
    }

    /**
     * Joins the words with single spaces; a null word prints as null.
     */
    static void print(String... words) {
        System.out.println(String.join(" ", words));
    }
}
