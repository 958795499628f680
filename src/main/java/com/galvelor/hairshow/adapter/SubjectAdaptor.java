/*
 * Binds SubjectData items to list rows and loads their pictures lazily. getView fills the text and
 * category tag and shows only an already cached bitmap. The adaptor is the ListView's scroll
 * listener: onScroll records the visible range, and at idle showImage downloads that range and
 * finds each row by the URL tag set in getView. Any other scroll state cancels downloads, and the
 * same listener shows or hides the top button by scroll direction.
 */
package com.galvelor.hairshow.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvelor.hairshow.R;
import com.galvelor.hairshow.asytk.ImageDownLoader;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.vo.SubjectData;

import java.util.List;

public class SubjectAdaptor extends BaseAdapter implements
		android.widget.AbsListView.OnScrollListener {
	private Activity activity;
	private List<SubjectData> data = null;
	ImageDownLoader mImageDownLoader = null;
	ListView listview = null;
	Button top = null;
	/**
	 * Lets the first onScroll that reports visible rows load their images, because the list first
	 * appears without any scroll-state change that would call showImage.
	 */
	private boolean isFirstEnter = true;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	/**
	 * First visible position saved when scrolling last went idle; onScroll compares against it to
	 * tell scroll direction.
	 */
	int lastNum = 0;

	public SubjectAdaptor(Activity activity, List<SubjectData> data,
			ListView listview, Button top) {
		super();
		this.data = data;
		this.activity = activity;
		this.listview = listview;
		this.top = top;
		mImageDownLoader = new ImageDownLoader(activity);
		listview.setOnScrollListener(this);
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row keeps its ViewHolder as its tag, so the findViewById lookups run only
		// once per inflated view.
		if (null == convertView) {
			convertView = View
					.inflate(activity, R.layout.subject_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.img = (ImageView) convertView
					.findViewById(R.id.subject_list_image);
			holder.name = (TextView) convertView
					.findViewById(R.id.subject_list_name);
			holder.title = (TextView) convertView
					.findViewById(R.id.subject_list_title);
			holder.detail = (TextView) convertView
					.findViewById(R.id.subject_list_detail);
			holder.time = (TextView) convertView
					.findViewById(R.id.subject_list_time);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SubjectData zt = data.get(position);
		String title = zt.getTitle();
		String image = zt.getImage();
		String time = zt.getAddtime();
		String categroy = zt.getCategroy();
		String detail = zt.getDetail_des();
		holder.time.setText(time);
		holder.title.setText(title);
		holder.detail.setText(detail);
		// Category codes "1" to "5" each select a background drawable and label text for the name
		// view.
		if (categroy.equals("1")) {
			holder.name.setBackgroundResource(R.drawable.topic_btn_tag_blue2x);
			holder.name.setText("  今日话题");
		} else if (categroy.equals("2")) {
			holder.name.setBackgroundResource(R.drawable.topic_btn_tag_mint2x);
			holder.name.setText("  美丽特卖");
		} else if (categroy.equals("3")) {
			holder.name.setBackgroundResource(R.drawable.topic_btn_tag_peach2x);
			holder.name.setText("  美发神技");
		} else if (categroy.equals("4")) {
			holder.name.setBackgroundResource(R.drawable.topic_btn_tag_green2x);
			holder.name.setText("  靓发咨询");
		} else if (categroy.equals("5")) {
			holder.name.setBackgroundResource(R.drawable.topic_btn_tag_red2x);
			holder.name.setText("    星沙龙");
		}
		// image must not be null. Tagging the ImageView with its URL lets showImage find it later
		// with findViewWithTag; a row without an image clears the tag and picture a recycled view
		// may still carry.
		holder.img.setTag(image);
		if (!image.equals("")) {
			bitmapset(holder.img, image);
		} else {
			holder.img.setImageResource(R.color.color_bg);
		}
		return convertView;
	}

	private void bitmapset(ImageView imageView, String url) {
		Bitmap bitmap = mImageDownLoader.showCacheBitmap(url.replaceAll(
				"[^\\w]", ""));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.color.color_bg);
		}
	}

	/**
	 * 下载图片
	 * 
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 */
	private void showImage(int firstVisibleItem, int visibleItemCount) {
		if (data == null) {
			return;
		}
		int len = data.size();
		// Covers positions first to first+count-1; len > i skips positions past the data, and rows
		// with an empty URL have nothing to fetch.
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
			if (len > i) {
				String mImageUrl = data.get(i).getImage();
				if (mImageUrl.equals("")) {
					continue;
				}
				// Null when no row now on screen carries this URL as its tag; the callback then
				// drops the bitmap.
				final ImageView mImageView = (ImageView) listview
						.findViewWithTag(mImageUrl);

				mImageDownLoader.downloadImage(mImageUrl,
						new ImageDownLoader.onImageLoaderListener() {

							@Override
							public void onImageLoader(Bitmap bitmap, String url) {
								if (mImageView != null && bitmap != null) {
									mImageView
											.setAnimation(UtilTool
													.getanimation());
									mImageView.setImageBitmap(bitmap);
								}
							}
						});
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;

		if (isFirstEnter && visibleItemCount > 0) {
			showImage(mFirstVisibleItem, mVisibleItemCount);
			isFirstEnter = false;
		}
		// A first visible position below the last idle one shows the button, and one above it
		// hides it; e.g. lastNum 20 and position 15 shows it, but while lastNum is 8 or less it
		// stays hidden.
		if (listview.getFirstVisiblePosition() - lastNum > 0) {
			top.setVisibility(View.GONE);
		} else if (listview.getFirstVisiblePosition() - lastNum < 0) {
			top.setVisibility(View.VISIBLE);
		}
		if (lastNum <= 8) {
			top.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Downloads run only once scrolling stops, for the range saved by onScroll, and lastNum
		// takes the resting position; touch scrolling or a fling cancels pending downloads.
		if (scrollState == SCROLL_STATE_IDLE) {
			showImage(mFirstVisibleItem, mVisibleItemCount);
			lastNum = listview.getFirstVisiblePosition();
		} else {
			cancelTask();
		}
	}

	/**
	 * 取消下载
	 */
	public void cancelTask() {
		mImageDownLoader.cancelTask();
	}

	static class ViewHolder {
		ImageView img = null;
		TextView title = null;
		TextView detail = null;
		TextView name = null;
		TextView time = null;
		String imgurl = null;
	}
}
