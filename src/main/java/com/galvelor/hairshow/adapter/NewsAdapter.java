/*
 * Shows messages in a GridView, each cell with the sender's name, a text chosen by the message's
 * action, a formatted time and an avatar. getView fills avatars only from the ImageDownLoader
 * cache and tags each with its URL; showImage downloads avatars for the visible cells, finds them
 * by tag and sets the results. showImage runs once from onScroll on first display and again
 * whenever scrolling stops, while any other scroll state cancels pending downloads. The scroll
 * callbacks also show or hide the top button, which returns the grid to its first cell.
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
import android.widget.TextView;

import com.galvelor.hairshow.R;
import com.galvelor.hairshow.asytk.ImageDownLoader;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.vo.IntegralData;

import java.util.List;

/**
 * 消息适配器
 */
public class NewsAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	List<IntegralData> list = null;
	private Activity activity;
	private ImageDownLoader mImageDownLoader = null;
	GridView grid = null;
	Button top = null;
	/**
	 * First visible position recorded when scrolling last stopped, compared in onScroll to set the
	 * top button's visibility.
	 */
	int lastNum = 0;
	private boolean isFirstEnter = true;
	/**
	 * Latest visible window from onScroll, reused when scrolling stops since onScrollStateChanged
	 * does not receive it.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;

	public NewsAdapter(Activity activity, List<IntegralData> list, GridView grid, Button top) {
		this.list = list;
		this.activity = activity;
		this.grid = grid;
		this.top = top;
		mImageDownLoader = new ImageDownLoader(activity);
		// The adapter replaces any scroll listener on the grid, so image loading and the top
		// button rely on it staying registered.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.news_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.avatar = (ImageView) convertView.findViewById(R.id.news_list_item_avatar);
			holder.detail = (TextView) convertView.findViewById(R.id.news_list_item_detail);
			holder.time = (TextView) convertView.findViewById(R.id.news_list_item_time);
			holder.name = (TextView) convertView.findViewById(R.id.news_list_item_name);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = list.get(position).getName();
		String action = list.get(position).getAction();

		// Three actions are recognised; for any other action the detail text is left unchanged, so
		// a recycled cell keeps its earlier text.
		if (action.equals("integral")) {
			holder.detail.setText(" 给你打了" + list.get(position).getIntegral() + "分，赶快去ta主页看看吧！");
		} else if (action.equals("discuss")) {
			holder.detail.setText(name + "评论了你的发型");
		} else if (action.equals("repley")) {
			holder.detail.setText(name + "回复了你的评论");
		}
		holder.time.setText(UtilTool.getTime(list.get(position).getTime()));
		holder.name.setText(list.get(position).getName());
		String url = list.get(position).getAvatar();
		// An empty URL shows the quan_2 drawable and starts no download.
		if (!url.equals("")) {
			holder.avatar.setTag(url);
			bitmapset(holder.avatar, url);
		} else {
			holder.avatar.setImageResource(R.drawable.quan_2);
		}
		// Replaced on every bind with the same action, selecting the first cell.
		top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				grid.setSelection(0);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar = null;
		TextView detail = null;
		TextView time = null;
		TextView name = null;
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
			// The window can extend past the list, so indexes at or beyond len are skipped.
			for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
				if (len > i) {
					String mImageUrl = list.get(i).getAvatar();
					if (!mImageUrl.equals("")) {
						// The view is looked up before the download and captured; null when no
						// visible cell carries the tag, in which case the callback does nothing.
						final ImageView mImageView = (ImageView) grid.findViewWithTag(mImageUrl);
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
		// 下载的任务应该由onScrollStateChanged里调用，但首次进入程序时onScrollStateChanged并不会调用，
		// 因此在这里为首次进入程序开启下载任务。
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
		// While the stopped position is 10 or less the button is always hidden, overriding the
		// direction check above.
		if (lastNum <= 10) {
			top.setVisibility(View.GONE);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 仅当GridView静止时才去下载图片，GridView滑动时取消所有正在下载的任务
		if (scrollState == SCROLL_STATE_IDLE) {
			showImage(mFirstVisibleItem, mVisibleItemCount);
			// Updated only on idle, so direction is measured from the last resting position.
			lastNum = grid.getFirstVisiblePosition();
		} else {
			// 当GridView滑动时，取消所有的加载任务。
			cancelTask();
		}
	}

	/**
	 * Public, and also called from every non-idle scroll state.
	 */
	public void cancelTask() {
		mImageDownLoader.cancelTask();
	}

}
