/*
 * Runs the profile step after sign-up, where the user gives a nickname, picks a gender and can set
 * an avatar from the camera or the gallery. onCreate calls initview, initdata and allListener in
 * that order, and the listeners rely on the views found first. A camera or gallery pick comes back
 * through onActivityResult, which fills the shared path and bm fields. Submitting calls
 * loadmessage, which broadcasts the nickname and picture path, stores the profile through
 * UtilTool, marks the user logged in and finishes with result 100. mCurrentPhotoFile survives a
 * restart of the activity through the "photo" key in the saved state.
 */
package com.galvelor.hairshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.view.SelectPicPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Date;
import java.text.SimpleDateFormat;

@SuppressLint("HandlerLeak")
public class RegSetting extends Activity {

	
	
	/**
	 * These fields are filled once in initdata from UtilTool; address and selfuid are later passed
	 * to UtilTool.setUserInfo in loadmessage.
	 */
	String oid,channel,versonname,userid,selfuid;
	String address, provinces, city, county, username , barber;
	String respon,tell , qq , avatar;
	
	/**
	 * Camera captures are written into this folder, and it is created with mkdir just before each
	 * capture.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera"); 
	/**
	 * Set when the camera option is chosen and read back when request 1 returns.
	 */
	File mCurrentPhotoFile =null;
	
	LinearLayout lnan = null , lnv = null;
	Button  tijiao = null;
	ImageView iv_avatar = null , iv_back = null , iv_loading = null , iv_default = null;
	ImageView iv_nan = null , iv_nv = null;
	EditText ed_name = null;
	/**
	 * Tapping lnv sets "0" and tapping lnan sets "1", so the value stays "0" unless lnan is
	 * tapped.
	 */
	String gender = "0";
	/**
	 * Stays null when no picture was chosen and becomes "" when the camera file cannot be opened;
	 * loadmessage sends it as "path_regsetting".
	 */
	String path;
	Bitmap bm = null;
	
