// Stand-in for the ViewPagerIndicator library (com.viewpagerindicator), written from the app's
// callers: a bar that underlines the pager's current page, following it while it scrolls.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint paint = new Paint();
	private ViewPager pager;
	private int page;
	private float offset;

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF33B5E5);
	}

	/**
	 * A pager without an adapter is accepted here, unlike the library, which throws
	 * IllegalStateException; onDraw then draws nothing.
	 */
	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		page = viewPager.getCurrentItem();
		offset = 0;
		viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		PagerAdapter adapter = pager == null ? null : pager.getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		float width = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) adapter.getCount();
		float left = getPaddingLeft() + width * (page + offset);
		canvas.drawRect(left, getPaddingTop(), left + width, getHeight() - getPaddingBottom(), paint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		page = position;
		offset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		page = position;
		offset = 0;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
