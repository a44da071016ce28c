/*
 * Consent screen for the crash-log/KPI agreement. The checkbox mirrors
 * AgreementVersion.CRASHLOG_KPI; a change saves or resets the agreed version and shows
 * confirmation dialog 119 or 120. getMessageDialogParams builds both dialogs, and the result
 * callbacks do nothing because the dialogs offer only OK. openAgreement opens the agreement page
 * in Japanese or English.
 */
package jp.co.milarix.backup.ui.preference;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.ConsentPreferenceBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.common.ContextUtils;

public class ConsentPreferenceActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {
    private ConsentPreferenceBinding binding;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.consent_preference_activity);
        binding.setActivity(this);
        setupToolbar(R.string.title_consent_preference,
                true);
        // The state is set before the listener is attached, so opening the screen neither saves
        // consent nor shows a dialog.
        binding.checkApply.setChecked(AgreementVersion.CRASHLOG_KPI.isAgreed(context));
        binding.checkApply.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CheckBox checkBox = (CheckBox) buttonView;
                if (checkBox.isChecked()) {
                    AgreementVersion.CRASHLOG_KPI.saveVersion(context);
                  //同意に変更するとき、同意しました、的なダイアログを出力
                    showMessage(119);
                } else {
                    AgreementVersion.CRASHLOG_KPI.resetVersion(context);
                  //非同意状態に変更するとき、同意しません、的なダイアログを出力
                    showMessage(120);
                }
            }
        });
    }
    
    public void openAgreement() {
        Uri uri;
        // The language of the page follows ContextUtils.isJapanese, and the host comes from the
        // web_page_authority resource.
        if (ContextUtils.isJapanese(context)) {
            uri = Uri.parse("https://"+getString(R.string.web_page_authority)+"/jsb/kpi_agreement_android_jp.html");
        } else {
            uri = Uri.parse("https://"+getString(R.string.web_page_authority)+"/jsb/kpi_agreement_android_en.html");
        }
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
    
    public void toggleConsent() {
        // setChecked fires the listener, so this both saves the choice and shows the confirmation
        // dialog.
        binding.checkApply.setChecked(!binding.checkApply.isChecked());
    }
    
    @Override
    protected DialogParams getMessageDialogParams(int dialogId) {
        DialogParams params;
        // IDs 119 and 120 match the showMessage calls above; any other ID is handled by the base
        // class.
        switch (dialogId) {
        case 119:
            params = new DialogParams();
            params.setTitleResId(R.string.title_optin_agreement);
            params.setMessageResId(R.string.message_optin_agreement_apply);
            // Not cancelable, so only OK closes the dialog.
            params.setCancelable(false);
            params.setPositiveButtonResId(R.string.button_ok);
            return params;
        case 120:
            params = new DialogParams();
            params.setTitleResId(R.string.title_optin_agreement);
            params.setMessageResId(R.string.message_optin_agreement_not_apply);
            params.setCancelable(false);
            params.setPositiveButtonResId(R.string.button_ok);
            return params;
        default:
            return super.getMessageDialogParams(dialogId);
        }
    }

    @Override
    public void onPositiveResult(int dialogId) {
        
    }

    @Override
    public void onNegativeResult(int dialogId) {
        
    }

}
