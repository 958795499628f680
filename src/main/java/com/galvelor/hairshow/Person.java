/*
 * Loads the stored profile into the form and lets the user change gender, barber state and avatar.
 * On save, one worker thread posts the avatar first and then the form fields. Shared fields carry
 * state between these steps: path holds a newly chosen photo, avatar the URL to store, gender and
 * barber the current choices, and saved the outcome that the handler reads. Request codes 1
 * (camera), 2 (gallery) and 3 (BaberShopEdit) all come back through onActivityResult.
 */
package com.galvelor.hairshow;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvelor.hairshow.img.UrlImageViewHelper;
import com.galvelor.hairshow.img.UrlImageViewCallback;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.HttpPostUtil;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.view.SelectPicPopupWindow;
import com.galvelor.hairshow.vo.Info;
import com.umeng.analytics.MobclickAgent;

/**
 * Edits my profile as Personal shows it: avatar, nickname, gender, tel, qq, area and, through
 * BaberShopEdit (result 3), the barber state. Saved to the server, then stored with setUserInfo.
 */
public class Person extends Activity {
	/**
	 * Camera shots go into DCIM/Camera on external storage. The folder is created when a capture
	 * starts.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	EditText ed_name, ed_tell, ed_qq, ed_address;
	TextView tv_nv, tv_nan, tv_barber;
	ImageView iv_avatar;
	ProgressBar probar;
	SelectPicPopupWindow menuWindow;
	File photo;
	/**
	 * path stays null until a photo is taken or picked, and save() uploads an avatar only when it
	 * is set. gender and barber hold whatever setGender and setBarber last received.
	 */
	String path, gender, barber, avatar;
	/**
	 * Written by the worker in save() before it sends the message, and read by the handler after.
	 */
	boolean saved;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person);
		AppMeiFaShow.getInstance().addActivity(this);
		ed_name = (EditText) findViewById(R.id.person_name);
		ed_tell = (EditText) findViewById(R.id.person_tell);
		ed_qq = (EditText) findViewById(R.id.person_qq);
		ed_address = (EditText) findViewById(R.id.person_address);
		tv_nv = (TextView) findViewById(R.id.person_nv);
		tv_nan = (TextView) findViewById(R.id.person_nan);
		tv_barber = (TextView) findViewById(R.id.person_barber);
		iv_avatar = (ImageView) findViewById(R.id.person_avatar);
		probar = (ProgressBar) findViewById(R.id.person_probar);

		Info info = UtilTool.getUserInfo(this);
		ed_name.setText(info.getUsername());
		ed_tell.setText(info.getTell());
		ed_qq.setText(info.getQq());
		ed_address.setText(info.getAddress());
		avatar = info.getAvatar();
		// An empty stored avatar leaves the view's own image. Otherwise the picture loads rounded,
		// and the callback has nothing more to do.
		if (!avatar.equals("")) {
			UrlImageViewHelper.setUrlDrawable_rund(iv_avatar, avatar, R.color.touming, new UrlImageViewCallback() {
				public void onLoaded(ImageView imageView, Bitmap loaded, String url, boolean loadedFromCache) {
				}
			}, true);
		}
		setGender(info.getGender());
		setBarber(info.getBarber());

		tv_nv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setGender("0");
			}
		});
		tv_nan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setGender("1");
			}
		});
		tv_barber.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(Person.this, BaberShopEdit.class), 3);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		iv_avatar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				menuWindow = new SelectPicPopupWindow(Person.this, usericonOnClick);
				menuWindow.showAtLocation(findViewById(R.id.person), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		findViewById(R.id.person_save).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (ed_name.getText().toString().equals("")) {
					Toast.makeText(Person.this, "昵称不能为空哦", Toast.LENGTH_SHORT).show();
				} else if (probar.getVisibility() != View.VISIBLE) {
					probar.setVisibility(View.VISIBLE);
					save();
				}
			}
		});
		findViewById(R.id.person_back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	private void setGender(String g) {
		gender = g;
		// "0" gives tv_nv the shen background and tv_nan the qian background. Any other value,
		// including an unexpected stored one, gives the reverse.
		tv_nv.setBackgroundResource(g.equals("0") ? R.drawable.shen : R.drawable.qian);
		tv_nan.setBackgroundResource(g.equals("0") ? R.drawable.qian : R.drawable.shen);
	}

	private void setBarber(String b) {
		barber = b;
		// Only "0" reads as not a barber; any other value shows 是.
		tv_barber.setText(b.equals("0") ? "理发师：否（点击填写理发店信息）" : "理发师：是");
	}

	private OnClickListener usericonOnClick = new OnClickListener() {
		public void onClick(View v) {
			// The popup closes first, whichever button was hit, even one that starts nothing.
			menuWindow.dismiss();
			if (v.getId() == R.id.btn_take_photo) {
				PHOTO_DIR.mkdirs();
				// A timestamped name makes each capture a new file. The file is kept in photo so
				// that result 1 knows where the camera wrote it.
				photo = new File(PHOTO_DIR, "IMG_" + System.currentTimeMillis() + ".jpg");
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
						.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo)), 1);
			} else if (v.getId() == R.id.btn_pick_photo) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT, null)
						.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), 2);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 reads the file named before launch, not the returned Intent, and checks only
		// RESULT_OK.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			showPhoto(photo.getPath());
		} else if (requestCode == 2 && data != null && data.getData() != null) {
			// The gallery hands back a content URI. Its DATA column gives a file path that both
			// showPhoto and the later upload open.
			Cursor cursor = getContentResolver().query(data.getData(), new String[] { MediaStore.Images.Media.DATA },
					null, null, null);
			if (cursor != null && cursor.moveToFirst())
				showPhoto(cursor.getString(0));
		} else if (requestCode == 3 && data != null) {
			// Only a reply of 是 sets the state to "1". Anything else keeps the current value, so
			// this screen never sets it back to "0".
			setBarber("是".equals(data.getStringExtra("barber")) ? "1" : barber);
		}
	}

	private void showPhoto(String file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// An inSampleSize of 4 decodes a quarter of the width and height, so a 4000x3000 photo
		// shows as 1000x750. This is for the preview only; save() uploads the file at path as it
		// is.
		options.inSampleSize = 4;
		iv_avatar.setImageBitmap(BitmapFactory.decodeFile(file, options));
		path = file;
	}

	// 头像 then 资料; the profile is stored once the server has taken it
	private void save() {
		// The fields are read on the main thread before the worker starts. The address is trimmed;
		// the other fields are sent as typed.
		final String name = ed_name.getText().toString(), tell = ed_tell.getText().toString(),
				qq = ed_qq.getText().toString(), address = ed_address.getText().toString().trim();
		new Thread() {
			public void run() {
				String cookie = UtilTool.getCookie(Person.this);
				try {
					// A failed avatar upload is logged and ignored: avatar keeps its old URL and
					// the form is still sent.
					if (path != null) {
						JSONObject json = UtilTool.JsonRespon(getApplicationContext(), HttpPostUtil.postFile(
								(HttpUrl.uploadingavatar + cookie).replaceAll(" ", "%20"),
								UtilTool.read(new FileInputStream(path))));
						if (json != null)
							avatar = json.getJSONObject("data").getString("hair_avatar");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// saved is true only when JsonRespon accepts the form reply; the avatar upload
				// result does not count.
				saved = UtilTool.JsonRespon(getApplicationContext(), HttpPostUtil.postForm(
						(HttpUrl.uploadingmessage + cookie).replaceAll(" ", "%20"), "hair_user_name", name,
						"hair_sex", gender, "hair_area", address, "hair_tel", tell, "hair_qq", qq)) != null;
				if (saved) {
					// The uid is taken back from the stored profile because the form never edits
					// it.
					UtilTool.setUserInfo(Person.this, address, UtilTool.getUserInfo(Person.this).getUid(), avatar, name,
							gender, tell, qq, barber);
				}
				// The message is sent in every case, so the progress bar always goes away.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			probar.setVisibility(View.GONE);
			if (saved) {
				Toast.makeText(Person.this, "保存成功", Toast.LENGTH_SHORT).show();
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				Toast.makeText(Person.this, "保存失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	};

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
