/*
 * Binds a list of PengData posts to rows of a ListView and loads their images lazily as the list
 * scrolls. getView fills each recycled row from its holder and shows only cached bitmaps. It also
 * wires click listeners that open other screens or a per-row score popup. showImage is driven by
 * the scroll callbacks: it starts downloads for the visible range and fills the views it finds by
 * their URL tag. A score picked in the popup is sent on a background thread, and the handler,
 * running on the thread that built the adapter, updates the row's total and rater list and
 * redraws. The adapter registers itself as the list's scroll listener, which also shows or hides
 * the back-to-top button.
 */
package com.galvelor.hairshow.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galvelor.hairshow.HuaTiList;
import com.galvelor.hairshow.Login;
import com.galvelor.hairshow.PengComment;
import com.galvelor.hairshow.PengRate;
import com.galvelor.hairshow.Personal;
import com.galvelor.hairshow.R;
import com.galvelor.hairshow.asytk.ImageDownLoader;
import com.galvelor.hairshow.asytk.ImageDownLoader.onImageLoaderListener;
import com.galvelor.hairshow.util.HttpPostUtil;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.vo.IntegralData;
import com.galvelor.hairshow.vo.PengData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for the non-static Handler subclass declared below as a field.
 */
@SuppressLint("HandlerLeak")
public class PengAdapter extends BaseAdapter implements OnScrollListener{
	
