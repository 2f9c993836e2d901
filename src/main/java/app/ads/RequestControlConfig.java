/*
 * Parses the request-control JSON, laid out like the mediation config, into Facebook request and
 * show limits, request intervals, limit refresh periods and freeze durations, converting units as
 * it reads. The getters match the type string by substring: only types containing "facebook" get
 * non-zero values, and "ins", "rewarded" and "native" are then tried in that order to pick the
 * format. The freeze getters choose by error code instead. A JSONException is logged and leaves
 * the remaining fields at their defaults.
 */
package app.ads;

import android.text.TextUtils;

import app.device.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestControlConfig {
    /**
     * Stored in milliseconds as float, while the config gives hours; example: 6 becomes 6 ×
     * 3,600,000 = 21,600,000 ms, and 0.5 becomes 1,800,000 ms.
     */
    public float requestLimitRefreshMs = 6f * 60 * 60 * 1000;
    public float showLimitRefreshMs = 6f * 60 * 60 * 1000;


    // 请求数量限制
    public int facebookInsRequestLimit = 0;
    public int facebookNativeRequestLimit = 0;
    public int facebookVideoRequestLimit = 0;
    // 请求间隔
    public int facebookInsRequestInterval = 15 * 1000;
    public int facebookNativeRequestInterval = 15 * 1000;
    public int facebookVideoRequestInterval = 15 * 1000;


    public int facebookInsShowLimit = 0;
    public int facebookNativeShowLimit = 0;
    public int facebookVideoShowLimit = 0;

    // 冷却时间
    public int freeze1001Duration = 30 * 1000;
    public int freeze1002Duration = 30 * 60 * 1000;
    public int freeze2001Duration = 30 * 1000;
    public int freezeTimeoutDuration = 120 * 1000;
    /**
     * Read from ins_loadtime in seconds and stored in milliseconds.
     */
    public int insLoadTime = 3 * 1000;

    public RequestControlConfig(String configStr) {
        try {
            if (TextUtils.isEmpty(configStr)) {
                return;
            }
            JSONObject object = new JSONObject(configStr);
            String var = object.optString("variables");
            JSONArray array = new JSONArray(var);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.get(i);
                String key = obj.optString("var_key").trim();
                switch (key) {
                    // 广告控制
                    case "requestlimit_refresh":
                        // optDouble allows fractional hours; a missing or non-numeric value falls
                        // back to 6 hours.
                        double requestLimitRefresh = obj.optDouble("var_value", 6);
                        requestLimitRefreshMs = (float) (requestLimitRefresh * 60 * 60 * 1000);
                        break;
                    case "showlimit_refresh":
                        double showLimitRefresh = obj.optDouble("var_value", 6);
                        showLimitRefreshMs = (float) (showLimitRefresh * 60 * 60 * 1000);
                        break;
                    // 请求数量限制
                    case "facebook_insrequestlimit":
                        facebookInsRequestLimit = obj.optInt("var_value", 0);
                        break;
                    case "facebook_nativerequestlimit":
                        facebookNativeRequestLimit = obj.optInt("var_value", 0);
                        break;
                    case "facebook_videorequestlimit":
                        facebookVideoRequestLimit = obj.optInt("var_value", 0);
                        break;
                    // 请求间隔时间
                    case "facebook_requestinsinterval":
                        // The product is an int, so a value above 2,147,483 seconds wraps around
                        // to a wrong number.
                        facebookInsRequestInterval = obj.optInt("var_value", 15) * 1000;
                        break;
                    case "facebook_requestnativeinterval":
                        facebookNativeRequestInterval = obj.optInt("var_value", 15) * 1000;
                        break;
                    case "facebook_requestvideointerval":
                        facebookVideoRequestInterval = obj.optInt("var_value", 15) * 1000;
                        break;
                    // 冷却时间
                    case "freeze1001":
                        freeze1001Duration = obj.optInt("var_value", 30) * 1000;
                        break;
                    case "freeze1002":
                        // The fallback of 30 × 60 seconds gives 1,800,000 ms, the same as the
                        // field's initial value.
                        freeze1002Duration = obj.optInt("var_value", 30 * 60) * 1000;
                        break;
                    case "freeze2001":
                        freeze2001Duration = obj.optInt("var_value", 30) * 1000;
                        break;
                    case "freeze_timeout":
                        freezeTimeoutDuration = obj.optInt("var_value", 120) * 1000;
                        break;
                    case "facebook_insshowlimit":
                        facebookInsShowLimit = obj.optInt("var_value", 0);
                        break;
                    case "facebook_nativeshowlimit":
                        facebookNativeShowLimit = obj.optInt("var_value", 0);
                        break;
                    case "facebook_videoshowlimit":
                        facebookVideoShowLimit = obj.optInt("var_value", 0);
                        break;
                    case"ins_loadtime":
                        insLoadTime = obj.optInt("var_value", 3)*1000;
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Example: "facebook_ins" returns facebookInsRequestLimit, and "facebook_rewarded" returns the
     * video limit; "facebook_banner" and "unity_ins" both return 0.
     */
    public int getRequestLimit(String type) {
        // 返回对应类型的请求限制
        if (type.contains("facebook")) {
            if (type.contains("ins")) {
                return facebookInsRequestLimit;
            } else if (type.contains("rewarded")) {
                return facebookVideoRequestLimit;
            } else if (type.contains("native")) {
                return facebookNativeRequestLimit;
            }
        }
        return 0;
    }


    /**
     * Example: ("facebook_ins", 1001) returns freeze1001Duration, which is 1,800,000 ms under the
     * built-in defaults, and code -1000 returns the timeout freeze. Any other code, or a type
     * without "facebook", returns 0.
     */
    public int getFreezeDuration(String type, int errorCode) {
        if (type.contains("facebook")) {
            if (errorCode == -1000) {
                return freezeTimeoutDuration;
            } else if (errorCode == 2001) {
                return freeze2001Duration;
            } else if (errorCode == 1001) {
                return freeze1001Duration;
            } else if (errorCode == 1002) {
                return freeze1002Duration;
            }
        }
        return 0;
    }

    public int getShowLimit(String type) {
        // 返回对应类型的展示限制
        if (type.contains("facebook")) {
            if (type.contains("ins")) {
                return facebookInsShowLimit;
            } else if (type.contains("rewarded")) {
                return facebookVideoShowLimit;
            } else if (type.contains("native")) {
                return facebookNativeShowLimit;
            }
        }
        return 0;
    }

    /**
     * Uses the same code-to-case mapping as getFreezeDuration; an unmatched type or code gives an
     * empty string.
     */
    public String getFreezeReason(String type, int errorCode) {
        if (type.contains("facebook")) {
            if (errorCode == -1000) {
                return "in timeout freeze";
            } else if (errorCode == 2001) {
                return "in request freeze internal error";
            } else if (errorCode == 1001) {
                return "in request freeze no fill";
            } else if (errorCode == 1002) {
                return "in request freeze too frequently";
            }
        }
        return "";
    }

    /**
     * Uses the same substring matching as getRequestLimit and returns milliseconds.
     */
    public int getRequestInterval(String type) {
        if (type.contains("facebook")) {
            if (type.contains("ins")) {
                return facebookInsRequestInterval;
            } else if (type.contains("rewarded")) {
                return facebookVideoRequestInterval;
            } else if (type.contains("native")) {
                return facebookNativeRequestInterval;
            }
        }
        return 0;
    }
}
