/*
 * Shows the app names passed in the string-array extra by CsBackupApkMenuActivity's LoadTask, one
 * row each in a list, with a back button that closes the screen.
 */
package jp.co.milarix.backup.ui.activities.custom.apk;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.util.FinishActivityClickListener;

public class CsBackupApkResultActivity extends CustomBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cs_backup_apk_result);
		
		ListView appListView = (ListView) findViewById(R.id.lst_app_name);
		
		String[] appNames = getIntent()
				.getStringArrayExtra(
						"jp.co.milarix.backup.activities.custom.CsRestoreApkResultActivity.extra.SUCCESSED_APP_NAME");
		
		ResultAppAdapter appListAdapter = new ResultAppAdapter(this, mContext,
			R.layout.cs_backup_apk_result_row, appNames);
		appListView.setAdapter(appListAdapter);
		
		((Button)findViewById(R.id.btn_back)).setOnClickListener(new ResultBackListener(this));
	}

	/** The app names, one row each (the row's "text" view, or its first TextView). */
	static final class ResultAppAdapter extends ArrayAdapter<String> {
		ResultAppAdapter(CsBackupApkResultActivity activity, Context context, int resource, String[] names) {
			// A missing extra becomes an empty array, so the list shows no rows; each name is
			// written into the row view with the id android.R.id.text1.
			super(context, resource, android.R.id.text1, names == null ? new String[0] : names);
		}
	}

	/** Back closes the result. */
	static final class ResultBackListener extends FinishActivityClickListener {
		ResultBackListener(CsBackupApkResultActivity activity) {
			super(activity);
		}
	}
}
