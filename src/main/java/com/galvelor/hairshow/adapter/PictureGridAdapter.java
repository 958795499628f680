/*
 * Binds items to picture cells of a GridView and decides when their pictures download. getView
 * fills each cell through the subclass's bind and picture and draws only what the ImageDownLoader
 * cache already holds. onScroll and onScrollStateChanged share the visible range in
 * mFirstVisibleItem and mVisibleItemCount and pass it to showImage, which queues downloads for the
 * visible cells and draws each result into the view found by its URL tag. Any scrolling cancels
 * pending downloads, and the top button is shown or hidden by comparing the first visible position
 * with lastNum, the position saved at the last stop.
 */
package com.galvelor.hairshow.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.galvelor.hairshow.R;
import com.galvelor.hairshow.asytk.ImageDownLoader;
import com.galvelor.hairshow.util.UtilTool;

import java.util.List;

/**
 * 图片网格适配器: items shown as picture cells in a GridView with a back-to-top button. getView
 * reads only the image cache, and pictures download when scrolling stops or on first display.
 * Cell clicks are handled by the callers; subclasses name the cell layout and fill it.
 */
public abstract class PictureGridAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener {
	/**
	 * May be null; getCount then reports 0, so getView, which reads list without a check, is not
	 * called.
	 */
	List<T> list = null;
	private Activity activity;
	private ImageDownLoader mImageDownLoader = null;
	GridView grid = null;
	Button top = null;
	/**
	 * First visible position saved when the grid last came to rest, the reference for the top
	 * button's show or hide; starting at 0 keeps the button hidden until a stop past position 10.
	 */
	int lastNum = 0;
	/**
	 * Stays true until the first onScroll with visible cells has queued the initial downloads.
	 */
	private boolean isFirstEnter = true;
	/**
	 * The last range from onScroll, kept for onScrollStateChanged, which gets no positions of its
	 * own.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private int layout, img;

	/**
	 * setOnScrollListener replaces any scroll listener set on grid before. layout is the cell,
	 * img the id of its picture.
	 */
	PictureGridAdapter(Activity activity, List<T> list, GridView grid, Button top, int layout, int img) {
		this.layout = layout;
		this.img = img;
		this.list = list;
		this.activity = activity;
		this.grid = grid;
		this.top = top;
		mImageDownLoader = new ImageDownLoader(activity);
		grid.setOnScrollListener(this);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The picture URL of an item. */
	abstract String picture(T item);

	/** Fills a cell's other views. */
	abstract void bind(View cell, T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is kept, so findViewById runs on every call and a recycled cell is rebound as
		// it is.
		if (convertView == null)
			convertView = View.inflate(activity, layout, null);
		bind(convertView, list.get(position));
		ImageView image = (ImageView) convertView.findViewById(img);
		String url = picture(list.get(position));
		// picture must not return null, since equals is called on its result.
		if (!url.equals("")) {
			// Tagging the picture with its URL lets showImage find it through findViewWithTag.
			image.setTag(url);
			bitmapset(image, url);
		} else {
			image.setImageResource(R.color.touming);
		}
		// The same click listener is set again for every cell drawn; a click jumps to the first
		// cell and hides the button.
		top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				grid.setSelection(0);
				top.setVisibility(View.GONE);
			}
		});
		return convertView;
	}

	private void bitmapset(ImageView imageView, String url) {
		Bitmap bitmap = mImageDownLoader.showCacheBitmap(url.replaceAll("[^\\w]", ""));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.color.touming);
		}
	}

	private void showImage(int firstVisibleItem, int visibleItemCount) {
		if (list != null) {
			int len = list.size();
			// Visits firstVisibleItem up to but not including firstVisibleItem + visibleItemCount,
			// skipping positions at or past the list's end.
			for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
				if (len > i) {
					String mImageUrl = picture(list.get(i));
					if (!mImageUrl.equals("")) {
						// Looked up before the download; if no cell carries the tag, mImageView is
						// null and the picture is only cached for the next getView.
						final ImageView mImageView = (ImageView) grid.findViewWithTag(mImageUrl);
						// A cached picture comes back as the return value without the listener
						// being called; it is ignored because getView already drew it.
						mImageDownLoader.downloadImage(mImageUrl, new ImageDownLoader.onImageLoaderListener() {

							@Override
							public void onImageLoader(Bitmap bitmap, String url) {
								if (mImageView != null && bitmap != null) {
									mImageView.setAnimation(UtilTool.getanimation());
									mImageView.setImageBitmap(bitmap);
								}
							}
						});
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		// No idle state change comes before the first scroll, so the first pass with visible cells
		// starts the downloads here.
		if (isFirstEnter && visibleItemCount > 0) {
			showImage(mFirstVisibleItem, mVisibleItemCount);
			isFirstEnter = false;
		}
		// GridView上、下滚动，button的变化
		if (grid.getFirstVisiblePosition() - lastNum > 0) {
			top.setVisibility(View.GONE);
		} else if (grid.getFirstVisiblePosition() - lastNum < 0) {
			top.setVisibility(View.VISIBLE);
		}
		// Whatever the direction, the button stays hidden while the last resting position is 10 or
		// less, e.g. after stopping at 8 and scrolling back to 3.
		if (lastNum <= 10) {
			top.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 仅当GridView静止时才去下载图片，GridView滑动时取消所有正在下载的任务
		if (scrollState == SCROLL_STATE_IDLE) {
			showImage(mFirstVisibleItem, mVisibleItemCount);
			// Saved after each stop, so the next scroll's direction is judged from here.
			lastNum = grid.getFirstVisiblePosition();
		} else {
			// Touch scrolling and flinging both cancel; showImage queues the missing pictures
			// again at the next rest.
			cancelTask();
		}
	}

	/**
	 * Cancels every download of this adapter's ImageDownLoader. It runs whenever the grid starts
	 * scrolling.
	 */
	public void cancelTask() {
		mImageDownLoader.cancelTask();
	}
}
