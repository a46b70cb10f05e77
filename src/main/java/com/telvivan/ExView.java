/*
 * Shows an impression's HTML in a WebView inside a FrameLayout that is added to the activity's
 * window as an overlay, with up to three image buttons that dismiss it. buildAndLoad builds the
 * view tree and starts the page load on the UI thread, then blocks the caller on the shared lock
 * until the WebViewClient reports the page finished or failed, or the animation timeout passes.
 * show then reveals the matching buttons, adds the overlay, notifies the listener and reports the
 * impression, again waiting on the lock. dismiss tears the WebView and overlay down on the UI
 * thread and tells the listener which step closed the view.
 */
package com.telvivan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

abstract class ExView extends FrameLayout {

	//Characteristics
    protected ExchangerListener listener = null;
    /**
     * Set to true by both the initializer and the constructor. While true, the view adds itself to
     * and removes itself from the WindowManager, and onAttachedToWindow re-applies
     * createLayoutParams.
     */
    private boolean overlayable = true;
    
    /**
     * Key passed to DisplayManager.setDisplayed, so the displayed flag is tracked separately for
     * each view type.
     */
    protected int viewType = 1;
    
    //Shared
    private WebView webView;
    private RelativeLayout container;

    private ImageView imageBottomRight = null;
    private ImageView imageBottomLeft = null;
    private ImageView imageTop = null;
    /**
     * Button images keyed by button type: 0 for the top button, 1 for bottom right and 2 for
     * bottom left. A missing key means that button is never created.
     */
    private Map<Integer, Bitmap> bitmaps = null;
    
    private Impression impression;
    /**
     * Monitor the calling thread waits on in awaitRendering. It is notified by the page-load
     * callbacks, by show's UI runnable and by onShowFailed.
     */
    private Object lock = new Object();
    protected Activity activity;
    /**
     * Also selects the interstitial layout: when true, show records event step 2 and reveals the
     * two bottom buttons instead of the top one.
     */
    private boolean finishOnFailure = false;
    // 0 unknown, 1 built, 2 loaded, 3 failed, 4 shown, 5 dismissed
    private int state = 0;
    
    //Dimensions of the webview (pixels)
    protected int height = LayoutParams.WRAP_CONTENT;
    /**
     * Applied to the WebView inside the container; overlayWidth and overlayHeight size the window
     * itself.
     */
    protected int width = LayoutParams.WRAP_CONTENT;
    
    protected View.OnClickListener clickListener = null;
    
    //Overlay only
    protected int overlayHeight = LayoutParams.WRAP_CONTENT;
    protected int overlayWidth = LayoutParams.WRAP_CONTENT;
    protected int overlayGravity = Gravity.CENTER;
    protected int backgroundColor = Color.BLACK;
    /**
     * With 0 the black backdrop is fully transparent; 255 makes it opaque.
     */
    protected int backgroundAlpha = 0;
    
    // Uses the custom window type and enables back key handling
    protected boolean systemOverlay = false;
    
	/**
	 * Margin hooks for each button, given the button type and its scaled size. All four return 0
	 * here, so the buttons sit flush against the WebView edges they are anchored to.
	 */
	protected int getLeftMargin(int buttonType, int width) {
		return 0;
	}
	
	protected int getRightMargin(int buttonType, int width) {
		return 0;
	}
	
	protected int getTopMargin(int buttonType, int height) {
		return 0;
	}

	protected int getBottomMargin(int buttonType, int height) {
		return 0;
	}
	
	/**
	 * Builds a hidden dismiss button for buttonType, anchored to view id by each rule, and returns
	 * null without adding anything when no bitmap exists for that type. The bitmap is scaled by
	 * device dpi over the reference density. For example, a 40x40 image with reference 160 on a
	 * 320 dpi screen gives ratio 2.0 and an 80x80 view; a reference of 0 or less keeps the native
	 * size.
	 */
	private ImageView createButton(int buttonType, List<Integer> rules, int id, final int step) {
		Bitmap image = bitmaps != null ? bitmaps.get(buttonType) : null;
		ImageView result = null;
		
		if (image != null) {
			result = new ImageView(getContext());
			result.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { 
					dismiss(step);
				}
			});
			// Stays GONE until setButtonsVisible runs in show, so the button cannot be tapped
			// before the impression is shown.
			result.setVisibility(View.GONE);
			result.setImageBitmap(image);
			
