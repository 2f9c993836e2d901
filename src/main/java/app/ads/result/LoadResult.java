package app.ads.result;

/**
 * Why a placement did not load: the message and the error code.
 */
public class LoadResult {
    public final String message;
    public final int code;

    public LoadResult(String message, int code) {
        this.message = message;
        this.code = code;
    }
}
