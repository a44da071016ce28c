/*
 * Shows, as a dialog-style screen, the image, audio or video entries of one backup that belong to
 * one folder or one artist, and lets the user tick or untick each entry. onCreate reads the intent
 * extras, then getItemList picks a per-type loader; each loader runs getMediaCursor against the
 * backup database and keeps only rows whose parent directory (image, video) or artist (audio)
 * equals mFolderArtistName. Selection state lives in mChild's childList: each Item starts at -1,
 * getView fills it lazily through getSelected, and clicks write it back through setSelected. The
 * decision button returns the edited mChild with RESULT_OK; cancel returns RESULT_CANCELED without
 * it. Thumbnails are requested only while the list is idle, and a delayed refresh after scrolling
 * stops fills them in.
 */
package jp.co.milarix.backup;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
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

import jp.co.milarix.backup.columns.BackupAudioColumns;
import jp.co.milarix.backup.columns.BackupImageColumns;
import jp.co.milarix.backup.columns.BackupVideoColumns;
import jp.co.milarix.backup.util.ThumbnailLoader;
import jp.co.milarix.backup.ui.activities.custom.BaseCustomModeActivity;

/**
 * バックアップデータ選択(バックアップ実行時)＞音楽・写真・動画フォルダ一覧画面
 */
public class CsBackupFolderListDialogActivity extends BaseCustomModeActivity {

	private static final String TAG = "CsBackupFolderListDialogActivity";
	
	/**
	 * Intent extra keys: the backup id, the group type (3 image, 4 audio, 5 video, as the title
	 * switch shows), the folder path or artist name to filter on, and a parcelable SelectionChild.
	 */
	public static final String EXTRA_BACKUP_ID = "backup_id";
	public static final String EXTRA_GROUP_TYPE = "group_type";
	public static final String EXTRA_FOLDER_ARTIST_NAME = "folder_artist_name";
	public static final String EXTRA_CHILD = "child";
	
	/**
	 * One list row. selected is -1 until looked up in mChild, then 0 or 1; filePath is set only
	 * for image and video rows, since audio rows carry an artist in the path column.
	 */
	static class Item {
		public String id;
		public int groupType;
		public int selected = -1;
		public String filePath;
		public String text;
	}
	
	private long mBackupId;
	private int mGroupType;
	private String mFolderArtistName;
	/**
	 * Holds the per-entry selection flags; it is changed in place by setSelected and handed back
	 * as the result on the decision button.
	 */
	private CsBackupSelectionDialogActivity.SelectionChild mChild;
	
	private Button mBtnCancel;
	private Button mBtnDecision;
	
	private ListView mList;
	private ListAdapter mAdapter;
	
	/**
	 * Static, so it is shared by every instance of this screen; getView reads it to decide whether
	 * to start a thumbnail download.
	 */
	private static int mScrollState;
	private Handler mHandler = new Handler();
	/**
	 * 2000 ms wait between the list going idle and the rebinding of rows.
	 */
	private static final long THUMBNAIL_RELOAD_DELAY = 2 * 1000;
	
	private BackupDbOpenHelper mDbHelper = BackupDbOpenHelper.getInstance("internal");
	
	@Override
	protected boolean isDialogActivity() {
		return true;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cs_backup_folder_list_dialog);
        
        // 起動引数を取得
        Intent intent = getIntent();
        // Missing extras fall back to -1 for the id and the type, and to null for the name and
        // child.
        mBackupId = intent.getLongExtra(EXTRA_BACKUP_ID, -1);
        mGroupType = intent.getIntExtra(EXTRA_GROUP_TYPE, -1);
        mFolderArtistName = intent.getStringExtra(EXTRA_FOLDER_ARTIST_NAME);
        mChild = intent.getParcelableExtra(EXTRA_CHILD);
        
        TextView title = (TextView)findViewById(R.id.title);
        // Any other group type leaves the layout's default title in place.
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
        
