/*
 * Column name strings shared by several table definitions; interface fields are implicitly public
 * static final.
 */
package jp.co.milarix.backup.columns;

public interface ColumnNames {
	public static final String _ID = "_id";
	public static final String BACKUP_ID = "backup_id";
	public static final String SELECTED_FLAG = "selected_flag";
 	public static final String DISPLAY_NAME = "display_name";
}
