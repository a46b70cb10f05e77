package com.telvivan;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Prepares the views in background threads, shows them and holds the UI settings.
 */
final class DisplayManager {

    private static PopupView currentPopup = null;
    private static NullNotification fallbackView = null;
    private static Object viewLock = new Object();
    private static Object prepareLock = new Object();
    private static volatile Thread prepareThread = null;
    private static Object showLock = new Object();
    private static Map<Integer, Boolean> displayed = new HashMap<Integer, Boolean>();
    private static int closeButtonDensity;
    private static int animationTimeOut;
    private static int fullscreenMargin;
    private static int fullscreenRadius;
    private static int fullscreenOutsideAlpha;
    private static int preludeIconMargin;
    private static Object stateLock = new Object();
    private static Map<Integer, Integer> fullscreenPercents = new HashMap<Integer, Integer>();

    protected static int getCloseButtonDensity() {
        synchronized (stateLock) {
            return closeButtonDensity;
        }
    }

    /**
     * Methods to set as displayed.
     * @param viewType the type of View
     * @param isDisplayed the display status
     */
    protected static void setDisplayed(final int viewType, final boolean isDisplayed) {
        synchronized (displayed) {
            displayed.put(viewType, isDisplayed);
        }
    }

    /**
     * Prepare UI information : Load content and UI files as much possible that will be needed for later show().
     * @param activity the activity
     * @param viewType the type of View
     */
    protected static void prepare(final Activity activity, final int viewType) {

        Logger.logDebug("[Prepare] prepare process started");
        Logger.logDebugOnly(DisplayManager.class.toString(), "->Prepare create thread");
        // The outer lock is held only while the thread is created and started, so two prepare()
        // calls start their workers in call order; the real work runs under the same lock inside
        // the worker.
        synchronized (prepareLock) {
            prepareThread = new Thread() {
                @Override
                public void run() {
                    // Holding prepareLock for the whole preparation lets waitForPrepare() block a
                    // show thread until this worker has finished instantiating the view.
                    synchronized (prepareLock) {
                        Logger.logDebug("[Prepare] synchronization with other processes");
                        setPriority(Thread.NORM_PRIORITY + 2);
                        // A view type is given a false entry the first time it is prepared, so
                        // show() finds an entry for it; an existing true entry is never reset
                        // here.
                        synchronized (displayed) {
                            if (displayed.get(viewType) == null) {
                                displayed.put(viewType, false);
                            }
                        }
                        Logger.logDebug("[Prepare] preload content");
                        // loadContent() starts a fetch only when none is running; getImpression()
                        // then joins that thread, so this step blocks until the content is loaded.
                        ContentLoader.loadContent();
                        Logger.logDebug("[Prepare] get preloaded content");
                        Impression i = ContentLoader.getImpression(viewType);
                        // When no impression is loaded for this view type, the view, UI settings
                        // and prelude are left as they were.
                        if (i == null) {
                            Logger.logDebug("[Prepare] failed to get content to show");
                            Logger.logDebugOnly(DisplayManager.class.toString(),
                                    "-->Prepare finish thread without displaying : nothing to show");
                        } else {
                            Logger.logDebug("[Prepare] fetch UI settings");
                            // Settings are reloaded on every successful prepare, before the view
                            // is built, because the PopupView constructor reads the fullscreen
                            // percent and outside alpha from them.
                            loadUiSettings();
                            Logger.logDebug("[Prepare] check for bitmap");
                            Map<Integer, Bitmap> bitmaps = ContentLoader.getBitmaps(viewType);
                            Logger.logDebug("[Prepare] instantiate desired view and manage prelude");
                            instantiateView(viewType, activity, i, bitmaps);
                            Logger.logDebugOnly(DisplayManager.class.toString(), "-->Prepare finish thread");
                            Logger.logDebug("[Prepare] Prepare process finished");
                        }
                    }
                }
            };
            prepareThread.start();
        }
    }

    /**
     * Show a view
     * <p/>
     * Notifies the listener first and performs the display in a thread.
     * @param activity the activity
     * @param viewType the type of View
     * @param listener the listener
     * @param autoframe whether to autoframe or not
     */
    protected static void show(final Activity activity, final int viewType, final ExchangerListener listener,
            final boolean autoframe) {
        // The listener is notified before the display thread starts, so it hears of the show even
        // when the thread later finds nothing to display.
        ExView.notifyShown(activity, listener);
        // Cancel the refresh timer on show
        PreludeManager.cancelRefreshTimer(viewType);
        // Prepare and do the actual display in a thread
        new Thread() {

            @Override
            public void run() {
                Logger.logDebug("[Show] synchronization with other processes");
                // showLock serializes concurrent show() calls, so two threads cannot both display
                // and dismiss the same prepared popup.
                synchronized (showLock) {
                    setPriority(Thread.NORM_PRIORITY + 2);

                    // Fail if already displayed.
                    synchronized (displayed) {
                        if (Boolean.TRUE.equals(displayed.get(viewType))) {
                            ExView.notifyShowNotPossible(activity, 1, listener, false);
                            Logger.logDebugOnly(DisplayManager.class.toString(),
                                    "-->show finish thread without displaying : already displayed and not yet dismissed");
                            return;
                        }
                    }

                    // Wait for the prepare process to finish
                    waitForPrepare(viewType);
                    Logger.logDebugOnly(DisplayManager.class.toString(), "[Show] try to show " + viewType);

                    // If we have a view to show, do the actual show
                    synchronized (viewLock) {
                        switch (viewType) {
                        case 1 : // fullscreen
                            if (currentPopup != null) {
                                // After show() the popup's impression resources are released and
                                // the reference dropped, so each prepared popup is displayed at
                                // most once.
                                PreludeManager.notifyPrepareStarted(viewType);
                                currentPopup.show(activity, autoframe, listener);

                                // Release the impression resources and drop the shown view
                                currentPopup.getImpression().dismiss();
                                currentPopup = null;
                            } else {
                                // The load state from ContentLoader is passed on so the listener
                                // can tell why nothing was shown.
                                ExView.notifyShowNotPossible(activity, ContentLoader.getLoadState(), listener,
                                        autoframe);
                                Logger.logDebugOnly(DisplayManager.class.toString(),
                                        "-->show finish thread without displaying : nothing to display");
                            }
                            break;
                        default :
                            Logger.logErrorWithTag(DisplayManager.class.toString(),
                                    "This kind of view is not yet implemented " + viewType);
                            break;
                        }
                    }
                    // A new preparation is always started after a show attempt, including one that
                    // showed nothing, so the next show() has content ready.
                    prepare(activity, viewType);
                }
            }
        }.start();
    }

