/*
 * Adds nothing to ResizableWidget; updates store "battery1x3" as this widget's theme name.
 */
package aw.widget.widgets;

public class Battery1x3 extends ResizableWidget {

}
