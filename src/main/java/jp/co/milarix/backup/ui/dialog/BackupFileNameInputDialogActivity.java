/*
 * Asks for a backup file name and returns it to the caller only after a chain of checks. confirm
 * rejects, in this order, a leading dot, any character from a fixed blacklist, a name whose
 * app-data or media zip file already exists for the given storage type, and a name for which those
 * two files cannot be created. Each rejection opens a message dialog whose id selects its text in
 * createDialogParams. When the user presses OK, onPositiveResult clears the input so a new name
 * can be typed.
 */
package jp.co.milarix.backup.ui.dialog;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.BackupFileNameInputDialogBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.util.BackupUtils;

public class BackupFileNameInputDialogActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {

	private static final String TAG = "BackupFileNameInputDialogActivity";
	
	/**
	 * Set from EXTRA_STORAGE_TYPE, which defaults to -1 when absent. It is passed unchanged to
	 * BackupUtils to locate both zip files.
	 */
	private int storageType;
	
	BackupFileNameInputDialogBinding binding;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = DataBindingUtil.setContentView(this, R.layout.backup_file_name_input_dialog_activity);
		binding.setActivity(this);
		
		storageType = getIntent().getIntExtra(EXTRA_STORAGE_TYPE, -1);
	}

	@Override
	protected boolean shouldHideContent() {
		return true;
	}

	public void cancel() {
		finish();
	}

	/**
	 * Checks run from cheapest to costliest, and the first failure returns. Only the last step
	 * touches the file system, so names with bad characters never cause files to be created.
	 */
	public void confirm() {
		String name = binding.fileNameEdit.getText().toString();
		
		// The length guard lets an empty name pass this check without an index error.
		if (name.length() > 0 && name.charAt(0) == '.') {
			showMessage(DIALOG_CAN_NOT_USE_CHAR_HEAD);
			return;
		}
		
		// Two entries are given as numeric code points rather than literals. Matching is exact,
		// char by char, so no case folding or normalization is applied.
		char[] invalidChars = {
				':', ';', '/', '\\', '|', ',', '*', '?', '"', '<', '>', (char)165, (char)65509, '@', '^'
		};
		char[] chars = name.toCharArray();

		// Walks the blacklist in the outer loop, so the character reported is the first
		// blacklisted one in blacklist order, not in name order. Example: in "a@b:c" the reported
		// character is ':' because it precedes '@' in the array.
		for (char invalidChar : invalidChars) {
			for (char c : chars) {
				if (invalidChar == c) {
					Bundle params = new Bundle();
					params.putChar(DIALOG_PARAM, c);
					showMessageDialog(DIALOG_CAN_NOT_USE_CHAR_CONTAIN, params);
					return;
				}
			}
		}

        // Both names are built from the same storage type and user text, so one name always maps
        // to one pair of files.
        File appDataFile = BackupUtils.getAppDataZipFile(storageType, name);
        File mediaFile = BackupUtils.getMediaZipFile(storageType, name);
		if (appDataFile.exists() || mediaFile.exists()) {
            Bundle params = new Bundle();
            params.putString(DIALOG_PARAM, name);
            showMessageDialog(DIALOG_ALREADY_EXISTS_FILE, params);
			return;
		}

        // The name is usable only if both files can actually be created (they are deleted again)
        boolean valid = false;
        try {
            boolean created = true;
            for (File file : new File[]{appDataFile, mediaFile}) {
                // Once a create has returned false, the remaining file is skipped and the loop
                // just runs to its end.
                if (!created) continue;
                try {
                    // mkdirs returns false when the directory already exists, so the exists check
                    // keeps that case from counting as a failure.
                    if (!file.getParentFile().mkdirs() && !file.getParentFile().exists()) {
                        throw new IOException("failed to mkdirs : " + file.getParentFile().getAbsolutePath());
                    }
                    // createNewFile returns false if the file is already there. It throws
                    // IOException for names the file system rejects, which the outer catch turns
                    // into an invalid name.
                    created = file.createNewFile();
                } finally {
                    // Runs whether the create succeeded, returned false or threw, so the probe
                    // leaves no file behind. Any parent directories made by mkdirs stay.
                    file.delete();
                }
            }
            valid = created;
        } catch (IOException e) {
            Log.e(TAG, "invalid file name - " + name, e);
        }

        if (!valid) {
            showMessage(DIALOG_INVALID_FILE_NAME);
            return;
        }

        // An empty name reaches this point but is not put into a result. finish then closes the
        // dialog with the default RESULT_CANCELED.
        if (!TextUtils.isEmpty(name)) {
			Intent intent = new Intent();
			intent.putExtra(EXTRA_FILE_NAME, name);
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	/**
	 * These ids are this activity's own keys into createDialogParams and onPositiveResult. They
	 * must not collide with ids the base class handles.
	 */
	private static final int DIALOG_CAN_NOT_USE_CHAR_HEAD = 8;
	private static final int DIALOG_CAN_NOT_USE_CHAR_CONTAIN = 9;
	private static final int DIALOG_ALREADY_EXISTS_FILE = 10;
    private static final int DIALOG_INVALID_FILE_NAME = 11;
	
	private static final String DIALOG_PARAM = "dialog_param";

	/**
	 * All four dialogs are non-cancelable with one OK button. That makes onPositiveResult the only
	 * way out of them, so the input is always cleared.
	 */
	@Override
	protected DialogParams createDialogParams(int dialogId, Bundle params) {
		switch (dialogId) {
        case DIALOG_INVALID_FILE_NAME: {
            DialogParams p = new DialogParams();
            p.setCancelable(false);
            p.setTitleResId(R.string.title_input_filename);
            p.setMessageResId(R.string.message_invalid_file_name);
            p.setPositiveButtonResId(R.string.button_ok);
            return p;
        }
		case DIALOG_CAN_NOT_USE_CHAR_HEAD: {
			DialogParams p = new DialogParams();
			p.setCancelable(false);
			p.setTitleResId(R.string.message_can_not_use_char_title);
			p.setMessage(getString(R.string.message_can_not_use_char_head, "."));
			p.setPositiveButtonResId(R.string.button_ok);
			return p;
		}
		case DIALOG_CAN_NOT_USE_CHAR_CONTAIN: {
			DialogParams p = new DialogParams();
			p.setCancelable(false);
			p.setTitleResId(R.string.message_can_not_use_char_title);
			// Reads the offending char that confirm stored under DIALOG_PARAM. It relies on params
			// being non-null for this id.
			p.setMessage(getString(R.string.message_can_not_use_char_contain,
					params.getChar(DIALOG_PARAM)));
			p.setPositiveButtonResId(R.string.button_ok);
			return p;
		}
		case DIALOG_ALREADY_EXISTS_FILE: {
			DialogParams p = new DialogParams();
			p.setCancelable(false);
			p.setTitleResId(R.string.message_already_exists_file_title);
			p.setMessage(getString(R.string.message_already_exists_file_message, params.getString(DIALOG_PARAM)));
			p.setPositiveButtonResId(R.string.button_ok);
			return p;
		}
		}
		return super.createDialogParams(dialogId, params);
	}

	/**
	 * Moves focus to the root layout before clearing the text, so the input field is not left
	 * focused after the reset.
	 */
	@Override
	public void onPositiveResult(int dialogId) {
		switch (dialogId) {
		case DIALOG_CAN_NOT_USE_CHAR_HEAD: {
			binding.rootLayout.requestFocus();
			binding.fileNameEdit.setText("");
			break;
		}
		case DIALOG_CAN_NOT_USE_CHAR_CONTAIN: {
			binding.rootLayout.requestFocus();
			binding.fileNameEdit.setText("");
			break;
		}
		case DIALOG_ALREADY_EXISTS_FILE: {
			binding.rootLayout.requestFocus();
			binding.fileNameEdit.setText("");
			break;
		}
        case DIALOG_INVALID_FILE_NAME: {
            binding.rootLayout.requestFocus();
            binding.fileNameEdit.setText("");
            break;
        }
		}
	}

	@Override
	public void onNegativeResult(int dialogId) {
	}

	public static final String EXTRA_STORAGE_TYPE = "extra_storage_type";
	public static final String EXTRA_FILE_NAME = "extra_file_name";
}
