/*
 * A test-only content provider answering every picture Uri with one shared file: insert records
 * the file path it is given, query reports that path as the picture's data column, and openFile
 * opens that file. Tests can also set the file directly, and it must be set before query or
 * openFile runs.
 */
package com.galvelor.hairshow;

import java.io.File;
import java.io.FileNotFoundException;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

/** The device's picture store for the tests: every picture Uri is the one file given or inserted last. */
public class MediaStoreProvider extends ContentProvider {

	/**
	 * Static and shared by every instance and test, so the last insert or assignment wins for all
	 * later calls.
	 */
	public static File picture;

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		// The Uri, projection, selection and sort are ignored, so any query yields this single
		// row.
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		cursor.addRow(new Object[] { picture.getPath() });
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	public boolean onCreate() {
		return true;
	}

	public String getType(Uri uri) {
		return "image/png";
	}

	public Uri insert(Uri uri, ContentValues values) {
		picture = new File(values.getAsString(MediaStore.Images.Media.DATA));
		// Id 8 is appended to whatever Uri was passed, whatever the values hold.
		return android.content.ContentUris.withAppendedId(uri, 8);
	}

	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
