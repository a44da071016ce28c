/*
 * Describes the log database tables as constants: for each table, its column names, the projection
 * used in queries, and the cursor index of each projected column. Shared mixin interfaces supply
 * the sync status codes, the delete flag and the retry columns, and a local BOOLEAN encodes true
 * and false as 1 and 0. The table interfaces restate the inherited column names with the same
 * strings, and ScheduleLogs adds a status enum parsed from its numeric text.
 */
package jp.co.quatefen.dprofiler.database;

import android.provider.BaseColumns;

interface LogDbConsts {

	/**
	 * These are the codes held in the sync status column: LocationLog.store writes 0 or 2, and
	 * updateSynchronized sets 1.
	 */
	interface BaseSyncColumns {
	
		/** 未同期 */
		int UNSYNCHRONIZED = 0;
		
		/** 同期済み */
		int SYNCHRONIZED   = 1;
		
	    /** 同期除外 */
		int EXCLUDED_SYNC  = 2;

		/**
		 * 同期状態
		 */
	    String COLUMN__SYNC_STATUS = "_sync_status";
	}

	/**
	 * Mixing in BOOLEAN lets implementers write TRUE and FALSE unqualified; here BOOLEAN resolves
	 * to the nested interface at the end of this file, not to the one in DbConsts.
	 */
	interface BaseDeleteColumns extends BOOLEAN {
	    
		/**
		 * 消去フラグ。
		 * {@link #TRUE}または{@link #FALSE}
		 */
	    String COLUMN__DELETED = "_deleted";
	}

	/**
	 * LocationLog compares the flag to TRUE, compares the counter against a limit of 3, and
	 * increments the counter one step per updateRetryCount call.
	 */
	interface BaseRetryColumns extends BOOLEAN {
		
		/**
		 * リトライ対象フラグ。
		 * {@link #TRUE}または{@link #FALSE}
		 */
		String COLUMN__RETRY_TARGET = "_retry_target";
		
		/**
		 * リトライ回数。
		 */
		String COLUMN__RETRY_COUNT  = "_retry_count";
	}

	/**
	 * TRUE, UNSYNCHRONIZED and the other codes reach implementers such as LocationLog through the
	 * inherited interfaces.
	 */
	interface LocationLogs extends BaseColumns, BaseSyncColumns, BaseRetryColumns {

		String COLUMN__ID = "_id";
		
	    /**
	     * 緯度。
	     */
	    String COLUMN_LATITUDE = "latitude";

	    /**
	     * 経度。
	     */
	    String COLUMN_LONGITUDE = "longitude";

	    /**
	     * 測位精度。
	     */
	    String COLUMN_ACCURACY = "accuracy";

	    /**
	     * 測位時刻。
	     */
	    String COLUMN_LOG_TIME = "log_time";

		/**
		 * These restate the mixins' names with identical strings; a field declared here hides the
		 * inherited one, so unqualified uses resolve to these.
		 */
		String COLUMN__SYNC_STATUS = "_sync_status";
		String COLUMN__RETRY_TARGET = "_retry_target";
		String COLUMN__RETRY_COUNT = "_retry_count";
		String COLUMN__INSERTED_TIME = "_inserted_time";
		String COLUMN__MODIFIED_TIME = "_modified_time";
	
        String TABLE_NAME = "location_logs";
		/**
		 * Ten columns; INDEX__ID through INDEX__MODIFIED_TIME give positions 0 to 9 in this array
		 * and must be renumbered if it changes.
		 */
		final String[] PROJECTION = new String[] {
				_ID, COLUMN_LATITUDE, COLUMN_LONGITUDE, COLUMN_ACCURACY, COLUMN_LOG_TIME,
				COLUMN__SYNC_STATUS, COLUMN__RETRY_TARGET, COLUMN__RETRY_COUNT,
				COLUMN__INSERTED_TIME, COLUMN__MODIFIED_TIME
		};

		/**
		 * LocationLog reads these through DbUtil getters, e.g. INDEX__RETRY_COUNT 7 for the
		 * counter that updateRetryCount increments.
		 */
		final int INDEX__ID             = 0;
		final int INDEX_LATITUDE        = 1;
		final int INDEX_LONGITUDE       = 2;
		final int INDEX_ACCURACY        = 3;
		final int INDEX_LOG_TIME        = 4;

