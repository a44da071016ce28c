/*
 * Base screen showing an optional message above a list, with item clicks routed to the subclass's
 * onItemClick. The message view is shown only when the starting intent carries EXTRA_MESSAGE.
 */
package jp.co.milarix.backup;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.milarix.AbstractActivity;

/**
 * リスト選択をする画面のベース。
 */
public abstract class AbstractListSelectionActivity extends AbstractActivity
implements AdapterView.OnItemClickListener {

	/**
	 * The key is built from SelectPhoneAccountActivity's name, so callers of every subclass use
	 * this same key.
	 */
	public static final String EXTRA_MESSAGE = SelectPhoneAccountActivity.class.getName() +
			".EXTRA_MESSAGE";
	
	protected TextView mMessage;
	protected ListView mList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_selection);
		findViews();

		mList.setOnItemClickListener(this);

		// hasExtra is tested, so an extra present with a null value still shows an empty message
		// view.
		if (getIntent().hasExtra(EXTRA_MESSAGE)) {
			mMessage.setVisibility(View.VISIBLE);
			mMessage.setText(getIntent().getStringExtra(EXTRA_MESSAGE));
		} else {
			mMessage.setVisibility(View.GONE);
			mMessage.setText(null);
		}
	}

	private void findViews() {
		mMessage = (TextView)findViewById(R.id.message);
		mList = (ListView)findViewById(R.id.list);
	}
}
