/*
 * Adds nothing to ResizableWidget; updates store "calendar1x1" as this widget's theme name.
 */
package aw.widget.widgets;

public class Calendar1x1 extends ResizableWidget {

}