		final int INDEX__SYNC_STATUS    = 5;
		final int INDEX__RETRY_TARGET   = 6;
		final int INDEX__RETRY_COUNT    = 7;

		final int INDEX__INSERTED_TIME  = 8;
		final int INDEX__MODIFIED_TIME  = 9;
	}

	/**
	 * Cell log rows carry no sync or retry columns, unlike location, content and schedule logs.
	 */
	interface CellLogs extends BaseColumns {

		String COLUMN__ID = "_id";
		
		/**
		 * 無線局の種類。
		 */
	    String COLUMN_RADIO_TYPE = "radio_type";
		
	    /**
	     * 無線局のIDを表す文字列。
	     */
	    String COLUMN_CELL_ID = "cell_id";

	    /**
	     * 基地局との最終コンタクト時刻。
	     */
	    String COLUMN_LAST_STAY_TIME = "last_stay_time";
		
	    /**
	     * 高精度利用時の対応付緯度。
	     * */
		String COLUMN_HIGH_LATITUDE = "high_latitude";
	    
	    /**
	     * 高精度利用時の対応付経度。
	     * */
		String COLUMN_HIGH_LONGITUDE = "high_longitude";
	    
	    /**
	     * 高精度利用時の対応付測位精度。
	     */
		String COLUMN_HIGH_ACCURACY = "high_accuracy";
	    
	    /**
	     * 低精度（ブロック）利用時の対応付緯度。
	     * */
		String COLUMN_BLOCK_LATITUDE = "block_latitude";
	    
	    /**
	     * 低精度（ブロック）利用時の対応付経度。
	     * */
		String COLUMN_BLOCK_LONGITUDE = "block_longitude";
	    
	    /**
	     * 低精度（ブロック）利用時の対応付測位精度。
	     */
		String COLUMN_BLOCK_ACCURACY = "block_accuracy";

		String COLUMN__INSERTED_TIME = "_inserted_time";
		String COLUMN__MODIFIED_TIME = "_modified_time";
		
        String TABLE_NAME = "cell_logs";
		/**
		 * Twelve columns, indexed 0 to 11 below in this order.
		 */
		final String[] PROJECTION = new String[] {
				_ID, COLUMN_RADIO_TYPE, COLUMN_CELL_ID,
				COLUMN_LAST_STAY_TIME,
				COLUMN_HIGH_LATITUDE, COLUMN_HIGH_LONGITUDE, COLUMN_HIGH_ACCURACY,
				COLUMN_BLOCK_LATITUDE, COLUMN_BLOCK_LONGITUDE, COLUMN_BLOCK_ACCURACY,
				COLUMN__INSERTED_TIME, COLUMN__MODIFIED_TIME
		};
		
		final int INDEX__ID             = 0;
		final int INDEX_RADIO_TYPE      = 1;
		final int INDEX_CELL_ID         = 2;
		final int INDEX_LAST_STAY_TIME  = 3;
		final int INDEX_HIGH_LATITUDE   = 4;
		final int INDEX_HIGH_LONGITUDE  = 5;
		final int INDEX_HIGH_ACCURACY   = 6;
		final int INDEX_BLOCK_LATITUDE  = 7;
		final int INDEX_BLOCK_LONGITUDE = 8;
		final int INDEX_BLOCK_ACCURACY  = 9;
		final int INDEX__INSERTED_TIME  = 10;
		final int INDEX__MODIFIED_TIME  = 11;
	}

	/**
	 * Pairs a cell with an adjacent cell, each identified by radio type and cell id, with no
	 * timestamp or sync columns.
	 */
	interface AdjCells extends BaseColumns {

		String COLUMN__ID = "_id";
		
    	/**
    	 * 基地局の所属するネットワークのタイプ。
    	 */
    	String COLUMN_RADIO_TYPE = "radio_type";

    	/**
    	 * 基地局のID。
    	 */
    	String COLUMN_CELL_ID = "cell_id";
    	
    	/**
    	 * 隣接基地局の所属するネットワークのタイプ。
    	 */
    	String COLUMN_ADJ_RADIO_TYPE = "adj_radio_type";
        
    	/**
    	 * 隣接基地局のID。
    	 */
    	String COLUMN_ADJ_CELL_ID = "adj_cell_id";
		
