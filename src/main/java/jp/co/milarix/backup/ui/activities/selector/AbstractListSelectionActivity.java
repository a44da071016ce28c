/*
 * Base screen for picking from a list: onCreate inflates the shared list_selection layout, binds
 * the message and list views, and registers the activity itself as the list's click listener, so
 * subclasses fill mList and handle choices in onItemClick.
 */
package jp.co.milarix.backup.ui.activities.selector;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.R;

public abstract class AbstractListSelectionActivity extends AbstractActivity implements AdapterView.OnItemClickListener {

	/**
	 * Callers must use this constant as the key, since its value is built from
	 * SelectPhoneAccountActivity's class name, not this class's.
	 */
	public static final String EXTRA_MESSAGE = SelectPhoneAccountActivity.class.getName() + ".EXTRA_MESSAGE";
	
	protected TextView mMessage;	
	protected ListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_selection);
		
		findViews();

		mList.setOnItemClickListener(this);
		
		if (getIntent().hasExtra(EXTRA_MESSAGE)) {
			mMessage.setVisibility(View.VISIBLE);
			mMessage.setText(getIntent().getStringExtra(EXTRA_MESSAGE));
		} else {
			mMessage.setVisibility(View.GONE);
			mMessage.setText(null);
		}
		
	}
	
	private void findViews() {
		mMessage = (TextView) findViewById(R.id.message);
		mList = (ListView) findViewById(R.id.list);
	}
	
}
