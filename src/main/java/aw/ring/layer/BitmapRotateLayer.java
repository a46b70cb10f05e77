/*
 * Draws one icon for the current weather condition, centred on the layer position and scaled and
 * rotated about it. Each draw reloads the icon, builds the shared matrix from the configured
 * position, scale and angle, sets alpha and transfer mode on the paint, then draws and recycles
 * the icon.
 */
package aw.ring.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.json.JSONObject;

import aw.awesomewidgets.utils.jointbuddy.WidgetConstants;
import aw.awesomewidgets.utils.jointbuddy.WidgetText;
import aw.widget.weather.WeatherData;

public class BitmapRotateLayer extends BaseWidget {
    public Bitmap bitmap;
    Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    String imageDir;

    public BitmapRotateLayer(Context context, JSONObject object, int widgetId, WeatherData weather) {
        super(context, widgetId);
        this.weather = weather;
        imageDir = WidgetConstants.weatherLabel + "/";
        bitmap = loadBitmap();
        readConfig(object);
    }

    private Bitmap loadBitmap() {
        String iconname = WidgetText.getConditionIcon(weather);
        // Type 110 loads from the Big folder, any other type from Small.
        if (type == 110)
            return loadBitmap(imageDir + "Big/" + iconname + ".png");
        else
            return loadBitmap(imageDir + "Small/" + iconname + ".png");
    }

    @Override
    public void draw(Canvas canvas) {
        // Reloaded on every call because the end of this method recycles it.
        bitmap = loadBitmap();

        // an unset position centers the layer on the canvas
        if (x == -10000) {
            x = canvas.getWidth() / 2;
            y = canvas.getHeight() / 2;
        }

        float px = x - bitmap.getWidth() / 2;
        float py = y - bitmap.getHeight() / 2;

        // The translate puts the bitmap centre on (x, y): a 100-pixel-wide icon at x 200 starts at
        // 150. Scale and rotate then pivot on that point, so the icon stays centred.
        matrix.setTranslate(px, py);
        matrix.postScale(scale, scale, x, y);
        matrix.postRotate(angle, x, y);

        bitmapPaint.setAlpha(modAlpha);
        applyXfermode(bitmapPaint, modXfer);

        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        bitmap.recycle();
        bitmap = null;
    }


}
