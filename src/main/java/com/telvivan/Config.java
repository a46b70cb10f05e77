package com.telvivan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK settings. They hold the defaults below until fetchSettings() replaces them with the
 * values the settings API answers: its "data" object maps setting names to values, and every name
 * it holds replaces the default of the same name.
 */
final class Config {

    /* Base URL of the Exchanger API; each API is a path below it */
    private static final String API_URL = "http://api.exchanger.example";

    /* Current settings; replaced as a whole, never changed in place */
    private static volatile JSONObject settings = defaults();

    /* Whether the client asked to be told about a new SDK version */
    private static volatile boolean checkUpdate = false;

    private Config() {
    }

    /* The settings used before (and unless) the server gives others; times are in milliseconds */
    private static JSONObject defaults() {
        JSONObject result = new JSONObject();
        try {
            result.put("environment", "production");
            result.put("test_mode", false);
            // 0 logs info only, 1 and 2 log everything
            result.put("log_level", 0);
            // true skips the environment checks
            result.put("disabled", false);
            result.put("new_version", false);
            result.put("root_binary_names", new JSONArray());
            result.put("suspicious_files", new JSONArray());
            result.put("suspicious_processes", new JSONArray());
            result.put("suspicious_packages", new JSONArray());
            // "dummy_content_url" is absent: views show the impression's own HTML
            result.put("connection_time_out", 10000);
            result.put("socket_time_out", 15000);
            result.put("features_max_retry", 3);
            result.put("animation_time_out", 5000);
            result.put("check_loop_interval", 60000);
            // Seven days: 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, stored as a long.
            result.put("install_check_period", 7L * 24 * 60 * 60 * 1000);
            result.put("prelude_refresh_timing", 60000);
            result.put("close_button_ref_density", 320);
            result.put("fullscreen_percent", 90);
            result.put("fullscreen_portrait_percent", 90);
            result.put("fullscreen_landscape_percent", 90);
            result.put("fullscreen_radius", 10);
            result.put("fullscreen_margin", 4);
            result.put("fullscreen_outside_alpha", 160);
            result.put("prelude_icon_margin", 8);
        } catch (JSONException e) {
            // JSONObject.put fails only on a null name or a non-finite number, neither of which
            // these constants are.
            throw new IllegalStateException(e);
        }
        return result;
    }

    /**
     * Asks the settings API for the settings of this application.
     *
     * @return false if the server could not be reached or its answer could not be read; the
     *         settings are then left as they were
     */
    protected static boolean fetchSettings() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // "1" asks the server to report a newer SDK in "new_version".
        params.add(new BasicNameValuePair("check_update", checkUpdate ? "1" : "0"));
        try {
            JSONObject data = ApiClient.getInstance().requestJson(getUrl("settings"), params);
            // Built from fresh defaults, so a setting the last answer held but this one omits
            // returns to its default.
            JSONObject fetched = defaults();
            for (Iterator<String> keys = data.keys(); keys.hasNext();) {
                String key = keys.next();
                // Values keep their JSON type; optInt and optLong still read a number sent as a
                // string.
                fetched.put(key, data.get(key));
            }
            // One volatile write swaps the whole object, so readers see the old settings or the
            // new, never a mix.
            settings = fetched;
            return true;
        } catch (StatusException e) {
            Logger.logException(Config.class.toString(), "Failed to fetch the settings", e);
        } catch (JSONException e) {
            Logger.logException(Config.class.toString(), "Failed to read the settings", e);
        }
        return false;
    }

    protected static void setCheckUpdate(boolean check) {
        checkUpdate = check;
    }

    /* Only answered when the client asked for the check */
    protected static boolean isNewVersionAvailable() {
        // Turning checkUpdate off also hides a version the server has already reported.
        return checkUpdate && settings.optBoolean("new_version");
    }

    /* URL of the named API, e.g. "features" or "view" */
    protected static String getUrl(String api) {
        return API_URL + "/" + api;
    }

    /* URL of the API that receives reports of the given type: "impression", "tap" or "install" */
    protected static String getPath(String type) {
        // Each report type is its own path, e.g. "tap" gives API_URL + "/tap".
        return getUrl(type);
    }

    protected static int getInt(String key) {
        // An unknown key or a non-numeric value reads as 0.
        return settings.optInt(key);
    }

    protected static long getLong(String key) {
        return settings.optLong(key);
    }

    protected static String getEnvironment() {
        return settings.optString("environment");
    }

    protected static boolean isTestMode() {
        return settings.optBoolean("test_mode");
    }

    protected static int getLogLevel() {
        return settings.optInt("log_level");
    }

    protected static boolean isDisabled() {
        return settings.optBoolean("disabled");
    }

    /* null unless the server gives a page to show in place of the impressions */
    protected static String getDummyContentUrl() {
        // Read once, so both checks below see the same object even if fetchSettings swaps it in
        // between.
        JSONObject current = settings;
        // isNull is true for an absent key as well as a JSON null; both give null.
        return current.isNull("dummy_content_url") ? null : current.optString("dummy_content_url");
    }

    protected static List<String> getRootBinaryNames() {
        return getList("root_binary_names");
    }

    protected static List<String> getSuspiciousFiles() {
        return getList("suspicious_files");
    }

    protected static List<String> getSuspiciousProcesses() {
        return getList("suspicious_processes");
    }

    protected static List<String> getSuspiciousPackages() {
        return getList("suspicious_packages");
    }

    /* The strings of a list setting, null if the setting is not a list */
    private static List<String> getList(String key) {
        // optJSONArray gives null for a missing key or a value of another type.
        JSONArray array = settings.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            // Items go through optString, so numbers become their text.
            result.add(array.optString(i));
        }
        return result;
    }
}
