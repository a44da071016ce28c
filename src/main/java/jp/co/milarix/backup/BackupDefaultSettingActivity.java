/*
 * Shows a read-only summary of the default backup setting and lets the user confirm it. onCreate
 * reads the default backup ID from preferences and loads storage type, password and backup type
 * from t_backup. It then calls six helpers in a fixed order; they append selected display names
 * from per-category tables into one shared StringBuilder, which is cut to STRING_LIMIT characters.
 * The OK button returns RESULT_OK only when the storage root for the loaded type is writable.
 * Otherwise a non-cancelable dialog finishes the activity without calling setResult.
 */
package jp.co.milarix.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.columns.BackupAudioColumns;
import jp.co.milarix.backup.columns.BackupColumns;
import jp.co.milarix.backup.columns.BackupImageColumns;
import jp.co.milarix.backup.columns.BackupStandardAppDataColumns;
import jp.co.milarix.backup.columns.BackupUserAppDataColumns;
import jp.co.milarix.backup.columns.BackupUserApplicationColumns;
import jp.co.milarix.backup.columns.BackupVideoColumns;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.StorageHelper;
import jp.co.milarix.util.Util;

public class BackupDefaultSettingActivity extends AbstractActivity implements View.OnClickListener {
	/**
	 * Maximum characters of the item summary before it is cut and given an ellipsis; the helpers
	 * also stop querying once the text reaches it.
	 */
	private static final int STRING_LIMIT = 11;
	/**
	 * Dialog id handled by onCreateDialog; any other id makes it throw.
	 */
	private static final int DIALOG_STORAGE_UNAVALABLE = 1;

	/** 選択された保存場所のバックアップID	 */
	private Long mPrefBackupId = null;

	/** 保存場所タイプ */
	private Integer mStorageType = null;

	/** パスワード */
	private String mBackupPasswd = null;

	/** バックアップタイプ */
	private int mBackupType;

	// GUI
	private TextView mTxtLocation;
	private TextView mTxtType;
	private TextView mTxtItem;
	private TextView mTxtPasswd;
	/**
	 * Fetched once in the constructor; onCreate opens its readable database and passes it to every
	 * summary helper.
	 */
	private BackupDbOpenHelper mDbHelper;
	private Button mBtnOk;
	private Button mBtnCancel;

	public BackupDefaultSettingActivity() {
		mDbHelper = BackupDbOpenHelper.getInstance("internal");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.backup_menu_default_setting);

		// TextView
		mTxtLocation = (TextView) findViewById(R.id.txt_backup_location);
		mTxtType = (TextView) findViewById(R.id.txt_backup_type);
		mTxtItem = (TextView) findViewById(R.id.txt_backup_item);
		mTxtPasswd = (TextView) findViewById(R.id.txt_backup_passwd);
		// Button
		mBtnOk = (Button) findViewById(R.id.btnOk);
		// The activity handles both buttons itself and tells them apart by view id in onClick.
		mBtnOk.setOnClickListener(this);
		mBtnCancel = (Button) findViewById(R.id.btnCancel);
		mBtnCancel.setOnClickListener(this);

		// 保存先が取得できなかった場合は、元のアクティビティに処理を返す。
		mPrefBackupId = Util.getPref(this).getLong("default_settings", -1L);
		// -1 is the preference default, so it marks a missing setting; everything below relies on
		// a real ID.
		if (mPrefBackupId == -1L) {
			finish();
			return;
		}

		// 保存先のバックアップIDがあった場合、t_backupテーブルから保存先の情報を取得。
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		final String[] BACKUP_PROJECTION = { 
				BackupColumns.STORAGE_TYPE.name, 
				BackupColumns.PASSWORD.name,
				BackupColumns.BAKCKUP_TYPE.name };

		final String SELECTION = BackupColumns._ID.name + " = " + mPrefBackupId;

