/*
 * A tapped or viewed promoted app, held as a Reportable. fromJson restores a saved record from the
 * keys toJson writes. fromViewJson builds a prelude entry from a view response plus the impression
 * id, view id and test flag. The status field acts as a small state machine: 0 is a pending tap,
 * 10 waits for the install and 20 is notified. markNotified moves it forward, and getType,
 * isPending and isNotNotified read it. toNameValuePairs gives the form fields sent for a report.
 */
package com.telvivan;

import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

final class PromotedApp implements Reportable {

    private String appId;
    private String campaignId;
    private String packageName;
    /**
     * Epoch milliseconds from markTapped or from a saved record. It serves as the creation time
     * and orders duplicates, and it stays 0 in entries built by fromViewJson.
     */
    private long tappedAt;
    private int status;
    private String data;
    private String impressionId;
    private int viewId;
    private boolean testMode;
    /**
     * Prelude entries skip the install step in markNotified and never count as duplicates.
     */
    private boolean prelude = false;
    private Bitmap icon;
    private int purpose;
    private String iconUrl;

    private PromotedApp() {
    }

    protected static PromotedApp fromJson(JSONObject json) {
        PromotedApp appResult = null;
        if (json != null) {
            // Every key is required. A missing one throws, and the half-filled object is dropped
            // in favour of null.
            try {
                appResult = new PromotedApp();
                appResult.appId = json.getString("app_id");
                appResult.campaignId = json.getString("campaign_id");
                appResult.packageName = json.getString("package_name");
                appResult.data = json.getString("data");
                appResult.tappedAt = json.getLong("tapped_at");
                appResult.status = json.getInt("status");
                appResult.impressionId = json.getString("impression_id");
                appResult.viewId = json.getInt("view_id");
                appResult.purpose = json.getInt("purpose");
                appResult.testMode = json.getBoolean("test_mode");
                appResult.prelude = json.getBoolean("prelude");
            } catch (JSONException e) {
                appResult = null;
                Logger.logDebugOnly(PromotedApp.class.toString(), "Not possible to instantiate " +
                        "an App from this JSONObject instance " + json.toString());
            }
        } else {
            Logger.logErrorWithTag(PromotedApp.class.toString(), "JSONObject cannot be null to instantiate an App");
        }
        return appResult;
    }

    protected static PromotedApp fromViewJson(JSONObject json, String impressionId, int viewId, boolean test) {
        long start = System.currentTimeMillis();
        PromotedApp appResult = new PromotedApp();
        try {
            // An empty object means the view has no content, so the result is null rather than an
            // app.
            if(json.length() == 0) {
                Logger.logDebugOnly(Impression.class.toString(), "No content for this type of view");
                return null;
            } else {
                appResult.appId = json.getString("app_id");
                // campaign_id and data are optional. If a key is absent or holds JSON null, it
                // becomes an empty string, so this path never leaves those fields null.
                if(json.has("campaign_id") && !json.isNull("campaign_id")) {
                    appResult.campaignId = json.getString("campaign_id");
                } else {
                    appResult.campaignId = "";
                }
                appResult.packageName = json.getString("package_name");
                if(json.has("data") && !json.isNull("data")) {
                    appResult.data = json.getString("data");
                } else {
                    appResult.data = "";
                }
                appResult.purpose = json.getInt("purpose");
                appResult.iconUrl = json.getString("icon_image_url");
            }
        } catch (JSONException e) {
            Logger.logException(PromotedApp.class.toString(), "Error with the response from view API", e);
            Logger.logError("Error in view content");
            return null;
        }

        // status keeps its default 0, so a prelude entry reads as a pending tap. One markNotified
        // call then moves it straight to 20.
        appResult.prelude = true;
        appResult.impressionId = impressionId;
        appResult.viewId = viewId;
        appResult.testMode = test;
        Logger.logTimer(PromotedApp.class.toString(), "build app from JSON", start);
        return appResult;
    }

    private void setStatus(int status) {
        if (this.status != status) {
            this.status = status;
        }
    }

    protected void markTapped() {
        // Re-stamping the time and resetting status to 0 makes the entry pending again and
        // reportable as a tap at this moment.
        tappedAt = System.currentTimeMillis();
        status = 0;
    }

