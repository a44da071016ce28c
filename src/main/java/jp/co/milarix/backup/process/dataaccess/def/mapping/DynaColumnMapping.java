/*
 * Builds its column pairs at call time from the names that getColumnNames reports, instead of from
 * a fixed static table like the sibling mapping classes.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;
import jp.co.milarix.util.ColumnType;

public class DynaColumnMapping extends ColumnMappings {

	public DynaColumnMapping(Cursor cursor, int direction) {
		super(cursor, direction);
	}

	@Override
	public ColumnMapping[] getMappings() {
		// A new list and new definitions are made on each call, so no two calls share a result.
		List<ColumnMapping> mappings = new ArrayList<ColumnMapping>();
		
		String[] columnNames = getColumnNames();
		// each mapping uses one definition instance for both sides
		ColumnDefinition backupIdDefinition = new ColumnDefinition("backup_id", ColumnType.Long);
		// backup_id always comes first, typed Long, and every reported name follows as Text. For
		// names {a, b} the result is backup_id, a, b: three entries. A reported column named
		// backup_id would appear twice.
		mappings.add(new ColumnMapping(
				backupIdDefinition,
				backupIdDefinition));
		for (String columnName : columnNames) {
			ColumnDefinition columnDefinition = new ColumnDefinition(columnName, ColumnType.Text);
			mappings.add(new ColumnMapping(
					columnDefinition,
					columnDefinition));
		}
		
		return mappings.toArray(new ColumnMapping[mappings.size()]);
	}

}
