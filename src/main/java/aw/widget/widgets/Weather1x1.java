/*
 * Adds nothing to ResizableWidget; updates store "weather1x1" as this widget's theme name.
 */
package aw.widget.widgets;

public class Weather1x1 extends ResizableWidget {

}
