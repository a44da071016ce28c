/*
 * Shows the names of the apps a restore run installed, one per list row, with a back button that
 * closes the screen. The names arrive as a string array extra set by CsRestoreApkMenuActivity.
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

/**
 * アプリケーション復元完了Activity クラスです。
 */
public class CsRestoreApkResultActivity extends CustomBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cs_restore_apk_result);
		
		final ListView listView = (ListView)findViewById(R.id.lst_app_name);
		
		// The extra can be missing; ResultAppAdapter then uses an empty array, giving an empty
		// list.
		String[] successedAppNames =  getIntent().getStringArrayExtra("jp.co.milarix.backup.activities.custom.CsRestoreApkResultActivity.extra.SUCCESSED_APP_NAME");

		listView.setAdapter(new ResultAppAdapter(this, mContext,R.layout.cs_restore_apk_result_row,successedAppNames));
		
		final Button backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new ResultBackClickListener(this));
	}

	/** The app names, one row each (the row's "text" view, or its first TextView). */
	static final class ResultAppAdapter extends ArrayAdapter<String> {
		ResultAppAdapter(CsRestoreApkResultActivity activity, Context context, int resource, String[] names) {
			// A null array is replaced by an empty one so the list simply has no rows.
			super(context, resource, android.R.id.text1, names == null ? new String[0] : names);
		}
	}

	/** Back closes the result. */
	static final class ResultBackClickListener extends FinishActivityClickListener {
		ResultBackClickListener(CsRestoreApkResultActivity activity) {
			super(activity);
		}
	}
}
