/*
 * Builds the fullscreen popup, view type 1, on top of ExView. Its width is the orientation's
 * fullscreen percent from DisplayManager, defaulting to 90, taken of the shorter screen side. A
 * click outside calls dismiss(3). The four margin overrides give the close (0), back (1) and
 * finish (2) buttons negative offsets, made from the corner radius, half or three quarters of the
 * button size, and the configured margin in dp. DisplayManager builds it in prepare after
 * loadUiSettings has stored those settings.
 */
package com.telvivan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.Map;

/**
 * The PopupView.
 * The fullscreen view, sized from the fullscreen settings of the DisplayManager.
 */
final class PopupView extends ExView {

    protected PopupView(final Activity activity, final Impression impression,
            final Map<Integer, Bitmap> bitmaps) {
        super(activity, impression, bitmaps);
        viewType = 1;
        overlayHeight = -1;
        overlayWidth = -1;

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Orientation keys 1, 2 and 3 hold the general, portrait and landscape percents from
        // loadUiSettings; an unknown key yields 0.
        int percent = DisplayManager.getFullscreenPercent(Exchanger.getInstance().getOrientation());
        percent = percent == 0 ? 90 : percent;
        // Multiplying before dividing keeps integer precision: at 90 percent on a 1080x1920
        // screen, 90 * 1080 / 100 = 972 pixels.
        width = percent
                * Math.min(metrics.heightPixels, metrics.widthPixels)
                / 100;
        // A zero width is only logged; construction still goes on to buildAndLoad.
        if (width == 0) {
            Logger.logErrorWithTag(this.getClass().toString(),
                    "Error when computing the webview size. parentActivity.getResources().getDisplayMetrics() "
                            + "returned metrics.widthPixels : " + metrics.widthPixels
                            + " and metrics.heightPixels " + metrics.heightPixels);
        }

        // click outside the dialog
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                Logger.logDebugOnly(PopupView.this.getClass().toString(),
                        "catch the out of dialog click event");
                dismiss(3);
            }
        };
        // tricky setup to set the background color with transparent
        backgroundAlpha = DisplayManager.getFullscreenOutsideAlpha();
        systemOverlay = true;
        buildAndLoad(activity);
    }

    @Override
    protected int getLeftMargin(final int buttonType, final int width) {
        if (buttonType == 0 || buttonType == 1) {
            int radius = DisplayManager.getFullscreenRadius();
            // cornerOffset is the radius minus its 45 degree projection; for a radius of 20 it is 20
            // - (int) 14.14 = 6 pixels.
            int cornerOffset = radius - (int) (radius * Math.sin(Math.toRadians(45)));
            // For close, a radius of 20 and a width of 40 give a center of 6 + 20 = 26, returned
            // as -26 minus the margin in pixels.
            int horizontalCenter = cornerOffset + width / 2;
            if (buttonType == 1) {
                // Button type 1 shifts the center to three quarters of the width rather than half.
                horizontalCenter = cornerOffset + width * 3 / 4;
            }
            return - horizontalCenter - Exchanger.dpToPixels(getContext(),
                    DisplayManager.getFullscreenMargin());
        } else {
            return super.getLeftMargin(buttonType, width);
        }
    }

    @Override
    protected int getRightMargin(final int buttonType, final int width) {
        if (buttonType == 2) {
            int radius = DisplayManager.getFullscreenRadius();
            int cornerOffset = radius - (int) (radius * Math.sin(Math.toRadians(45)));
            // Finish uses three quarters of the width: a radius of 20 and a width of 40 give -6 -
            // 30 = -36, minus the margin.
            return - cornerOffset - width * 3 / 4 - Exchanger.dpToPixels(getContext(),
                    DisplayManager.getFullscreenMargin());
        } else {
            return super.getRightMargin(buttonType, width);
        }
    }

    @Override
    protected int getTopMargin(final int buttonType, final int height) {
        if (buttonType == 2 || buttonType == 1) {
            int radius = DisplayManager.getFullscreenRadius();
            // cos 45 equals sin 45, so this offset matches the horizontal one; back and finish at
            // a height of 40 get -6 - 20 = -26, minus the margin.
            int projection =  (int) (radius * Math.cos(Math.toRadians(45)));
            int cornerOffset = radius - projection;
            return - cornerOffset - height / 2 - Exchanger.dpToPixels(getContext(),
                    DisplayManager.getFullscreenMargin());
        } else {
            return super.getTopMargin(buttonType, height);
        }
    }

    @Override
    protected int getBottomMargin(final int buttonType, final int height) {
        // Only close takes the bottom offset, while back and finish take the top one.
        if (buttonType == 0) {
            int radius = DisplayManager.getFullscreenRadius();
            int projection =  (int) (radius * Math.cos(Math.toRadians(45)));
            int cornerOffset = radius - projection;
            return - cornerOffset - height / 2 - Exchanger.dpToPixels(getContext(),
                    DisplayManager.getFullscreenMargin());
        } else {
            return super.getBottomMargin(buttonType, height);
        }
    }
}
