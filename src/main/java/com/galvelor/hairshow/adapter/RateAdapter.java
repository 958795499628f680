/*
 * Lists rating records, each row with a name, a "分数:" score line, a formatted time and an avatar,
 * and drives avatar loading and a back-to-top button from the list's scroll events. getView shows
 * only avatars already in the loader's cache and tags each view with its URL; downloads start from
 * showImage, once on the first onScroll with visible rows and again whenever scrolling stops, and
 * find their views by that tag. Any scroll movement cancels pending downloads.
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
import com.galvelor.hairshow.vo.PengData;

import java.util.List;

//评分记录
public class RateAdapter extends BaseAdapter implements AbsListView.OnScrollListener{
    List<PengData> list=null;
    ListView listView=null;
    Button top=null;
	private Activity activity;
	
	private ImageDownLoader  mImageDownLoader=null;
	/**
	 * lastNum is the first visible position recorded when scrolling last came to rest.
	 */
	int lastNum=0;

	public RateAdapter(Activity activity,List<PengData> list,ListView listView,Button top){
		this.list=list;
		this.activity=activity;
		this.listView=listView;
		this.top=top;
		mImageDownLoader=new ImageDownLoader(activity);   
		// Registering here replaces any scroll listener the list already had.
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

	static class ViewHolder {
		ImageView avatar = null;
		TextView score=null,time=null,name=null;
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.pengrate_list,
					null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.avatar = (ImageView) convertView.findViewById(R.id.pengrate_list_head);
			holder.score=(TextView) convertView.findViewById(R.id.pengrate_list_score);
			holder.time=(TextView) convertView.findViewById(R.id.pengrate_list_time);
			holder.name=(TextView) convertView.findViewById(R.id.pengrate_list_name);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		PengData pd=list.get(position);
		holder.name.setText(pd.getUsername());
		holder.score.setText("分数:"+pd.getComment());
		holder.time.setText(UtilTool.getTime(pd.getmTime()));
		
		final String url=pd.getAvatar();
		// An empty avatar URL shows the placeholder drawable and leaves the loader alone.
		if(!url.equals("")){
			holder.avatar.setTag(url);
			bitmapset(holder.avatar, url);
		}else{
			holder.avatar.setImageResource(R.drawable.qzhenx);
		}
		// The button's listener is set again on each bind; a tap jumps to row 0 and hides the
		// button.
		top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setSelection(0);
				top.setVisibility(View.GONE);
			}
		});
		
		return convertView;
	}
	
	private void bitmapset(ImageView imageView, String url) {
		// The cache is keyed by the URL with every non-word character removed, so "a/b.c" looks up
		// "abc".
		Bitmap bitmap = mImageDownLoader.showCacheBitmap(url.replaceAll("[^\\w]", ""));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// Without a cached bitmap the view shows the touming color until showImage delivers
			// the download.
			imageView.setImageResource(R.color.touming);
		}
	}
	/**
	 * Visits positions from firstVisibleItem for visibleItemCount rows, skipping any past the
	 * list's end; first 3 with count 4 visits 3 to 6.
	 */
	private void showImage(int firstVisibleItem, int visibleItemCount) {
		if (list!= null) {
			int len = list.size();
			for (int i = firstVisibleItem; i < firstVisibleItem
					+ visibleItemCount; i++) {
				if (len > i) {

					final String mImageUrl = list.get(i).getAvatar();
					if(!mImageUrl.equals("")){
						// If no visible view carries this URL as its tag, mImageView is null and
						// the callback sets nothing.
						final ImageView mImageView = (ImageView) listView
							.findViewWithTag(mImageUrl);
					mImageDownLoader.downloadImage(mImageUrl,
							new ImageDownLoader.onImageLoaderListener() {
								@Override
								public void onImageLoader(Bitmap bitmap,
										String url) {
									if (mImageView != null && bitmap != null) {
										mImageView.setAnimation(UtilTool.getanimation());
										mImageView.setImageBitmap(bitmap);
									}
								}
							});
				}
			}
		}}

	}
	
	/**
	 * isFirstEnter lets the first onScroll with visible rows load images, because no idle state
	 * change arrives before the user scrolls.
	 */
	private boolean isFirstEnter = true;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		if (isFirstEnter && visibleItemCount > 0) {
			showImage(mFirstVisibleItem, mVisibleItemCount);
			isFirstEnter = false;
		}
		
		// With lastNum 10, a first visible position of 8 shows the button and 12 hides it.
		if(listView.getFirstVisiblePosition()-lastNum>0){
			top.setVisibility(View.GONE);
		}else if (listView.getFirstVisiblePosition()-lastNum<0) {
			top.setVisibility(View.VISIBLE);
		}
		// While the last resting position is 4 or less the button stays hidden whatever the
		// direction.
		if(lastNum<=4){
			top.setVisibility(View.GONE);
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 仅当ListView静止时才去下载图片，ListView滑动时取消所有正在下载的任务
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			showImage(mFirstVisibleItem, mVisibleItemCount);
			// Saving the resting position gives onScroll its reference point for the next scroll.
			lastNum = listView.getFirstVisiblePosition();
		} else {
			cancelTask();
		}
	}
	public void cancelTask() {
		mImageDownLoader.cancelTask();
	}
	
}
