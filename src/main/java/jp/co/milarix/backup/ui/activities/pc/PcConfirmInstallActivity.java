/*
 * Shows the step that asks the user to install the PC version, with a button that sends an email
 * and footer buttons chosen by the extra_tutorial flag. Next opens PcManualSyncActivity with
 * request 47. Only a RESULT_OK from it is passed back as RESULT_OK and closes this screen, while
 * Cancel returns that same RESULT_OK at once. Previous and the tutorial back button reuse
 * PcConfirmActivity's back listener.
 */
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
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;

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
		
		// Window features must be requested before setContentView, or Android throws.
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
		// Without the extra the normal footer shows; this screen has no install tutorial panel to
		// toggle.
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
		// Not cancelable, so the user has to press OK.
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
			// Any other result leaves this screen open.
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

	/** PC 版のダウンロード先をメールで送ります。メールアプリがなければその旨を表示します。 */
	static class SendMailListener implements View.OnClickListener {
		private final PcConfirmInstallActivity activity;

		SendMailListener(PcConfirmInstallActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			try {
				// ACTION_SENDTO with a bare mailto: URI is only handled by mail apps and leaves
				// the recipient empty; the subject and body come from string resources.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
				intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.message_pc_mail_subject));
				intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.message_pc_mail_text));
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// startActivity throws this when no installed app accepts the intent.
				activity.showMessageDialog(128);
			}
		}
	}

	/** 次へ: PC 同期画面を開きます。 */
	static class NextListener implements View.OnClickListener {
		private final Activity activity;

		NextListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivityForResult(new Intent(activity, PcManualSyncActivity.class), 47);
		}
	}

	/** キャンセル: 前の確認画面も閉じます。 */
	static class CancelListener implements View.OnClickListener {
		private final Activity activity;

		CancelListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// An empty intent with RESULT_OK is the same result that a successful
			// PcManualSyncActivity step passes back through onActivityResult.
			activity.setResult(RESULT_OK, new Intent());
			activity.finish();
		}
	}

	/** 前へ */
	static class PreviousListener extends PcConfirmActivity.BackButtonListener {
		PreviousListener(Activity activity) {
			super(activity);
		}
	}

	/** チュートリアルから戻る */
	static class InstallTutorialBackListener extends PcConfirmActivity.BackButtonListener {
		InstallTutorialBackListener(Activity activity) {
			super(activity);
		}
	}
}
