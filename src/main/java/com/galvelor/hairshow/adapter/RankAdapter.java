/*
 * Ranking boards as picture cells: the constructor passes PictureAdapter the rank_grid_item layout
 * and its picture id, and this class returns each RankData's getPic URL and fills in its title.
 */
package com.galvelor.hairshow.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.galvelor.hairshow.R;
import com.galvelor.hairshow.vo.RankData;

import java.util.List;

/**
 * 排行榜适配器: one cell per board, its picture and title.
 */
public class RankAdapter extends PictureAdapter<RankData> {

	public RankAdapter(Activity activity, List<RankData> list) {
		super(activity, list, R.layout.rank_grid_item, R.id.rank_grid_item_img);
	}

	@Override
	String picture(RankData rd) {
		return rd.getPic();
	}

	@Override
	void bind(View cell, RankData rd) {
		((TextView) cell.findViewById(R.id.rank_grid_item_title)).setText(rd.getTitle());
	}
}
