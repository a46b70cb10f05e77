/*
 * Holds shared labels, numeric defaults and item lists for the widget editor. Each item string is
 * a display name and a numeric id joined by a colon, e.g. "Hours:2". The ids fall into ranges: 1
 * to 14 for clock parts, 20 to 22 for battery, 30 to 34 for weather, 40 for location and 101 to
 * 113 for images. toggleNames has thirteen entries, and their positions 0 to 12 line up with the
 * toggle ids that QuickToggles.performToggle handles.
 */
package aw.awesomewidgets.utils.jointbuddy;

public class WidgetConstants {
    /**
     * None of these label or number fields is final, so an assignment anywhere changes the value
     * for every reader.
     */
    public static String assetsLabel = "Assets";
    public static String themeLabel = "Theme";
    public static String fontsLabel = "Fonts";
    public static String imagesLabel = "Images";
    public static String weatherLabel = "Weather";
    public static String togglesLabel = "Toggles";
    public static String batteryLabel = "Battery";
    public static String templatesLabel = "Templates";
    public static String clockLabel = "Clock";

    /**
     * Alpha starts at 100 within the range minValue 0 to maxAlpha 200.
     */
    public static int defaultAlpha = 100;
    public static int minValue = 0;
    public static int maxAlpha = 200;

    public static int stepOne = 1;
    public static int stepTwo = 2;
    public static int stepThree = 3;
    public static int stepFour = 4;
    public static int stepFive = 5;
    public static int stepSix = 6;
    public static int tenValue = 10;
    public static int elevenValue = 11;
    public static int twelveValue = 12;

    /**
     * A scale of 1.0 leaves the size unchanged.
     */
    public static float defaultScale = 1.0f;

    // Clock
    public static final String[] timeItems = new String[] {
            "Time:1", "Hours:2", "Minutes:3",
            "Date Long:4", "Date Medium:5", "Date Short:6",
            "Weekday Long:7", "Weekday Short:8",
            "Month Long:9", "Month Medium:10", "Month Short:11",
            "Day:12", "Year Long:13", "Year Short:14"
    };

    // Battery, weather and location
    public static final String[] batteryItems = new String[] {
            "Batery Level:20", "Battery Status:21",
            "Battery Temp:22",
            "Current Conditions:30", "Wind Speed:31", "Weather Temp:32", "Weather Highs:33",
            "Weather Lows:34",
            "Location:40"
    };

    // Toggle, rings and weather images
    public static final String[] toggleItems = new String[] {
            "Toggle:101", "Battery:102", "Battery Ring:103", "Hour Ring:104", "Minute Ring:105",
            "HD Weather:110", "Icon Weather:111", "4-Day Icons:112", "4-Day HD:113"
    };

    // Toggles
    public static final String[] toggleNames = new String[] {
            "Wifi", "Bluetooth", "Sound", "Rotate", "Brightness", "GPS", "Data", "Flight Mode",
            "Voice Assist", "Settings", "Camera", "Flashlight", "Contacts"
    };
}
