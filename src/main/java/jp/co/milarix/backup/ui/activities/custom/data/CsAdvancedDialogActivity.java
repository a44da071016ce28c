/*
 * Edits three backup settings in a dialog: the upload network, the generations of standard
 * applications and compression. It returns them to the caller as a RESULT_OK intent under the same
 * extra keys it was started with. onCreate reads the starting values into fields, shows or hides
 * each section, and wires row listeners that change the fields and the boxes together. Generations
 * come back from a selection dialog under request 64. The final result is built in the request 11
 * branch of onActivityResult, reached either after a compression confirmation or directly from the
 * setting button.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.ui.activities.selector.GenerationsOfStandardApplicationSelectionDialogActivity;
import jp.co.milarix.backup.util.FinishActivityClickListener;

public class CsAdvancedDialogActivity extends CustomBaseActivity {

	CheckBox uploadOnlyWifiCheckBox;
	/**
	 * Three-state: null hides the Wi-Fi section, TRUE ticks only-Wi-Fi and FALSE ticks
	 * any-network. The value is returned as received unless a row is tapped.
	 */
	Boolean uploadOnlyWifi;
	CheckBox uploadAnyNetworkCheckBox;
	CheckBox compressionCheckBox;
	/**
	 * Returned as the compression result; onCreate forces it to false when the compression section
	 * is hidden.
	 */
	boolean compressionEnabled;

	private TextView generationsText;
	private Button generationsButton;

	/**
	 * Zero means no limit, as updateGenerationsText shows; the value is replaced by the result of
	 * request 64.
	 */
	int generations;
	
	/**
	 * Used only to test for 14 when deciding whether compression is shown; it is 1 when the extra
	 * is absent.
	 */
	private int storageType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cs_advanced_dialog);
		
		Bundle extras = getIntent().getExtras();
		uploadOnlyWifi = (Boolean)extras.getSerializable("jp.co.milarix.backup.ui.activities.custom.data.CsAdvancedDialogActivity.EXTRA_ENABLE_UPLOAD_ONLY_WIFI");
		generations = extras.getInt("jp.co.milarix.backup.ui.activities.custom.data.CsAdvancedDialogActivity.EXTRA_GENERATIONS_OF_STANDARD_APPLICATION");
		compressionEnabled = extras.getBoolean("jp.co.milarix.backup.ui.activities.custom.data.CsAdvancedDialogActivity.EXTRA_ENABLE_COMPRESSION", false);
		// Kept before the hidden-section override below, so SettingClickListener can tell whether
		// the user changed compression.
		boolean originalCompressionEnabled = compressionEnabled;
		storageType = extras.getInt("jp.co.milarix.backup.ui.activities.custom.data.CsAdvancedDialogActivity.EXTRA_STORAGE_TYPE", 1);
		

		LinearLayout layoutWifi3gSetting = (LinearLayout)findViewById(R.id.layout_wifi_3g_setting);
		layoutWifi3gSetting.setVisibility(uploadOnlyWifi == null ? View.GONE : View.VISIBLE);
		
		// Wi-Fi・モバイル回線切替え
		LinearLayout wifiRow = (LinearLayout)findViewById(R.id.row_enable_upload_only_wifi);
		wifiRow.setOnClickListener(new UploadWifiRowClickListener(this));
		uploadOnlyWifiCheckBox = (CheckBox)findViewById(R.id.chk_enable_upload_only_wifi);
		// Boolean.TRUE.equals and Boolean.FALSE.equals never unbox, so a null value leaves both
		// boxes clear instead of throwing.
		uploadOnlyWifiCheckBox.setChecked(Boolean.TRUE.equals(uploadOnlyWifi));

		// Wi-Fi非接続時でもアップロードする
		LinearLayout uploadEvenRow = (LinearLayout)findViewById(R.id.row_enable_upload_even_if_is_not_wifi);
		uploadEvenRow.setOnClickListener(new UploadAnyNetworkRowClickListener(this));
		uploadAnyNetworkCheckBox = (CheckBox)findViewById(R.id.chk_enable_upload_even_if_is_not_wifi);
		uploadAnyNetworkCheckBox.setChecked(Boolean.FALSE.equals(uploadOnlyWifi));

		// 標準アプリの世代数
		generationsText = (TextView)findViewById(R.id.txt_generations_of_standard_application);
		updateGenerationsText();
		// 変更
		generationsButton = (Button)findViewById(R.id.btn_change_generations_of_standard_application);
		generationsButton.setOnClickListener(new GenerationsButtonClickListener(this));
		
		// 圧縮設定はストレージ種別14かつKitKat以降の場合のみ表示
		boolean isCompressionSectionVisible =
				storageType == 14
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		LinearLayout layoutCompressionSetting = (LinearLayout)findViewById(R.id.layout_compression_setting);
		layoutCompressionSetting.setVisibility(isCompressionSectionVisible ? View.VISIBLE : View.GONE);
		if (!isCompressionSectionVisible) {
			//非表示の場合、使用しないように圧縮はOFFにする
			compressionEnabled = false;
		}
		
		ImageView line = (ImageView)findViewById(R.id.line);
		// The divider line is shown only while the compression section is hidden.
		line.setVisibility(isCompressionSectionVisible ? View.GONE : View.VISIBLE);
		
		// 圧縮
		LinearLayout compressionRow = (LinearLayout)findViewById(R.id.row_compression_enabled);
		compressionRow.setOnClickListener(new CompressionRowClickListener(this));
		compressionCheckBox = (CheckBox)findViewById(R.id.chk_compression_enabled);
		// The listener is attached before setChecked, so from here on every change of the box is
		// copied into compressionEnabled.
		compressionCheckBox.setOnCheckedChangeListener(new CompressionCheckedListener(this));
		compressionCheckBox.setChecked(compressionEnabled);
		
		
		((Button)findViewById(R.id.btn_back)).setOnClickListener(new BackClickListener2(this));
		((Button)findViewById(R.id.btn_setting)).setOnClickListener(
				new SettingClickListener(this, isCompressionSectionVisible, originalCompressionEnabled));
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests 64 and 11 are handled here and do not reach super; only other codes do.
		switch (requestCode) {
		case 64:
			// 標準アプリケーション世代数選択
			if (resultCode == Activity.RESULT_OK) {
				// 選択
				Bundle extras = data.getExtras();
				generations = extras.getInt(
						"GenerationsOfStandardApplicationSelectionDialogActivity.extra.GENERATIONS_OF_STANDARD_APPLICATION");
				updateGenerationsText();
			}
			break;
			
		case 11:
			// This branch never reads data, which lets SettingClickListener call it directly with
			// null.
			if (resultCode == Activity.RESULT_OK) {
				// 設定完了
				Intent intent = new Intent();
				intent.putExtra("jp.co.milarix.backup.ui.activities.custom.data.CsAdvancedDialogActivity.EXTRA_ENABLE_UPLOAD_ONLY_WIFI", uploadOnlyWifi);
				intent.putExtra("jp.co.milarix.backup.ui.activities.custom.data.CsAdvancedDialogActivity.EXTRA_GENERATIONS_OF_STANDARD_APPLICATION", generations);
				intent.putExtra("jp.co.milarix.backup.ui.activities.custom.data.CsAdvancedDialogActivity.EXTRA_ENABLE_COMPRESSION", compressionEnabled);
				setResult(Activity.RESULT_OK, intent);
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

	private void updateGenerationsText() {
		final String text;
		// Example: generations 3 formats the limit label with 3, while 0 picks the no-limit label.
		if (generations == 0) {
			// 全て転送対象
			text = getString(R.string.label_generations_of_standard_application_not_limit);
		} else {
			// 世代数指定
			text =getString(R.string.label_generations_of_standard_application_limit, generations);
		}
		generationsText.setText(text);
	}

	/** Only Wi-Fi: the any-network box is cleared. */
	static final class UploadWifiRowClickListener implements View.OnClickListener {
		private final CsAdvancedDialogActivity activity;

		UploadWifiRowClickListener(CsAdvancedDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.uploadOnlyWifi = Boolean.TRUE;
			activity.uploadOnlyWifiCheckBox.setChecked(true);
			activity.uploadAnyNetworkCheckBox.setChecked(false);
		}
	}

	/** Any network: the only-Wi-Fi box is cleared. */
	static final class UploadAnyNetworkRowClickListener implements View.OnClickListener {
		private final CsAdvancedDialogActivity activity;

		UploadAnyNetworkRowClickListener(CsAdvancedDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.uploadOnlyWifi = Boolean.FALSE;
			activity.uploadOnlyWifiCheckBox.setChecked(false);
			activity.uploadAnyNetworkCheckBox.setChecked(true);
		}
	}

	/** Opens the generations selection (request 64) with the current count. */
	static final class GenerationsButtonClickListener implements View.OnClickListener {
		private final CsAdvancedDialogActivity activity;

		GenerationsButtonClickListener(CsAdvancedDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, GenerationsOfStandardApplicationSelectionDialogActivity.class);
			intent.putExtra("GenerationsOfStandardApplicationSelectionDialogActivity.extra.GENERATIONS_OF_STANDARD_APPLICATION",
					activity.generations);
			activity.startActivityForResult(intent, 64);
		}
	}

	static final class CompressionRowClickListener implements View.OnClickListener {
		private final CsAdvancedDialogActivity activity;

		CompressionRowClickListener(CsAdvancedDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Only the box is toggled; CompressionCheckedListener then copies the new state into
			// compressionEnabled.
			activity.compressionCheckBox.setChecked(!activity.compressionCheckBox.isChecked());
		}
	}

	static final class CompressionCheckedListener implements CompoundButton.OnCheckedChangeListener {
		private final CsAdvancedDialogActivity activity;

		CompressionCheckedListener(CsAdvancedDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			activity.compressionEnabled = isChecked;
		}
	}

	/** Back closes the dialog without a result. */
	static final class BackClickListener2 extends FinishActivityClickListener {
		BackClickListener2(CsAdvancedDialogActivity activity) {
			super(activity);
		}
	}

	/**
	 * A changed compression setting is confirmed first (CsConfirmCompressionDialogActivity,
	 * request 11); otherwise the values go back at once, as a confirmed request 11 does.
	 */
	static final class SettingClickListener implements View.OnClickListener {
		private final CsAdvancedDialogActivity activity;
		private final boolean compressionSectionVisible;
		private final boolean originalCompressionEnabled;

		SettingClickListener(CsAdvancedDialogActivity activity, boolean compressionSectionVisible,
				boolean originalCompressionEnabled) {
			this.activity = activity;
			this.compressionSectionVisible = compressionSectionVisible;
			this.originalCompressionEnabled = originalCompressionEnabled;
		}

		@Override
		public void onClick(View v) {
			// Example: the dialog starts with compression off and the user ticks it, so true
			// differs from false and the confirmation opens with true. Unticking it again before
			// saving skips the confirmation.
			if (compressionSectionVisible && activity.compressionEnabled != originalCompressionEnabled) {
				Intent intent = new Intent(activity, CsConfirmCompressionDialogActivity.class);
				intent.putExtra("extra_enabled_compression", activity.compressionEnabled);
				activity.startActivityForResult(intent, 11);
			} else {
				activity.onActivityResult(11, Activity.RESULT_OK, null);
			}
		}
	}
}
