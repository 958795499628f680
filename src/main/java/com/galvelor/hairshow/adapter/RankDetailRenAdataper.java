/*
 * Lists the people of a popularity ranking in a ListView that this adapter also listens to. Row
 * views are kept in a ViewHolder stored as the row's tag, and getView draws avatars only from the
 * ImageDownLoader cache. onScroll saves the visible range in mFirstVisibleItem and
 * mVisibleItemCount; the first call with visible rows and every return to rest hand that range to
 * showImage, which queues the missing avatars and draws each into the row found by its URL tag.
 * Any scrolling cancels this adapter's pending downloads.
 */
package com.galvelor.hairshow.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvelor.hairshow.R;
import com.galvelor.hairshow.asytk.ImageDownLoader;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.vo.RankData;

import java.util.List;

//人气榜排名
public class RankDetailRenAdataper extends BaseAdapter implements AbsListView.OnScrollListener {
	/**
	 * One row per ranked person: place, avatar, name, score and number of works. The adapter is
	 * also the list's scroll listener: getView reads only the cache, and avatars download when the
	 * list is idle or on the first scroll with visible rows.
	 */
	List<RankData> list = null;
	ListView listView = null;
	private Activity activity;
	private ImageDownLoader mImageDownLoader = null;
	private boolean isFirstEnter = true;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;

	public RankDetailRenAdataper(Activity activity, List<RankData> list, ListView listView) {
		this.list = list;
		this.activity = activity;
		this.listView = listView;
		mImageDownLoader = new ImageDownLoader(activity);
		listView.setOnScrollListener(this);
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

	/**
	 * A row's views, found once at inflation and then read from the row's tag, so recycled rows
	 * skip findViewById.
	 */
	static class ViewHolder {
		ImageView avatar = null;
		TextView num = null, name = null, score = null, works = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.rankdetailren_list_item, null);
			holder = new ViewHolder();
			// Tagging the row before filling the holder is harmless, since the tag is this same
			// object.
			convertView.setTag(holder);
			holder.num = (TextView) convertView.findViewById(R.id.rankdetailren_list_item_num);
			holder.avatar = (ImageView) convertView.findViewById(R.id.rankdetailren_list_item_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.rankdetailren_list_item_name);
			holder.score = (TextView) convertView.findViewById(R.id.rankdetailren_list_item_score);
			holder.works = (TextView) convertView.findViewById(R.id.rankdetailren_list_item_works);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RankData rd = list.get(position);
		// Places count from 1.
		holder.num.setText((position + 1) + "");
		holder.name.setText(rd.getUsername());
		holder.score.setText("热度:" + rd.getAll_score());
		holder.works.setText("作品:" + rd.getAll_faxings());

		String url = rd.getAvatar();
		// Tagged with its URL so that showImage can find the view with findViewWithTag.
		holder.avatar.setTag(url);
		if (!url.equals("")) {
			bitmapset(holder.avatar, url);
		} else {
			// With no avatar the row shows the qzhenx drawable instead of the transparent colour
			// used while a download is pending.
			holder.avatar.setImageResource(R.drawable.qzhenx);
		}
		return convertView;
	}

	private void bitmapset(ImageView imageView, String url) {
		// Same key rule as ImageDownLoader.downloadImage, non-word characters removed, so this
		// lookup finds what a download stored.
		Bitmap bitmap = mImageDownLoader.showCacheBitmap(url.replaceAll("[^\\w]", ""));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.color.touming);
		}
	}

	private void showImage(int firstVisibleItem, int visibleItemCount) {
		if (list == null) {
			return;
		}
		int len = list.size();
		// E.g. 4 and 6 visit rows 4 to 9; a row at or past list.size() is skipped.
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
			if (len > i) {
				String mImageUrl = list.get(i).getAvatar();
				if (mImageUrl.equals("")) {
					continue;
				}
				// Looked up before the download; a row off screen gives null and its avatar is
				// only cached for the next getView. Rows sharing one URL share the tag, and only
				// the first one found is drawn.
				final ImageView mImageView = (ImageView) listView.findViewWithTag(mImageUrl);
				// An avatar already cached comes back as the return value without the listener
				// being called; the value is ignored because getView drew it.
				mImageDownLoader.downloadImage(mImageUrl,
						new ImageDownLoader.onImageLoaderListener() {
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

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		// No idle state change happens before the first scroll, so the first pass with visible
		// rows loads the initial avatars here.
		if (isFirstEnter && visibleItemCount > 0) {
			showImage(mFirstVisibleItem, mVisibleItemCount);
			isFirstEnter = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 仅当ListView静止时才去下载图片，ListView滑动时取消所有正在下载的任务
		if (scrollState == SCROLL_STATE_IDLE) {
			// Uses the range saved by the last onScroll, since this callback gets no positions.
			showImage(mFirstVisibleItem, mVisibleItemCount);
		} else {
			// Touch scrolling and flinging both cancel; missing avatars are queued again at the
			// next rest.
			cancelTask();
		}
	}

	/**
	 * Cancels every download this adapter's loader has queued; onScrollStateChanged calls it on
	 * each scroll start.
	 */
	public void cancelTask() {
		mImageDownLoader.cancelTask();
	}
}
