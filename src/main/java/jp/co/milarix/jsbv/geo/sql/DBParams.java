/*
 * Shared SQL constants for the gps_tag table: column names, a list separator, a marker for no row
 * id, and operator fragments for building selection and order-by clauses by concatenation.
 */
package jp.co.milarix.jsbv.geo.sql;

public interface DBParams {

	String SEPARATOR = ",";

	/**
	 * Id value used to mean that no row is identified.
	 */
	long INVALID_ID = -1;

	String TABLE_GPS_TAG = "gps_tag";

	String COLUMN_ID = "_id";
	String COLUMN_DATE = "date";
	String COLUMN_HHMMSS = "hhmmss";
	String COLUMN_LAT = "lat";
	String COLUMN_LON = "lon";
	String COLUMN_ACCURACY = "accuracy";
	String COLUMN_RESULT = "result";
    String COLUMN_SKIP_FLG = "skip_flg";
    String COLUMN_REVERSE_GEO = "reverse_geo";
	String COLUMN_TITLE_X = "tile_x";
	String COLUMN_TITLE_Y = "tile_y";
	String COLUMN_ZOOM_LEVEL = "zoom_level";
	String COLUMN_YYYYMMDD= "yyyymmdd";
	String COLUMN_SEND_LOCATION= "send_location";
	String COLUMN_LIVING_AREA_FLAG= "living_area_flag";
	String COLUMN_UPDATE_DATE = "update_date";
	String COLUMN_INSERT_DATE = "insert_date";

    /**
     * Each fragment has a space on both sides, so COLUMN_LAT + GT + "?" yields "lat > ?" with no
     * extra spacing needed.
     */
    final String LT = " < ";
    final String LT_EQUAL = " <= ";
    final String GT = " > ";
    final String GT_EQUAL = " >= ";
    final String EQ = " = ";
    final String NOT_EQ = " != ";
    final String AND = " AND ";
    final String OR = " OR ";
    final String DESC = " DESC ";
    final String ASC = " ASC ";
    final String IS_NULL = " IS NULL ";
    final String IS_NOT_NULL = " IS NOT NULL ";
}
