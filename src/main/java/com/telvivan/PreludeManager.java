/*
 * Tracks, for each view type, the registered ExPrelude instances and one refresh Timer, and drives
 * them around each impression. recordImpression preloads icons for the newest prelude and hides
 * all of them. startPrelude then refreshes every prelude with the impression's apps, reports the
 * impression when one is on screen, and starts a repeating timer. On each tick, if a prelude is
 * visible, the timer cancels itself and asks DisplayManager to prepare again, which restarts the
 * cycle.
 */
package com.telvivan;

import android.app.Activity;
import android.app.KeyguardManager;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Object in charge of refreshing prelude
 *
 */
final class PreludeManager {

	/**
	 * Lists keep registration order, and recordImpression uses the last entry. Access is guarded
	 * by this map's own monitor.
	 */
	private static Map<Integer, List<ExPrelude>> preludesByType = new HashMap<Integer, List<ExPrelude>>();
	/**
	 * At most one timer per type, because startRefreshTimer cancels the old timer before storing a
	 * new one; guarded by lock.
	 */
	private static Map<Integer, Timer> timersByType = new HashMap<Integer, Timer>();
	/**
	 * In milliseconds, reread from config each time a timer starts.
	 */
	private static long refreshInterval = 0L;
	private static Object lock = new Object();

	protected static void notifyPrepareStarted(final int viewType) {
		synchronized (preludesByType) {
			if (preludesByType.get(viewType) != null && !preludesByType.get(viewType).isEmpty()) {
				Logger.logDebugOnly(DisplayManager.class.toString(), preludesByType.get(viewType).size() 
						+ " ExPrelude instances for notifyPrepareStarted");
				for (final ExPrelude prelude : preludesByType.get(viewType)) {
					prelude.hide();
				}
			} else {
				Logger.logDebugOnly(DisplayManager.class.toString(), "No ExPrelude instance for notifyPrepareStarted");
			}
		}
	}

	/**
	 * Sizes the icon preload by the last registered prelude's icon count, then hides every prelude
	 * of that type. With no preludes, nothing is preloaded or hidden.
	 */
	protected static void recordImpression(final int viewType, Impression impression) {
		ExPrelude prelude = null;
		
		synchronized (preludesByType) {
			if (hasInstances(viewType)) {
				//Use the most recently registered instance
				prelude = preludesByType.get(viewType).get(preludesByType.get(viewType).size() - 1);
			}
		}
		if (hasInstances(viewType)) {
			// The chosen prelude's count of icons is preloaded before the preludes are hidden.
			ContentLoader.preloadPreludeIcons(impression, prelude.getIconCount());
			notifyPrepareStarted(viewType);
		}
	}

    private static void startRefreshTimer(final Activity activity, final int viewType) {
		synchronized (lock) {
            Logger.logDebugOnly(DisplayManager.class.toString(), "Check if refresh timer should start for this type of view");
			if (hasInstances(viewType)) {
				Logger.logDebugOnly(DisplayManager.class.toString(), "We have ExPrelude instances to refresh for this type of ExView");
		        // For example, 30000 makes the first refresh run 30 s after start and then every
		        // 30 s; 0 or less starts no timer.
		        refreshInterval = Config.getLong("prelude_refresh_timing");
		        if (refreshInterval > 0) {
		            cancelRefreshTimer(viewType);
		        	Timer timer = new Timer();
		            timer.scheduleAtFixedRate(createRefreshTask(activity, viewType), refreshInterval, refreshInterval);
		        	timersByType.put(viewType, timer);
		        } else {
		            Logger.logDebugOnly(DisplayManager.class.toString(), "The refresh timer interval is set to 0 so no refresh timer started");
		        }
			}
		}
    }

    protected static void startPrelude(Activity activity, int viewType, Impression impression) {
		if (hasInstances(viewType)) {
			// Refresh happens before the visibility check, so preludes get the new apps even when
			// the screen is off. The impression is reported only if one of them is visible.
			notifyPreludesFinished(viewType, impression);
			if (hasVisibleInstance(viewType)) {
				queueImpression(impression);
			}
	        startRefreshTimer(activity, viewType);
		}
    }
    
