/*
 * Adds nothing to ResizableWidget; updates store "clock2x1" as this widget's theme name.
 */
package aw.widget.widgets;

public class Clock2x1 extends ResizableWidget {

}
