/*
 * Shows a dialog that lists installed apps which lack the FLAG_SYSTEM bit and whose source path
 * ends in ".apk", and lets the user tick the ones to back up. The dialog returns the ticked
 * ApplicationInfo list under the "SelectedApp" extra with RESULT_OK, or RESULT_CANCELED when
 * closed. onCreate attaches the button listeners, then initListView builds extractInfos and
 * pre-ticks rows whose uid appears in the incoming "SelectedApp" extra. The extractInfos list is
 * the shared state: the adapter, row checkboxes, select-all checkbox and getSelectedApps all read
 * or write its selected flags. Each row also shows its backup status from
 * ApkMetadata.loadAllMetadata, keyed by package name.
 */
package jp.co.milarix.backup.ui.activities.custom.apk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.milarix.backup.ApkMetadata;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity;
import jp.co.milarix.backup.util.AppIconUtils;
import jp.co.milarix.backup.util.BackupUtils;

/**
 * APK一覧表示ダイアログ
 */
public class CsBackupApkSelectionDialogActivity extends BaseDialogActivity {

	/** バックアップ対象一覧 */
	private List<ExtractInfo> extractInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cs_backup_apk_dialog);
		// resizeDialog only attaches the button and select-all listeners, so it must run after
		// setContentView, which provides the views it looks up.
		resizeDialog();

		// This fills extractInfos; the listeners attached above read that list only when clicked,
		// which happens after this call.
		initListView();
	}

	/**
	 * 対象外か？
	 */
	private static boolean isExcluded(ApplicationInfo applicationInfo) {
		// An app is excluded when the FLAG_SYSTEM bit is set or its lower-cased source path does
		// not end in ".apk". For example, "/data/app/foo.APK" is kept because the path is
		// lower-cased with Locale.US before the test.
		if(((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) || 
				!applicationInfo.publicSourceDir.toLowerCase(Locale.US).endsWith(".apk")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * バックアップ対象一覧を、すでに選択済みのUID一覧から生成します。
	 */
	private List<ExtractInfo> createExtractInfos(List<ApplicationInfo> applicationInfos) {
		
		// Earlier choices are matched by uid, not by package name, so two apps that share a uid
		// are both ticked if either one was chosen.
		SparseBooleanArray selectedUid = new SparseBooleanArray();
		if(getIntent() != null && getIntent().hasExtra("SelectedApp")) {
			List<ApplicationInfo> selectedApps 
					= getIntent().getParcelableArrayListExtra("SelectedApp");
			for(ApplicationInfo app : selectedApps) {
				selectedUid.append(app.uid, true);
			}
		}

		List<ExtractInfo> ret = new ArrayList<ExtractInfo>();
		for(ApplicationInfo applicationInfo : applicationInfos) {
			if(isExcluded(applicationInfo)) {
				// 対象外
				continue;
			}
			ExtractInfo extractInfo = new ExtractInfo();
			extractInfo.applicationInfo = applicationInfo;
			// get returns false for a uid that was never added, so apps not listed in the incoming
			// extra start unticked.
			extractInfo.selected = selectedUid.get(applicationInfo.uid);
			ret.add(extractInfo);
		}
		return ret;
	}

	private void resizeDialog() {
		View.OnClickListener closeListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_CANCELED);
				CsBackupApkSelectionDialogActivity.this.finish();
			}
		};
		
		this.findViewById(R.id.btn_help)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showHelp(1);
					}
				});
		this.findViewById(R.id.btn_close).setOnClickListener(closeListener);
		this.findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The result holds only the rows whose selected flag is true, in the order of the
				// installed-app list.
				Intent data = new Intent();
				ArrayList<ApplicationInfo> selectedApp = getSelectedApps();
				data.putParcelableArrayListExtra("SelectedApp", selectedApp);
				
				setResult(RESULT_OK, data);
				finish();
			}
		});
		
		CheckBox chkSelectApkAll = (CheckBox) this.findViewById(R.id.chk_select_apk_all);
		chkSelectApkAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isChecked already reflects the new state after the click, so a tick selects
				// every row and an untick clears every row.
				if(((CheckBox)v).isChecked()) {
					selectAll();
				} else {
					deselectAll();
				}
			}
		});
	}

	/**
	 * チェックのついたアプリケーション一覧を取得します。
	 */
	private ArrayList<ApplicationInfo> getSelectedApps() {
		ArrayList<ApplicationInfo> ret = new ArrayList<ApplicationInfo>();
		
		for(ExtractInfo info : extractInfos) {
			if (info.selected) {
				ret.add(info.applicationInfo);
			}
		}
		return ret;
	}
	
	/**
	 * バックアップ対象の一覧を取得します。
	 */
	public static List<ApplicationInfo> getBackupCandidates(Context context) {
		// This applies the same filter as the dialog but without any selection state, so callers
		// get the candidate list without opening the dialog.
		List<ApplicationInfo> installedApplications 
				= context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		List<ApplicationInfo> ret = new ArrayList<ApplicationInfo>();
		for(ApplicationInfo applicationInfo : installedApplications) {
			if(isExcluded(applicationInfo)) {
				// 対象外
				continue;
			}
			ret.add(applicationInfo);
		}
		return ret;
	}
	
	private void initListView() {
		
		ListView lv = (ListView) this.findViewById(R.id.lv_extractor);
		
		extractInfos = createExtractInfos(
				this.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA));
		
		ExtractInfoAdapter adapter = new ExtractInfoAdapter(
				this, R.layout.cs_backup_apk_extractor_row, extractInfos, ApkMetadata.loadAllMetadata());
		lv.setAdapter(adapter);
		
		// A row click flips the checkbox, and the listener set in bindCheckBox then updates the
		// model and the select-all box. Rows with a disabled checkbox ignore the click.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CheckBox chk = (CheckBox) view.findViewById(R.id.chk_item);
				if(chk.isEnabled()) {
					//行クリックの場合は反転して、反映する
					chk.setChecked(!chk.isChecked());
				}
			}
		});
		
		//一覧の全チェックが着いているかを求める。
		boolean result = true;
		// The loop stops at the first unselected row. For an empty list the result stays true, so
		// the select-all box starts ticked when no apps are shown.
		for ( ExtractInfo info : extractInfos) {
			result &= info.selected;
			if(! result)
				break;
		}
		
		CheckBox chk = (CheckBox) this.findViewById(R.id.chk_select_apk_all);
		// setChecked does not fire the select-all OnClickListener, so this does not change any
		// row.
		chk.setChecked(result);
		
	}

	private void deselectAll() {
		for(ExtractInfo extractInfo : extractInfos) {
			extractInfo.selected = false;
		}
		// refreshList rebinds the visible rows, and bindCheckBox detaches each row listener before
		// setChecked, so a bulk change does not run the per-row listener once for every row.
		refreshList();
	}

	private void selectAll() {
		for(ExtractInfo extractInfo : extractInfos) {
			extractInfo.selected = true;
		}
		refreshList();
	}
	
	private void refreshList() {
		ListView listView = (ListView) findViewById(R.id.lv_extractor);
		ArrayAdapter<?> adapter = (ArrayAdapter<?>) listView.getAdapter();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected boolean shouldSizeDialog() {
		return true;
	}

	/**
	 * Pairs an app with its tick state; the Parcel form is the ApplicationInfo followed by an int,
	 * 1 for selected and 0 otherwise.
	 */
	private static class ExtractInfo implements Parcelable {
		public ApplicationInfo applicationInfo;
		public boolean selected = false;
		
		public ExtractInfo() {
			
		}
		
		private ExtractInfo(Parcel in) {
			// The fields are read in the same order writeToParcel writes them; changing one order
			// without the other would misread the data.
			applicationInfo = in.readParcelable(ExtractInfo.class.getClassLoader());
			selected = in.readInt() != 0;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(applicationInfo,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			dest.writeInt(selected ? 1 : 0);	
		}
		public static final Parcelable.Creator<ExtractInfo> CREATOR =
				new Parcelable.Creator<ExtractInfo>() {
			public ExtractInfo createFromParcel(Parcel in) {
			    return new ExtractInfo(in);
			}
			public ExtractInfo[] newArray(int size) {
			    return new ExtractInfo[size];
			 }
		};
	}
	
	private class ExtractInfoAdapter extends ArrayAdapter<ExtractInfo> {
		private List<ExtractInfo> items;
		private Map<String, List<ApkMetadata>> backupMap;

		public ExtractInfoAdapter(Context context, int textViewResourceId,
				List<ExtractInfo> items, Map<String, List<ApkMetadata>> backupMap) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.backupMap = backupMap;
		}
		
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View v = convertView;
	        // Recycled row views are reused as they are, so bindRow must overwrite every field it
	        // shows.
	        if (v == null) {
	            LayoutInflater vi = getLayoutInflater();
	            v = vi.inflate(R.layout.cs_backup_apk_extractor_row, null);
	        }
	        ExtractInfo item = items.get(position);
	        bindRow(v, item);
			return v;
		}

		private void bindRow(View v, ExtractInfo item) {
			ApplicationInfo applicationInfo = item.applicationInfo;
			ImageView imageView = (ImageView) v.findViewById(R.id.aiv_icon);

			// 再利用時に前の表示内容が残らないよう、先にnullをセットする。
			imageView.setImageDrawable(null);
			imageView.setImageDrawable(AppIconUtils.getAppIcon(getContext(),
					applicationInfo.packageName));

			((TextView) v.findViewById(R.id.txt_title)).setText(getPackageManager().getApplicationLabel(applicationInfo));
			((TextView) v.findViewById(R.id.txt_info)).setText(versionInfo(applicationInfo));
			
			TextView statusView = (TextView) v.findViewById(R.id.txt_status);
			bindStatus(statusView, applicationInfo);

			CheckBox checkBox = (CheckBox) v.findViewById(R.id.chk_item);
			bindCheckBox(checkBox, item);
		}

		private void bindCheckBox(CheckBox chkBox, final ExtractInfo info) {
			// A recycled view still carries the listener of the item it showed before. Detaching
			// it first keeps setChecked from writing this row's state into that other item.
			chkBox.setOnCheckedChangeListener(null);
			chkBox.setChecked(info.selected);
			chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							info.selected = isChecked;
							// An untick always clears select-all. A tick sets select-all only
							// after a full scan finds every row selected. Neither setChecked call
							// fires the select-all click listener, so the rows are not changed.
							if(! isChecked) {
								CheckBox chk = (CheckBox) CsBackupApkSelectionDialogActivity.this.findViewById(R.id.chk_select_apk_all);
								chk.setChecked(false);
							} else {
								//すべて選択されたか
								boolean result = true;
								for(ExtractInfo i : extractInfos) {
									if(! i.selected) {
										result = false;
										break;
									}
								}
								if(result) {
									CheckBox chk = (CheckBox) CsBackupApkSelectionDialogActivity.this.findViewById(R.id.chk_select_apk_all);
									chk.setChecked(true);
								}
							}
						}
					});

		}

		private void bindStatus(TextView statusView,
				ApplicationInfo applicationInfo) {
			// An app counts as backed up when its package name is a key in backupMap. The shown
			// version is the latest one found, or an empty string if the stored list is null or
			// empty.
			boolean backuped = backupMap.containsKey(applicationInfo.packageName);
			if (backuped) {
				String version = "";
				List<ApkMetadata> backupedMetas = backupMap
						.get(applicationInfo.packageName);
				if (backupedMetas != null && backupedMetas.size() > 0) {
					ApkMetadata newest = latestMetadata(backupedMetas);
					version = newest.versionName;
				}
				statusView.setText(String.format(getResources().getString(
						R.string.label_already_backup), version));
				statusView.setTextColor(Color.BLACK);
			} else {
				statusView.setTextColor(Color.RED);
				statusView.setText(R.string.label_not_backup);
			}
		}

		private ApkMetadata latestMetadata(List<ApkMetadata> backupedMetas) {
			// The caller guarantees a non-empty list. The highest parsed versionCode wins, and
			// ties keep the earlier entry. A versionCode that does not parse ends the scan and
			// returns the best found so far, so codes "3", "5", "x", "9" give the entry with 5.
			ApkMetadata newest = backupedMetas.get(0);
			try {
				for (ApkMetadata meta : backupedMetas) {
					if (Integer.parseInt(meta.versionCode) > Integer
							.parseInt(newest.versionCode)) {
						newest = meta;
					}
				}
			} catch (NumberFormatException e) {
				// do nothing.
			}
			return newest;
		}
		
		private String versionInfo(ApplicationInfo applicationInfo) {
			PackageInfo packageInfo = null;
			try {
				// If the package was removed after the list was built, the info line is left
				// empty.
				packageInfo = getPackageManager().getPackageInfo(applicationInfo.packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return "";
			}
			
			return String.format(
					getResources().getString(R.string.format_version), 
					packageInfo.versionName, 
					formatFileSize(applicationInfo.publicSourceDir), 
					formatUpdateDate(packageInfo));
		}
		
		private String formatFileSize(String fileName) {
			File file = new File(fileName);
			// File.length returns 0 for a missing or unreadable file, so the size then shows as
			// zero rather than failing.
			return BackupUtils.formatFileSize(file.length());
		}

		private String formatUpdateDate(PackageInfo info) {
			if(info == null) 
				return "";
			
			// lastUpdateTime is in epoch milliseconds and is formatted as a year/month/day date in
			// the default time zone.
			return new SimpleDateFormat("yyyy/MM/dd").format(new Date(info.lastUpdateTime));
		}
	}
}
