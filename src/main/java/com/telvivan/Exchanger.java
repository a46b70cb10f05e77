package com.telvivan;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.webkit.WebView;

/*
 * 
 * Main class of Exchanger SDK representing the SDK used 
 * 
 * @see ExchangerListener class used to use Exchanger Java API
 * 
 */
final public class Exchanger {

    /* Mutex */
    private static Object lock = new Object();

    /* Singleton */
    private static  Exchanger instance = null;

    /* Reference to the activity to access its context */
    private Activity activity;

    /* Reference to the context to access some methods using and verifying its context (package manager, preferences, ...)*/
    private Context context;

    /* The application identifier */
    private String appId;

    /* Orientation */
    private int orientation = 1;

    /* Queue of the pending notifications to send to the server */
    private NotificationQueue notificationQueue;

    /**
     * Keeps the application context as well, so package and preference lookups do not depend on
     * the activity. The webview argument is not stored.
     */
    private Exchanger(Activity activity, String appId, WebView webview, int orientation) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.appId = appId;
        this.notificationQueue = new NotificationQueue();
        this.orientation = orientation;
    }

    /**
     * Check if given orientation is acceptable
     * 
     * @param orientation : orientation requested by the client
     * @return the orientation to use normalized by the SDK
     */
    private static int checkOrientation(int orientation){
        int result = orientation;
        if(orientation != 1 &&
                orientation != 3 && 
                orientation != 2) {
            Logger.logError("This orientation is not available. Please use one of "
                    + "Exchanger.ORIENTATION_AUTO, Exchanger.ORIENTATION_LANDSCAPE and "
                    + "Exchanger.ORIENTATION_PORTRAIT. Will use default value.");
            result = 1;
        }
        return result;
    }

    /* Convert dp to pixels */
    protected static int dpToPixels(Context context, int dps) {
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dps * scale + 0.5f);
    }

    /* Get the singleton of the main class of Exchanger sdk */
    protected static Exchanger getInstance() {
        synchronized (lock) {
            Exchanger result = null;
            if(instance == null) {
                Logger.logError("start() method must be called before to call other methods " 
                        + "(or an error occurred when calling start() method)");
            } else {
                result = instance;
            }
            return result;
        }
    }

    /**
     * Show a view on a background thread, or notify the listener when it cannot be shown
     * 
     * @param activity : activity in which the ad can be displayed
     * @param listener : object to notify the client on some actions and give info to the SDK
     * @param waitForLoad : only show if the view is already loaded
     */
    private static void showWithListener(Activity activity, int viewType, int position, final ExchangerListener listener, boolean idleCheckConsidered, boolean waitForLoad) {
        // Reports code 3 to the listener when the caller asked to show only an already loaded
        // view.
        if(waitForLoad && !DisplayManager.hasView(viewType)) {
            Logger.logDebug("[Show] not yet loaded so nothing will be shown");
            new Thread() {
                @Override
                public void run() {
                    ExView.notifyShowNotPossible(activity,
                            3, listener, idleCheckConsidered);
                }
            }.start();
        } else {
            new Thread(new Runnable() {

                public void run() {
                    synchronized (lock) {
                        Exchanger exchanger;
                        Logger.logDebug("[Show] initialize process");
                        if((exchanger = getInstance()) != null) {
                            Logger.logDebugOnly(Exchanger.class.toString(), "Trying to show "
                                    + ((viewType == 1) ? "FullScreen" : "PetitBanner"));
                            // A null activity falls back to the one saved by the last start.
                            Activity act = activity;
                            if(act == null) {
                                act = exchanger.getActivity();
                            }
                            DisplayManager.show(act, viewType, listener, idleCheckConsidered);
                            return;
                        } else {
                            // Code 0 signals that no session exists.
                            ExView.notifyShowNotPossible(activity, 0,
                                    listener, idleCheckConsidered);
                            return;
                        }
                    }
                }
            }).start();
        }
    }

    /*
     * Starts a new SDK session, or updates the running one
     */
    private static void startSdk(final Activity activity, final WebView webview, final String appId, int orientation, final boolean checkUpdate) {
        Logger.logInfo("Starting Exchanger sdk");
        long start = System.currentTimeMillis();
        /*
         * A thread must wait to execute this method if another thread is
         * calling it, to prevent starting the SDK several times
         */
        synchronized (lock) {
            /*
             * Normalise orientation to use one
             */
            final int orientationChecked = checkOrientation(orientation);
            /*
             * The main instance already exists, just need to update it with
             * the Activity reference
             */
            if(instance != null && instance.getActivity() != null) {
                Logger.logDebug("There is already a session of Exchanger sdk : only the Activity"
                        + ((webview != null) ? " and the Webview are" : " is") + " updated");
                // Replaced under lock so show threads never see a half-updated session.
                instance.activity = activity;
                instance.orientation = orientationChecked;
            }
            /*
             * No main instance, we must create one
             */
            else {
                // The network fetch and the checks run off the caller's thread. The outer lock is
                // released before this thread can take it.
                new Thread() {
                    @Override
                    public void run() {
                        synchronized(lock) {
                            // A start thread that waited while an earlier one made the session only
                            // updates it, as a later start does
                            if(instance != null) {
                                instance.activity = activity;
                                instance.orientation = orientationChecked;
                                return;
                            }
                            // Set before fetchSettings so the fetch already uses the caller's
                            // choice.
                            Config.setCheckUpdate(checkUpdate);

                            Logger.logDebug("[Start] check activity parameter");
                            /*
                             * Check parameters
                             */
                            if(activity == null) {
                                Logger.logError("activity parameter can not be null when calling Exchanger start() method");
                                return;
                            }

                            Logger.logDebug("[Start] get package manager");
                            PackageManager pm = activity.getPackageManager();

                            Logger.logDebug("[Start] check internet permission");
                            if(pm.checkPermission(android.Manifest.permission.INTERNET,activity.getPackageName()) == PackageManager.PERMISSION_DENIED) {
                                Logger.logError("android.permission.INTERNET should be granted in AndroidManifest.xml to use Exchanger SDK");
                                return;
                            }

                            Logger.logDebug("[Start] instantiation");
                            // instance is assigned before the checks below and cleared again if
                            // any of them fails. Because the lock is held throughout, other
                            // threads never see the interim value.
                            instance = new Exchanger(activity, appId, webview, orientationChecked);

                            long startTimer = System.currentTimeMillis();
                            Logger.logDebug("[Start] retrieve settings");
                            // When settings cannot be fetched, the session is dropped and a later
                            // start creates a new one.
                            if(!Config.fetchSettings()) {
                                Logger.logInfo("Initilization not possible, verify your application code and your connection to the network");
                                instance = null;
                                return;
                            } else {
                                Logger.logTimer(Exchanger.class.toString(), "fetch settings", startTimer);
                            }

                            Logger.logDebug("[Start] other check");
                            if(!EnvironmentChecker.isEnvironmentClean(activity)) {
                                Logger.logInfo("This device can only be used in test mode");
                                instance = null;
                                return;
                            }

                            if(checkUpdate) {
                                /*
                                 * Check if the current version of Exchanger SDK is the last one
                                 */
                                Logger.logDebug("[Start] check if a new version of SDK is available");
                                instance.checkForUpdate();
                            }

                            Logger.logDebug("[Start] check background process launch");
                            /* Launch the background process that will handle the pending calls */
                            instance.notificationQueue.startIfPending();

                            Logger.logDebug("[Start] start prepare process");
                            /* Start the prepare process */
                            DisplayManager.prepare(activity, 1);

                            Logger.logTimer(Exchanger.class.toString(), "Exchanger start process", start);
                        }
                    }
                }.start();
            }
        }
        try {
            // The short sleep gives the start thread a chance to take lock first. Nothing waits
            // for it to finish.
            Thread.sleep(10);
        } catch (Exception e) {
            Logger.logErrorWithTag(Exchanger.class.toString(), "Failed to sleep in Exchanger processStart()");
        }
    }

    /* SDK API functions */
    public static void showFinishScreen2(Activity act, ExchangerListener listener, boolean onlyIfLoaded) {
        Logger.logDebug("[Show] showFinishScreen() called");
        // Type 1 with the idle check applied.
        showWithListener(act, 1, 0, listener, true, onlyIfLoaded);
    }
    public static void showAd(Activity act, String appId, int orientation, boolean checkUpdate) {
        // Starts or refreshes the session only. No show call is made here.
        startSdk(act, null, appId, orientation, checkUpdate);
    }

    /* This method displays a Toast notification on the screen if a new
     * version of Exchanger SDK is available */
    private void checkForUpdate() {
        if(Config.isNewVersionAvailable()) {
            Logger.logDebug("A new version of Exchanger SDK is available");
            // A Toast must be shown on the UI thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    android.widget.Toast.makeText(instance.activity, "A new version of Exchanger SDK is available",
                            android.widget.Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /* Provides to the SDK new data to send to server
     * @see Reportable class to know what "data" refers to
     */
    protected void dispatchReport(final Reportable data) {
        /* Start a new thread to add the notification to the queue */
        new Thread() {
            @Override
            public void run() {
                // Runs below normal priority. Uses instance rather than this, so the reference is
                // read when the thread runs.
                setPriority(Thread.NORM_PRIORITY -1);
                instance.notificationQueue.addNotification(data);
            }
        }.start();
    }

    protected boolean isPackageInstalled(String packagename) {
        // true unless the package manager reports the name as unknown.
        boolean found = true;
        PackageManager pm = context.getPackageManager();

        try {
            pm.getApplicationInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }

        return found;
    }

    /* Access to instance properties */

    /* To get the Activity reference saved by the SDK */
    protected Activity getActivity() { return activity; }

    /* To get the application id associated to this application */
    protected String getAppId() { return appId; }

    /* To get the orientation used by the application */
    protected int getOrientation() { return orientation; }


    protected SharedPreferences getPreferences() {
        return context.getSharedPreferences("EXCHANGER_SDK", Context.MODE_PRIVATE);
    }
}
