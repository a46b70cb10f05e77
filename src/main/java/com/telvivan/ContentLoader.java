package com.telvivan;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ContentLoader. Tasks are relayed to a background
 * thread. load() fetches the needed content for getImpression() or getBitmaps().
 * Once load() finishes, the content can be read in a synchronized manner
 * from getImpression() and getBitmaps() They will
 * block until the thread completes.
 */
final class ContentLoader {
    private static Map<Integer, Impression> impressionsByView = new HashMap<Integer, Impression>();
    private static Map<Integer, Map<Integer, Bitmap>> bitmapsByView = new HashMap<Integer, Map<Integer, Bitmap>>();
    private static Thread loadThread = null;
    // Last state of resource loading thread
    private static volatile int loadState = 0;

    /**
     * Returns a comma separated list of ids of apps not installed; for apps "a" (installed), "b"
     * and "c" the result is "b,c". An empty or null array gives an empty string.
     */
    private static String collectAppIds(final JSONArray apps) throws JSONException {
        String ids = "";
        if (apps != null && apps.length() > 0) {
            JSONObject app;
            boolean moreThanOne = false;
            for (int i = 0; i < apps.length(); i++) {
                app = apps.getJSONObject(i);
                if (!Exchanger.getInstance().isPackageInstalled(app.getString("package_name"))) {
                    // The comma is added only once an id has been written, so installed apps at
                    // the start leave no leading comma.
                    ids += (moreThanOne) ? "," : "";
                    ids += app.getString("app_id");
                    moreThanOne = true;
                }
            }
            return ids;
        }
        return ids;
    }

    /**
     * Methods to parse Impression from JSON content
     *
     * @param content the content in JSON format
     * @param impressionType the key of the impression in the content
     * @param viewId
     */
    private static void parseImpression(final JSONObject content, final String impressionType,
            final int viewId) throws JSONException {
        if (content.has(impressionType)) {
            Impression impression = Impression.fromJson(content.getJSONObject(impressionType),
                    viewId, Config.isTestMode());

            if (impression != null) {
                // Always update impressionsByView by the latest valid content
                // and force to replace the potential older one
                impressionsByView.put(viewId, impression);

                // Always preload button icons when it's first Impression for the view
                if (bitmapsByView.get(viewId) == null) {
                    bitmapsByView.put(viewId, new HashMap<Integer, Bitmap>());
                    long lStartTime = System.currentTimeMillis();
                    // close, back and finish buttons
                    preloadBitmap(viewId, 0, impression);
                    preloadBitmap(viewId, 1, impression);
                    preloadBitmap(viewId, 2, impression);
                    Logger.logTimer(ContentLoader.class.toString(), "to preload all bitmaps", lStartTime);
                }
            } else {
                Logger.logErrorWithTag(ContentLoader.class.toString(),
                        "Not possible to instantiate an Impression object with API response");
            }
        }
    }

    /**
     * Methods to preload needed bitmaps
     *
     * @param viewId the id of the view
     * @param key the key (based on button type)
     * @param impression the impression instance
     */
    private static void preloadBitmap(final int viewId, final int key, final Impression impression) {
        // Missing URLs and failed or null downloads leave no entry for that key, so callers must
        // allow absent buttons.
        if (impression.hasButtonUrl(key)) {
            try {
                long lStartTime = System.currentTimeMillis();
                Bitmap bitmap = ApiClient.getInstance().downloadBitmap(impression.getButtonUrl(key));
                Logger.logTimer(ContentLoader.class.toString(), "loadBitmap " + key, lStartTime);
                if (bitmap != null) {
                    bitmapsByView.get(viewId).put(key, bitmap);
                }
            } catch (StatusException ex) {
                Logger.logException(ContentLoader.class.toString(),
                        "Error while fetching the image of the button", ex);
            }
        }
    }

