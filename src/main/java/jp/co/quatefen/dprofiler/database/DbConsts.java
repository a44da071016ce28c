/*
 * Constants for the settings and work-control tables: column names, one projection per table, the
 * cursor index of each projected column, and the 1/0 encoding of booleans.
 */
package jp.co.quatefen.dprofiler.database;

import android.provider.BaseColumns;

interface DbConsts {
	
	interface BOOLEAN {
		int TRUE  = 1;
		int FALSE = 0;
	}
	
	interface Settings extends BaseColumns {

		String COLUMN__ID = "_id";
		
		/**
		 * ユーザ指定の各種設定値のキー。
		 */
		String COLUMN_KEY = "key";

	    /**
	     * 設定値のタイプ。
	     */
	    String COLUMN_TYPE = "type";
	    
		/**
		 * 設定値。
		 */
		String COLUMN_VALUE = "value";
		
        String TABLE_NAME = "settings";
		/**
		 * Each INDEX_ constant below is the position of its column in this array, so reordering or
		 * inserting a column here requires renumbering those indexes.
		 */
		final String[] PROJECTION = new String[] {
				_ID,
				COLUMN_KEY,
				COLUMN_TYPE,
				COLUMN_VALUE
		};

		final int INDEX__ID          = 0;
		final int INDEX_KEY          = 1;
		final int INDEX_TYPE         = 2;
		final int INDEX_VALUE        = 3;
		
	    /**
	     * プロパティの値のタイプ。
	     */
	    public enum Type {
	    	STRING,
	    	BOOLEAN,
	    	FLOAT,
	    	INT,
	    	LONG
	    }
	}
	
	interface WorkControls extends BaseColumns {

		String COLUMN__ID = "_id";
		
		/**
		 * 処理ID。
		 */
		String COLUMN_WORK_ID = "work_id";

	    /**
	     * 次の処理実行時刻。
	     */
	    String COLUMN_NEXT_WORK_TIME = "next_work_time";
		
        String TABLE_NAME = "work_controls";
		/**
		 * Same ordering rule as Settings: indexes 0 to 2 follow this array.
		 */
		final String[] PROJECTION = new String[] {
				_ID,
				COLUMN_WORK_ID,
				COLUMN_NEXT_WORK_TIME
		};

		final int INDEX__ID            = 0;
		final int INDEX_WORK_ID        = 1;
		final int INDEX_NEXT_WORK_TIME = 2;
	}
}