    protected void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    /**
     * Test if the given Reportable can be considered a duplicate of this one
     *
     * @return Whether or not they can be considered duplicate
     */
    @Override
    public boolean isDuplicateOf(Reportable other) {
        // For example, take the same appId, campaignId and test flag, with this tappedAt at 2000
        // and the other's at 1000. The result is true, so the older other entry counts as the
        // duplicate, and reversing the times gives false. A prelude entry on either side never
        // matches.
        if (other instanceof PromotedApp)
            return appId.equals(((PromotedApp) other).appId)
                    && campaignId.equals(((PromotedApp) other).campaignId)
                    && (testMode == ((PromotedApp) other).testMode)
                    && (tappedAt > ((PromotedApp) other).tappedAt) // the older can be considered as duplicate
                    && !prelude && !((PromotedApp) other).prelude;
        else
            return false;
    }

    protected String getAppId() {
        return appId;
    }

    protected String getIconUrl() {
        return iconUrl;
    }

    protected Bitmap getIcon() {
        return icon;
    }

    protected void clearIcon() {
        // Only the reference is dropped, so getIcon returns null until setIcon is called again.
        if (icon != null) {
            icon = null;
        }
    }

    /* JSON delegate */
    @Override
    public JSONObject toJson() {
        JSONObject result;
        // Any failed put returns null rather than a partial object. icon and iconUrl are not
        // written, so a record read back through fromJson has neither.
        try {
            result = new JSONObject();
            result.put("app_id", appId);
            result.put("campaign_id", campaignId);
            result.put("package_name", packageName);
            result.put("data", data);
            result.put("tapped_at", tappedAt);
            result.put("status", status);
            result.put("impression_id", impressionId);
            result.put("view_id", viewId);
            result.put("purpose", purpose);
            result.put("test_mode", testMode);
            result.put("prelude", prelude);
        } catch (JSONException e) {
            Logger.logException(getClass().toString(), "Failed to convert to JSON Object", e);
            result = null;
        }
        return result;
    }

    @Override
    public List<NameValuePair> toNameValuePairs() {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("app_id", appId));
        pairs.add(new BasicNameValuePair("campaign_id", campaignId));
        pairs.add(new BasicNameValuePair("impression_id", impressionId));
        pairs.add(new BasicNameValuePair("data", data));
        pairs.add(new BasicNameValuePair("view_id", String.valueOf(viewId)));
        pairs.add(new BasicNameValuePair("purpose", String.valueOf(purpose)));
        // Only tap entries (status 0) send tapped_at. It is formatted in GMT with the pattern
        // yyyy/MM/dd HH:mm:ss.
        if (status == 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            pairs.add(new BasicNameValuePair("tapped_at", dateFormat.format(new Date(tappedAt))));
        }
        /* mark reports made in test mode */
        if (testMode && !Config.isTestMode()) {
            pairs.add(new BasicNameValuePair("test", String.valueOf(1)));
        }
        return pairs;
    }

    @Override
    public long getCreationTime() {
        // The creation time is the tap time, so prelude entries built by fromViewJson report 0.
        return tappedAt;
    }

    @Override
    public String getType() {
        String result = null;
        // Returns null for status 20 or any other value outside 0 and 10.
        switch(status) {
            case 0:
                result = "tap";
            break;
            case 10:
                result = "install";
            break;
            default:
        }
        return result;
    }

    @Override
    public boolean isPending() {
        boolean result = false;
        // Status 0 is always pending. Status 10 is pending only once Exchanger's PackageManager
        // lookup finds the package installed, and status 20 or any other value is not pending.
        switch(status) {
            case 0: {
                return true;
            }
            case 10: {
                result = Exchanger.getInstance().isPackageInstalled(packageName);
                if(!result) {
                    Logger.logDebugOnly(PromotedApp.class.toString(), "This app is not yet installed " + describe());
                }
            }
        }
        return result;
    }

    @Override
    public void markNotified() {
        // Normal entries go from 0 to 10 to 20, one step per call. Prelude entries jump from 0
        // straight to 20, and at 20 further calls change nothing.
        switch(status) {
            case 0:
                if(prelude) {
                    setStatus(20);
                    break;
                }
                setStatus(10);
            break;
            case 10:
                setStatus(20);
        }
    }

    @Override
    public boolean isNotNotified() {
        return status != 20;
    }

    @Override
    public String describe() {
        return PromotedApp.class.toString()
                + " packageName=[" + packageName
                + "] appId=[" + appId
                + "] campaignId=[" + campaignId
                + "] impression_id=[" + impressionId
                + "] prelude=[" + prelude + "]";
    }

    @Override
    public boolean isExpired() {
        return true;
    }

}
