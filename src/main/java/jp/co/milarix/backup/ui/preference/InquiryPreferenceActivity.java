/*
 * Support screen with two actions: opening the FAQ URL in a browser, or composing an inquiry mail
 * with a preset subject. When no installed app handles the intent, each action shows its own error
 * dialog instead.
 */
package jp.co.milarix.backup.ui.preference;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.InquiryPreferenceBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

public class InquiryPreferenceActivity extends BaseDialogActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InquiryPreferenceBinding binding = DataBindingUtil.setContentView(this, R.layout.inquiry_preference_activity);
        binding.setActivity(this);
        setupToolbar(R.string.title_inquiry_preference, true);
    }
    
    public void openFaq() {
        try {
            // The FAQ address is taken from a string resource.
            Uri uri = Uri.parse(getString(R.string.url_jsbackup_faq));
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            new AlertDialog.Builder(this)
                .setTitle(R.string.title_error)
                .setMessage(R.string.message_not_enabled_any_browsers)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
        }
        
    }
    
    public void sendInquiryMail() {
        try{
            // ACTION_SENDTO with a mailto URI means only mail apps receive it.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contact@support.example"));
            // The subject line comes from a string resource; there is no preset body.
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.message_contact_mail_subject));
            startActivity(intent);
        } catch(ActivityNotFoundException e) {
            new AlertDialog.Builder(this)
                .setTitle(R.string.title_error)
                .setMessage(R.string.message_enable_mail_app)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
        }
        
    }
}
