// Stand-in for the ActionBarSherlock library (com.actionbarsherlock.view.Menu), written from the
// app's callers: wraps the framework options menu.
package com.actionbarsherlock.view;

public class Menu {

	final android.view.Menu menu;

	public Menu(android.view.Menu menu) {
		this.menu = menu;
	}

	/**
	 * The item with this id, or null if the menu has none.
	 */
	public MenuItem findItem(int id) {
		android.view.MenuItem item = menu.findItem(id);
		return item == null ? null : new MenuItem(item);
	}
}
