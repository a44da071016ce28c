/*
 * Shared summary definition for file-type entries: a single uri column with a display label
 * resource, plus a CSV processor that replaces the uri text with its last path segment. The pref
 * and styles subclasses add only a URI_TYPE and a constructor, so they use these columns and this
 * processor unchanged.
 */
package jp.co.milarix.backup.process.dataaccess.def.quatefen;

import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.AbstractCsvPackager;
import jp.co.milarix.backup.util.SummaryColumnDefinition;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public abstract class QuatefenFileSummaryColumns extends ColumnDefinitions {
	
	public static final SummaryColumnDefinition URI = new SummaryColumnDefinition(
			"uri", ColumnType.Text, R.string.colname_quatefen_pref_file);
	
	public static final SummaryColumnDefinition[] COLUMNS = {
		URI
	};
	
	public static final AbstractCsvPackager.ColumnProcessor processor = new AbstractCsvPackager.ColumnProcessor.Default() {
		@Override
		public String toStringValue(ColumnDefinitions item, ColumnDefinition column, int index) {
			String ret = super.toStringValue(item, column, index);
			if (column == URI) {
				Uri uri = Uri.parse(ret);
				ret = uri.getLastPathSegment();
			}
			return ret;
		}
	};

	protected QuatefenFileSummaryColumns(Cursor cursor) {
		super(cursor);
	}

	@Override
	public SummaryColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}

}
