package com.telvivan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Impression model to encapsulate all or some
 * necessary info that represents an ad impression
 * impression_id : the uniq id of the impression
 * html : the content to show
 *
 * Each complete impression_id also includes:
 * data: a JSON object which contains the impression data
 * view_id: the requested view for this impression
 * creation_time : the creation time of this impression
 * notified : whether or not the impression has been notified
 * parent : the parent impression object (for example the Prelude)
 * test_mode : mark the impression object for test
 * num : the number of prelude icons to load
 * ready : ready flag
 * prelude : we specify if the current impression is for the prelude or not
 */

final class Impression implements Reportable {
    private String impressionId = null;
    private String html = null;
    private JSONObject impressionJson = null;
    private HashMap<Integer, String> buttonUrls = new HashMap<Integer, String>();
    private int viewId;
    private long creationTime;
    private boolean notified;
    private Impression parent;
    private boolean testMode;
    private Map<String, Integer> widths = new HashMap<String, Integer>();
    // the number of icons we fetch for the prelude
    private int num;
    private boolean prelude = false;
    private List<PromotedApp> apps = new ArrayList<PromotedApp>();
    private boolean ready = false;

    private Impression() {

    }

    /**
     * Returns null when the object is empty, when "html" is present but empty, or when any JSON
     * read fails, including a missing "impression_id".
     */
    protected static Impression fromJson(final JSONObject json, final int viewId, final boolean testMode) {
        long lStartTime = System.currentTimeMillis();
        Impression impression = new Impression();
        // creationTime is set before parsing so it is kept in the result whatever the parse takes.
        impression.creationTime = System.currentTimeMillis();
        try {
            if (json.length() == 0) {
                Logger.logDebugOnly(Impression.class.toString(), "No content for this type of view");
                return null;
            }
            if (json.has("html")) {
                String html = json.getString("html");
                // A present but empty html rejects the whole impression; a missing html key does
                // not.
                if (html != null && html.length() != 0) {
                    impression.setHtml(html);
                } else {
                    Logger.logDebugOnly(Impression.class.toString(), "No html for this impression "
                            + json.getString("impression_id"));
                    return null;
                }
            }
            impression.setImpressionId(json.getString("impression_id"));
            if (json.has("impression")) {
                impression.setImpressionJson(json.getJSONObject("impression"));
            }
            // button keys: 0 close, 1 back, 2 finish
            if (json.has("close_button_url")) {
                impression.setButtonUrl(0, json.getString("close_button_url"));
            }
            if (json.has("back_button_url")) {
                impression.setButtonUrl(1, json.getString("back_button_url"));
            }
            if (json.has("finish_button_url")) {
                impression.setButtonUrl(2, json.getString("finish_button_url"));
            }

            if (json.has("width")) {
                // Each key of the "width" object is copied with its integer value; a non integer
                // value throws and makes the whole impression null.
                Iterator<?> widthKeys = json.getJSONObject("width").keys();
                String key;
                while (widthKeys.hasNext())
                {
                    key = (String)widthKeys.next();
                    impression.getWidths().put(key, json.getJSONObject("width").getInt(key));
                }
            }
            if (json.has("prelude")) {
                // Said to be parent of the current impression
                impression.setParent(fromJson(json.getJSONObject("prelude"), 3, testMode));
            }
            if (json.has("apps")) {
                // Any impression with an "apps" array is marked as a prelude, even if every app
                // fails to parse.
                impression.setPrelude(true);
                JSONArray apps = json.getJSONArray("apps");
                for (int i = 0; i < apps.length(); i++) {
                    // Apps are built with the impression id set just before, so "impression_id"
                    // must be read before this block.
                    PromotedApp app = PromotedApp.fromViewJson(apps.getJSONObject(i), impression.getImpressionId(),
                            viewId, testMode);
                    if (app != null) {
                        impression.getApps().add(app);
                    } else {
                        Logger.logErrorWithTag(Impression.class.toString(),
                                "Error when loading an App for the prelude");
                    }
                }
            }
            impression.setViewId(viewId);
            impression.setTestMode(testMode);
        } catch (JSONException ex) {
            Logger.logException(Impression.class.toString(), "Error with the response from view API", ex);
            Logger.logError("Error in view content");
            return null;
        }
        Logger.logTimer(Impression.class.toString(), "build impression from JSON", lStartTime);
        return impression;
    }

    /**
     * Create an Impression instance from a JSONObject produced by toJson()
     *
     * @param  json
     * @return the impression instance
     */
    protected static Impression fromStoredJson(final JSONObject json) {
        Impression impression = null;
        if (json != null) {
            try {
                impression = new Impression();
                impression.setImpressionJson(json.getJSONObject("impression"));
                impression.setImpressionId(json.getString("impression_id"));
                impression.setViewId(json.getInt("view_id"));
                impression.setCreationTime(json.getLong("creation_time"));
                impression.setNotified(json.getBoolean("notified"));
                impression.setNum(json.getInt("num"));
                impression.setTestMode(json.getBoolean("test_mode"));
                impression.setPrelude(json.getBoolean("prelude"));
            } catch (JSONException ex) {
                impression = null;
                Logger.logDebugOnly(Impression.class.toString(),
                        "Not possible to instantiate an Impression from this JSONObject instance");
            }
        } else {
            Logger.logErrorWithTag(PromotedApp.class.toString(),
                    "JSONObject cannot be null to instantiate an Impression");
        }
        return impression;
    }

    /**
     * Return html content parsed from API view
     *
     * @return html content
     */
    protected String getHtml() {
        return html;
    }

    /**
     * Get the url of the button
     *
     * @param button the type of the button
     * @return the url to get the content of the image
     */
    protected String getButtonUrl(final int button) {
        return buttonUrls.get(button);
    }