	private static void queueImpression(Impression impression) {
        if (impression != null) {
            Logger.logDebugOnly(DisplayManager.class.toString(), "This impression is added to notifications list " + impression.getNum());

        	// Marked ready before it is dispatched.
        	impression.setReady(true);
        	Exchanger.getInstance().dispatchReport(impression);
        }
	}

	private static TimerTask createRefreshTask(final Activity activity, final int viewType) {
		return new TimerTask(){
			@Override
			public void run() {
		        Logger.logDebugOnly(DisplayManager.class.toString(), "It is time for a refresh for typeExView " + viewType);

				// Runs on the Timer's own thread. Cancelling inside the task stops further ticks;
				// the next startPrelude creates a new timer.
				if (hasVisibleInstance(viewType)) {
			        Logger.logDebugOnly(DisplayManager.class.toString(), "There is visible ExPrelude instance so we refresh");
		        	PreludeManager.cancelRefreshTimer(viewType);
					DisplayManager.prepare(activity, viewType);
				} else {
			        Logger.logDebugOnly(DisplayManager.class.toString(), "There is no visible ExPrelude instance so we don't refresh");
				}
			}
		};
	}

	protected static void cancelRefreshTimer(int viewType) {
		synchronized (lock) {
			if (timersByType.get(viewType) != null) {
		        Logger.logDebugOnly(DisplayManager.class.toString(), "Running timer is canceled");
		      	timersByType.get(viewType).cancel();
		      	timersByType.remove(viewType);
		    }
		}
	}

	private static void notifyPreludesFinished(int viewType, Impression impression) {
		synchronized (preludesByType) {
			// A null impression leaves the preludes untouched. Otherwise each prelude gets the
			// same app list, and refresh itself posts the rebuild to the UI thread.
			if (preludesByType.get(viewType) != null && !preludesByType.get(viewType).isEmpty() && impression != null) {
				Logger.logDebugOnly(DisplayManager.class.toString(), preludesByType.get(viewType).size() 
						+ " ExPrelude instances for notifyPrepareFinished");
				int i = 1;
				for (ExPrelude prelude : preludesByType.get(viewType)) {
			        Logger.logDebugOnly(DisplayManager.class.toString(), "ExPrelude instance " + i + " : " 
			        		+ prelude + " is displayed:" + prelude.isWindowVisible());
	        		prelude.refresh(impression.getApps());
	        		i++;
				}
			} else {
				Logger.logDebugOnly(DisplayManager.class.toString(), "No ExPrelude instance for notifyPrepareFinished");
			}
		}
	}
	
	private static boolean hasInstances(int viewType) {
		synchronized (preludesByType) {
			if (preludesByType.get(viewType) != null) {
				return !preludesByType.get(viewType).isEmpty();
			}
			return false;
		}
	}

	private static boolean hasVisibleInstance(int viewType) {
		synchronized (preludesByType) {
			Logger.logDebugOnly(DisplayManager.class.toString(), "Checks if at least one ExPrelude instance is visible");
			//First test to know if app is in the background anyway
			KeyguardManager keyguardManager = (KeyguardManager) Exchanger.getInstance().getActivity().getSystemService(Activity.KEYGUARD_SERVICE);
			if (keyguardManager.inKeyguardRestrictedInputMode()) {
		        Logger.logDebugOnly(DisplayManager.class.toString(), "Not visible because screen is locked");
		        return false;
			}
			PowerManager powerManager  = (PowerManager) Exchanger.getInstance().getActivity().getSystemService(Activity.POWER_SERVICE);
			if (!powerManager.isScreenOn()) {
		        Logger.logDebugOnly(DisplayManager.class.toString(), "Not visible because screen is off");
				return false;
			}
			
			// hasInstances re-enters the same monitor, which Java allows. A prelude counts as
			// visible unless its window visibility is GONE.
			if (hasInstances(viewType)) {
				for (ExPrelude prelude : preludesByType.get(viewType)) {
					if (prelude.isWindowVisible()) {
				        Logger.logDebugOnly(DisplayManager.class.toString(), "Found one visible instance of ExPrelude");
						return true;
					}
				}
			}
	        Logger.logDebugOnly(DisplayManager.class.toString(), "No visible instance of ExPrelude found");
			return false;
		}
	}
}
