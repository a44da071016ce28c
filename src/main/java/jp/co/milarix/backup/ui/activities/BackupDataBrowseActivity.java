/*
 * Shows a stored backup data HTML file in a WebView, under a title chosen from the launching
 * intent. An explicit "param_title" extra wins; otherwise the data group type picks which
 * BackupDataTitles lookup turns the data type into a title. The HTML text is read from the file
 * named in "backup_data_html" and rendered with the asset html folder as base, so relative links
 * resolve there.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.BackupDataTitles;
import jp.co.milarix.backup.util.AppUtil;

public class BackupDataBrowseActivity extends AbstractActivity {

  private BackupDataTitles titleResolver;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.backup_data_browse);
    initView();
  }

  private void initView() {
    final Intent intent = getIntent();
    titleResolver = new BackupDataTitles(this);

    if (intent.hasExtra("param_title")) {
      setTitle(intent.getStringExtra("param_title"));
    } else {
      int dataType = intent.getIntExtra("data_type", 1);
      int dataGroupType = intent.getIntExtra("data_group_type", 1);
      // Group 64 sets a title only for data types 1 and 2, and any other data type leaves the
      // title unchanged. When both extras are absent they default to 1, which reaches the
      // getFlagTitle(1) branch.
      if (dataGroupType == 64) {
        if (dataType == 1) {
          setTitle(titleResolver.getIndexName(dataType));
        } else if (dataType == 2) {
          setTitle(titleResolver.getIndexName(dataType));
        }
      } else if (dataGroupType == 2) {
        setTitle(titleResolver.getTypeTitle(dataType));
      } else {
        setTitle(titleResolver.getFlagTitle(dataGroupType));
      }
    }
    // Copies whatever title ended up on the activity into the layout header.
    setHeaderTitle(getTitle().toString());

    String fileName = intent.getStringExtra("backup_data_html");
    WebView webView = (WebView)findViewById(R.id.txtBackupData);
    webView.setBackgroundColor(mStyle.backgroundColor);
    WebSettings settings = webView.getSettings();
    webView.setInitialScale(100);
    settings.setSupportZoom(true);
    settings.setBuiltInZoomControls(true);
    webView.loadDataWithBaseURL("file:///android_asset/html/", AppUtil
			.getTextFromFile(fileName), "text/html", "utf-8", null);
  }

}
