// Stand-in for the ProgressButton library (com.f2prateek.progressbutton), written from the app's
// callers: a round button whose ring fills with the progress (0..100) and that turns solid once
// pinned.
package com.f2prateek.progressbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressButton extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;
	private boolean pinned;

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Progress in percent; values outside 0..100 are drawn as the nearest end.
	 */
	public void setProgress(int percent) {
		progress = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (40 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = getWidth() / 10f;
		float size = Math.min(getWidth(), getHeight()) - stroke;
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		oval.set(left, top, left + size, top + size);
		paint.setStrokeWidth(stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFFBBBBBB);
		canvas.drawOval(oval, paint);
		if (pinned) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(0xFF99CC00);
			canvas.drawOval(oval, paint);
		} else {
			paint.setColor(0xFF33B5E5);
			canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
		}
	}
}
