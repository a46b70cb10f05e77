/*
 * Configuration screen for one widget id taken from the launching intent. It reads the theme name
 * stored under "w" plus the id and loads that template's JSON. It counts toggle items and notes
 * whether any item needs a location, then either saves at once or shows cards for ads, location
 * and toggles. Saving writes the flag key "w" plus id plus "w" and returns RESULT_OK. When the
 * activity is destroyed without that key, the widget id and its theme entry are deleted. Pausing
 * finishes the activity, so the screen never survives being left.
 */
package aw.widget.widgets;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import aw.awesomewidgets.jointbuddy.R;
import aw.awesomewidgets.utils.jointbuddy.ActivityHelper;
import aw.awesomewidgets.utils.jointbuddy.AdManager;
import aw.awesomewidgets.utils.jointbuddy.AwesomeService;
import aw.awesomewidgets.utils.jointbuddy.ThemeLoader;
import aw.awesomewidgets.utils.jointbuddy.WidgetConstants;
import aw.widget.cards.LocationMapCard;
import aw.widget.cards.NoAdsCard;
import aw.widget.cards.RetryCard;
import aw.widget.cards.UniversalCard;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fima.cardsui.objects.SpacerCard;
import com.fima.cardsui.views.CardUI;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.Toast;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetConfiguration extends Activity
{
	private int widgetId;
	private CardUI cardUI;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	/**
	 * Set by loadItems when any template item needs a location. It is persisted as the "w"+id+"w"
	 * flag and decides whether the location card is shown.
	 */
	private boolean showLocation = false;
	/**
	 * The number of toggle items found in the template. It is handed to UniversalCard, and zero
	 * hides the toggle card.
	 */
	private int toggleCount = 0;
	private int timeCount = 0;
	int counter = 0;

	private void saveAndFinish(Context context)
	{
		// The flag is written in both branches, and writing it is what marks the widget as
		// configured. onDestroy checks only that the key exists, not its value.
		if(showLocation)
		{
			editor.putBoolean("w" + widgetId + "w", true);
		}
		else
			editor.putBoolean("w" + widgetId + "w", false);

		editor.commit();
		updateWidget();

		Intent returnIntent = new Intent();
		returnIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// Replaces the RESULT_CANCELED set in onCreate, so the host keeps the widget.
		setResult(RESULT_OK, returnIntent);

		finish();
	}

	private void updateWidget()
	{
		AwesomeService.requestWidgetUpdate(getBaseContext(), widgetId);
	}

	private void deleteWidget()
	{
		// Host id 1 is the same host ResizableWidget.onDeleted uses to release ids.
		AppWidgetHost appWidgetHost = new AppWidgetHost(this, 1);
		appWidgetHost.deleteAppWidgetId(widgetId);
		editor.remove("w" + widgetId);
		editor.commit();
	}

	public String getThemeName()
	{
		// Returns null until an update has stored a theme name for this id. In that case showCards
		// shows the retry card instead of loading a template.
		return preferences.getString("w" + widgetId, null);
	}

	public void loadItems(Context context, String template)
	{
		// The path is WidgetConstants.templatesLabel + "/" + theme name + ".yo". For example,
		// theme "clock2x2" loads templatesLabel + "/clock2x2.yo".
		JSONObject json = ThemeLoader.getInstance(context).loadJson(WidgetConstants.templatesLabel + "/" + template + ".yo");

		try
		{
			// A null template leaves the counters unchanged, so showCards saves and finishes
			// without showing cards. The counters are fields that are never reset, so each call
			// adds to the earlier counts.
			if(json != null)
			{
				JSONArray items = json.getJSONArray("items");

				for (int i = 0; i < items.length(); i++) {
					// An item without an int "type" throws. The catch then ends the loop, keeping
					// whatever was counted before that item.
					int type = items.getJSONObject(i).getInt("type");

					// TIME
					if(type == 1000){
						timeCount++;
					}

					// TOGGLE ICONS SETUP
					else if(type == 101)
					{
						toggleCount++;
					}

					// LOCATION PANELS
					else if(type == 110){
						showLocation = true;
					}

					else if(type == 111)
					{
						showLocation = true;
					}

					else if(type == 112)
					{
						showLocation = true;
					}

					else if(type == 113)
					{
						showLocation = true;
					}

					else if(type >= 30 && type < 50)
					{
						showLocation = true;
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void showCards()
	{
		String template = getThemeName();

		if(template == null)
		{
			setContentView(R.layout.activity_config);

			cardUI = (CardUI) findViewById(R.id.cardsview);

			ActivityHelper.setCardUI(cardUI);

			cardUI.setSwipeable(false);

			String color = getResources().getString(R.color.afw_lighter);

			Toast.makeText(getBaseContext(), "Theme Not Found", Toast.LENGTH_SHORT).show();

			RetryCard retryCard = new RetryCard("Theme Error", "There was an error retreiving the widget's theme. Please try loading it one more time.", color, color, false, false, false)
			{
				@Override
				public void onPositive()
				{
					Toast.makeText(getBaseContext(), "Refreshing...", Toast.LENGTH_SHORT).show();
					// The retry reads the preference again. If an update has stored the theme name
					// since, the normal branch runs.
					showCards();
				}

				@Override
				public void onNegative()
				{
					finish();
				}
			};
			cardUI.addCard(retryCard);
			cardUI.refresh();
		}

		else
		{
			/* LOAD THE THEMES DETAILS TO FIGURE OUT WHICH CARDS TO SHOW AND/OR BLOCK */
			loadItems(getApplicationContext(), template);

			// The template has nothing to configure, so the widget is saved and the activity
			// finishes without showing any view.
			if(toggleCount == 0 && showLocation == false)
			{
				saveAndFinish(getApplicationContext());
			}
			// LETS CONFIGURE OUR CARDS
			else
			{
				setContentView(R.layout.activity_config);

				cardUI = (CardUI) findViewById(R.id.cardsview);

				ActivityHelper.setCardUI(cardUI);

				cardUI.setSwipeable(false);

				String color = getResources().getString(R.color.afw_lighter);

				ActivityHelper.setCardUI(cardUI);

				cardUI.setSwipeable(false);

				// When "l1" is false or absent, the no-ads card is shown.
				boolean removeAds = preferences.getBoolean("l1", false);

				if(!removeAds)
				{
					NoAdsCard card = new NoAdsCard("Show Ads", "Unlock Ad Free to remove this ad.", color, color, false, false, true);
					cardUI.addCard(card);
				}

				/* IF THERE'S ANYTHING IN LOCATION WE NEED TO ASK FOR IT */
				if(showLocation)
				{
					LocationMapCard card = new LocationMapCard("Location Settings", widgetId, color, color, false, false, false);
					cardUI.addCard(card);
				}

				/* TOGGLE SETTINGS */
				if(toggleCount > 0)
				{
					UniversalCard card = new UniversalCard("Toggle Settings", widgetId, toggleCount, color, color, false, false, false);
					cardUI.addCard(card);
				}

				cardUI.addCard(new SpacerCard());
				cardUI.addCard(new SpacerCard());
				cardUI.addCard(new SpacerCard());

				cardUI.refresh();
			}
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {
		// super is not called here, so Back only shows the interstitial and does not finish the
		// activity.
		AdManager.getInstance().showInterstitialAd();
	};

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The preferences and editor must be set before showCards, which reads the theme name
		// through them.
		startService(new Intent(this, AwesomeService.class));
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = preferences.edit();
		widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
		final Bundle extras = getIntent().getExtras();

		if (extras != null)
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		Intent intent = new Intent();
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// A cancelled result is set first, so leaving before saving tells the host to discard the
		// widget.
		setResult(RESULT_CANCELED, intent);

		ActivityHelper.init(WidgetConfiguration.this);
		AdManager.getInstance().startDirectTap();
		AdManager.getInstance().initAdsSdk();


		showCards();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.config, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		// If saveAndFinish never ran, the flag key is absent, so the widget id and its theme entry
		// are removed.
		if(!preferences.contains("w" + widgetId + "w"))
			deleteWidget();

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;

		switch (item.getItemId()) {
			case R.id.apply:
				// The apply item saves the flag and returns RESULT_OK, the same way as a template
				// with nothing to configure.
				saveAndFinish(getApplicationContext());
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	@Override
	protected void onPause()
	{
		// Leaving the screen finishes the activity. This leads to onDestroy, which deletes the
		// widget unless it was saved first.
		finish();
		super.onPause();
	}
}
