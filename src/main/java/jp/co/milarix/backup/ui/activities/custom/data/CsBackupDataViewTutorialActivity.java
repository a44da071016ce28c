/*
 * A tutorial shown before the data view's first list. Whenever it becomes visible, onStart records
 * in the preferences that it has been seen, so isTutorialNeeded returns false from then on. The
 * write uses a synchronous commit, and a failed commit throws PreferenceCommitException. Close
 * returns RESULT_OK, though the data view loads its list on any result.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.util.PreferenceCommitException;
import jp.co.milarix.util.PreferenceUtil;

public class CsBackupDataViewTutorialActivity extends CustomBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cs_backup_data_view_tutorial);
		
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// commit is used rather than apply, so a failed write throws here at once.
		if (!PreferenceUtil.getPreferences(mContext).edit().putBoolean("pref_show_data_view_tutorial", true).commit()) {
			throw new PreferenceCommitException();
		}
	}

	private void initViews() {
		Button closeButton = (Button) findViewById(R.id.btn_close);
		closeButton.setOnClickListener(new CloseTutorialClickListener(this));
	}

	public static boolean isTutorialNeeded(Context context) {
		// The default is false, so the tutorial is needed until onStart has stored true.
		return !PreferenceUtil.getPreferences(context).getBoolean("pref_show_data_view_tutorial", false);
	}

	/** Closing the tutorial lets the data view go on (RESULT_OK). */
	static final class CloseTutorialClickListener implements View.OnClickListener {
		private final CsBackupDataViewTutorialActivity activity;

		CloseTutorialClickListener(CsBackupDataViewTutorialActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The data view starts its list load after this returns.
			activity.setResult(RESULT_OK);
			activity.finish();
		}
	}
}
