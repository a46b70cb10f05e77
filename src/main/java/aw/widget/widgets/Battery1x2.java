/*
 * Adds nothing to ResizableWidget; updates store "battery1x2" as this widget's theme name.
 */
package aw.widget.widgets;

public class Battery1x2 extends ResizableWidget {

}
