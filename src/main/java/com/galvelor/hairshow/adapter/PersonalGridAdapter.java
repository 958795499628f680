/*
 * Shows one group of photos as grid cells, each with its score text and picture, and opens the
 * comment screen when a picture is tapped. With flag 1 each cell also shows a delete icon;
 * confirming its dialog shows the shared progress bar, sends the delete request on a background
 * thread and posts the reply to the handler. The handler removes the photo from the same list the
 * grid reads and refreshes the grid, or shows a failure toast, and hides the progress bar in both
 * cases. Pictures come from the image loader, set at once when it returns a cached bitmap or later
 * through its callback.
 */
package com.galvelor.hairshow.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvelor.hairshow.PengComment;
import com.galvelor.hairshow.R;
import com.galvelor.hairshow.asytk.ImageDownLoader;
import com.galvelor.hairshow.util.HttpPostUtil;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.vo.Info;
import com.galvelor.hairshow.vo.PengData;

import java.util.List;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class PersonalGridAdapter extends BaseAdapter{
    /**
     * The list is held by reference, so removals made by the handler change the caller's list too.
     */
    private List<PengData> data = null;
	private Activity activity;
	
	ProgressBar probar=null;
	int flag=0;
	ImageDownLoader mImageDownLoader=null;
	String avatar,username;
	Info info;

	/**
	 * key is the group label, passed on to the comment screen.
	 */
	public PersonalGridAdapter(Activity activity,List<PengData> data,ProgressBar probar,int flag,Info info,String key){
		this.data=data;
		this.activity=activity;
		this.probar=probar;
		this.flag=flag;
		this.info=info;
		this.key=key;
		mImageDownLoader=new ImageDownLoader(activity);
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

	static class ViewHolder {
		ImageView img = null,delete=null;
		TextView hot_all=null;
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.personal_grid_item,
					null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.img = (ImageView) convertView
					.findViewById(R.id.personal_grid_item_img);
			holder.hot_all=(TextView) convertView.findViewById(R.id.personal_grid_item_fen);
			// The delete view is looked up only when flag is 1, so holder.delete stays null
			// otherwise and is used below only under the same test.
			if(flag==1){
				holder.delete=(ImageView) convertView.findViewById(R.id.personal_grid_item_schu);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final PengData pd=data.get(position);
		holder.hot_all.setText(pd.getIntegralTotal());
		
		final String imgurl=pd.getYuantu();
		// An empty yuantu URL shows the background color and starts no download.
		if(!imgurl.equals("")){
			holder.img.setTag(imgurl);		
			setBitmap(holder.img, imgurl);
		}else{
			holder.img.setImageResource(R.color.color_bg);
		}
		
		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comment screen is started for a result with request code 3 and receives the
				// photo id, the group key, flag 30 and the cell position.
				Intent intent=new Intent(activity,PengComment.class);
				intent.putExtra("eid", pd.getEid());
				intent.putExtra("key", key);
				intent.putExtra("flag", 30);
				intent.putExtra("postion", position);
				activity.startActivityForResult(intent, 3);
				activity.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		
	if(flag==1){
		holder.delete.setVisibility(View.VISIBLE);
				
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(activity)
				.setIcon(R.drawable.icon114)
				.setTitle("确定要删除此照片吗？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {	
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						probar.setVisibility(View.VISIBLE);
						// The request runs off the UI thread. The reply travels with the photo in
						// the message, and the handler applies it on the thread that built this
						// adapter.
						new Thread(){
							public void run() {
								// The query carries the photo id, admin=1, channel, version name,
								// user id, oid twice and uid; below it is signed by passing it
								// with the app key appended through UtilTool.encryptionUrl, and
								// spaces become %20.
								String url =HttpUrl.deleteshare+pd.getEid()+"&admin=1"+HttpUrl.appcookie1+UtilTool.getInfo(activity).getChannel()+HttpUrl.appcookie2+UtilTool.getInfo(activity).getVersonname()+HttpUrl.appcookie3+
								UtilTool.getUserid(activity)+HttpUrl.appcookie4+UtilTool.getInfo(activity).getOid()+HttpUrl.appcookie5+UtilTool.getInfo(activity).getOid()+
								HttpUrl.appcookie6+UtilTool.getUserInfo(activity).getUid();
								final String path =(HttpUrl.common+url+"&sign="+UtilTool.encryptionUrl(url+HttpUrl.appKey)).replaceAll(" ", "%20");
							    String respon=HttpPostUtil.GetIntegralTotal(path);
							    Message msg=handler.obtainMessage();
							    // The message carries this photo and its reply, and the handler
							    // removes that photo wherever earlier deletes have moved it.
							    msg.obj=new Object[]{pd, respon};
							    handler.sendMessage(msg);
							}}.start();
							}	
				}).create().show();	
			}
		});
	
		}
		return convertView;
	}
	String key;
	/**
	 * The handler is bound to the looper of the thread that constructs the adapter, so the list
	 * change and view updates run there and not on the request thread.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Object[] sent=(Object[]) msg.obj;
			// A null result from JsonRespon counts as failure; otherwise the photo is removed by
			// object rather than by index.
			JSONObject json=UtilTool.JsonRespon(activity, (String) sent[1]);
			if(json!=null){
			
			data.remove(sent[0]);
			notifyDataSetChanged();
		
			}else{
				Toast.makeText(activity, "请求失败，稍后再请求！", Toast.LENGTH_SHORT).show();
			}
			probar.setVisibility(View.GONE);
		};
	};
	
	/**
	 * A bitmap the loader returns at once is set directly; otherwise the listener sets the later
	 * one on the same view when it is non-null.
	 */
	private void setBitmap(ImageView mImageView, String url) {
		final ImageView temp=mImageView; 
		Bitmap bitmap = mImageDownLoader.downloadImage(url,
				new ImageDownLoader.onImageLoaderListener() {
					@Override
					public void onImageLoader(Bitmap bitmap, String url) {
						if (temp != null && bitmap != null) {
							temp.setImageBitmap(bitmap);
						}
					}
				});
		if (bitmap != null&&temp!=null)
			temp.setImageBitmap(bitmap);
	}
}