        String TABLE_NAME = "adj_cells";
		final String[] PROJECTION = new String[] {
			_ID,
			COLUMN_RADIO_TYPE,
			COLUMN_CELL_ID,
			COLUMN_ADJ_RADIO_TYPE,
			COLUMN_ADJ_CELL_ID
		};
		
		final int INDEX__ID             = 0;
		final int INDEX_RADIO_TYPE      = 1;
		final int INDEX_CELL_ID         = 2;
		final int INDEX_ADJ_RADIO_TYPE  = 3;
		final int INDEX_ADJ_CELL_ID     = 4;
	}
	
	interface ContentLogs extends BaseColumns, BaseSyncColumns, BaseRetryColumns {

		String COLUMN__ID = "_id";

		/** コンテンツID。 */
	    String COLUMN_CONTENT_ID = "content_id";
		
	    /** 親コンテンツID。 */
	    String COLUMN_PARENT_CONTENT_ID = "parent_content_id";
		
		/** ログフラグ。 */
		String COLUMN_LOG_FLAG = "log_flag";
		
		/** ログ時刻。 */
	    String COLUMN_LOG_TIME = "log_time";
		
	    /**
	     * 緯度。
	     */
	    String COLUMN_LATITUDE = "latitude";

	    /**
	     * 経度。
	     */
	    String COLUMN_LONGITUDE = "longitude";
	    
	    /** ソート順。 */
	    String COLUMN_SORT = "sort";

		/** エンジン種別。 */
		String COLUMN_ENGINE_TYPE = "engine_type";

		String COLUMN__SYNC_STATUS = "_sync_status";
		String COLUMN__RETRY_TARGET = "_retry_target";
		String COLUMN__RETRY_COUNT = "_retry_count";
		String COLUMN__INSERTED_TIME = "_inserted_time";
		String COLUMN__MODIFIED_TIME = "_modified_time";
		
        String TABLE_NAME = "content_logs";
		/**
		 * Fourteen columns; indexes 0 to 13 below follow this order, with the shared sync, retry
		 * and timestamp columns at 9 to 13.
		 */
		final String[] PROJECTION = new String[] {
				_ID, COLUMN_CONTENT_ID, COLUMN_PARENT_CONTENT_ID, COLUMN_LOG_FLAG, COLUMN_LOG_TIME,
				COLUMN_LATITUDE, COLUMN_LONGITUDE, COLUMN_SORT, COLUMN_ENGINE_TYPE,
				COLUMN__SYNC_STATUS, COLUMN__RETRY_TARGET, COLUMN__RETRY_COUNT,
				COLUMN__INSERTED_TIME, COLUMN__MODIFIED_TIME
		};
		final int INDEX__ID            = 0;
		final int INDEX_CONTENT_ID     = 1;
		final int INDEX_PARENT_CONTENT_ID = 2;
		final int INDEX_LOG_FLAG       = 3;
		final int INDEX_LOG_TIME       = 4;
		final int INDEX_LATITUDE       = 5;
		final int INDEX_LONGITUDE      = 6;
		final int INDEX_SORT           = 7;
		final int INDEX_ENGINE_TYPE    = 8;
		final int INDEX__SYNC_STATUS   = 9;
		final int INDEX__RETRY_TARGET  = 10;
		final int INDEX__RETRY_COUNT   = 11;
		final int INDEX__INSERTED_TIME = 12;
		final int INDEX__MODIFIED_TIME = 13;
	}


	/**
	 * This is the only table here that also mixes in BaseDeleteColumns, adding the _deleted column
	 * at index 17.
	 */
	interface ScheduleLogs extends BaseColumns, BaseSyncColumns, BaseDeleteColumns, BaseRetryColumns {

		String COLUMN__ID = "_id";

		/** カレンダID。 */
	    String COLUMN_CALENDAR_ID = "calendar_id";

		/** スケジュールID。 */
	    String COLUMN_SCHEDULE_ID = "schedule_id";

		/** スケジュール名。 */
		String COLUMN_TITLE = "title";

		/** スケジュール開始時刻。 */
		String COLUMN_BEGIN = "begin";

		/** スケジュール終了時刻。 */
		String COLUMN_END = "end";

		/** 場所。 */
		String COLUMN_LOCATION = "location";

		/** 時間帯。 */
		String COLUMN_TIMEZONE = "timezone";
	    
		/** 緯度。 */
		String COLUMN_LATITUDE = "latitude";

