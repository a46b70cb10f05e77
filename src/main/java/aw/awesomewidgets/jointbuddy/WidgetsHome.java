/*
 * Hosts the app's main screen: a navigation drawer whose list positions choose which fragment
 * fills the content frame, plus rows of rate, social and web links. onCreate reads the default
 * shared preferences, seeds defaults on the first run, wires the drawer adapter and the action-bar
 * toggle, picks an initial page and then initialises the AdManager services. Later lifecycle
 * callbacks hand billing results, resume queries and teardown to that same singleton. setTitle
 * keeps the page title in currentTitle, so the drawer callbacks can swap between it and the
 * activity's original title.
 */
package aw.awesomewidgets.jointbuddy;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import aw.awesomewidgets.utils.jointbuddy.ActivityHelper;
import aw.awesomewidgets.utils.jointbuddy.AwesomeService;
import aw.awesomewidgets.utils.jointbuddy.AdManager;
import aw.widget.settings.ContactFragment;
import aw.widget.settings.SettingsFragment;
import aw.widget.settings.UpgradeFragment;
import aw.widget.tutorial.TutorialFragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.DrawerLayout;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

public class WidgetsHome extends Activity {

	public SharedPreferences preferences;
	/**
	 * The editor is created once in onCreate and reused for every write in this class; each write
	 * uses commit, so it is stored synchronously.
	 */
	public SharedPreferences.Editor editor;
	private DrawerLayout drawerLayout;
	private ListView menuList;
	private LinearLayout drawerContainer;
	private String[] menuTitles;
	private String[] menuSubtitles;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * originalTitle is shown while the drawer is open, and currentTitle, updated by setTitle, is
	 * shown once it closes.
	 */
	private CharSequence originalTitle;
	private CharSequence currentTitle;
	private DrawerAdapter drawerAdapter;
	private boolean specialPageShown = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The billing helper gets the first look at each result; only results it does not handle
		// reach the superclass.
		if (!AdManager.getInstance().billingHelper.
				handleActivityResult(requestCode, resultCode, data)) {

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {

		// super is not called, so this method does not finish the activity itself; a back press
		// only goes to AdManager's interstitial call.
		AdManager.getInstance().showInterstitialAd();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// The toggle must also see configuration changes so its drawer indicator is laid out for
		// the new configuration.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		preferences = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext());
		editor = preferences.edit();

		ActivityHelper.init(this);

		// The service is started on every create of this activity.
		startService(new Intent(this, AwesomeService.class));

		this.setContentView(R.layout.activity_main);

		originalTitle = getTitle();
		currentTitle = originalTitle;
		menuTitles = getResources().getStringArray(R.array.menu_array);
		menuSubtitles = getResources().getStringArray(R.array.menu_sub_array);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		menuList = (ListView) findViewById(R.id.menulist);
		drawerContainer = (LinearLayout) findViewById(R.id.left_drawer);

		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// The adapter indexes this array by list position, so it needs an entry for every item in
		// menu_array; all entries use the same drawable.
		int icons[] = {R.drawable.btn_check_off_disabled_focused_holo_dark,
					R.drawable.btn_check_off_disabled_focused_holo_dark,
					R.drawable.btn_check_off_disabled_focused_holo_dark,
					R.drawable.btn_check_off_disabled_focused_holo_dark,
					R.drawable.btn_check_off_disabled_focused_holo_dark

		};

		drawerAdapter = new DrawerAdapter(this, menuTitles, menuSubtitles, icons) {

		};

		menuList.setAdapter(drawerAdapter);
		menuList.setOnItemClickListener(new DrawerItemClickListener());

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// The drawer callbacks swap the action-bar title and invalidate the options menu, so
		// onPrepareOptionsMenu runs again to hide or show the share item.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View view) {

				getSupportActionBar().setTitle(currentTitle);
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {

				getSupportActionBar().setTitle(originalTitle);
				supportInvalidateOptionsMenu();
			}


		};

		drawerLayout.setDrawerListener(drawerToggle);

		// An initial page is chosen only on a fresh start; after recreation the fragment manager
		// restores the fragment that was showing.
		if (savedInstanceState == null) {

			boolean firstRun = preferences.getBoolean("firstRun", true);

			// The first run seeds the stored defaults and clears firstRun in a single commit, so
			// later starts open the settings page (position 1) instead of the tutorial (position
			// 0).
			if (firstRun) {

				editor.putBoolean("refreshAuto", true);
				editor.putInt("refresh", 120);
				editor.putBoolean("tempU", true);
				editor.putBoolean("windU", true);
				editor.putBoolean("timeU", true);
				editor.putInt("acc", 5);
				editor.putBoolean("firstRun", false);
				editor.commit();

				AdManager.getInstance().unlockLevels();

				showFragment(0);
			} else {

				showFragment(1);
			}
		}

		setupLinks();

		// This check runs even when state was restored, and after the page choice above, so an
		// intent extra overrides it. Bundle.getInt returns 0 for a missing key, so extras without
		// startFragment open position 0; only an explicit -1 leaves the page unchanged.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {

			int fragment = extras.getInt("startFragment");

			if (fragment != -1) {

				showFragment(fragment);
			}
		}

