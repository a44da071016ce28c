package jp.co.milarix.backup.process.dataaccess.def.quatefen;

import android.database.Cursor;

/**
 * Summary for the pref file type. Its columns and processor come from QuatefenFileSummaryColumns.
 */
public class QuatefenPrefSummaryColumns extends QuatefenFileSummaryColumns {
	public static final String URI_TYPE = "text/jp.co.milarix.quatefen.pref";
	
	public QuatefenPrefSummaryColumns(Cursor cursor) {
		super(cursor);
	}
}
