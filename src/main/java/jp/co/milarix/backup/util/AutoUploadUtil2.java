/*
 * Helpers over the same auto-upload preferences as AutoUploadUtil. They build a comma-separated
 * label of the enabled categories, read the master and per-category flags (false when unset),
 * reset everything to off, and remove one backup's target rows from the four per-type tables.
 * AutoUploadConfig is an observable, serializable holder of the five Boolean settings for data
 * binding. Its factories build it with defaults, from saved preferences, or by reconciling a
 * client state with the media types currently selected. In each factory null marks a category that
 * does not apply, and every value is null for storage types other than 14.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.BaseObservable;
import android.databinding.Bindable;

import java.io.Serializable;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.repository.BackupAudioRepository;
import jp.co.milarix.backup.repository.BackupDocumentRepository;
import jp.co.milarix.backup.repository.BackupImageRepository;
import jp.co.milarix.backup.repository.BackupVideoRepository;
import jp.co.milarix.util.Util;

public class AutoUploadUtil2 {

	/**
	 * 自動アップロードするファイルのカテゴリ (画像 / 音楽 / 動画 / 文書) を文字列化します.
	 * @param context Context
	 * @param config 自動アップロードの設定
	 * @return カテゴリ名をカンマ区切りで連結した文字列
	 */
	public static String getAutoUploadTargetString(Context context, AutoUploadConfig config) {
		return getAutoUploadTargetString(context,
				config.getAutoUploadImage(),
				config.getAutoUploadAudio(),
				config.getAutoUploadVideo(),
				config.getAutoUploadDocument());
	}
	
	/**
	 * Appends the label of each category whose value is Boolean.TRUE, in the fixed order image,
	 * audio, video, document, with ", " only between labels; false and null are both skipped. For
	 * example, image null, audio true, video true and document false give the audio label, a
	 * comma, then the video label. If no value is true the result is an empty string.
	 */
	public static String getAutoUploadTargetString(Context context,
			Boolean autoUploadImage, Boolean autoUploadAudio,
			Boolean autoUploadVideo, Boolean autoUploadDocument) {
		StringBuilder sb = new StringBuilder();
		if (Boolean.TRUE.equals(autoUploadImage)) {
			sb.append(context.getString(R.string.label_image_data));
		}
		if (Boolean.TRUE.equals(autoUploadAudio)) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(context.getString(R.string.label_audio_data));
		}
		if (Boolean.TRUE.equals(autoUploadVideo)) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(context.getString(R.string.label_video_data));
		}
		if (Boolean.TRUE.equals(autoUploadDocument)) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(context.getString(R.string.label_document_data));
		}
		return sb.toString();
	}
	
	/**
	 * 自動アップロードの設定を解除する。
	 * @param context Context
	 * @throws PreferenceCommitFailedException 設定に失敗した場合。
	 */
	public static void resetAutoUpload(Context context) {
		// Besides clearing all five flags, storing -1 as the backup id makes the next normal-mode
		// AutoUploadDataCreator create a fresh t_backup entry rather than reuse the old one; rows
		// already written under the old id are not touched here.
		SharedPreferences.Editor prefEdit = Util.getPref(context).edit();
		prefEdit.putBoolean("pref_is_auto_upload", false);
		prefEdit.putBoolean("pref_is_auto_upload_image", false);
		prefEdit.putBoolean("pref_is_auto_upload_audio", false);
		prefEdit.putBoolean("pref_is_auto_upload_video", false);
		prefEdit.putBoolean("pref_is_auto_upload_document", false);
		prefEdit.putLong("pref_auto_upload_backup_id", -1);
		if (!prefEdit.commit()) {
			throw new PreferenceCommitFailedException();
		}
	}
	
	/**
	 * 自動アップロードが有効になっているかどうか。
	 * @param context Context
	 * @return true の場合、自動アップロードが有効。
	 */
	public static boolean isAutoUpload(Context context) {
		// This reader and the four below return false when the key has never been written.
		return Util.getPref(context)
				.getBoolean("pref_is_auto_upload", false);
	}
	
	/**
	 * 画像を自動アップロードするかどうか。
	 * @param context Context
	 * @return true の場合、画像を自動アップロードする。
	 */
	public static boolean isAutoUploadImage(Context context) {
		return Util.getPref(context)
				.getBoolean("pref_is_auto_upload_image", false);
	}
	
	/**
	 * 音楽を自動アップロードするかどうか。
	 * @param context Context
	 * @return true の場合、音楽を自動アップロードする。
	 */
	public static boolean isAutoUploadAudio(Context context) {
		return Util.getPref(context)
				.getBoolean("pref_is_auto_upload_audio", false);
	}
	
	/**
	 * 動画を自動アップロードするかどうか。
	 * @param context Context
	 * @return true の場合、動画を自動アップロードする。
	 */
	public static boolean isAutoUploadVideo(Context context) {
		return Util.getPref(context)
				.getBoolean("pref_is_auto_upload_video", false);
	}
	
	/**
	 * ドキュメントを自動アップロードするかどうか。
	 * @param context Context
	 * @return true の場合、ドキュメントを自動アップロードする。
	 */
	public static boolean isAutoUploadDocument(Context context) {
		return Util.getPref(context)
				.getBoolean("pref_is_auto_upload_document", false);
	}
	
	/**
	 * 指定のバックアップ ID に属する自動アップロード対象ファイルを削除する。
	 * @param db DB
	 * @param itemId バックアップ ID
	 */
	public static void removeFileFromAutoUploadTarget(SQLiteDatabase db, long itemId) {
		// The four deletes run without a transaction of their own, so a caller that needs them to
		// succeed or fail together must wrap this call in one.
		BackupImageRepository.deleteByBackupId(db, itemId);
		BackupAudioRepository.deleteByBackupId(db, itemId);
		BackupVideoRepository.deleteByBackupId(db, itemId);
		BackupDocumentRepository.deleteByBackupId(db, itemId);
	}
	
	/**
	 * 自動アップロードの設定を保持します。
	 */
	public static class AutoUploadConfig extends BaseObservable implements Serializable {

		/**
		 * Unlike AutoUploadUtil.AutoUploadConfig, the values are private and are changed through
		 * setters that notify data-binding observers.
		 */
		private Boolean autoUpload;
		private Boolean autoUploadImage;
		private Boolean autoUploadAudio;
		private Boolean autoUploadVideo;
		private Boolean autoUploadDocument;
		
		private AutoUploadConfig() {
		}

		@Bindable
		public Boolean getAutoUpload() {
			return autoUpload;
		}

		public void setAutoUpload(Boolean value) {
			autoUpload = value;
			// Each setter passes its own property id to notifyPropertyChanged, so bound views
			// refresh only that value.
			notifyPropertyChanged(7);
		}

		@Bindable
		public Boolean getAutoUploadImage() {
			return autoUploadImage;
		}

		public void setAutoUploadImage(Boolean value) {
			autoUploadImage = value;
			notifyPropertyChanged(11);
		}

		@Bindable
		public Boolean getAutoUploadAudio() {
			return autoUploadAudio;
		}

		public void setAutoUploadAudio(Boolean value) {
			autoUploadAudio = value;
			notifyPropertyChanged(8);
		}

		@Bindable
		public Boolean getAutoUploadVideo() {
			return autoUploadVideo;
		}

		public void setAutoUploadVideo(Boolean value) {
			autoUploadVideo = value;
			notifyPropertyChanged(12);
		}

		@Bindable
		public Boolean getAutoUploadDocument() {
			return autoUploadDocument;
		}

		public void setAutoUploadDocument(Boolean value) {
			autoUploadDocument = value;
			notifyPropertyChanged(10);
		}

		/**
		 * 初期化されたコンフィグを取得します。
		 * @param type ストレージタイプ
		 * @return 初期化されたコンフィグ
		 */
		public static AutoUploadConfig getInitializedConfig(int type) {
			AutoUploadConfig config = new AutoUploadConfig();
			
			// Values are set through the setters, so notifications fire even though nothing can
			// observe the new object yet. Type 14 turns every category and the master flag on,
			// whatever media exists.
			if (type == 14) {
				config.setAutoUploadImage(true);
				config.setAutoUploadAudio(true);
				config.setAutoUploadVideo(true);
				config.setAutoUploadDocument(true);
				config.setAutoUpload(true);
			} else {
				config.setAutoUploadImage(null);
				config.setAutoUploadAudio(null);
				config.setAutoUploadVideo(null);
				config.setAutoUploadDocument(null);
				config.setAutoUpload(null);
			}
			return config;
		}

		public static AutoUploadConfig loadSavedConfig(Context context,
				int type, boolean containImage, boolean containAudio,
				boolean containVideo, boolean containDucument) {
			AutoUploadConfig config = new AutoUploadConfig();
			
			// Fields are assigned directly, with no notifications, since the object is new. A
			// category whose contain flag is false is null; otherwise it takes the saved
			// preference. autoUpload needs the saved master flag and at least one true category:
			// saved image true with master false gives false, and with no category true it is
			// false even if the master flag is on.
			if (type == 14) {
				config.autoUploadImage = containImage ? AutoUploadUtil2.isAutoUploadImage(context) : null;
				config.autoUploadAudio = containAudio ? AutoUploadUtil2.isAutoUploadAudio(context) : null;
				config.autoUploadVideo = containVideo ? AutoUploadUtil2.isAutoUploadVideo(context) : null;
				config.autoUploadDocument = containDucument ? AutoUploadUtil2.isAutoUploadDocument(context) : null;
				config.autoUpload = (Boolean.TRUE.equals(config.autoUploadImage) || Boolean.TRUE.equals(config.autoUploadAudio)
						|| Boolean.TRUE.equals(config.autoUploadVideo) || Boolean.TRUE.equals(config.autoUploadDocument))
						&& AutoUploadUtil2.isAutoUpload(context);
			} else {
				config.autoUpload = null;
				config.autoUploadImage = null;
				config.autoUploadAudio = null;
				config.autoUploadVideo = null;
				config.autoUploadDocument = null;
			}
			return config;
		}

		/**
		 * Reconciles the config from info.getClientState() with the media types currently selected
		 * in OnMemoryLocalMedia, then returns that config. Unselected categories become null and
		 * selected ones keep their value. autoUpload stays true only if it already was and at
		 * least one kept category is true. For example, autoUpload true with only audio true, then
		 * audio deselected, gives audio null and autoUpload false.
		 */
		public static AutoUploadConfig synchronizeConfig(OnMemoryAutoBackupInfo info) {
			AutoUploadConfig config = info.getClientState();
			
			if (info.getMode() == 14) {
				Boolean containImage = OnMemoryLocalMedia.isSelectedImage()
						? config.autoUploadImage : null;
				Boolean containAudio = OnMemoryLocalMedia.isSelectedAudio()
						? config.autoUploadAudio : null;
				Boolean containVideo = OnMemoryLocalMedia.isSelectedVideo()
						? config.autoUploadVideo : null;
				Boolean containDucument = OnMemoryLocalMedia.isSelectedDocument()
						? config.autoUploadDocument : null;
				// setAutoUpload is called after the four category setters, so observers see the
				// categories updated before the master flag.
				Boolean newAutoUpload = (Boolean.TRUE.equals(containImage) || Boolean.TRUE.equals(containAudio)
						|| Boolean.TRUE.equals(containVideo) || Boolean.TRUE.equals(containDucument))
						&& Boolean.TRUE.equals(config.autoUpload);
				config.setAutoUploadImage(containImage);
				config.setAutoUploadAudio(containAudio);
				config.setAutoUploadVideo(containVideo);
				config.setAutoUploadDocument(containDucument);
				config.setAutoUpload(newAutoUpload);
			} else {
				config.setAutoUploadImage(null);
				config.setAutoUploadAudio(null);
				config.setAutoUploadVideo(null);
				config.setAutoUploadDocument(null);
				config.setAutoUpload(null);
			}
			return config;
		}

		private static final long serialVersionUID = -2932984089318890043L;
	}

}
