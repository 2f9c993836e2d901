package app.ads.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The loaded ads of one format, held until they expire an hour after loading.
 */
public class AdSettings {
    public static final long EXPIRE_TIME = 60 * 60 * 1000;

    /**
     * One loaded ad.
     */
    public static class LoadedAd {
        public final String unitId;
        public final String placementId;
        public final String adType;
        public final long loadTime;

        public LoadedAd(String unitId, String placementId, String adType, long loadTime) {
            this.unitId = unitId;
            this.placementId = placementId;
            this.adType = adType;
            this.loadTime = loadTime;
        }
    }

    public final List<LoadedAd> ads = new ArrayList<>();

    public synchronized void addAd(String unitId, String placementId, String adType) {
        ads.add(new LoadedAd(unitId, placementId, adType, System.currentTimeMillis()));
    }

    /**
     * Drops the ads loaded over an hour ago.
     */
    public synchronized void refresh() {
        long now = System.currentTimeMillis();
        Iterator<LoadedAd> iterator = ads.iterator();
        while (iterator.hasNext()) {
            if (now - iterator.next().loadTime > EXPIRE_TIME) {
                iterator.remove();
            }
        }
    }

    public void reset() {
        refresh();
    }

    public synchronized int pendingCount() {
        return ads.size();
    }

    /**
     * @return the ads held for the ad unit id, or whose ad type contains id
     */
    public synchronized int getCount(String id) {
        int count = 0;
        for (LoadedAd ad : ads) {
            if (ad.unitId.equals(id) || ad.adType.contains(id)) {
                count++;
            }
        }
        return count;
    }

    public synchronized int getPlacementCount(String placementId) {
        int count = 0;
        for (LoadedAd ad : ads) {
            if (ad.placementId.equals(placementId)) {
                count++;
            }
        }
        return count;
    }
}
