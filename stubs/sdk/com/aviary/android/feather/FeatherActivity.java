// Stand-in for the Aviary photo editor: returns the image it was given, unedited, as a picture
// of the phone's media store; a camera file is entered into the store first.
package com.aviary.android.feather;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

public class FeatherActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri picture = getIntent().getData();
		if ("file".equals(picture.getScheme())) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, picture.getPath());
			picture = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		setResult(RESULT_OK, new Intent().setData(picture));
		finish();
	}
}
