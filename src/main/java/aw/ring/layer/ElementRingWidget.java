/*
 * Draws four forecast items for indices 1 to 4 in a row around the layer position, rotated about
 * it by angle. Each item is an icon with the day name above it and the temperature range below it.
 * The constructor reads the JSON config before building the items, so type and font are set when
 * each item loads its icon and typeface. The paint, matrix and text-bounds rect are shared by all
 * items, so each drawItem resets transfer mode to 0 after each draw call and clears shadow and
 * blur before the next item runs.
 */
package aw.ring.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import org.json.JSONObject;

import aw.awesomewidgets.utils.jointbuddy.ThemeLoader;
import aw.awesomewidgets.utils.jointbuddy.WidgetConstants;
import aw.awesomewidgets.utils.jointbuddy.WidgetText;
import aw.widget.weather.WeatherData;

public class ElementRingWidget extends BaseWidget {
    Paint itemPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    RingItem firstItem, secondItem, thirdItem, fourthItem;
    Rect textBounds = new Rect();
    String imageDir;

    /**
     * One forecast entry; drawItem derives every position from the unscaled icon width and height
     * stored here.
     */
    public class RingItem {
        public Bitmap bitmap;

        String dayText = "Wed";
        String dateText;
        int index;
        public int width, height;
        public int posX, posY;

        public RingItem(int index) {
            this.index = index;
            bitmap = loadBitmap(index);
            dayText = WidgetText.getForecastDay(weather, index);
            dateText = WidgetText.getTempRange(weather, index);

            width = bitmap.getWidth();
            height = bitmap.getHeight();

            // Sets the typeface on the shared paint, so each of the four items sets the same font
            // again.
            setTextFont(textFont);
        }

        public void drawItem(Canvas canvas, float scale, float centerX, float centerY) {
            // Case is applied to the stored strings on every draw, and applying it again leaves
            // them unchanged.
            dayText = applyCase(dayText);
            dateText = applyCase(dateText);

            // Items are spaced one unscaled bitmap width times scale apart, with index 3 starting
            // at centerX. With width 100 and scale 1, items 1 to 4 start at centerX-200,
            // centerX-100, centerX and centerX+100. Each icon is drawn at 0.8 of that width,
            // leaving gaps between them.
            if (index < 3)
                posX = (int) (centerX - (width + (2 - index) * width) * scale);
            else
                posX = (int) (centerX + (index - 3) * width * scale);
            // Centres the 0.8-scaled icon vertically on centerY.
            posY = (int) (centerY - height * scale * 0.8f * 0.5f);

            matrix.setTranslate(posX, posY);
            // Scaling about (posX, posY) keeps the top-left corner fixed, so a 100-pixel icon at
            // scale 1 covers 80 pixels from there.
            matrix.postScale(scale * 0.8f, scale * 0.8f, posX, posY);

            itemPaint.setAlpha(modAlpha);
            // The icon is drawn with modState, while the text fill uses modXfer and the outline
            // uses modXfer2.
            applyXfermode(itemPaint, modState);

            canvas.drawBitmap(bitmap, matrix, itemPaint);
            applyXfermode(itemPaint, 0);

            // Shadow and blur are set only after the icon is drawn, so they reach the text but not
            // the bitmap.
            applyShadow(itemPaint);
            applyBlur(itemPaint);

            itemPaint.setFakeBoldText(true);
            itemPaint.setStyle(Paint.Style.FILL);
            itemPaint.setColor(textColor);
            itemPaint.setTextSize(textSize);
            itemPaint.setTextAlign(Paint.Align.CENTER);
            itemPaint.getTextBounds(dayText, 0, dayText.length(), textBounds);
            int h = textBounds.height();
            // With CENTER alignment, px is the horizontal centre of the 0.8-scaled icon, for
            // example posX + 40 for width 100 at scale 1.
            int px = (int) (posX + width * 0.8f * 0.5f * scale);
            // With height 100, scale 1, centerY 300 and text height 20, the day baseline is 10 +
            // 300 - 55 = 255. That is just above the icon top at 260.
            int py = (int) (h * 0.5f + (centerY - height * 0.55f * scale) + offset1);

            applyXfermode(itemPaint, modXfer);
            canvas.drawText(dayText, px, py, itemPaint);
            applyXfermode(itemPaint, 0);

            // The outline is drawn over the filled text only when the stroke width is positive.
            if (strokeWidth > 0) {
                itemPaint.setStyle(Paint.Style.STROKE);
                itemPaint.setColor(strokeColor);
                itemPaint.setStrokeWidth(strokeWidth);

                applyXfermode(itemPaint, modXfer2);
                canvas.drawText(dayText, px, py, itemPaint);
                applyXfermode(itemPaint, 0);
            }

            itemPaint.setFakeBoldText(false);
            itemPaint.setStyle(Paint.Style.FILL);
            itemPaint.setColor(textColor);
            itemPaint.setTextSize(textSize * 0.8f);
            itemPaint.getTextBounds(dateText, 0, dateText.length(), textBounds);
            // With text height 16, the date baseline is 8 + 300 + 55 = 363, below the icon bottom
            // at 340.
            py = (int) (textBounds.height() * 0.5f + (centerY + height * 0.55f * scale)
                    + offset2);

            applyXfermode(itemPaint, modXfer);
            // A space is prepended, so the string centred on px is the padded one.
            canvas.drawText(" " + dateText, px, py, itemPaint);
            applyXfermode(itemPaint, 0);

            if (strokeWidth > 0) {
                itemPaint.setStyle(Paint.Style.STROKE);
                itemPaint.setColor(strokeColor);
                itemPaint.setStrokeWidth(strokeWidth * 0.8f);

                applyXfermode(itemPaint, modXfer2);
                canvas.drawText(" " + dateText, px, py, itemPaint);
                applyXfermode(itemPaint, 0);
            }

            bitmap.recycle();
            bitmap = null;

            // Clearing here keeps this item's shadow and blur off the next item's icon.
            clearShadow(itemPaint);
            clearBlur(itemPaint);
        }
    }

