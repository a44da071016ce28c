/*
 * Shows a compression on/off choice and returns the chosen setting. enableCompression and
 * disableCompression update compressionEnabled and the bound toggle together. confirm compares the
 * choice with initialCompression. An unchanged setting is returned at once, while a changed one
 * first shows a confirmation whose message depends on the new value. Only that dialog's OK returns
 * the changed setting; its cancel leaves the selection dialog open.
 */
package jp.co.milarix.backup.ui.dialog;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.CompressionSelectDialogBinding;
import jp.co.milarix.backup.model2.BindingToggle;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

public class CompressionSelectDialogActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {
	
	CompressionSelectDialogBinding binding;
	
	/**
	 * Captured once in onCreate. Any later edit shows up as a difference from it in confirm.
	 */
	private boolean initialCompression;
	
	private boolean compressionEnabled;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent must carry extras. Missing boolean keys read as false.
		Bundle params = getIntent().getExtras();
		compressionEnabled = params.getBoolean(EXTRA_ENABLED_COMPRESSION);
		boolean fromRestore = params.getBoolean(EXTRA_FROM_RESTORE);

		binding = DataBindingUtil.setContentView(this, R.layout.compression_select_dialog_activity);
		binding.setActivity(this);
		// The layout's compressImage value is driven by EXTRA_FROM_RESTORE, not by the compression
		// setting.
		binding.setCompressImage(fromRestore);
		
		initialCompression = compressionEnabled;
		
		BindingToggle option = new BindingToggle();
		option.setChecked(compressionEnabled);
		binding.setOption(option);
	}

	@Override
	protected boolean shouldHideContent() {
		return true;
	}

	public void cancel() {
		finish();
	}

	public void confirm() {
		// Example: the dialog opens with true and the user picks disable. The values differ, so
		// the confirmation appears instead of the result.
		if (initialCompression != compressionEnabled) {
			showInformationDialog(DIALOG_CONFIRM_COMPRESSION);
		} else {
			Intent data = new Intent();
			data.putExtra(EXTRA_ENABLED_COMPRESSION, compressionEnabled);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	public void enableCompression() {
		compressionEnabled = true;
		binding.getOption().setChecked(compressionEnabled);
	}

	public void disableCompression() {
		compressionEnabled = false;
		binding.getOption().setChecked(compressionEnabled);
	}

	private static final int DIALOG_CONFIRM_COMPRESSION = 125;
	
	@Override
	protected DialogParams getInformationDialogParams(int dialogId) {
		switch (dialogId) {
		case DIALOG_CONFIRM_COMPRESSION: {
			DialogParams params = new DialogParams();
			// The message is chosen when the dialog's parameters are built, from the current
			// compressionEnabled, so it names the setting being switched to.
			params.setMessageResId(compressionEnabled ? R.string.message_compression_setting_enabled : R.string.message_compression_setting_disabled);
			params.setCancelable(false);
			params.setPositiveButtonResId(R.string.button_ok);
			params.setNegativeButtonResId(R.string.button_cancel);
			return params;
		}
		}
		return super.getInformationDialogParams(dialogId);
	}

	@Override
	public void onPositiveResult(int dialogId) {
		switch (dialogId) {
		case DIALOG_CONFIRM_COMPRESSION: {
			Intent data = new Intent();
			data.putExtra(EXTRA_ENABLED_COMPRESSION, compressionEnabled);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
		}
	}

	@Override
	public void onNegativeResult(int dialogId) {
	}

	public static final String EXTRA_ENABLED_COMPRESSION = "extra_enabled_compression";
	public static final String EXTRA_FROM_RESTORE = "extra_from_restore";
}
