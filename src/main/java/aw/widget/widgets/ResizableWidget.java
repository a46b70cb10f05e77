/*
 * Base widget provider for the sized subclasses. Each update stores, under the preference key "w"
 * plus the widget id, the lowercased simple class name of the concrete subclass. It then starts
 * AwesomeService with that id in the extra "widgetID". A received intent that carries a single
 * widget id is turned into a forced update for that id before the normal dispatch. Deleting
 * widgets removes their preference entries and releases their ids from an AppWidgetHost with host
 * id 1.
 */
package aw.widget.widgets;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import aw.awesomewidgets.utils.jointbuddy.AwesomeService;

public abstract class ResizableWidget extends AppWidgetProvider
{

	@Override
	public void onDeleted(final Context context, final int[] appWidgetIds)
	{
		// All removals go through one editor and are committed once, after the loop.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// Host id 1 matches the host that WidgetConfiguration.deleteWidget uses to release ids.
		AppWidgetHost appWidgetHost = new AppWidgetHost(context, 1);

		for(int i = 0; i< appWidgetIds.length; i++)
		{
			removePreference(editor, appWidgetIds[i]);
			appWidgetHost.deleteAppWidgetId(appWidgetIds[i]);
		}

		editor.commit();

		super.onDeleted(context, appWidgetIds);
	}

	private void removePreference(SharedPreferences.Editor editor, int widgetId)
	{
		// The key shape is "w" plus the id, so widget 42 uses "w42". This is the same key that
		// onUpdate writes and that WidgetConfiguration reads as the theme name.
		editor.remove("w" + widgetId);
	}

	@Override
	public void onEnabled(final Context context)
	{
		super.onEnabled(context);
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		// Intents without a single widget id (such as the system's update with its id array) and
		// the delete broadcast skip the forced update; each path runs the super dispatch once.
		if (intent == null || intent.getExtras() == null || !intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)
				|| AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction()))
		{
			super.onReceive(context, intent);
			return;
		}

		int mAppWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = { mAppWidgetId };
		// Every other intent naming a single widget id forces an update for that id.
		this.onUpdate(context, appWidgetManager, appWidgetIds);

		// The framework dispatch still runs after the forced update, so AppWidgetProvider's own
		// handling of the action is kept.
		super.onReceive(context, intent);
	}

	@SuppressLint("NewApi")
	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds)
	{
		int len = appWidgetIds.length;

		SharedPreferences.Editor editor =
				PreferenceManager.getDefaultSharedPreferences(context).edit();

		for(int i = 0; i < len; i++)
		{
			// For example, Clock2x2 stores "clock2x2". The commit happens inside the loop, so each
			// id's theme name is saved before the service for that id is started.
			editor.putString("w" + appWidgetIds[i], this.getClass().getSimpleName().toLowerCase());
			editor.commit();

			final Intent serviceintent = new Intent(context, AwesomeService.class);
			serviceintent.putExtra("widgetID", appWidgetIds[i]);
			// The service is started from the application context, once per id, with the id passed
			// as the extra "widgetID".
			context.getApplicationContext().startService(serviceintent);
		}


	}
}
