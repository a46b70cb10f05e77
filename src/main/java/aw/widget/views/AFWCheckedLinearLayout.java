/*
 * A LinearLayout that carries its own checked flag, shows it as the platform checked drawable
 * state so state-list backgrounds can react to it, and pushes every change down to its direct
 * Checkable children. setChecked stores the flag, refreshes the drawable state and then copies the
 * value to those children.
 */
package aw.widget.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class AFWCheckedLinearLayout extends LinearLayout implements Checkable {

	private boolean checked = false;
	private static final int[] CHECKED_STATE = { android.R.attr.state_checked };

	public boolean isChecked() {
		return checked;
	}

	public AFWCheckedLinearLayout(Context context) {
		super(context);

	}
	
	public AFWCheckedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	@SuppressLint("NewApi")
	public AFWCheckedLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Asks for one extra slot so that mergeDrawableStates has room for the checked state
		// below.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE);
		}

		return drawableState;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		// Must run after the field is updated, because refreshing re-runs onCreateDrawableState,
		// which reads isChecked.
		refreshDrawableState();
		int childcount = getChildCount();
		// Only direct children are visited, so a Checkable nested inside another child group keeps
		// its old state.
		for (int i = 0; i < childcount; i++) {
			View v = getChildAt(i);
			if (v instanceof Checkable) {
				((Checkable) v).setChecked(checked);
			}
		}

	}

	/**
	 * Flips the state through setChecked, so the drawable state and children follow.
	 */
	public void toggle() {
		setChecked(!checked);
	}
}
