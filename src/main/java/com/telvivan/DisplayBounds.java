package com.telvivan;

/**
 * Minimum and maximum size in pixels. Only getters are shown, so the values are set elsewhere.
 */
public class DisplayBounds {

    private int minWidth;
    private int minHeight;
    private int maxWidth;
    private int maxHeight;

    protected int getMinWidth() {
        return minWidth;
    }

    protected int getMinHeight() {
        return minHeight;
    }

    protected int getMaxWidth() {
        return maxWidth;
    }

    protected int getMaxHeight() {
        return maxHeight;
    }

}
