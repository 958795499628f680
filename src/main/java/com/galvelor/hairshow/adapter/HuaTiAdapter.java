/*
 * Shows topics as rows, each with its text, an avatar and up to three thumbnails taken from the
 * topic's PengData list. getView only fills images from the ImageDownLoader cache and tags each
 * ImageView with its URL; real downloads start in showImage, which finds the tagged views in the
 * ListView and sets the results. showImage runs once from onScroll when rows first appear and
 * again from onScrollStateChanged each time scrolling stops, while any other scroll state cancels
 * pending downloads. The same scroll callbacks show or hide the top button, which jumps back to
 * the first row.
 */
package com.galvelor.hairshow.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvelor.hairshow.PengComment;
import com.galvelor.hairshow.R;
import com.galvelor.hairshow.asytk.ImageDownLoader;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.vo.HuaTiData;
import com.galvelor.hairshow.vo.PengData;

import java.util.List;

/**
 * 话题页面适配器
 */
public class HuaTiAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	List<HuaTiData> list = null;
	private Activity activity;
	ListView listview = null;
	/**
	 * First visible position recorded the last time scrolling stopped; onScroll compares against
	 * it to choose the top button's visibility.
	 */
	int lastNum = 0;
	Button top = null;
	/**
	 * Makes the first-display download in onScroll happen only once.
	 */
	private boolean isFirstEnter = true;
	/**
	 * Latest visible window from onScroll, kept because onScrollStateChanged does not receive it.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private ImageDownLoader mImageDownLoader = null;

	public HuaTiAdapter(Activity activity, List<HuaTiData> list, ListView listview, Button top) {
		this.list = list;
		this.activity = activity;
		this.listview = listview;
		this.top = top;
		mImageDownLoader = new ImageDownLoader(activity);
		// Registering here replaces any scroll listener already on the ListView, so downloads and
		// the top button depend on this adapter being the list's listener.
		listview.setOnScrollListener(this);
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.huati_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.avatar = (ImageView) convertView.findViewById(R.id.huati_list_item_avatar);
			holder.detail = (TextView) convertView.findViewById(R.id.huati_list_item_title);
			holder.img1 = (ImageView) convertView.findViewById(R.id.huati_list_item_img1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.huati_list_item_img2);
			holder.img3 = (ImageView) convertView.findViewById(R.id.huati_list_item_img3);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HuaTiData hd = list.get(position);
		holder.detail.setText(hd.getTopic());
		// A recycled row may still hold the previous topic's pictures and tags.
		for (ImageView view : new ImageView[] { holder.avatar, holder.img1, holder.img2, holder.img3 }) {
			view.setTag(null);
			view.setImageResource(R.color.touming);
		}
		List<PengData> listpd = hd.getList();
		// With a null or empty list all four images stay transparent from the reset loop above.
		if (listpd != null && listpd.size() != 0) {
			int len = listpd.size();
			// The avatar shows the first entry's small picture, the same URL as the first
			// thumbnail.
			String url = listpd.get(0).getSmall();
			if (!url.equals("")) {
				// The tag lets showImage find this view with findViewWithTag once the download
				// finishes. It differs from the first slot's tag, which holds the same URL.
				holder.avatar.setTag("avatar" + url);
				bitmapset(holder.avatar, url);
			} else {
				holder.avatar.setImageResource(R.color.touming);
			}

			// Only lists of one to three entries fill thumbnails; a list of four or more leaves
			// all three slots blank, and showImage skips such lists too.
			if (len == 1) {
				holder.img1.setVisibility(View.VISIBLE);
				holder.img2.setImageResource(R.color.touming);
				holder.img3.setImageResource(R.color.touming);
				String url1 = listpd.get(0).getSmall();
				if (!url1.equals("")) {
					holder.img1.setTag(url1);
					// The grey placeholder stays until bitmapset finds a cached bitmap or
					// showImage delivers one.
					holder.img1.setImageResource(R.color.huisebg);
					bitmapset(holder.img1, url1);
				} else {
					holder.img1.setImageResource(R.color.touming);
				}

			} else if (len == 2) {
				holder.img1.setVisibility(View.VISIBLE);
				holder.img2.setVisibility(View.VISIBLE);
				holder.img3.setImageResource(R.color.touming);
				String url1 = listpd.get(0).getSmall();
				String url2 = listpd.get(1).getSmall();
				if (!url1.equals("")) {
					holder.img1.setTag(url1);
					holder.img1.setImageResource(R.color.huisebg);
					bitmapset(holder.img1, url1);
				} else {
					holder.img1.setImageResource(R.color.touming);
				}
				if (!url2.equals("")) {
					holder.img2.setTag(url2);
					holder.img2.setImageResource(R.color.huisebg);
					bitmapset(holder.img2, url2);
				} else {
					holder.img2.setImageResource(R.color.touming);
				}
			} else if (len == 3) {
				holder.img1.setVisibility(View.VISIBLE);
				holder.img2.setVisibility(View.VISIBLE);
				holder.img3.setVisibility(View.VISIBLE);
				String url1 = listpd.get(0).getSmall();
				String url2 = listpd.get(1).getSmall();
				String url3 = listpd.get(2).getSmall();
				if (!url1.equals("")) {
					holder.img1.setTag(url1);
					holder.img1.setImageResource(R.color.huisebg);
					bitmapset(holder.img1, url1);
				} else {
					holder.img1.setImageResource(R.color.touming);
				}
				if (!url2.equals("")) {
					holder.img2.setTag(url2);
					holder.img2.setImageResource(R.color.huisebg);
					bitmapset(holder.img2, url2);
				} else {
					holder.img2.setImageResource(R.color.touming);
				}
				if (!url3.equals("")) {
					holder.img3.setTag(url3);
					holder.img3.setImageResource(R.color.huisebg);
					bitmapset(holder.img3, url3);
				} else {
					holder.img3.setImageResource(R.color.touming);
				}
			}
		}
		// Listeners are rebound on every call with this row's position, so a recycled row opens
		// its current topic's entries.
		img1Listener(holder.img1, position);
		img2Listener(holder.img2, position);
		img3Listener(holder.img3, position);
		// The top button's listener is replaced on every bind; each one does the same thing,
		// selecting row 0.
		top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listview.setSelection(0);
			}
		});
		return convertView;
	}

	private void img1Listener(final ImageView img, final int position) {
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The entry count is checked at click time; the PengData is sent as "pd" with flag
				// 11 and the row index under the key "postion", spelled as the code has it.
				if (list.get(position).getList().size() > 0) {
					String imgurl = list.get(position).getList().get(0).getSmall();
					if (imgurl != null) {
						Intent intent = new Intent(activity, PengComment.class);
						intent.putExtra("pd", list.get(position).getList().get(0));
						intent.putExtra("flag", 11);
						intent.putExtra("postion", position);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}

				}
			}
		});
	}

	private void img2Listener(final ImageView img, final int position) {
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same as the first slot, for the second entry when at least two exist.
				if (list.get(position).getList().size() > 1) {
					String imgurl = list.get(position).getList().get(1).getSmall();
					if (imgurl != null) {
						Intent intent = new Intent(activity, PengComment.class);
						intent.putExtra("pd", list.get(position).getList().get(1));
						intent.putExtra("flag", 11);
						intent.putExtra("postion", position);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}

				}
			}
		});
	}

	private void img3Listener(final ImageView img, final int position) {
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same as the first slot, for the third entry when at least three exist.
				if (list.get(position).getList().size() > 2) {
					String imgurl = list.get(position).getList().get(2).getSmall();
					if (imgurl != null) {
						Intent intent = new Intent(activity, PengComment.class);
						intent.putExtra("pd", list.get(position).getList().get(2));
						intent.putExtra("flag", 11);
						intent.putExtra("postion", position);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				}

			}
		});
	}

	static class ViewHolder {
		ImageView avatar = null;
		TextView detail = null;
		ImageView img1 = null;
		ImageView img2 = null;
		ImageView img3 = null;
	}

	private void bitmapset(ImageView imageView, String url) {
		Bitmap bitmap = mImageDownLoader.showCacheBitmap(url.replaceAll("[^\\w]", ""));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	private void showImage(int firstVisibleItem, int visibleItemCount) {
		if (list != null) {
			// The visible window can reach past the list's end, so the le > i check skips indexes
			// without an item.
			for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
				int le = list.size();
				if (le > i) {
					List<PengData> listpd = list.get(i).getList();
					if (listpd != null && listpd.size() != 0 && listpd.size() < 4) {
						for (final PengData pd : listpd) {

							String mImageUrl = pd.getSmall();
							if (!mImageUrl.equals("")) {
								// findViewWithTag returns null when no visible view carries the
								// tag; the views are looked up before the download and captured,
								// and the callback skips null ones.
								final ImageView mImageView = (ImageView) listview.findViewWithTag(mImageUrl);
								// An avatar showing this picture carries its own tag.
								final ImageView mAvatar = (ImageView) listview.findViewWithTag("avatar" + mImageUrl);
								mImageDownLoader.downloadImage(mImageUrl, new ImageDownLoader.onImageLoaderListener() {

									@Override
									public void onImageLoader(Bitmap bitmap, String url) {
										if (mImageView != null && bitmap != null) {
											// Only thumbnails get the animation; the avatar's
											// bitmap is set without it.
											mImageView.setAnimation(UtilTool.getanimation());
											mImageView.setImageBitmap(bitmap);
										}
										if (mAvatar != null && bitmap != null) {
											mAvatar.setImageBitmap(bitmap);
										}
									}
								});

							}
						}

					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		// 下载的任务应该由onScrollStateChanged里调用，但首次进入程序时onScrollStateChanged并不会调用，
		// 因此在这里为首次进入程序开启下载任务。
		if (isFirstEnter && visibleItemCount > 0) {
			showImage(mFirstVisibleItem, mVisibleItemCount);
			isFirstEnter = false;
		}
		// ListView上、下滚动，button的变化
		if (listview.getFirstVisiblePosition() - lastNum > 0) {
			top.setVisibility(View.GONE);
		} else if (listview.getFirstVisiblePosition() - lastNum < 0) {
			top.setVisibility(View.VISIBLE);
		}
		// Until scrolling has stopped past row 10 the button stays hidden: stopped at 8 and
		// scrolled up to 5 it is hidden, stopped at 20 and scrolled up to 15 it shows.
		if (lastNum <= 10) {
			top.setVisibility(View.GONE);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 仅当ListView静止时才去下载图片，ListView滑动时取消所有正在下载的任务
		if (scrollState == SCROLL_STATE_IDLE) {
			showImage(mFirstVisibleItem, mVisibleItemCount);
			// lastNum changes only when scrolling stops, so onScroll compares against the last
			// resting position.
			lastNum = listview.getFirstVisiblePosition();
		} else {
			// 当ListView滑动时，取消所有的加载任务。
			cancelTask();
		}
	}

	/**
	 * Public, and also called on every non-idle scroll state.
	 */
	public void cancelTask() {
		mImageDownLoader.cancelTask();
	}
}