		AdManager.getInstance().initBilling();
		AdManager.getInstance().initCyvenor();
		AdManager.getInstance().initSponsorPay();
		AdManager.getInstance().initTapjoy();
		AdManager.getInstance().initAdsSdk();
		AdManager.getInstance().startDirectTap();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.main, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {

		AdManager.getInstance().disposeBilling();
		AdManager.getInstance().shutdownTapjoy();

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		final boolean output;
		final int id = item.getItemId();

		// The home button opens or closes the drawer directly instead of passing the item to
		// drawerToggle.
		if (id == android.R.id.home) {

			if (drawerLayout.isDrawerOpen(drawerContainer)) {

				drawerLayout.closeDrawers();
			} else {

				drawerLayout.openDrawer(drawerContainer);
			}

			output = true;
		} else {

			switch (id) {

				case R.id.share:

					// The shared text builds the store listing link from this package name, so it
					// follows whichever package id the app is built with.
					Intent share = new Intent();
					share.setAction(Intent.ACTION_SEND);
					share.putExtra(Intent.EXTRA_TEXT,
							"Get These Awesome Widgets: "
									+ "https://play.google.com/store/apps/details?id="
									+ getPackageName());
					share.setType("text/plain");
					startActivity(Intent.createChooser(share, "Share Awesome Widgets!"));

					output = true;
					break;

				default:

					// Items not matched here fall through to the superclass, whose result is
					// returned unchanged.
					output = super.onOptionsItemSelected(item);
			}
		}

				return output;
			}

	@Override
	protected void onPause() {

		// A refresh request goes to AwesomeService each time the activity leaves the foreground.
		AwesomeService.requestRefresh(getBaseContext(), 0);

		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);
		// syncState runs after state restore so the drawer indicator matches whether the drawer
		// was left open.
		drawerToggle.syncState();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		boolean drawerOpen = drawerLayout.isDrawerOpen(drawerContainer);
		// Share is hidden while the drawer is open; the drawer callbacks invalidate the menu, so
		// this runs again on each open and close.
		menu.findItem(R.id.share).setVisible(!drawerOpen);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {

		ActivityHelper.init(this);
		AdManager.getInstance().queryInventory();
		AdManager.getInstance().refreshCyvenor();
		AdManager.getInstance().initSponsorPayRewards();
		// unlockLevels also runs on every resume, not only on the first run as in onCreate.
		AdManager.getInstance().unlockLevels();


		super.onResume();
	}

	@Override
	public void setTitle(CharSequence title) {

		// Storing the title lets onDrawerClosed restore it after the drawer showed originalTitle;
		// the call in showFragment also passes through here.
		currentTitle = title;
		getSupportActionBar().setTitle(currentTitle);
	}

	/**
	 * Positions 0 to 3 map to fixed pages, and any other position falls to PlaceholderFragment;
	 * for example, position 2 shows UpgradeFragment and sets specialPageShown. The title is read
	 * from menuTitles[position], so a position outside that array throws at setTitle after the
	 * transaction has already been committed.
	 */
	public void showFragment(int position) {

		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		specialPageShown = false;

		switch (position) {

			case 0:
				transaction.replace(R.id.content_frame, new TutorialFragment());
				break;

			case 1:
				transaction.replace(R.id.content_frame, new SettingsFragment());
				break;

			case 2:
				transaction.replace(R.id.content_frame, new UpgradeFragment());
				specialPageShown = true;
				break;

			case 3:
				transaction.replace(R.id.content_frame, new ContactFragment());
				break;

			default:
				transaction.replace(R.id.content_frame, new PlaceholderFragment());
		}

		transaction.commit();
		menuList.setItemChecked(position, true);
		setTitle(menuTitles[position]);
		drawerLayout.closeDrawer(drawerContainer);
	}

	private void setupLinks() {

		LinearLayout rateLayout = (LinearLayout) findViewById(R.id.llRate);

		// Once "rated" is stored, the rate row is hidden on later creates; the flag is set when
		// the row is clicked, before the store is opened, and cleared if no store app opens.
		if (!preferences.getBoolean("rated", false)) {

			rateLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					editor.putBoolean("rated", true).commit();

					Intent rate = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + getPackageName()));
					try {
						startActivity(rate);
					} catch (ActivityNotFoundException e) {
						editor.putBoolean("rated", false).commit();
					}
				}
			});

			final TextView textView = (TextView) findViewById(R.id.tvRate);
			textView.setTypeface(Typeface.createFromAsset(getAssets(), "roboto_thin.ttf"), Typeface.BOLD);
		} else {

			rateLayout.setVisibility(View.GONE);
		}

		final ImageView facebook = (ImageView) findViewById(R.id.ivFb);
		facebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
				facebookIntent.setData(Uri.parse("fb://page/100000000000001"));

				// Fall back to the browser when no Facebook app can handle the page link
				if (getPackageManager().queryIntentActivities(facebookIntent,
						PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
					
					facebookIntent.setData(Uri.parse("https://www.facebook.com/examplepage"));
				}

				startActivity(facebookIntent);
			}
		});

		final ImageView google = (ImageView) findViewById(R.id.ivG);
		google.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// These links open with a plain view intent and have no fallback, unlike the
				// Facebook row.
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://plus.google.com/communities/100000000000000000001")));
			}
		});

		final ImageView web = (ImageView) findViewById(R.id.ivWeb);
		web.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.appmaker.example")));
			}
		});
	}

	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The clicked list position is passed unchanged, so the order of entries in menu_array
			// must match the cases in showFragment.
			showFragment(position);
		}
	}
}
