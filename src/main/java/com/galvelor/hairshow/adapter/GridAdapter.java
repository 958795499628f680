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
import com.galvelor.hairshow.vo.BussinessData;

import java.util.List;

/**
 * 商品大图适配器: the product list as a grid (ListAdapter shows it as a list with its own row
 * layout holding the same ids). ClassifityData handles clicks and scrolling.
 */
public class GridAdapter extends BaseAdapter {
	private List<BussinessData> list = null;
	private Activity activity;
	private ImageDownLoader mImageDownLoader = null;
	private int layout;

	public GridAdapter(Activity activity, List<BussinessData> list) {
		this(activity, list, R.layout.classifitydata_grid_item);
	}

	GridAdapter(Activity activity, List<BussinessData> list, int layout) {
		this.layout = layout;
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
		TextView title = null, now = null, origin = null, discount = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, layout, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.img = (ImageView) convertView.findViewById(R.id.classifitydata_item_img);
			holder.title = (TextView) convertView.findViewById(R.id.classifitydata_item_title);
			holder.now = (TextView) convertView.findViewById(R.id.classifitydata_item_now);
			holder.origin = (TextView) convertView.findViewById(R.id.classifitydata_item_origin);
			holder.discount = (TextView) convertView.findViewById(R.id.classifitydata_item_discount);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BussinessData bd = list.get(position);
		holder.title.setText(bd.getTitle());
		holder.now.setText("¥" + bd.getNow_price());
		holder.origin.setText("原价¥" + bd.getOrigin_price());
		holder.discount.setText(bd.getDiscount() + "折");
		String url = bd.getPic_url();
		if (!url.equals("")) {
			loadingimg(holder.img, url);
		} else {
			holder.img.setTag(url);
			holder.img.setImageResource(R.drawable.qzhenx);
		}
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
