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

/**
 * PC sync confirmation screen. With "extra_tutorial" it shows the tutorial footer and install
 * guide instead of the normal footer.
 */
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
		// The extra defaults to false, so a plain launch shows the normal footer.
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

	/**
	 * Empty override, so this hook applies no theme on this screen.
	 */
	@Override
	protected void applyTheme() {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request 46 closes this screen whatever the result, including cancel.
		case 46:
			finish();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
