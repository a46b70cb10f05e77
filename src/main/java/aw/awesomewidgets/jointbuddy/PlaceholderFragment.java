/*
 * Empty fragment shown for drawer positions without a dedicated page.
 */
package aw.awesomewidgets.jointbuddy;

import org.holoeverywhere.app.Fragment;

public class PlaceholderFragment extends Fragment {
}
