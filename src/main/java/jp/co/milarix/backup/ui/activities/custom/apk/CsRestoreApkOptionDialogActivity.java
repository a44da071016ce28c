/*
 * Shows a dialog with two mutually exclusive checkboxes for choosing how to restore an APK: the
 * newest market version or the selected version. It returns the choice as the "RestoreMode" extra
 * with RESULT_OK, or RESULT_CANCELED when closed. The incoming "RestoreMode" extra sets which box
 * starts ticked. The row click handlers use the checkbox fields, which are assigned later in
 * onCreate; this works only because clicks arrive after onCreate returns.
 */
package jp.co.milarix.backup.ui.activities.custom.apk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity;
import jp.co.milarix.backup.ui.activities.RestoreApkExecuteActivity.RestoreMode;

/**
 * 復元時のオプション選択ダイアログ
 */
public class CsRestoreApkOptionDialogActivity extends BaseDialogActivity {
	private ImageButton helpButton;
	private Button closeButton;
	private Button decisionButton;
	private CheckBox marketNewestCheck;
	private CheckBox selectedVersionCheck;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cs_restore_apk_option_dialog);
		
		helpButton = (ImageButton) findViewById(R.id.btn_help_restore);
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelp(3);
			}
		});
		
		closeButton = (Button) findViewById(R.id.btn_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				CsRestoreApkOptionDialogActivity.this.finish();
			}
		});
		decisionButton = (Button) findViewById(R.id.btn_decision);
		decisionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Only the market-newest box decides the result: ticked gives MARKET_NEWEST,
				// anything else gives SELECTED_VERSION.
				intent.putExtra("RestoreMode", 
						((CheckBox) findViewById(R.id.chk_market_newest))
						.isChecked() ? RestoreMode.MARKET_NEWEST : RestoreMode.SELECTED_VERSION);
				
				setResult(RESULT_OK, intent);
				CsRestoreApkOptionDialogActivity.this.finish();
			}
		});
		
		//行クリック時にチェックを切り替える
		this.findViewById(R.id.row_market_newest)
				.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//すでにtrueの場合は何もしない
				if(marketNewestCheck.isChecked())
					return;
				
				// Because of the early return above, this always ticks market-newest and then
				// unticks selected-version, keeping exactly one box ticked.
				marketNewestCheck.setChecked(!marketNewestCheck.isChecked());
				selectedVersionCheck.setChecked(!marketNewestCheck.isChecked());
			}
		});
		this.findViewById(R.id.row_selected_version).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//すでにtrueの場合は何もしない
				if(selectedVersionCheck.isChecked())
					return;
				
				selectedVersionCheck.setChecked(!selectedVersionCheck.isChecked());
				marketNewestCheck.setChecked(!selectedVersionCheck.isChecked());
			}
		});
		
		marketNewestCheck = (CheckBox) this.findViewById(R.id.chk_market_newest);
		selectedVersionCheck = (CheckBox) this.findViewById(R.id.chk_selected_version);
		
		//チェック状態を復元
		RestoreMode restoreMode = null;
		if(getIntent() != null && getIntent().hasExtra("RestoreMode")) {
			restoreMode = (RestoreMode) getIntent()
					.getSerializableExtra("RestoreMode");
		}
		// A missing extra, or any mode other than MARKET_NEWEST, leaves selected-version ticked,
		// so exactly one box is ticked at the start.
		marketNewestCheck.setChecked(restoreMode == null ? false 
				: restoreMode.equals(RestoreMode.MARKET_NEWEST));
		selectedVersionCheck.setChecked(!marketNewestCheck.isChecked());
	}
	
	
	@Override
	protected boolean shouldSizeDialog() {
		return true;
	}
}
