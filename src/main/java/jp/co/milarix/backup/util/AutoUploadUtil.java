/*
 * Static accessors for the auto-upload settings kept in the app's shared preferences via
 * Util.getPref. They cover the master and per-category flags, the id of the t_backup entry that
 * auto-upload rows belong to, and the time of the last auto-upload error. Every writer commits
 * synchronously and throws PreferenceCommitFailedException when commit() reports failure.
 * AutoUploadConfig builds a starting set of per-category choices for a storage type from what
 * LocalMediaHelper reports.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

import jp.co.milarix.util.Util;

public class AutoUploadUtil {
	
	/**
	 * 自動アップロード設定を行う。
	 * 
	 * @param context Context
	 * @param autoUpload AutoUpload
	 * @param autoUploadImage AutoUploadImage
	 * @param autoUploadAudio AutoUploadAudio
	 * @param autoUploadVideo AutoUploadVideo
	 * @param autoUploadDocument AutoUploadDocument
	 * @throws PreferenceCommitFailedException 設定に失敗した場合。
	 */
	public static void setAutoUploadPrefs(Context context, boolean autoUpload, boolean autoUploadImage, 
			boolean autoUploadAudio, boolean autoUploadVideo, boolean autoUploadDocument) {
		// All five flags go through one editor and are committed once, so a single result covers
		// them all.
		SharedPreferences.Editor prefEdit 
			= Util.getPref(context).edit();
		prefEdit.putBoolean("pref_is_auto_upload", autoUpload);
		prefEdit.putBoolean("pref_is_auto_upload_image", autoUploadImage);
		prefEdit.putBoolean("pref_is_auto_upload_audio", autoUploadAudio);
		prefEdit.putBoolean("pref_is_auto_upload_video", autoUploadVideo);
		prefEdit.putBoolean("pref_is_auto_upload_document", autoUploadDocument);
		if (!prefEdit.commit()) {
			throw new PreferenceCommitFailedException();
		}
	}

	/**
	 * t_backup のバックアップ ID をセットする。
	 * 
	 * @param context Context
	 * @param backupId t_backup のバックアップ ID
	 * @throws PreferenceCommitFailedException 設定に失敗した場合。
	 */
	public static void setAutoUploadBackupId(Context context, long backupId) {
		SharedPreferences.Editor prefEdit = Util.getPref(context).edit();
		prefEdit.putLong("pref_auto_upload_backup_id", backupId);
		if (!prefEdit.commit()) {
			throw new PreferenceCommitFailedException();
		}
	}

	/**
	 * t_backup のバックアップ ID を取得する。
	 * 
	 * @param context Context
	 * 
	 * @return t_backupのバックアップ ID。まだ設定されていないときは -1。
	 */
	public static long getAutoUploadBackupId(Context context) {
		// Returns -1 until an id has been stored; AutoUploadDataCreator takes that as the signal
		// to create a new t_backup entry.
		return Util.getPref(context).getLong("pref_auto_upload_backup_id", -1);
	}

	/**
	 * 自動アップロード最終エラー日時を取得する。
	 * 
	 * @param context Context
	 * 
	 * @return 自動アップロード最終エラー日時
	 */
	public static long getAutoUploadLastErrorDateTime(Context context) {
		// With nothing stored this returns Long.MIN_VALUE, which is smaller than any stored time.
		return Util.getPref(context).getLong("pref_auto_upload_last_error_date_time",
				AUTO_UPLOAD_LAST_ERROR_DATE_TIME_DEFAULT);
	}

	/**
	 * 自動アップロード最終エラー日時を設定する。
	 * 
	 * @param context Context
	 * @param lastErrorDateTime lastErrorDateTime
	 * @throws PreferenceCommitFailedException 設定に失敗した場合。
	 */
	public static void setAutoUploadLastErrorDateTime(Context context,
			long lastErrorDateTime) {
		SharedPreferences.Editor prefEdit 
			= Util.getPref(context).edit();
		prefEdit.putLong("pref_auto_upload_last_error_date_time", lastErrorDateTime);
		if (!prefEdit.commit()) {
			throw new PreferenceCommitFailedException();
		}
	}

	/**
	 * 自動アップロードの設定を保持します。
	 */
	public static class AutoUploadConfig implements Serializable {
		
		private static final long serialVersionUID = -2932984089318890043L;

		/** 自動アップロード */
		public Boolean autoUpload;
		/** 画像 */
		public Boolean autoUploadImage;
		/** 音声 */
		public Boolean autoUploadAudio;
		/** 動画 */
		public Boolean autoUploadVideo;
		/** 文書 */
		public Boolean autoUploadDocument;
		
		/**
		 * The private constructor leaves every field null; instances come only from
		 * getInitializedConfig.
		 */
		private AutoUploadConfig() {
		}

		/**
		 * 初期化されたコンフィグを取得します。
		 * @param type ストレージタイプ
		 * @return 初期化されたコンフィグ
		 */
		public static AutoUploadConfig getInitializedConfig(int type) {
			AutoUploadConfig config = new AutoUploadConfig();
			
			// For storage type 14 a category is true when LocalMediaHelper finds media of that
			// kind and null otherwise. autoUpload is true when any category is true, and
			// Boolean.FALSE, not null, when none is. For example, with only images and videos
			// present, image and video are true, audio and document are null, and autoUpload is
			// true.
			if (type == 14) {
				config.autoUploadImage = LocalMediaHelper.hasImages() ? true : null;
				config.autoUploadAudio = LocalMediaHelper.hasAudios() ? true : null;
				config.autoUploadVideo = LocalMediaHelper.hasVideos() ? true : null;
				config.autoUploadDocument = LocalMediaHelper.hasDocuments() ? true : null;
				config.autoUpload = Boolean.TRUE.equals(config.autoUploadImage)
						|| Boolean.TRUE.equals(config.autoUploadAudio)
						|| Boolean.TRUE.equals(config.autoUploadVideo)
						|| Boolean.TRUE.equals(config.autoUploadDocument);
			} else {
				// Any other storage type gets all five values null.
				config.autoUpload = null;
				config.autoUploadImage = null;
				config.autoUploadAudio = null;
				config.autoUploadVideo = null;
				config.autoUploadDocument = null;
			}
			return config;
		}
	}
	
	private static final long AUTO_UPLOAD_LAST_ERROR_DATE_TIME_DEFAULT = Long.MIN_VALUE;

}
