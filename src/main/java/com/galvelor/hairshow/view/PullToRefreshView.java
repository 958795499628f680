package com.galvelor.hairshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvelor.hairshow.R;

/**
 * Holds one GridView or ListView (from the XML) between a header and a footer. The header is
 * hidden through a negative top margin; pulling moves that margin, so pulling down shows the
 * header and pulling up pushes everything up and shows the footer.
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View mHeaderView, mFooterView;
	private TextView mHeaderText, mFooterText;
	private ProgressBar mHeaderProbar, mFooterProbar;
	private int mHeaderViewHeight, mFooterViewHeight;
	private AdapterView<?> mAdapterView;
	private int mTouchSlop;
	private int mLastMotionY;
	private int mPullState = PULL_NONE;
	private boolean mRefreshing;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = inflate(context, R.layout.refresh_header, null);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.refresh_header_text);
		mHeaderProbar = (ProgressBar) mHeaderView.findViewById(R.id.refresh_header_probar);
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, mHeaderViewHeight);
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, 0, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mFooterView = inflate(getContext(), R.layout.refresh_footer, null);
		mFooterText = (TextView) mFooterView.findViewById(R.id.refresh_footer_text);
		mFooterProbar = (ProgressBar) mFooterView.findViewById(R.id.refresh_footer_probar);
		mFooterViewHeight = measureHeight(mFooterView);
		// A fixed height, so the footer keeps it below the full-height list
		addView(mFooterView, new LayoutParams(LayoutParams.FILL_PARENT, mFooterViewHeight));
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
			}
		}
	}

	private int measureHeight(View view) {
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Take the drag from the list once it pulls past its top or bottom
			return isRefreshViewScroll(y - mLastMotionY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPullState = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			// When no child took the down event there was no intercept, so decide here
			if (mPullState == PULL_NONE && !isRefreshViewScroll(y - mLastMotionY)) {
				break;
			}
			changeHeaderTopMargin((y - mLastMotionY) / 2);
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN) {
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP) {
				if (-topMargin >= mHeaderViewHeight + mFooterViewHeight) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			mPullState = PULL_NONE;
			break;
		}
		return true;
	}

	/**
	 * True (and the pull direction set) when a move of deltaY pulls the list down at its top or
	 * up at its bottom. An empty list counts as both.
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		if (mRefreshing || mAdapterView == null || Math.abs(deltaY) <= mTouchSlop) {
			return false;
		}
		int count = mAdapterView.getChildCount();
		if (deltaY > 0) {
			if (count == 0 || (mAdapterView.getFirstVisiblePosition() == 0
					&& mAdapterView.getChildAt(0).getTop() >= mAdapterView.getPaddingTop())) {
				mPullState = PULL_DOWN;
				return true;
			}
		} else if (count == 0 || (mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& mAdapterView.getChildAt(count - 1).getBottom()
				<= mAdapterView.getHeight() - mAdapterView.getPaddingBottom())) {
			mPullState = PULL_UP;
			return true;
		}
		return false;
	}

	private void changeHeaderTopMargin(int deltaY) {
		int topMargin = getHeaderTopMargin() + deltaY;
		if (mPullState == PULL_DOWN) {
			topMargin = Math.max(topMargin, -mHeaderViewHeight);
			mHeaderText.setText(topMargin >= 0 ? "松开后刷新" : "下拉刷新");
		} else {
			topMargin = Math.min(topMargin, -mHeaderViewHeight);
			mFooterText.setText(-topMargin >= mHeaderViewHeight + mFooterViewHeight ? "松开后加载" : "上拉加载更多");
		}
		setHeaderTopMargin(topMargin);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
	}

	private void headerRefreshing() {
		mRefreshing = true;
		setHeaderTopMargin(0);
		mHeaderText.setText("加载中...");
		mHeaderProbar.setVisibility(View.VISIBLE);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mRefreshing = true;
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterText.setText("加载中...");
		mFooterProbar.setVisibility(View.VISIBLE);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderText.setText("下拉刷新");
		mHeaderProbar.setVisibility(View.GONE);
	}

	public void onFooterRefreshComplete() {
		mRefreshing = false;
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterText.setText("上拉加载更多");
		mFooterProbar.setVisibility(View.GONE);
	}

	// Callers always pass 1; the same completion
	public void onFooterRefreshComplete(int size) {
		onFooterRefreshComplete();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}
}
