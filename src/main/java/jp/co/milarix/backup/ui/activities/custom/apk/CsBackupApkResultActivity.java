package jp.co.milarix.backup.ui.activities.custom.apk;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;

/**
 * Lists the app names passed in the launching intent, one row each.
 */
public class CsBackupApkResultActivity extends CustomBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cs_backup_apk_result);
		
		ListView appListView = (ListView) findViewById(R.id.lst_app_name);
		
		// The extra key must match the sender's verbatim, including its class-name part; a missing
		// extra gives null here.
		String[] appNames = getIntent()
				.getStringArrayExtra(
						"jp.co.milarix.backup.activities.custom.CsRestoreApkResultActivity.extra.SUCCESSED_APP_NAME");
		
		ResultAppAdapter appListAdapter = new ResultAppAdapter(this, mContext,
			R.layout.cs_backup_apk_result_row, appNames);
		appListView.setAdapter(appListAdapter);
		
		((Button)findViewById(R.id.btn_back)).setOnClickListener(new ResultBackListener(this));
	}
}