    /**
     * Mark a button url based on the type of the button
     *
     * @param button the type of the button
     * @param url the url to get the content of the image
     */
    protected void setButtonUrl(final int button, final String url) {
        buttonUrls.put(button, url);
    }

    protected void setCreationTime(final long time) {
        creationTime = time;
    }

    protected void setParent(final Impression parent) {
        this.parent = parent;
    }

    protected void setHtml(final String html) {
        this.html = html;
    }

    protected void setImpressionJson(final JSONObject impressionJson) {
        this.impressionJson = impressionJson;
    }

    protected void setNotified(final boolean notified) {
        this.notified = notified;
    }

    /**
     * Always false, so no impression counts as a duplicate of another.
     */
    @Override
    public boolean isDuplicateOf(final Reportable other) {
        return false;
    }

    protected String getImpressionId() {
        return impressionId;
    }

    protected void setImpressionId(final String impressionId) {
        this.impressionId = impressionId;
    }

    protected void setTestMode(final boolean test) {
        this.testMode = test;
    }

    protected boolean hasButtonUrl(final int type) {
        return getButtonUrl(type) != null;
    }

    protected JSONObject getImpressionJson() {
        return impressionJson;
    }

    protected void setPrelude(final boolean status) {
        prelude = status;
    }

    protected void setViewId(final int viewId) {
        this.viewId = viewId;
    }

    protected Map<String, Integer> getWidths() {
        return widths;
    }

    protected void setReady(final boolean ready) {
        this.ready = ready;
    }

    protected void setNum(final int num) {
        this.num = num;
    }

    protected int getViewId() {
        return viewId;
    }

    /**
     * Add an event in the impression JSON object
     * @param eventId the event Id we have to add
     */
    protected void addEventId(final int eventId) {
        // With no impression JSON the event id is dropped without a log.
        if (impressionJson != null) {
            try {
                // we should not overwrite the event id
                if (!impressionJson.has("event_id")) {
                    impressionJson.put("event_id", eventId);
                } else {
                    Logger.logDebugOnly(Impression.class.toString(),
                            "Impression object has already an event_id key");
                }
            } catch (JSONException ex) {
                Logger.logException(Impression.class.toString(),
                        "Error when adding event_id to impression object", ex);
            }
        }
    }

    /**
     * Serializes the impression so it can be instantiated later with fromStoredJson()
     * @return the JSONObject that represents the Impression instance
     */
    @Override
    public JSONObject toJson() {
        JSONObject json;
        try {
            // Puts a null impressionJson as-is, so fromStoredJson() then fails on that object and
            // returns null.
            json = new JSONObject();
            json.put("impression", impressionJson);
            json.put("impression_id", impressionId);
            json.put("view_id", viewId);
            json.put("creation_time", creationTime);
            json.put("notified", notified);
            json.put("num", num);
            json.put("test_mode", testMode);
            json.put("prelude", prelude);
        } catch (JSONException e) {
            Logger.logException(this.getClass().toString(), "Failed to convert to JSON Object", e);
            json = null;
        }
        return json;
    }

    /**
     * Help to convert to list of NameValuePairs
     * in order to POST content to the API via HTTP
     * @return the list of NameValuePair data
     */
    @Override
    public List<NameValuePair> toNameValuePairs() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("impression_id", getImpressionId()));
        // Requires impressionJson to be set; otherwise this call throws.
        params.add(new BasicNameValuePair("data", getImpressionJson().toString()));
        params.add(new BasicNameValuePair("view_id", String.valueOf(getViewId())));
        // num is sent only for prelude impressions, where it is the number of icons loaded.
        if (prelude) {
            params.add(new BasicNameValuePair("num", String.valueOf(getNum())));
        }
        // The test flag is sent only when this impression was made in test mode and the current
        // Config is no longer in test mode.
        if (testMode && !Config.isTestMode()) {
            params.add(new BasicNameValuePair("test", String.valueOf(1)));
        }
        return params;
    }

    @Override
    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public String getType() {
        return "impression";
    }

    /**
     * An impression stays pending until markNotified() is called, the same condition as
     * isNotNotified().
     */
    @Override
    public boolean isPending() {
        return !notified;
    }

    @Override
    public void markNotified() {
        notified = true;
    }

    @Override
    public boolean isNotNotified() {
        return !notified;
    }

    @Override
    public String describe() {
        return Impression.class.toString() + " impression_id=[" + impressionId + "]";
    }

    @Override
    public boolean isExpired() {
        return false;
    }

    protected int getNum() {
        return num;
    }

    protected Impression getParent() {
        return parent;
    }

    protected List<PromotedApp> getApps() {
        // The lock covers only returning the reference; callers iterating the list hold no lock.
        synchronized (apps) {
            return apps;
        }
    }

    /**
     * Methods that allow to clean resources
     * like Bitmap instance and so on ...
     */
    protected void dismiss() {
        if (prelude || parent == null) {
            synchronized (apps) {
                if (!apps.isEmpty()) {
                    for (PromotedApp app : apps) {
                        app.clearIcon();
                    }
                    apps.clear();
                }
            }
        } else {
            parent.dismiss();
        }
    }

    /**
     * Look for the first promoted app of the parent that has an icon loaded
     * @return the appId of that promoted app, or null
     */
    protected String getNextAppId() {
        String nextAppId = null;
        // Returns the first parent app whose icon has been downloaded, so only apps whose icons
        // were fetched can be named.
        if (parent != null && !parent.getApps().isEmpty()) {
            for (PromotedApp app : parent.getApps()) {
                if (app.getIcon() != null) {
                    nextAppId = app.getAppId();
                    break;
                }
            }
        }
        return nextAppId;
    }

}
