/*
 * Runnable that starts a native ad load on the given AdManager, using its current weakly held
 * activity and the manager itself as the listener.
 */
package app.ads;

public class DelayedLoadTask implements Runnable {
   public final AdManager owner;

    @Override
    public void run() {
        owner.loadNative(owner.activityRef.get(),owner);
    }

    public DelayedLoadTask(AdManager owner) {
        this.owner = owner;
    }
}
