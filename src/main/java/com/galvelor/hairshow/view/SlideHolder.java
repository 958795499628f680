package com.galvelor.hairshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Side menu container: the first child is the menu, the second the content. When open, the
 * content is moved aside by the menu width and the menu shows beside it.
 */
public class SlideHolder extends FrameLayout {
	// 1 = menu on the left, -1 = menu on the right
	private int mDirection = 1;
	private boolean mOpen;

	public SlideHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDirection(int direction) {
		mDirection = direction;
		requestLayout();
	}

	public void toggle() {
		mOpen = !mOpen;
		getChildAt(0).setVisibility(mOpen ? View.VISIBLE : View.INVISIBLE);
		requestLayout();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Closed at start
		getChildAt(0).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View menu = getChildAt(0);
		View content = getChildAt(1);
		int menuWidth = menu.getMeasuredWidth();
		if (mDirection == -1) {
			menu.layout(right - left - menuWidth, menu.getTop(), right - left, menu.getBottom());
		}
		if (mOpen) {
			content.offsetLeftAndRight(mDirection * menuWidth);
		}
	}
}
