/*
 * Column definition whose header text comes from a string resource ID, looked up through the
 * application instance whenever the header name is requested.
 */
package jp.co.milarix.backup.util;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class SummaryColumnDefinition extends ColumnDefinition {

	public final int nameResID;
	
	public SummaryColumnDefinition(String name, ColumnType type, int nameResID) {
		super(name, type);
		this.nameResID = nameResID;
	}

	@Override
	public String getHeaderName() {
		return BackupApplication.getInstance().getString(nameResID);
	}
	
}
