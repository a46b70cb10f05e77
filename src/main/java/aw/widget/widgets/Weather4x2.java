/*
 * Adds nothing to ResizableWidget; updates store "weather4x2" as this widget's theme name.
 */
package aw.widget.widgets;

public class Weather4x2 extends ResizableWidget {

}
