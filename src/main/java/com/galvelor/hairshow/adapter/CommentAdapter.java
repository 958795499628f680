/*
 * Binds a list of PengData comments to rows of the pengcomment_list layout, showing name, comment
 * text, time and avatar. getView reuses rows through a ViewHolder kept as the row's tag and hands
 * avatar loading to setBitmap, which asks an ImageDownLoader for the picture. The avatar's own tag
 * holds the URL the row currently shows, so a download that finishes after the row is reused is
 * ignored. Tapping an avatar opens the Personal screen for that comment's uid.
 */
package com.galvelor.hairshow.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvelor.hairshow.Personal;
import com.galvelor.hairshow.R;
import com.galvelor.hairshow.asytk.ImageDownLoader;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.vo.PengData;

import java.util.List;

/**
 * 评论适配器
 */
public class CommentAdapter extends BaseAdapter {
	List<PengData> list = null;
	private Activity activity;
	private ImageDownLoader mImageDownLoader = null;

	public CommentAdapter(Activity activity, List<PengData> list) {
		this.list = list;
		this.activity = activity;
		mImageDownLoader = new ImageDownLoader(activity);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView's unchecked list.get is only reached while a
		// list exists.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflation and findViewById run only for a new row; recycled rows take their views
			// from the holder stored in the tag.
			convertView = View.inflate(activity, R.layout.pengcomment_list, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.avatar = (ImageView) convertView.findViewById(R.id.pengcomment_list_head);
			holder.detail = (TextView) convertView.findViewById(R.id.pengcomment_list_comment);
			holder.time = (TextView) convertView.findViewById(R.id.pengcomment_list_time);
			holder.name = (TextView) convertView.findViewById(R.id.pengcomment_list_name);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PengData pd = list.get(position);
		holder.name.setText(pd.getUsername());
		holder.detail.setText(pd.getComment());
		String time = pd.getmTime();
		// A time equal to the literal 1分钟前 is kept as it is; every other value goes through
		// UtilTool.getTime before display.
		if(time.equals("1分钟前")){
			time = "1分钟前";
		}else{
			time = UtilTool.getTime(time);
		}
		holder.time.setText(time);
		String url = pd.getAvatar();
		// The row may be recycled: the tag names the avatar it shows now, so a late one is dropped.
		holder.avatar.setTag(url);
		// An empty URL shows the default drawable and starts no download.
		if (!url.equals("")) {
			setBitmap(holder.avatar, url);
		} else {
			holder.avatar.setImageResource(R.drawable.qzhenx);
		}
		// The listener is set again on every bind, so a recycled row opens the user of the comment
		// it shows now, read from the list at click time.
		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (list != null) {
					String uid = list.get(position).getUid();
					Intent intent = new Intent(activity, Personal.class);
					intent.putExtra("uid", uid);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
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

	/**
	 * A non-null bitmap returned by downloadImage is shown at once. Until then the default drawable
	 * is shown, and the listener shows a bitmap that arrives later if the row still shows its url.
	 * Both paths skip null bitmaps.
	 */
	private void setBitmap(final ImageView img, String url) {
		// The default drawable is set first so a reused row never keeps the previous comment's
		// avatar while the new one loads.
		img.setImageResource(R.drawable.qzhenx);
		Bitmap bitmap = mImageDownLoader.downloadImage(url, new ImageDownLoader.onImageLoaderListener() {

			@Override
			public void onImageLoader(Bitmap bitmap, String url) {
				if (img != null && bitmap != null && url.equals(img.getTag())) {
					img.setImageBitmap(bitmap);
				}
			}
		});
		if (bitmap != null && img != null) {
			img.setImageBitmap(bitmap);
		}
	}

}
