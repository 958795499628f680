// Stand-in for the Aviary photo editor: returns the image it was given, unedited, as its result.
package com.aviary.android.feather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FeatherActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().setData(getIntent().getData()));
		finish();
	}
}
