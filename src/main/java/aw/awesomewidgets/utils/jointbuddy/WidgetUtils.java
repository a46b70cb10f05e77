/*
 * Static helpers shared by the widget code: an HTTP connection opener, two parsers that turn a
 * theme's JSON "items" array into layer or touch objects by numeric type, and a template loader.
 * They also include an osmdroid map helper and builders for ongoing battery and weather
 * notifications driven by default shared preferences. Only the singleton instance keeps state, a
 * Camera stored by setCamera and returned by getCamera. Each notification builder uses one fixed
 * ID (2 for battery, 3 for weather) for both posting and cancelling, so a later call replaces or
 * removes the earlier notification.
 */
package aw.awesomewidgets.utils.jointbuddy;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import aw.ring.layer.ArcWidget;
import aw.ring.layer.BaseWidget;
import aw.ring.layer.BatteryWidget;
import aw.ring.layer.BitmapRotateLayer;
import aw.ring.layer.ClockWidget;
import aw.ring.layer.ElementRingWidget;
import aw.ring.layer.ImageWidget;
import aw.ring.layer.LevelIconWidget;
import aw.ring.layer.ScaledRingWidget;
import aw.ring.layer.TextWidget;
import aw.ring.layer.TouchWidget;
import aw.widget.weather.WeatherData;
import aw.widget.weather.WeatherManager;
import aw.awesomewidgets.jointbuddy.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.TilesOverlay;

public class WidgetUtils {

    public static WidgetUtils instance = new WidgetUtils();

    public static WidgetUtils getInstance() {
        return instance;
    }

