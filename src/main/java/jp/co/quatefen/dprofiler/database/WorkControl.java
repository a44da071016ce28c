/*
 * Stores one next-run time per work id in the work_controls table, so a scheduled job can read
 * back when it should run next. find loads the row into a WorkControl, update inserts or
 * overwrites it, and delete removes it, each inside its own transaction on the DbHelper database.
 */
package jp.co.quatefen.dprofiler.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.quatefen.dprofiler.util.DbUtil;

public class WorkControl implements DbConsts.WorkControls {
    /**
     * These fields mirror columns 0 to 2 of PROJECTION and are filled only by find.
     */
    public Long id;
    public Integer workId;
    public Long nextWorkTime;

	/**
	 * Returns the first row for workId, or null when none exists or the query yields no cursor.
	 */
	public static WorkControl find(Context context, int workId) {
		SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query("work_controls", PROJECTION, "work_id=?",
					new String[] { String.valueOf(workId) }, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToNext()) {
						WorkControl model = new WorkControl();
						model.id = DbUtil.getLong(cursor, 0);
						model.workId = DbUtil.getInt(cursor, 1);
						model.nextWorkTime = DbUtil.getLong(cursor, 2);

						return model;
					}
				} finally {
					if (!cursor.isClosed()) {
						cursor.close();
					}
				}
			}

		} finally {
			db.endTransaction();
		}

		return null;
	}

	/**
	 * The lookup and the write share one transaction, so a missing row is inserted, an existing
	 * one is overwritten, and both commit together. nextWorkTime is stored as given.
	 */
	public static void update(Context context, int workId, long nextWorkTime) {
		SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query("work_controls", PROJECTION, "work_id=?",
					new String[] { String.valueOf(workId) }, null, null, null);
			boolean hasRecord = false;
			if (cursor != null) {
				try {
					if (cursor.moveToNext()) {
						hasRecord = true;
					}
				} finally {
					if (!cursor.isClosed()) {
						cursor.close();
					}
				}
			}

			ContentValues values = new ContentValues();
			values.put("work_id", workId);
			values.put("next_work_time", nextWorkTime);

			if (!hasRecord) {
				// insert
				db.insertOrThrow("work_controls", null, values);

			} else {
				// update
				db.update("work_controls", values, "work_id=?", new String[] { String.valueOf(workId) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deleting a workId that has no row changes nothing, and find returns null afterwards.
	 */
	public static void delete(Context context, int workId) {
		SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("work_controls", "work_id=?", new String[] { String.valueOf(workId) });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
