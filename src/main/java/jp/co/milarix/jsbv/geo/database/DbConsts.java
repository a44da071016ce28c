/*
 * Holds the table and column names of the geo database, with one nested interface per table.
 * Classes such as LivingAreaDB implement an interface so they can use its names unqualified in SQL
 * and ContentValues.
 */
package jp.co.milarix.jsbv.geo.database;

import android.provider.BaseColumns;

/**
 * Each table interface extends BaseColumns, and its COLUMN_ID value "_id" matches the inherited
 * BaseColumns._ID name.
 */
public interface DbConsts {
	/**
	 * 旅行予定判定に関するテーブル。
	 *
	 */
	interface TravelJudgment extends BaseColumns {
		/** テーブル名 */
		public static final String TABLE_NAME = "travel_judgment";
		/** ID */
		public static final String COLUMN_ID = "_id";
		/** 開始日時 */
		public static final String COLUMN_START_DATE = "start_date";
		/** 終了日時 */
		public static final String COLUMN_END_DATE = "end_date";
		/** 有効期限 */
		public static final String COLUMN_TERM_DATE = "term_date";
		/** イベント名 */
		public static final String COLUMN_EVENT_NAME = "event_name";
		/** 通知対象 */
		public static final String COLUMN_NORTIFICATION_TARGET = "notification_target";
	}
	/**
	 * 移動距離判定に関するテーブル。
	 *
	 */
	interface MovingDistance extends BaseColumns {
		/**
		 * The per-day distance table; its yyyymmdd column name is shared with LivingArea.
		 */
		public static final String TABLE_NAME = "moving_distance";
		/** ID */
		public static final String COLUMN_ID = "_id";
		/** 国 */
		public static final String COLUMN_COUNTRY = "country";
		/** 都道府県	 */
		public static final String COLUMN_PREFECTURE = "prefecture";
		/** 日付 */
		public static final String COLUMN_YYYYMMDD = "yyyymmdd";
		/** 合計距離 */
		public static final String COLUMN_DAY_DISTANCE = "day_distance";
		/** 最大距離 */
		public static final String COLUMN_FARTHEST_DISTANCE = "farthest_distance";
		/** 旅行判定の状態 */
		public static final String COLUMN_TRAVEL_CHECK = "travel_check";
	}
	
	/**
	 * 生活エリア判定に関するテーブル。
	 *
	 */
	interface LivingArea extends BaseColumns {
		/**
		 * Each row holds one map tile (x, y, zoom) per recorded position. LivingAreaDB inserts
		 * rows at zoom 14 and counts them per tile.
		 */
		public static final String TABLE_NAME = "living_area";
		/** ID */
		public static final String COLUMN_ID = "_id";
		/** タイルX座標 */
		public static final String COLUMN_TILE_X = "tile_x";
		/** タイルY座標 */
		public static final String COLUMN_TILE_Y = "tile_y";
		/** ズームレベル */
		public static final String COLUMN_ZOOM_LEVEL = "zoom_level";
		/** 測位日時 */
		public static final String COLUMN_DATE = "date";
		/**
		 * 日付情報<br>
		 * 頻度集計を行うための独自項目
		 */
		public static final String COLUMN_YYYYMMDD = "yyyymmdd";
	}
	
	/**
	 * 生活エリア（固定タイル）判定に関するテーブル。
	 *
	 */
	interface LivingAreaFixed extends BaseColumns {
		/**
		 * Uses the same tile coordinate names as LivingArea, but has no zoom or date columns.
		 */
		public static final String TABLE_NAME = "living_area_fixed";
		/** ID */
		public static final String COLUMN_ID = "_id";
		/** タイルX座標 */
		public static final String COLUMN_TILE_X = "tile_x";
		/** タイルY座標 */
		public static final String COLUMN_TILE_Y = "tile_y";
	}
}
