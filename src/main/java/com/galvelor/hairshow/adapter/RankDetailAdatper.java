/*
 * Fills ranking rows from a list of PengData, with type choosing both the layout and how the row
 * text is written. Every row tags its image with the small picture URL before loading, and
 * loadingimg compares that tag with the delivered URL so a late download reaches only a view that
 * still wants it.
 */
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
import com.galvelor.hairshow.vo.PengData;

import java.util.List;

public class RankDetailAdatper extends BaseAdapter{
    List<PengData> list = null;
	private Activity activity;
	/**
	 * Any value other than 1 inflates the second layout; a value other than 1 or 2 sets no text.
	 */
	int type=1;
	
	private ImageDownLoader  mImageDownLoader=null;
	
	//type 1: grid with crowns, numbered from 2; type 2: titles numbered from 10
	public RankDetailAdatper(Activity activity,List<PengData> list,int type){
		this.list=list;
		this.activity=activity;
		this.type=type;
		mImageDownLoader=new ImageDownLoader(activity);   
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
		ImageView img = null,guan=null;
		TextView title=null,name=null;
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Only type 1 looks up the crown view, so guan stays null for other types and is
			// touched below only under type 1.
			if(type==1){
			convertView = View.inflate(activity, R.layout.rankdetail_grid_item,
					null);}
			else {
		    convertView = View.inflate(activity, R.layout.rankdetail_grid_item2,
					null);
			}
			holder = new ViewHolder();
			convertView.setTag(holder);
			if(type==1){
			holder.guan=(ImageView) convertView.findViewById(R.id.rankdetail_grid_item_guan);
			}
			holder.img = (ImageView) convertView
					.findViewById(R.id.rankdetail_grid_item_img);
			holder.title=(TextView) convertView.findViewById(R.id.rankdetail_grid_item_title);
			holder.name=(TextView) convertView.findViewById(R.id.rankdetail_grid_item_name);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(type==1){
			// Position 0 shows yg2x and position 1 tg2x; later rows hide the crown, which matters
			// because a recycled view may still be showing one.
			if(position==0){
				holder.guan.setVisibility(View.VISIBLE);
				holder.guan.setImageResource(R.drawable.yg2x);
			}else if (position==1) {
				holder.guan.setVisibility(View.VISIBLE);
				holder.guan.setImageResource(R.drawable.tg2x);
			}else {
				holder.guan.setVisibility(View.GONE);
			}
			// Position 0 is labelled " 2." and position 5 " 7."; under type 2 position 0 becomes "
			// 10.".
			holder.name.setText(" "+(position+2)+"."+list.get(position).getUsername());
			holder.title.setText(" "+list.get(position).getTitle());
		}else if (type==2) {
			holder.title.setText(" "+(position+10)+"."+list.get(position).getTitle());
		}
		
		String url=list.get(position).getSmall();
		// The tag names the picture this row wants now, so a download started for the view's
		// earlier row is dropped. A null or empty small URL shows the placeholder drawable.
		holder.img.setTag(url);
		if(url!=null&&!url.equals("")){
			loadingimg(holder.img, url);
		}else{
			holder.img.setImageResource(R.drawable.qzhenx);
		}
		return convertView;
	}
	
	/**
	 * A bitmap returned at once is set directly. A downloaded one is set with an animation when it
	 * arrives, if the view still wants that picture.
	 */
	private void loadingimg(final ImageView mImageView, String mImageUrl) {
		Bitmap bitmap = mImageDownLoader.downloadImage(mImageUrl,
				new ImageDownLoader.onImageLoaderListener() {
					@Override
					public void onImageLoader(Bitmap bitmap, String url) {
						if (mImageView != null && bitmap != null && url.equals(mImageView.getTag())) {
							mImageView.setAnimation(UtilTool.getanimation());
							mImageView.setImageBitmap(bitmap);
						}
					}
				});
		// A bitmap returned at once is set without the animation used for downloads.
		if (bitmap != null&&mImageUrl!=null)
			mImageView.setImageBitmap(bitmap);
	}
}
