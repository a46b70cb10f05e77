package com.telvivan;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Views reserved by Exchanger for impressions
 *
 */
final class ExPrelude extends FrameLayout {
	
	private DisplayBounds config;
	private ExchangerListener listener;
	private Activity activity;
	private Object lock = new Object();
	private int viewType;
	private boolean overlay;
	private LinearLayout contentLayout;
	
    /**
     * Hides the icon strip first so it does not stay on screen while the tapped app is dispatched
     * and the view is shown again.
     */
    private void onIconClicked(final PromotedApp app) {
    	Logger.logDebugOnly(ExPrelude.class.toString(), "Click on an icon : hide prelude");
    	contentLayout.setVisibility(View.INVISIBLE);
    	
    	//Save tapped state 
    	app.markTapped();
    	
    	//Click the ad
    	Exchanger.getInstance().dispatchReport(app);
    	
    	// Runs on a new thread so the click handler returns without waiting for
    	// DisplayManager.show.
    	new Thread() {
			public void run(){
		        Logger.logDebugOnly(ExPrelude.class.toString(), "Click on an icon : show current ExView instance");
				DisplayManager.show(activity, viewType, listener, false);
			}
		}.start();
    }
    
	/**
	 * Returns false and adds nothing when the app has no icon bitmap yet. The caller in refresh
	 * ignores the result, so such apps are simply skipped.
	 */
	private boolean addIcon(LinearLayout container, final PromotedApp app) {
		boolean result = true;
		
		ImageView imageView;
		LinearLayout.LayoutParams layoutParams;
		//Is bmImpression available or need cache refresh
		if (app.getIcon() == null) {
			result = false;
		} else {
			imageView = new ImageView(getContext());
			imageView.setImageBitmap(app.getIcon());
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onIconClicked(app);
				}
			});
			
			//Does not have necessarily the size of the icon in the Impression 
			//because size is adjusted to the bounds of the display
			int iconSize = Exchanger.dpToPixels(getContext(), config.getIconSize());
			
			//Set the layout
			layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
			// The same margin goes on all four sides, so each icon takes iconSize plus twice the
			// margin along the strip. For example, 48 dp icons with a 4 dp margin use 56 dp each.
			int spaceBetweenApps = Exchanger.dpToPixels(getContext(), DisplayManager.getPreludeIconMargin()); 
			layoutParams.setMargins(spaceBetweenApps, spaceBetweenApps, spaceBetweenApps, spaceBetweenApps);
			container.addView(imageView, layoutParams);
		}
		return result;
	}
	
	/**
	 * The gravity comes from the config's getGravity value. The window is not focusable and not
	 * touch modal, so key input and touches outside the icons go to the activity underneath.
	 */
	private WindowManager.LayoutParams createLayoutParams() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = config.getGravity();
        params.verticalMargin = 0;
        params.horizontalMargin = 0;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;//Handle other touch events to the real application
        params.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        return params;
	}
	
	/**
	 * Posted to the UI thread because PreludeManager calls this from whatever thread it runs on.
	 */
	protected void hide() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				ExPrelude.this.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * A new layout is built and then swapped in, so the prelude holds at most one contentLayout
	 * child. A null or empty list still replaces the old content with an empty layout and makes
	 * the prelude visible.
	 */
	protected void refresh(final List<PromotedApp> apps) {
		Logger.logDebugOnly(ExPrelude.class.toString(), "Try to refresh ExPrelude");
		
		//Separate thread
		new Thread() {
			public void run(){
				Logger.logDebugOnly(ExPrelude.class.toString(), "Refresh prelude");
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Guards the swap of contentLayout so two refreshes cannot leave two
						// content layouts attached.
						synchronized (lock) {
							//Set and show the logo image after loading from cache 
							LinearLayout layoutContent = new LinearLayout(ExPrelude.this.getContext());
				        	// The LinearLayout orientation is taken from the config's getOrientation
				        	// value.
				        	int orientation = config.getOrientation();
				        	layoutContent.setOrientation(orientation);
							Logger.logDebugOnly(ExPrelude.class.toString(), "Initialize list of icons");
				        	if (apps != null && !apps.isEmpty()) {
				                for (PromotedApp app : apps) {
				                	addIcon(layoutContent, app);
				                }
				        	}
				            
				            //Remove previous views 
							Logger.logDebugOnly(ExPrelude.class.toString(), "Remove previous views");
				            if (contentLayout != null) {
				            	removeView(contentLayout);
				            }
				            
				            //Set the layout
							Logger.logDebugOnly(ExPrelude.class.toString(), "Create new content and replace old");
							contentLayout = layoutContent; 
	            			ExPrelude.this.addView(contentLayout);
	            			setVisibility(View.VISIBLE);
	
	            			Logger.logDebugOnly(ExPrelude.class.toString(), "If displayed, starts the timer to refresh");
				        }
					}
				});
			}
		}.start();
	}

    protected boolean isOverlay() {
    	return overlay;
    }

    /**
     * @return true unless the window visibility is GONE
     */
    protected boolean isWindowVisible() {
    	int visibility = getWindowVisibility();
    	
    	Logger.logDebugOnly(ExPrelude.class.toString(), "getWindowVisibility() " + visibility);
    	
    	return visibility != View.GONE;
    }
    
    protected int getIconCount() {
    	return config.getIconCount();
    }
    
    /**
     * An overlay prelude pushes its own window params through the WindowManager instead of calling
     * super. A failure is logged and the view keeps its current layout.
     */
    @Override
    public void onAttachedToWindow() {
    	if (isOverlay()) {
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

    /**
     * Built on the activity of the running session, which hide and refresh post to.
     */
    protected ExPrelude() {
    	super(Exchanger.getInstance().getActivity());
    	activity = Exchanger.getInstance().getActivity();
    }
}
