/*
 * Draws four forecast items for indices 1 to 4 in a compact row around the layer position, rotated
 * about it by angle. Each icon is shrunk to 0.32 of its size, with the day name above it and the
 * temperature range below it. The constructor reads the JSON config before building the items,
 * then sets the typeface once on the shared paint. The paint, matrix and text-bounds rect are
 * shared by all items, so each drawItem resets transfer mode to 0 after each draw call and clears
 * shadow and blur before the next item runs.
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

public class ScaledRingWidget extends BaseWidget {
    Paint itemPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    ScaledRingItem firstItem, secondItem, thirdItem, fourthItem;
    Rect textBounds = new Rect();
    String imageDir;

    public class ScaledRingItem {
        public Bitmap bitmap;

        String dayText = "Wed";
        String dateText;
        int index;
        public int width, height;
        public int posX, posY;

        public ScaledRingItem(int i) {

            index = i;
            // Only the unscaled width and height are kept, and drawItem derives every position
            // from them.
            bitmap = loadBitmap(i);
            dayText = WidgetText.getForecastDay(weather, i);
            dateText = WidgetText.getTempRange(weather, i);

            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }

        public void drawItem(Canvas canvas, float scale, float centerX, float centerY) {
            // Case is applied to the stored strings on every draw, and applying it again leaves
            // them unchanged.
            dayText = applyCase(dayText);
            dateText = applyCase(dateText);

            // Step between items is 0.32 * width * scale, with index 3 starting at centerX. With
            // width 100 and scale 1, items 1 to 4 start at centerX-64, centerX-32, centerX and
            // centerX+32. The icons are exactly that wide, so they touch.
            if (index < 3)
                posX = (int) (centerX - (width + (2 - index) * width) * 0.8f * scale / 2.50f);
            else
                posX = (int) (centerX + (index - 3) * width * scale * 0.8f / 2.50f);
            // Centres the shrunken icon vertically on centerY.
            posY = (int) (centerY - height * scale * 0.8f * 0.5f / 2.50f);

            matrix.setTranslate(posX, posY);
            // Scaling about (posX, posY) keeps the top-left corner fixed, so a 100-pixel icon at
            // scale 1 covers 32 pixels from there.
            matrix.postScale(scale * 0.8f / 2.50f, scale * 0.8f / 2.50f, posX, posY);

            itemPaint.setAlpha(modAlpha);
            // The icon uses modState, while the text fill uses modXfer and the outline uses
            // modXfer2.
            applyXfermode(itemPaint, modState);

            canvas.drawBitmap(bitmap, matrix, itemPaint);
            applyXfermode(itemPaint, 0);

            applyShadow(itemPaint);
            // Shadow and blur are set after the icon is drawn, so only the text gets them.
            applyBlur(itemPaint);

            itemPaint.setFakeBoldText(true);
            itemPaint.setStyle(Paint.Style.FILL);
            itemPaint.setColor(textColor);
            itemPaint.setTextSize(textSize);
            itemPaint.setTextAlign(Paint.Align.CENTER);

            itemPaint.getTextBounds(dayText, 0, dayText.length(), textBounds);

            int h = textBounds.height();
            // px is the centre of the shrunken icon, for example posX + 16 for width 100 at scale
            // 1, and CENTER alignment centres both labels on it.
            int px = (int) (posX + width * 0.8f * 0.5f * scale / 2.5f);
            // The label offset is height / 2.5 * 0.6, which is 24 for height 100 at scale 1, while
            // the icon's half-height is 16. With centerY 300 and text height 20, the baseline is
            // 10 + 276 = 286, while the icon spans 284 to 316.
            int py = (int) (h * 0.5f + (centerY - height / 2.5f * 0.6f * scale) + offset1);

            applyXfermode(itemPaint, modXfer);
            canvas.drawText(dayText, px, py, itemPaint);
            applyXfermode(itemPaint, 0);

            // The outline pass runs only when the stroke width is positive.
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

            // With text height 16, the date baseline is 8 + 300 + 24 = 332, below the icon bottom
            // at 316.
            py = (int) (textBounds.height() * 0.5f + (centerY + height / 2.5f * 0.6f * scale)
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

    public ScaledRingWidget(Context context, JSONObject object, int widgetId, WeatherData weather) {
        super(context, widgetId);
        this.weather = weather;
        imageDir = WidgetConstants.weatherLabel + "/";

        readConfig(object);

        createItems();
    }

    private Bitmap loadBitmap(int num) {
        String iconname = WidgetText.getForecastIcon(weather, num);
        // Type 113 loads from the Big folder, any other type from Small.
        if (type == 113)
            return loadBitmap(imageDir + "Big/" + iconname + ".png");
        else
            return loadBitmap(imageDir + "Small/" + iconname + ".png");
    }

    private void createItems() {
        this.firstItem = new ScaledRingItem(1);
        this.secondItem = new ScaledRingItem(2);

        this.thirdItem = new ScaledRingItem(3);
        this.fourthItem = new ScaledRingItem(4);

        // Runs once, after all four items exist, because the items share this paint's typeface.
        setTextFont(textFont);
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
        textFont = font;

        Typeface typeface = ThemeLoader.getInstance(context).loadTypeface(font);
        itemPaint.setTypeface(typeface);
    }
}
