/*
 * Binds leaf categories into a grid through PictureAdapter. PictureAdapter loads each cell's
 * picture from getPic and calls bind to set the title and the click.
 */
package com.galvelor.hairshow.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galvelor.hairshow.ClassifityData;
import com.galvelor.hairshow.R;
import com.galvelor.hairshow.vo.Classifty;

import java.util.List;

/**
 * 发现子分类适配器: one cell per leaf category, its picture and title. FindListAdapter sets no
 * item listener on this grid, so a cell opens ClassifityData itself, as Find does.
 */
public class FindGridAdapter extends PictureAdapter<Classifty> {

	public FindGridAdapter(Activity activity, List<Classifty> list) {
		super(activity, list, R.layout.find_grid_item, R.id.find_grid_item_img);
	}

	@Override
	String picture(Classifty cy) {
		return cy.getPic();
	}

	@Override
	void bind(View cell, final Classifty cy) {
		((TextView) cell.findViewById(R.id.find_grid_item_title)).setText(cy.getTitle());
		// A new listener is set each time the cell is bound, so a reused cell opens the category
		// it now shows.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same extras as Find's "换一个": the leaf's title and cid with sign "find".
				Intent intent = new Intent(activity, ClassifityData.class);
				intent.putExtra("title", cy.getTitle());
				intent.putExtra("cid", cy.getCid());
				intent.putExtra("sign", "find");
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
	}
}