        // キャンセルボタン
        mBtnCancel = (Button)findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // キャンセルされた場合は何もせずに戻る
            	setResult(RESULT_CANCELED);
            	finish();
            }
        });
        
        // 決定ボタン
        mBtnDecision = (Button)findViewById(R.id.btn_decision);
        mBtnDecision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// mChild already holds every toggle made on this screen, so it is returned as it
				// stands.
				Intent intent = new Intent();
				intent.putExtra(EXTRA_CHILD, mChild);
            	setResult(RESULT_OK, intent);
            	finish();
            }
        });
        
        // リスト
        mList = (ListView)findViewById(R.id.list);
        // Reset because the static field may still hold a non-idle state left by an earlier
        // instance, which would stop the first rows from loading thumbnails.
        mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        mAdapter = new ListAdapter(mContext, R.layout.cs_backup_folder_list_row, getItemList(), mGroupType);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
                // Toggles the Item and mChild together and swaps the clicked row's icon directly
                // instead of rebinding the list; an unselected or not-yet-read value (0 or -1)
                // becomes 1.
                Item item = (Item)parent.getItemAtPosition(position);
                ImageView check = (ImageView)view.findViewWithTag("check");
                if (item.selected == 1) {
                	item.selected = 0;
                	setSelected(item.id, 0);
                    check.setImageResource(R.drawable.chk_off_normal);
                } else {
                	item.selected = 1;
                	setSelected(item.id, 1);
                    check.setImageResource(R.drawable.chk_on_normal);
                }
			}
        });
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Each time scrolling stops, a new runnable is posted; after 2 s it rebinds the
				// visible rows, and because the state is then idle getView starts the downloads it
				// skipped while scrolling.
				mScrollState = scrollState;
				if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
	                mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mAdapter.notifyDataSetChanged();
						}
	                }, THUMBNAIL_RELOAD_DELAY);
                }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
        });
    }

    /**
     * Any group type other than 3, 4 or 5 leaves the list null.
     */
    private List<Item> getItemList() {
    	List<Item> itemList = null;
        switch (mGroupType) {
        case 3:
        	itemList = getImageItemList();
            break;
            
        case 4:
        	itemList = getAudioItemList();
            break;
            
        case 5:
        	itemList = getVideoItemList();
            break;
        }
    	return itemList;
    }
    
    private List<Item> getAudioItemList() {
        List<Item> itemList = new ArrayList<Item>();
        Cursor cursor = null;
        try {
            // getMediaCursor returns the same column layout for every type; the loaders read only
            // column 0 (id), 4 (display name) and 6 (path or artist).
            cursor = getMediaCursor(mGroupType);

            if (cursor.moveToFirst()) {
                do {
                	// アーティスト名
                    String artist = cursor.getString(6);

                    // Exact, case-sensitive comparison; a row with a null artist never matches.
                    if (mFolderArtistName.equals(artist)) {
	                    Item item = new Item();
	                    // ＩＤ
	                    item.id = cursor.getString(0);
	                    // グループタイプ
	                    item.groupType = mGroupType;
	                    // 表示情報
	                    item.text = cursor.getString(4);
	                    itemList.add(item);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        	Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return itemList;
    }

    private List<Item> getImageItemList() {
        List<Item> itemList = new ArrayList<Item>();
        Cursor cursor = null;
        try {
            cursor = getMediaCursor(mGroupType);

            if (cursor.moveToFirst()) {
                do {
                	// 画像のパス
                    String filePath = cursor.getString(6);
                    File file = new File(filePath);

                    // Matches on the direct parent only: for "/sdcard/DCIM/a.jpg" the parent is
                    // "/sdcard/DCIM", so files in a subfolder such as "/sdcard/DCIM/x/b.jpg" are
                    // not listed.
                    if (mFolderArtistName.equals(file.getParentFile().getAbsolutePath())) {
	                    Item item = new Item();
	                    // ＩＤ
	                    item.id = cursor.getString(0);
	                    // グループタイプ
	                    item.groupType = mGroupType;
	                    // グループタイプ別のパス
	                    item.filePath = cursor.getString(6);
	                    // 表示情報
	                    item.text = cursor.getString(4);
	                    itemList.add(item);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        	Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return itemList;
    }

    /**
     * Linear search of mChild's list by id; an id that is not there counts as unselected (0).
     */
    private int getSelected(String id) {
    	for (CsBackupSelectionDialogActivity.SelectionGrandChild grandChild : mChild.childList) {
    		if (grandChild._id.equals(id)) {
    			return grandChild.selected;
    		}
    	}
    	return 0;
    }

    /**
     * Updates every entry with a matching id rather than stopping at the first; an unknown id
     * changes nothing.
     */
    private void setSelected(String id, int selected) {
    	for (CsBackupSelectionDialogActivity.SelectionGrandChild grandChild : mChild.childList) {
    		if (grandChild._id.equals(id)) {
    			grandChild.selected = selected;
    		}
    	}
    }
    private List<Item> getVideoItemList() {
        List<Item> itemList = new ArrayList<Item>();
        Cursor cursor = null;
        try {
            cursor = getMediaCursor(mGroupType);

            if (cursor.moveToFirst()) {
                do {
                	// 動画のパス
                    String filePath = cursor.getString(6);
                    File file = new File(filePath);

                    if (mFolderArtistName.equals(file.getParentFile().getAbsolutePath())) {
	                    Item item = new Item();
	                    // ＩＤ
	                    item.id = cursor.getString(0);
	                    // グループタイプ
	                    item.groupType = mGroupType;
	                    // グループタイプ別のパス
	                    item.filePath = cursor.getString(6);
	                    // 表示情報
	                    item.text = cursor.getString(4);
	                    itemList.add(item);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        	Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return itemList;
    }
    
    /**
     * カーソルを返す
     * @param dataGroupType グループタイプ
     * @return 該当しないグループタイプの場合は null
     */
    public Cursor getMediaCursor(int dataGroupType) {
        // Every branch selects nine columns in the same order: 0 _ID, 1 the group type as a
        // literal, 2 literal 2, 3 selected flag, 4 display name, 5 literal 0, 6 path or artist, 7
        // empty string, 8 size, limited to mBackupId and ordered by _ID. An unmatched type returns
        // null; the caller must close the cursor.
        Cursor ret = null;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        switch(dataGroupType){
        case 3:
            ret =
            db.rawQuery(
                    "SELECT " + BackupImageColumns._ID.name +
                    ", 3" +
                    ", 2" +
                    ", " + BackupImageColumns.SELECTED_FLAG.name +
                    ", " + BackupImageColumns.DISPLAY_NAME.name +
                    ", 0, " + // 画像は今の所サブ種別無し
                    BackupImageColumns.IMAGE_PATH.name +
                    ", '', " +
                    BackupImageColumns.SIZE.name +
                    " FROM t_backup_image" +
                    " WHERE " + BackupImageColumns.BACKUP_ID.name +
                    	" = " + mBackupId +
                    " " +
                    " ORDER BY " + BackupImageColumns._ID.name
                    , null);
            break;
        case 4:
            ret =
            db.rawQuery(
                    "SELECT " + BackupAudioColumns._ID.name +
                    ", 4" +
                    ", 2" +
                    ", " + BackupAudioColumns.SELECTED_FLAG.name +
                    ", " + BackupAudioColumns.DISPLAY_NAME.name +
                    ", 0, " + // オーディオは種別無し
                    BackupAudioColumns.ARTIST.name +
                    ", '', " +
                    BackupAudioColumns.SIZE.name +
                    " FROM t_backup_audio" +
                    " WHERE " + BackupAudioColumns.BACKUP_ID.name +
                    	" = " + mBackupId +
                    " " +
                    " ORDER BY " + BackupAudioColumns._ID.name
                    , null);
            break;
        case 5:
            ret =
            db.rawQuery(
                    "SELECT " + BackupVideoColumns._ID.name +
                    ", 5" +
                    ", 2" +
                    ", " + BackupVideoColumns.SELECTED_FLAG.name +
                    ", " + BackupVideoColumns.DISPLAY_NAME.name +
                    ", 0, " + // ビデオは種別無し
                    BackupVideoColumns.VIDEO_PATH.name +
                    ", '', " +
                    BackupVideoColumns.SIZE.name +
                    " FROM t_backup_video" +
                    " WHERE " + BackupVideoColumns.BACKUP_ID.name +
                    	" = " + mBackupId +
                    " " +
                    " ORDER BY " + BackupVideoColumns._ID.name
                    , null);
            break;
        }
        return ret;
    }
    
    class ListAdapter extends ArrayAdapter<Item> {

    	private LayoutInflater mInflater;
    	private List<Item> mItemList;
    	private int mResId;
    	private int mGroupType;
    	private ThumbnailLoader mThumbnailLoader;
    	
		@SuppressWarnings("deprecation")
		public ListAdapter(Context context, int textViewResourceId, List<Item> objects, int groupType) {
    		super(context, textViewResourceId, objects);
    		mItemList = objects;
    		// The inflater is wrapped in JSDialogTheme so that the rows take the dialog theme.
    		mInflater = LayoutInflater.from(new ContextThemeWrapper(context, R.style.JSDialogTheme));
    		mResId = textViewResourceId;
    		mGroupType = groupType;

    		// The last argument is true only for the image group type.
    		mThumbnailLoader = new ThumbnailLoader(context.getContentResolver()
					, context.getResources(), R.drawable.ico_image
					, (mGroupType == 3));
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so each branch below must set the check icon and thumbnail
            // visibility again, or a reused row would show another entry's state.
            if (convertView == null) {
            	convertView = mInflater.inflate(mResId, null);
            }
            
            Item item = mItemList.get(position);

            TextView text = (TextView)convertView.findViewWithTag("text");
            ImageView thumb = (ImageView)convertView.findViewWithTag("thumbnail");
            ImageView defThumb = (ImageView)convertView.findViewWithTag("def_thumbnail");
            ImageView check = (ImageView)convertView.findViewWithTag("check");
            
            // テキスト
            text.setText(item.text);
            
            // 選択状態
			if (item.selected == -1) {
				item.selected = getSelected(item.id);
			}
            if (item.selected == 1) {
                check.setImageResource(R.drawable.chk_on_normal);
            } else {
                check.setImageResource(R.drawable.chk_off_normal);
            }
            // サムネイル
            switch (item.groupType) {
            case 3:
                defThumb.setImageResource(R.drawable.ico_image);
                // The real thumbnail is hidden and the default icon shown first; the download
                // starts only when the list is idle, so rows bound during a fling show the default
                // icon until the delayed refresh.
                thumb.setVisibility(View.GONE);
                if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                	mThumbnailLoader.download(item.filePath, thumb, defThumb);
                }
	            break;
	            
            case 4:
                // Audio and video rows never load a thumbnail, only a fixed icon.
                thumb.setVisibility(View.GONE);
                defThumb.setImageResource(R.drawable.ico_audio);
	            break;
	            
            case 5:
                thumb.setVisibility(View.GONE);
                defThumb.setImageResource(R.drawable.ico_video);
	            break;
            }
			
			return convertView;
		}
    }
}