    /**
     * Connects before returning, with caches off, so the caller gets a live connection to read and
     * disconnect; a malformed URL throws MalformedURLException, a subclass of IOException.
     */
    public static HttpURLConnection openConnection(String url)
            throws IOException {
        URL address = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) address
                .openConnection();
        connection.setUseCaches(false);
        connection.connect();
        return connection;
    }

    /**
     * Builds only the touch targets, in two passes over "items": every type 101 entry comes first,
     * numbered 1, 2, 3 in array order, then every type 1000 entry with number 0, and other types
     * are skipped. E.g. types [1000, 101, 101] give [101 #1, 101 #2, 1000 #0]. A null object or
     * missing "items" yields an empty list, and a JSONException keeps whatever was built so far.
     */
    public static ArrayList<TouchWidget> parseMainItems(Context context,
                                                        JSONObject mainObject, int appWidgetId) {
        ArrayList<TouchWidget> list = new ArrayList();
        try {
            if (mainObject != null) {
                JSONArray arr = mainObject.getJSONArray("items");
                // add level items (type 101) first
                int levelItem = 0;
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jsonObject = arr.getJSONObject(i);
                    int type = jsonObject.getInt("type");
                    TouchWidget item = null;
                    if (type == 101) {
                        item = new TouchWidget(context, jsonObject,
                                appWidgetId, ++levelItem);
                        list.add(item);
                    }
                }
                // then add type 1000 items
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jsonObject = arr.getJSONObject(i);
                    int type = jsonObject.getInt("type");
                    TouchWidget item = null;
                    if (type == 1000) {
                        item = new TouchWidget(context, jsonObject,
                                appWidgetId, 0);
                        list.add(item);
                    }
                }
            }
        } catch (JSONException ignored) {
        }
        return list;
    }

    /**
     * Single pass in array order, where each type picks a layer class; type 1000 adds nothing here
     * (parseMainItems turns it into a touch target), and any unlisted type becomes a TextWidget.
     * Only type 101 advances the level counter, so the n-th 101 entry gets number n, matching
     * parseMainItems. Weather data reaches only types 110 to 113 and the text fallback, and a
     * JSONException keeps the items already added.
     */
    public static ArrayList<BaseWidget> parseItems(Context context,
                                                   JSONObject mainObject, int appWidgetId, WeatherData data) {
        ArrayList<BaseWidget> list = new ArrayList();
        try {
            if (mainObject != null) {
                JSONArray arr = mainObject.getJSONArray("items");
                int levelItem = 0;
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jsonObject = arr.getJSONObject(i);
                    int type = jsonObject.getInt("type");
                    BaseWidget item = null;
                    if (type == 1000) {
                    } else if (type == 100) {
                        item = new ImageWidget(context, jsonObject, appWidgetId);
                        list.add(item);
                    } else if (type == 101) {
                        item = new LevelIconWidget(context, jsonObject,
                                appWidgetId, ++levelItem);
                        list.add(item);
                    } else if (type == 102) {
                        item = new BatteryWidget(context, jsonObject,
                                appWidgetId);
                        list.add(item);
                    } else if (type == 103) {
                        item = new ArcWidget(context, jsonObject, appWidgetId);
                        list.add(item);
                    } else if (type == 104) {
                        item = new ArcWidget(context, jsonObject, appWidgetId);
                        list.add(item);
                    } else if (type == 105) {
                        item = new ArcWidget(context, jsonObject, appWidgetId);
                        list.add(item);
                    } else if (type == 106) {
                        item = new ClockWidget(context, jsonObject,
                                appWidgetId);
                        list.add(item);
                    } else if (type == 110) {
                        item = new BitmapRotateLayer(context, jsonObject,
                                appWidgetId, data);
                        list.add(item);
                    } else if (type == 111) {
                        item = new BitmapRotateLayer(context, jsonObject,
                                appWidgetId, data);
                        list.add(item);
                    } else if (type == 112) {
                        item = new ElementRingWidget(context, jsonObject,
                                appWidgetId, data);
                        list.add(item);
                    } else if (type == 113) {
                        item = new ScaledRingWidget(context, jsonObject,
                                appWidgetId, data);
                        list.add(item);
                    } else {
                        item = new TextWidget(context, jsonObject, appWidgetId, data);
                        list.add(item);
                    }
                }
            }
        } catch (JSONException ignored) {
        }
        return list;
    }

    /**
     * Builds the path from templatesLabel, a slash, the name and ".yo"; e.g. "clock" becomes
     * templatesLabel + "/clock.yo".
     */
    public static JSONObject loadJson(Context context, String filename) {
        return ThemeLoader
                .getInstance(context).loadJson(
                        WidgetConstants.templatesLabel + "/" + filename + ".yo");
    }

    /**
     * Centres the map on point at zoom 11 and appends two overlays: a fresh MAPNIK tile overlay
     * with its cache cleared, and one marker item drawn with coolpinsml. Both gesture handlers
     * return false, so taps and long presses on the marker are not consumed, and invalidate forces
     * the redraw.
     */
    public static void showLocationOnMap(final Context context, MapView map,
                                         GeoPoint point) {
        final MapTileProviderBasic dProvider = new MapTileProviderBasic(
                context);
        dProvider.setTileSource(TileSourceFactory.MAPNIK);
        dProvider.clearTileCache();

        final TilesOverlay mTilesOverlay = new TilesOverlay(
                dProvider, context
        );

        IMapController controller = map.getController();
        controller.setZoom(11);
        controller.setCenter(point);

        ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
        OverlayItem myLocationOverlayItem = new OverlayItem(
                "Location", "Description", point);
        final Drawable marker = context.getResources().getDrawable(
                R.drawable.coolpinsml);
        myLocationOverlayItem.setMarker(marker);
        items.add(myLocationOverlayItem);

        final DefaultResourceProxyImpl resourceProxy = new DefaultResourceProxyImpl(
                context);
        ItemizedIconOverlay<OverlayItem> currentLocationOverlay = new ItemizedIconOverlay<OverlayItem>(
                items, marker, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {

            @Override
            public boolean onItemSingleTapUp(int index, OverlayItem item) {
                return false;
            }

            @Override
            public boolean onItemLongPress(int index, OverlayItem item) {
                return false;
            }
        }, resourceProxy);
        map.getOverlays().add(mTilesOverlay);
        map.getOverlays().add(currentLocationOverlay);
        map.invalidate();
    }

    /**
     * Shows or removes the ongoing battery notification, ID 2, according to "nBattery". The icon
     * is the drawable named "xb" plus the stored level, e.g. 75 looks up xb75, and a missing level
     * reads as 100. Tapping the notification opens the system power usage screen in a new task.
     */
    public static void showBatteryNotification(Context context) {
        int currentLevel = PreferenceManager.getDefaultSharedPreferences(
                context).getInt("batteryLevel", 100);
        boolean show = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("nBattery", false);

        NotificationManager mNotifyManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (show) {
            int resId = context.getResources().getIdentifier("xb" + currentLevel,
                    "drawable", context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName("com.android.settings",
                    "com.android.settings.fuelgauge.PowerUsageSummary"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                    2);
            Notification notification = new Notification.Builder(context).setSmallIcon(resId)
                    .setTicker("").setWhen(System.currentTimeMillis()).setOngoing(true)
                    .setContentTitle("Battery Level: " + currentLevel + "%")
                    .setContentText("Battery Status: " + WidgetText.getWidgetText(context, 21))
                    .setContentIntent(pi).build();
            mNotifyManager.notify(2, notification);
        } else {
            // Reached only when show is false; any error from cancel is ignored.
            if (!show) {
                try {
                    mNotifyManager.cancel(2);
                } catch (Exception ignored) {
                }
            }
        }

    }

    /**
     * Shows or removes the ongoing weather notification, ID 3, according to "nWeather". Data comes
     * from WeatherManager.cache under the "myLoc" location ("Unknown" when unset). When that entry
     * or its condition text is missing, nothing is posted and nothing is cancelled.
     */
    public static void showWeatherNotification(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean show = sharedPreferences.getBoolean("nWeather", false);

        NotificationManager mNotifyManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (show) {
            WeatherData currentWeather = WeatherManager.cache
                    .get(sharedPreferences.getString("myLoc", "Unknown"));
            if (currentWeather != null) {
                if (currentWeather.condition.getText() != null) {
                    String currentTemp = "";
                    // With "tempU" on, the Celsius-to-Fahrenheit formula gives the number used for
                    // the icon, e.g. 20 gives 68.
                    if (sharedPreferences.getBoolean("tempU", false)) {
                        currentTemp = String.valueOf(currentWeather.temperature
                                .getCurrent() * 9 / 5 + 32);
                    } else {
                        currentTemp = String
                                .valueOf(currentWeather.temperature.getCurrent());
                    }

                    // Android resource names cannot hold a minus sign, so -5 looks up xw_5 while
                    // 12 looks up xw12.
                    currentTemp = currentTemp.replace("-", "_");
                    int resId = context.getResources().getIdentifier("xw" + currentTemp,
                            "drawable", context.getPackageName());
                    Intent intent = new Intent();
                    PendingIntent pi = PendingIntent.getActivity(context, 0,
                            intent, 2);
                    Notification notification = new Notification.Builder(context).setSmallIcon(resId)
                            .setTicker("").setWhen(System.currentTimeMillis()).setOngoing(true)
                            .setContentTitle("Current Temperature: "
                                    + currentWeather.temperature.getCurrent() + "°")
                            .setContentText("The Weather Is "
                                    + currentWeather.condition.getText())
                            .setContentIntent(pi).build();
                    mNotifyManager.notify(3, notification);
                }
            }
        } else {
            if (!show) {
                try {
                    mNotifyManager.cancel(3);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Held by the shared instance so one Camera reference is reachable from any caller; getCamera
     * ignores its context and returns null until setCamera has stored a camera.
     */
    Camera camera = null;

    public Camera getCamera(Context context) {
        return camera;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

}
