package jp.co.milarix.backup.process.dataaccess.def.quatefen;

import android.database.Cursor;

/**
 * Summary for the styles file type. Its columns and processor come from QuatefenFileSummaryColumns.
 */
public class QuatefenStyleSummaryColumns extends QuatefenFileSummaryColumns {
	public static final String URI_TYPE = "text/jp.co.milarix.quatefen.styles";

	public QuatefenStyleSummaryColumns(Cursor cursor) {
		super(cursor);
	}
}
