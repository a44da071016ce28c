/*
 * Shows the PC confirmation screen in one of two forms, chosen by the extra_tutorial intent flag:
 * normal footer buttons, or a tutorial footer with an install tutorial panel. Starting the
 * tutorial stores pref_not_show_confirm and opens PcConfirmWifiActivity with request 46. Whatever
 * that screen returns, this one then finishes too. Help opens HelpPreferenceActivity, and both
 * back buttons reuse FinishActivityClickListener.
 */
package jp.co.milarix.backup.ui.activities.pc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseActivity;
import jp.co.milarix.util.PreferenceUtil;
import android.app.Activity;
import jp.co.milarix.backup.ui.preference.HelpPreferenceActivity;
import jp.co.milarix.backup.util.FinishActivityClickListener;

public class PcConfirmActivity extends BaseActivity {

	private LinearLayout footerButtonLayout;
	private LinearLayout footerTutorialLayout;
	private LinearLayout installTutorialLayout;
	private Button tutorialBackButton;
	private ImageButton helpButton;
	private Button backButton;
	private Button startTutorialButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pc_confirm);
		
		// Taken from the application context and handed to the tutorial listener, which writes to
		// it.
		SharedPreferences prefs = PreferenceUtil.getPreferences(getApplicationContext());
		
		startTutorialButton = (Button) findViewById(R.id.button_tutorial_start);
		startTutorialButton.setOnClickListener(
				new TutorialStartListener(this, prefs));
		helpButton = (ImageButton)findViewById(
				R.id.btn_pc_help);
		helpButton.setOnClickListener(
				new HelpClickListener(this));
		backButton = (Button)findViewById(
				R.id.button_back);
		backButton.setOnClickListener(new BackButtonListener(this));
		
		tutorialBackButton = (Button) findViewById(R.id.button_tutorial_back);
		tutorialBackButton.setOnClickListener(new TutorialBackListener(this));
		
		footerButtonLayout = (LinearLayout) findViewById(R.id.lay_footer_button);
		footerTutorialLayout = (LinearLayout) findViewById(R.id.lay_footer_tutorial);
		installTutorialLayout = (LinearLayout) findViewById(R.id.lay_install_tutorial);
		// The extra defaults to false, so without it the normal footer shows and both tutorial
		// panels are hidden.
		if (getIntent().getBooleanExtra("extra_tutorial", false)) {
			footerButtonLayout.setVisibility(View.GONE);
			footerTutorialLayout.setVisibility(View.VISIBLE);
			installTutorialLayout.setVisibility(View.VISIBLE);
		} else {
			footerButtonLayout.setVisibility(View.VISIBLE);
			footerTutorialLayout.setVisibility(View.GONE);
			installTutorialLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void applyTheme() {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Any result code closes this screen, so returning from the tutorial steps does not stop
		// here again.
		case 46:
			finish();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** チュートリアルを始めます（確認は次回から表示しません）。Wi-Fi の確認から進みます。 */
	static class TutorialStartListener implements View.OnClickListener {
		private final PcConfirmActivity activity;
		private final SharedPreferences prefs;

		TutorialStartListener(PcConfirmActivity activity, SharedPreferences prefs) {
			this.activity = activity;
			this.prefs = prefs;
		}

		@Override
		public void onClick(View v) {
			// commit() stores the flag before the next screen opens. It is set as soon as the
			// tutorial starts, not when it ends.
			prefs.edit().putBoolean("pref_not_show_confirm", true).commit();
			Intent intent = new Intent(activity, PcConfirmWifiActivity.class);
			intent.putExtra("extra_tutorial", true);
			activity.startActivityForResult(intent, 46);
		}
	}

	/** ヘルプ（アプリのヘルプ画面）を開きます。 */
	static class HelpClickListener implements View.OnClickListener {
		private final Activity activity;

		HelpClickListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, HelpPreferenceActivity.class));
		}
	}

	/** 戻る */
	static class BackButtonListener extends FinishActivityClickListener {
		BackButtonListener(Activity activity) {
			super(activity);
		}
	}

	/** チュートリアルから戻る */
	static class TutorialBackListener extends BackButtonListener {
		/**
		 * Behaves exactly as BackButtonListener; the subclass only names the tutorial footer's
		 * button.
		 */
		TutorialBackListener(Activity activity) {
			super(activity);
		}
	}
}
