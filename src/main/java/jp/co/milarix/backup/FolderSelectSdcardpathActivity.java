/*
 * Lets the user pick a new storage folder for backups and moves existing backup data there.
 * onCreate records the folder the picker opened in as the old location and runs
 * CheckSdcardPathTask, which may ask the user to confirm continuing. Pressing OK on a different
 * folder runs a chain of checks: checkBackupdataExistBefore, then checkBackupdataSizeOver, then a
 * confirmation dialog, then checkBackupdataExistAfter. The chain ends in MoveBackupFileTask, which
 * copies the "jsbackup" folder and then deletes the old one. Every successful path ends in
 * finishSetting, which saves the folder under the "sdcard_path" preference and returns it as the
 * activity result.
 */
package jp.co.milarix.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

import jp.co.milarix.backup.process.foma.FomaDataDetector;
import jp.co.milarix.backup.util.StorageHelper;
import jp.co.milarix.util.IOUtil;
import jp.co.milarix.util.Pair;
import jp.co.milarix.util.Util;

/**
 * 保存先のフォルダパスを指定するクラスです。
 */
public class FolderSelectSdcardpathActivity extends FolderSelectActivity {

	/**
	 * Log tag, used when moving the backup data fails.
	 */
	private static final String tag = FolderSelectSdcardpathActivity.class.getSimpleName();
	
	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog; each must stay distinct.
	 */
	protected static final int DIALOG_FOMADATA_EXIST = 1;
	protected static final int DIALOG_BACKUPDATA_EXIST_BEFORE = 2;
	protected static final int DIALOG_BACKUPDATA_SIZE_OVER = 3;
	protected static final int DIALOG_BACKUPDATA_EXIST_AFTER = 4;
	protected static final int DIALOG_PROGRESS_FILE_MOVING = 5;
	protected static final int DIALOG_BACKUPDATA_CHILD_FOLDER = 6;
	protected static final int DIALOG_FAILED_MOVING_FILES = 7;
	protected static final int DIALOG_PROGRESS_FOMA_DETECTIVE = 8;
	
