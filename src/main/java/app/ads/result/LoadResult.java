package app.ads.result;

/**
 * Why a placement did not load: the message and the error code.
 */
public class LoadResult {
    public final String name;
    public final int index;

    public LoadResult(String name, int index) {
        this.name = name;
        this.index = index;
    }
}
