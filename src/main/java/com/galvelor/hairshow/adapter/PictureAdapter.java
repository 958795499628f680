/*
 * Base for adapters whose cells hold a picture. getView inflates the subclass layout when there is
 * no view to reuse, lets bind fill the text, then asks picture for the URL and loads it into the
 * img view. Each ImageView is tagged with the URL it expects, so a late load for a recycled cell
 * is ignored.
 */
package com.galvelor.hairshow.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galvelor.hairshow.R;
import com.galvelor.hairshow.asytk.ImageDownLoader;
import com.galvelor.hairshow.util.UtilTool;

import java.util.List;

/**
 * 图片适配器: items shown as cells with a picture that loads straight from getView. Subclasses name
 * the cell layout and fill its other views.
 */
public abstract class PictureAdapter<T> extends BaseAdapter {
	List<T> list = null;
	Activity activity;
	private ImageDownLoader mImageDownLoader = null;
	private int layout, img;

	/** layout is the cell, img the id of its picture. */
	PictureAdapter(Activity activity, List<T> list, int layout, int img) {
		this.list = list;
		this.activity = activity;
		this.layout = layout;
		this.img = img;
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

	/** The picture URL of an item. */
	abstract String picture(T item);

	/** Fills a cell's other views. */
	abstract void bind(View cell, T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(activity, layout, null);
		// bind runs on every call, so a subclass must overwrite every view it touches on a reused
		// cell.
		bind(convertView, list.get(position));
		ImageView image = (ImageView) convertView.findViewById(img);
		// picture must not return null, because equals is called on the result.
		String url = picture(list.get(position));
		// An empty picture URL shows the placeholder drawable.
		if (!url.equals("")) {
			loadingimg(image, url);
		} else {
			// The empty URL is tagged as well, so an earlier pending load for this reused view no
			// longer matches and is dropped.
			image.setTag(url);
			image.setImageResource(R.drawable.qzhenx);
		}
		return convertView;
	}

	/**
	 * The view is tagged with its URL, so a picture arriving after the cell was reused is
	 * dropped.
	 */
	private void loadingimg(final ImageView mImageView, String mImageUrl) {
		mImageView.setTag(mImageUrl);
		// The view is cleared to transparent first, so a reused cell does not show the previous
		// item's picture while its own loads.
		mImageView.setImageResource(R.color.touming);
		Bitmap bitmap = mImageDownLoader.downloadImage(mImageUrl,
				new ImageDownLoader.onImageLoaderListener() {
					@Override
					public void onImageLoader(Bitmap bitmap, String url) {
						if (bitmap != null && url.equals(mImageView.getTag())) {
							mImageView.setAnimation(UtilTool.getanimation());
							mImageView.setImageBitmap(bitmap);
						}
					}
				});
		// A bitmap returned at once is set without the fade animation; only the listener path adds
		// it.
		if (bitmap != null)
			mImageView.setImageBitmap(bitmap);
	}
}
