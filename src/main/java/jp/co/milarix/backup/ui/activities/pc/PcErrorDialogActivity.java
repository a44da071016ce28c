/*
 * Activity whose only visible content is a PC connection error dialog. onCreate reads the error
 * code from the intent and requests dialog 108. onCreateMessageDialog builds that dialog when the
 * base class asks for it by id, and hands any other id to the base class.
 */
package jp.co.milarix.backup.ui.activities.pc;

import android.content.Intent;
import android.os.Bundle;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.ui.activities.custom.BaseCustomModeActivity;
import jp.co.milarix.backup.util.FinishActivityDialogListener;
import android.app.Activity;

/**
 * PC接続エラーのダイアログを表示するActivity。
 */
public class PcErrorDialogActivity extends BaseCustomModeActivity {
	
	@Override
	protected boolean isDialogActivity() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// A missing intent or extra gives -1, and every code, including 1 and -1, shows the same
		// dialog 108.
		int extraPcError = intent != null ? intent.getIntExtra(
				"extra_pc_error", -1) : -1;
		switch (extraPcError) {
		case 1:
			showMessageDialog(108);
			break;
		default:
			showMessageDialog(108);
		}
	}

	@Override
	protected Builder onCreateMessageDialog(int id, Bundle args) {
		MessageDialog messageDialog = null;
		
		switch (id) {
		case 108:
			messageDialog = new MessageDialog();
			// Made non-cancelable so the dialog is left through its close button.
			messageDialog.setCancelable(false);
			messageDialog.setTitle(R.string.title_error);
			messageDialog.setMessage(R.string.message_pc_connection_error);
			messageDialog.setPositiveButton(R.string.button_close, new CloseClickListener(this));
			break;
		default:
			return super.onCreateMessageDialog(id, args);
		}
		
		return messageDialog;
	}
	

	/** 閉じる */
	static class CloseClickListener extends FinishActivityDialogListener {
		CloseClickListener(Activity activity) {
			super(activity);
		}
	}
}
