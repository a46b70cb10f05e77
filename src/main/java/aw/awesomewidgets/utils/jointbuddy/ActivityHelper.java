/*
 * Keeps one activity, its default shared preferences with an editor, and a card view in static
 * fields so other code can reach them without passing references. handleAction turns a label into
 * a dialog shown through that activity's support fragment manager, or, for "scale", a switch to
 * the ScaleCard screen.
 */
package aw.awesomewidgets.utils.jointbuddy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import aw.widget.cards.ScaleCard;
import aw.widget.dialogs.LocationDialog;
import aw.widget.dialogs.RefreshDialog;
import aw.widget.dialogs.ToggleDialog;
import aw.widget.dialogs.UpgradeDialog;

import com.fima.cardsui.views.CardUI;

import org.holoeverywhere.app.Activity;

public class ActivityHelper {
    /**
     * Filled only by init; the preference, context and dialog methods read these fields, so init
     * must run first or they throw NullPointerException.
     */
    public static Activity activity;
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    public static CardUI cardUI;
    public static ActivityHelper instance = new ActivityHelper();

    /**
     * Returns -1 when the key has never been stored, so callers can tell an unset value from a
     * stored zero.
     */
    public static int getPreferenceInt(final String key) {
        return preferences.getInt(key, -1);
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setCardUI(final CardUI cards) {
        cardUI = cards;
    }

    /**
     * commit writes synchronously, so the value is on disk before this returns.
     */
    public static void putPreferenceInt(final String key, final int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Labels are compared case-insensitively. For "location", part must be a decimal integer
     * string, e.g. "3" passes 3 to LocationDialog; anything else makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static void handleAction(final String label, final String part) {
        if (label.equalsIgnoreCase("refresh")) {
            RefreshDialog.newInstance().show(activity.getSupportFragmentManager(), "RefreshDialog");
        }
        if (label.equalsIgnoreCase("toggle")) {
            ToggleDialog.newInstance(part).show(activity.getSupportFragmentManager(), "ToggleDialog");
        }
        if (label.equalsIgnoreCase("location")) {
            LocationDialog.newInstance(Integer.parseInt(part)).show(activity.getSupportFragmentManager(), "LocationDialog");
        }
        if (label.equalsIgnoreCase("upgrade")) {
            UpgradeDialog.newInstance().show(activity.getSupportFragmentManager(), "UpgradeDialog");
        }
        if (label.equalsIgnoreCase("scale")) {
            // Finishing before starting ScaleCard keeps the current activity off the back stack.
            activity.finish();

            Intent intent = new Intent(activity, ScaleCard.class);
            activity.startActivity(intent);
        }
    }

    public static void init(final Activity callingActivity) {
        activity = callingActivity;
        preferences = PreferenceManager
                .getDefaultSharedPreferences(callingActivity.getApplicationContext());
        editor = preferences.edit();
    }

    public static Context getContext() {
        return activity.getApplicationContext();
    }

    /**
     * Does nothing until setCardUI has supplied a card view.
     */
    public static void refreshCards() {
        if (cardUI != null) cardUI.refresh();
    }

    public static void placeholder() {
    }

    /**
     * Sign-in has no service behind it here, so there is nothing to start.
     */
    public static void signIn() {
    }

    public static boolean isReady() {
        return true;
    }
}