	SelectPicPopupWindow menuWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regsetting);
		// The camera may outlive this activity: the file it writes comes back with the state.
		if (savedInstanceState != null && savedInstanceState.getString("photo") != null)
			mCurrentPhotoFile = new File(savedInstanceState.getString("photo"));
		
		initview();
		
		initdata();
		
		allListener();
	}
	
	private void initview() {
		AppMeiFaShow.getInstance().addActivity(this);
		lnv = (LinearLayout) findViewById(R.id.regsetting_linear0);
		lnan = (LinearLayout) findViewById(R.id.regsetting_linear1);
		iv_back = (ImageView) findViewById(R.id.regsetting_back);
		iv_avatar = (ImageView) findViewById(R.id.regsetting_avatar);
		iv_default = (ImageView) findViewById(R.id.regsetting_bg);
		ed_name = (EditText) findViewById(R.id.regsetting_name);
		iv_nan = (ImageView) findViewById(R.id.regsetting_nan);
		iv_nv = (ImageView) findViewById(R.id.regsetting_nv);
		tijiao = (Button) findViewById(R.id.regsetting_tijiao);
	}
	
	private void initdata() {
		userid    = UtilTool.getUserid(this);
		versonname = UtilTool.getInfo(this).getVersonname();
		oid       = UtilTool.getInfo(this).getOid();
		channel   = UtilTool.getInfo(this).getChannel();
		selfuid = UtilTool.getUserInfo(this).getUid();
		address = UtilTool.getInfo(this).getAddress();
		provinces = UtilTool.getInfo(this).getProvinces();
		city = UtilTool.getInfo(this).getCity() ;
		county = UtilTool.getInfo(this).getCounty();
		
	}
	
	private void allListener() {
	
		// Each gender option gives itself the shen background and the other one qian, so only one
		// option is ever highlighted.
		lnan.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				lnan.setBackgroundResource(R.drawable.shen);
				lnv.setBackgroundResource(R.drawable.qian);
				gender = "1";
			}
		});
		
		lnv.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				lnv.setBackgroundResource(R.drawable.shen);
				lnan.setBackgroundResource(R.drawable.qian);
				gender = "0";
			}
		});
		
		tijiao.setOnClickListener(new OnClickListener() {	//提交按钮监听，上传图片和用户信息
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(RegSetting.this, "Updata info", "更新信息");//友盟计数
				
				int state = UtilTool.getNetworkState(getApplicationContext());
				// Submission goes ahead only for states 1 or 2; every other value shows the
				// network toast.
				if (state == 1 || state == 2) {

					username = ed_name.getText().toString();
					// Only an exact empty string is rejected, so a nickname made only of spaces
					// still passes.
					if (username.equals("")) {
						Toast.makeText(RegSetting.this, "昵称不能为空哦", Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(RegSetting.this, "后台提交中...", Toast.LENGTH_SHORT).show();
						loadmessage();						
					}
				}else {
					Toast.makeText(RegSetting.this, "亲，请检查你的网络哦！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		iv_avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//实例化SelectPicPopupWindow
				menuWindow = new SelectPicPopupWindow(RegSetting.this, usericonOnClick);
				//显示窗口
				menuWindow.showAtLocation(RegSetting.this.findViewById(R.id.regsetting), 
						Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); 
			}
		});
		
		iv_back.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {//后台提交服务并退回
				// Submits like the tijiao button but with no network check and no "submitting"
				// toast.
				username = ed_name.getText().toString();
				if (username.equals("")) {
					Toast.makeText(getApplicationContext(), "先填写提交你的昵称哦！", Toast.LENGTH_SHORT).show();
				}else {
					loadmessage();
				}

			}
		});
	}
	
	private void loadmessage(){//提交更改
		// No upload happens here; the nickname and picture path are handed off in a broadcast, and
		// this activity does not wait for a reply.
		Intent intent = new Intent("com.galvelor.hairshowReceiver");
		Bundle bundle = new Bundle();
		bundle.putString("flag", "register");
		bundle.putString("path_regsetting", path);
		bundle.putString("username_regsetting", username);
		intent.putExtras(bundle);
		this.sendBroadcast(intent);
		
		// The nickname is read from the field again rather than from username, and the gender
		// chosen on screen is stored with it.
		UtilTool.setUserInfo(RegSetting.this,address, UtilTool.getInfo(this).getProvinces(), 
				UtilTool.getInfo(this).getCity(), UtilTool.getInfo(this).getCounty(), selfuid, "", ed_name.getText().toString(), 
				gender, "", "", "0");
		UtilTool.setLogin(this, 1);
		
		// Register started this screen with request code 100, and it ends its own flow whenever
		// that request returns.
		setResult(100, new Intent());
		finish();
		overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
	}
	
	//为弹出窗口实现监听类
	private OnClickListener  usericonOnClick = new OnClickListener(){
	public void onClick(View v) {
		// The popup is dismissed before acting on either button, so it never stays open over the
		// camera or the gallery.
		menuWindow.dismiss();
		switch (v.getId()) {
			case R.id.btn_take_photo:
				//用来存放拍照图片的照片文件夹
				PHOTO_DIR.mkdir();
				//实例化临时储存文件名称
				mCurrentPhotoFile = new File(PHOTO_DIR,getPhotoFileName());
				//启动相机
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);	
				// Because of EXTRA_OUTPUT the camera writes the full image to mCurrentPhotoFile,
				// so the result of request 1 is read from that file and not from the returned
				// intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(mCurrentPhotoFile));
				startActivityForResult(intent, 1);
				break;
			case R.id.btn_pick_photo:
				//选择图片库
				Intent intent1 =  new Intent(Intent.ACTION_GET_CONTENT,null);  
				// Request code 2 marks a gallery pick in onActivityResult.
				intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");   
				startActivityForResult(intent1,2);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The photo path is kept so that request 1 can still find the file if the activity is
		// recreated while the camera is open.
		if (mCurrentPhotoFile != null)
			outState.putString("photo", mCurrentPhotoFile.getPath());
	}

	//照片的命名，目标文件夹下，以当前时间为名称
		@SuppressLint("SimpleDateFormat")
		private String getPhotoFileName() {	
			Date date = new Date(System.currentTimeMillis());
			// Names come from the current time down to the second, in the form IMG_yyyyMMdd_HHmmss
			// followed by ".jpg".
			SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
			return dateFormat.format(date) + ".jpg";  
		}
		
	//接收活动结果，响应startActivityForResult()
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver resolver = getContentResolver();
		//照片的原始资源将存放到这个路径
		if (requestCode == 1) {
			Uri originalUri = Uri.fromFile(mCurrentPhotoFile);
			path = originalUri.getPath();
			//将照片的原始资源路径将ImageView的图片显示
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 halves each side, so a 4000×3000 photo decodes to 2000×1500, a
			// quarter of the pixels.
			options.inSampleSize = 2;
			try {
				 bm = BitmapFactory.decodeStream(resolver.openInputStream(originalUri),null,options);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// If the file cannot be opened, the avatar is cleared and path is set to "", which
				// loadmessage then sends.
				bm = null;
				path = "";
			}
			// Once a picture is shown, the background behind the avatar switches to xiangji_1.
			iv_default.setBackgroundResource(R.drawable.xiangji_1);
			iv_avatar.setImageBitmap(bm);
		}
		//取得相册所选图片的绝对地址
		if (requestCode == 2) {
			if (data != null) {
				Uri originalUri = data.getData();
				//照片的原始资源将存放到这个路径
				if (originalUri != null) {
					//显示图片
					bm = decodeUriAsBitmap(originalUri);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 4 quarters each side: 4000×3000 becomes 1000×750.
					options.inSampleSize = 4;
					try {
						bm = BitmapFactory.decodeStream(resolver
								.openInputStream(originalUri), null, options);
					} catch (FileNotFoundException e) {
						 e.printStackTrace();
					}
					//将照片的原始资源路径将ImageView的图片显示
					String[] proj = { MediaStore.Images.Media.DATA };
					// The DATA column gives the picture's file path on disk, which is what path
					// must hold for the broadcast.
					Cursor cursor = managedQuery(originalUri, proj, null, null,null);
					// A provider without a file path, or with no row, leaves the picture unchosen.
					if (cursor != null && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0 && cursor.moveToFirst()) {
						// The index was already checked as 0 or more above, so this lookup will
						// not throw here.
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						path = cursor.getString(column_index);
						iv_default.setBackgroundResource(R.drawable.xiangji_1);
						iv_avatar.setImageBitmap(bm);
					}
				}
			}
			
		}
	}
		/**
		 * Decodes at full resolution and returns null when the stream cannot be opened.
		 */
		private Bitmap decodeUriAsBitmap(Uri uri) {
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeStream(this.getContentResolver()
						.openInputStream(uri));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return bitmap;
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean f = false;
			
	        // The back key follows the back arrow's rule: with an empty nickname only the toast
	        // shows, and finish is reached only through loadmessage.
	        if(keyCode == KeyEvent.KEYCODE_BACK)
	        {
		        	String iname = ed_name.getText().toString();
					if (iname.equals("")) {
						Toast.makeText(getApplicationContext(), "先填写提交你的昵称哦！", Toast.LENGTH_SHORT).show();
					}else {
						username = iname;
						loadmessage();
						// true marks the key as handled only after a submit.
						f = true;
					}

	        }else
	        {
	        	f = super.onKeyDown(keyCode, event);
	        }
	            
	        return f;
	    }

		@Override
		protected void onResume() {
			super.onResume();
			// MobclickAgent.onResume and onPause are called in pairs, around each time the screen
			// is visible.
			MobclickAgent.onResume(this);
		}

		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
}
