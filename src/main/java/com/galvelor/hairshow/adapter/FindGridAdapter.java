package com.galvelor.hairshow.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvelor.hairshow.ClassifityData;
import com.galvelor.hairshow.R;
import com.galvelor.hairshow.asytk.ImageDownLoader;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.vo.Classifty;

import java.util.List;

/**
 * 发现子分类适配器: one cell per leaf category, its picture and title. FindListAdapter sets no
 * item listener on this grid, so a cell opens ClassifityData itself, as Find does.
 */
public class FindGridAdapter extends BaseAdapter {
	private List<Classifty> list = null;
	private Activity activity;
	private ImageDownLoader mImageDownLoader = null;

	public FindGridAdapter(Activity activity, List<Classifty> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.find_grid_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.img = (ImageView) convertView.findViewById(R.id.find_grid_item_img);
			holder.title = (TextView) convertView.findViewById(R.id.find_grid_item_title);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Classifty cy = list.get(position);
		holder.title.setText(cy.getTitle());
		String url = cy.getPic();
		if (!url.equals("")) {
			loadingimg(holder.img, url);
		} else {
			holder.img.setTag(url);
			holder.img.setImageResource(R.drawable.qzhenx);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same extras as Find's "换一个": the leaf's title and cid with sign "find".
				Intent intent = new Intent(activity, ClassifityData.class);
				intent.putExtra("title", list.get(position).getTitle());
				intent.putExtra("cid", list.get(position).getCid());
				intent.putExtra("sign", "find");
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		return convertView;
	}

	/**
	 * The view is tagged with its URL, so a picture arriving after the cell was reused is
	 * dropped.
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
