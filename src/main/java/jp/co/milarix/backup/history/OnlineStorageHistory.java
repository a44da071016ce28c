/*
 * Describes one backup set on an online storage: a name and creation time, plus optional app and
 * media archive entries, each with a name, size and creation time. Subclasses list the sets for a
 * storage and give its display name. The has* methods report which archives exist from whether the
 * entries are null, and OnlineStorageDownload reads fileName, appFile, mediaFile and
 * isMediaFileDownload.
 */
package jp.co.milarix.backup.history;

import android.content.Context;

import java.util.List;

/**
 * オンラインストレージ履歴を取得するユーティリティ
 *
 */
public abstract class OnlineStorageHistory {
	
	/**
	 * A name ending in either of the first two suffixes also ends in ".zip", so a check against
	 * the last one matches all three.
	 */
	protected static final String BACKUP_FILE_ENDS_WITH_APP = 
			"_app_data.zip";
	protected static final String BACKUP_FILE_ENDS_WITH_MEDIA =
		"_media.zip";
	protected static final String BACKUP_FILE_ENDS_WITH_OTHER =
			".zip";

	/** オンラインストレージのファイル情報の基底 */
	public abstract class BaseFileInfo {
		/**
		 * BaseFileInfo is a non-static inner class, so each instance needs an enclosing history
		 * object.
		 */
		public String fileName;
		public long fileSize;
		public long createdDateTime;
	}

	/** オンラインストレージのファイル名 */
	public String fileName = "";

	/** オンラインストレージの作成時間 */
	public long createFileDateTime = 0;

	/** APPバックアップファイル情報(nullの場合はファイルなし) */
	public BaseFileInfo appFile;

	/** MEDIAバックアップファイル情報(nullの場合はファイルなし) */
	public BaseFileInfo mediaFile;

	/** Mediaファイルをダウンロードするかどうか */
	public boolean isMediaFileDownload;
	
	/** リネーム対象の履歴かどうか */
	public boolean isRename;

	/**
	 * オンラインストレージの履歴一覧を取得する。
	 */
	public abstract List<OnlineStorageHistory> getHistory(Context context)
			throws OnlineStorageException;
	
	/**
	 * ストレージの表示名を取得する。
	 * @return ユーザが認識できるストレージ名称。
	 */
	public abstract String getStorageTypeName(Context context);

	/**
	 * These checks look only at which entries are null, not at any local or remote file.
	 */
	public boolean hasOnlyAppFile() {
		return appFile != null && mediaFile == null;
	}
	
	public boolean hasOnlyMediaFile() {
		return appFile == null && mediaFile != null;
	}
	
	public boolean hasBothFile() {
		return appFile != null && mediaFile != null; 
	}
	
	/**
	 * getHistory declares this nested type, which is distinct from the one thrown by
	 * OnlineStorageDownload.
	 */
	public static class OnlineStorageException extends RuntimeException {

		public OnlineStorageException() {
			super();
		}

		public OnlineStorageException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

		public OnlineStorageException(String detailMessage) {
			super(detailMessage);
		}

		public OnlineStorageException(Throwable throwable) {
			super(throwable);
		}
		
	}
}
