/*
 * Parses the mediation JSON, an object whose "variables" array holds var_key/var_value pairs, into
 * per-network timeouts and load counts; a key that is missing leaves its field default. After the
 * loop, maxTimeout becomes the largest of the five network timeouts. getTimeoutFor picks one of
 * those timeouts from the part of a type string before the first underscore. A JSONException is
 * logged and stops parsing, leaving whatever was read so far plus the defaults.
 */
package app.ads;

import android.text.TextUtils;

import app.device.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediationConfig {

    /**
     * Stays 5 if parsing throws, even when some network timeouts were already read, because the
     * recomputation runs only after the loop.
     */
    public int maxTimeout = 5;
    public int facebookTimeout = 5;
    public int unityTimeout = 5;
    public int ironsourceTimeout = 5;

    public int tcashTimeout = 5;
    public int applovinTimeout = 5;

    /**
     * Read from fbins_loadnum, fbnative_loadnum and fbrvideo_loadnum; the built-in default config
     * has none of these keys, so it leaves these defaults unchanged.
     */
    public int facebookInsLoadNum = 1;
    public int facebookNativeLoadNum = 1;
    public int facebookRewardedLoadNum = 1;

    //通用load数量
    public int otherInsLoadNum = 2;
    public int otherNativeLoadNum = 2;
    public int otherVideoLoadNum = 2;


    public MediationConfig(String configStr) {
        try {
            // An empty string keeps every default.
            if (TextUtils.isEmpty(configStr)) {
                return;
            }
            JSONObject object = new JSONObject(configStr);
            // optString gives "" when "variables" is missing, and parsing "" as a JSONArray
            // throws, which lands in the catch below.
            String var = object.optString("variables");
            JSONArray array = new JSONArray(var);
            for (int i = 0; i < array.length(); i++) {
                // Every array element must be a JSON object; any other element raises
                // ClassCastException, which the catch below does not handle.
                JSONObject obj = (JSONObject) array.get(i);
                // Trimmed, so a key with surrounding spaces still matches.
                String key = obj.optString("var_key").trim();
                switch (key) {
                    case "facebook_timeout":
                        // optInt turns numeric strings such as "5" into numbers and falls back to
                        // 5 for missing or non-numeric values.
                        facebookTimeout = obj.optInt("var_value", 5);
                        break;
                    case "unity_timeout":
                        unityTimeout = obj.optInt("var_value", 5);
                        break;
                    case "ironsource_timeout":
                        ironsourceTimeout = obj.optInt("var_value", 5);
                        break;
                    case "tcash_timeout":
                        tcashTimeout = obj.optInt("var_value", 5);
                        break;
                    case "applovin_timeout":
                        applovinTimeout = obj.optInt("var_value", 5);
                        break;
                    case "fbins_loadnum":
                        facebookInsLoadNum = obj.optInt("var_value", 1);
                        break;
                    case "fbnative_loadnum":
                        facebookNativeLoadNum = obj.optInt("var_value", 1);
                        break;
                    case "fbrvideo_loadnum":
                        facebookRewardedLoadNum = obj.optInt("var_value", 1);
                        break;
                    case "otherins_loadnum":
                        otherInsLoadNum = obj.optInt("var_value", 2);
                        break;
                    case "othernative_loadnum":
                        otherNativeLoadNum = obj.optInt("var_value", 2);
                        break;
                    case "othervideo_loadnum":
                        otherVideoLoadNum = obj.optInt("var_value", 2);
                        break;
                    case "cache_ins":
                    case "cache_rewarded":
                        obj.optInt("var_value", 3);
                        break;
                    case "cache_native":
                    case "firstlevel_num":
                    case "init_ins1":
                    case "init_ins2":
                    case "init_ins3":
                    case "init_rewarded1":
                    case "init_rewarded2":
                    case "init_rewarded3":
                    case "init_native1":
                    case "init_native2":
                    case "init_native3":
                        obj.optInt("var_value", 1);
                        break;
                    default:
                        break;
                }
            }
            // Example: the built-in default sets all five timeouts to 5, so maxTimeout is 5; if
            // unity_timeout were 8, maxTimeout would become 8.
            maxTimeout = facebookTimeout;
            if (maxTimeout < unityTimeout) {
                maxTimeout = unityTimeout;
            }
            if (maxTimeout < ironsourceTimeout) {
                maxTimeout = ironsourceTimeout;
            }
            if (maxTimeout < tcashTimeout) {
                maxTimeout = tcashTimeout;
            }
            if (maxTimeout < applovinTimeout) {
                maxTimeout = applovinTimeout;
            }

        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Example: "facebook_ins" splits to "facebook" and returns facebookTimeout; "admob" returns 5;
     * "_x" splits to an empty first part and returns 5.
     */
    public int getTimeoutFor(String type) {
        if (TextUtils.isEmpty(type)) {
            return 5;
        }
        String[] seg = type.split("_");
        String id = seg[0];
        if (TextUtils.isEmpty(id)) {
            return 5;
        }
        switch (id) {
            case "facebook":
                return facebookTimeout;
            case "unity":
                return unityTimeout;
            case "ironsource":
                return ironsourceTimeout;
            case "tcash":
                return tcashTimeout;
            case "applovin":
                return applovinTimeout;
            default:
                return 5;
        }
    }
}
