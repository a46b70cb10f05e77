/*
 * Adds nothing to ResizableWidget; updates store "toggle4x1" as this widget's theme name.
 */
package aw.widget.widgets;

public class Toggle4x1 extends ResizableWidget {

}
