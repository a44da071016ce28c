/*
 * Holds the result of FomaDataDetector: a set of files for each FomaBackupType, plus a flag for
 * whether any file was new or changed. The detector fills both package-private fields directly,
 * and the getters return new sets, so callers cannot change the held ones.
 */
package jp.co.milarix.backup.process.foma;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * {@link FomaDataDetector}で取得した，FOMA本体からデータを待避するためのファイルを保持するクラス
 *
 */
public class FomaDataFiles implements Serializable {

	private static final long serialVersionUID = 7229116124262487797L;
	
	/** 保持されているファイルたち */
	final HashMap<FomaBackupType, HashSet<File>> mFiles;
	
	/** 新しいファイルが出現したかどうか */
	boolean mMeetsNewFace;
	
	public FomaDataFiles() {
		mFiles = new HashMap<FomaBackupType, HashSet<File>>();
	}

	/**
	 * 指定された種類のファイルを返す．
	 * @param type バックアップ種類
	 * @return ファイルのリスト
	 */
	public Set<File> getFiles(FomaBackupType type) {
		// A type with no entry yields an empty set rather than null.
		return mFiles.containsKey(type) ? new HashSet<File>(mFiles.get(type)) : new HashSet<File>();
	}
	
	/**
	 * すべてバックアップ種類のファイルを返す．
	 * @return ファイルのリスト
	 */
	public Set<File> getAllFiles() {
		HashSet<File> retval = new HashSet<File>();
		// Every type's set is merged into one new set.
		for (HashSet<File> oneType : mFiles.values()) {
			retval.addAll(oneType);
		}
		return retval;
	}
	
	/**
	 * ファイルが存在するかどうか．
	 * @return 存在すれば{@code true}
	 */
	public boolean hasAnyFiles() {
		for (Set<File> files : mFiles.values()) {
			if (!files.isEmpty()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 既存のファイルに対して新しいファイルがあるかどうか．
	 * @return 新しいファイルがあれば{@code true}
	 */
	public boolean newFaceExists() {
		return mMeetsNewFace;
	}
	
	/**
	 * バックアップの種類．
	 */
	public enum FomaBackupType {
		/**
		 * Base paths are relative to the storage root used by FomaDataDetector.detect.
		 */
		LUMPS("PRIVATE/DOCOMO/BACKUP/SD_PIM"),
		INDIVIDUALS("SD_PIM"),
		;
		
		private final String mBasePath;
		
		FomaBackupType(String basePath) {
			mBasePath = basePath;
		}
		
		public String getBasePath() {
			return mBasePath;
		}
	}
}
