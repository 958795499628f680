package com.galvelor.hairshow.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvelor.hairshow.R;
import com.galvelor.hairshow.asytk.ImageDownLoader;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.vo.RankData;

import java.util.List;

/**
 * 排行榜适配器: one cell per board, its picture and title. Pictures load straight from getView.
 */
public class RankAdapter extends BaseAdapter {
	List<RankData> list = null;
	private Activity activity;
	private ImageDownLoader mImageDownLoader = null;

	public RankAdapter(Activity activity, List<RankData> list) {
		this.list = list;
		this.activity = activity;
		mImageDownLoader = new ImageDownLoader(activity);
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
		ImageView img = null;
		TextView title = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.rank_grid_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.img = (ImageView) convertView.findViewById(R.id.rank_grid_item_img);
			holder.title = (TextView) convertView.findViewById(R.id.rank_grid_item_title);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RankData rd = list.get(position);
		holder.title.setText(rd.getTitle());
		String url = rd.getPic();
		// An empty picture URL shows the placeholder drawable.
		if (!url.equals("")) {
			loadingimg(holder.img, url);
		} else {
			holder.img.setTag(url);
			holder.img.setImageResource(R.drawable.qzhenx);
		}
		return convertView;
	}

	/**
	 * The view is tagged with its URL, so a picture arriving after the cell was reused for
	 * another board is dropped.
	 */
	private void loadingimg(ImageView mImageView, String mImageUrl) {
		final ImageView temp = mImageView;
		temp.setTag(mImageUrl);
		temp.setImageResource(R.color.touming);
		Bitmap bitmap = mImageDownLoader.downloadImage(mImageUrl,
				new ImageDownLoader.onImageLoaderListener() {
					@Override
					public void onImageLoader(Bitmap bitmap, String url) {
						if (bitmap != null && url.equals(temp.getTag())) {
							temp.setAnimation(UtilTool.getanimation());
							temp.setImageBitmap(bitmap);
						}
					}
				});
		if (bitmap != null)
			temp.setImageBitmap(bitmap);
	}
}
