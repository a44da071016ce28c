/*
 * Shows which backed-up items can be restored for one backup history entry and lets the user start
 * the restore. onCreate reads the history UID from the intent extras and warns once if the
 * backup's device model or OS release differs from the current device. It then wires the buttons
 * and displays the restore-mode flags. Each onResume reloads the history row and rebuilds a
 * grouped list from six restore tables, and onPause closes the merged cursor behind that list, so
 * the list is only backed by an open cursor between those two calls. Confirming the dialog hands
 * the UID to RestoreStartupActivity and finishes this screen.
 */
package jp.co.milarix.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.columns.RestoreAudioColumns;
import jp.co.milarix.backup.columns.RestoreImageColumns;
import jp.co.milarix.backup.columns.RestoreStandardAppDataColumns;
import jp.co.milarix.backup.columns.RestoreUserAppDataColumns;
import jp.co.milarix.backup.columns.RestoreUserApplicationColumns;
import jp.co.milarix.backup.columns.RestoreVideoColumns;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.service.RestoreService;
import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.backup.util.RestoreMode;
import jp.co.milarix.util.Util;
import jp.co.milarix.backup.ui.RestoreSelectionAdapter;

/**
 * リストア対象選択画面
 */
public class RestoreSelectionActivity extends AbstractActivity {
	private static final String TAG = RestoreSelectionActivity.class.getSimpleName();

	/** 処理結果取り出し用リクエストコード */
	private static final int REQUEST_RESTORE_APK = 1;

	/** リストアモード変更用リクエストコード */
	private static final int REQUEST_RESTORE_MODE = 2;

	/** ダイアログID：リストア確認 */
	private static final int DIALOG_CONFIRM_RESTORE = 2;

	/** DBヘルパー */
	private BackupDbOpenHelper mDbHelper = BackupDbOpenHelper.getInstance("internal");

	/** リストア対象ファイルのカーソル */
	private MergeCursor mCursor;

	/** 開始ボタン */
	private Button mBtnStart;

	/** キャンセルボタン */
	private Button mBtnCancel;

	/** 保存先種別名 */
	private TextView mTxtStorageTypeName;

	/** リストアモード */
	private Button mBtnMode;

	/** リストアモード：同期データのリストア */
	private TextView mTxtModeRestoreSyncData;

	/** リストアモード：リストア前のデータ削除 */
	private TextView mTxtModeDeleteBeforeRestore;

	/** リストアモード：本体設定 */
	private TextView mTxtModeRestoreSettings;

	/** リソースヘルパー */
	private ResourceHelper mResourceHelper;

	/** 履歴情報：保存先種別 */
	private int mStorageType;

	/** 履歴情報：ファイル名 */
	private String mFileName;

	/** 履歴情報：UID */
	private String mUid;