	/**
	 * Backing list, held by reference; the handler changes its entries in place, and getCount
	 * returns 0 while it is null.
	 */
	private List<PengData> data = null;
	private Activity activity;
	/**
	 * Created anew on each click of a row's score button; popThread dismisses whichever popup was
	 * created last.
	 */
	PopupWindow popupWindow = null;
	/**
	 * These five fields point at the score buttons inside the popup view of the row bound most
	 * recently by getView, and PopupItemsListener attaches that row's listeners through them right
	 * after.
	 */
	ImageView img1 = null;
	ImageView img2 = null;
	ImageView img3 = null;
	ImageView img4 = null;
	ImageView img5 = null;
	float density ;
	/**
	 * Back-to-top button owned by the host screen; onScroll shows or hides it, and its click jumps
	 * to row 0.
	 */
	Button top = null;
	/**
	 * Shown while a score request runs and hidden again by the handler once the response arrives.
	 */
	ProgressBar probar = null;
	/**
	 * Passed through unchanged as the "flag" extra when a post is opened in PengComment.
	 */
	int flag = 0;
	/**
	 * Stays true until the first onScroll with visible rows, which performs the initial image load
	 * because no idle scroll state arrives before the user scrolls.
	 */
	private boolean isFirstEnter = true;
	/**
	 * Last visible range reported by onScroll, reused when scrolling settles.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	/**
	 * Selects which image URL a row shows: 0 or 2 use getSmall, 1 uses getWsmall, and any other
	 * value leaves the row image blank.
	 */
	int pic;
	/**
	 * Shared loader: showCacheBitmap reads bitmaps already fetched, downloadImage fetches new
	 * ones, and cancelTask stops pending work.
	 */
	private ImageDownLoader mImageDownLoader;
	/**
	 * Needs a non-null ListView and Button; registering here replaces any scroll listener the list
	 * already had.
	 */
	public PengAdapter(Activity activity,List<PengData> data, float density,ProgressBar probar,ListView listview,Button top,int flag,int pic) {
		this.data = data;
		this.activity = activity;
		this.density = density;
		this.probar = probar;
		this.top = top;
		this.listview = listview;
		this.flag = flag;
		this.pic = pic;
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

	/**
	 * Fills a row from cached bitmaps only, so it never waits on the network, and anything missing
	 * stays transparent until showImage downloads it. Listeners are reattached on every call
	 * because a recycled row may now stand for another position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows get their holder and a popup layout of their own inflated once; recycled rows
		// reuse both through the tag.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.peng_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.img = (ImageView) convertView.findViewById(R.id.peng_list_item_img);
			holder.head = (ImageView) convertView.findViewById(R.id.peng_list_item_head);
			holder.fenshu = (TextView) convertView.findViewById(R.id.peng_list_item_fenshu);
			holder.huati1 = (TextView) convertView.findViewById(R.id.peng_list_item_huati1);
			holder.huati2 = (TextView) convertView.findViewById(R.id.peng_list_item_huati2);
			holder.huati3 = (TextView) convertView.findViewById(R.id.peng_list_item_huati3);
			holder.title = (TextView) convertView.findViewById(R.id.peng_list_item_title);
			holder.time = (TextView) convertView.findViewById(R.id.peng_list_item_time);
			holder.name = (TextView) convertView.findViewById(R.id.peng_list_item_name);
			holder.equipment = (TextView) convertView.findViewById(R.id.peng_list_item_equipment);
			holder.head1 = (ImageView) convertView.findViewById(R.id.peng_list_item_grid_item_head1);
			holder.head2 = (ImageView) convertView.findViewById(R.id.peng_list_item_grid_item_head2);
			holder.head3 = (ImageView) convertView.findViewById(R.id.peng_list_item_grid_item_head3);
			holder.head4 = (ImageView) convertView.findViewById(R.id.peng_list_item_grid_item_head4);
			holder.head5 = (ImageView) convertView.findViewById(R.id.peng_list_item_grid_item_head5);
			holder.head6 = (ImageView) convertView.findViewById(R.id.peng_list_item_grid_item_head6);
			holder.dafen_img = (ImageView) convertView.findViewById(R.id.peng_list_item_dafen);
			holder.comment = (ImageView) convertView.findViewById(R.id.peng_list_item_pinlun);
			// Inflated per row view, not per popup, so each row keeps its own set of five score
			// buttons.
			holder.view = activity.getLayoutInflater().inflate(R.layout.pop_dafen, null);
			holder.linearmore = (LinearLayout) convertView.findViewById(R.id.peng_list_item_grid_item_more);
			holder.linear = (LinearLayout) convertView.findViewById(R.id.peng_list_item_linear);
			holder.linearhuati =  (LinearLayout) convertView.findViewById(R.id.peng_list_item_time_linear_huati);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// These shared fields now refer to this row's popup buttons, and PopupItemsListener below
		// reads them.
		img1 = (ImageView) holder.view.findViewById(R.id.pop_dafen1);
		img2 = (ImageView) holder.view.findViewById(R.id.pop_dafen2);
		img3 = (ImageView) holder.view.findViewById(R.id.pop_dafen3);
		img4 = (ImageView) holder.view.findViewById(R.id.pop_dafen4);
		img5 = (ImageView) holder.view.findViewById(R.id.pop_dafen5);
		final String title = data.get(position).getTitle();
		final String eid = data.get(position).getEid();
		String time = data.get(position).getmTime();
		String headurl  =  data.get(position).getAvatar();
		String imgurl  =  "";
		// Same pic rule as showImage, so the URL set as a tag here matches the one showImage later
		// looks up.
		if(pic == 2 || pic == 0){
			imgurl  =  data.get(position).getSmall();
		}else if(pic == 1){
			imgurl  =  data.get(position).getWsmall();
		}
		final String totalfen = data.get(position).getIntegralTotal();
		
		
		// Compares the text as sent; "0" gets its own label spacing, and any other string is shown
		// as it is.
		if(totalfen.equals("0")){
			holder.fenshu.setText("热度：0");
		}else{
			holder.fenshu.setText("热度:  " + totalfen);
		}
		
		
		if (!title.equals("")) {// 判断标题是不是为空
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(title);
		} else {
			holder.title.setVisibility(View.GONE);
		}
		holder.title.setText(title);
		holder.name.setText(data.get(position).getUsername());
		holder.time.setText(UtilTool.getTime(time));
		holder.equipment.setText("来自:" + data.get(position).getPlatform());
		
		// Up to three labels are filled, each wrapped in '#'; text is written only for lists of
		// one, two or three entries.
		List<String> listh =  data.get(position).getList2();
		if(listh != null){
			holder.linearhuati.setVisibility(View.VISIBLE);
			// A recycled row may have hidden these for a shorter list.
			holder.huati2.setVisibility(View.VISIBLE);
			holder.huati3.setVisibility(View.VISIBLE);
			int len =  listh.size();
			if(len == 3){
				holder.huati1.setText("#"+listh.get(0)+"#");
				holder.huati2.setText("#"+listh.get(1)+"#");
				holder.huati3.setText("#"+listh.get(2)+"#");
			}else if(len == 2){
				holder.huati1.setText("#"+listh.get(0)+"#");
				holder.huati2.setText("#"+listh.get(1)+"#");
				holder.huati3.setVisibility(View.GONE);
			}else if(len == 1){
				holder.huati1.setText("#"+listh.get(0)+"#");
				holder.huati2.setVisibility(View.GONE);
				holder.huati3.setVisibility(View.GONE);
			}
		}else{
			holder.linearhuati.setVisibility(View.GONE);
		}
		
		// The rater count decides how many of the six avatar slots show; for example, 4 raters
		// shows head1 to head4 and hides head5, head6 and the more panel.
		int len = 0;
		if(data.get(position).getList() == null || data.get(position).getList().size() == 0){
			len = 0;
		}else{
			len = data.get(position).getList().size();
		}
		
		// The more panel appears only for exactly six raters, the cap the handler keeps when it
		// adds a new score.
		switch (len) {
		case 0:
			holder.linear.setVisibility(View.GONE);
			holder.linearmore.setVisibility(View.GONE);
			holder.head1.setVisibility(View.GONE);
			holder.head2.setVisibility(View.GONE);
			holder.head3.setVisibility(View.GONE);
			holder.head4.setVisibility(View.GONE);
			holder.head5.setVisibility(View.GONE);
			holder.head6.setVisibility(View.GONE);
			
			break;
		case 1:
			holder.linear.setVisibility(View.VISIBLE);
			holder.head1.setVisibility(View.VISIBLE);
			holder.linearmore.setVisibility(View.GONE);
			holder.head2.setVisibility(View.GONE);
			holder.head3.setVisibility(View.GONE);
			holder.head4.setVisibility(View.GONE);
			holder.head5.setVisibility(View.GONE);
			holder.head6.setVisibility(View.GONE);
			initdafendata(holder.head1,position,0);
			
			break;
		case 2:
			holder.linear.setVisibility(View.VISIBLE);
			holder.head1.setVisibility(View.VISIBLE);
			holder.head2.setVisibility(View.VISIBLE);
			holder.linearmore.setVisibility(View.GONE);
			holder.head3.setVisibility(View.GONE);
			holder.head4.setVisibility(View.GONE);
			holder.head5.setVisibility(View.GONE);
			holder.head6.setVisibility(View.GONE);
			initdafendata(holder.head1,position,0);
			initdafendata(holder.head2,position,1);
			
			break;
		case 3:
			holder.linear.setVisibility(View.VISIBLE);
			holder.head1.setVisibility(View.VISIBLE);
			holder.head2.setVisibility(View.VISIBLE);
			holder.head3.setVisibility(View.VISIBLE);
			holder.linearmore.setVisibility(View.GONE);
			holder.head4.setVisibility(View.GONE);
			holder.head5.setVisibility(View.GONE);
			holder.head6.setVisibility(View.GONE);
			initdafendata(holder.head1,position,0);
			initdafendata(holder.head2,position,1);
			initdafendata(holder.head3,position,2);
			
			break;
		case 4:
			holder.linear.setVisibility(View.VISIBLE);
			holder.head1.setVisibility(View.VISIBLE);
			holder.head2.setVisibility(View.VISIBLE);
			holder.head3.setVisibility(View.VISIBLE);
			holder.head4.setVisibility(View.VISIBLE);
			holder.linearmore.setVisibility(View.GONE);
			holder.head5.setVisibility(View.GONE);
			holder.head6.setVisibility(View.GONE);
			initdafendata(holder.head1,position,0);
			initdafendata(holder.head2,position,1);
			initdafendata(holder.head3,position,2);
			initdafendata(holder.head4,position,3);
			break;
		case 5:
			holder.linear.setVisibility(View.VISIBLE);
			holder.linearmore.setVisibility(View.GONE);
			holder.head1.setVisibility(View.VISIBLE);
			holder.head2.setVisibility(View.VISIBLE);
			holder.head3.setVisibility(View.VISIBLE);
			holder.head4.setVisibility(View.VISIBLE);
			holder.head5.setVisibility(View.VISIBLE);
			holder.head6.setVisibility(View.GONE);
			initdafendata(holder.head1,position,0);
			initdafendata(holder.head2,position,1);
			initdafendata(holder.head3,position,2);
			initdafendata(holder.head4,position,3);
			initdafendata(holder.head5,position,4);
			
			break;
		case 6:
			holder.linear.setVisibility(View.VISIBLE);
			holder.linearmore.setVisibility(View.VISIBLE);
			holder.head1.setVisibility(View.VISIBLE);
			holder.head2.setVisibility(View.VISIBLE);
			holder.head3.setVisibility(View.VISIBLE);
			holder.head4.setVisibility(View.VISIBLE);
			holder.head5.setVisibility(View.VISIBLE);
			holder.head6.setVisibility(View.VISIBLE);
			initdafendata(holder.head1,position,0);
			initdafendata(holder.head2,position,1);
			initdafendata(holder.head3,position,2);
			initdafendata(holder.head4,position,3);
			initdafendata(holder.head5,position,4);
			initdafendata(holder.head6,position,5);
			
			break;
		}
		
		
		// Tagging with the URL lets showImage find this view with findViewWithTag once the
		// download finishes.
		if(!headurl.equals("")){
			holder.head.setTag(headurl);
			bitmapset(holder.head,headurl);
		}else{
			holder.head.setImageResource(R.drawable.qzhenx);
		}
		
		if(!imgurl.equals("")){
			holder.img.setTag(imgurl);
			bitmapset(holder.img,imgurl);
		}else{
			holder.img.setImageResource(R.color.touming);
		}
		// Listeners are bound even to hidden views, which receive no clicks while gone.
		huati1Listener(holder.huati1,position);
		huati2Listener(holder.huati2,position);
		huati3Listener(holder.huati3,position);
		
		rateheadListener(holder.head1,position,0);
		rateheadListener(holder.head2,position,1);
		rateheadListener(holder.head3,position,2);
		rateheadListener(holder.head4,position,3);
		rateheadListener(holder.head5,position,4);
		rateheadListener(holder.head6,position,5);
		moreListener(holder.linearmore,position);
		imgListener(holder.img,position);
		headListener(holder.head,position);
		dafenListener(holder.dafen_img,holder.view);
		commentListener(holder.comment,position);
		// Binds the score buttons of this row's popup to this row's eid, position and current
		// total.
		PopupItemsListener(eid,position,totalfen,holder.dafen_img);
		
		// The shared top button gets a fresh listener for each row bound; each one does the same
		// thing.
		top.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listview.setSelection(0);
				top.setVisibility(View.GONE);
			}
		});
		return convertView;
	}
	
	private void bitmapset(ImageView imageView, String url) {
		Bitmap bitmap  = mImageDownLoader.showCacheBitmap(url.replaceAll("[^\\w]", ""));
		if(bitmap != null){
			imageView.setImageBitmap(bitmap);
		}else{
			imageView.setImageResource(R.color.touming);
		}
	}

	/**
	 * 首次显示时加载图片，以后在OnScrollListener中加载图片
	 */
	private void showImage(int firstVisibleItem, int visibleItemCount) {
		// Makes three passes over the visible range: post avatars, then post images, then every
		// rater avatar. The len > i check skips positions the list reports beyond the data size.
		if (data != null) {
			int len = data.size();
			for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
				if (len > i) {
					PengData pd = data.get(i);
					if (pd == null)
						continue;
					String mImageUrl = pd.getAvatar();
					if (!mImageUrl.equals("")) {
						// The view may be null if no row currently carries this tag; the callback
						// then sets nothing.
						final ImageView mImageView = (ImageView) listview
								.findViewWithTag(mImageUrl);
						mImageDownLoader.downloadImage(mImageUrl,
								new onImageLoaderListener() {
									@Override
									public void onImageLoader(Bitmap bitmap,
											String url) {

										if (mImageView != null
												&& bitmap != null) {
											mImageView.setImageBitmap(bitmap);
										}
									}
								});
					}
				}
			}
			for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
				if (len > i) {
					
					String mImageUrl  =  null;
							
					// Same pic rule as getView; other pic values leave the URL null, and the row
					// is skipped.
					if(pic == 2 || pic==0){
						mImageUrl  =  data.get(i).getSmall();
					}else if(pic == 1){
						mImageUrl  =  data.get(i).getWsmall();
					}
					if (mImageUrl != null) {
						if (!mImageUrl.equals("")) {
							final ImageView mImageView = (ImageView) listview
									.findViewWithTag(mImageUrl);
							mImageDownLoader.downloadImage(mImageUrl,
									new onImageLoaderListener() {
										@Override
										public void onImageLoader(
												Bitmap bitmap, String url) {

											if (mImageView != null
													&& bitmap != null) {
												// Only the post image is set with an animation; the
												// avatars are set directly.
												mImageView
														.setAnimation(UtilTool
																.getanimation());
												mImageView
														.setImageBitmap(bitmap);
											}
										}
									});
						}
					}
				}
			}
			// Rater avatars are matched by the tag that initdafendata set in getView.
			for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
				if (len > i) {
					PengData pd = data.get(i);
					List<IntegralData> listinter = pd.getList();
					if (listinter == null || listinter.size()==0)
						continue;
					int len2 = listinter.size();
					for (int j = 0; j < len2; j++) {
						String mImageUrl = listinter.get(j).getAvatar();
						if (!mImageUrl.equals("")) {
							final ImageView mImageView = (ImageView) listview
									.findViewWithTag(mImageUrl);
							mImageDownLoader.downloadImage(mImageUrl,
									new onImageLoaderListener() {
										@Override
										public void onImageLoader(Bitmap bitmap,
												String url) {
											if (mImageView != null
													&& bitmap != null) {
												mImageView
														.setImageBitmap(bitmap);
											}
										}
									});
						}
					}
				}
			}
		}
	}
	
	/**
	 * Reads entry 0 at click time, so it follows the current data rather than the text shown when
	 * the row was bound, and opens HuaTiList with flag 1.
	 */
	private void huati1Listener(TextView tv, final int position) {
		tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String huati = data.get(position).getList2().get(0);
				if (!huati.equals("")) {
					Intent intent = new Intent(activity,HuaTiList.class);
					intent.putExtra("flag", 1);
					intent.putExtra("huati", huati);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		});
	}
	
	/**
	 * Same as huati1Listener but for entry 1; this label is visible only when the list has at
	 * least two entries.
	 */
	private void huati2Listener(TextView tv,final int position) {
		tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String huati = data.get(position).getList2().get(1);
				if (!huati.equals("")) {
					Intent intent = new Intent(activity,HuaTiList.class);
					intent.putExtra("flag", 1);
					intent.putExtra("huati", huati);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		});
	}
	
	/**
	 * Same as huati1Listener but for entry 2; this label is visible only when the list has three
	 * entries.
	 */
	private void huati3Listener(TextView tv,final int position) {
		tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String huati =	data.get(position).getList2().get(2);
				if (!huati.equals("")) {
					Intent intent = new Intent(activity,HuaTiList.class);
					intent.putExtra("flag", 1);
					intent.putExtra("huati", huati);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		});
	}
	
	/**
	 * pos indexes the rater list and matches the head slot it was bound to; slots at or above the
	 * list size are hidden, so their clicks do not fire.
	 */
	private void rateheadListener(ImageView imageView,final int position,final int pos) {
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String uid = data.get(position).getList().get(pos).getUid();
				if (!uid.equals("")) {
					Intent intent = new Intent(activity,Personal.class);
					intent.putExtra("uid", uid);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		});
	}
	
	/**
	 * Opens the poster's profile; an empty uid does nothing.
	 */
	private void headListener(ImageView imageView,final int position) {
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String uid = data.get(position).getUid();
				if (!uid.equals("")) {
					Intent intent = new Intent(activity,Personal.class);
					intent.putExtra("uid", uid);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		});
	}
	
	/**
	 * Opens the full rater list for the post by its eid; reachable only while the more panel
	 * shows, which getView allows only for six raters.
	 */
	private void moreListener(LinearLayout linear,final int position) {
		linear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String eid = data.get(position).getEid();
				Intent intent = new Intent(activity, PengRate.class);
				intent.putExtra("eid", eid);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}

	/**
	 * Returns to the host activity's onActivityResult with request code 2, and passes the post and
	 * its position along.
	 */
	private void imgListener(ImageView imageView,final int position) {
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, PengComment.class);
				intent.putExtra("pd", data.get(position));
				intent.putExtra("flag",flag);
				intent.putExtra("postion", position);
				activity.startActivityForResult(intent, 2);
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}
	
	/**
	 * Same launch as imgListener plus "pinlun" set to true, the only extra that differs between
	 * the two.
	 */
	private void commentListener(ImageView imageView,final int position) {
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, PengComment.class);
				intent.putExtra("pd", data.get(position));
				intent.putExtra("flag",flag);
				intent.putExtra("pinlun", true);
				intent.putExtra("postion", position);
				activity.startActivityForResult(intent, 2);
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}
	
	/**
	 * Logs an analytics event first. A logged-out user, for whom getLogin returns 0, goes to Login
	 * with request code 100 instead of seeing the popup.
	 */
	private void dafenListener(final ImageView imageView, final View view) {
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "touxiang", "头像");
				if(UtilTool.getLogin(activity) == 0){
					Intent intent = new Intent(activity, Login.class);
					activity.startActivityForResult(intent, 100);
					activity.overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
				}else{
				// A background drawable set together with outside-touchable and focusable lets a
				// tap outside or the back key dismiss the popup.
				popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setOutsideTouchable(true);
				popupWindow.setFocusable(true);

				int[] location = new int[2];
				int[] anchorCenter = new int[2];
				imageView.getLocationOnScreen(location);
				// The anchor is the button's horizontal center and top edge on screen. For
				// example, x 200 with width 80 gives 240, so the popup lands at 250 or 340 across
				// and 120 or 170 above, depending on UtilTool.getView.
				anchorCenter[0] = location[0] + imageView.getWidth() / 2;
				anchorCenter[1] = location[1];     
				if(UtilTool.getView(activity) == 0){
					popupWindow.showAtLocation(imageView, 61, anchorCenter[0] + 10, anchorCenter[1] - 120);
				}else{
					popupWindow.showAtLocation(imageView, 61, anchorCenter[0] + 100, anchorCenter[1] - 170);
				}
				}
			}
		});
	}

	/**
	 * Each listener captures this row's values and calls popThread with its score as a string from
	 * "1" to "5".
	 */
	private void PopupItemsListener(final String eid,final int position,final String totalfen,final ImageView dafen_img) {
		img1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "dafen", "打分1");
				popThread("1",eid,position,totalfen,dafen_img);
			}
		});
		img2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "dafen", "打分2");
				popThread("2",eid,position,totalfen,dafen_img);

			}
		});
		img3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "dafen", "打分3");
				popThread("3",eid,position,totalfen,dafen_img);
			}
		});
		img4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "dafen", "打分4");
				popThread("4",eid,position,totalfen,dafen_img);
			}
		});
		img5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "dafen", "打分5");
				popThread("5",eid,position,totalfen,dafen_img);
			}
		});
	}
	
	
	/**
	 * x indexes the rater list; the switch in getView passes only indexes below its size.
	 */
	private void initdafendata(ImageView imageView, final int position,final int x) {
		String imgurl = data.get(position).getList().get(x).getAvatar();
		if(!imgurl.equals("")){
			imageView.setTag(imgurl);
			bitmapset(imageView, imgurl);
		}else{
			imageView.setImageResource(R.drawable.qzhenx);
		}
	}
	
	
	/**
	 * The popup is dismissed first, which relies on popupWindow being set; it is, because these
	 * buttons sit inside the popup. The request runs off the UI thread, and its result goes back
	 * through the handler because views may be touched only there.
	 */
	private void popThread(final String integral,final String eid,final int position,final String totalfen,final ImageView dafen_img) {
		probar.setVisibility(View.VISIBLE);
		popupWindow.dismiss();
		new Thread() {
			@Override
			public void run() {
				// The query string is joined from HttpUrl pieces and device and user info, and
				// spaces become %20 because those values may contain them.
				String respon = HttpPostUtil.GetIntegralTotal(
						(HttpUrl.dafen +
						eid+
						"&integral="+
						integral 
						+HttpUrl.appcookie1
						+UtilTool.getInfo(activity).getChannel()
						+HttpUrl.appcookie2
						+UtilTool.getInfo(activity).getVersonname()
						+HttpUrl.appcookie3
						+UtilTool.getUserid(activity)
						+HttpUrl.appcookie4
						+UtilTool.getInfo(activity).getOid()
						+HttpUrl.appcookie5
						+UtilTool.getInfo(activity).getOid()
						+HttpUrl.appcookie6
						+UtilTool.getUserInfo(activity).getUid())
						.replaceAll(" ", "%20"));

						Message msg = handler.obtainMessage();
						// A fresh ViewHolder serves as the message payload, carrying everything
						// handleMessage needs instead of reading adapter fields that may change
						// meanwhile.
						ViewHolder holder = new ViewHolder();
						holder.integral = integral;
						holder.respon = respon;
						holder.dafen_img = dafen_img;
						holder.totalfen = totalfen;
						holder.eid = eid;
						holder.position = position;
						msg.obj = holder;
						handler.sendMessage(msg);
			}
			}.start();
	}
	private ListView listview;
	/**
	 * Bound to the looper of the thread that constructs the adapter, so handleMessage runs there
	 * and may update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ViewHolder holder = (ViewHolder) msg.obj;
			// When JsonRespon returns null, the only effect is hiding the progress bar below.
			JSONObject json = UtilTool.JsonRespon(
					activity, holder.respon);
			if (json != null) {
				try {
					// Local state is updated only when "info" holds anything other than "ok".
					if (!json.getString("info").equals("ok")) {
						
						// The new total is the old total plus the chosen score, so a total of "12"
						// with score "3" gives 15.
						int fen = 0;
						if(holder.integral.equals("1")){
							fen = Integer.valueOf(holder.totalfen) + 1;
						}else if(holder.integral.equals("2")){
							fen = Integer.valueOf(holder.totalfen) + 2;
						}else if(holder.integral.equals("3")){
							fen = Integer.valueOf(holder.totalfen) + 3;
						}else if(holder.integral.equals("4")){
							fen = Integer.valueOf(holder.totalfen) + 4;
						}else if(holder.integral.equals("5")){
							fen = Integer.valueOf(holder.totalfen) + 5;
						}
						// The list is capped at six: when full, the oldest entry at index 0 is
						// dropped before the new rater is appended, so the six head slots keep
						// matching.
						List<IntegralData> list = data.get(holder.position).getList();
						IntegralData id = new IntegralData(UtilTool.getUserInfo(activity).getUid(),UtilTool.getUserInfo(activity).getAvatar(),String.valueOf(holder.integral));
						if(list == null){
							list = new ArrayList<IntegralData>();
						}else if(list.size() == 6){
							list.remove(0);
						}
						list.add(id);
						data.get(holder.position).setList(list);
						data.get(holder.position).setIntegralTotal(String.valueOf(fen));
						// The redraw picks up the new total and raters through getView.
						notifyDataSetChanged();
						
						Toast.makeText(activity,"+"+holder.integral+"个赞！",Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Runs after every response, parsed or not.
			probar.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Serves as the row view cache and, through its last five fields, as the payload popThread
	 * hands to the handler.
	 */
	static class ViewHolder {

		ImageView img = null;
		ImageView dafen_img = null;
		ImageView comment = null;
		View view = null;
		ImageView head = null;
		TextView huati1 = null;
		TextView huati2 = null;
		TextView huati3 = null;
		TextView title = null;
		TextView fenshu = null;
		TextView time = null;
		TextView name = null;
		TextView equipment = null;
		GridView grid = null;
		PopupWindow popupWindow = null;
		LinearLayout linearmore = null;
		LinearLayout linear = null;
		LinearLayout linearhuati = null;
		ImageView head1 = null;
		ImageView head2 = null;
		ImageView head3 = null;
		ImageView head4 = null;
		ImageView head5 = null;
		ImageView head6 = null;
		String totalfen = null; 
		String integral = null;
		String respon = null;
		String eid = null;
		int position = 0;
	}

	/**
	 * First visible position recorded when scrolling last stopped; onScroll compares against it to
	 * tell the direction.
	 */
	int pos=0;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		   mFirstVisibleItem = firstVisibleItem;  
	       mVisibleItemCount = visibleItemCount;
	        // 下载的大概逻辑是：当屏幕停止滚动时加载可视项，否则可以停止所有的下载任务  
	        if (isFirstEnter && visibleItemCount > 0) {  
	        	// This is the initial load, done once.
	        	showImage(mFirstVisibleItem, mVisibleItemCount);  
	            isFirstEnter = false;  
	        }  
	        // 当第一个可见项索引值改变时对滑动方向进行判断  
	        if(listview.getFirstVisiblePosition() - pos > 0){  
	        	// Moving down past the recorded position hides the button, and moving back above
	        	// it shows the button.
	        	top.setVisibility(View.GONE);
	        }else if(listview.getFirstVisiblePosition() - pos < 0){  
	        	top.setVisibility(View.VISIBLE);
	        }  
	        // The button stays hidden while the last settled position is within the first five
	        // rows, for example pos 3.
	        if(pos<=4){
	        	top.setVisibility(View.GONE);
	        }
	        
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	        // Downloads start only when scrolling stops, and any other state cancels pending ones
	        // so a fling does not fetch every row it passes.
	        if (scrollState == SCROLL_STATE_IDLE) {  
	        	showImage(mFirstVisibleItem, mVisibleItemCount);  
	        	pos = listview.getFirstVisiblePosition();
	        } else {  
	            cancelTask();  
	        } 
	}
	
	/** 
	 * 停止下载
	 */  
	public void cancelTask() {  
		// Public, so code outside the adapter can stop pending downloads as well.
		mImageDownLoader.cancelTask();  
	}
}
