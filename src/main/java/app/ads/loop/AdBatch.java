package app.ads.loop;

import app.ads.core.AdItem;

import java.util.List;

/**
 * The first count of items are requested together.
 */
public class AdBatch {
    public final List<AdItem> items;
    public final int count;

    public AdBatch(List<AdItem> items, int count) {
        this.items = items;
        this.count = count;
    }
}