	/** クリックリスナー */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			// Dispatches the three buttons registered in onCreate by view ID. Any other ID
			// reaching this listener throws, so a new view given this listener needs its own case.
			public void onClick(View v) {
				final int id = v.getId();
				switch (id) {
					case R.id.btnStart:
						// ダイアログ表示
						showDialog(DIALOG_CONFIRM_RESTORE);
						break;
					case R.id.btnCancel:
						finish();
						break;
					// The mode screen's result comes back through onActivityResult under
					// REQUEST_RESTORE_MODE, which refreshes the mode labels.
					case R.id.mode:
						// リストアモード変更画面を開く
						startActivityForResult(RestoreModeActivity.class, REQUEST_RESTORE_MODE);
						break;
					default:
						throw new RuntimeException("id is not found. [" + id + "]");
				}
			}
	};

	/**
	 * Fails fast on missing input, shows at most one device mismatch warning, then binds the views
	 * and mode labels; the list itself is built later in onResume.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.restore_selection);

		// リソースヘルパー
		mResourceHelper = new ResourceHelper(this);

		// UID取り出し
		Bundle extras = getIntent().getExtras();
		// The screen cannot work without the history UID, so missing extras or a missing uid throw
		// rather than showing an empty list.
		if (extras == null) {
			throw new RuntimeException("extras is null");
		}
		
		mUid = extras.getString("uid");
		if (mUid == null) {
			throw new RuntimeException("uid is null.");
		}

		String model = extras.getString("model");
		String version = extras.getString("version");
		// The model check comes first, so when both the model and the OS release differ only the
		// model warning is shown. A null model or version in the extras also counts as different.
		if (!Build.MODEL.equals(model)) {
			new AlertDialog.Builder(this).setTitle(R.string.label_caution).setMessage(
					getString(R.string.format_different_content,
							getString(R.string.word_model))).setPositiveButton(
							android.R.string.ok, null).create().show();
			
		} else if (!Build.VERSION.RELEASE.equals(version)) {
			new AlertDialog.Builder(this).setTitle(R.string.label_caution).setMessage(
					getString(R.string.format_different_content,
							getString(R.string.word_version))).setPositiveButton(
							android.R.string.ok, null).create().show();
		}

		// ボタン
		mBtnStart = (Button) findViewById(R.id.btnStart);
		mBtnStart.setOnClickListener(mOnClickListener);

		mBtnCancel = (Button) findViewById(R.id.btnCancel);
		mBtnCancel.setOnClickListener(mOnClickListener);

		// 保存先種別名
		mTxtStorageTypeName = (TextView) findViewById(R.id.txtStorageTypeName);

		// リストアモード
		{
			mBtnMode = (Button) findViewById(R.id.mode);
			mBtnMode.setOnClickListener(mOnClickListener);

			mTxtModeRestoreSyncData = (TextView) findViewById(R.id.mode_restore_sync_data);
			mTxtModeDeleteBeforeRestore = (TextView) findViewById(R.id.mode_delete_before_restore);
			mTxtModeRestoreSettings = (TextView) findViewById(R.id.mode_restore_settings);

			// The stored mode is reset through RestoreMode.resetMode before showRestoreMode reads
			// it back for display.
			RestoreMode.resetMode(getApplicationContext());
			showRestoreMode();
		}
	}

	/**
	 * Runs on every return to the screen; because onPause closed the previous merged cursor, the
	 * history and the list are queried again here.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// 対象ファイルと履歴情報を読み直す
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		loadHistory(db, mUid);
		loadTargetFiles(db);
		
		// 開始ボタン制御
		if (!Util.isServiceRunning(this, BackupService.class)
				&& !Util.isServiceRunning(this, RestoreService.class)) {
			// Start is allowed only when neither BackupService nor RestoreService is running;
			// later state changes arrive through onReceiveService.
			mBtnStart.setEnabled(true);
		} else {
			mBtnStart.setEnabled(false);
		}
	}

	@Override
	protected void onPause() {
		// mCursor stays null until onResume has built the list at least once.
		if (mCursor != null) {
			mCursor.close();
		}
		super.onPause();
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		switch (id) {
			// The dialog is created only once per ID by the framework, so its texts are fixed at
			// first display.
			case DIALOG_CONFIRM_RESTORE:
				return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(getString(R.string.title_confirm))
						.setMessage(getString(R.string.message_starts_restore))
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							// Passes the UID to RestoreStartupActivity, reports RESULT_OK to this
							// screen's caller and finishes, so the restore continues on the next
							// screen.
							public void onClick(DialogInterface dialog, int which) {
								// リストア実行
								Intent intent = new Intent(
										RestoreSelectionActivity.this, RestoreStartupActivity.class);
								intent.putExtra(
										"jp.co.milarix.backup.ApkRestoreActivity_uid",
										mUid);
								startActivityForResult(intent, REQUEST_RESTORE_APK);
								setResult(RESULT_OK);
								finish();
							}
						}).setNegativeButton(getString(R.string.button_cancel), null).create();
			default:
				throw new RuntimeException("id is not found. [" + id + "]");
		}
	}

	/**
	 * Only a service state equal to 2 enables the Start button; every other state disables it.
	 */
	@Override
	protected void onReceiveService(final Intent intent, final Class<? extends Service> service,
			final int state) {
		// サービスの状態に応じて開始ボタンを制御
		boolean enabled = (state == 2);
		mBtnStart.setEnabled(enabled);
	}

	/**
	 * 履歴情報読み込み
	 * 
	 * @param db
	 *            DB
	 * @param uid
	 *            UID
	 */
	protected void loadHistory(final SQLiteDatabase db, final String uid) {
		// Looks up the history row by UID, and only the first match is used. When none is found
		// the storage type label is cleared, but mStorageType and mFileName keep their previous
		// values.
		Cursor c = db.query("t_history", new String[] { HistoryColumns.STORAGE_TYPE.name,
				HistoryColumns.FILE_NAME.name }, HistoryColumns.UID + " = ? ",
				new String[] { uid }, null, null, null);

		try {
			// 保存先種別とファイル名を取得
			if (c.moveToNext()) {
				// Column 0 is the storage type and column 1 the file name, in the order of the
				// projection above.
				mTxtStorageTypeName.setText(mResourceHelper.getStorageTypeName(c.getInt(0)));
				mStorageType = c.getInt(0);
				mFileName = c.getString(1);
			} else {
				mTxtStorageTypeName.setText(null);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * リストア対象ファイル情報を取得する。
	 * 
	 * @param db
	 *            DB
	 */
	protected void loadTargetFiles(final SQLiteDatabase db) {
		// マージされたファイル一覧を取得する。
		String[] headerColumns = {
				"_id", "group_type",
				"data_type", "row_type",
				"selected", "display_name",
				"data_count", "size",
				"error"
		};

		// 内容のカーソル
		Cursor curDataSystemApp = db.rawQuery("SELECT " + RestoreStandardAppDataColumns._ID.name
				+ ", 1, "
				+ RestoreStandardAppDataColumns.DATA_TYPE.name + ", 2, "
				+ RestoreStandardAppDataColumns.SELECTED_FLAG.name + ", "
				+ RestoreStandardAppDataColumns.DISPLAY_NAME.name + ", "
				+ RestoreStandardAppDataColumns.DATA_COUNT.name + ", null ,"
				+ RestoreStandardAppDataColumns.ENTRY_EXISTS.name + "  FROM "
				+ "t_restore_standard_app_data" + " ORDER BY "
				+ RestoreStandardAppDataColumns._ID.name, null);

		// Each of the six queries projects nine columns that line up by position with
		// headerColumns: the row's own _id, a fixed group_type (1 system app data, 6 user app
		// data, 2 user applications, 3 image, 4 audio, 5 video), data_type, row_type 2 for data
		// rows, the selected flag, display name, data_count, size, and ENTRY_EXISTS in the error
		// slot. Only the system app query takes data_type from its table. Only it and the user app
		// data query fill data_count; the other four fill size instead.
		Cursor curDataUserAppData = db.rawQuery("SELECT " + RestoreUserAppDataColumns._ID.name
				+ ", 6, 0 ,2, "
				+ RestoreUserAppDataColumns.SELECTED_FLAG.name + ", "
				+ RestoreUserAppDataColumns.DISPLAY_NAME.name + ", "
				+ RestoreUserAppDataColumns.DATA_COUNT + ", null, "
				+ RestoreUserAppDataColumns.ENTRY_EXISTS.name + "  FROM "
				+ "t_restore_user_app_data" + " ORDER BY "
				+ RestoreUserAppDataColumns._ID.name, null);

		Cursor curDataUserApp = db.rawQuery("SELECT " + RestoreUserApplicationColumns._ID.name
				+ ", 2, 0 ,2, "
				+ RestoreUserApplicationColumns.SELECTED_FLAG.name + ", "
				+ RestoreUserApplicationColumns.DISPLAY_NAME.name + ", null, "
				+ RestoreUserApplicationColumns.SIZE.name + ", "
				+ RestoreUserApplicationColumns.ENTRY_EXISTS.name + "  FROM "
				+ "t_restore_user_application" + " ORDER BY "
				+ RestoreUserApplicationColumns._ID.name, null);

		Cursor curDataImage = db.rawQuery("SELECT " + RestoreImageColumns._ID.name + ", "
				+ "3, 0 ,2, " + RestoreImageColumns.SELECTED_FLAG.name
				+ ", " + RestoreImageColumns.DISPLAY_NAME.name + ", null, "
				+ RestoreImageColumns.SIZE.name + "," + RestoreImageColumns.ENTRY_EXISTS.name
				+ "  FROM " + "t_restore_image" + " ORDER BY " + RestoreImageColumns._ID.name,
				null);

		Cursor curDataAudio = db.rawQuery("SELECT " + RestoreAudioColumns._ID.name + ", "
				+ "4, 0 ,2, " + RestoreAudioColumns.SELECTED_FLAG.name
				+ ", " + RestoreAudioColumns.DISPLAY_NAME.name + ", null, "
				+ RestoreAudioColumns.SIZE.name + ", " + RestoreAudioColumns.ENTRY_EXISTS.name
				+ "  FROM " + "t_restore_audio" + " ORDER BY " + RestoreAudioColumns._ID.name,
				null);

		Cursor curDataVideo = db.rawQuery("SELECT " + RestoreVideoColumns._ID.name + ", "
				+ "5, 0 ,2, " + RestoreVideoColumns.SELECTED_FLAG.name
				+ ", " + RestoreVideoColumns.DISPLAY_NAME.name + ", null, "
				+ RestoreVideoColumns.SIZE.name + ", " + RestoreVideoColumns.ENTRY_EXISTS.name
				+ "  FROM " + "t_restore_video" + " ORDER BY " + RestoreVideoColumns._ID.name,
				null);

		// ヘッダー付きのカーソルを追加していく
		List<Cursor> cursors = new ArrayList<Cursor>();
		
		// システムアプリ
		if (curDataSystemApp.getCount() > 0) {
			// Each non-empty section gets a one-row header cursor ahead of its data. The header
			// has row_type 1, the same group_type as its data rows, selected 1, a localized label
			// and nulls for the rest. Empty data cursors are closed at once and left out, so their
			// section shows no header. For example, if only three images exist, the merged list
			// has four rows: the image header, then the three image rows.
			MatrixCursor curHeaderSystemApp = new MatrixCursor(headerColumns);
			Object[] os = {
					1, 1, 0,
					1, 1,
					getString(R.string.label_system_app_data), null, null, null
			};
			curHeaderSystemApp.addRow(os);
			cursors.add(curHeaderSystemApp);
			cursors.add(curDataSystemApp);
		} else {
			curDataSystemApp.close();
		}

		// ユーザーアプリデータ
		if (curDataUserAppData.getCount() > 0) {
			MatrixCursor curHeaderUserAppData = new MatrixCursor(headerColumns);
			Object[] os = {
					1, 6,
					0, 1,
					1, getString(R.string.label_user_app_data), null, null,
					null
			};
			curHeaderUserAppData.addRow(os);
			cursors.add(curHeaderUserAppData);
			cursors.add(curDataUserAppData);
		} else {
			curDataUserAppData.close();
		}

		// インストーラー
		if (curDataUserApp.getCount() > 0) {
			MatrixCursor curHeaderUserApp = new MatrixCursor(headerColumns);
			Object[] os = {
					1, 2, 0,
					1, 1,
					getString(R.string.label_user_application), null, null,
					null
			};
			curHeaderUserApp.addRow(os);
			cursors.add(curHeaderUserApp);
			cursors.add(curDataUserApp);
		} else {
			curDataUserApp.close();
		}

		// 画像
		if (curDataImage.getCount() > 0) {
			MatrixCursor curHeaderImage = new MatrixCursor(headerColumns);
			Object[] os = {
					1, 3, 0,
					1, 1,
					getString(R.string.label_image_data), null, null, null
			};
			curHeaderImage.addRow(os);
			cursors.add(curHeaderImage);
			cursors.add(curDataImage);
		} else {
			curDataImage.close();
		}

		// 音声
		if (curDataAudio.getCount() > 0) {
			MatrixCursor curHeaderAudio = new MatrixCursor(headerColumns);
			Object[] os = {
					1, 4, 0,
					1, 1,
					getString(R.string.label_audio_data), null, null, null
			};
			curHeaderAudio.addRow(os);
			cursors.add(curHeaderAudio);
			cursors.add(curDataAudio);
		} else {
			curDataAudio.close();
		}

		// 動画
		if (curDataVideo.getCount() > 0) {
			MatrixCursor curHeaderVideo = new MatrixCursor(headerColumns);
			Object[] os = {
					1, 5, 0,
					1, 1,
					getString(R.string.label_video_data), null, null, null
			};
			curHeaderVideo.addRow(os);
			cursors.add(curHeaderVideo);
			cursors.add(curDataVideo);
		} else {
			curDataVideo.close();
		}

		// ファイル一覧アダプター作成

		mCursor = new MergeCursor(cursors.toArray(new Cursor[0]));

		// The merged cursor joins the non-empty sections back to back; with all six tables empty
		// it has no rows and the list is empty.
		RestoreSelectionAdapter adapter = new RestoreSelectionAdapter(getApplicationContext(),
				mCursor, getLayoutInflater());
		ListView lv = (ListView) findViewById(R.id.list);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view,
					final int position, final long id) {
				// タップしたら選択状態を変更
				CheckBox c = (CheckBox) view.findViewById(R.id.chkSelect);
				// A disabled checkbox is left unchanged, so rows whose checkbox is disabled cannot
				// be toggled by tapping the row.
				if(c.isEnabled()) {
					c.setChecked(!c.isChecked());
				}
			}

		});
	}

	/**
	 * Only a successful return from the restore mode screen refreshes the mode labels. A cancelled
	 * return, or any other request code, leaves the screen as is.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case REQUEST_RESTORE_MODE:
			if (resultCode == RESULT_OK) {
				showRestoreMode();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the stored mode and pairs each of its three flags with the label at the same index, so
	 * views and modes must keep the same order. A set flag shows the yes label in the style's
	 * error color, and a cleared flag shows the no label in the normal text color.
	 */
	private void showRestoreMode() {
		RestoreMode mode = RestoreMode
				.load(getApplicationContext());
		TextView[] views = new TextView[] {
				mTxtModeRestoreSyncData, mTxtModeDeleteBeforeRestore, mTxtModeRestoreSettings
		};
		boolean[] modes = new boolean[] {
				mode.restoreSyncData, mode.deleteBeforeRestore, mode.restoreSettings
		};
		for (int i = 0; i < views.length; i++) {
			if (modes[i]) {
				views[i].setText(R.string.label_restore_mode_yes);
				views[i].setTextColor(mStyle.errorColor);
			} else {
				views[i].setText(R.string.label_restore_mode_no);
				views[i].setTextColor(mStyle.textColor);
			}
		}
	}

}
