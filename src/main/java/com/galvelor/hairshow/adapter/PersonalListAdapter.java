/*
 * Lists photo groups by a key split on "/", each row showing the two halves of its key and a
 * three-column grid of that group's photos from the map. Each bind builds a new
 * PersonalGridAdapter over the map's list for the key, passing on the progress bar, flag, info and
 * key, so deleting and opening photos are handled there.
 */
package com.galvelor.hairshow.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvelor.hairshow.R;
import com.galvelor.hairshow.vo.Info;
import com.galvelor.hairshow.vo.PengData;

import java.util.List;
import java.util.Map;

public class PersonalListAdapter extends BaseAdapter{
    /**
     * Each key must contain a slash, since getView reads both halves, and should have a list in
     * map.
     */
    private List<String> liststr = null;
    Map<String,List<PengData>> map=null;
    ProgressBar probar=null;
	/**
	 * width is the pixel width the grid columns are sized from.
	 */
	int flag=0,width;
	private Activity activity;
	
	Info info=null;
	public PersonalListAdapter(Activity activity,List<String> liststr,ProgressBar probar,int flag,Map<String,List<PengData>> map,Info info,int width){
		this.liststr=liststr;
		this.activity=activity;
		this.probar=probar;
		this.flag=flag;
		this.map=map;
		this.info=info;
		this.width=width;
	}
	
	@Override
	public int getCount() {
		return liststr != null ? liststr.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return liststr != null ? liststr.get(position) : null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView year=null,month=null;;
		GridView grid=null;
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.personal_list_item,
					null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			
			holder.year=(TextView) convertView.findViewById(R.id.personal_list_item_timeyear);
			holder.month=(TextView) convertView.findViewById(R.id.personal_list_item_timemonth);
			holder.grid=(GridView) convertView.findViewById(R.id.personal_list_item_grid);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String key=liststr.get(position);
		// For a key such as "a/b" the year view shows "a" and the month view "/b"; a key without a
		// slash throws when s[1] is read.
		String[] s=key.split("/");
		holder.year.setText(s[0]);
		holder.month.setText("/"+s[1]);
		// A fresh grid adapter is made on every bind, so a recycled row always shows the current
		// key's photos.
		PersonalGridAdapter gridAdapter = new PersonalGridAdapter(activity,map.get(key),probar,flag,info,key);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		
		holder.grid.setLayoutParams(params);
		holder.grid.setHorizontalSpacing(5);
		holder.grid.setVerticalSpacing(5);
		holder.grid.setStretchMode(GridView.NO_STRETCH);
		// Each column is a third of the given width less the two spacings, and NO_STRETCH keeps it
		// fixed. For example, a width of 720 gives 236-pixel columns.
		holder.grid.setColumnWidth((width-10)/3);
		holder.grid.setNumColumns(3);
		holder.grid.setAdapter(gridAdapter);
		
		
		return convertView;
	}
	String respon,username,avatar;
	
	
}
