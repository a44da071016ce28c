/*
 * Help menu screen that opens three dialogs: about text read from a raw resource with clickable
 * web and email links, HTML help from the assets shown in a WebView, and a fixed version string.
 * Each dialog is built fresh on every call and closes with OK.
 */
package jp.co.milarix.backup.ui.preference;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.util.Linkify;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.HelpPreferenceBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.common.ContextUtils;

public class HelpPreferenceActivity extends BaseDialogActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelpPreferenceBinding binding = DataBindingUtil.setContentView(this, R.layout.help_preference_activity);
        binding.setActivity(this);
        setupToolbar(R.string.title_help_preference, true);
    }

    public void showAboutDialog() {
        TextView textView = new TextView(this);
        String text = "";
        try {
            // If reading fails, text stays empty and the dialog shows no body.
            text = ContextUtils.readRawResource(context, R.raw.about_text);
        } catch (IOException e) {
        }
        textView.setText(text);
        // 16 dp of padding converted to pixels for this screen.
        int pad = toPixels(16);
        textView.setPadding(pad, pad, pad, pad);
        // Turns web URLs and email addresses in the text into clickable links.
        Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        
        ScrollView scroll = new ScrollView(this);
        scroll.addView(textView);
        
        new AlertDialog.Builder(this)
            .setTitle(R.string.title_about_jsbackup)
            .setView(scroll)
            .setPositiveButton(android.R.string.ok, null)
            .create()
            .show();
    }
    
    public void showHelpDialog() {
        WebView webView = new WebView(this);
        // The file name comes from BackupUtils.getHelpFileName with argument 4 and is read from
        // the assets "help/" folder.
        String html = BackupUtils.readAssetText(getAssets(),
                "help/" + BackupUtils.getHelpFileName(this, 4));
        // With this base URL, relative references in the HTML resolve against the assets html
        // folder.
        webView.loadDataWithBaseURL("file:///android_asset/html/", html,
                "text/html", "utf-8", null);
        new AlertDialog.Builder(this)
            .setTitle(R.string.title_help)
            .setView(webView)
            .setPositiveButton(android.R.string.ok, null)
            .create()
            .show();
    }
    
    public void showVersionInfo() {
        new AlertDialog.Builder(this)
            .setTitle(R.string.title_version_info)
            .setMessage("Version: 4.3.0")
            .setPositiveButton(android.R.string.ok, null)
            .create()
            .show();
    }
    
    private int toPixels(int dp) {
        // Scales by display density and truncates, e.g. 16 dp at density 1.5 gives 24 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
