/*
 * Keeps remote ad configuration as a map from business code to a JSON string, and parses the
 * mediation and request-control entries into config objects whenever they are asked for. A read
 * that finds no usable entry triggers fetchConfig; getMediationConfig also passes a Task that
 * waits in TaskQueue and runs when the fetch returns. The fetching flag, set under the instance
 * lock, allows one fetch at a time, so callers that arrive during a fetch only add their task to
 * the queue. When the loader returns nothing, built-in default JSON for both entries is stored, so
 * later reads find a config.
 */
package app.ads;

import android.text.TextUtils;

import app.callback.ResultCallback;
import app.callback.Task;

import java.util.HashMap;
import java.util.Map;

/**
 *配置管理
 */
public class ConfigManager {
    /**
     * volatile for the double-checked locking in getInstance.
     */
    public volatile static ConfigManager instance = null;

    /**
     * While this is null, fetchConfig only queues the caller's task and never runs it; nothing in
     * this class assigns the loader.
     */
    public ConfigSource configLoader;

    /**
     * Replaced as a whole by any non-empty fetch result; stays null until the first fetch returns.
     */
    public Map<String, String> configMap;
    /**
     * Set under synchronized(this), but cleared at the end of the fetch callback without taking
     * that lock.
     */
    public boolean fetching;


    public ConfigManager() {

    }
    /**
     * Always returns false.
     */
    public boolean isEnabled(){
        return false;
    }
    /**
     * When the entry is missing, this returns null right away and starts a fetch without a
     * callback, so the caller gets null this time and a later call may find the entry.
     */
    public RequestControlConfig getRequestControlConfig() {
        RequestControlConfig config = null;
        if (configMap != null && configMap.size() > 0) {
            String configStr = configMap.get("SDK_Adsrequestcontrol");
            if (!TextUtils.isEmpty(configStr)) {
                config = new RequestControlConfig(configStr);
            }
        }
        if (config == null) {
            fetchConfig(null);
        }
        return config;
    }


    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Example: the first call with an empty map gets null from readMediationConfig, so the task is
     * queued; when the fetch returns the defaults, the task parses them and the callback receives
     * a config. If the fetch returns a non-empty map without "SDK_Adsmediationcontrol", the
     * callback receives null.
     */
    public void getMediationConfig(final ResultCallback<MediationConfig> callback) {
        MediationConfig config = readMediationConfig();
        if (config == null) {
            fetchConfig(new Task() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(readMediationConfig());
                    }
                }
            });
        } else if (callback != null) {
            callback.onResult(config);
        }
    }

    /**
     * Builds a new MediationConfig on every call; the parsed result is not cached.
     */
    public final MediationConfig readMediationConfig() {
        if (configMap != null && configMap.size() > 0) {
            String configStr = configMap.get("SDK_Adsmediationcontrol");
            if (!TextUtils.isEmpty(configStr)) {
                return new MediationConfig(configStr);
            }
        }
        return null;
    }

    /**
     * ListIterator.add inserts the task before the cursor, so without rollback the next dequeue
     * would skip it. The task is queued before the fetching check, so a caller arriving during an
     * in-flight fetch still has its task run by that fetch.
     */
    public final void fetchConfig(Task callback) {
        if (callback != null) {
            TaskQueue.getInstance().enqueue(callback);
            TaskQueue.getInstance().rollback();
        }
        synchronized (this) {
            if (fetching || configLoader == null )
                return;
            fetching = true;
        }
        // Both entries are requested in one call, named as a comma-separated string.
        configLoader.fetch(new ResultCallback<Map<String, String>>() {
                           @Override
                           public void onResult(Map<String, String> result) {
                               // A null or empty result keeps the existing map but overwrites the
                               // two entries with the built-in defaults, even if an earlier fetch
                               // had supplied them.
                               if (result != null && result.size() > 0) {
                                   configMap = result;
                               } else {
                                   // 远程配置为空时使用内置默认配置
                                   if (configMap == null) {
                                       configMap = new HashMap<>();
                                   }
                                   configMap.put("SDK_Adsmediationcontrol","{\"business_code\":\"SDK_Adsmediationcontrol\",\"version_id\":1,\"version_id_str\":\"1\",\"ttl\":28800000,\"variables\":[{\"var_key\":\"applovin_timeout\",\"var_value\":\"5\"},{\"var_key\":\"cache_ins\",\"var_value\":\"2\"},{\"var_key\":\"cache_native\",\"var_value\":\"1\"},{\"var_key\":\"cache_rewarded\",\"var_value\":\"3\"},{\"var_key\":\"facebook_timeout\",\"var_value\":\"5\"},{\"var_key\":\"firstlevel_num\",\"var_value\":\"1\"},{\"var_key\":\"init_ins1\",\"var_value\":\"1\"},{\"var_key\":\"init_ins2\",\"var_value\":\"2\"},{\"var_key\":\"init_ins3\",\"var_value\":\"0\"},{\"var_key\":\"init_native1\",\"var_value\":\"1\"},{\"var_key\":\"init_native2\",\"var_value\":\"2\"},{\"var_key\":\"init_native3\",\"var_value\":\"0\"},{\"var_key\":\"init_rewarded1\",\"var_value\":\"1\"},{\"var_key\":\"init_rewarded2\",\"var_value\":\"2\"},{\"var_key\":\"init_rewarded3\",\"var_value\":\"0\"},{\"var_key\":\"ironsource_timeout\",\"var_value\":\"5\"},{\"var_key\":\"tcash_timeout\",\"var_value\":\"5\"},{\"var_key\":\"unity_timeout\",\"var_value\":\"5\"}]}");
                                   configMap.put("SDK_Adsrequestcontrol","{\"business_code\":\"SDK_Adsrequestcontrol\",\"version_id\":1,\"version_id_str\":\"1\",\"ttl\":28800000,\"variables\":[{\"var_key\":\"facebook_insrequestlimit\",\"var_value\":\"0\"},{\"var_key\":\"facebook_insshowlimit\",\"var_value\":\"0\"},{\"var_key\":\"facebook_nativerequestlimit\",\"var_value\":\"0\"},{\"var_key\":\"facebook_nativeshowlimit\",\"var_value\":\"0\"},{\"var_key\":\"facebook_requestinsinterval\",\"var_value\":\"0\"},{\"var_key\":\"facebook_requestnativeinterval\",\"var_value\":\"0\"},{\"var_key\":\"facebook_requestvideointerval\",\"var_value\":\"0\"},{\"var_key\":\"facebook_videorequestlimit\",\"var_value\":\"0\"},{\"var_key\":\"facebook_videoshowlimit\",\"var_value\":\"0\"},{\"var_key\":\"freeze1001\",\"var_value\":\"1800\"},{\"var_key\":\"freeze1002\",\"var_value\":\"3600\"},{\"var_key\":\"freeze2001\",\"var_value\":\"15\"},{\"var_key\":\"requestlimit_refresh\",\"var_value\":\"6\"},{\"var_key\":\"showlimit_refresh\",\"var_value\":\"6\"}]}");
                               }
                               // Queued tasks run on the thread that delivers the result, before
                               // fetching is cleared. A task that calls fetchConfig again at this
                               // point only queues itself, and this loop picks it up in the same
                               // pass.
                               Task task = TaskQueue.getInstance().dequeue();
                               while (task != null) {
                                   task.run();
                                   task = TaskQueue.getInstance().dequeue();
                               }
                               fetching = false;
                           }
                       },
                "SDK_Adsmediationcontrol,SDK_Adsrequestcontrol");
    }

}
