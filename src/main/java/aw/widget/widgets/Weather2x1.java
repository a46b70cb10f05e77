/*
 * Adds nothing to ResizableWidget; updates store "weather2x1" as this widget's theme name.
 */
package aw.widget.widgets;

public class Weather2x1 extends ResizableWidget {

}