		/** 経度。 */
		String COLUMN_LONGITUDE = "longitude";

		/** ステータスフラグ。 */
		String COLUMN_STATUS_FLAG = "status_flag";
		
		/** タグ（1）。 */
		String COLUMN_TAG1 = "tag1";

		/** タグ（2）。 */
		String COLUMN_TAG2 = "tag2";

		/** タグ（3）。 */
		String COLUMN_TAG3 = "tag3";

		/** タグ（4）。 */
		String COLUMN_TAG4 = "tag4";

		/** タグ（5）。 */
		String COLUMN_TAG5 = "tag5";

		String COLUMN__SYNC_STATUS = "_sync_status";
		String COLUMN__DELETED = "_deleted";
		String COLUMN__RETRY_TARGET = "_retry_target";
		String COLUMN__RETRY_COUNT = "_retry_count";
		String COLUMN__INSERTED_TIME = "_inserted_time";
		String COLUMN__MODIFIED_TIME = "_modified_time";
		
        String TABLE_NAME = "schedule_logs";
		/**
		 * Twenty-two columns; indexes 0 to 21 below follow this order.
		 */
		final String[] PROJECTION = new String[] {
				_ID, COLUMN_CALENDAR_ID, COLUMN_SCHEDULE_ID, COLUMN_TITLE, COLUMN_BEGIN, COLUMN_END,
				COLUMN_LOCATION, COLUMN_TIMEZONE,
				COLUMN_LATITUDE, COLUMN_LONGITUDE, COLUMN_STATUS_FLAG,
				COLUMN_TAG1, COLUMN_TAG2, COLUMN_TAG3, COLUMN_TAG4, COLUMN_TAG5,
				COLUMN__SYNC_STATUS, COLUMN__DELETED, COLUMN__RETRY_TARGET, COLUMN__RETRY_COUNT,
				COLUMN__INSERTED_TIME, COLUMN__MODIFIED_TIME
		};
	    /**
	     * Tag column names in tag order, matching the consecutive indexes 11 to 15, so tag n is
	     * COLUMN_TAGS[n - 1] and sits at INDEX_TAG1 + n - 1.
	     */
	    public final static String[] COLUMN_TAGS = {
	        COLUMN_TAG1, COLUMN_TAG2, COLUMN_TAG3, COLUMN_TAG4, COLUMN_TAG5
	    };

		final int INDEX__ID           = 0;
		final int INDEX_CALENDAR_ID   = 1;
		final int INDEX_SCHEDULE_ID   = 2;
		final int INDEX_TITLE         = 3;
		final int INDEX_BEGIN         = 4;
		final int INDEX_END           = 5;
		final int INDEX_LOCATION      = 6;
		final int INDEX_TIMEZONE      = 7;
		final int INDEX_LATITUDE      = 8;
		final int INDEX_LONGITUDE     = 9;
		final int INDEX_STATUS_FLAG   = 10;
		final int INDEX_TAG1          = 11;
		final int INDEX_TAG2          = 12;
		final int INDEX_TAG3          = 13;
		final int INDEX_TAG4          = 14;
		final int INDEX_TAG5          = 15;
		final int INDEX__SYNC_STATUS  = 16;
		final int INDEX__DELETED      = 17;
		final int INDEX__RETRY_TARGET = 18;
		final int INDEX__RETRY_COUNT  = 19;
		final int INDEX__INSERTED_TIME = 20;
		final int INDEX__MODIFIED_TIME = 21;

	    public enum Status {
			REGISTER(1),
			DELETE(2);

			private final Integer value;

			Status(Integer value) {
				this.value = value;
			}

			public Integer value() {
				return this.value;
			}

	    	/**
	    	 * Parses the decimal text of a code by comparing it to each constant's value as a
	    	 * string: "2" yields DELETE, while "02", " 2", an unknown code or null yields null.
	    	 */
	    	public static Status valueOfSelf(String value) {
	    		for (Status v : Status.values()) {
	    			if (String.valueOf(v.value).equals(value)) {
	    				return v;
	    			}
	    		}
	    		return null;
	    	}
	    }
	}

	/**
	 * Same values as DbConsts.BOOLEAN; the mixins above extend this one.
	 */
	interface BOOLEAN {
		int TRUE  = 1;
		int FALSE = 0;
	}
}