			//Scale the button properly according to its density
			float ratio = 1f;
			int referenceDpi = DisplayManager.getCloseButtonDensity();
			
			if (referenceDpi > 0) {
				int dpi = getContext().getResources().getDisplayMetrics().densityDpi;
				ratio = (float) dpi / referenceDpi;
			}
			int width = (int) (image.getWidth() * ratio);
			int height = (int) (image.getHeight() * ratio);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
	        for (Integer rule : rules) {
	        	layoutParams.addRule(rule, id);
	        }
	        layoutParams.setMargins(getLeftMargin(buttonType, width), getTopMargin(buttonType, height), getRightMargin(buttonType, width), getBottomMargin(buttonType, height));
	        container.addView(result, layoutParams);
	    }
		return result;
	}
	
    /**
     * block decides whether the listener hears about the failure. The page-error path passes
     * false, so there only the displayed flag is reset and the waiters are woken.
     */
    private void onShowFailed(int reason, boolean block) {
        Logger.logDebugOnly(ExView.class.toString(), "Can't show ExView for reason number " + reason);
        DisplayManager.setDisplayed(viewType, false);
    	synchronized (lock) {
			// Wakes any thread blocked in awaitRendering so it does not sit out the whole timeout.
			lock.notifyAll();
		}
        if (block) {
        	notifyShowNotPossible(activity, reason, listener, finishOnFailure);
        }
    }
    
    /**
     * The activity is finished only when finish is set and either no listener exists or the
     * listener's onShowNotPossible returns false.
     */
    protected static void notifyShowNotPossible(final Activity activity, final int reason, final ExchangerListener listener, final boolean finish) {
    	// The listener callback and the finish decision both run on the UI thread. With a null
    	// activity nothing happens at all.
    	Logger.logDebugOnly(ExView.class.toString(), "onShowNotPossible() is called");
    	if (activity != null) {
	    	if (listener != null) {
	            activity.runOnUiThread(new Runnable() {
					public void run() {
		            	boolean result = listener.onShowNotPossible(activity, reason);
		                if (finish && !result && !activity.isFinishing()) {
		                	activity.finish();
		                }
					}
	            });
	    	} else if (finish && !activity.isFinishing()){
		        	activity.finish();
	        }
    	}
    }

    protected static void notifyShown(final Activity activity, final ExchangerListener listener) {
		// Unlike notifyShow, this does not check whether the activity is finishing, and it needs a
		// non-null activity whenever a listener is given.
		if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onShow(activity);
                }
            });
        }
    }

	/**
	 * true reveals the bottom left and bottom right buttons; false reveals only the top one.
	 * Buttons that were not created are skipped.
	 */
	private void setButtonsVisible(boolean interstitial) {
        if (interstitial && imageBottomRight != null) {
        	imageBottomRight.setVisibility(View.VISIBLE);
        }
        if (interstitial && imageBottomLeft != null) {
        	imageBottomLeft.setVisibility(View.VISIBLE);
        }
        if (!interstitial && imageTop != null) {
        	imageTop.setVisibility(View.VISIBLE);
        }
	}
    
    /**
     * Runs on the calling thread right after dismiss posts the teardown. The listener callback is
     * therefore queued, state becomes 5 and the displayed flag clears before the WebView is
     * actually removed.
     */
    private void dismissInternal(int step) {
    	//The overlay does not hold it
        clickListener = null;
        notifyDismissed(step);
        state = 5;
        DisplayManager.setDisplayed(viewType, false);
        
        //Will trigger next activity
        if (step == 2 && activity != null && !activity.isFinishing()) {
        	// Only step 2, the bottom left button, ends the activity; steps 0 and 1 leave it
        	// running.
        	activity.finish();
        }
    }
    
    /**
     * Creates views, so it runs on the UI thread, as buildAndLoad arranges. The root starts
     * INVISIBLE and only becomes visible when the WebView draws its first picture.
     */
    private void buildContent() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setVisibility(View.INVISIBLE);
        ColorDrawable background = new ColorDrawable(backgroundColor);
        background.setAlpha(backgroundAlpha);
        setBackgroundDrawable(background);
        container = new RelativeLayout(getContext());
        if (clickListener != null) {
        	//Triggered when clicking outside the content
            container.setOnClickListener(clickListener);
        }
        setupWebView();
        // Id 1 is the anchor that every button's relative rules refer to, so it must be set before
        // the buttons are created.
        webView.setId(1);
        RelativeLayout.LayoutParams webviewLayoutParams = new RelativeLayout.LayoutParams(width, height);
        webviewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(webView, webviewLayoutParams);
        
        //Add X button above the webview
        List<Integer> topRules = new ArrayList<Integer>();
        topRules.add(RelativeLayout.ABOVE);
        topRules.add(RelativeLayout.RIGHT_OF);
        // Button type 0 sits above and to the right of the WebView and dismisses with step 1.
        imageTop = createButton(0, topRules, webView.getId(), 1);
        
        //Add bottom left button
        List<Integer> bottomLeftRules = new ArrayList<Integer>();
        bottomLeftRules.add(RelativeLayout.BELOW);
        bottomLeftRules.add(RelativeLayout.LEFT_OF);
        // Type 2 dismisses with step 2, the step that also finishes the activity.
        imageBottomLeft = createButton(2, bottomLeftRules, webView.getId(), 2);
        
        //Add bottom right button
        List<Integer> bottomRightRules = new ArrayList<Integer>();
        bottomRightRules.add(RelativeLayout.BELOW);
        bottomRightRules.add(RelativeLayout.RIGHT_OF);
        imageBottomRight = createButton(1, bottomRightRules, webView.getId(), 1);
        
        //Add views
        addView(container);

        //Impression is ready to be printed
        state = 1;
    }

    /**
     * Skipped when the activity is null or finishing, so a dismiss during finish reaches no
     * listener.
     */
    private void notifyDismissed(final int step) {
    	Logger.logDebugOnly(ExView.class.toString(), "onDismiss() is called");
    	if (activity != null && !activity.isFinishing() && this.listener != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onDismiss(activity, step);
                }
            });
    	}
    }
	
	private void setupWebView() {
		webView = new WebView(getContext());
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        try {
	        	//Software rendering, called by reflection
				View.class.getMethod("setLayerType", int.class, Paint.class).invoke(webView,  View.LAYER_TYPE_SOFTWARE, null);
	        } catch (Exception e) {
	        }
        }
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        	//Only annotated methods are reachable from the page on these versions
        	webView.addJavascriptInterface(this, "ExchangerJS");
        }
        webView.getSettings().setUserAgentString(ApiClient.getInstance().getUserAgent());
        // Each load goes to the network instead of the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.logTimer(ExView.class.toString(), "to load in the webview", loadStartTime);
                // Marks the page loaded and wakes the thread in buildAndLoad. That thread holds
                // the lock from before posting until it waits, so this notify cannot run ahead of
                // the wait and be lost.
                state = 2;
                synchronized (lock) {
                	lock.notifyAll();
            	}
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.logErrorWithTag(ExView.class.toString(), "Error because can't display " + errorCode + " " + description + " " + failingUrl);
            	// A load error marks the view failed and clears the displayed flag without telling
            	// the listener, because onShowFailed gets block false.
            	state = 3;
                onShowFailed(1, false);
                synchronized (lock) {
                	lock.notifyAll();
            	}
            }
        });
        webView.setPictureListener(new WebView.PictureListener() {
            @Override
            public void onNewPicture(WebView view, Picture picture) {
        		// Only the first picture changes anything. Later pictures find the view already
        		// VISIBLE and leave state alone.
        		if (getVisibility() != View.VISIBLE) {
        			setVisibility(View.VISIBLE);
                	state = 4;
        		}
            }
        });
	}
	
    /**
     * Set by loadContent and read by onPageFinished to log the load time; the local of the same
     * name in buildAndLoad is a separate variable.
     */
    private long loadStartTime = 0;
	private void loadContent() {
		loadStartTime = System.currentTimeMillis();
		Logger.logDebugOnly(ExView.class.toString(), "TIMER start to load in the webview");
		// A configured dummy URL takes precedence over the impression's own HTML.
		String url = Config.getDummyContentUrl();
		if (url != null) {
			Logger.logDebugOnly(ExView.class.toString(), "Load a dummy content url");
			webView.loadUrl(url);
		} else {
			Logger.logDebugOnly(ExView.class.toString(), "Load html content");
			webView.loadDataWithBaseURL(null, impression.getHtml(), "text/html", "utf-8", "");
		}
	}

	/**
	 * Must be called while holding lock, as both callers do; wait releases the monitor so the
	 * UI-thread notifier can enter it. It returns on notify, on interrupt or after the animation
	 * timeout in milliseconds, and waits with no limit when the timeout is 0 or less. Callers
	 * continue without checking state.
	 */
	private void awaitRendering() {
		int timeoutInterstitial = DisplayManager.getAnimationTimeOut();
        try {
        	if (timeoutInterstitial > 0) {
        		lock.wait(timeoutInterstitial);
        	} else {
        		lock.wait();
        	}
		} catch (InterruptedException e) {
			Logger.logException(getClass().toString(), "Interrupt while waiting for rendering dismiss", e);
		}
	}
	
	private void submitImpression() {
        Exchanger.getInstance().dispatchReport(impression);
	}

	private boolean canShow() {
        // A null or finishing activity makes show report failure with reason 1.
        if (activity == null || activity.isFinishing()) {
    		Logger.logDebug("[Show] can't show because of displaying activity");
        	return false;
        }
        return true;
	}
    
    /**
     * A failed addView is only logged; show still notifies the listener and reports the impression
     * afterwards.
     */
    private void addToWindow() {
    	if (isOverlayable()) {
	    	Logger.logDebugOnly(getClass().toString(), "Overlay ExView is added to the WindowManager");
        	try {
				WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        		windowManager.addView(ExView.this, createLayoutParams());
			} catch (RuntimeException e) {
				Logger.logException(ExView.class.toString(), "Failed to show the overlay", e);
			}
    	}
    }
    
    private void removeFromWindow() {
    	// Needs the activity to reach the WindowManager. A RuntimeException from removeView is
    	// logged without its details.
    	if (isOverlayable() && activity != null) {
	    	Logger.logDebugOnly(getClass().toString(), "Overlay ExView is removed from the WindowManager");
        	try {
				WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        		windowManager.removeView(this);
			} catch (RuntimeException e) {
				Logger.logErrorWithTag(ExView.class.toString(), "Failed to remove the overlay");
			}
    	}
    }
    
	/**
	 * Size, gravity and margins come from the overlay fields. Without systemOverlay the window is
	 * not focusable and keeps the default type. With it, the type is replaced and no focus flag is
	 * set, which lets key events such as back reach dispatchKeyEvent. In both cases touches
	 * outside the window go to the activity, and those outside touches are still reported to the
	 * view.
	 */
	private WindowManager.LayoutParams createLayoutParams() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = overlayHeight;
        params.width = overlayWidth;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = overlayGravity;
        params.verticalMargin = 0;
        params.horizontalMargin = 0;
        if (!systemOverlay) {
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;//Does not show keyboard on screen
        } else {
            params.type = 3029;
        }
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        
        return params;
	}
    
    /**
     * This method is called when the activity dispatches a
     * key press to the widget.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // If the user presses the back key and the repeat count is 0,
        // dismiss the ad. We don't want to dismiss it on other
        // key events because the user doing something else with
        // the keyboard and not intending to dismiss the ad.
        if (state == 4 && systemOverlay && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN
        		&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	// Set before dismissing, so a further back press cannot match state 4 and dismiss
        	// twice.
        	state = 5;
        	
        	Logger.logDebugOnly(ExView.class.toString(), "Back button click event");
			// Step 0 marks a back-key dismissal and does not finish the activity.
			dismiss(0);
        	
			return true;
        }
        
        return super.dispatchKeyEvent(event);
    }
    
    private void notifyShow() {
    	Logger.logDebugOnly(ExView.class.toString(), "onShow() is called");
    	if (activity != null && !activity.isFinishing() && listener != null) {
    		activity.runOnUiThread(new Runnable() {
    			public void run() {
    				listener.onShow(activity);
    			}
    		});
    	}
    }
    
    protected Impression getImpression() {
    	return impression;
    }

    protected boolean isOverlayable() {
      return overlayable;
    }
    
    /**
     * Constructor
     * @param context
     * @param impression
     * @param bitmaps
     */
    protected ExView(Context context, Impression impression, Map<Integer, Bitmap> bitmaps) {
    	super(context);
        this.impression = impression;
        this.bitmaps = bitmaps;

        //By default ads are overlaid
    	overlayable = true;
    }
    
    /**
     * The WebView is detached and destroyed on the UI thread only while the activity is alive.
     * dismissInternal runs either way, so the state and the displayed flag are updated even when
     * the teardown is skipped.
     */
    protected void dismiss(final int step) {
        Logger.logDebugOnly(getClass().toString(), "dismiss for cause " + step);
        if (activity != null && !activity.isFinishing()) {
        	activity.runOnUiThread(new Runnable() {
        		public void run() {
        			try {
	            		//Remove views
	                	if (webView != null) {
	                    	if (container != null) {
	                    		container.setVisibility(View.GONE);
	                            container.removeView(webView);
	                    	}
	                    	webView.destroy();
	                		// Cleared so that a second dismiss skips the teardown instead of
	                		// destroying the WebView twice.
	                		webView = null;
	                	}
        			} catch (RuntimeException e) {
	    				Logger.logException(getClass().toString(), "Failed to remove the webview and to destroy it", e);
        			}
        			removeFromWindow();
        		}
    		});
        }
        dismissInternal(step);
    }
    
    /**
     * Blocks the caller until the page finishes, fails or the timeout passes. The lock is taken
     * before the UI work is posted, so onPageFinished cannot notify before awaitRendering starts
     * waiting. A null activity makes the call do nothing.
     */
    protected void buildAndLoad(Activity activity) {
    	if (activity != null) {
            //To handle end of load in WebViewClient which works in separate thread
        	synchronized (lock) {
        		activity.runOnUiThread(new Runnable() {
					public void run() {
        	        	long buildStartTime = System.currentTimeMillis();
						buildContent();
			        	Logger.logTimer(ExView.class.toString(), "ExView.build()", buildStartTime);
		                
						long loadStartTime = System.currentTimeMillis();
  		                loadContent();
			        	Logger.logTimer(ExView.class.toString(), "ExView.load()", loadStartTime);
					}
        		});
        		awaitRendering();
        	}
    	}
    }
    
    protected void show(final Activity activity, final boolean finishOnFailure, ExchangerListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.finishOnFailure = finishOnFailure;
        // Step 2 for interstitial display and 1 otherwise. It is recorded on the impression even
        // if showing then fails.
        int step = finishOnFailure ? 2 : 1;
        this.impression.addEventId(step);
		if (canShow()) {
			synchronized (lock) {
				this.activity.runOnUiThread(new Runnable() {
					public void run() {
				    	//Show the navigation buttons
				    	setButtonsVisible(finishOnFailure);
					    
						addToWindow();
			            
					    //Impression markup is attached to window so show has succeeded
			    		notifyShow();
					    submitImpression();
					    // Needs the monitor to notify, and gets it only once the caller has
					    // entered wait.
					    synchronized (lock) {
							lock.notifyAll();
						}
					}
				});
	            awaitRendering();
	            // Set after the wait, so it becomes true even when the wait ended by timeout.
	            DisplayManager.setDisplayed(viewType, true);
			}
		} else {
			Logger.logErrorWithTag(ExView.class.toString(), "Error because can't display");
			// Reason 1 with block true, so the listener is told and the activity may be finished.
			onShowFailed(1, true);
		}
    }

    @Override
    public void onAttachedToWindow() {
    	// Overlays are attached through WindowManager.addView, so the window params are re-applied
    	// here instead of calling the superclass.
    	if (isOverlayable()) {
        	try {
				WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        		windowManager.updateViewLayout(this, createLayoutParams());
			} catch (RuntimeException e) {
		    	Logger.logException(getClass().toString(), "Error when attaching to windows", e);
			}
    	} else {
    		super.onAttachedToWindow();
    	}
    }
}
