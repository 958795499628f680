/*
 * Shows categories as rows, each with a clickable title and a four-column GridView filled by a
 * FindGridAdapter built from that category's own list. The screen width passed to the constructor
 * sizes the grid columns. Tapping a title opens ClassifityData with the category's title, its cid
 * and the sign "find".
 */
package com.galvelor.hairshow.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvelor.hairshow.ClassifityData;
import com.galvelor.hairshow.R;
import com.galvelor.hairshow.vo.Classifty;

import java.util.List;

/**
 * 发现适配器
 */
public class FindListAdapter extends BaseAdapter {
	private List<Classifty> list = null;
	private Activity activity;
	/**
	 * Screen width used to size the grid columns in getView.
	 */
	int width;

	public FindListAdapter(Activity activity, List<Classifty> list, int width) {
		this.list = list;
		this.activity = activity;
		this.width = width;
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
			convertView = View.inflate(activity, R.layout.find_list, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.grid = (GridView) convertView.findViewById(R.id.grid);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(list.get(position).getTitle());
		// 设置gride的数据
		FindGridAdapter gridAdapter = new FindGridAdapter(activity, list.get(position).getList());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		holder.grid.setLayoutParams(params);
		holder.grid.setHorizontalSpacing(5);
		holder.grid.setVerticalSpacing(5);
		holder.grid.setStretchMode(GridView.NO_STRETCH);
		// Integer division per column: a width of 720 gives 720 / 4 - 10 = 170; NO_STRETCH keeps
		// columns at that width instead of widening them.
		holder.grid.setColumnWidth(width / 4 - 10);
		holder.grid.setNumColumns(4);
		holder.grid.setAdapter(gridAdapter);

		holder.title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The category is read from the list at click time through the captured position.
				if (list != null && list.get(position) != null) {
					Intent intent = new Intent(activity, ClassifityData.class);
					intent.putExtra("title", list.get(position).getTitle());
					intent.putExtra("cid", list.get(position).getCid());
					intent.putExtra("sign", "find");
					activity.startActivity(intent);
				}

			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView title = null;
		GridView grid = null;
	}

}
