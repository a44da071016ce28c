package jp.co.milarix.backup.ui.activities.pc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseActivity;
import jp.co.milarix.backup.ui.activities.MessageDialog;

/**
 * Screen asking the user to install the PC version. With "extra_tutorial" it swaps the normal
 * footer for the tutorial footer.
 */
public class PcConfirmInstallActivity extends BaseActivity {

	private LinearLayout footerButtonLayout;
	private LinearLayout footerTutorialLayout;
	private Button sendMailButton;
	private Button tutorialBackButton;
	private Button previousButton;
	private Button cancelButton;
	private Button nextButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pc_confirm_pcversion);
		
		sendMailButton = (Button)findViewById(
				R.id.button_send_mail);
		sendMailButton.setOnClickListener(new SendMailListener(this));
		
		previousButton = (Button) findViewById(R.id.button_pre);
		previousButton.setOnClickListener(new PreviousListener(this));
		
		cancelButton = (Button)findViewById(
				R.id.button_cancel);
		cancelButton.setOnClickListener(
				new CancelListener(this));
		
		nextButton = (Button) findViewById(R.id.button_next);
		nextButton.setOnClickListener(new NextListener(this));
		
		tutorialBackButton = (Button) findViewById(R.id.button_tutorial_back);
		tutorialBackButton.setOnClickListener(new InstallTutorialBackListener(this));
		
		footerButtonLayout = (LinearLayout) findViewById(R.id.lay_footer_button);
		footerTutorialLayout = (LinearLayout) findViewById(R.id.lay_footer_tutorial);
		if (getIntent().getBooleanExtra("extra_tutorial", false)) {
			footerButtonLayout.setVisibility(View.GONE);
			footerTutorialLayout.setVisibility(View.VISIBLE);
		} else {
			footerButtonLayout.setVisibility(View.VISIBLE);
			footerTutorialLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void applyTheme() {
		
	}
	
	@Override
	protected Builder onCreateMessageDialog(int id, Bundle args) {
		MessageDialog dialog;
		switch (id) {
		// Not cancelable, so the user must press OK; the null listener leaves handling to the
		// dismissal callbacks.
		case 128:
			dialog = new MessageDialog();
			dialog.setCancelable(false);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_enable_mail_app);
			dialog.setButton(R.string.button_ok, null);
			break;
		default:
			return super.onCreateMessageDialog(id, args);
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 47:
			// Only RESULT_OK is passed up to the caller and closes this screen; a cancel keeps the
			// user here.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, new Intent());
				finish();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
