/*
 * Adds nothing to SeeAdapter except a constructor that accepts a ProgressBar and does not pass it
 * on; grid and top go to SeeAdapter.
 */
package com.galvelor.hairshow.adapter;

import android.app.Activity;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.galvelor.hairshow.vo.SeeHairInfo;

import java.util.List;

/**
 * 收藏适配器
 */
public class CollectAdatper extends SeeAdapter {
	/**
	 * Collected hair styles: the same cells, image loading and top button as SeeAdapter. The
	 * progress bar stays with MyCollect, which shows and hides it around its own loads.
	 */
	public CollectAdatper(Activity activity, List<SeeHairInfo> list, ProgressBar probar,
			GridView grid, Button top) {
		super(activity, list, grid, top);
	}
}
