/*
 * Draws a circular progress ring for a layer. An optional full circle is drawn in the stroke
 * color, then an arc in the text color whose sweep follows the battery level, hour or minute,
 * chosen by type. getProgressValue maps the type to 0–100 and draw turns that into degrees,
 * centring on the canvas when no position was configured. Blur and shadow are put on the shared
 * paint at the start of draw and cleared at its end.
 */
package aw.ring.layer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.preference.PreferenceManager;

import aw.awesomewidgets.utils.jointbuddy.WidgetText;

import org.json.JSONObject;

public class ArcWidget extends BaseWidget {

    Paint arcPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    SharedPreferences prefs;

    public ArcWidget(Context ctx, JSONObject config, int widgetId) {
        super(ctx, widgetId);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        readConfig(config);
    }

    /**
     * Returns a percentage. Unknown types give 0, and battery level defaults to 100 when nothing
     * is saved. Hour "6" gives 6/12*100 = 50, and minute "15" gives 15/60*100 = 25.
     */
    private int getProgressValue() {
        int progressValue = 0;
        switch (type) {
            case 103:
                progressValue = prefs.getInt("batteryLevel", 100);
                break;
            case 104:
                progressValue = (int) (Float.valueOf(Integer.parseInt(WidgetText.getHour())) / 12 * 100);
                break;
            case 105:
                progressValue = (int) (Float.valueOf(Integer.parseInt(WidgetText.getMinute())) / 60 * 100);
                break;
        }
        return progressValue;
    }

    @Override
    public void draw(Canvas canvas) {
        applyBlur(arcPaint);
        applyShadow(arcPaint);

        // -10000 is BaseWidget's default x, which stays in place when the config did not set it;
        // the layer is then centred on the canvas.
        if (x == -10000) {
            x = canvas.getWidth() / 2;
            y = canvas.getHeight() / 2;
        }
        arcPaint.setDither(true);
        arcPaint.setColor(strokeColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        // Radius is half the configured width, times the layer's own scale: width and scale both
        // already hold the service scale, so it is taken out of scale once.
        int fullWidth = (int) ((width * 0.5f));
        // Example: config width 200, config scale 100 and baseScale 1.5 give width 300, fullWidth
        // 150 and scale 1.5, so the radius is 150*1.5/1.5 = 150.
        int horiOffset = (int) (fullWidth * scale / baseScale);
        int arc = 360;
        // On an Android canvas 270 degrees points straight up, so the arc starts at twelve o'clock
        // and runs clockwise.
        int startingAngle = 270;

        final int currentProgressValue = getProgressValue();
        if (strokeWidth != 0) {
            applyXfermode(arcPaint, modXfer2);
            // Draw the base ring in the stroke color
            canvas.drawCircle(x, y, horiOffset, arcPaint);
        }

        // The arc uses modXfer while the base ring used modXfer2, so each can cut out on its own.
        applyXfermode(arcPaint, modXfer);

        arcPaint.setColor(textColor);
        // The arc's thickness comes from textSize, not strokeWidth.
        arcPaint.setStrokeWidth(textSize);

        final RectF arcRect = new RectF(x - horiOffset, y - horiOffset,
                x + horiOffset, y + horiOffset);
        // Sweep is percent * 3.6 plus 0.9 degrees, so 50% gives 180.9 and 0% still draws a short
        // sliver.
        canvas.drawArc(arcRect, startingAngle, ((currentProgressValue * arc) * 0.010f) + 0.9f,
                false, arcPaint);
        clearBlur(arcPaint);
        clearShadow(arcPaint);
    }
}
