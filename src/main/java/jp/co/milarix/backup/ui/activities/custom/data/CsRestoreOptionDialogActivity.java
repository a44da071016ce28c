/*
 * Presents restore options as a dialog-style screen. Three checkboxes start from the saved
 * RestoreMode values, and a fourth, for image compression, starts from ImageCompressUtil and is
 * shown in only one storage case. Tapping a row flips its checkbox, and both help buttons open
 * help page 5. The decision button feeds a synthetic request 11 with RESULT_OK into
 * onActivityResult, which writes all four checkbox states back, reports RESULT_OK and finishes.
 * The close button leaves through FinishActivityClickListener instead of that save path.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.util.ImageCompressUtil;
import jp.co.milarix.backup.util.RestoreMode;
import jp.co.milarix.backup.util.FinishActivityClickListener;

public class CsRestoreOptionDialogActivity extends CustomBaseActivity {
	private ImageButton helpRestoreButton;
	private ImageButton helpSystemSettingButton;
	private Button closeButton;
	private Button decisionButton;
	private LinearLayout syncDataRestoreRow;
	private LinearLayout originalDataDeleteRow;
	private LinearLayout systemForceRestoreRow;
	private LinearLayout compressionEnabledRow;

	private LinearLayout compressionSettingLayout;

	/**
	 * Set once in onCreate and used only for the layout's visibility. The compression checkbox is
	 * still read and saved on decision whatever this value is.
	 */
	boolean compressionVisible;
	boolean compressionEnabled;
	/**
	 * Package-private so the static nested listeners can read and toggle them through their
	 * activity reference.
	 */
	CheckBox syncDataRestoreCheck;
	CheckBox originalDataDeleteCheck;
	CheckBox systemForceRestoreCheck;
	CheckBox compressionEnabledCheck;

	/**
	 * Read from the launching intent's extra_storage_type and defaults to 1 when absent. Only the
	 * value 14 can reveal the compression settings.
	 */
	private int storageType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById below. Otherwise the lookups return null
		// and the first setOnClickListener call fails.
		setContentView(R.layout.cs_restore_option_dialog);

		helpRestoreButton = (ImageButton) findViewById(R.id.btn_help_restore);
		helpRestoreButton.setOnClickListener(new HelpRestoreClickListener(this));

		helpSystemSettingButton = (ImageButton) findViewById(R.id.btn_help_system_setting);
		helpSystemSettingButton.setOnClickListener(new HelpSystemSettingClickListener(this));

		closeButton = (Button) findViewById(R.id.btn_close);
		closeButton.setOnClickListener(new CloseClickListener2(this));

		decisionButton = (Button) findViewById(R.id.btn_decision);
		decisionButton.setOnClickListener(new DecisionClickListener2(this));

		syncDataRestoreRow = (LinearLayout) findViewById(R.id.row_sync_data_restore);
		syncDataRestoreRow.setOnClickListener(new SyncDataRestoreClickListener(this));

		originalDataDeleteRow = (LinearLayout) findViewById(R.id.row_original_data_delete);
		originalDataDeleteRow.setOnClickListener(new OriginalDataDeleteClickListener(this));

		systemForceRestoreRow = (LinearLayout) findViewById(R.id.row_system_force_restore);
		systemForceRestoreRow.setOnClickListener(new SystemForceRestoreClickListener(this));

		syncDataRestoreCheck = (CheckBox) findViewById(R.id.chk_sync_data_restore);
		originalDataDeleteCheck = (CheckBox) findViewById(R.id.chk_original_data_delete);
		systemForceRestoreCheck = (CheckBox) findViewById(R.id.chk_system_force_restore);

		// Initial checkbox states come from the stored options, so a fresh open shows what was
		// last confirmed.
		RestoreMode prefs = RestoreMode.load(this.mContext);
		syncDataRestoreCheck.setChecked(prefs.restoreSyncData);
		originalDataDeleteCheck.setChecked(prefs.deleteBeforeRestore);
		systemForceRestoreCheck.setChecked(prefs.restoreSettings);

		storageType = getIntent().getIntExtra("extra_storage_type", 1);

		compressionSettingLayout = (LinearLayout) findViewById(R.id.layout_compression_setting);
		// Compression settings are only offered for storage type 14 on KitKat and later
		compressionVisible = ((storageType == 14) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT));
		compressionSettingLayout.setVisibility(compressionVisible ? View.VISIBLE : View.GONE);
		// The compression box starts from the stored setting even when hidden. Saving a hidden box
		// therefore writes back the loaded value unless something toggles it.
		compressionEnabled = ImageCompressUtil.isCompressionEnabled(this.mContext);
		compressionEnabledCheck = (CheckBox) findViewById(R.id.chk_compression_enabled);
		compressionEnabledCheck.setChecked(compressionEnabled);
		compressionEnabledRow = (LinearLayout) findViewById(R.id.row_compression_enabled);
		compressionEnabledRow.setOnClickListener(new CompressionEnabledClickListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The decision button calls this directly with request 11 and RESULT_OK; other request
		// codes go to the base class.
		switch (requestCode) {
		case 11:
			// A non-OK result for request 11 does nothing, leaving the dialog open and both stores
			// untouched.
			if (resultCode == RESULT_OK) {
				RestoreMode prefs = RestoreMode.load(this.mContext);
				prefs.deleteBeforeRestore = originalDataDeleteCheck.isChecked();
				prefs.restoreSettings = systemForceRestoreCheck.isChecked();
				prefs.restoreSyncData = syncDataRestoreCheck.isChecked();
				prefs.save(this.mContext);

				ImageCompressUtil.setCompressionEnabled(this.mContext, compressionEnabledCheck.isChecked());

				// RESULT_OK tells the caller the options were confirmed. Finish comes after both
				// stores are written.
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	protected boolean isDialogActivity() {
		return true;
	}

	/** Help on the restore options. */
	static final class HelpRestoreClickListener implements View.OnClickListener {
		private final CsRestoreOptionDialogActivity activity;

		HelpRestoreClickListener(CsRestoreOptionDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showHelp(5);
		}
	}

	/** Help on restoring the system settings: the older table has them on the restore options' page (5), as the root dialog asks. */
	static final class HelpSystemSettingClickListener implements View.OnClickListener {
		private final CsRestoreOptionDialogActivity activity;

		HelpSystemSettingClickListener(CsRestoreOptionDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showHelp(5);
		}
	}

	/** Close: nothing is saved. */
	static final class CloseClickListener2 extends FinishActivityClickListener {
		CloseClickListener2(CsRestoreOptionDialogActivity activity) {
			super(activity);
		}
	}

	/** Decision saves the options, as a confirmed request 11 does. */
	static final class DecisionClickListener2 implements View.OnClickListener {
		private final CsRestoreOptionDialogActivity activity;

		DecisionClickListener2(CsRestoreOptionDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Routes through the activity's own onActivityResult so there is a single save path.
			// The null data is fine because that path never reads it.
			activity.onActivityResult(11, RESULT_OK, null);
		}
	}

	/**
	 * Each row listener below inverts its checkbox's current state, so a tap on the row acts like
	 * a tap on the box.
	 */
	static final class SyncDataRestoreClickListener implements View.OnClickListener {
		private final CsRestoreOptionDialogActivity activity;

		SyncDataRestoreClickListener(CsRestoreOptionDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.syncDataRestoreCheck.setChecked(!activity.syncDataRestoreCheck.isChecked());
		}
	}

	static final class OriginalDataDeleteClickListener implements View.OnClickListener {
		private final CsRestoreOptionDialogActivity activity;

		OriginalDataDeleteClickListener(CsRestoreOptionDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.originalDataDeleteCheck.setChecked(!activity.originalDataDeleteCheck.isChecked());
		}
	}

	static final class SystemForceRestoreClickListener implements View.OnClickListener {
		private final CsRestoreOptionDialogActivity activity;

		SystemForceRestoreClickListener(CsRestoreOptionDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.systemForceRestoreCheck.setChecked(!activity.systemForceRestoreCheck.isChecked());
		}
	}

	static final class CompressionEnabledClickListener implements View.OnClickListener {
		private final CsRestoreOptionDialogActivity activity;

		CompressionEnabledClickListener(CsRestoreOptionDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The new value is stored only when the decision path runs.
			activity.compressionEnabledCheck.setChecked(!activity.compressionEnabledCheck.isChecked());
		}
	}
}
