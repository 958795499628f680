/*
 * Edits a barbershop profile (name, province, address, phone, a license photo and a validity date)
 * that is kept in the "barbershop" SharedPreferences file. initdata fills the fields from those
 * preferences. Tapping the license text opens a popup that starts either a camera capture (request
 * 1) or a gallery pick (request 2). onActivityResult then sets path and the preview. The valid
 * icon opens a date picker that writes valid. The upload button, when the network state is 1 or 2,
 * commits all values back to the preferences, sends a broadcast and finishes. The "flag" intent
 * extra decides whether the caller gets result code 2 or result code 3 with a "barber" extra.
 */
package com.galvelor.hairshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.view.SelectPicPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("HandlerLeak")
public class BaberShopEdit extends Activity {
	ProgressBar probar = null;
	ImageView iv_back = null;
	ImageView iv_valid = null;
	ImageView img = null;
	ImageView uploading = null;
	EditText ed_shopname = null, ed_provinces = null, ed_address = null,
			ed_tell = null;
	TextView tv_license = null;
	/**
	 * valid holds the validity date as year-month-day text, either from the preferences or from
	 * the picker.
	 */
	String respon,valid,provinces,address,tell,shopname,shopimg;
	Bitmap bm = null;
	Boolean b = true, btijiao = true;
	/**
	 * Copied from the "flag" extra. The value 1 selects result code 2; anything else, including
	 * the default 0, selects result code 3.
	 */
	int flag;
	/**
	 * Local file path of the license image; an empty string means no image has been chosen.
	 */
	String path = "";
	SelectPicPopupWindow menuWindow;
	private Calendar c = null;
	String userid, oid, versonname, channel, selfuid;
	private View.OnClickListener usericonOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// mkdir creates only the final Camera directory and its result is ignored; if the
				// parent is missing, the capture file cannot be created there.
				PHOTO_DIR.mkdir();
				// The name is built from a timestamp with one-second resolution, so two captures
				// in the same second share a file.
				mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(mCurrentPhotoFile));
				// Request codes 1 (camera) and 2 (gallery) are matched in onActivityResult.
				startActivityForResult(intent, 1);
				break;
			case R.id.btn_pick_photo:
				Intent picture = new Intent(Intent.ACTION_GET_CONTENT, null);
				picture.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(picture, 2);
				break;
			default:
				break;
			}
		}
	};
	File mCurrentPhotoFile;
	private static final String BARBERSHOP = "barbershop";
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_barbershop_edit);
		// The camera may outlive this activity: the file it writes comes back with the state.
		if (savedInstanceState != null && savedInstanceState.getString("photo") != null)
			mCurrentPhotoFile = new File(savedInstanceState.getString("photo"));
		initview();
		initdata();
		allListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The capture target is stored here so that the file path survives recreation while the
		// camera app is in front.
		if (mCurrentPhotoFile != null)
			outState.putString("photo", mCurrentPhotoFile.getPath());
	}

	private void initview() {
		AppMeiFaShow.getInstance().addActivity(this);
		uploading = (ImageView) findViewById(R.id.person_barbershop_edit_shangchuang);
		img = (ImageView) findViewById(R.id.person_barber_img);
		probar = (ProgressBar) findViewById(R.id.person_barbershop_probar);
		ed_shopname = (EditText) findViewById(R.id.person_barbershop_edit_shopname);
		ed_provinces = (EditText) findViewById(R.id.person_barbershop_edit_province);
		ed_address = (EditText) findViewById(R.id.person_barbershop_edit_address);
		ed_tell = (EditText) findViewById(R.id.person_barbershop_edit_tell);
		iv_back = (ImageView) findViewById(R.id.person_barbershop_edit_back);
		tv_license = (TextView) findViewById(R.id.person_barbershop_edit_license);
		iv_valid = (ImageView) findViewById(R.id.person_barbershop_edit_valid);
	}

	private void initdata() {
		flag = getIntent().getIntExtra("flag", 0);
		SharedPreferences share = getSharedPreferences(BARBERSHOP,
				Activity.MODE_PRIVATE);
		// Each key defaults to an empty string, so a first visit shows blank fields and no image.
		path = share.getString("path", "");
		shopname = share.getString("shopname", "");
		provinces = share.getString("province", "");
		address = share.getString("address", "");
		tell = share.getString("tell", "");
		valid = share.getString("valid", "");
		ed_shopname.setText(shopname);
		ed_provinces.setText(provinces);
		ed_address.setText(address);
		ed_tell.setText(tell);

		userid = UtilTool.getUserid(this);
		versonname = UtilTool.getInfo(this).getVersonname();
		oid = UtilTool.getInfo(this).getOid();
		channel = UtilTool.getInfo(this).getChannel();
		selfuid = UtilTool.getUserInfo(this).getUid();
		if (!path.equals("")) {
			// If UtilTool.convertToBitmap returns null for the stored path, a fallback drawable is
			// set as the background instead.
			Bitmap b = UtilTool.convertToBitmap(path, 80, 80);
			if (b != null) {
				img.setImageBitmap(b);
			} else {
				img.setBackgroundResource(R.drawable.zhaop);
			}
		}
	}

	private void allListener() {
		tv_license.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuWindow = new SelectPicPopupWindow(BaberShopEdit.this,
						usericonOnClick);
				menuWindow
						.showAtLocation(
								BaberShopEdit.this
										.findViewById(R.id.person_barbershop),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		iv_valid.setOnClickListener(new View.OnClickListener() {// 设置时间

					@Override
					public void onClick(View v) {
						// showDialog caches the dialog after the first creation, so onCreateDialog
						// runs only once for this activity instance.
						showDialog(1);
					}
				});

		uploading.setOnClickListener(new View.OnClickListener() {// 上传理发店信息

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(BaberShopEdit.this,
								"shezhi-barbershop", "理发店信息上传");
						Toast.makeText(BaberShopEdit.this, "后台提交中...！",
								Toast.LENGTH_SHORT).show();
						int network = UtilTool
								.getNetworkState(getApplicationContext());
						// Only network states 1 and 2 proceed. Any other value shows a toast and
						// keeps the activity open with nothing saved.
						if (network == 1 || network == 2) {
							SharedPreferences.Editor share = getSharedPreferences(
									BARBERSHOP, Activity.MODE_PRIVATE).edit();
							share.putString("path", path);
							share.putString("shopname", ed_shopname.getText()
									.toString());
							share.putString("address", ed_address.getText()
									.toString());
							share.putString("tell", ed_tell.getText()
									.toString());
							share.putString("province", ed_provinces.getText()
									.toString());
							// valid may still be the empty string from the preferences if the date
							// picker was never used.
							share.putString("valid", valid);
							// commit writes synchronously, so the preferences are already updated
							// when the broadcast below is sent.
							share.commit();

							Intent intent = new Intent(
									"com.galvelor.hairshowReceiver");
							Bundle mbundle = new Bundle();
							// The broadcast identifies itself with flag "barber"; path_barber
							// carries the literal text "path", not the path variable.
							mbundle.putString("flag", "barber");
							mbundle.putString("path_barber", "path");
							intent.putExtras(mbundle);
							sendBroadcast(intent);

							Intent intent_ = new Intent();
							// The result mirrors the back handling, except that the "barber" extra
							// carries a different fixed value on this upload path.
							if (flag == 1) {
								setResult(2, intent_);
							} else {
								intent_.putExtra("barber", "是");
								setResult(3, intent_);
							}
							finish();
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);

						} else {
							Toast.makeText(BaberShopEdit.this, "亲，请检查你的网络哦！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		// Going back discards any edits; the preferences are left unchanged.
		iv_back.setOnClickListener(new View.OnClickListener() {// 返回啊

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						if (flag == 1) {
							setResult(2, intent);
						} else {
							intent.putExtra("barber", "否");
							setResult(3, intent);
						}
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
				});
	}

	protected Dialog onCreateDialog(int id) {
		// The picker opens on the current date, not on the stored valid value.
		c = Calendar.getInstance();
		return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// monthOfYear is zero-based, so one is added: 15 January is stored as year + "-1-15".
				valid = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			}
		},// 设置初始日期
				c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		// java.sql.Date is a java.util.Date subclass, so SimpleDateFormat can format it. The name
		// is "IMG_", then year, month and day, an underscore, hours, minutes and seconds, then
		// ".jpg".
		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat df = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return df.format(d) + ".jpg";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver resolver = getContentResolver();
		// The camera writes to mCurrentPhotoFile, so the file is read directly. resultCode is not
		// consulted.
		if (requestCode == 1) {
			Uri uri = Uri.fromFile(mCurrentPhotoFile);
			path = uri.getPath();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// inSampleSize 2 halves each dimension: a 4000 by 3000 photo decodes as 2000 by 1500.
			opts.inSampleSize = 2;
			try {
				InputStream in = resolver.openInputStream(uri);
				bm = BitmapFactory.decodeStream(in, null, opts);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
				bm = null;
				// On a read failure, both the image and the path are cleared, and
				// setImageBitmap(null) below blanks the preview.
				path = "";
			}
			img.setImageBitmap(bm);
		}

		if (requestCode == 2) {
			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					bm = decodeUriAsBitmap(uri);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// A gallery image is decoded at one eighth of each dimension for the preview;
					// this replaces the full-size bitmap from the line above.
					opts.inSampleSize = 8;
					try {
						InputStream in = resolver.openInputStream(uri);
						bm = BitmapFactory.decodeStream(in, null, opts);
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					String[] proj = { MediaStore.Images.Media.DATA };
					// The file path comes from the MediaStore DATA column. If the query returns no
					// cursor, no such column or no row, path keeps its previous value and the
					// preview is not updated.
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					if (cursor != null && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0 && cursor.moveToFirst()) {

						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						path = cursor.getString(column_index);
						img.setImageBitmap(bm);
					}

				}
			}
		}
	}

	/**
	 * Decodes the stream at full size. It returns null when the content cannot be opened, and also
	 * when BitmapFactory cannot decode it.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Produces the same result codes and extras as the back icon.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			if (flag == 1) {
				setResult(2, intent);
			} else {
				intent.putExtra("barber", "否");
				setResult(3, intent);
			}
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
