/*
 * Holds the state and paint helpers shared by the layer classes that extend it. A subclass
 * constructor calls super, then readConfig with its JSON layer config. That fills the public
 * position, size, text, stroke, shadow and blur fields, multiplying sizes and positions by the
 * service scale captured at construction. Each subclass draw then uses applyBlur, applyShadow and
 * applyXfermode on a Paint before drawing, and clearShadow/clearBlur afterwards. x starts at
 * -10000, which the draw methods read as "no position configured" and replace with the canvas
 * centre.
 */
package aw.ring.layer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import aw.awesomewidgets.utils.jointbuddy.AwesomeService;
import aw.awesomewidgets.utils.jointbuddy.ThemeLoader;
import aw.widget.weather.WeatherData;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWidget {

    int widgetId;
    public int id;
    public int type;
    Context context;
    public AssetManager assets;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public String value;
    Matrix matrix;
    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    float baseScale = 1;
    WeatherData weather;

    public BaseWidget(Context ctx, int widgetId) {
        // Captured once per layer as a plain float, and used by readConfig to scale every size and
        // position it reads.
        baseScale = AwesomeService.scale;
        density = ctx.getResources().getDisplayMetrics().density;
        this.widgetId = widgetId;
        this.context = ctx;
        matrix = new Matrix();
        bitmapOptions.inPurgeable = true;
        bitmapOptions.inInputShareable = true;
        assets = ctx.getAssets();
    }

    /**
     * Field initializers run before the constructor body, so this sentinel is already set when a
     * subclass calls readConfig, which overwrites it only if the "x" key is reached.
     */
    public float x = -10000;
    public float y;
    public float angle = 0;
    public float scale = 1;
    public String textFont = "Roboto.ttf";
    public float textSize = 50;
    public int width;
    public int height;
    public int textCase = 1;
    public int textStyle = 0;
    public int textAlign = 1;
    public int textColor = Color.BLACK;
    public int strokeColor = Color.BLACK;
    public int strokeWidth = 0;
    public int modState = 0;
    public int modXfer = 0;
    public int modXfer2 = 0;
    public int modAlpha = 255;
    public int modAlpha2 = 255;
    public int shadowX = 0;
    public int shadowY = 0;
    public int shadowRad = 0;
    public int shadowColor = Color.BLACK;
    public int blurType = 0;
    public int blurRad = 0;
    public int offset1 = 0;
    public int offset2 = 0;

    public float density = 1;

    public abstract void draw(Canvas canvas);

    public Bitmap loadBitmap(String path) {
        return ThemeLoader.getInstance(context).loadBitmap(path);
    }

    public void applyShadow(Paint p) {
        if (shadowRad > 0) {
            p.setShadowLayer(shadowRad, shadowX, shadowY, shadowColor);
        }
    }

    /**
     * A nonzero mode sets DST_OUT, so the shape erases what lies beneath it instead of painting;
     * zero restores normal drawing. The parameter hides the field so that callers can pass either
     * modXfer or modXfer2.
     */
    public void applyXfermode(Paint p, int modXfer) {
        if (modXfer != 0) {
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else {
            p.setXfermode(null);
        }
    }

    /**
     * All keys are read in one try block, so the first missing or mistyped key ends reading.
     * Fields before it keep the new values, fields after it keep their defaults, and no error
     * reaches the caller. A null config leaves every default.
     */
    public void readConfig(JSONObject j) {
        if (j == null)
            return;
        try {
            type = j.getInt("type");
            id = j.getInt("id");
            value = j.getString("value");
            // Sizes, positions, stroke width, shadow and blur radii and offsets are multiplied by
            // baseScale; colors, angle, styles and shadow offsets are not.
            width = (int) (j.getDouble("width") * baseScale);
            height = (int) (j.getDouble("height") * baseScale);
            x = (int) (j.getInt("x") * baseScale);
            y = (int) (j.getInt("y") * baseScale);
            angle = j.getInt("angle");
            // Config scale is a percentage combined with the service scale: 100 with baseScale 1.5
            // gives 1.5.
            scale = (float) (j.getDouble("scale") * 0.01f * baseScale);
            textColor = j.getInt("textColor");
            textSize = (float) (j.getDouble("textSize") * baseScale);
            textStyle = j.getInt("textStyle");
            textCase = j.getInt("textCase");
            textAlign = j.getInt("textAlign");
            textFont = j.getString("textFont");
            strokeWidth = (int) (j.getDouble("strokeWidth") * baseScale);
            strokeColor = j.getInt("strokeColor");
            modState = j.getInt("modState");
            modXfer = j.getInt("modXfer");
            modXfer2 = j.getInt("modXfer2");
            modAlpha = j.getInt("modAlpha");
            modAlpha2 = j.getInt("modAlpha2");
            shadowX = j.getInt("shadowX");
            shadowY = j.getInt("shadowY");
            shadowRad = (int) (j.getDouble("shadowRad") * baseScale);
            shadowColor = j.getInt("shadowColor");
            blurType = j.getInt("blurType");
            blurRad = (int) (j.getDouble("blurRad") * baseScale);
            offset1 = (int) (j.getInt("offset1") * baseScale);
            offset2 = (int) (j.getInt("offset2") * baseScale);
        } catch (JSONException e) {

        }
    }

    public void clearShadow(Paint p) {
        if (shadowRad > 0) {
            p.clearShadowLayer();
        }
    }

    public void setTextFont(String font) {
        textFont = font;
    }

    /**
     * blurType 0–3 selects INNER, OUTER, SOLID and NORMAL. Any other type, or a radius of 0,
     * leaves the paint's mask filter as it was.
     */
    public void applyBlur(Paint p) {
        if (blurRad > 0) {
            switch (blurType) {
                case 0:
                    p.setMaskFilter(new BlurMaskFilter(blurRad, BlurMaskFilter.Blur.INNER));
                    break;
                case 1:
                    p.setMaskFilter(new BlurMaskFilter(blurRad, BlurMaskFilter.Blur.OUTER));
                    break;
                case 2:
                    p.setMaskFilter(new BlurMaskFilter(blurRad, BlurMaskFilter.Blur.SOLID));
                    break;
                case 3:
                    p.setMaskFilter(new BlurMaskFilter(blurRad, BlurMaskFilter.Blur.NORMAL));
                    break;
            }
        }
    }

    /**
     * Unlike clearShadow this clears unconditionally, undoing applyBlur whichever branch it took.
     */
    public void clearBlur(Paint p) {
        p.setMaskFilter(null);
    }
}
