/*
 * Adds nothing to ResizableWidget; updates store "clock4x2" as this widget's theme name.
 */
package aw.widget.widgets;

public class Clock4x2 extends ResizableWidget {

}
