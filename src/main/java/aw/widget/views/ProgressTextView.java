/*
 * Shows a titled "current/goal" counter next to a progress indicator whose form depends on the
 * platform version. The constructor stores the values and calls setupViews. setupViews clamps
 * current to goal, computes a whole-number percentage and inflates one of two layouts. Before
 * Honeycomb it uses a layout with a lock icon, which is hidden once the goal is reached. Otherwise
 * it uses a ProgressButton that is given the percentage and pinned when complete.
 */
package aw.widget.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import aw.awesomewidgets.jointbuddy.R;

import com.f2prateek.progressbutton.ProgressButton;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.LinearLayout;

public class ProgressTextView extends LinearLayout {
	View rootView;
	TextView titleView;
	TextView currentView;
	TextView goalView;
	String title;
	String fontName = "roboto_thin.ttf";
	int current;
	int goal;
	boolean complete = false;
	Context context;

	public ProgressTextView(Context _c, String _fontName, String _title,
			int _cur, int _goal) {
		super(_c);
		context = _c;
		fontName = _fontName;
		title = _title;
		current = _cur;
		goal = _goal;
		setupViews();
	}

	private void setupViews() {
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Clamps overshoot. For example, current 12 with goal 10 becomes 10, so the row reads
		// "10/10" and shows 100%.
		if(current >= goal){
			complete = true;
			current = goal;
		}
		// goal must be non-zero, or this throws ArithmeticException. Integer division truncates,
		// so 7 of 9 gives 700/9 = 77.
		final int p = (current*100)/goal;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			rootView = mLayoutInflater.inflate(R.layout.afwlinearprogresstext10,
					this, true);
			final ImageView ivLock = (ImageView)rootView.findViewById(R.id.ivLock);
			// After the clamp above, this holds exactly when complete is true.
			if(current >= goal){
				
				ivLock.setVisibility(View.INVISIBLE);
			}
		}
		
		else{
			rootView = mLayoutInflater.inflate(R.layout.afwlinearprogresstext,
					this, true);
	
			final ProgressButton pb = (ProgressButton)rootView.findViewById(R.id.pbProgress);
			pb.setProgress(p);
			pb.setPinned(complete);
		}
		
		
		titleView = (TextView) rootView.findViewById(R.id.tvFTitle);
		Typeface tf = Typeface.createFromAsset(context.getAssets(), fontName);
		titleView.setText(title);
		titleView.setTypeface(tf, Typeface.BOLD);

		

		currentView = (TextView) rootView.findViewById(R.id.tvFCur);
		// The slash is appended here so that the two views together read as "current/goal".
		currentView.setText(String.valueOf(current) + "/");
		currentView.setTypeface(tf);

		goalView = (TextView) rootView.findViewById(R.id.tvFGoal);
		goalView.setText(String.valueOf(goal));
		goalView.setTypeface(tf, Typeface.BOLD);
	}

}
