/*
 * Stores collection records (eid, title, xiaotu) in the table SqliteHelper creates. Each method
 * opens the database, runs one insert, query or delete, and closes it, so no connection is held
 * between calls.
 */
package com.galvelor.hairshow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvelor.hairshow.vo.SeeHairInfo;

import java.util.ArrayList;
import java.util.List;

public class DataHelper {
	private SqliteHelper helper = null;
	private static final String TABLENAME = "collection";

	public DataHelper(Context context) {
		helper = new SqliteHelper(context);
	}

	/**
	 * 插入一条收藏记录
	 * 
	 * @param eid
	 * @param title
	 * @param xiaotu
	 */
	public void insertEid(String eid,String title,String xiaotu) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("eid", eid);
		cv.put("title", title);
		cv.put("xiaotu", xiaotu);
		// The table has no key, so inserting an existing eid adds another row, and delete(eid)
		// removes all of them.
		db.insert(TABLENAME, null, cv);
		db.close();
	}
	/**
	 * 根据eid查询是否收藏
	 * @param eid
	 * @return
	 */
	public SeeHairInfo findEid(String eid){
		SQLiteDatabase db = helper.getWritableDatabase();
		SeeHairInfo data = new SeeHairInfo();
		String sql = "select * from " + TABLENAME + " where eid=?";
		// The eid is a bound argument, not joined into the SQL text.
		String[] args = { String.valueOf(eid) };
		Cursor result = db.rawQuery(sql, args);
		result.moveToFirst();
		// With no match the loop never runs and an empty SeeHairInfo is returned, not null; with
		// several matches the last row's values win.
		while (!result.isAfterLast()) {
			// Indexes 0, 1 and 2 rely on select * returning eid, title and xiaotu in the order
			// onCreate declares them.
			data.setEid(result.getString(0));
			data.setTitle(result.getString(1));
			data.setXiaotu(result.getString(2));
			result.moveToNext();
		}
		if (result != null) {
			result.close();
		}
		db.close();
		return data;
	}

	/**
	 * 查询表里所有数据
	 */
	public List<SeeHairInfo> findAll() {
		SQLiteDatabase db = helper.getWritableDatabase();
		List<SeeHairInfo> data = new ArrayList<SeeHairInfo>();
		String sql = "select * from " + TABLENAME;

		Cursor result = db.rawQuery(sql, null);
		result.moveToFirst();
		while (!result.isAfterLast()) {
			SeeHairInfo u = new SeeHairInfo();
			u.setEid(result.getString(0));
			u.setTitle(result.getString(1));
			u.setXiaotu(result.getString(2));

			data.add(u);
			result.moveToNext();
		}
		if (result != null) {
			result.close();
		}
		db.close();
		return data;
	}

	/**
	 * 根据eid删除表里记录
	 * 
	 * @param eid
	 */
	public void delete(String eid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String whereClause = "eid=?";
		String[] whereArgs = { eid };
		db.delete(TABLENAME, whereClause, whereArgs);
		db.close();
	}

	/**
	 * 删除表里所有数据
	 */
	public void delete() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(TABLENAME, null, null);
		db.close();
	}
}
