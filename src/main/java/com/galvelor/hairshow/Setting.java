/*
 * Each control changes stored preferences through UtilTool at once; there is no save step. The
 * quality RadioGroup maps radio ids to positions through PIC, and the position is the number that
 * gets stored. Changing the password and editing the barbershop happen on their own screens.
 */
package com.galvelor.hairshow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.UtilTool;
import com.umeng.analytics.MobclickAgent;

/**
 * Settings, opened from the side menu (request 2): picture quality (UtilTool.getPic 0 标准, 1 高清,
 * 2 省流量), change password, barbershop details, log out.
 */
public class Setting extends Activity {
	/**
	 * The index is the stored value, so this order must match UtilTool.getPic's meanings: PIC[0]
	 * for 0, and so on.
	 */
	private static final int[] PIC = { R.id.setting_pic0, R.id.setting_pic1, R.id.setting_pic2 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		AppMeiFaShow.getInstance().addActivity(this);
		RadioGroup pic = (RadioGroup) findViewById(R.id.setting_pic);
		// getPic must return 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException
		// here.
		pic.check(PIC[UtilTool.getPic(this)]);
		// The listener is attached after check(), so showing the stored choice does not write it
		// back.
		pic.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < PIC.length; i++)
					if (PIC[i] == checkedId)
						UtilTool.setPic(Setting.this, i);
			}
		});
		findViewById(R.id.setting_modify).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Setting.this, Modify.class));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		findViewById(R.id.setting_barbershop).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// This passes flag 1, while Person opens BaberShopEdit with no flag.
				startActivityForResult(new Intent(Setting.this, BaberShopEdit.class).putExtra("flag", 1), 2);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		findViewById(R.id.setting_logout).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 退出登录, as Modify does
				UtilTool.setLogin(Setting.this, 0);
				// Blanks every stored profile field, with "0" in the eighth and eleventh places.
				// The screen stays open after logging out.
				UtilTool.setUserInfo(Setting.this, "", "", "", "", "", "", "", "0", "", "", "0");
				Toast.makeText(Setting.this, "已退出登录", Toast.LENGTH_SHORT).show();
			}
		});
		findViewById(R.id.setting_back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
