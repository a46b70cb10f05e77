/*
 * Renders the app's home screen widgets into bitmaps and pushes them through AppWidgetManager.
 * Requests arrive as start intents: requestRefresh asks for a group, requestWidgetUpdate for one
 * id, and an action of the form "<toggle>:<widgetId>" first performs a quick toggle.
 * onStartCommand sends each request either to the shared pendingIds queue, drained by one
 * QueueUpdateTask, or to a separate SingleWidgetTask per widget when the "powerU" preference is
 * set. onCreate decodes the template bitmap, registers the broadcast receivers and settings
 * observers, and sets the static prefs and editor that the tasks, observers and loadWidgetData all
 * read.
 */
package aw.awesomewidgets.utils.jointbuddy;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.RemoteViews;

import aw.awesomewidgets.jointbuddy.R;
import aw.ring.layer.BaseWidget;
import aw.ring.layer.TouchWidget;
import aw.widget.weather.WeatherData;
import aw.widget.weather.WeatherManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class AwesomeService extends Service {

	/**
	 * Shared queue of widget ids to redraw; duplicates are allowed and each one is rendered again.
	 * Synchronized, as requests add to it on the main thread while the queue task drains it.
	 */
	static List<Integer> pendingIds = Collections.synchronizedList(new ArrayList<Integer>());
	/**
	 * Static, and null until onCreate sets them. loadWidgetData and both render tasks read prefs,
	 * and the observers write through this shared editor.
	 */
	static SharedPreferences prefs;
	static SharedPreferences.Editor editor;
	/**
	 * Decoded once in onCreate. Each render makes a scaled copy to draw on.
	 */
	Bitmap template;
	/**
	 * Set by QueueUpdateTask when its loop starts on the worker thread, and cleared in
	 * onPostExecute on the main thread. startPendingUpdate checks it to start at most one drain at
	 * a time.
	 */
	boolean updating = false;
	/**
	 * When true, drawBorder outlines every rendered bitmap with a 3 px white stroke.
	 */
	public static boolean debugBorder = false;
	/**
	 * Display density times the "customScale" preference, recomputed on each start command and
	 * used to size every render. Example: density 2.0 and customScale 1.5 give 3.0.
	 */
	public static float scale;

	/**
	 * Uses the widget's "w<id>loc" key, which defaults to "myLoc". That value means the location
	 * stored under the separate "myLoc" key, which may itself be null. forceRefresh is passed to
	 * WeatherManager unchanged.
	 */
	public static WeatherData loadWidgetData(Context context, int wid, boolean forceRefresh) {
		String weatherLocation = prefs.getString("w" + wid + "loc", "myLoc");
		if (weatherLocation.equalsIgnoreCase("myLoc"))
			weatherLocation = prefs.getString("myLoc", null);
		WeatherManager weatherManager = WeatherManager.getInstance(context);
		return weatherManager.getWeather(weatherLocation, forceRefresh);
	}

	public AwesomeService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	private void startPendingUpdate() {
		// Only one QueueUpdateTask drains the queue at a time; ids added while it runs are picked
		// up by its loop, or by a new task once it finishes.
		if (!updating) {
			QueueUpdateTask updateTask = new QueueUpdateTask();
			updateTask.execute();
		}
	}

	/**
	 * Asks WeatherManager for a location, then collects the ids of every installed provider from
	 * this package, skipping id 0 (invalid). Only group 0 collects ids. With forceRefresh each id
	 * gets its own SingleWidgetTask; otherwise all ids join pendingIds and one drain is started.
	 * Any other group collects nothing, and without forceRefresh it still starts a drain of what
	 * is already queued.
	 */
	private void refreshWidgets(int group, boolean forceRefresh) {
		WeatherManager weatherManger = WeatherManager.getInstance(getApplicationContext());
		weatherManger.requestLocation(0);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		List<AppWidgetProviderInfo> installs = manager.getInstalledProviders();
		for (AppWidgetProviderInfo install : installs) {
			if (install != null && install.provider!=null)
				if (install.provider.getPackageName().equals(getPackageName()))
					if (group == 0) {
						if (forceRefresh) {
							int[] widgetids = manager.getAppWidgetIds(install.provider);
							for (int wdgt : widgetids)
								if (wdgt != 0) {
									SingleWidgetTask singleWidget = new SingleWidgetTask();
									singleWidget.execute(wdgt);
								}
						}
						else {
							int[] widgetids = manager.getAppWidgetIds(install.provider);
							for (int wdgt : widgetids)
								if (wdgt != 0)
									pendingIds.add(wdgt);
						}
					}
		}
		if(!forceRefresh)
			startPendingUpdate();

	}

	/**
	 * A null context is ignored. Each request also redraws both notifications, whether or not any
	 * widget changes.
	 */
	static public void requestRefresh(Context context, int group) {
		if(context!=null) {
			Intent intent = new Intent(context, aw.awesomewidgets.utils.jointbuddy.AwesomeService.class);
			intent.putExtra("refreshType", group);
			context.startService(intent);
			WidgetUtils.showBatteryNotification(context);
			WidgetUtils.showWeatherNotification(context);
		}
	}

	/**
	 * Sends no refreshType, so onStartCommand reads group as -1 and falls through to the widget
	 * id.
	 */
	public static void requestWidgetUpdate(Context context, int wid) {
		if(context!=null) {
			Intent intent = new Intent(context, AwesomeService.class);
			intent.putExtra("widgetID", wid);
			context.startService(intent);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// -1 marks a missing extra. An action takes precedence, then a group of 0 or more,
			// then a widget id.
			int wid = intent.getIntExtra("widgetID", -1);
			int group = intent.getIntExtra("refreshType", -1);
			String action = intent.getAction();
			float customScale =  prefs.getFloat("customScale", 1f);
			scale = getResources().getDisplayMetrics().density * customScale;
			// With "powerU" off, redraws go through the shared queue; with it on, every redraw
			// gets its own SingleWidgetTask.
			if (!prefs.getBoolean("powerU", false)) {
				if (action != null) {
					try {
						// action has the form "<toggle>:<widgetId>"
						String[] split = action.split(":");
						// Example: the action "3:42" performs toggle 3 and then queues widget 42.
						// An action without a colon, or with non-numeric parts, throws inside the
						// try; the empty catch swallows it, so nothing is toggled or drawn.
						int toggle = Integer.parseInt(split[0]);
						int widgetId = Integer.parseInt(split[1]);
						QuickToggles.performToggle(getBaseContext(), prefs, editor, toggle);
						pendingIds.add(widgetId);
						startPendingUpdate();
					}catch (Exception e){}
				}
				else if (group >= 0) refreshWidgets(group, false);
				else if (wid != -1) {
					pendingIds.add(wid);
					startPendingUpdate();
				}
			}
			else {
				if (action != null) {
					try {
						// Same parsing as the queued path, but widget 42 in "3:42" is rendered at
						// once by its own task.
						String[] split = action.split(":");
						int toggle = Integer.parseInt(split[0]);
						int widgetId = Integer.parseInt(split[1]);
						QuickToggles.performToggle(getBaseContext(), prefs, editor, toggle);
						SingleWidgetTask singleWidget = new SingleWidgetTask();
						singleWidget.execute(widgetId);
					}catch (Exception e){}
				}
				else if (group >= 0) refreshWidgets(group, true);
				else if (wid != -1) {
					SingleWidgetTask singleWidget = new SingleWidgetTask();
					singleWidget.execute(wid);
				}
			}
		}
		// START_STICKY: the service is restarted after being killed, with a null
		// intent, which the check above ignores.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		WeatherManager weatherManger = WeatherManager.getInstance(getApplicationContext());
		BitmapFactory.Options tempBitOptions = new BitmapFactory.Options();
		tempBitOptions.inInputShareable = true;
		tempBitOptions.inPurgeable = true;
		template = BitmapFactory.decodeResource(getResources(), R.drawable.tbmp, tempBitOptions);
		registerReceivers();
		registerObservers();
		// Set after the receivers and observers are registered. The observers use editor only when
		// a setting changes, and AwesomeReceiver opens its own editor.
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		editor = prefs.edit();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void registerReceivers() {
		// These broadcasts are registered in code, not in a manifest. ACTION_TIME_TICK and
		// ACTION_BATTERY_CHANGED are only delivered to receivers registered this way. Because
		// ACTION_BATTERY_CHANGED is sticky, registering also delivers the current battery state
		// right away.
		AwesomeReceiver receiver = new AwesomeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(receiver, filter);

		// Screen on and off also reach only receivers registered in code, and they go to
		// ScreenReceiver instead of AwesomeReceiver.
		ScreenReceiver screenReceiver = new ScreenReceiver();
		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, screenFilter);
	}

	private void registerObservers() {

		ContentObserver rotationObserver;
		// Stores the raw rotation setting as "rotateOn", then refreshes only while the screen is
		// on. A change made with the screen off is stored but drawn only at a later refresh.
		rotationObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				int rotateOn = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
				editor.putInt("rotateOn", rotateOn);
				editor.commit();
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				boolean isScreenOn = pm.isScreenOn();
				if (isScreenOn) {
					requestRefresh(getBaseContext(), 0);
				}
			}
		};
		getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true,
				rotationObserver);

		ContentObserver brightnessObserver;
		brightnessObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				try {
					// Buckets the raw brightness: 0 gives 0, 1 to 49 give 1, 50 to 199 give 2, and
					// 200 or more give 3. HelperBrightness's values 25, 150 and 250 map back to 1,
					// 2 and 3. If the setting is missing, nothing is stored, but the refresh below
					// still runs.
					int brightOn = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
					if (brightOn == 0)
						editor.putInt("brightOn", 0);
					else if (brightOn < 50)
						editor.putInt("brightOn", 1);
					else if (brightOn < 200)
						editor.putInt("brightOn", 2);
					else
						editor.putInt("brightOn", 3);
					editor.commit();
				} catch (Settings.SettingNotFoundException e) {

				}
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				boolean isScreenOn = pm.isScreenOn();
				if (isScreenOn) {
					requestRefresh(getBaseContext(), 0);
				}
			}
		};
		getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true,
				brightnessObserver);

	}

	private void drawBorder(Canvas myCanvas) {
		if (debugBorder) {
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			myCanvas.drawRect(0, 0, myCanvas.getWidth(), myCanvas.getHeight(), paint);
		}
	}

	/**
	 * Drains pendingIds on a worker thread. The loop calls pushUpdate directly after each render,
	 * so each widget update is sent from the worker thread before the next id is taken.
	 */
	public class QueueUpdateTask extends AsyncTask<Integer, Integer, Bitmap> {
		/**
		 * The last rendered bitmap and its id. pushUpdate reads them to know what to send and
		 * where.
		 */
		Bitmap result = null;
		Integer currentId;
		/**
		 * Touch items from the most recent render. fillViews consumes them and clears the list.
		 */
		ArrayList<TouchWidget> widgetViews;

		/**
		 * The layout name comes from "w<id>", defaulting to "toggle1x1". Its last character is the
		 * height span and its third from last the width span, so only single-digit spans work.
		 * Example: "toggle4x2" at scale 2.0 gives 80*4*2 = 640 by 100*2*2 = 400 px. Items are
		 * drawn in list order, so later ones cover earlier ones.
		 */
		private Bitmap renderWidget(int appWidgetId) {
			String widget;
			widget = prefs.getString("w" + appWidgetId, "toggle1x1");
			WeatherData weather;
			boolean showWeather = prefs.getBoolean("w" + appWidgetId + "w", true);
			weather = null;
			if (showWeather) {
				weather = loadWidgetData(getBaseContext(), appWidgetId, false);
			}
			int heightSpan = Integer.parseInt(String.valueOf(widget.charAt(widget.length() - 1)));
			int widthSpan = Integer.parseInt(String.valueOf(widget.charAt(widget.length() - 3)));
			int finalWidth = (int) (80 * widthSpan * scale);
			int finalHeight = (int) (100 * heightSpan * scale);

			Bitmap bitmap = Bitmap.createScaledBitmap(template, finalWidth, finalHeight, false);

			Canvas myCanvas = new Canvas(bitmap);
			JSONObject json = WidgetUtils.loadJson(AwesomeService.this.getApplicationContext(), widget);
			ArrayList<BaseWidget> widgets = WidgetUtils.parseItems(getApplicationContext(), json, appWidgetId, weather);
			
			widgetViews = WidgetUtils.parseMainItems(getApplicationContext(), json, appWidgetId);
			for (int i = 0; i < widgets.size(); i++) {
				widgets.get(i).draw(myCanvas);
			}

			drawBorder(myCanvas);

			return bitmap;
		}

		/**
		 * Replaces the children of rlMain with the RemoteViews of each touch item. Clearing the
		 * list afterwards stops a later push from adding the same items again.
		 */
		private void fillViews(RemoteViews remoteViews) {
			remoteViews.removeAllViews(R.id.rlMain);

			if (widgetViews != null) {
				for (int i = 0; i < widgetViews.size(); i++) {
					remoteViews.addView(R.id.rlMain, widgetViews.get(i).getRemoteViews());
				}
				widgetViews.clear();
			}

		}

		/**
		 * Removes ids from the head until the list is empty, so ids the main thread adds meanwhile
		 * are drawn by this same loop. Null entries are skipped. Returns the last bitmap drawn, or
		 * null if none was.
		 */
		protected Bitmap processQueue(Integer... appWidgetId) {
			updating = true;
			while (!pendingIds.isEmpty()) {
				currentId = pendingIds.remove(0);
				if (currentId != null) {
					result = renderWidget(currentId.intValue());
					this.pushUpdate(0);
				}
			}
			return result;
		}

		protected void finishQueue(Bitmap result) {
			updating = false;
			// Ids queued after the loop ended found updating still set, so a new task draws them.
			if (!pendingIds.isEmpty())
				startPendingUpdate();
			super.onPostExecute(result);
		}

		/**
		 * Builds fresh RemoteViews from the resizablewidgets layout and replaces the whole view of
		 * widget currentId with them.
		 */
		protected void pushUpdate(Integer... progress) {
			AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());
			RemoteViews remoteViews = new RemoteViews(AwesomeService.this.getPackageName(), R.layout.resizablewidgets);
			remoteViews.setImageViewBitmap(R.id.mainCanvas, result);
			fillViews(remoteViews);
			manager.updateAppWidget(currentId.intValue(), remoteViews);
			super.onProgressUpdate(progress);
		}

		protected Bitmap doInBackground(Integer... appWidgetId) {
			return processQueue(appWidgetId);
		}

		protected void onPostExecute(Bitmap result) {
			finishQueue(result);
		}

		protected void onProgressUpdate(Integer... progress) {
			pushUpdate(progress);
		}

	}

	/**
	 * Renders one widget and pushes it from onPostExecute on the main thread. It neither reads nor
	 * sets the queue's updating flag, so several of these can run at once.
	 */
	public class SingleWidgetTask extends AsyncTask<Integer, Integer, Bitmap> {
		Integer widgetId;
		ArrayList<TouchWidget> widgetViews;

		/**
		 * Same sizing, weather lookup and drawing as QueueUpdateTask.renderWidget.
		 */
		private Bitmap renderWidget(int appWidgetId) {
			String widget;
			widget = prefs.getString("w" + appWidgetId, "toggle1x1");
			WeatherData weather;
			boolean showWeather = prefs.getBoolean("w" + appWidgetId + "w", true);
			weather = null;
			if (showWeather) {
				weather = loadWidgetData(getBaseContext(), appWidgetId, false);
			}
			int heightSpan = Integer.parseInt(String.valueOf(widget.charAt(widget.length() - 1)));
			int widthSpan = Integer.parseInt(String.valueOf(widget.charAt(widget.length() - 3)));
			int finalWidth = (int) (80 * widthSpan * scale);
			int finalHeight = (int) (100 * heightSpan * scale);

			Bitmap bitmap = Bitmap.createScaledBitmap(template, finalWidth, finalHeight, false);

			Canvas myCanvas = new Canvas(bitmap);
			JSONObject json = WidgetUtils.loadJson(AwesomeService.this.getApplicationContext(), widget);
			ArrayList<BaseWidget> widgets = WidgetUtils.parseItems(getApplicationContext(), json, appWidgetId, weather);
			widgetViews = WidgetUtils.parseMainItems(getApplicationContext(), json, appWidgetId);
			for (int i = 0; i < widgets.size(); i++) {
				widgets.get(i).draw(myCanvas);
			}

			drawBorder(myCanvas);

			return bitmap;
		}

		private void fillViews(RemoteViews remoteViews) {
			remoteViews.removeAllViews(R.id.rlMain);
			
			if (widgetViews != null) {
				for (int i = 0; i < widgetViews.size(); i++)
					remoteViews.addView(R.id.rlMain, widgetViews.get(i).getRemoteViews());
				widgetViews.clear();
			}
		}

		/**
		 * Only the first id passed is rendered; it is kept for showBitmap.
		 */
		protected Bitmap renderInBackground(Integer... appWidgetId) {
			widgetId = appWidgetId[0];
			return renderWidget(widgetId.intValue());
		}

		/**
		 * A null result pushes nothing. Otherwise the bitmap is recycled right after being handed
		 * to updateAppWidget.
		 */
		protected void showBitmap(Bitmap result) {
			if (result != null) {
				RemoteViews remoteViews = new RemoteViews(AwesomeService.this.getPackageName(), R.layout.resizablewidgets);
				AppWidgetManager manager = AppWidgetManager.getInstance(AwesomeService.this.getApplicationContext());
				remoteViews.setImageViewBitmap(R.id.mainCanvas, result);
				fillViews(remoteViews);
				manager.updateAppWidget(widgetId, remoteViews);
				result.recycle();
			}
			super.onPostExecute(result);
		}

		protected Bitmap doInBackground(Integer... appWidgetId) {
			return renderInBackground(appWidgetId);
		}

		protected void onPostExecute(Bitmap result) {
			showBitmap(result);
		}

	}

}
