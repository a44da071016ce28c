/*
 * Displays one help page from the app's assets in a WebView, chosen by the integer
 * "help_file_type" extra; BackupUtils maps the type to a file name under help/ and reads its text.
 */
package jp.co.milarix.backup.ui.activities;

import android.os.Bundle;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.BackupUtils;

public class CommonHelpDialogActivity extends BaseDialogActivity {

    /**
     * Accepted help types are 1 through 7. Any other value, including the -1 default for a missing
     * extra, makes onCreate throw.
     */
    private static final List<Integer> validFileTypes = Arrays.asList(
            1, 2,
            3, 4,
            5, 6,
            7);
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_help);
        int type = getIntent().getIntExtra("help_file_type", -1);

        webView = (WebView) findViewById(R.id.web);

        if (validFileTypes.contains(type)) {
            String path = "help/" + BackupUtils.getHelpFileName(context,type);
            // The asset html folder is the base URL, so relative links and images in the page
            // resolve against bundled files.
            webView.loadDataWithBaseURL(
                    "file:///android_asset/html/",
                     BackupUtils.readAssetText(getAssets(), path),
                    "text/html",
                    "utf-8",
                    null);
        } else {
            throw new IllegalArgumentException("illegal help_file_type=" + type);
        }
    }

    @Override
    protected boolean shouldSizeDialog() {
        return true;
    }
}
