/*
 * Supplies the user_app_data_cursor table definition to the table restore base class, keyed by the
 * data column and locating entries by the uri column. getTables gives the static map until
 * isRestored is true, then the copy built by initFromSession or initFromZip. One of those must run
 * first, or getTables returns null.
 */
package jp.co.milarix.backup.process.media.columns;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.milarix.backup.BackupTask;
import jp.co.milarix.backup.plugin.AbstractTableRestore;
import jp.co.milarix.backup.util.LocalZipSource;

import net.lingala.zip4j.exception.ZipException;

public class AppDataCursorPackager extends AbstractTableRestore {
	
	public final static Map<String, TableColumns> tables;

	static {
		Map<String, TableColumns> tmp = new HashMap<String, TableColumns>();

		tmp.put("user_app_data_cursor", new TableColumns(AppDataCursorColumns.allColumns));

		tables = Collections.unmodifiableMap(tmp);
	}
	
	private Map<String, TableColumns> overrideTables;

	@Override
	public Map<String, TableColumns> getTables() {
		if (!isRestored()) {
			return tables;
		} else {
			return overrideTables;
		}
	}
	
	/**
	 * Each init copies the static map, which is unmodifiable, so the base class can fill the copy;
	 * the result is then wrapped read-only.
	 */
	public void initFromSession(BackupTask session) {
		Map<String, TableColumns> overrideTables = new HashMap<String, TableColumns>(tables);
		collectTableColumns(session, overrideTables);
		this.overrideTables = Collections.unmodifiableMap(overrideTables);
	}
	
	public void initFromZip(LocalZipSource zipSource) throws IOException, ZipException {
		Map<String, TableColumns> overrideTables = new HashMap<String, TableColumns>(tables);
		super.loadFromZip(zipSource, overrideTables);
		this.overrideTables = Collections.unmodifiableMap(overrideTables);
	}
	
	@Override
	protected String getKeyColumn() {
		return AppDataCursorColumns.dataColumn.name;
	}

	@Override
	protected String getUriColumn() {
		return AppDataCursorColumns.uriColumn.name;
	}

	@Override
	protected String getArchiveName() {
		return "user_app_data_cursor";
	}

}
