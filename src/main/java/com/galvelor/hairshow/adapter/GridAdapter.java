/*
 * Fills product cells for PictureAdapter: the picture comes from getPic_url, and bind writes the
 * title, current price, original price and discount. The package-private constructor lets
 * ListAdapter reuse all of this with another row layout.
 */
package com.galvelor.hairshow.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.galvelor.hairshow.R;
import com.galvelor.hairshow.vo.BussinessData;

import java.util.List;

/**
 * 商品大图适配器: the product list as a grid (ListAdapter shows it as a list with its own row
 * layout holding the same ids). ClassifityData handles clicks and scrolling.
 */
public class GridAdapter extends PictureAdapter<BussinessData> {

	public GridAdapter(Activity activity, List<BussinessData> list) {
		this(activity, list, R.layout.classifitydata_grid_item);
	}

	GridAdapter(Activity activity, List<BussinessData> list, int layout) {
		super(activity, list, layout, R.id.classifitydata_item_img);
	}

	@Override
	String picture(BussinessData bd) {
		return bd.getPic_url();
	}

	@Override
	void bind(View cell, BussinessData bd) {
		((TextView) cell.findViewById(R.id.classifitydata_item_title)).setText(bd.getTitle());
		((TextView) cell.findViewById(R.id.classifitydata_item_now)).setText("¥" + bd.getNow_price());
		((TextView) cell.findViewById(R.id.classifitydata_item_origin)).setText("原价¥" + bd.getOrigin_price());
		((TextView) cell.findViewById(R.id.classifitydata_item_discount)).setText(bd.getDiscount() + "折");
	}
}
