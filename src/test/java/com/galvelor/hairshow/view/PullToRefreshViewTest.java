/*
 * Drives PullToRefreshView with synthetic touch gestures under Robolectric and counts its header
 * and footer callbacks. The test class itself is both listeners. A short pull must not refresh,
 * and a long pull refreshes once until onHeaderRefreshComplete reopens it. An upward drag loads
 * more until onFooterRefreshComplete.
 */
package com.galvelor.hairshow.view;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshViewTest implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView pull;
	/**
	 * Counts of onHeaderRefresh and onFooterRefresh calls, which the asserts compare.
	 */
	private int headers, footers;

	@Before
	public void inflate() {
		// Built with an empty attribute set, as if inflated with no XML attributes.
		pull = new PullToRefreshView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		// The list is added before onFinishInflate is called by hand. The view was not inflated
		// from XML, so that hook would otherwise never run.
		pull.addView(list);
		pull.onFinishInflate();
		pull.setOnHeaderRefreshListener(this);
		pull.setOnFooterRefreshListener(this);
		// Measuring and laying out at 320 by 470 gives the view and its list real sizes before the
		// drags act on them.
		pull.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		pull.layout(0, 0, 320, 470);
	}

	public void onHeaderRefresh(PullToRefreshView view) {
		headers++;
	}

	public void onFooterRefresh(PullToRefreshView view) {
		footers++;
	}

	private void drag(int... ys) {
		// All events share the down time t. Moves come 10 ms apart and the up comes 100 ms after,
		// at the last y, with x fixed at 100.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int i = 1; i < ys.length; i++)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
	}

	@Test
	public void pullingDownRefreshesOnceUntilComplete() {
		// A 50-pixel pull is released without a refresh.
		drag(100, 130, 150);
		assertEquals(0, headers);
		// A 300-pixel pull refreshes once.
		drag(100, 130, 200, 300, 400);
		assertEquals(1, headers);
		// While that refresh is still open, another full pull calls no listener.
		drag(100, 130, 200, 300, 400);
		assertEquals(1, headers);
		pull.onHeaderRefreshComplete();
		drag(100, 130, 200, 300, 400);
		assertEquals(2, headers);
		assertEquals(0, footers);
	}

	@Test
	public void pullingUpLoadsMore() {
		// An upward drag of 300 pixels loads more without touching the header count.
		drag(400, 370, 300, 200, 100);
		assertEquals(1, footers);
		// Completing the footer refresh lets the next upward drag load again.
		pull.onFooterRefreshComplete(1);
		drag(400, 370, 300, 200, 100);
		assertEquals(2, footers);
		assertEquals(0, headers);
	}
}
