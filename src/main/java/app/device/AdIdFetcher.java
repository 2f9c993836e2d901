/*
 * Runnable that looks up the advertising id through EventFactory and reports it to an optional
 * callback. A non-empty id is saved to shared storage under "advertising_id"; an empty result is
 * replaced by the saved value. Any exception sends null to the callback and is then logged. The
 * lookup runs on whichever thread executes run().
 */
package app.device;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ResultCallback;
import app.common.util.EventFactory;

public final class AdIdFetcher implements Runnable {
        public final Context context;
        /**
         * Raw ResultCallback, so the id string is passed to it untyped.
         */
        public final ResultCallback callback;

        public void run() {
            try {
                // 取不到时回退到缓存的值，取到时写入缓存
                String advertisingId = EventFactory.getAdvertisingId(this.context);
                if (TextUtils.isEmpty(advertisingId)) {
                    advertisingId = (String)EventFactory.getSharedValue(this.context, "advertising_id", "", "shared_app_data");
                } else {
                    EventFactory.putSharedValue(this.context, "advertising_id", advertisingId, "shared_app_data");
                }

                if (this.callback != null) {
                    this.callback.onResult(advertisingId);
                }
            } catch (Exception e) {
                if (this.callback != null) {
                    this.callback.onResult(null);
                }

                ErrorLogger.log(e);
            }

        }

        public AdIdFetcher(Context context, ResultCallback callback) {
            this.context = context;
            this.callback = callback;
        }
    }
