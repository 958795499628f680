/*
 * Only swaps the cell layout. Binding and picture loading come from GridAdapter, so the list row
 * must keep GridAdapter's view ids.
 */
package com.galvelor.hairshow.adapter;

import android.app.Activity;

import com.galvelor.hairshow.R;
import com.galvelor.hairshow.vo.BussinessData;

import java.util.List;

/**
 * 商品列表适配器: the product list as a list. Not android.widget.ListAdapter: ClassifityData
 * passes this class to ListView.setAdapter.
 */
public class ListAdapter extends GridAdapter {

	public ListAdapter(Activity activity, List<BussinessData> list) {
		super(activity, list, R.layout.classifitydata_list_item);
	}
}
