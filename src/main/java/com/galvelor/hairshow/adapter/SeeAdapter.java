/*
 * Hair styles in a grid with a back-to-top button: PictureGridAdapter handles scrolling and
 * downloads, and this class names the see_grid_item layout and picture id, returns each
 * SeeHairInfo's getXiaotu URL and sets its title.
 */
package com.galvelor.hairshow.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.galvelor.hairshow.R;
import com.galvelor.hairshow.vo.SeeHairInfo;

import java.util.List;

/**
 * 发型适配器: hair styles as picture and title.
 */
public class SeeAdapter extends PictureGridAdapter<SeeHairInfo> {

	public SeeAdapter(Activity activity, List<SeeHairInfo> list, GridView grid, Button top) {
		super(activity, list, grid, top, R.layout.see_grid_item, R.id.see_grid_item_img);
	}

	@Override
	String picture(SeeHairInfo item) {
		return item.getXiaotu();
	}

	@Override
	void bind(View cell, SeeHairInfo item) {
		((TextView) cell.findViewById(R.id.see_grid_item_title)).setText(item.getTitle());
	}
}