    /**
     * Method to check if a view is available
     * @param  viewType the type of the view available
     * @return false if no view is prepared for the fullscreen view type, true otherwise
     */
    protected static boolean hasView(final int viewType) {
        synchronized (viewLock) {
            switch (viewType) {
            case 1 : // fullscreen
                if (currentPopup == null) {
                    return false;
                }
            }
            return true;
        }
    }

    protected static int getAnimationTimeOut() {
        synchronized (stateLock) {
            return animationTimeOut;
        }
    }

    /**
     * Return the fullscreen size percent according to the orientation
     * @param orientation the orientation
     * @return the fullscreen size percent, 0 if not set
     */
    protected static int getFullscreenPercent(int orientation) {
        synchronized (stateLock) {
            // Orientations without an entry yield 0, which PopupView treats as its default of 90
            // percent.
            return (fullscreenPercents.get(orientation) != null) ? fullscreenPercents.get(orientation) : 0;
        }
    }

    private static void instantiateView(final int viewType, final Activity activity,
            final Impression impression, final Map<Integer, Bitmap> bitmaps) {
        // The prelude impression is recorded before the view is built and started after it is
        // stored, so the prelude always refers to the impression held by the current popup.
        PreludeManager.recordImpression(viewType, impression.getParent());
        switch (viewType) {
        case 1 : // fullscreen
            PopupView pw = new PopupView(activity, impression, bitmaps);
            synchronized (viewLock) {
                // A popup that was prepared but never shown is replaced here, and its impression
                // resources are released first so its bitmaps are not kept.
                if (currentPopup != null) {
                    currentPopup.getImpression().dismiss();
                }
                currentPopup = pw;
            }
            break;
        }
        PreludeManager.startPrelude(activity, viewType, impression.getParent());
    }

    protected static int getFullscreenMargin() {
        synchronized (stateLock) {
            return fullscreenMargin;
        }
    }

    protected static int getFullscreenRadius() {
        synchronized (stateLock) {
            return fullscreenRadius;
        }
    }

    protected static int getFullscreenOutsideAlpha() {
        synchronized (stateLock) {
            return fullscreenOutsideAlpha;
        }
    }

    /**
     * Trick method to block the thread while the prepare process is working.
     *
     * @param viewType
     */
    private static void waitForPrepare(final int viewType) {
        boolean waitForPrepare = false;
        synchronized (viewLock) {
            switch (viewType) {
            case 1 : // fullscreen
                waitForPrepare = currentPopup == null;
                break;
            }
        }
        if (waitForPrepare) {
            // The last started worker may not hold prepareLock yet, so it is joined first
            try {
                if (prepareThread != null) {
                    prepareThread.join();
                }
            } catch (InterruptedException e) {
                Logger.logException(DisplayManager.class.toString(), "Interrupt while waiting for prepare process", e);
            }
            synchronized (prepareLock) {
                // do nothing - Trick to wait for prepare process to finish
                Logger.logDebugOnly(DisplayManager.class.toString(), "Trick to wait for prepare process to finish");
            }
        }
    }

    protected static int getPreludeIconMargin() {
        synchronized (stateLock) {
            return preludeIconMargin;
        }
    }

    /**
     * All values are read from Config first and published together under stateLock, so readers
     * never see a mix of old and new settings.
     */
    private static void loadUiSettings() {
        int t_closeButtonDensity = Config.getInt("close_button_ref_density");
        int t_animationTimeOut = Config.getInt("animation_time_out");
        int t_fullscreenPercent = Config.getInt("fullscreen_percent");
        int t_fullscreenRadius = Config.getInt("fullscreen_radius");
        int t_fullscreenMargin = Config.getInt("fullscreen_margin");
        int t_fullscreenOutsideAlpha = Config.getInt("fullscreen_outside_alpha");
        int t_preludeIconMargin = Config.getInt("prelude_icon_margin");
        Map<Integer, Integer> t_fullscreenPercents = new HashMap<Integer, Integer>();
        // Keys 1, 2 and 3 are the orientation values looked up by getFullscreenPercent(); key 1
        // uses the general fullscreen percent.
        t_fullscreenPercents.put(1, t_fullscreenPercent);
        t_fullscreenPercents.put(2,
                Config.getInt("fullscreen_portrait_percent"));
        t_fullscreenPercents.put(3,
                Config.getInt("fullscreen_landscape_percent"));
        synchronized (stateLock) {
            closeButtonDensity = t_closeButtonDensity;
            animationTimeOut = t_animationTimeOut;
            fullscreenPercents = t_fullscreenPercents;
            fullscreenRadius = t_fullscreenRadius;
            fullscreenMargin = t_fullscreenMargin;
            fullscreenOutsideAlpha = t_fullscreenOutsideAlpha;
            preludeIconMargin = t_preludeIconMargin;
        }
    }
}
