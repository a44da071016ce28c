/*
 * Checks Wi-Fi before PC sync and switches the screen between connected and not-connected states.
 * onCreate binds the views and listeners, then updateConnectionView reads the current Wi-Fi state
 * and sets the title, layouts, image, text color and buttons. The Wi-Fi button opens system
 * settings, and Next opens either the sync screen or the install screen. Each is started for a
 * result with its own request code, and onActivityResult uses that code to re-check the connection
 * or close this screen.
 */
package jp.co.milarix.backup.ui.activities.pc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseActivity;
import jp.co.milarix.util.PreferenceUtil;
import android.app.Activity;
import android.provider.Settings;
import jp.co.milarix.backup.ui.activities.pc.PcConfirmActivity.HelpClickListener;

public class PcConfirmWifiActivity extends BaseActivity {
	
	private TextView titleText;
	private TextView messageText;
	private ImageView wifiImage;
	private Button wifiConnectionButton;
	private LinearLayout connectedLayout;
	private LinearLayout notConnectedLayout;
	private Button preButton;
	private Button cancelButton;
	private Button nextButton;
	private ImageButton helpButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pc_confirm_wifi);
		
		titleText = (TextView)findViewById(R.id.txt_pc_confirm_wifi);
		messageText = (TextView)findViewById(R.id.txt_pc_confirm_word_wifi);
		wifiImage = (ImageView)findViewById(R.id.img_wifi);
		wifiConnectionButton = (Button)findViewById(R.id.button_wifi_connection);
		wifiConnectionButton.setOnClickListener(new WifiConnectionClickListener(this));
		
		preButton = (Button)findViewById(R.id.button_pre);
		preButton.setOnClickListener(new PreClickListener(this));
		cancelButton = (Button)findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(new CancelClickListener(this));
		nextButton = (Button)findViewById(R.id.button_next);
		nextButton.setOnClickListener(new NextClickListener(this));
		helpButton = (ImageButton)findViewById(R.id.btn_pc_help);
		helpButton.setOnClickListener(new HelpClickListener(this));
		
		connectedLayout = (LinearLayout)findViewById(R.id.wifi_connected);
		notConnectedLayout =(LinearLayout)findViewById(R.id.wifi_not_connected);
		
		// Called only after every view field is assigned, since updateConnectionView uses all of
		// them.
		updateConnectionView();
	}

	/**
	 * Both branches set the same seven view properties, so each call fully overwrites the state
	 * left by an earlier call.
	 */
	private void updateConnectionView() {
		// Wi-Fi接続が確立しているかどうか判定する。
		if (PreferenceUtil.isWifiConnected(this)) {
			titleText.setText(getString(R.string.message_pc_confirm_wifi_connection));
			notConnectedLayout.setVisibility(View.GONE);
			connectedLayout.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
			wifiImage.setImageResource(R.drawable.ico_mobile_and_pc_glay_pc);
			messageText.setTextColor(getResources().getColor(R.color.pc_blue_text_color));

			// Disabled while connected, so settings are offered only when there is no Wi-Fi.
			wifiConnectionButton.setEnabled(false);
		} else {
			// Wi-Fi接続が確立していない場合。
			titleText.setText(getString(R.string.message_pc_confirm_wifi_no_connection));
			connectedLayout.setVisibility(View.GONE);
			notConnectedLayout.setVisibility(View.VISIBLE);
			// Value 4 is View.INVISIBLE, which hides Next but keeps its layout space, unlike the
			// GONE used for the layouts.
			nextButton.setVisibility(4);
			wifiImage.setImageResource(R.drawable.ico_mobile_and_pc_orange_wifi);
			messageText.setTextColor(getResources().getColor(R.color.pc_highlight_text_color));

			wifiConnectionButton.setEnabled(true);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request 43 returns from Wi-Fi settings, where the state may have changed, so the view is
		// refreshed whatever the result.
		case 43:
			updateConnectionView();
			break;
		// Request 45 is the install guide: RESULT_OK closes this screen too, and any other result
		// leaves it open.
		case 45:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		// Request 47 is manual sync: RESULT_OK finishes this screen, and the view is refreshed in
		// every case.
		case 47:
			if (resultCode == RESULT_OK) {
				finish();
			}
			updateConnectionView();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void applyTheme() {
	}

	/** Wi-Fi の設定画面を開きます。戻ると接続を確かめ直します。 */
	static class WifiConnectionClickListener implements View.OnClickListener {
		private final Activity activity;

		WifiConnectionClickListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Request code 43 links the return from settings to the refresh in onActivityResult.
			activity.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 43);
		}
	}

	/**
	 * 次へ: PC と接続したことがあれば PC 同期画面、なければ PC 版のインストール案内を開きます。
	 */
	static class NextClickListener implements View.OnClickListener {
		private final Activity activity;

		NextClickListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Flag defaults to false, so a missing preference leads to the install guide.
			if (PreferenceUtil.getPreferences(activity).getBoolean("pref_is_pc_connection", false)) {
				activity.startActivityForResult(new Intent(activity, PcManualSyncActivity.class), 47);
			} else {
				Intent intent = new Intent(activity, PcConfirmInstallActivity.class);
				// Tutorial flag is forwarded from this activity's own intent and is false if
				// absent.
				intent.putExtra("extra_tutorial", activity.getIntent().getBooleanExtra("extra_tutorial", false));
				activity.startActivityForResult(intent, 45);
			}
		}
	}

	/** 前へ */
	static class PreClickListener extends PcConfirmActivity.BackButtonListener {
		PreClickListener(Activity activity) {
			super(activity);
		}
	}

	/** キャンセル */
	static class CancelClickListener extends PcConfirmActivity.BackButtonListener {
		CancelClickListener(Activity activity) {
			super(activity);
		}
	}
}
