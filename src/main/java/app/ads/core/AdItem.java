package app.ads.core;

/**
 * One placement of an ad unit, as the unit's placement config lists it under its tier.
 */
public class AdItem {
    public String placementId;
    /**
     * Network and format, e.g. facebook_ins or unity_rewarded.
     */
    public String adType;
    public String gradient;
    /**
     * The tier, T1 or T2.
     */
    public String priority;
    /**
     * Set once the item was requested in the current loop.
     */
    public boolean used;

    public AdItem(String placementId, String adType, String gradient, String priority) {
        this.placementId = placementId;
        this.adType = adType;
        this.gradient = gradient;
        this.priority = priority;
    }
}
