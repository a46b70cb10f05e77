/*
 * Draws a single theme image named by the layer's value, centred on the layer position, scaled and
 * rotated about it, with the layer's alpha and transfer mode.
 */
package aw.ring.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import aw.awesomewidgets.utils.jointbuddy.WidgetConstants;

import org.json.JSONObject;

public class ImageWidget extends BaseWidget {

    public Bitmap bitmap;
    Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    String basePath = WidgetConstants.imagesLabel + "/";

    public ImageWidget(Context ctx, JSONObject config, int widgetId) {
        super(ctx, widgetId);
        // readConfig has to run first, because the image path is built from value.
        readConfig(config);
        bitmap = loadBitmap(basePath + value);
    }

    @Override
    public void draw(Canvas canvas) {

        if (x == -10000) {
            x = canvas.getWidth() / 2;
            y = canvas.getHeight() / 2;
        }
        float left = x - (bitmap.getWidth() / 2);
        float top = y - (bitmap.getHeight() / 2);

        // Uses the same centre-pivot matrix as the other bitmap layers: translate to centre, then
        // scale and rotate about (x, y).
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
