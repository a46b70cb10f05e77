/*
 * Adds nothing to ResizableWidget; updates store "toggle1x1" as this widget's theme name.
 */
package aw.widget.widgets;

public class Toggle1x1 extends ResizableWidget {

}
