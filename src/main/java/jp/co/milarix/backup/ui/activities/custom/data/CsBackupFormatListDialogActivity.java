/*
 * Lets the user choose one backup data format for a given storage type and returns the choice to
 * the caller. The intent must supply a non-zero storage_type and a key_mode, or the dialog closes.
 * Tapping a row checks its box, and checking any box unchecks the other three through
 * uncheckOthers, so at most one stays checked. Which rows show depends first on the storage type
 * and then on the mode. While detection is running at resume, a broadcast receiver can reveal
 * fomaLayout later in restore mode.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseActivity;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.FinishActivityClickListener;
import jp.co.milarix.util.PreferenceUtil;

public class CsBackupFormatListDialogActivity extends CustomBaseActivity {
	
	private LinearLayout jsBackupLayout;
	private LinearLayout docomoLayout;
	private LinearLayout dataSaveBoxLayout;
	LinearLayout fomaLayout;
	
	private TextView titleView;

	CheckBox jsBackupCheck;
	CheckBox dcmBackupCheck;
	CheckBox dataSaveBoxCheck;
	CheckBox fomaCheck;
	
	private ImageButton helpButton;
	private Button backButton;
	private Button decisionButton;
	
	int storageType;
	String keyMode;

	private BroadcastReceiver fomaReceiver = new FomaDetectReceiver(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cs_backup_format_list_dialog);
		
		Intent intent = getIntent();
		// Without an intent there is no storage type or mode to work with, so the dialog closes
		// before touching any view.
		if (intent == null) {
			finish();
			return;
		}

		// A missing storage_type reads as 0, which is treated the same as a missing key_mode.
		storageType = intent.getIntExtra("storage_type", 0);
		keyMode = intent.getStringExtra("key_mode");

		if (storageType == 0
				|| keyMode == null) {
			finish();
			return;
		}

		jsBackupLayout = (LinearLayout) findViewById(R.id.lay_type_jsbackup);
		jsBackupLayout.setOnClickListener(new JsBackupClickListener(this));
		docomoLayout = (LinearLayout) findViewById(R.id.lay_type_docomo);
		docomoLayout.setOnClickListener(new DocomoClickListener(this));
		dataSaveBoxLayout = (LinearLayout) findViewById(R.id.lay_type_data_save_box);
		dataSaveBoxLayout.setOnClickListener(new DataSaveBoxClickListener(this));
		fomaLayout = (LinearLayout) findViewById(R.id.lay_type_foma);
		fomaLayout.setOnClickListener(new FomaClickListener(this));

		titleView = (TextView) findViewById(R.id.txt_title);
		
		jsBackupCheck = (CheckBox) findViewById(R.id.chk_jsbackup);
		jsBackupCheck.setOnCheckedChangeListener(new JsBackupCheckListener(this));
		dcmBackupCheck = (CheckBox) findViewById(R.id.chk_dcm_backup);
		dcmBackupCheck.setOnCheckedChangeListener(new DcmBackupCheckListener(this));
		dataSaveBoxCheck = (CheckBox) findViewById(R.id.chk_data_save_box);
		dataSaveBoxCheck.setOnCheckedChangeListener(new DataSaveBoxCheckListener(this));
		fomaCheck = (CheckBox) findViewById(R.id.chk_foma);
		fomaCheck.setOnCheckedChangeListener(new FomaCheckListener(this));

		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new BackClickListener(this));
		helpButton = (ImageButton) findViewById(R.id.btn_help);
		helpButton.setOnClickListener(new HelpClickListener(this));
		decisionButton = (Button) findViewById(R.id.btn_decision);
		decisionButton.setOnClickListener(new FormatDecisionClickListener(this));
		
		applyLayoutVisibility();
	}
	
	/**
	 * Codes 1 to 4 follow the order of the checks; if more than one box were checked, the first in
	 * this order would win. 0 means nothing chosen.
	 */
	final int getSelectedFormat() {
		if (jsBackupCheck.isChecked()) {
			return 1;
		} else if (dcmBackupCheck.isChecked()) {
			return 2;
		} else if (dataSaveBoxCheck.isChecked()) {
			return 3;
		} else if (fomaCheck.isChecked()) {
			return 4;
		} else {
			return 0;
		}
	}
	
	/**
	 * Boxes are compared with equals. Unchecking another box fires its listener with isChecked
	 * false, which does nothing, so the calls never cascade.
	 */
	final void uncheckOthers(CompoundButton target) {
		if (!target.equals(jsBackupCheck)) {
			jsBackupCheck.setChecked(false);
		}
		if (!target.equals(dcmBackupCheck)) {
			dcmBackupCheck.setChecked(false);
		}
		if (!target.equals(dataSaveBoxCheck)) {
			dataSaveBoxCheck.setChecked(false);
		}
		if (!target.equals(fomaCheck)) {
			fomaCheck.setChecked(false);
		}
	}
	
	/**
	 * Storage type hides rows first: 1 hides dataSaveBoxLayout, 4, 5 and 7 hide docomoLayout and
	 * dataSaveBoxLayout, and 10 and 11 hide docomoLayout. The mode checks that follow run later
	 * and win, e.g. storage 4 in "backup" with the preference on shows docomoLayout again.
	 */
	private void applyLayoutVisibility() {
		switch (storageType) {
		case 1:
			dataSaveBoxLayout.setVisibility(View.GONE);
			break;
		case 4:
		case 5:
		case 7:
			docomoLayout.setVisibility(View.GONE);
			dataSaveBoxLayout.setVisibility(View.GONE);
			break;
		case 10:
		case 11:
			docomoLayout.setVisibility(View.GONE);
			break;
		default:
			//想定外のストレージ種別
			finish();
			break;
		}
		
		if (keyMode.equals("backup")
				|| keyMode.equals("backup_add_cloud_id")) {
			// In both backup modes the preference alone decides whether docomoLayout shows,
			// whatever the storage type hid.
			if (PreferenceUtil.isDocomoFormatEnabled(this)) {
				docomoLayout.setVisibility(View.VISIBLE);
			} else {
				docomoLayout.setVisibility(View.GONE);
			}
		}
		
		if (keyMode.equals("restore")) {
			titleView.setText(R.string.title_format_type_select_restore);
			
			if (PreferenceUtil.isDocomoFormatEnabled(this)) {
				docomoLayout.setVisibility(View.VISIBLE);
			} else {
				docomoLayout.setVisibility(View.GONE);
			}
			
			// fomaLayout is only ever made visible here or by FomaDetectReceiver, both in restore
			// mode with detect state 2.
			if (AppUtil.getFomaDetectState(mContext)
					== 2) {
				fomaLayout.setVisibility(View.VISIBLE);
			}
		}
		
		// Schedule mode hides both rows last, so neither the storage type nor the preference can
		// bring them back.
		if (keyMode.equals("schedule")) {
			docomoLayout.setVisibility(View.GONE);
			dataSaveBoxLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The receiver is registered only while detection state is 3, and onPause removes it
		// again.
		if (AppUtil.getFomaDetectState(mContext)
				== 3) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("jp.co.milarix.backup.ACTION_FOMA_DATA_DETECT_END");
			registerReceiver(fomaReceiver, intentFilter);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// unregisterReceiver throws for a receiver that was never registered, which happens
		// whenever the state was not 3 at resume; the exception is swallowed for that case.
		try {
			unregisterReceiver(fomaReceiver);
		} catch (Exception e) {
			;
		}
	}
	
	@Override
	protected MessageDialog onCreateMessageDialog(int id, Bundle bundle) {
		MessageDialog dialog;
		switch (id) {
		// Dialog 63 is shown by Decision when no box is checked; its message depends on whether
		// the mode is restore.
		case 63:
			int msgId = R.string.message_app_not_selected;
			if (keyMode.equals("restore")) {
				msgId = R.string.message_restore_data_no_selected;
			}
			
			dialog = new MessageDialog();
			dialog.setCancelable(false);
			dialog.setTitle(R.string.title_confirm);
			dialog.setMessage(msgId);
			// The dialog cannot be cancelled, so this button is the only way out of it, after
			// which the list is still there for a choice.
			dialog.setPositiveButton(R.string.button_ok, new OkClickListener(this));
			break;
		default:
			dialog = super.onCreateMessageDialog(id, bundle);
			break;
		}
		
		return dialog;
	}
	
	@Override
	protected boolean isDialogActivity() {
		return true;
	}

	/** A row click selects its format; its box clears the others. */
	static final class JsBackupClickListener implements View.OnClickListener {
		private final CsBackupFormatListDialogActivity activity;

		JsBackupClickListener(CsBackupFormatListDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.jsBackupCheck.setChecked(true);
		}
	}

	static final class DocomoClickListener implements View.OnClickListener {
		private final CsBackupFormatListDialogActivity activity;

		DocomoClickListener(CsBackupFormatListDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.dcmBackupCheck.setChecked(true);
		}
	}

	static final class DataSaveBoxClickListener implements View.OnClickListener {
		private final CsBackupFormatListDialogActivity activity;

		DataSaveBoxClickListener(CsBackupFormatListDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.dataSaveBoxCheck.setChecked(true);
		}
	}

	static final class FomaClickListener implements View.OnClickListener {
		private final CsBackupFormatListDialogActivity activity;

		FomaClickListener(CsBackupFormatListDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.fomaCheck.setChecked(true);
		}
	}

	/**
	 * Shared by all four boxes through the subclasses below; only a change to checked acts, by
	 * clearing the other boxes.
	 */
	static class JsBackupCheckListener implements CompoundButton.OnCheckedChangeListener {
		private final CsBackupFormatListDialogActivity activity;

		JsBackupCheckListener(CsBackupFormatListDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				activity.uncheckOthers(buttonView);
			}
		}
	}

	static final class DcmBackupCheckListener extends JsBackupCheckListener {
		DcmBackupCheckListener(CsBackupFormatListDialogActivity activity) {
			super(activity);
		}
	}

	static final class DataSaveBoxCheckListener extends JsBackupCheckListener {
		DataSaveBoxCheckListener(CsBackupFormatListDialogActivity activity) {
			super(activity);
		}
	}

	static final class FomaCheckListener extends JsBackupCheckListener {
		FomaCheckListener(CsBackupFormatListDialogActivity activity) {
			super(activity);
		}
	}

	/** The feature phone's data found at the end of its detection: the FOMA row is offered. */
	static final class FomaDetectReceiver extends BroadcastReceiver {
		private final CsBackupFormatListDialogActivity activity;

		FomaDetectReceiver(CsBackupFormatListDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both the mode and the detection state are read again when the broadcast arrives, not
			// taken from when the receiver was registered.
			if ("restore".equals(activity.keyMode) && AppUtil.getFomaDetectState(context) == 2) {
				activity.fomaLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	static final class BackClickListener extends FinishActivityClickListener {
		BackClickListener(CsBackupFormatListDialogActivity activity) {
			super(activity);
		}
	}

	static final class HelpClickListener implements View.OnClickListener {
		private final CsBackupFormatListDialogActivity activity;

		HelpClickListener(CsBackupFormatListDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showHelp(7);
		}
	}

	/** Returns the storage type with the chosen format; none chosen shows dialog 63. */
	static final class FormatDecisionClickListener implements View.OnClickListener {
		private final CsBackupFormatListDialogActivity activity;

		FormatDecisionClickListener(CsBackupFormatListDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			int format = activity.getSelectedFormat();
			if (format == 0) {
				activity.showMessageDialog(63);
				return;
			}
			Intent data = new Intent();
			// The storage type comes back unchanged next to the chosen format code from 1 to 4.
			data.putExtra("storage_type", activity.storageType);
			data.putExtra("format", format);
			activity.setResult(RESULT_OK, data);
			activity.finish();
		}
	}

	/** Nothing chosen: the list stays for a choice. */
	static final class OkClickListener implements BaseActivity.OnDialogButtonClickListener {
		OkClickListener(CsBackupFormatListDialogActivity activity) {
		}

		@Override
		public void onClick() {
		}
	}
}
