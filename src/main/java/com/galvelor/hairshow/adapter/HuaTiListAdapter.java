/*
 * Shows a topic's posts through PictureGridAdapter, which receives the grid and the top button.
 * Each cell's picture is the small image, and its text is the integral total.
 */
package com.galvelor.hairshow.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.galvelor.hairshow.R;
import com.galvelor.hairshow.vo.PengData;

import java.util.List;

/**
 * 话题列表适配器: the posts of one topic as picture and heat.
 */
public class HuaTiListAdapter extends PictureGridAdapter<PengData> {

	public HuaTiListAdapter(Activity activity, List<PengData> list, GridView grid, Button top) {
		super(activity, list, grid, top, R.layout.huatilist_grid_item, R.id.huatilist_grid_item_img);
	}

	@Override
	String picture(PengData item) {
		return item.getSmall();
	}

	@Override
	void bind(View cell, PengData item) {
		((TextView) cell.findViewById(R.id.huatilist_grid_item_fen)).setText("热度: " + item.getIntegralTotal());
	}
}
