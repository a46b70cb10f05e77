// Stand-in for the HoloEverywhere library (org.holoeverywhere.widget.SeekBar), written from the
// app's callers: the framework SeekBar with a listener type that is handed this SeekBar.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SeekBar extends android.widget.SeekBar {

	public interface OnSeekBarChangeListener {
		void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekBar seekBar);

		void onStopTrackingTouch(SeekBar seekBar);
	}

	public SeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
		setOnSeekBarChangeListener(listener == null ? null : new android.widget.SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(android.widget.SeekBar bar, int progress, boolean fromUser) {
				listener.onProgressChanged(SeekBar.this, progress, fromUser);
			}

			@Override
			public void onStartTrackingTouch(android.widget.SeekBar bar) {
				listener.onStartTrackingTouch(SeekBar.this);
			}

			@Override
			public void onStopTrackingTouch(android.widget.SeekBar bar) {
				listener.onStopTrackingTouch(SeekBar.this);
			}
		});
	}
}
