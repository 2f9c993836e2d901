/*
 * Singleton that holds one listener for each AdProvider callback interface, in public fields that
 * are assigned directly. Each getter returns the stored listener, or a fresh no-op object built
 * with this registry when that field is null, so none of the getters returns null. While a field
 * stays unset, every call creates a new substitute.
 */
package app.ads;

public class ListenerRegistry {
    /**
     * volatile for the double-checked locking in getInstance.
     */
    public static volatile ListenerRegistry instance;
    public AdProvider.AdLoadListener loadCallback;
    public AdProvider.AdRequestListener requestListener;
    public AdProvider.AdTrackingListener showListener;
    public AdProvider.AdEventListener adListener;
    public ListenerRegistry() {
    }

    public AdProvider.AdLoadListener getLoadCallback() {
        return loadCallback == null ? new NoOpLoadCallback(this) : loadCallback;
    }

    public AdProvider.AdRequestListener getRequestListener() {
        return requestListener == null ? new NoOpRequestListener(this) : requestListener;
    }

    public AdProvider.AdTrackingListener getShowListener() {
        return showListener == null ? new NoOpShowListener(this) : showListener;
    }

    public AdProvider.AdEventListener getAdListener() {
        return adListener == null ? new EmptyAdListener(this) : adListener;
    }






    /**
     * @return 初始化全局控制类的实例；
     */
    public static ListenerRegistry getInstance() {
        if (instance == null) {
            synchronized (ListenerRegistry.class) {
                if (instance == null) {
                    instance = new ListenerRegistry();
                }
            }
        }
        return instance;
    }
}
