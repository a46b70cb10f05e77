/*
 * Draws an analogue clock from three theme images: the face, then the hour and minute hands
 * rotated about the layer centre. All three share one matrix and paint, so each part resets the
 * matrix with setTranslate before scaling and rotating. The alpha and transfer mode set for the
 * face carry over to the hands.
 */
package aw.ring.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import aw.awesomewidgets.utils.jointbuddy.WidgetConstants;
import aw.awesomewidgets.utils.jointbuddy.WidgetText;

import org.json.JSONObject;

public class ClockWidget extends BaseWidget {

    public Bitmap clockFace, hourHand, minuteHand;
    Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    String basePath = WidgetConstants.clockLabel + "/";

    public ClockWidget(Context ctx, JSONObject config, int widgetId) {
        super(ctx, widgetId);
        clockFace = loadBitmap(basePath + "clockf.png");
        minuteHand = loadBitmap(basePath + "clockm.png");
        hourHand = loadBitmap(basePath + "clockh.png");
        readConfig(config);
    }

    private float getHourAngle() {
        // Gives 30 degrees per hour on the 12-hour value, so 3 gives 90; the hand moves in
        // whole-hour steps.
        return Integer.parseInt(WidgetText.get12Hour()) * 30;
    }

    private float getMinuteAngle() {
        // Gives 6 degrees per minute, so 45 gives 270.
        return Integer.parseInt(WidgetText.getMinute()) * 6;
    }

    @Override
    public void draw(Canvas canvas) {

        if (x == -10000) {
            x = canvas.getWidth() / 2;
            y = canvas.getHeight() / 2;
        }
        float left = x - (clockFace.getWidth() / 2);
        float top = y - (clockFace.getHeight() / 2);
        matrix.setTranslate(left, top);
        matrix.postScale(scale, scale, x, y);
        matrix.postRotate(angle, x, y);
        bitmapPaint.setAlpha(modAlpha);
        applyXfermode(bitmapPaint, modXfer);
        canvas.drawBitmap(clockFace, matrix, bitmapPaint);

        // HOUR
        left = x - (hourHand.getWidth() / 2);
        // Placing 0.99 of the hand's height above the centre puts its base on the pivot, so
        // rotation swings the hand around its foot. An unrotated hand points straight up to
        // twelve.
        top = y - (hourHand.getHeight() * 0.99f);
        matrix.setTranslate(left, top);
        matrix.postScale(scale, scale, x, y);
        // The hand angle is added to the layer angle, so the hands stay in step with a rotated
        // face.
        matrix.postRotate(angle + getHourAngle(), x, y);
        canvas.drawBitmap(hourHand, matrix, bitmapPaint);

        // MINUTE
        left = x - ((minuteHand.getWidth()) / 2);
        top = y - (minuteHand.getHeight() * 0.99f);
        matrix.setTranslate(left, top);
        matrix.postScale(scale, scale, x, y);
        matrix.postRotate(angle + getMinuteAngle(), x, y);
        canvas.drawBitmap(minuteHand, matrix, bitmapPaint);

    }
}
