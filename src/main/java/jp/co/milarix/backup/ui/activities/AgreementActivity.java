/*
 * Shows the consent text for one of three consent kinds and records the user's answer. The kind
 * comes from the "extraType" intent extra and defaults to "consentAgreementApplications". onCreate
 * uses the kind to pick the title and button labels, and loads the text from the "consent/" asset
 * folder. onClick reads the kind again, maps it to an AgreementManager value, calls agree or
 * disagree, and closes with RESULT_OK or RESULT_CANCELED. An unrecognised kind still opens the
 * screen with the application title, but getAgreementType throws IllegalArgumentException when a
 * button is pressed.
 */
package jp.co.milarix.backup.ui.activities;

import jp.co.milarix.backup.util.AppUtil;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import jp.co.milarix.backup.AgreementManager;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.BackupUtils;

/**
 * 同意を求めるダイアログです。
 * 
 */
public class AgreementActivity extends BaseActivity implements View.OnClickListener {

    /* (非 Javadoc)
     * @see jp.co.milarix.backup.ui.activities.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because the framework
        // rejects window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.optin_agreement);
        
        Intent intent = getIntent();
        String type = intent.getStringExtra("extraType");
        // The same default is applied in onClick, so both methods always resolve the same kind
        // from one intent.
        if (type == null) {
            type = "consentAgreementApplications";
        }
        
        // Any kind other than the three known ones keeps the application agreement title.
        String title = getString(getTitleResId(type));
        // Only easy transfer gets a suffix: the button_easy_transfer text followed by the
        // title_consent_agreement text.
        if(type.equals("consentEasyTransfer")){
            title = title + getString(R.string.title_consent_agreement);
        }
        
        // AppUtil picks the asset file name for the kind, and the text is read from inside the
        // "consent/" asset folder.
        final String fileName = AppUtil.getConsentFileName(mContext, type);
        String agreementText = BackupUtils.readAssetText(getAssets(), "consent/" + fileName);
        
        // 同意を求めるタイトル文言を設定します。
        // intentにタイトル文言IDが指定されている場合は、そちらを優先します。
        TextView titleView = (TextView) findViewById(R.id.title);
        // 0 means no title was passed. Any other value is used as a string resource ID and
        // replaces the computed title, including the easy transfer suffix.
        if(intent.getIntExtra("extraTitle", 0) == 0){
            titleView.setText(title);
        }else{
            titleView.setText(intent.getIntExtra("extraTitle", 0));
        }
        ((TextView) findViewById(R.id.txt_consent_agreement)).setText(agreementText);
        
        Button okButton = (Button) findViewById(R.id.btn_ok);
        // Both buttons share this activity as their listener, and onClick tells them apart by view
        // ID.
        okButton.setOnClickListener(this);
        
        Button cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        
        // かんたん移行時はボタンの文言を変える
        if (type.equals("consentEasyTransfer")) {
            okButton.setText(R.string.button_consent_agreement_ok);
            cancelButton.setText(R.string.button_consent_agreement_ng);
        }
    }
    
    /**
     * タイトルとして表示した文言リソースIDを取得します。
     * @param type 同意の識別子
     * @return タイトルとして表示した文言リソースID
     */
    private int getTitleResId(String type) {
        // This starting value is what an unknown kind returns, so callers never get an unset ID.
        int title = R.string.title_application_agreement;
        if (type.equals("consentAgreementApplications")) {
            title = R.string.title_application_agreement;
        } else if (type.equals("consentAgreementBackup")) {
            title = R.string.title_backup_agreement;
        } else if (type.equals("consentEasyTransfer")) {
            title = R.string.button_easy_transfer;
        }
        return title;
    }
    
    /**
     * 同意の種別を取得します。
     * @param type 同意の識別子
     * @return 同意の種別
     */
    private AgreementManager getAgreementType(String type) {
        if (type.equals("consentAgreementApplications")) {
            return AgreementManager.JSBACKUP;
        } else if (type.equals("consentAgreementBackup")) {
            return AgreementManager.APPDATA;
        } else if (type.equals("consentEasyTransfer")) {
            return AgreementManager.JS3_EASYTRANSFER;
        } else {
            // Only onClick calls this method, so an unknown kind fails when a button is tapped,
            // not while the screen is being built.
            throw new IllegalArgumentException(String.format("type=%s", type));
        }
    }

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        Intent intent = getIntent();
        String type = intent.getStringExtra("extraType");
        if (type == null) {
            type = "consentAgreementApplications";
        }
        // The mapping runs before the switch, so a tap on either button with an unknown kind
        // throws before any result is set.
        AgreementManager agreementType = getAgreementType(type);
        
        switch (v.getId()) {
        case R.id.btn_ok:
            // The consent is recorded through AgreementManager before the screen closes, and the
            // caller receives RESULT_OK.
            agreementType.agree(mContext);
            setResult(RESULT_OK);
            finish();
            break;
        case R.id.btn_cancel:
            // The refusal is recorded as well, and the caller receives RESULT_CANCELED.
            agreementType.disagree(mContext);
            setResult(RESULT_CANCELED);
            finish();
            break;
        }
    }

    /* (非 Javadoc)
     * @see jp.co.milarix.backup.ui.activities.BaseActivity#applyTheme()
     */
    @Override
    protected void applyTheme() {
        // The custom mode theme is applied only when isDialogActivity() returns false. Otherwise
        // the theme is left unchanged.
        if(!isDialogActivity()){
            setTheme(R.style.JSBackupCustomModeTheme);
        }
    }
}
