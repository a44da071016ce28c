/*
 * Pairs a file with its display name and a mutable selection flag; the flag starts false and is
 * the only field that can change after construction.
 */
package jp.co.milarix.backup.util;

import java.io.File;

/**
 * ファイルと名前、選択状態を保持するクラス
 */
public class FileTarget {
	private final File file;
	private final String name;
	private boolean selected;

	public FileTarget(File file, String name) {
		super();
		this.file = file;
		this.name = name;
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		return name;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
