/*
 * Shows the names of the apps that installed successfully, taken from the EXTRA_SUCCESSED_APP_NAME
 * string array, in a list whose rows cannot be selected, with a back button that closes the
 * screen.
 */
package jp.co.milarix.backup;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import jp.co.milarix.backup.ui.activities.custom.BaseCustomModeActivity;

/** APKダウンロード結果Activity */
public class CsRestoreApkResultActivity extends BaseCustomModeActivity {
	public static final String TAG = CsRestoreApkResultActivity.class.getSimpleName();
	
	public static final String EXTRA_SUCCESSED_APP_NAME = "jp.co.milarix.backup.CsRestoreApkResultActivity.extra.SUCCESSED_APP_NAME";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cs_restore_apk_result);
		
		ListView lstAppName = (ListView) findViewById(R.id.lst_app_name);
		String[] appNames = getIntent().getStringArrayExtra(EXTRA_SUCCESSED_APP_NAME);
		ArrayAdapter<String> appNameAdapter = new ArrayAdapter<String>(mContext, R.layout.cs_restore_apk_result_row, appNames) {
			@Override
			public boolean isEnabled(int position) {
				return false;
			}
		};	
		lstAppName.setAdapter(appNameAdapter);
		
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
