/*
 * Lets the user pick a gender, a hair length and one of five face shapes by tapping image toggles,
 * then opens SeeClassitify with the combined choice. Each toggle's listener logs an analytics
 * event, swaps backgrounds so the tapped option shows its _x drawable and its siblings their plain
 * one, and stores a numeric code in one of three fields. The confirm listener reads those three
 * fields, turns them into a code string and a display name, and starts SeeClassitify. Because the
 * fields start at 1, 3 and 8, confirming without any tap sends "1_3_8".
 */
package com.galvelor.hairshow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvelor.hairshow.services.AppMeiFaShow;

public class ClassificationCreative extends Activity  {
	ImageView back=null;
	ImageView iv_nan=null;
	ImageView iv_nv=null;
	ImageView iv_df=null;
	ImageView iv_cf=null;
	ImageView iv_yl=null;
	ImageView iv_edan=null;
	ImageView iv_fl=null;
	ImageView iv_cl=null;
	ImageView iv_gz=null;
	/**
	 * Gender code: 1 after the 男 toggle, 2 after the 女 toggle; confirm treats any value other than
	 * 1 as 女.
	 */
	int i_gender=1;
	/**
	 * Length code: 3 after the long toggle, 4 after the short toggle; confirm maps 3 to 长 and
	 * anything else to 短.
	 */
	int i_length=3;
	/**
	 * Face code, one of 8, 5, 9, 7 or 6 as set by the five face toggles; confirm maps each back to
	 * its face label.
	 */
	int i_face=8;
	TextView iv_queding=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seehair_classificationcreative);
		initview();
		allListener();
       
	}
	/**
	 * Registers this activity with the app-wide AppMeiFaShow holder and looks up every view;
	 * allListener must run after this, because the view fields stay null until here.
	 */
	private void initview() {	
		AppMeiFaShow.getInstance().addActivity(this);
		iv_queding=(TextView)findViewById(R.id.classificationcreative_confirm);
		back=(ImageView)findViewById(R.id.classificationcreative_back);
		iv_nan=(ImageView)findViewById(R.id.classificationcreative_nan);
		iv_nv=(ImageView)findViewById(R.id.classificationcreative_nv);
		iv_df=(ImageView)findViewById(R.id.classificationcreative_duanfa);
		iv_cf=(ImageView)findViewById(R.id.classificationcreative_changfa);
		iv_yl=(ImageView)findViewById(R.id.classificationcreative_yuanlian);
		iv_edan=(ImageView)findViewById(R.id.classificationcreative_edanlian);
		iv_fl=(ImageView)findViewById(R.id.classificationcreative_fanglian);
		iv_cl=(ImageView)findViewById(R.id.classificationcreative_changlian);
		iv_gz=(ImageView)findViewById(R.id.classificationcreative_guazilian);	
	
	}
	/**
	 * Within each group every listener resets all sibling toggles to their plain drawable and sets
	 * only its own _x drawable, so the group shows one selection at a time and the matching field
	 * always holds the last tap.
	 */
	private void allListener(){
		// 性别 男
		iv_nan.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(ClassificationCreative.this, "fenlei-nan", "男");
				iv_nan.setBackgroundResource(R.drawable.nan_x);
				iv_nv.setBackgroundResource(R.drawable.n);
				i_gender=1;			
			}
		});
		//  性别 女
		iv_nv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(ClassificationCreative.this, "fenlei-女", "女");
				iv_nan.setBackgroundResource(R.drawable.nan);
				iv_nv.setBackgroundResource(R.drawable.n_x);	
				i_gender=2;		
			}
		});
		//  短发  
		iv_df.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(ClassificationCreative.this, "fenlei-duanfa", "短发");
				iv_df.setBackgroundResource(R.drawable.duanfa_x);
				iv_cf.setBackgroundResource(R.drawable.changfa);
				i_length=4;	
			}
		});
		//  长发
		iv_cf.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(ClassificationCreative.this, "fenlei-changfa", "长发");
				iv_df.setBackgroundResource(R.drawable.duanfa);
				iv_cf.setBackgroundResource(R.drawable.changfa_x);
				i_length=3;	
			}
		});
		// 圆脸
		iv_yl.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(ClassificationCreative.this, "fenlei-yuanlian", "圆脸");
				iv_yl.setBackgroundResource(R.drawable.yuanlian_x);
				iv_edan.setBackgroundResource(R.drawable.edanlian);
				iv_fl.setBackgroundResource(R.drawable.fanglian);
				iv_cl.setBackgroundResource(R.drawable.changlian);
				iv_gz.setBackgroundResource(R.drawable.guazilian);
				i_face=8;
			}
		});
		// 鹅蛋脸
		iv_edan.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(ClassificationCreative.this, "fenlei-edanlian", "鹅蛋脸");
				iv_yl.setBackgroundResource(R.drawable.yuanlian);
				iv_edan.setBackgroundResource(R.drawable.edanlian_x);
				iv_fl.setBackgroundResource(R.drawable.fanglian);
				iv_cl.setBackgroundResource(R.drawable.changlian);
				iv_gz.setBackgroundResource(R.drawable.guazilian);
				i_face=5;
			}
		});
		//方脸
		iv_fl.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(ClassificationCreative.this, "fenlei-fanglian", "方脸");
				iv_yl.setBackgroundResource(R.drawable.yuanlian);
				iv_edan.setBackgroundResource(R.drawable.edanlian);
				iv_fl.setBackgroundResource(R.drawable.fanglian_x);
				iv_cl.setBackgroundResource(R.drawable.changlian);
				iv_gz.setBackgroundResource(R.drawable.guazilian);
				i_face=9;
			}
		});
		// 长脸
		iv_cl.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(ClassificationCreative.this, "fenlei-长脸", "长脸");
				iv_yl.setBackgroundResource(R.drawable.yuanlian);
				iv_edan.setBackgroundResource(R.drawable.edanlian);
				iv_fl.setBackgroundResource(R.drawable.fanglian);
				iv_cl.setBackgroundResource(R.drawable.changlian_x);
				iv_gz.setBackgroundResource(R.drawable.guazilian);
				i_face=7;
			}
		});
		// 瓜子脸
		iv_gz.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(ClassificationCreative.this, "fenlei-guanzilian", "瓜子脸");
				iv_yl.setBackgroundResource(R.drawable.yuanlian);
				iv_edan.setBackgroundResource(R.drawable.edanlian);
				iv_fl.setBackgroundResource(R.drawable.fanglian);
				iv_cl.setBackgroundResource(R.drawable.changlian);
				iv_gz.setBackgroundResource(R.drawable.guazilian_x);
				i_face=6;
			}
		});
		// 确定
		iv_queding.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(ClassificationCreative.this, "fenlei-queding", "确定");
				String sex="";
				String length="";
				String face="";
				// Builds a readable label alongside the code string; for example gender 2, length
				// 4 and face 5 give cid "2_4_5" and name "女-短-鹅蛋脸".
				if (i_gender==1) {
					sex="男";
				}else {
					sex="女";
				}
				if (i_length==3) {
					length="长";
				}else {
					length="短";
				}
				if (i_face==8) {
					face="圆脸";
				}else if (i_face==5) {
					face="鹅蛋脸";
				}else if (i_face==9) {
					face="方脸";
				}else if (i_face==7) {
					face="长脸";
				}else if (i_face==6) {
					face="瓜子脸";
				}else {
					face="8";
				}			
				Intent intent=new Intent(ClassificationCreative.this,SeeClassitify.class);
				intent.putExtra("cid", i_gender+"_"+i_length+"_"+i_face);
				intent.putExtra("name", sex+"-"+length+"-"+face);
				// Opens the next screen with request code 1, then slides it in from the right.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		// 返回
		back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(ClassificationCreative.this, "fenlei-fanhui", "返回");
				// overridePendingTransition follows finish so the left-slide animation applies to
				// this activity's exit.
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key logs the same event and closes with the same animation as the
		// on-screen back button; the key is still passed on to the superclass afterward.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			MobclickAgent.onEvent(ClassificationCreative.this, "fenlei-fanhui", "返回");
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		return super.onKeyDown(keyCode, event);
	}	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call below so the analytics library can track time
		// spent on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
