// Stand-in for the HoloEverywhere library (org.holoeverywhere.app.Activity), written from the
// app's callers: a support FragmentActivity that hands out the holo LayoutInflater, the framework
// action bar, and passes the framework menu calls on to the ActionBarSherlock-typed overloads
// that the app overrides.
package org.holoeverywhere.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import org.holoeverywhere.LayoutInflater;

public class Activity extends FragmentActivity {

	private LayoutInflater inflater;

	@Override
	public Object getSystemService(String name) {
		if (LAYOUT_INFLATER_SERVICE.equals(name)) {
			if (inflater == null) {
				inflater = new LayoutInflater((android.view.LayoutInflater) super.getSystemService(name), this);
			}
			return inflater;
		}
		return super.getSystemService(name);
	}

	public ActionBar getSupportActionBar() {
		return getActionBar();
	}

	public MenuInflater getSupportMenuInflater() {
		return new MenuInflater(getMenuInflater());
	}

	/**
	 * The framework's own handling runs after the overload, where the overload lets it.
	 */
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		return onCreateOptionsMenu(new Menu(menu)) && super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
		return onPrepareOptionsMenu(new Menu(menu)) && super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		return onOptionsItemSelected(new MenuItem(item)) || super.onOptionsItemSelected(item);
	}

	/**
	 * True shows the menu.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * False leaves the item to the framework's handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
}