    /**
     * Requests the features API and builds the parameters for the view API
     * @param lastAppId the app id sent as prev_app_id, may be null
     * @return null if the features API has no content, an empty list if all its apps are installed,
     *         the view API parameters otherwise
     */
    private  static List<NameValuePair> fetchFeatures(final String lastAppId) throws StatusException, JSONException {
        boolean featuresHasContent = false;
        String ads4FeaturesApi = "";
        String fullscreenCrossPromotions4FeaturesApi = "";
        List<NameValuePair> params = null;
        JSONObject privateApiContent;

        params = new ArrayList<NameValuePair>();
        if (lastAppId != null && lastAppId.length() > 0) {
            params.add(new BasicNameValuePair("prev_app_id", lastAppId));
        }
        privateApiContent = ApiClient.getInstance().requestJson(Config.getUrl("features"), params);

        JSONArray ads;
        // specific way to retrieve ads content from features API
        if (privateApiContent.has("ads")) {
            ads = privateApiContent.getJSONArray("ads");
            // An array with entries counts as content even when every app in it is installed,
            // which yields the empty list result.
            if (ads.length() > 0) {
                featuresHasContent = true;
            }
            ads4FeaturesApi = collectAppIds(ads);
        }

        // specific way to retrieve cross promotions content from features API
        if (privateApiContent.has("cross_promotions")) {
            JSONObject crossPromotions = privateApiContent.getJSONObject("cross_promotions");
            // petit cross promotions are not collected
            if (crossPromotions.has("petit")) {
            }
            if (crossPromotions.has("fullscreen")) {
                ads = crossPromotions.getJSONArray("fullscreen");
                if (ads.length() > 0) {
                    featuresHasContent = true;
                }
                fullscreenCrossPromotions4FeaturesApi = collectAppIds(ads);
            }
        }

        // No entries at all gives null, telling the caller not to retry.
        if (featuresHasContent == false) {
            params = null;
        } else {
            String petitCrossPromotions4FeaturesApi = "";
            params = new ArrayList<NameValuePair>();
            // When all collected id lists are empty, the empty list is returned and the caller
            // treats it as all apps installed.
            if (ads4FeaturesApi.length() > 0 || petitCrossPromotions4FeaturesApi.length() > 0
                    || fullscreenCrossPromotions4FeaturesApi.length() > 0) {
                params.add(new BasicNameValuePair("ad_ids", ads4FeaturesApi));
                params.add(new BasicNameValuePair("petit_cross_promotion_ids",
                        petitCrossPromotions4FeaturesApi));
                params.add(new BasicNameValuePair("fullscreen_cross_promotion_ids",
                        fullscreenCrossPromotions4FeaturesApi));
            }
        }
        return params;
    }

