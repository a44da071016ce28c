/*
 * Shows the terms of service with links to the license and data-collection agreement pages, and
 * records the user's consent. The agree button follows the terms checkbox. onAgreeClicked saves
 * the agreement versions, switches crash reporting and analytics on or off from the second
 * checkbox, and shows dialog 119 or 120. Confirming either dialog finishes the activity with
 * RESULT_OK.
 */
package jp.co.milarix.backup.ui.activities;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.CompoundButton;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.TermsOfServiceBinding;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.backup.util.GoogleAnalyticsHelper;
import jp.co.milarix.common.ContextUtils;

public class TermsOfServiceActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {

	private TermsOfServiceBinding binding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = DataBindingUtil.setContentView(this, R.layout.terms_of_service_activity);
		binding.setActivity(this);

		// The agree button is enabled only while the terms checkbox is checked.
		binding.checkAgreeTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				binding.buttonAgree.setEnabled(isChecked);
			}
		});

		// LinkMovementMethod makes the anchor in the HTML string clickable; the host comes from
		// the web_page_authority resource and the page from the device language.
		binding.textAgreeTerms.setMovementMethod(LinkMovementMethod.getInstance());
		StringBuilder sb = new StringBuilder();
		sb.append("<a href=\"https://");
		sb.append(getString(R.string.web_page_authority));
		
		if(ContextUtils.isJapanese(context)){
			sb.append("/jsb/license_android_jp.html\">");
		}else{
			sb.append("/jsb/license_android_en.html\">");
		}
		
		sb.append(getString(R.string.label_use_rule_read_link)).append("</a>");
		binding.textAgreeTerms.setText(Html.fromHtml(sb.toString()));

		// Same construction for the data-collection agreement link, with its own pair of language
		// pages.
		binding.textAgreeKpi.setMovementMethod(LinkMovementMethod.getInstance());
		sb = new StringBuilder();
		sb.append("<a href=\"https://");
		sb.append(getString(R.string.web_page_authority));
		if(ContextUtils.isJapanese(context)){
			sb.append("/jsb/kpi_agreement_android_jp.html\">");
		}else{
			sb.append("/jsb/kpi_agreement_android_en.html\">");
		}
		
		sb.append(getString(R.string.label_performance_confirm_link)).append("</a>");
		binding.textAgreeKpi.setText(Html.fromHtml(sb.toString()));
	}

	public void onAgreeClicked() {
		// セーフティ利用規約に同意をマーク
		AgreementVersion.CONSENT.saveVersion(this);
		
		// easy transfer利用規約に同意をマーク
		AgreementVersion.JS3_EASYTRANSFER.saveVersion(this);
		
		// マルチクラウド利用規約に同意をマーク
		AgreementVersion.CLOUD_MANAGER.saveVersion(this);
		
		// クラッシュレポート利用規約の同意状態を記録
		if(binding.checkAgreeKpi.isChecked()){
			// Consent to data collection saves the CRASHLOG_KPI version and enables both
			// reporters; without it the version is reset and both are disabled.
			AgreementVersion.CRASHLOG_KPI.saveVersion(this);
			CrashReporter.setEnabled(true);
			GoogleAnalyticsHelper.setEnabled(true);
			showMessage(119);
		}else{
			AgreementVersion.CRASHLOG_KPI.resetVersion(this);
			CrashReporter.setEnabled(false);
			GoogleAnalyticsHelper.setEnabled(false);
			showMessage(120);
		}
		
    }

    /**
     * With no stored CRASHLOG_KPI record, agreement is always required; otherwise the stored
     * record decides.
     */
    public boolean isAgreementRequired() {
    	if(AgreementVersion.CRASHLOG_KPI.hasRecord(this)){
    		return AgreementVersion.CRASHLOG_KPI.needsAgreement(this);
    	}else{
    		return true;
    	}
    }
    
    @Override
    protected DialogParams getMessageDialogParams(int dialogId) {
        switch (dialogId) {
			case 119: {
				DialogParams params = new DialogParams();
				params.setTitleResId(R.string.title_optin_agreement);
				params.setMessageResId(R.string.message_optin_agreement_apply);
				params.setCancelable(false);
				params.setPositiveButtonResId(R.string.button_ok);
				return params;
			}
			case 120: {
				DialogParams params = new DialogParams();
				params.setTitleResId(R.string.title_optin_agreement);
				params.setMessageResId(R.string.message_optin_agreement_not_apply);
				params.setCancelable(false);
				params.setPositiveButtonResId(R.string.button_ok);
				return params;
			}
            default: {
                return super.getMessageDialogParams(dialogId);
            }
        }
    }

	@Override
	public void onPositiveResult(int id) {
        // Only the confirmation dialogs from onAgreeClicked end the activity; other ids are
        // ignored.
        switch (id) {
	        case 119:
	        case 120: {
	        	setResult(RESULT_OK);
	        	finish();
                break;
	        }
        }
	}

	@Override
	public void onNegativeResult(int id) {
	}
	
}
