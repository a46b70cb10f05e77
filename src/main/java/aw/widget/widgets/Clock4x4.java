/*
 * Adds nothing to ResizableWidget; updates store "clock4x4" as this widget's theme name.
 */
package aw.widget.widgets;

public class Clock4x4 extends ResizableWidget {

}
