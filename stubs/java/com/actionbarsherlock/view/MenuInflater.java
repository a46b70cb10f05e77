// Stand-in for the ActionBarSherlock library (com.actionbarsherlock.view.MenuInflater), written
// from the app's callers: inflates a menu resource into the framework menu that a Menu wraps.
package com.actionbarsherlock.view;

public class MenuInflater {

	private final android.view.MenuInflater inflater;

	public MenuInflater(android.view.MenuInflater inflater) {
		this.inflater = inflater;
	}

	public void inflate(int menuRes, Menu menu) {
		inflater.inflate(menuRes, menu.menu);
	}
}
