/*
 * Draws one of ten battery images chosen from the saved battery level, centred on the layer
 * position and then scaled and rotated about it. The level is read from default shared preferences
 * on every draw, so the image follows the latest value. The constructor also loads one before
 * readConfig runs.
 */
package aw.ring.layer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;

import aw.awesomewidgets.utils.jointbuddy.WidgetConstants;

import org.json.JSONObject;

public class BatteryWidget extends BaseWidget {

    public Bitmap bitmap;
    Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    SharedPreferences prefs;
    String basePath = WidgetConstants.batteryLabel + "/";

    public BatteryWidget(Context ctx, JSONObject config, int widgetId) {
        super(ctx, widgetId);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        bitmap = getBatteryBitmap();
        readConfig(config);
    }

    /**
     * Buckets are inclusive tens: 0–10 picks 10.png, 11–20 picks 20.png, and 91 and above pick
     * 100.png; for example, 55 picks 60.png. With no saved level it reads 100 and picks 100.png,
     * and negative values fall into the first bucket.
     */
    private Bitmap getBatteryBitmap() {

        Bitmap bat = null;
        int level = prefs.getInt("batteryLevel", 100);

        if (level < 11) {
            bat = loadBitmap(basePath + "10.png");
        } else if (level < 21) {
            bat = loadBitmap(basePath + "20.png");
        } else if (level < 31) {
            bat = loadBitmap(basePath + "30.png");
        } else if (level < 41) {
            bat = loadBitmap(basePath + "40.png");
        } else if (level < 51) {
            bat = loadBitmap(basePath + "50.png");
        } else if (level < 61) {
            bat = loadBitmap(basePath + "60.png");
        } else if (level < 71) {
            bat = loadBitmap(basePath + "70.png");
        } else if (level < 81) {
            bat = loadBitmap(basePath + "80.png");
        } else if (level < 91) {
            bat = loadBitmap(basePath + "90.png");
        } else {
            bat = loadBitmap(basePath + "100.png");
        }

        return bat;
    }

    @Override
    public void draw(Canvas canvas) {

        bitmap = getBatteryBitmap();
        if (x == -10000) {
            x = canvas.getWidth() / 2;
            y = canvas.getHeight() / 2;
        }
        float left = x - (bitmap.getWidth() / 2);
        float top = y - (bitmap.getHeight() / 2);

        // The translate puts the bitmap's centre on (x, y), and postScale and postRotate pivot on
        // that same point, so scaling and rotation keep the image centred there.
        matrix.setTranslate(left, top);
        matrix.postScale(scale, scale, x, y);
        matrix.postRotate(angle, x, y);
        // modAlpha fades the whole image, with 255 fully opaque.
        bitmapPaint.setAlpha(modAlpha);
        applyXfermode(bitmapPaint, modXfer);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
    }
}
