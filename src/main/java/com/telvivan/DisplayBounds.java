package com.telvivan;

/**
 * The prelude's layout: icon size in dp, icon count, strip orientation and window gravity. Only
 * getters are shown, so the values are set elsewhere.
 */
public class DisplayBounds {

    private int iconSize;
    private int iconCount;
    private int orientation;
    private int gravity;

    protected int getIconSize() {
        return iconSize;
    }

    protected int getIconCount() {
        return iconCount;
    }

    protected int getOrientation() {
        return orientation;
    }

    protected int getGravity() {
        return gravity;
    }

}
