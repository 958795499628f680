/*
 * Feeds topic rows to a ListView and, as that list's scroll listener, decides whether the top
 * button shows. lastNum holds the first visible row from the last time scrolling stopped, and
 * onScroll compares the current first row with it. The button's click, set in getView, jumps to
 * row 0 and hides the button.
 */
package com.galvelor.hairshow.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galvelor.hairshow.R;
import com.galvelor.hairshow.vo.HuaTiData;

import java.util.List;

/**
 * 添加话题适配器
 */
public class AddHuaTiAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	/**
	 * Topic rows for the picker. Row clicks are handled by AddHuaTi; this adapter only shows the
	 * topics and drives the top button while the list scrolls.
	 */
	List<HuaTiData> list = null;
	private Activity activity;
	ListView listview = null;
	Button top = null;
	/**
	 * First visible position when the list last went idle. It is 0 until the first stop, which
	 * keeps the button hidden.
	 */
	int lastNum = 0;

	/**
	 * setOnScrollListener replaces any scroll listener set on listview before.
	 */
	public AddHuaTiAdapter(Activity activity, List<HuaTiData> list, ListView listview, Button top) {
		this.list = list;
		this.activity = activity;
		this.listview = listview;
		this.top = top;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.addhuati_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.topic = (TextView) convertView.findViewById(R.id.addhuati_list_item_topic);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The holder lets reused rows skip findViewById; only the text changes per row.
		holder.topic.setText(list.get(position).getTopic());
		// The same listener is set again on every getView call. It scrolls to the first row and
		// hides the button.
		top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listview.setSelection(0);
				top.setVisibility(View.GONE);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView topic = null;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Scrolling down past the row of the last stop hides the button, scrolling back up shows
		// it; it stays hidden while that row is 10 or less.
		if (listview.getFirstVisiblePosition() - lastNum > 0) {
			top.setVisibility(View.GONE);
		} else if (listview.getFirstVisiblePosition() - lastNum < 0) {
			top.setVisibility(View.VISIBLE);
		}
		// For example, stopped at row 20, scrolling up to row 15 shows the button. Stopped at row
		// 8, the button stays hidden whichever way the list moves.
		if (lastNum <= 10) {
			top.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the idle state records the position, so drags and flings are compared with where
		// the list last stopped.
		if (scrollState == SCROLL_STATE_IDLE) {
			lastNum = listview.getFirstVisiblePosition();
		}
	}
}