		Cursor c = db.query("t_backup", BACKUP_PROJECTION, SELECTION, null, null, null, null);
		try {
			if (c.moveToFirst()) {
				// Column indexes follow BACKUP_PROJECTION order: 0 storage type, 1 password, 2
				// backup type.
				mStorageType = c.getInt(0);
				mBackupPasswd = c.getString(1);
				mBackupType = c.getInt(2);
			}
		} finally {
			// Closed in finally so the cursor is released even if reading a column throws.
			c.close();
		}

		// mStorageType stays null only when no t_backup row matched, so a stale preference ID also
		// ends the activity here.
		if (mStorageType == null) {
			finish();
			return;
		}

		// 保存場所
		switch (mStorageType) {
		// Type 1 shows the label followed by the external directory path in parentheses, as
		// label(path), when StorageHelper finds a directory; without one only the label shows.
		case 1:
			File external = StorageHelper.getExternalDir();
			String name = null;
			if (external != null) {
				name = new StringBuilder(getString(R.string.label_storage_type_external)).append(
						"(").append(external.getPath()).append(")").toString();
			} else {
				name = getString(R.string.label_storage_type_external);
			}
			mTxtLocation.setText(":" + name);
			break;
		// Types 2, 4, 5, 6 and 7 show only their label; any other value leaves the location text
		// as the layout set it.
		case 2:
			mTxtLocation.setText(":" + getString(R.string.label_storage_type_internal));
			break;
		case 4:
			mTxtLocation.setText(":" + getString(R.string.label_storage_type_dropbox));
			break;
		case 5:
			mTxtLocation.setText(":" + getString(R.string.label_storage_type_sugarsync));
			break;
		case 6:
			mTxtLocation.setText(":" + getString(R.string.label_storage_type_external_no_removable));
			break;
		case 7:
			mTxtLocation.setText(":" + getString(R.string.label_storage_type_google));
			break;
		}

		// バックアップタイプ
		if (mBackupType == 2) {
			mTxtType.setText(":" + getString(R.string.label_backup_type_selected));
		} else {
			mTxtType.setText(":" + getString(R.string.label_backup_type_full));
		}

		// パスワード
		if (mBackupPasswd != null) {
			mTxtPasswd.setText(":" + getString(R.string.word_with));
		} else {
			mTxtPasswd.setText(":" + getString(R.string.word_without));
		}