    /**
     * Preload icons for the prelude
     *
     * @param preludeImpression the prelude instance
     * @param iconNumber  the icon number we need to fetch Bitmap
     */
    protected synchronized static void preloadPreludeIcons(final Impression preludeImpression,
            final int iconNumber) {
        Logger.logDebugOnly(ContentLoader.class.toString(), "Load the prelude icon bitmap");
        if (preludeImpression == null) {
            Logger.logErrorWithTag(ContentLoader.class.toString(),
                    "The Impression instance for the prelude should not be null");
        } else if (preludeImpression != null && !preludeImpression.getApps().isEmpty()) {
            // num is recorded before the downloads, so it is set even when some downloads fail.
            preludeImpression.setNum(iconNumber);
            Logger.logDebugOnly(ContentLoader.class.toString(), "There are icons to load");
            int nb = 0;
            for (PromotedApp app : preludeImpression.getApps()) {
                if (app.getIconUrl() != null) {
                    if (app.getIcon() == null) {
                        try {
                            long lStartTime = System.currentTimeMillis();
                            app.setIcon(ApiClient.getInstance().downloadBitmap(app.getIconUrl()));
                            Logger.logTimer(ContentLoader.class.toString(),
                                    "load prelude bitmap " + app.getIconUrl(), lStartTime);
                        } catch (StatusException e) {
                            Logger.logException(ContentLoader.class.toString(),
                                    "Error while fetching the icon for the prelude", e);
                        }
                    }
                    nb++;
                    if (nb == iconNumber) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Return the Impression objects from the last refresh.
     * The method is synchronized and blocks until the fetch
     * thread completed.
     *
     * @return Impression for the current view id
     */
    protected synchronized static Impression getImpression(final int viewId) {
        // Waits for a running load thread before reading, so a fetch in progress is never read
        // half done.
        awaitLoad();
        return impressionsByView.get(viewId);
    }

    /**
     * Return the Bitmaps objects from the last refresh.
     * The method is synchronized and blocks until the fetch
     * thread completed.
     *
     * @return Bitmaps for the current view id
     */
    protected synchronized static Map<Integer, Bitmap> getBitmaps(final int viewId) {
        awaitLoad();
        return bitmapsByView.get(viewId);
    }

    /**
     * If not loading content, launches a background thread to load the ContentLoader content
     */
    protected synchronized static void loadContent() {
        Logger.logDebug("[Load] prepare process");
        Logger.logDebugOnly(ContentLoader.class.toString(), "-> load() is called");
        // Only one load thread runs at a time; calls made while it is alive return without
        // starting another.
        if (loadThread == null || !loadThread.isAlive()) {
            loadThread = new Thread() {
                @Override
                public void run() {
                    setPriority(Thread.NORM_PRIORITY + 3);
                    Logger.logDebug("[Load] prepare process started");
                    String lastAppId = null;
                    // send the next app id of the fullscreen impression's prelude to the features API
                    if (impressionsByView.get(1) != null) {
                        Impression i = impressionsByView.get(1);
                        lastAppId = i.getNextAppId();
                        Logger.logDebugOnly(ContentLoader.class.toString(),
                                "The last app id we found to send to features API is [" + lastAppId + "]");
                    }
                    // Clearing first means readers waiting in awaitLoad() see only content from
                    // this load.
                    impressionsByView.clear();
                    JSONObject privateApiContent;
                    int maxFeaturesRetryCount = Config.getInt("features_max_retry");
                    boolean nothingOffered = false;
                    // The loop retries until some impression is parsed, the retry count from
                    // "features_max_retry" runs out, or the features API returns nothing. A count
                    // of 0 or less makes no request.
                    while (impressionsByView.isEmpty() && maxFeaturesRetryCount > 0 && nothingOffered == false) {
                        maxFeaturesRetryCount--;
                        loadState = 0;
                        try {
                            List<NameValuePair> params = fetchFeatures(lastAppId);
                            if (params == null) {
                                nothingOffered = true;
                                Logger.logDebugOnly(ContentLoader.class.toString(),
                                        "No ads and no cross promotions from features API" + " : we don't retry");
                                Logger.logDebug("[Load] no application to show");
                                loadState = 0;
                            } else if (params.isEmpty()) {
                                Logger.logDebugOnly(ContentLoader.class.toString(),
                                        "Ads and cross promotions from features API have all been installed"
                                                + " : " + (maxFeaturesRetryCount > 0 ?
                                                "retry features API" : "no retry")
                                                + " [retry count=" + maxFeaturesRetryCount + "]");
                                Logger.logDebug("[Load] all received applications are installed");
                                loadState = 2;
                            } else {
                                Logger.logDebugOnly(ContentLoader.class.toString(),
                                        "We call view API with non installed ads and/or"
                                                + " cross promotions from features API");
                                privateApiContent = ApiClient.getInstance().requestJson(
                                        Config.getUrl("view"), params);
                                // we load the content
                                if (privateApiContent != null) {
                                    // Parse and save impressions
                                    parseImpression(privateApiContent, "petit", 2);
                                    parseImpression(privateApiContent, "fullscreen", 1);
                                }
                                if (impressionsByView.isEmpty()) {
                                    Logger.logDebugOnly(ContentLoader.class.toString(),
                                            "html from view API was empty" + " : "
                                                    + (maxFeaturesRetryCount > 0 ?
                                                    "retry features API" : "no retry")
                                                    + " [retry count=" + maxFeaturesRetryCount + "]");
                                    Logger.logDebug("[Load] nothing to show");
                                    loadState = 0;
                                }
                            }
                        } catch (StatusException e) {
                            Logger.logError("[Load] Error when retrieving the content of the view");
                            Logger.logException(ContentLoader.class.toString(),
                                    "Server request error ", e);
                            loadState = 0;
                        } catch (JSONException e) {
                            Logger.logError("[Load] Error when retrieving the content of the view");
                            Logger.logException(ContentLoader.class.toString(),
                                    "Failed to decode json response ", e);
                            loadState = 0;
                        }
                    }
                    Logger.logDebugOnly(ContentLoader.class.toString(), "-> load() process is finished");
                    Logger.logDebug("[Load] load process finished");
                }
            };
            loadThread.start();
        }
    }

    protected synchronized static int getLoadState() {
        return loadState;
    }

    /**
     * Block until the ContentLoader has finished fetching.
     */
    private static void awaitLoad() {
        boolean interrupted = false;
        while (loadThread != null && loadThread.isAlive()) {
            try {
                loadThread.join();
            } catch (InterruptedException e) {
                Logger.logException(ContentLoader.class.toString(), "load thread has been interrupted", e);
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
