/*
 * Adds nothing to ResizableWidget; updates store "clock3x3" as this widget's theme name.
 */
package aw.widget.widgets;

public class Clock3x3 extends ResizableWidget {

}
