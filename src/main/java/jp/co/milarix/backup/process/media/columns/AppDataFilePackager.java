/*
 * Supplies the user_app_data_file table definition to the table restore base class, with data as
 * key column and uri as the column locating entries. Before a restore getTables returns the static
 * map; afterwards it returns the map built by initFromSession or initFromZip, which is null if
 * neither has run.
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

public class AppDataFilePackager extends AbstractTableRestore {
	
	public final static Map<String, TableColumns> tables;

	static {
		Map<String, TableColumns> tmp = new HashMap<String, TableColumns>();

		tmp.put("user_app_data_file", new TableColumns(AppDataFileColumns.allColumns));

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
	 * Works on a mutable copy of the unmodifiable static map so the base class can add to it; the
	 * shared map stays unchanged.
	 */
	public void initFromSession(BackupTask session) {
		Map<String, TableColumns> overrideTables = new HashMap<String, TableColumns>(tables);
		super.collectTableColumns(session, overrideTables);
		this.overrideTables = Collections.unmodifiableMap(overrideTables);
	}
	
	/**
	 * Same copy-then-freeze pattern as initFromSession, but the copy is filled from the zip source
	 * instead.
	 */
	public void initFromZip(LocalZipSource zipSource) throws IOException, ZipException {
		Map<String, TableColumns> overrideTables = new HashMap<String, TableColumns>(tables);
		super.loadFromZip(zipSource, overrideTables);
		this.overrideTables = Collections.unmodifiableMap(overrideTables);
	}
	
	@Override
	protected String getKeyColumn() {
		return AppDataFileColumns.dataColumn.name;
	}

	@Override
	protected String getUriColumn() {
		return AppDataFileColumns.uriColumn.name;
	}

	@Override
	protected String getArchiveName() {
		return "user_app_data_file";
	}

}
