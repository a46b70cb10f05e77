/*
 * Adds nothing to ResizableWidget; updates store "clock2x2" as this widget's theme name.
 */
package aw.widget.widgets;

public class Clock2x2 extends ResizableWidget {

}
