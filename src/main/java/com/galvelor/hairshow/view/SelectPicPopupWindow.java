package com.galvelor.hairshow.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.galvelor.hairshow.R;

/**
 * Bottom sheet "拍照 / 从相册选择 / 取消". Holds a PopupWindow instead of extending it, so that
 * showAtLocation(findViewById(..), ..) is not ambiguous on newer SDKs. Every button goes to
 * itemsOnClick; the callers dismiss the popup there.
 */
public class SelectPicPopupWindow {
	private PopupWindow mPopupWindow;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		View menuView = View.inflate(context, R.layout.select_pic_popup, null);
		menuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_cancel).setOnClickListener(itemsOnClick);
		mPopupWindow = new PopupWindow(menuView, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside or Back close it
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		mPopupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}
}
