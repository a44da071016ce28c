/*
 * Settings screen for backup options: it shows the backup directory and three checkboxes whose
 * changes are written straight to PreferenceHelper. openPathPicker launches one of two selector
 * activities depending on the API level. onActivityResult matches request codes 5 and 6 and puts
 * the selected path into the text field. The toggle methods, called through the layout binding,
 * flip a checkbox with setChecked, so the same change listener stores the new value.
 */
package jp.co.milarix.backup.ui.preference;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.BackupPreferenceBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.ui.activities.selector.SelectExternalDirectoryDialogActivity;
import jp.co.milarix.backup.ui.activities.selector.SelectSDCardPathActivity;
import jp.co.milarix.backup.util.PreferenceHelper;
import jp.co.milarix.backup.util.SdCardStorage;

public class BackupPreferenceActivity extends BaseDialogActivity2 {
	
	private BackupPreferenceBinding binding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		binding = DataBindingUtil.setContentView(this, R.layout.backup_preference_activity);
		binding.setActivity(this);
		// True on KitKat and later; toggleMediaScan uses this flag to block flipping the
		// media-scan checkbox.
		binding.setMediaScan(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
		setupToolbar(R.string.title_backup_preference, true);

        // バックアップディレクトリを取得
		String initialBackupPath = SdCardStorage.getSdCardDir().getPath();

		binding.txtSdPath.setText(initialBackupPath);

		// 新規アプリのバックアップを最新１つに限定するかどうか
		binding.chkBackupNewApp.setChecked(PreferenceHelper.getBoolean(context, "limit_apk_one", false));
		binding.chkBackupNewApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			 @Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				 CheckBox checkBox = (CheckBox) buttonView;
				 PreferenceHelper.putBoolean(context, "limit_apk_one",checkBox.isChecked());
			 }
		});
		
        // On KitKat and later the box is always shown unchecked, whatever value is stored.
        binding.chkMediaScan.setChecked(
        		Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
        		&& PreferenceHelper.getBoolean(context, "pref_do_media_scan", false));
        // チェックボックスが変更されたときに即時保存する
        binding.chkMediaScan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CheckBox checkBox = (CheckBox) buttonView;
                PreferenceHelper.putBoolean(context, "pref_do_media_scan", checkBox.isChecked());
            }
        });

        binding.chkNotLeave.setChecked(PreferenceHelper.getBoolean(context, "not_leave_temporary", false));
        binding.chkNotLeave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				 CheckBox checkBox = (CheckBox) buttonView;
                 PreferenceHelper.putBoolean(context, "not_leave_temporary",checkBox.isChecked());
			 }
        });

	}


	public void openPathPicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(BackupPreferenceActivity.this, SelectExternalDirectoryDialogActivity.class);
            // Request codes 5 and 6 must match the cases in onActivityResult. The older picker
            // also receives the current path as its starting folder.
            startActivityForResult(intent, 5);
        } else {
            Intent intent = new Intent(BackupPreferenceActivity.this, SelectSDCardPathActivity.class);
            intent.putExtra(SelectSDCardPathActivity.EXTRA_INITIAL_FOLDER_PATH, binding.txtSdPath.getText().toString());
            startActivityForResult(intent, 6);
        }
	}

    public void toggleLimitApk() {
        // setChecked fires the change listener, so tapping the row stores the value just like
        // tapping the box.
        binding.chkBackupNewApp.setChecked(!binding.chkBackupNewApp.isChecked());
    }

    public void toggleMediaScan() {
        // Has no effect on KitKat and later.
        if (!binding.isMediaScan()) {
            binding.chkMediaScan.setChecked(!binding.chkMediaScan.isChecked());
        }
    }

    public void toggleTemporaryFiles() {
        binding.chkNotLeave.setChecked(!binding.chkNotLeave.isChecked());
    }

    public void showTemporaryFileInfo() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.title_temporary_file_description))
                .setMessage(R.string.message_about_temporary_file)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle extra;
		switch (requestCode) {
		// 選択されたフォルダー名を取得して、テキストボックスに表示する
        case 5:
            if (resultCode == RESULT_OK) {
                extra = data.getExtras();
                if (extra != null) {
                    // The two pickers return the path under different extra keys.
                    binding.txtSdPath.setText(extra.getString("EXTRA_SELECTED_PATH"));
                }
            }
            break;
		case 6:
			if (resultCode == RESULT_OK) {
				extra = data.getExtras();
				if (extra != null) {
		              binding.txtSdPath.setText(extra.getString(SelectSDCardPathActivity.EXTRA_SELECTED_FOLDER_PATH));
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
