/*
 * Lists backed-up APKs, lets the user tick which ones to reinstall, and hands that choice to
 * CsRestoreApkExecuteActivity. setupRestorerAdapter loads every ApkMetadata and wraps each one in
 * a RestoreInfo. That list is kept in mRestoreInfos, which the row adapter, margeCheckState and
 * createRestorationIntent all read and write, and a row's checkbox writes straight into its
 * RestoreInfo. The restore buttons build an intent from the ticked entries and start the executor
 * with request code 15. Its counts come back through onActivityResult, which either shows the
 * partial-failure dialog or opens CsRestoreApkResultActivity and closes this screen.
 */
package jp.co.milarix.backup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.StorageHelper;
import jp.co.milarix.backup.ui.activities.custom.BaseCustomModeActivity;

/**
 * APKダウンロードActivity
 *
 */
public class CsRestoreApkActivity extends BaseCustomModeActivity {
	private static final String TAG = CsRestoreApkActivity.class.getSimpleName();
	
	private CheckBox mChkShowOnlyNewest;
	/**
	 * Rows now shown; the whole list is replaced on each reload and is the same list the adapter
	 * holds, so checkbox changes land here.
	 */
	private List<RestoreInfo> mRestoreInfos;
	/**
	 * Counts from the executor's result, kept in fields so dialog 23 can read them when it is
	 * built.
	 */
	private int mNumTotalApps;
	private int mNumInstalledApps;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cs_restore_apk);
		
		// Must be assigned before the first adapter setup, because isNewestChecked reads it.
		mChkShowOnlyNewest = (CheckBox)findViewById(R.id.chk_show_only_newest);

		// アダプタを設定
		setupRestorerAdapter(isNewestChecked());
		
		// Registered after the first load; each later toggle rebuilds the list in the other mode.
		setupCheckBox();

		setupButton();
	}
	
	@Override
	protected void onDestroy() {
		BackupIconView.dispose();
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Same icon disposal as in onDestroy, done before the superclass handles the new
		// configuration.
		BackupIconView.dispose();
		super.onConfigurationChanged(newConfig);
	}
	
	/* 結果コールバック */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 15 is the executor started by startRestoration; request 16 is the folder picker
		// started from dialog 22.
		switch (requestCode) {
		case 15:
			// Without a result intent there are no counts, so the screen stays as it is.
			if (data == null) {
				break;
			}
			// データ復帰アクティビティ
			mNumInstalledApps = data.getIntExtra(CsRestoreApkExecuteActivity.EXTRA_INSTALLED_APPLI, 0);
			mNumTotalApps = data.getIntExtra(CsRestoreApkExecuteActivity.EXTRA_TOTAL_APPLI, 0);
			// Example: 5 selected and 3 installed gives 3 < 5, so dialog 23 reports 2 of 5; when
			// all 5 succeed, the succeeded names go to the result screen instead.
			if(mNumInstalledApps < mNumTotalApps){
				showInformationDialog(23, null);
			} else {
				Intent intent = new Intent(mContext, CsRestoreApkResultActivity.class);
				intent.putExtra(CsRestoreApkResultActivity.EXTRA_SUCCESSED_APP_NAME, data.getStringArrayExtra(CsRestoreApkExecuteActivity.EXTRA_SUCCESSED_APP_NAME));
				startActivity(intent);
				// Closing here means going back from the result screen does not return to this
				// list.
				finish();
			}
			break;
		case 16:
			if (resultCode == RESULT_OK) {
				Bundle result = data.getExtras();
				if (result != null) {
					// Reloads the list after the folder picker returns, keeping ticks for packages
					// that are still present.
					setupRestorerAdapter(isNewestChecked());
				}
			}
			break;
		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected Builder onCreateMessageDialog(int dialogID, Bundle args) {
		Builder builder = null;
		
		// Dialog 20 is shown when nothing is ticked, 21 when every package is already installed,
		// and 22 when no metadata was loaded.
		switch (dialogID) {
		case 20:
			builder = new Builder();
			builder.setTitleResId(R.string.title_confirm);
			builder.setMessageResId(R.string.message_apk_not_selected);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.button_close, null);
			break;
		case 21:
			builder = new Builder();
			builder.setTitleResId(R.string.title_confirm);
			builder.setMessageResId(R.string.message_apk_installed_all);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.button_close, null);
			break;
		case 22: {
			String message = getString(R.string.message_backupdata_confirm_retry, StorageHelper.getExternalDir());
			builder = new Builder();
			builder.setTitleResId(R.string.title_confirm);
			builder.setMessage(message);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.button_setting_sdcard, new OnDialogButtonClickListener() {
				@Override
				public void onClick() {
					// Opens the folder picker at the current external directory; its result
					// arrives as request 16 and reloads the list.
					Intent intent = new Intent(mContext, FolderSelectSdcardpathActivity.class);
					intent.putExtra("jp.co.milarix.backup.FolderSelectActivity.EXTRA_INIT_FOLDERPATH", StorageHelper.getExternalDir().getPath());
					startActivityForResult(intent, 16);
				}
			});
			builder.setNegativeButton(R.string.button_cancel, null);
			break;
		}
		default:
			builder = super.onCreateMessageDialog(dialogID, args);
		}
		
		return builder;
	}
	
	@Override
	protected Builder onCreateInformationDialog(int dialogID, Bundle args) {
		Builder builder = null;
		
		switch (dialogID) {
		case 23: {
			// Apps not installed; e.g. total 4 and installed 1 gives 3, shown together with the
			// total 4.
			int remain = mNumTotalApps - mNumInstalledApps;
			builder = new Builder();
			builder.setCancelable(true);
			builder.setMessageResId(R.string.message_restore_apk_failed);
			builder.setSecondMessage(getString(R.string.format_count_of_total_count, remain, mNumTotalApps));
			builder.setNegativeButton(R.string.button_close, null);
			break;
		}
		default:
			builder = super.onCreateInformationDialog(dialogID, args);
			break;
		}
		
		return builder;
	}
	
	
	/**
	 * ボタンを設定する。
	 */
	private void setupButton() {
		findViewById(R.id.btn_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelp(2);
			}
		});
		
		// 「選択したアプリを復元」
		findViewById(R.id.btn_restore_selected).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// startRestoration returns false only when no row is ticked, which is the case
				// dialog 20 covers.
				if (!startRestoration()) {
					showMessageDialog(20);
				}
			}
		});
		
		// 「未インストールのアプリを復元」
		findViewById(R.id.btn_restore_not_installed).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restoreNotInstalled();
			}
		});
		
		// 「閉じる」
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	/**
	 * APKを復帰する。復帰すべきAPKが無い場合は何もせず<code>false</code>を返す。<br>
	 * {@link #createRestorationIntent()}から復帰用Intentを取得し、
	 * 復帰用Activityを起動する。
	 * 
	 * @return リストアを開始したら<code>true</code>
	 */
	private boolean startRestoration() {
		boolean ret = true;
		
		Intent i = createRestorationIntent();
		if (i == null) {
			// 復帰すべきものが無い。
			ret = false;
		} else {
			// The executor's counts come back in onActivityResult under request code 15.
			startActivityForResult(i, 15);
		}
		
		return ret;
	}
	
	/**
	 * APKを復帰するIntentを生成する。
	 * 復帰すべきAPKが無ければ<code>null</code>を返す。
	 * 
	 * @return 復帰用Intent
	 */
	private Intent createRestorationIntent() {
		Intent i = new Intent(this, CsRestoreApkExecuteActivity.class);
		ArrayList<String> apks = new ArrayList<String>();
		ArrayList<String> packages = new ArrayList<String>();
		ArrayList<String> appNames = new ArrayList<String>();

		// The three lists are filled in step, so index n in each refers to the same app; the
		// executor reads all three with one shared index.
		for (RestoreInfo info: mRestoreInfos) {
			if (info.checked) {
				apks.add(info.metadata.getApkPath());
				packages.add(info.metadata.packageName);
				appNames.add(info.metadata.applicationName);
			}
		}
		// An empty selection yields null rather than an intent, so each caller can show its own
		// dialog.
		if (apks.size() == 0) {
			i = null;
		} else {
			i.putStringArrayListExtra(CsRestoreApkExecuteActivity.EXTRA_APKS, apks);
			i.putStringArrayListExtra(CsRestoreApkExecuteActivity.EXTRA_PACKAGES, packages);
			i.putStringArrayListExtra(CsRestoreApkExecuteActivity.EXTRA_APPLI_NAME, appNames);
		}
		
		return i;
	}
	
	
	/**
	 * 未インストールのパッケージのリストアを実行する。
	 */
	private void restoreNotInstalled() {
		@SuppressWarnings("unchecked")
		ArrayAdapter<RestoreInfo> adapter = (ArrayAdapter<RestoreInfo>)((ListView)findViewById(R.id.lv_restorer)).getAdapter();
		
		// Recomputes every row's tick from install state, discarding the user's own ticks, then
		// redraws so the list shows what will be restored.
		setInstalledFlag();
		adapter.notifyDataSetChanged();
		
		// Nothing is ticked only when every listed package is already installed, which dialog 21
		// reports.
		if (!startRestoration()) {
			showMessageDialog(21);
		}
	}
	
	/**
	 * 復帰情報の状態を設定する。<br>
	 * パッケージがインストールされているかどうかを調べて、
	 * インストール済みの場合はチェックを外し、未インストールの場合は
	 * チェックを入れる。
	 */
	private void setInstalledFlag() {
		PackageManager pm = this.getPackageManager();
		
		// A package the PackageManager can find is unticked; NameNotFoundException means it is not
		// installed, so it is ticked.
		for (RestoreInfo info: mRestoreInfos) {
			try {
				pm.getApplicationInfo(info.metadata.packageName, 0);
				info.checked = false;
			} catch (PackageManager.NameNotFoundException e) {
				info.checked = true;
			}
		}
	}
	
	/**
	 * 表示するメタデータが最新のものだけかどうかを調べる。
	 * 
	 * @return 最新のもののみの場合は<code>true</code>、すべての場合は<code>false</code>
	 */
	private boolean isNewestChecked() {
		return mChkShowOnlyNewest.isChecked();
	}
	
	/**
	 * 「最新のバージョンのみ表示」チェックボックスを設定する。
	 */
	private void setupCheckBox() {
		mChkShowOnlyNewest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Rebuilds the list in the new mode; ticks carry over by package name through
				// margeCheckState.
				setupRestorerAdapter(isChecked);
			}
		});
	}
	
	/**
	 * リストアを表示するアダプタを設定する。
	 * 
	 * @param isNewest 最新のもののみ表示する場合は<code>true</code>
	 */
	private void setupRestorerAdapter(boolean isNewest) {
		ListView lv = (ListView)findViewById(R.id.lv_restorer);
		
		// APKを取得する
		Map<String, List<ApkMetadata>> meta = ApkMetadata.loadAllMetadata();
		// In newest mode each map value gives a single row with its highest versionCode; otherwise
		// each entry becomes a row, and within a list adding stops at the first entry whose
		// package is this app's own.
		List<RestoreInfo> restorer = new ArrayList<RestoreInfo>();
		
		// リストに追加
		for (List<ApkMetadata> metaList: meta.values()) {
			// 一覧に追加する
			if (isNewest) {
				RestoreInfo info = new RestoreInfo();
				info.metadata = findNewestApkMetadata(metaList);
				restorer.add(info);
			} else {
				for (ApkMetadata tmp: metaList) {
					if (!tmp.packageName.equals(getPackageName())) {
						RestoreInfo info = new RestoreInfo();
						info.metadata = tmp;
						restorer.add(info);
					} else {
						break;
					}
				}
			}
		}
		
		// 既存のデータがあれば、チェック状態を反映させる。
		if (mRestoreInfos != null) {
			// Ticks are copied from the previous list before it is replaced; rows that exist only
			// in the new list start unticked.
			margeCheckState(mRestoreInfos, restorer);
		}
		
		RestoreAppInfoAdapter adapter = new RestoreAppInfoAdapter(this, R.layout.cs_restore_apk_restorer_row, restorer);
		lv.setAdapter(adapter);
		// Assigned only after the merge, because margeCheckState reads the previous list.
		mRestoreInfos = restorer;
		
		// An empty metadata map still installs the empty adapter, then prompts with dialog 22 to
		// choose another folder.
		if (meta.size() == 0) {
			showMessageDialog(22);
		} else {
			// アイテムをクリックしたらチェックを切り替える
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Tapping anywhere on the row toggles its checkbox, whose listener updates the
					// RestoreInfo; a disabled box is left alone.
					CheckBox check = (CheckBox)view.findViewById(R.id.chk_item);
					if (check.isEnabled()) {
						check.setChecked(!check.isChecked());
					}
				}
			});
		}
	}
	
	/**
	 * 最新のApkMetadataを取得する。<br>
	 * versionCodeは数値のみの場合を想定しているため、もし数値でなかった場合は
	 * その時点までで最新の要素を返す。
	 * 
	 * @param metaList ApkMetadataのリスト
	 * @return 最新のApkMetadata、またはその時点までで最新の要素
	 */
	private ApkMetadata findNewestApkMetadata(List<ApkMetadata> metaList) {
		// Starts from the first entry, so the list must not be empty. Example: codes "3","7","5"
		// give "7"; with "3","x","9" parsing fails at "x" and "3" is returned.
		ApkMetadata ret = metaList.get(0);
		try {
			for (ApkMetadata meta: metaList) {
				if (Integer.parseInt(meta.versionCode) > Integer.parseInt(ret.versionCode)) {
					ret = meta;
				}
			}
		} catch (NumberFormatException e) {
		}
		return ret;
	}
	
	/**
	 * 2つのリストのチェック状態をマージする。<br>
	 * <code>to</code>に<code>from</code>のチェック状態を反映させる。
	 * <code>to</code>にないが<code>from</code>には存在するデータに関しては、
	 * 無視される。
	 * 
	 * @param from 移動元リスト
	 * @param to 移動先リスト
	 */
	private void margeCheckState(List<RestoreInfo> from, List<RestoreInfo> to) {
		// Entries are matched by package name only; when several rows in to share a name, the map
		// keeps the last one, so only that row receives the copied tick.
		Map<String, RestoreInfo> margeMap = new HashMap<String, RestoreInfo>();
		for (RestoreInfo tmp: to) {
			margeMap.put(tmp.metadata.packageName, tmp);
		}
		
		for (RestoreInfo tmp: from) {
			if (margeMap.containsKey(tmp.metadata.packageName)) {
				margeMap.get(tmp.metadata.packageName).checked = tmp.checked;
			}
		}
	}
	
	/**
	 * 復帰一覧表示アダプタ。
	 *
	 */
	private class RestoreAppInfoAdapter extends ArrayAdapter<RestoreInfo> {
		/** 復帰情報一覧 */
		private List<RestoreInfo> mInfoList;
		
		
		/**
		 * コンストラクタ。
		 * 
		 * @param context Context
		 * @param textViewResourceId リソースID
		 * @param objects 復帰情報リスト
		 */
		public RestoreAppInfoAdapter(Context context, int textViewResourceId, List<RestoreInfo> objects) {
			super(context, textViewResourceId, objects);
			
			// Keeps the list it was given, so getView reads the live RestoreInfo objects whose
			// ticks createRestorationIntent later collects.
			mInfoList = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view;
			if (convertView == null) {
				// New rows are inflated without a parent; recycled rows are reused and fully
				// rebound below.
				view = getLayoutInflater().inflate(R.layout.cs_restore_apk_restorer_row, null);
			} else {
				view = convertView;
			}
			
			final RestoreInfo item = mInfoList.get(position);
			setupRow(view, item);
			
			CheckBox check = (CheckBox)view.findViewById(R.id.chk_item);
			// Rebound on every getView because a recycled row's checkbox still carries the
			// listener of the item it showed before.
			setupCheckBox(view, check, item);
			
			return view;
		}
		
		/**
		 * 行の表示を設定する。
		 * 
		 * @param view View
		 * @param info RestoreInfo
		 */
		private void setupRow(View view, RestoreInfo info) {
			// アプリ名を表示
			((TextView)view.findViewById(R.id.txt_title)).setText(info.metadata.applicationName);
			
			// アプリの情報を表示
			((TextView)view.findViewById(R.id.txt_info)).setText(getMetadataInfo(info));
			
			// アプリのアイコンを表示
			((BackupIconView)view.findViewById(R.id.biv_icon)).setIconFile(info.metadata.getPngPath());
		}
		
		/**
		 * アプリ情報を取得する。
		 * 
		 * @param info RestoreInfo
		 * @return アプリ情報
		 */
		private String getMetadataInfo(RestoreInfo info) {
			ApkMetadata m = info.metadata;
			// The format receives the version name, the APK file size and the date text, in that
			// order.
			return String.format(getResources().getString(R.string.format_metadata),
					m.versionName, getApkSize(m), m.getDateText());
		}
		
		/**
		 * APKファイルサイズを取得する。
		 * 
		 * @param meta ApkMetadata
		 * @return ファイルサイズ
		 */
		private String getApkSize(ApkMetadata meta) {
			String sizeStr;
			String apk = meta.getApkPath();
			if (apk != null) {
				File f = new File(apk);
				long size = f.length();
				sizeStr = AppUtil.formatFileSize(size);
			} else {
				// Without an APK path there is no file to measure.
				sizeStr = "???";
			}
			return sizeStr;
		}
		
		/**
		 * チェックボックスを設定する。
		 * 
		 * @param parent 親View
		 * @param check チェックボックス
		 * @param item RestoreInfo
		 */
		private void setupCheckBox(View parent, CheckBox check, final RestoreInfo item) {
			// The old listener is removed first; otherwise setChecked would fire it and write this
			// item's state into the previously bound item.
			check.setOnCheckedChangeListener(null);
			check.setChecked(item.checked);
			
			// チェック状態が変化したらRestoreInfoを更新
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					item.checked = isChecked;
				}
			});
		}
	}
	
	/**
	 * 復帰情報
	 *
	 */
	private class RestoreInfo {
		/** メタデータ */
		ApkMetadata metadata;
		/** チェック状態 */
		boolean checked = false;
		
		
		/**
		 * コンストラクタ。
		 */
		public RestoreInfo() {
			super();
		}
	}
}
