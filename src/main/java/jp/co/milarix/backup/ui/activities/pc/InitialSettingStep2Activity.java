/*
 * Second step of PC initial setup: it lets the user email a link through a mail app, then moves on
 * to step 3. If no app handles mailto, message code 72 shows a non-cancelable error dialog built
 * in getMessageDialogParams. A RESULT_OK from step 3 is passed back up and this screen closes,
 * which in turn makes step 1 finish.
 */
package jp.co.milarix.backup.ui.activities.pc;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

public class InitialSettingStep2Activity extends BaseDialogActivity2
        implements BaseDialogActivity2.DialogResultListener {

    private Button sendMailButton;
    private Button nextButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pc_initial_setting_step2);
        initViews();
    }

    private void initViews() {
        setupToolbar(R.string.title_initial_setting, true);
        sendMailButton = (Button)findViewById(R.id.btn_send_link_by_email);
        sendMailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_SENDTO with a mailto URI limits the choice to mail apps; with none
                    // installed, startActivity throws ActivityNotFoundException.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.message_pc_mail_subject));
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.message_pc_mail_text));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showMessage(72);
                }
            }
        });
        nextButton = (Button)findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, InitialSettingStep3Activity.class);
                startActivityForResult(intent, 5);
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other outcome from step 3, such as backing out, leaves this screen open.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected DialogParams getMessageDialogParams(int messageCode) {
        switch (messageCode) {
        case 72:
            DialogParams params = new DialogParams();
            // Non-cancelable, so the dialog is closed through its OK button.
            params.setCancelable(false);
            params.setTitleResId(R.string.title_error);
            params.setMessageResId(R.string.message_enable_mail_app);
            params.setPositiveButtonResId(R.string.button_ok);
            return params;
        }
        // Codes other than 72 fall back to the base class's dialog settings.
        return super.getMessageDialogParams(messageCode);
    };
    
    /**
     * The dialog's buttons need no further action on this screen.
     */
    @Override
    public void onPositiveResult(int which) {
    }

    @Override
    public void onNegativeResult(int which) {
    }

}
