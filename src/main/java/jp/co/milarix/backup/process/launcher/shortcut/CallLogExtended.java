/*
 * Extends the call log specs by one presentation column. It builds a ten-entry list from the nine
 * inherited COLUMNS plus PRESENTATION and returns it from getColumns.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.annotation.TargetApi;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

@TargetApi(19)
public class CallLogExtended extends CallLog2 {
	/**
	 * 番号の表示区分
	 */
	public static final ColumnSpec PRESENTATION
	= new ColumnSpec("presentation", ColumnType.Integer);

	static final ColumnSpec[] COLUMNS5;
	
	static {
		ArrayList<ColumnSpec> columns = new ArrayList<ColumnSpec>();
		columns.addAll(Arrays.asList(COLUMNS));
		// PRESENTATION is declared above the static block, so it is already set when it is
		// appended last.
		columns.add(PRESENTATION);
		COLUMNS5 = columns.toArray(new ColumnSpec[columns.size()]);
	}
	
	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS5;
	}
}
