/*
 * Draws the icon of a quick toggle in its current state. The constructor reads which toggle this
 * slot shows from shared preferences and fixes the image folder to that toggle. Each draw asks
 * QuickToggles for the toggle's state, loads the image named after that state number, and draws it
 * centred, scaled and rotated like the other bitmap layers.
 */
package aw.ring.layer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;

import aw.awesomewidgets.utils.jointbuddy.QuickToggles;
import aw.awesomewidgets.utils.jointbuddy.WidgetConstants;

import org.json.JSONObject;

public class LevelIconWidget extends BaseWidget {

    String basePath;
    public Bitmap bitmap;
    int level;
    Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    SharedPreferences prefs;

    public LevelIconWidget(Context ctx, JSONObject config, int widgetId, int slot) {
        super(ctx, widgetId);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Saved toggle for widget id and slot; slots count from 1 and toggle ids from 0, so
        // slot 1 defaults to toggle 0, as the configuration card shows.
        level = prefs.getInt("w" + widgetId + "t" + slot, slot - 1);
        // The toggle is fixed here, so a later change to the preference is picked up only by a new
        // instance.
        basePath = WidgetConstants.togglesLabel + "/" + level + "/";
        bitmap = loadBitmap(basePath + "0.png");
        readConfig(config);
    }

    @Override
    public void draw(Canvas canvas) {

        // modState is overwritten with the live state on each draw, so a configured modState is
        // replaced here; state 2 loads "2.png" from the toggle's folder.
        modState = QuickToggles.getToggleState(prefs, level);
        bitmap = loadBitmap(basePath + modState + ".png");
        if (x == -10000) {
            x = canvas.getWidth() / 2;
            y = canvas.getHeight() / 2;
        }
        float left = x - (bitmap.getWidth() / 2);
        float top = y - (bitmap.getHeight() / 2);

        matrix.setTranslate(left, top);
        matrix.postScale(scale, scale, x, y);
        matrix.postRotate(angle, x, y);
        bitmapPaint.setAlpha(modAlpha);
        applyXfermode(bitmapPaint, modXfer);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        // ビットマップメモリの解放
        bitmap.recycle();
        bitmap = null;
    }
}
