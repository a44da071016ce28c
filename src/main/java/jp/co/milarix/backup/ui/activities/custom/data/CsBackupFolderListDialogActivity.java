/*
 * Shows the files of one folder taken from a selection child passed in the intent, lets the user
 * include or leave out each one, and returns that same child with the changed states. onCreate
 * reads the extras, titles the dialog by group type and builds one FolderItem per matching
 * grandchild. The adapter keeps no state of its own: each row asks getChildStatus for the current
 * status of its path. Taps change the grandchild's type through setChildStatus and redraw. In
 * multi-cloud mode only the Close button is shown and taps change nothing.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.ui.activities.custom.data.CsBackupSelectionDialogActivity.SelectionChild;
import jp.co.milarix.backup.ui.activities.custom.data.CsBackupSelectionDialogActivity.SelectionGrandChild;
import jp.co.milarix.backup.util.FinishActivityClickListener;

public class CsBackupFolderListDialogActivity extends CustomBaseActivity {
	
	static int requestCounter = 0;
	
	private int groupType;
	private String folderArtistName;
	private ListView listView;
	SelectionChild selectionChild;
	FolderListAdapter adapter;
	
	boolean multiCloud;
	
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the activity is recreated with saved state it closes at once instead of rebuilding
		// the list, so the dialog never reappears from a restore.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		
		setContentView(R.layout.cs_backup_folder_list_dialog);
		Intent intent = getIntent();
		// The default -1 matches no case below, so the title keeps the layout's text, buildItems
		// returns null and the adapter falls back to an empty list.
		groupType = intent.getIntExtra("group_type", -1);
		folderArtistName = intent.getStringExtra("folder_artist_name");
		// This object is both the source of the rows and, edited in place by taps, the result
		// handed back on Decision.
		selectionChild = intent.getParcelableExtra("child");
		multiCloud = intent
				.getBooleanExtra("is_multi_cloud", false);
		
		TextView textTitle = (TextView)findViewById(R.id.title);
		// From the labels set: 3 is images, 4 audio, 5 video and 7 documents; the same codes
		// choose the builder in buildItems.
		switch (groupType) {
		case 3:
			textTitle.setText(R.string.label_image_data);
			break;
		case 4:
			textTitle.setText(R.string.label_audio_data);
			break;
		case 5:
			textTitle.setText(R.string.label_video_data);
			break;
		case 7:
			textTitle.setText(R.string.label_document_data);
			break;
		}
		
		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new CancelClickListener(this));
		Button btnDecision = (Button) findViewById(R.id.btn_decision);
		btnDecision.setOnClickListener(new DecisionClickListener(this));
		Button btnClose = (Button) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new CloseClickListener(this));
		
		// Multi-cloud is view-only: no Cancel or Decision, only Close, and ItemClickListener
		// ignores taps.
		if (multiCloud) {
			btnCancel.setVisibility(View.GONE);
			btnDecision.setVisibility(View.GONE);
			btnClose.setVisibility(View.VISIBLE);
		} else {
			btnCancel.setVisibility(View.VISIBLE);
			btnDecision.setVisibility(View.VISIBLE);
			btnClose.setVisibility(View.GONE);
		}
		
		listView = (ListView) findViewById(R.id.list);
		
		// Null for a group type other than 3, 4, 5 or 7.
		List<FolderItem> items = buildItems();
		
		adapter = new FolderListAdapter(this, mContext, R.layout.cs_backup_folder_list_row, items, groupType);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener(this));
		listView.setOnScrollListener(new ScrollListener(this));
	}
	
	private List<FolderItem> buildItems() {
		List<FolderItem> items = null;
		
		switch (groupType) {
		case 3:
			items = buildImageItems();
			break;
		case 4:
			items = buildAudioItems();
			break;
		case 5:
			items = buildVideoItems();
			break;
		case 7:
			items = buildDocumentItems();
			break;
		}
		return items;
	}
	
	/**
	 * Audio takes every grandchild with no folder filter and shows the grandchild's own name
	 * rather than the file name.
	 */
	private List<FolderItem> buildAudioItems() {
		List<FolderItem> items = new ArrayList<FolderItem>();
		for (SelectionGrandChild child : selectionChild.grandChildren) {
			FolderItem item = new FolderItem();
			item.id = child.path;
			item.groupType = groupType;
			item.path = child.path;
			item.name = child.name;
			items.add(item);
		}
		
		return items;
	}
	
	/**
	 * Keeps only grandchildren whose parent directory's absolute path equals folderArtistName
	 * exactly, e.g. "/sdcard/DCIM/a.jpg" with folder "/sdcard/DCIM" is kept and shown as "a.jpg",
	 * while a file in "/sdcard/DCIM/sub" is not.
	 */
	private List<FolderItem> buildImageItems() {
		List<FolderItem> items = new ArrayList<FolderItem>();
		for (SelectionGrandChild child : selectionChild.grandChildren) {
			File childFile = new File(child.path);
			if (folderArtistName.equals(childFile.getParentFile().getAbsolutePath())) {
				FolderItem item = new FolderItem();
				item.id = child.path;
				item.groupType = groupType;
				item.path = child.path;
				item.name = childFile.getName();
				items.add(item);
			}
		}
		
		return items;
	}
	
	/**
	 * Same parent-folder filter and naming as buildImageItems.
	 */
	private List<FolderItem> buildDocumentItems() {
		List<FolderItem> items = new ArrayList<FolderItem>();
		for (SelectionGrandChild child : selectionChild.grandChildren) {
			File childFile = new File(child.path);
			if (folderArtistName.equals(childFile.getParentFile().getAbsolutePath())) {
				FolderItem item = new FolderItem();
				item.id = child.path;
				item.groupType = groupType;
				item.path = child.path;
				item.name = childFile.getName();
				items.add(item);
			}
		}
		
		return items;
	}
	
	/**
	 * Same parent-folder filter and naming as buildImageItems.
	 */
	private List<FolderItem> buildVideoItems() {
		List<FolderItem> items = new ArrayList<FolderItem>();
		for (SelectionGrandChild child : selectionChild.grandChildren) {
			File childFile = new File(child.path);
			if (folderArtistName.equals(childFile.getParentFile().getAbsolutePath())) {
				FolderItem item = new FolderItem();
				item.id = child.path;
				item.groupType = groupType;
				item.path = child.path;
				item.name = childFile.getName();
				items.add(item);
			}
		}
		
		return items;
	}
	
	/**
	 * Returns the status (1 included, 0 not) of the first grandchild with this id (its path), or
	 * 0 when none matches.
	 */
	final int getChildStatus(String id) {
		for (SelectionGrandChild child : selectionChild.grandChildren) {
			if (child.path.equals(id)) {
				return child.type;
			}
		}
		return 0;
	}
	
	/**
	 * Writes the status to every grandchild with this path, while getChildStatus reads only the
	 * first; a path with no match is left unchanged.
	 */
	final void setChildStatus(String id, int status) {
		for (SelectionGrandChild child : selectionChild.grandChildren) {
			if (child.path.equals(id)) {
				child.type = status;
			}
		}
	}
	
	@Override
	protected boolean isDialogActivity() {
		return true;
	}

	/** One file of the folder: its id (the path), group, path and shown name. */
	static final class FolderItem {
		String id;
		int groupType;
		String path;
		String name;
	}

	/** The files, each with a box showing whether it is included. */
	static final class FolderListAdapter extends ArrayAdapter<FolderItem> {
		private final CsBackupFolderListDialogActivity activity;
		private final int resource;

		FolderListAdapter(CsBackupFolderListDialogActivity activity, Context context, int resource,
				List<FolderItem> items, int groupType) {
			// A null list, as from an unknown group type, becomes an empty one so the adapter
			// shows no rows.
			super(context, resource, items == null ? new ArrayList<FolderItem>() : items);
			this.activity = activity;
			this.resource = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when given one; the row's views are found by the tags "text"
			// and "check", which the row layout must carry.
			View row = convertView != null ? convertView
					: activity.getLayoutInflater().inflate(resource, parent, false);
			FolderItem item = getItem(position);
			((TextView) row.findViewWithTag("text")).setText(item.name);
			((ImageView) row.findViewWithTag("check")).setImageResource(
					activity.getChildStatus(item.id) == 1 ? R.drawable.chk_on_normal : R.drawable.chk_off_normal);
			return row;
		}
	}

	/** Cancel: the selection is left as it came. */
	static final class CancelClickListener extends FinishActivityClickListener {
		CancelClickListener(CsBackupFolderListDialogActivity activity) {
			super(activity);
		}
	}

	/** Decision returns the selection child with the files' new states under "child". */
	static final class DecisionClickListener implements View.OnClickListener {
		private final CsBackupFolderListDialogActivity activity;

		DecisionClickListener(CsBackupFolderListDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent data = new Intent();
			// The grandchildren were edited in place by taps, so the returned parcel carries every
			// change made in this dialog.
			data.putExtra("child", (android.os.Parcelable) activity.selectionChild);
			activity.setResult(RESULT_OK, data);
			activity.finish();
		}
	}

	/**
	 * The Close button, visible only in multi-cloud mode.
	 */
	static final class CloseClickListener extends FinishActivityClickListener {
		CloseClickListener(CsBackupFolderListDialogActivity activity) {
			super(activity);
		}
	}

	/** A tap includes or leaves out the file (not in the multi-cloud view, which only shows). */
	static final class ItemClickListener implements AdapterView.OnItemClickListener {
		private final CsBackupFolderListDialogActivity activity;

		ItemClickListener(CsBackupFolderListDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (activity.multiCloud) {
				return;
			}
			FolderItem item = activity.adapter.getItem(position);
			// A status of 1 becomes 0 and any other value becomes 1.
			activity.setChildStatus(item.id, activity.getChildStatus(item.id) == 1 ? 0 : 1);
			activity.adapter.notifyDataSetChanged();
		}
	}

	/** Rows are drawn again once the list comes to rest. */
	static final class ScrollListener implements AbsListView.OnScrollListener {
		private final CsBackupFolderListDialogActivity activity;

		ScrollListener(CsBackupFolderListDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				activity.adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}
}
