package aw.awesomewidgets.utils.jointbuddy;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import aw.widget.weather.WeatherData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Texts the widget layers draw: time and date (types 1-14), battery (20-22) and weather values
 * (30-34, 40), plus the icon names and labels of the weather layers. The type numbers are those
 * of WidgetConstants.timeItems and batteryItems.
 */
public class WidgetText {

    /** Shown for a value that has no data behind it, the same text a text layer starts with. */
    static final String NO_DATA = "N/A";

    /** Name of the weather image shown when there is no weather data. */
    static final String NO_ICON = "nd";

    /**
     * Time, date and battery texts; "timeU" true gives a 12-hour clock. Battery values come from
     * what AwesomeReceiver stored; the temperature, stored in tenths of a degree Celsius, follows
     * "tempU" (true is Fahrenheit).
     */
    public static String getWidgetText(Context context, int type) {
        // These preferences serve time, date and battery; the weather values read their unit
        // switches from AwesomeService's copy instead.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean hours12 = prefs.getBoolean("timeU", false);
        switch (type) {
            case 1:
                // "h:mm" drops the leading zero, so 21:05 shows "9:05"; no AM/PM marker is added.
                return format(hours12 ? "h:mm" : "HH:mm");
            case 2:
                return format(hours12 ? "h" : "HH");
            case 3:
                return format("mm");
            case 4:
                // Date cases 4 to 6 use the device locale's own styles, so field order and
                // separators follow the language.
                return DateFormat.getDateInstance(DateFormat.LONG).format(new Date());
            case 5:
                return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date());
            case 6:
                return DateFormat.getDateInstance(DateFormat.SHORT).format(new Date());
            case 7:
                return format("EEEE");
            case 8:
                return format("EEE");
            case 9:
                return format("MMMM");
            case 10:
                return format("MMM");
            case 11:
                return format("MM");
            case 12:
                return format("d");
            case 13:
                return format("yyyy");
            case 14:
                return format("yy");
            case 20:
                // 100 until a level has been stored, so a fresh install shows "100%".
                return prefs.getInt("batteryLevel", 100) + "%";
            case 21:
                return prefs.getString("batteryStatus", "Unknown");
            case 22:
                int tenths = prefs.getInt("batteryTemp", -1);
                // -1 is what AwesomeReceiver stores when the battery reports no temperature.
                if (tenths == -1)
                    return "--";
                // Unlike the weather values, this "tempU" comes from the context's preferences.
                if (prefs.getBoolean("tempU", false))
                    return String.format(Locale.getDefault(), "%.1f\u00b0F", tenths * 0.18f + 32);
                // E.g. 315 gives "31.5°C"; the decimal separator follows the locale, "31,5" in
                // French.
                return String.format(Locale.getDefault(), "%.1f\u00b0C", tenths * 0.1f);
            default:
                return NO_DATA;
        }
    }

    /**
     * Weather texts: 30 condition, 31 wind speed ("windU" true is mph, else km/h), 32 current,
     * 33 high and 34 low temperature in whole degrees ("tempU" true is Fahrenheit), 40 city.
     */
    public static String getWeatherValue(WeatherData data, int type) {
        // Without data every type, unknown ones included, gives N/A.
        if (data == null)
            return NO_DATA;
        String text;
        switch (type) {
            case 30:
                text = data.condition.getText();
                break;
            case 31:
                float speed = data.wind.getSpeed();
                // The feed speed is taken as km/h; 1.609344 km make a mile, so 20 km/h gives 12
                // mph.
                text = unit("windU") ? Math.round(speed / 1.609344f) + " mph" : Math.round(speed) + " km/h";
                break;
            case 32:
                text = degrees(data.temperature.getCurrent());
                break;
            case 33:
                text = degrees(data.temperature.getHigh());
                break;
            case 34:
                text = degrees(data.temperature.getLow());
                break;
            case 40:
                text = data.location.getCityName();
                break;
            default:
                text = null;
        }
        // A field the feed left null, such as the city, also shows N/A rather than "null".
        return text == null ? NO_DATA : text;
    }

    /**
     * Image name of the current condition; "nd" while the feed has given no condition.
     */
    public static String getConditionIcon(WeatherData data) {
        // The condition text, not the description, decides whether there is a condition at all.
        if (data == null || data.condition.getText() == null)
            return NO_ICON;
        return data.condition.getDescription();
    }

    /**
     * Day label ("Mon") of forecast item i, 1 being today; "--" without data for that day.
     */
    public static String getForecastDay(WeatherData data, int i) {
        if (data == null)
            return "--";
        try {
            // Callers count days from 1, the list from 0.
            return data.forecasts.getDay(i - 1);
        } catch (IndexOutOfBoundsException e) {
            // The feed gave fewer days.
            return "--";
        }
    }

    /**
     * Image name of forecast item i, 1 being today.
     */
    public static String getForecastIcon(WeatherData data, int i) {
        if (data == null)
            return NO_ICON;
        try {
            return data.forecasts.getDescription(i - 1);
        } catch (IndexOutOfBoundsException e) {
            return NO_ICON;
        }
    }

    /**
     * "low/high" of forecast item i, 1 being today, e.g. "12°/20°".
     */
    public static String getTempRange(WeatherData data, int i) {
        if (data == null)
            return "--/--";
        try {
            // Low first; if either index fails, both halves show "--".
            return degrees(data.forecasts.getLow(i - 1)) + "/" + degrees(data.forecasts.getHigh(i - 1));
        } catch (IndexOutOfBoundsException e) {
            return "--/--";
        }
    }

    /** Hour of the day, 0 to 23. */
    public static String getHour() {
        return format("H");
    }

    /** Hour on a 12-hour clock, 1 to 12. */
    public static String get12Hour() {
        return format("h");
    }

    public static String getMinute() {
        return format("mm");
    }

    /**
     * A fresh SimpleDateFormat each call, so no instance is shared between threads; the default
     * locale names days and months.
     */
    private static String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * Feed temperatures are Celsius.
     */
    private static String degrees(int celsius) {
        // Integer math truncates toward zero: 21 gives 189 / 5 = 37, + 32 = 69°; -7 gives -63 / 5
        // = -12, + 32 = 20°.
        return (unit("tempU") ? celsius * 9 / 5 + 32 : celsius) + "\u00b0";
    }

    /**
     * Unit switches as the service read them; without the service the metric default applies.
     */
    private static boolean unit(String key) {
        // Until AwesomeService has set its prefs, wind and temperature stay metric whatever the
        // user chose.
        return AwesomeService.prefs != null && AwesomeService.prefs.getBoolean(key, false);
    }
}