	/**
	 * The folder the picker opened in, used as the parent of the "jsbackup" folder that is moved.
	 */
	private String mOldExternalDirPath;
	private boolean mDebuggable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Valid only after super.onCreate, whose init has already called drawFolderList.
		mOldExternalDirPath = mSelectFolderPath; 
		// True when the application is built with the debuggable flag.
		mDebuggable =  0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        
        new CheckSdcardPathTask().execute((Void)null);
	}

    @Override
    public void clickButtonOk() {
    	// If the listed folder is still the starting one, OK does nothing and the screen stays
    	// open.
    	if (!mSelectFolderPath.equals(mOldExternalDirPath)) {
        	checkBackupdataExistBefore();
        }
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// "Continue" just closes the dialog. The negative button and the back key both cancel it,
		// and the cancel listener then closes the activity.
		case DIALOG_FOMADATA_EXIST:
			String msg = getString(R.string.message_fomadata_exist);
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.title_confirm)
					.setMessage(msg)
					.setPositiveButton(R.string.button_continue,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).setOnCancelListener(new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							finish();
						}
					})
					.create();
			break;
		// OK moves on to checking the destination for an existing "jsbackup" folder.
		case DIALOG_BACKUPDATA_EXIST_BEFORE:
			msg = getString(R.string.message_backupdata_exist_before,
					StorageHelper.getExternalDir());
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.title_confirm)
					.setMessage(msg)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									checkBackupdataExistAfter();
								}
							}).create();

			break;
		case DIALOG_BACKUPDATA_SIZE_OVER:
			msg = getString(R.string.message_backupdata_size_over,
					StorageHelper.getExternalDir());
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.title_confirm)
					.setMessage(msg)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();

			break;
		// OK starts the move, and Cancel returns to the picker without changing anything.
		case DIALOG_BACKUPDATA_EXIST_AFTER:
			msg = getString(R.string.message_backupdata_exist_after);
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.title_confirm)
					.setMessage(msg)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									// ファイルの移動処理
									new MoveBackupFileTask().execute((Void) null);
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			break;
		case DIALOG_PROGRESS_FILE_MOVING:
			// Not cancelable; MoveBackupFileTask.onPostExecute dismisses it.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setTitle(R.string.title_backupdata_move);
			progressDialog.setMessage(getString(R.string.message_wait));
			progressDialog.setCancelable(false);
			break;
		case DIALOG_BACKUPDATA_CHILD_FOLDER:
			msg = getString(R.string.message_backupdata_child_folder,
					StorageHelper.getExternalDir());
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.title_confirm)
					.setMessage(msg)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			break;
		case DIALOG_FAILED_MOVING_FILES:
			msg = getString(R.string.message_moving_files_failed);
			
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.word_error)
					.setMessage(msg)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			
			break;
		case DIALOG_PROGRESS_FOMA_DETECTIVE:
			ProgressDialog foma = new ProgressDialog(this);
			dialog = foma;
			foma.setTitle(R.string.title_foma_detective);
			foma.setMessage(getString(R.string.message_wait));
			foma.setCancelable(false);
			
			break;
		default:
			// Ids not listed above go to the base implementation.
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * FOMAの検出とダイアログ表示
	 */
	private void checkFomaDataExist() {
		// Shows the confirmation only when this preference is true; it defaults to false.
		if (Util.getPref(this).getBoolean("foma_date_detection", false)) {
			showDialog(DIALOG_FOMADATA_EXIST);
		}
	}

	/**
	 * Looks for "jsbackup" under StorageHelper.getExternalDir(). If it is missing, the setting is
	 * saved at once. If listFiles returns no plain file, the folder is deleted and the setting is
	 * saved. Otherwise the new folder is rejected when its path contains the old "jsbackup" path,
	 * so with "/mnt/sdcard/jsbackup", choosing "/mnt/sdcard/jsbackup/sub" shows the child-folder
	 * error, while "/mnt/ext" goes on to the size check.
	 */
	private void checkBackupdataExistBefore() {
		// バックアップデータが存在するかの確認
		File dirBefore = new File(StorageHelper.getExternalDir(), "jsbackup");
		if (dirBefore.exists() && dirBefore.isDirectory()) {
			// "jsbackup"にファイルがない場合、上書きなし
			List<File> children = IOUtil.listFiles(dirBefore);
			boolean fileIn = false;
	    	for (File child : children){
	    		if (child.isFile()){
	    			fileIn=true;
	    			break;
	    		}
	    	}
	    	
			// ファイルがないのでフォルダの削除で終了
			if (!fileIn){
				folderDelete(new File(dirBefore + "/"));

				// 設定終了処理
				finishSetting();
			} else {
				// 移動前の保存先の階層の下位にバックアップデータを
				// 保存しようしていないかを確認
				if (mSelectFolderPath.indexOf(dirBefore.getPath()) < 0) {

					// バックアップデータが移動先のストレージに収まるかの確認
					checkBackupdataSizeOver();
				} else {
					// 親フォルダの一部を保存先として指定してあるのでエラーダイアログを表示
					showDialog(DIALOG_BACKUPDATA_CHILD_FOLDER);
				}
			}
		} else {
			finishSetting();
		}
	}

	/**
	 * Shows a dialog only when the destination exists and is a directory; otherwise nothing
	 * happens and the picker stays open.
	 */
	private void checkBackupdataSizeOver() {
		// バックアップデータの保存先のパスを確保()
		File dirBefore = new File(StorageHelper.getExternalDir(), "jsbackup");
		File dirAfter = new File(mSelectFolderPath);
		if (dirAfter.exists() && dirAfter.isDirectory()) {
			// バックアップデータを移動先と合わせて保存する余裕があるかを確認
			StatFs sf = new StatFs(dirAfter.getPath());
			// Casting to long before multiplying keeps the byte count from overflowing int. For
			// example, 1000 free blocks of 4096 bytes give 4096000 / 1024 = 4000 KB.
			Long availableSizeAfter = (long) sf.getAvailableBlocks() * sf.getBlockSize() / 1024;
			
			Long tmpByteSize = 0L;
			// 各ファイルの大きさを計算
			List<File> fileList = IOUtil.listFiles(dirBefore);
			for (File file : fileList) {
				tmpByteSize += file.length();
			}
			// Sums the byte lengths of the listed files and truncates to whole KB. For example,
			// 3000 bytes becomes 2 KB, and 2 > 1 KB free would show the size-over dialog.
			Long nextByteSize = tmpByteSize/1024;
			
			// 各ファイルサイズの合計を比較
			if (nextByteSize > Math.abs(availableSizeAfter)) {
				showDialog(DIALOG_BACKUPDATA_SIZE_OVER);
			} else {
				showDialog(DIALOG_BACKUPDATA_EXIST_BEFORE);
			}

		}

	}

	/**
	 * An existing "jsbackup" under the new folder needs an overwrite confirmation; otherwise the
	 * move starts straight away.
	 */
	private void checkBackupdataExistAfter() {
		// 同名フォルダ・ファイルの存在確認
		File dirAfter = new File(mSelectFolderPath + "/jsbackup");
		if (dirAfter.exists() && dirAfter.isDirectory()) {

			// 上書き確認のダイアログを表示
			showDialog(DIALOG_BACKUPDATA_EXIST_AFTER);

		} else {
			// ファイルの移動処理
			new MoveBackupFileTask().execute((Void) null);
		}
	}

	/**
	 * 設定終了時に必要なメソッド
	 */
	private void finishSetting() {

		// Preferencesに情報を格納
		Util.getPref(getApplicationContext()).edit().putString("sdcard_path",
				mSelectFolderPath).commit();

		// 画面を閉じる
		Intent intent = getIntent();
		// The preference is committed before the result is set, so the new path is saved even if
		// the caller ignores the result.
		intent.putExtra(EXTRA_SELECTED_FOLDERPATH, mSelectFolderPath);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * フォルダのコピーを行う
	 * 
	 * @param dirSrc
	 * @param dirDest
	 * @return
	 */
	public static synchronized boolean folderCopy(File dirSrc, File dirDest)
			throws IOException {
		// Copies a folder tree recursively and overwrites files that already exist. It returns
		// false when the source is missing or is not a directory, or at the first failed subfolder
		// or file. Anything copied before that failure stays in place.
		File fileSrc[] = null;
		File fileDest;
		boolean bFolderCopySuccess = true;
		// コピー元が存在する場合
		if (dirSrc.exists() && dirSrc.isDirectory()) {
			// フォルダが存在しない場合、フォルダを作成する
			if (!dirDest.exists()) {
				dirDest.mkdirs();
			}
		} else {
			return false;
		}

		// コピー元のフォルダ一覧を取得
		fileSrc = dirSrc.listFiles();

		// The source listing is taken after the destination is created, and subfolders recurse
		// with matching names.
		for (int i = 0; fileSrc.length > i; i++) {
			if (fileSrc[i].isDirectory()) {
				if (!folderCopy(new File(dirSrc.toString(), fileSrc[i].getName()),
						new File(dirDest.toString(), fileSrc[i].getName()))) {
					return false;
				}
			} else {
				FileChannel iChannel = null;
				FileChannel oChannel = null;
				try {
					// Each file goes to the same name directly under dirDest.
					fileDest = new File(dirDest.getPath() + "/"
							+ fileSrc[i].getName());
					iChannel = new FileInputStream(fileSrc[i])
							.getChannel();
					oChannel = new FileOutputStream(fileDest, false)
							.getChannel();

					// Each file is copied with repeated transferTo calls from offset 0 until all bytes are written.
					long size = iChannel.size();
					long position = 0;
					while (position < size) {
						long transferred = iChannel.transferTo(position, size - position, oChannel);
						// A transfer of zero or fewer bytes is treated as failure; without this
						// check the loop could run forever.
						if (transferred <= 0) {
							throw new IOException("transfer incomplete: " + fileSrc[i]);
						}
						position += transferred;
					}

					iChannel.close();
					oChannel.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return false;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				} finally {
					// The nested finally still closes the output channel if closing the input
					// channel throws.
					try {
						if (iChannel != null) iChannel.close();
					} finally {
						if (oChannel != null) oChannel.close();
					}
				}
			}
		}
		// Reaching this line means every entry was copied.
		return bFolderCopySuccess;
	}

	/**
	 * フォルダを削除する処理
	 * 
	 * @param f
	 */
	public static void folderDelete(File f) {
		// Deletes depth-first, children before their folder, because a directory can only be
		// removed once it is empty. A path that does not exist is ignored.
		if (f.exists() == true) {
			if (f.isFile() == true)
				f.delete();
			if (f.isDirectory() == true) {
				File[] afChildList = f.listFiles();
				for (int i = 0; i < afChildList.length; ++i) {
					folderDelete(afChildList[i]);
				}
				f.delete();
			}
		}
	}

	/**
	 * FOMAデータの検出を行うタスク
	 */
	private class CheckSdcardPathTask extends AsyncTask<Void, Void, Pair<String, Boolean>> {

		@Override
		protected void onPreExecute() {
			// Shown before the background work starts and dismissed in onPostExecute.
			showDialog(DIALOG_PROGRESS_FOMA_DETECTIVE);
		}
		
		@Override
		protected Pair<String, Boolean> doInBackground(Void... params) {
			Pair<String, Boolean> result = null;

			// Detection runs only for debuggable builds or when isDocomoDevice returns true.
			if (mDebuggable || isDocomoDevice()) {
				// デバッグ版またはドコモ端末の場合のみFOMAデータを検出する
				FomaDataDetector detector = new FomaDataDetector(getApplicationContext());
				
				// Passed to the detector as an out-parameter and read on the same background
				// thread. It is null if the detector never sets it.
				ThreadLocal<Boolean> meetsNewFace = new ThreadLocal<Boolean>();
				String detectionResult = detector.generateDetectionLabel(true, meetsNewFace);
				result = new Pair<String, Boolean>(detectionResult, meetsNewFace.get());
			} else {
				// An empty label means no confirmation dialog is shown.
				result = new Pair<String, Boolean>("", false);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Pair<String, Boolean> fomaData) {
			dismissDialog(DIALOG_PROGRESS_FOMA_DETECTIVE);
			
			// Any non-empty detection label asks the user to confirm before continuing.
			if (!TextUtils.isEmpty(fomaData.first)) {
	        	showDialog(DIALOG_FOMADATA_EXIST);
	        }
		}

		/**
		 * デバイスがDOCOMO型端末かどうかを返します。
		 * 
		 * @return
		 */
		protected boolean isDocomoDevice() {
			// Returns true when the SIM operator name, lowercased, contains a fixed substring. An
			// empty name or any exception gives false.
			TelephonyManager s = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			boolean match = false;
			try {
				String name = s.getSimOperatorName();
				match = !TextUtils.isEmpty(name)
						&& name.toLowerCase().contains("docomo");
			} catch (Exception e) {
			}

			return match;
		}
	}
	
	/**
	 * バックアップデータを移動するタスク
	 */
	protected class MoveBackupFileTask extends AsyncTask<Void, Void, Intent> {

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_PROGRESS_FILE_MOVING);
		}

		@Override
		protected Intent doInBackground(Void... params) {
			// The Intent only marks success; a null return signals failure to onPostExecute.
			Intent ret = new Intent();

			try {
				// 移動前のデータをコピー
				boolean fCopyResult = folderCopy(new File(mOldExternalDirPath+"/"+"jsbackup"), new File(mSelectFolderPath+"/"+"jsbackup"));

				// バックアップデータの移動
				if (fCopyResult) { // フォルダコピー成功

					// The old data is deleted only after a full copy, so a failed copy leaves the
					// original in place.
					folderDelete(new File(mOldExternalDirPath+"/"+"jsbackup"));
				} else {
					ret = null;
				}
			} catch (Exception e) {
				// Any exception, including one from folderCopy, is logged and reported as failure.
				Log.i(tag, "failed moving backup-data.");
				
				ret = null;
			}
			
			return ret;
		}

		@Override
		protected void onPostExecute(Intent result) {
			// The progress dialog is closed first; then either the setting is saved or the failure
			// dialog is shown.
			dismissDialog(DIALOG_PROGRESS_FILE_MOVING);

			if (result != null) {
				finishSetting();
				
			} else {
				// 移動失敗のダイアログを表示
				showDialog(DIALOG_FAILED_MOVING_FILES);
				
			}
		}
	}
}
