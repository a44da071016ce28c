/*
 * Holds the files AppDataSource found in each storage folder, plus whether any of them was new or
 * changed.
 */
package jp.co.milarix.backup.process.contacts;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DataSource implements Serializable {
	public enum Folder {
		/**
		 * These paths are relative to the storage root.
		 */
		LUMPS("PRIVATE/DOCOMO/BACKUP/SD_PIM"), INDIVIDUALS("SD_PIM");
		
		private final String path;
		
		private Folder(String path) {
			this.path = path;
		}
		
		public String getPath() {
			return path;
		}
	}
	
	final HashMap<Folder, HashSet<File>> filesByFolder = new HashMap<Folder, HashSet<File>>();
	
	boolean changed;
	
	/**
	 * Files from all folders are merged into a new set.
	 */
	public Set<File> getFiles() {
		HashSet<File> result = new HashSet<File>();
		for (HashSet<File> files : this.filesByFolder.values()) {
			result.addAll(files);
		}
		return result;
	}
	
	/**
	 * A folder mapped to an empty set counts as having no files.
	 */
	public boolean hasFiles() {
		for (Set<File> files : this.filesByFolder.values()) {
			if (!files.isEmpty()) {
				return true;
			}
		}
		return false;
	}
}
