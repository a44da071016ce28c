/*
 * Settings entry for the character encoding used with ZIP archives: its dialog lists titled
 * encodings from resources and has a text field for any other name. Tapping a row copies that
 * row's encoding name into the field, and OK checks the field against the platform's charsets
 * before saving it. The saved string is read back with a fallback looked up from the default
 * locale's name. An unknown name brings up an error dialog whose OK reopens the chooser.
 */
package jp.co.milarix.backup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import jp.co.milarix.backup.util.AppUtil;

public class ZipEncodePreference extends DialogPreference {

	/**
	 * Value read from storage by onCreateDialogView or onSetInitialValue; saving in onDialogClosed
	 * does not update this field.
	 */
	private String mInitialValue;
	/**
	 * Parallel arrays: mEntry[i] is the title shown for the encoding name mEntryValues[i].
	 */
	private String[] mEntry;
	private String[] mEntryValues;
	private EditText mTxtInput;
	private ListView mLstEncode;
	private EncodeAdapter mAdapter;
	private View mDialogView;

	/**
	 * Shows titles but returns names: getView draws mEntry[position] while getItem returns
	 * mEntryValues[position], so a list click yields the encoding name, not its label.
	 */
	private class EncodeAdapter extends ArrayAdapter<String> {
		private LayoutInflater mInflater;
		private String[] mEntry;
		private String[] mEntryValues;

		public EncodeAdapter(Context context,
				String[] entry, String[] entryValues) {
			super(context, android.R.layout.simple_list_item_single_choice, entry);
			mInflater = LayoutInflater.from(context);
			mEntry = entry;
			mEntryValues = entryValues;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if(v == null) {
				// Inflated without a parent; the platform's single-choice row layout has a
				// CheckedTextView as its root, and the TextView cast below depends on that.
				v = mInflater.inflate(android.R.layout.simple_list_item_single_choice, null);
			}
			((TextView)v).setText(mEntry[position]);
			return v;
		}

		@Override
		public String getItem(int position) {
			return mEntryValues[position];
		}
	}

	public ZipEncodePreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		mEntry = context.getResources().getStringArray(R.array.encode_title);
		mEntryValues = context.getResources().getStringArray(R.array.encode_value);
	}

	/**
	 * Linear scan that returns the first index whose string equals value, or -1 when none does; a
	 * null value matches nothing and gives -1.
	 */
	private int getItemIndex(String value, String[] values) {
		int idx = 0;
		for(String s : values) {
			if(s.equals(value)) {
				return idx;
			}
			idx++;
		}
		return -1;
	}

	public String getEntry() {
		return AppUtil.getEntryFromEntryValues(mInitialValue, mEntry, mEntryValues);
	}

	public String getEntryValue() {
		return mInitialValue;
	}
	
	private boolean existEncode(String encode) {
		boolean ret = false;
		try {
			// Decoding zero bytes does no work but still makes the platform resolve the charset
			// name; an unknown name throws UnsupportedEncodingException, and ret stays false.
			new String(new byte[0], encode);
			ret = true;
		} catch (UnsupportedEncodingException e) {}
		return ret;
	}
	
	public String makeSummary(String s) {
		String entry = AppUtil.getEntryFromEntryValues(s, mEntry, mEntryValues);
		if(entry == null) {
			entry = this.getContext().getString(R.string.word_manual_input);
		}
		// Produces "title(value)"; a name with no listed title uses the manual-input label
		// instead, so a typed name X shows as that label followed by (X).
		return new StringBuilder(entry)
				.append("(").append(s).append(")")
				.toString();
	}

	@Override
	protected void showDialog(Bundle state) {
		// Replaces DialogPreference's own dialog: a fresh view is built on each opening, OK calls
		// onDialogClosed(true) directly, and the negative button only dismisses.
		new AlertDialog.Builder(getContext())
			.setTitle(getTitle())
			.setView(onCreateDialogView())
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onDialogClosed(true);
				}
			})
			.setNegativeButton(android.R.string.no, null)
			.create()
			.show();
	}

	@Override
	protected View onCreateDialogView() {
		mDialogView = LayoutInflater.from(getContext())
				.inflate(R.layout.zip_encode_pref, null);

		mTxtInput = (EditText)mDialogView.findViewById(R.id.txtEncode);
		mLstEncode = (ListView)mDialogView.findViewById(R.id.lstEncodes);
		mLstEncode.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		mAdapter = new EncodeAdapter(getContext(), mEntry, mEntryValues);
		mLstEncode.setAdapter(mAdapter);
		mLstEncode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mTxtInput.setText(
						((ListView)parent).getItemAtPosition(position).toString());
			}
		});

		// Re-read on every opening, so the view starts from the saved value and not from text
		// typed before an earlier cancel.
		mInitialValue = getPersistedString(AppUtil.getEntryFromEntryValues(
				Locale.getDefault().toString(), mEntry, mEntryValues));
		// For a name typed by hand, which matches no listed row, getItemIndex passes -1 here.
		mLstEncode.setItemChecked(
				getItemIndex(mInitialValue, mEntryValues), true);
		mTxtInput.setText(mInitialValue);

		return mDialogView;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if(positiveResult) {
			// The text field decides the result, so a typed name and a tapped row go through the
			// same check.
			String encode = mTxtInput.getText().toString();
			if(!existEncode(encode)) {
				//	エンコードが存在しない旨表示し、ダイアログを再表示
				new AlertDialog.Builder(getContext())
					.setTitle(R.string.title_error)
					.setMessage(R.string.message_not_exist_encode)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// showDialog rebuilds the view, which reloads the saved value, so the
							// rejected text is not shown again.
							showDialog(null);
						}
					})
					.setNegativeButton(android.R.string.no, null)
					.create()
					.show();
			} else {
				// A change listener can veto the new value; the name is written only when the
				// listener accepts it.
				if (callChangeListener(encode)) {
					persistString(encode);
				}
			}
		}
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // restoreValue and defaultValue are not used: the saved string wins, otherwise the
        // locale-based lookup supplies the value.
        mInitialValue = getPersistedString(
        		AppUtil.getEntryFromEntryValues(Locale.getDefault().toString(),
        		mEntry, mEntryValues));
	}

}
