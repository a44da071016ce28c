/*
 * Lets the user choose FOMA backup files from a FomaDataFiles set passed in EXTRA_FILES, returning
 * a HashSet of File under EXTRA_SELECTED_FILES. onCreate flattens every file of every
 * FomaBackupType into FileEntry objects. With one entry or none it returns data's whole file set
 * without showing any layout; otherwise it sorts the entries and lists them through
 * FomaDataFileAdapter. Row checkboxes write to each entry's mSelected flag, and updateButtons
 * keeps the select button enabled only while some entry is checked. Tapping a row returns that
 * single file at once.
 */
package jp.co.milarix.backup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.process.foma.FomaDataFiles;
import jp.co.milarix.backup.process.foma.FomaDataFiles.FomaBackupType;

public class SelectFomaDataActivity extends AbstractActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String EXTRA_FILES =
			SelectFomaDataActivity.class.getName() + ".EXTRA_FILES";
	public static final String EXTRA_SELECTED_FILES =
			SelectFomaDataActivity.class.getName() + ".EXTRA_SELECTED_FILES";
	
	/**
	 * Holds one entry per file across all backup types and is shared by the adapter, onItemClick
	 * (indexed by list position) and updateButtons. Its order after sorting is the order the list
	 * shows.
	 */
	private final List<FileEntry> mFiles = new ArrayList<FileEntry>();
	private final FomaDataFileAdapter mAdapter = new FomaDataFileAdapter();
	
	private ListView mLstList;
	private Button mBtnCancel;
	private Button mBtnSelect;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final FomaDataFiles data = (FomaDataFiles)getIntent().getSerializableExtra(EXTRA_FILES);
		for (final FomaBackupType type : FomaBackupType.values()) {
			final Set<File> files = data.getFiles(type);
			for (final File file : files) {
				mFiles.add(new FileEntry(type, file));
			}
		}
		
		// With zero or one candidate there is nothing to choose, so the full file set from data is
		// returned directly.
		if (mFiles.size() <= 1) {
			@SuppressWarnings("unchecked")
			final
			HashSet<File> files = new HashSet<File>(data.getAllFiles());
			finish(files);
		} else {
			// Sorting happens before the adapter is attached, so positions passed to onItemClick
			// index the sorted list.
			Collections.sort(mFiles);
			
			setContentView(R.layout.select_foma_data_file);
			findViews();
			
			mBtnSelect.setOnClickListener(this);
			mBtnCancel.setOnClickListener(this);
			
			mLstList.setOnItemClickListener(this);
			mLstList.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			
			updateButtons();
		}
	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// A row tap bypasses the checkboxes and returns only the tapped file.
		final HashSet<File> selections = new HashSet<File>();
		selections.add(mFiles.get(position).mFile);
		
		finish(selections);
	}
	
	private void finish(final HashSet<File> selections) {
		final Intent data = new Intent();
		data.putExtra(EXTRA_SELECTED_FILES, selections);
		
		setResult(RESULT_OK, data);
		finish();
	}
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		
		}
	}
	
	/**
	 * Enables select and returns as soon as one checked entry is found; with no entry checked the
	 * button ends disabled.
	 */
	private void updateButtons() {
		for (final FileEntry entry : mFiles) {
			if (entry.mSelected) {
				mBtnSelect.setEnabled(true);
				return;
			}
		}
		
		mBtnSelect.setEnabled(false);
	}
	
	private void findViews() {
		mLstList = (ListView)findViewById(R.id.list);
		mBtnCancel = (Button)findViewById(R.id.cancel);
		mBtnSelect = (Button)findViewById(R.id.select);
	}
	
	private class FileEntry implements Comparable<FileEntry> {
		final FomaBackupType mType;
		final File mFile;
		
		boolean mSelected;
		
		FileEntry(final FomaBackupType type, final File file) {
			mType = type;
			mFile = file;
		}
		
		/**
		 * Strips everything up to and including the type's base path plus the separator after it.
		 * For path /x/base/sub/f.dat with base path base, indexOf gives 3, 3 + 4 + 1 = 8, and the
		 * label becomes sub/f.dat.
		 */
		public String generatePathLabel() {
			final String path = mFile.getAbsolutePath();
			final int pos = path.indexOf(mType.getBasePath());
			return path.substring(pos + mType.getBasePath().length() + 1);
		}

		/**
		 * Orders LUMPS entries before all others, then newer files first by lastModified, then
		 * equal timestamps by absolute path ascending. For two INDIVIDUALS files modified at 200
		 * and 100, the one at 200 sorts first.
		 */
		@Override
		public int compareTo(final FileEntry another) {
			int ret = 0;
			
			if (mType == FomaBackupType.LUMPS &&
					another.mType != FomaBackupType.LUMPS) {
				ret = -1;
			} else if (mType != FomaBackupType.LUMPS &&
					another.mType == FomaBackupType.LUMPS) {
				ret = 1;
			} else if (mFile.lastModified() == another.mFile.lastModified()) {
				ret = mFile.getAbsolutePath().compareTo(
						another.mFile.getAbsolutePath());
			} else if (mFile.lastModified() < another.mFile.lastModified()) {
				ret = 1;
			} else {
				ret = -1;
			}
			
			return ret;
		}
	}
	
	private class FomaDataFileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFiles.size();
		}
		@Override
		public FileEntry getItem(final int position) {
			return mFiles.get(position);
		}
		@Override
		public long getItemId(final int position) {
			return position;
		}
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			final View row;
			if (convertView == null) {
				row = getLayoutInflater().inflate(R.layout.select_foma_data_file_row, parent, false);
			} else {
				row = convertView;
			}
			
			final FileEntry entry = getItem(position);
			
			// Built per row from a resource pattern and set to UTC, so displayed timestamps don't
			// shift with the device time zone.
			final SimpleDateFormat format = new SimpleDateFormat(getString(R.string.format_file_timestamp));
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			
			final CheckBox chkSelection = (CheckBox)row.findViewById(R.id.selection);
			// Detaching the old listener before setChecked stops a recycled row's previous
			// listener from writing this state into another entry.
			chkSelection.setOnCheckedChangeListener(null);
			chkSelection.setChecked(entry.mSelected);
			
			chkSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					entry.mSelected = isChecked;
					updateButtons();
				}
			});
			
			final TextView txtDatetime = (TextView)row.findViewById(R.id.datetime);
			txtDatetime.setText(format.format(new Date(entry.mFile.lastModified())));
			
			final TextView txtType = (TextView)row.findViewById(R.id.type);
			switch (entry.mType) {
			case INDIVIDUALS:
				txtType.setText(R.string.label_foma_data_individuals);
				break;
			case LUMPS:
				txtType.setText(R.string.label_foma_data_lumps);
				break;
			default:
				// Types other than the two labelled ones get an empty type label.
				txtType.setText(null);
				break;
			}
			
			final TextView txtFile = (TextView)row.findViewById(R.id.file);
			txtFile.setText(entry.generatePathLabel());
			
			return row;
		}
	}
}
