/*
 * Dialog-style activity that lists the children of one media group, received as a parcelable, and
 * lets the user toggle each child's selected flag by tapping it. Group types 3, 4 and 5 choose the
 * image, audio or video title and icon. Toggles are written in place into mChild's list, which
 * ListAdapter also uses as its backing data, so the views and the result share the same state.
 * Decision returns the modified group and the group type with RESULT_OK; cancel returns
 * RESULT_CANCELED with no data.
 */
package jp.co.milarix.backup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.milarix.backup.CsRestoreSelectionDialogActivity.SelectionChildParam;
import jp.co.milarix.backup.CsRestoreSelectionDialogActivity.SelectionGroupParam;
import jp.co.milarix.backup.util.ThumbnailLoader;
import jp.co.milarix.backup.ui.activities.custom.BaseCustomModeActivity;

public class CsRestoreFolderListDialogActivity extends BaseCustomModeActivity {
	
	public static final String EXTRA_GROUP_TYPE = "group_type";
	public static final String EXTRA_CHILD      = "child";
	
	@SuppressWarnings("unused")
	private static final String TAG = "CsRestoreFolderListDialogActivity";
	
	private int mGroupType;
	private SelectionGroupParam mChild;

	private Button   mBtnCancel;
	private Button   mBtnDecision;
	private ListView mList;
	private ListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.cs_backup_folder_list_dialog);
		
		Intent intent = getIntent();
		// A missing group type gives -1, which matches no case below and leaves the layout's
		// default title.
		mGroupType    = intent.getIntExtra(EXTRA_GROUP_TYPE, -1);
		mChild        = intent.getParcelableExtra(EXTRA_CHILD);
		
        TextView title = (TextView)findViewById(R.id.title);
        switch (mGroupType) {
        case 3:
        	title.setText(R.string.label_image_data);
        	break;
        case 4:
        	title.setText(R.string.label_audio_data);
        	break;
        case 5:
          	title.setText(R.string.label_video_data);
        	break;
		}
		
		mBtnCancel = (Button)findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		mBtnDecision = (Button)findViewById(R.id.btn_decision);
		mBtnDecision.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
	        	intent.putExtra(EXTRA_CHILD, mChild);
	        	intent.putExtra(EXTRA_GROUP_TYPE, mGroupType);
	        	setResult(RESULT_OK, intent);
				finish();
			}
		});

		mList = (ListView)findViewById(R.id.list);
		mAdapter = new ListAdapter(mContext, R.layout.cs_backup_folder_list_row, mGroupType);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap flips selected to 0 if it was 1 and to 1 otherwise, copies the value to
				// every child with the same id, and swaps the check image directly without
				// refreshing the adapter.
				SelectionChildParam param = (SelectionChildParam)parent.getItemAtPosition(position);
				ImageView check = (ImageView)view.findViewWithTag("check");
				if (param.selected == 1) {
					param.selected = 0;
					setSelected(param._id, param.selected);
					check.setImageResource(R.drawable.chk_off_normal);
				} else {
					param.selected = 1;
					setSelected(param._id, param.selected);
					check.setImageResource(R.drawable.chk_on_normal);
				}
			}
		});
	}
	
	/**
	 * Returns the selected value of the first child whose _id equals target_id, or 0 when none
	 * matches.
	 */
	private int getSelected(String target_id) {
		for (SelectionChildParam child : mChild.list) {
			if ( child._id.equals(target_id) ) {
				return child.selected;
			}
		}
		return 0;
	}

	/**
	 * Updates every child with a matching id, so duplicate ids stay in step.
	 */
	private void setSelected(String target_id, int selected) {
		for (SelectionChildParam child : mChild.list) {
			if ( child._id.equals(target_id) ) {
				child.selected = selected;
			}
		}
	}
	
	@Override
	protected boolean isDialogActivity() {
		return true;
	}
	
	class ListAdapter extends ArrayAdapter<SelectionChildParam> {
		
		private LayoutInflater mInflater;
		private int            mResId;
		private int            mGroupType;
		private ThumbnailLoader mThumbnailLoader;
		
		public ListAdapter(Context context, int textViewResourceId, int group_type) {
			// The adapter is backed directly by mChild.list, so mChild must already be read from
			// the intent, as onCreate does before this call.
			super(context, textViewResourceId, mChild.list);
			mInflater = LayoutInflater.from(new ContextThemeWrapper(context, R.style.JSDialogTheme));
			mResId = textViewResourceId;
			mGroupType = group_type;
			mThumbnailLoader = new ThumbnailLoader(
					context.getContentResolver(),
					context.getResources(),
					R.drawable.ico_image,
					(mGroupType == 3)
					);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			
			if (convertView == null) {
				convertView = mInflater.inflate(mResId, null);
			}
			view = convertView;
			
			SelectionChildParam item = mChild.list.get(position);
			TextView  text     = (TextView)view.findViewWithTag("text");
			ImageView thumb    = (ImageView)view.findViewWithTag("thumbnail");
			ImageView defThumb = (ImageView)view.findViewWithTag("def_thumbnail");
			ImageView check = (ImageView)view.findViewWithTag("check");
			
			text.setText(item.displayName);

			// A value of -1 is replaced by the first list entry with the same id; when that entry
			// is the item itself, -1 remains and the row shows unchecked.
			if (item.selected == -1) {
				item.selected = getSelected(item._id);
			}
			if (item.selected == 1) {
				check.setImageResource(R.drawable.chk_on_normal);
			} else {
				check.setImageResource(R.drawable.chk_off_normal);
			}
			
			// The thumbnail view is hidden and the group's default icon shown; for any other group
			// type the icon of a recycled view is left as it was.
			thumb.setVisibility(View.GONE);
			switch (mGroupType) {
			case 3:
				defThumb.setImageResource(R.drawable.ico_image);
				break;
			case 4:
				defThumb.setImageResource(R.drawable.ico_audio);
				break;
			case 5:
				defThumb.setImageResource(R.drawable.ico_video);
				break;
			}
			
			return view;
		}
	}
}