		// バックアップ内容
		StringBuilder sb = new StringBuilder();
		// Call order sets display priority: standard app data names come first and images last,
		// and each helper skips its query once the text has reached STRING_LIMIT.
		addingCheckedStandardAppData(db, sb);
		addingCheckedUserAppData(db, sb);
		addingCheckedApplication(db, sb);
		addingCheckedVideo(db, sb);
		addingCheckedAudio(db, sb);
		addingCheckedImage(db, sb);
		// 11文字までに。
		if (sb.length() > STRING_LIMIT) {
			sb.delete(STRING_LIMIT, sb.length());
			sb.append("…");
		}
		mTxtItem.setText(":" + sb.toString());

	}

	/*
	 * (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			// OKボタン
			File storageRoot = null;
			// AppUtil is asked for a root only when StorageHelper lists the type; otherwise
			// storageRoot stays null and the dialog path is taken.
			if (StorageHelper.getStorageTypes().contains(mStorageType)) {
				storageRoot = AppUtil.getRootDirectoryOf(mStorageType);
			}

			// A null or non-writable root blocks confirmation, and the dialog then finishes the
			// activity, so setResult is never called on this path.
			if (storageRoot == null || !storageRoot.canWrite()) {
				showDialog(DIALOG_STORAGE_UNAVALABLE);
				return;
			}

			// RESULT_OK tells the caller to go ahead with this setting.
			setResult(RESULT_OK);
			finish();
			break;
		// Cancel finishes without setResult, so the caller receives the platform default
		// RESULT_CANCELED.
		case R.id.btnCancel:
			// キャンセルボタン
			finish();
			break;
		}

	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_STORAGE_UNAVALABLE:
			// setCancelable(false) leaves the OK button as the only way out; its handler dismisses
			// the managed dialog and finishes the activity.
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.title_confirm)
				.setMessage(R.string.message_available_storage_not_found)
				.setCancelable(false)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissDialog(DIALOG_STORAGE_UNAVALABLE);
						finish();
					}
				})
				.create();
			break;
		default:
			// Unknown ids fail at once instead of returning a null dialog.
			throw new RuntimeException("id is not found. [" + id + "]");
		}
		return dialog;
	}

	/**
	 * 標準アプリデータをチェックされた順に取得
	 * 
	 * @param db
	 *            データベース
	 * @param sb
	 *            選択されたアイテムの表示名
	 */
	protected void addingCheckedStandardAppData(SQLiteDatabase db, StringBuilder sb) {
		// Appends the display names of rows for mPrefBackupId whose selected flag is 1, separated
		// by commas. It stops after the name that brings the text to STRING_LIMIT or more: with sb
		// holding "Mail" (4), adding "Contacts" gives "Mail,Contacts" (13), and the loop breaks.
		if (sb.length() < STRING_LIMIT) {
			Cursor cur = null;
			try {
				cur = db.rawQuery("select " + BackupStandardAppDataColumns.DISPLAY_NAME.name
						+ " from t_backup_standard_app_data" + " where "
						+ BackupStandardAppDataColumns.BACKUP_ID.name + " = ? " + " and "
						+ BackupStandardAppDataColumns.SELECTED_FLAG.name + " = ?",
					new String[] { String.valueOf(mPrefBackupId), String.valueOf(1) });

				while (cur.moveToNext()) {
					// sb is shared across all six helpers, so a comma goes before every name
					// except the first in the whole summary.
					if (sb.length() != 0)
						sb.append(",");
					sb.append(cur.getString(0));
					if (sb.length() >= STRING_LIMIT) {
						break;
					}
				}
			} finally {
				cur.close();
			}
		}
	}

	/**
	 * ユーザアプリケーションデータをチェックされた順に取得
	 * 
	 * @param db
	 *            データベース
	 * @param sb
	 *            選択されたアイテムの表示名
	 */
	protected void addingCheckedUserAppData(SQLiteDatabase db, StringBuilder sb) {
		// Same pattern as addingCheckedStandardAppData, reading t_backup_user_app_data.
		if (sb.length() < STRING_LIMIT) {
			Cursor cur = null;
			try {
				cur = db.rawQuery("select " + BackupUserAppDataColumns.DISPLAY_NAME.name
						+ " from t_backup_user_app_data" + " where "
						+ BackupUserAppDataColumns.BACKUP_ID.name + " = ? " + " and "
						+ BackupUserAppDataColumns.SELECTED_FLAG.name + " = ?",
					new String[] { String.valueOf(mPrefBackupId), String.valueOf(1) });

				while (cur.moveToNext()) {
					if (sb.length() != 0)
						sb.append(",");
					sb.append(cur.getString(0));
					if (sb.length() >= STRING_LIMIT) {
						break;
					}
				}
			} finally {
				cur.close();
			}
		}
	}

	/**
	 * ユーザーアプリケーションデータをチェックされた順に取得
	 * 
	 * @param db
	 *            データベース
	 * @param sb
	 *            選択されたアイテムの表示名
	 */
	protected void addingCheckedApplication(SQLiteDatabase db, StringBuilder sb) {
		// Same pattern as addingCheckedStandardAppData, reading t_backup_user_application.
		if (sb.length() < STRING_LIMIT) {
			Cursor cur = null;
			try {
				cur = db.rawQuery("select " + BackupUserApplicationColumns.DISPLAY_NAME.name
						+ " from t_backup_user_application" + " where "
						+ BackupUserApplicationColumns.BACKUP_ID.name + " = ? " + " and "
						+ BackupUserApplicationColumns.SELECTED_FLAG.name + " = ?",
					new String[] { String.valueOf(mPrefBackupId), String.valueOf(1) });

				while (cur.moveToNext()) {
					if (sb.length() != 0)
						sb.append(",");
					sb.append(cur.getString(0));
					if (sb.length() >= STRING_LIMIT) {
						break;
					}
				}
			} finally {
				cur.close();
			}
		}
	}

	/**
	 * 動画ファイルのリストをチェックされた順に取得
	 * 
	 * @param db
	 *            データベース
	 * @param sb
	 *            選択されたアイテムの表示名
	 */
	protected void addingCheckedVideo(SQLiteDatabase db, StringBuilder sb) {
		// Same pattern as addingCheckedStandardAppData, reading t_backup_video.
		if (sb.length() < STRING_LIMIT) {
			Cursor cur = null;
			try {
				cur = db.rawQuery("select " + BackupVideoColumns.DISPLAY_NAME.name
						+ " from t_backup_video" + " where " + BackupVideoColumns.BACKUP_ID.name
						+ " = ? " + " and " + BackupVideoColumns.SELECTED_FLAG.name + " = ?",
					new String[] { String.valueOf(mPrefBackupId), String.valueOf(1) });

				while (cur.moveToNext()) {
					if (sb.length() != 0)
						sb.append(",");
					sb.append(cur.getString(0));
					if (sb.length() >= STRING_LIMIT) {
						break;
					}
				}
			} finally {
				cur.close();
			}
		}
	}

	/**
	 * 音声ファイルのリストをチェックされた順に取得
	 * 
	 * @param db
	 *            データベース
	 * @param sb
	 *            選択されたアイテムの表示名
	 */
	protected void addingCheckedAudio(SQLiteDatabase db, StringBuilder sb) {
		// Same pattern as addingCheckedStandardAppData, reading t_backup_audio.
		if (sb.length() < STRING_LIMIT) {
			Cursor cur = null;
			try {
				cur = db.rawQuery("select " + BackupAudioColumns.DISPLAY_NAME.name
						+ " from t_backup_audio" + " where " + BackupAudioColumns.BACKUP_ID.name
						+ " = ? " + " and " + BackupAudioColumns.SELECTED_FLAG.name + " = ?",
					new String[] { String.valueOf(mPrefBackupId), String.valueOf(1) });

				while (cur.moveToNext()) {
					if (sb.length() != 0)
						sb.append(",");
					sb.append(cur.getString(0));
					if (sb.length() >= STRING_LIMIT) {
						break;
					}
				}
			} finally {
				cur.close();
			}
		}
	}

	/**
	 * 画像ファイルのリストをチェックされた順に取得
	 * 
	 * @param db
	 *            データベース
	 * @param sb
	 *            選択されたアイテムの表示名
	 */
	protected void addingCheckedImage(SQLiteDatabase db, StringBuilder sb) {
		// Same pattern as addingCheckedStandardAppData, reading t_backup_image; as the last
		// helper, anything it adds past the limit is cut in onCreate.
		if (sb.length() < STRING_LIMIT) {
			Cursor cur = null;
			try {
				cur = db.rawQuery("select " + BackupImageColumns.DISPLAY_NAME.name
						+ " from t_backup_image" + " where " + BackupImageColumns.BACKUP_ID.name
						+ " = ? " + " and " + BackupImageColumns.SELECTED_FLAG.name + " = ?",
					new String[] { String.valueOf(mPrefBackupId), String.valueOf(1) });

				while (cur.moveToNext()) {
					if (sb.length() != 0)
						sb.append(",");

					sb.append(cur.getString(0));
					if (sb.length() >= STRING_LIMIT) {
						break;
					}
				}
			} finally {
				cur.close();
			}
		}
	}
}
