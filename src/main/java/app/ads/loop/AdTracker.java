package app.ads.loop;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Tracks the placements requested in each batch of a loop until all of them have reported.
 */
public class AdTracker {
    public static volatile AdTracker instance;

    /**
     * The placements of one batch.
     */
    public static class Batch {
        public final Set<String> requested = new HashSet<>();
        public final Set<String> reported = new HashSet<>();
        public boolean loaded;
    }

    /**
     * Batches by loop code, then by batch code.
     */
    public final Map<String, Map<String, Batch>> loops = new HashMap<>();

    public static AdTracker getInstance() {
        if (instance == null) {
            synchronized (AdTracker.class) {
                if (instance == null) {
                    instance = new AdTracker();
                }
            }
        }
        return instance;
    }

    public final Batch batch(String loopCode, String batchCode) {
        Map<String, Batch> batches = loops.get(loopCode);
        if (batches == null) {
            batches = new HashMap<>();
            loops.put(loopCode, batches);
        }
        Batch batch = batches.get(batchCode);
        if (batch == null) {
            batch = new Batch();
            batches.put(batchCode, batch);
        }
        return batch;
    }

    public synchronized void markRequested(String loopCode, String placementId, String batchCode) {
        batch(loopCode, batchCode).requested.add(placementId);
    }

    public synchronized void recordResult(String loopCode, String placementId, String batchCode, boolean success) {
        batch(loopCode, batchCode).reported.add(placementId);
    }

    /**
     * True once every placement of the batch has reported and the batch is not yet marked loaded.
     * Results arrive on pool threads, so the caller that sees it true claims the batch: later calls
     * get false.
     */
    public synchronized boolean isReady(String loopCode, String batchCode) {
        Batch batch = batch(loopCode, batchCode);
        if (batch.loaded || !batch.reported.containsAll(batch.requested)) {
            return false;
        }
        batch.loaded = true;
        return true;
    }

    public synchronized void markLoaded(String loopCode, String batchCode) {
        batch(loopCode, batchCode).loaded = true;
    }

    public synchronized void clear(String loopCode) {
        loops.remove(loopCode);
    }
}
