/*
 * Holds one freeze: its length and start time in milliseconds and its reason.
 */
package app.freeze.cache;

public class FreezeInfo {
    /**
     * Compared with the milliseconds elapsed since freezeTime, so it acts as a duration in ms.
     */
    public int freezeDuration;
    public long freezeTime;
    public String freezeReason;

    public FreezeInfo(int freezeDuration, long freezeTime, String freezeReason) {
        this.freezeDuration = freezeDuration;
        this.freezeTime = freezeTime;
        this.freezeReason = freezeReason;
    }

    public String getFreezeReason() {
        return freezeReason;
    }

    @Override
    public String toString() {
        // FreezeCache stores this text in the table's data column.
        return "{" +
                "freezeDuration=" + freezeDuration +
                ", freezeTime=" + freezeTime +
                ", freezeReason='" + freezeReason + '\'' +
                '}';
    }
}
