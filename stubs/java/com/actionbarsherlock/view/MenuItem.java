// Stand-in for the ActionBarSherlock library (com.actionbarsherlock.view.MenuItem), written from
// the app's callers: wraps a framework menu item.
package com.actionbarsherlock.view;

public class MenuItem {

	private final android.view.MenuItem item;

	public MenuItem(android.view.MenuItem item) {
		this.item = item;
	}

	public int getItemId() {
		return item.getItemId();
	}

	public MenuItem setVisible(boolean visible) {
		item.setVisible(visible);
		return this;
	}
}