    public ElementRingWidget(Context context, JSONObject object, int widgetId, WeatherData weather) {
        super(context, widgetId);

        this.weather = weather;
        imageDir = WidgetConstants.weatherLabel + "/";

        readConfig(object);

        createItems();
    }

    private Bitmap loadBitmap(int num) {
        String iconname = WidgetText.getForecastIcon(weather, num);
        // Type 110 selects the Big folder, any other type Small.
        if (type == 110)
            return loadBitmap(imageDir + "Big/" + iconname + ".png");
        else
            return loadBitmap(imageDir + "Small/" + iconname + ".png");
    }

    private void createItems() {
        this.firstItem = new RingItem(1);
        this.secondItem = new RingItem(2);
        this.thirdItem = new RingItem(3);
        this.fourthItem = new RingItem(4);
    }

    private String applyCase(String text) {
        // 0: lower case, 2: upper case, otherwise unchanged
        switch (textCase) {
            case 0:
                text = text.toLowerCase();
                break;

            case 2:
                text = text.toUpperCase();
                break;

            default:
                break;
        }
        return text;
    }

    @Override
    public void draw(Canvas canvas) {
        // an unset position centers the layer on the canvas
        if (x == -10000) {
            x = canvas.getWidth() / 2;
            y = canvas.getHeight() / 2;
        }

        canvas.save();
        // A single rotation turns the whole row about (x, y), and the restore below undoes it for
        // later drawing.
        canvas.rotate(angle, x, y);

        firstItem.drawItem(canvas, scale, x, y);
        secondItem.drawItem(canvas, scale, x, y);

        thirdItem.drawItem(canvas, scale, x, y);
        fourthItem.drawItem(canvas, scale, x, y);
        canvas.restore();
    }

    @Override
    public void setTextFont(String font) {
        // All four items draw through this one paint, so they share the typeface.
        textFont = font;
        Typeface typeface = ThemeLoader.getInstance(context).loadTypeface(font);
        itemPaint.setTypeface(typeface);
    }
}
