/*
 * Creates the HairShow database at version 1 with one collection table of three non-null text
 * columns, used by DataHelper.
 */
package com.galvelor.hairshow.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteHelper extends SQLiteOpenHelper {

	private static final String DATABASENAME = "HairShow";
	private static final String TABLENAME = "collection";// 表名
	private static final int DATABASEVERSION = 1;// 版本号

	public SqliteHelper(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table " + TABLENAME + " (eid varchar not null,"
				+ "title varchar not null," + "xiaotu varchar not null)";
		db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising the version drops the table with every saved row and rebuilds it empty.
		String sql = "drop table if exists " + TABLENAME;
		db.execSQL(sql);
		onCreate(db);

	}

}
