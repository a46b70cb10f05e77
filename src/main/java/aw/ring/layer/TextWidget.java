/*
 * Draws one line of text, which is either static text from the config, a widget value or a weather
 * value, chosen by type. Each draw refreshes the text and puts case, shadow, blur, bold, size and
 * alignment on the shared paint. It then measures the text into width and height and draws it
 * rotated about its centre, with an optional outline over the fill. The typeface is loaded only
 * when the font is set.
 */
package aw.ring.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import aw.awesomewidgets.utils.jointbuddy.ThemeLoader;
import aw.awesomewidgets.utils.jointbuddy.WidgetText;
import aw.widget.weather.WeatherData;

import org.json.JSONObject;

public class TextWidget extends BaseWidget {

    Rect textBounds = new Rect();
    String text = "N/A";

    public TextWidget(Context ctx, JSONObject config, int widgetId, WeatherData weather) {
        super(ctx, widgetId);
        this.weather = weather;
        readConfig(config);
        // Called after readConfig, so the configured font, not the default, is loaded onto the
        // paint.
        setTextFont(textFont);
    }

    private void updateText() {

        // Types 30 and up come from weather data, types 1–29 from WidgetText, and 0 or below use
        // value.
        if (type >= 30) {
            text = WidgetText.getWeatherValue(weather, type);
        } else if (type > 0) {
            text = WidgetText.getWidgetText(context, type);
        } else {
            // Static text from the configuration.
            text = value;
        }
        // textCase 0 lowercases and 2 uppercases; 1 and any other value leave the text as
        // produced.
        switch (textCase) {
            case 0:
                text = text.toLowerCase();
                break;
            case 2:
                text = text.toUpperCase();
                break;
        }
    }

    private void applyAlign(Paint p) {
        // 0, 1 and 2 map to left, centre and right; other values keep the paint's previous
        // alignment.
        switch (textAlign) {
            case 0:
                p.setTextAlign(Paint.Align.LEFT);
                break;
            case 1:
                p.setTextAlign(Paint.Align.CENTER);
                break;
            case 2:
                p.setTextAlign(Paint.Align.RIGHT);
                break;

        }
    }

    @Override
    public void draw(Canvas canvas) {

        updateText();
        applyShadow(paint);
        applyBlur(paint);
        if (textStyle == 1) {
            paint.setFakeBoldText(true);
        } else {
            paint.setFakeBoldText(false);
        }
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(textColor);
        paint.setTextSize(textSize);
        applyAlign(paint);

        // The measured size replaces the configured width and height on every draw.
        paint.getTextBounds(text, 0, text.length(), textBounds);
        this.width = textBounds.width();
        this.height = textBounds.height();

        if (x == -10000) {
            x = canvas.getWidth() / 2;
            // y is the text baseline, so adding half the text height centres the glyph box
            // vertically on the canvas.
            y = canvas.getHeight() / 2 + height / 2;
        }

        // save/restore confines the rotation to this layer. The pivot y - height/2 is roughly the
        // middle of the text above the baseline.
        canvas.save();
        canvas.rotate(angle, x, y - (height / 2));
        applyXfermode(paint, modXfer);
        canvas.drawText(text, x, y, paint);

        // The outline is drawn over the fill with its own transfer mode. It leaves the paint in
        // STROKE style, which is why draw sets FILL again each time.
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            applyXfermode(paint, modXfer2);
            canvas.drawText(text, x, y, paint);
        }
        canvas.restore();
        clearShadow(paint);
        clearBlur(paint);
    }

    @Override
    public void setTextFont(String font) {
        textFont = font;
        Typeface tf = ThemeLoader.getInstance(context).loadTypeface(font);
        paint.setTypeface(tf);
    }

}
