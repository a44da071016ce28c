/*
 * Lets the user choose what goes into one backup set, named by the backup_id extra, and shows the
 * total size of the chosen rows. On each resume it reads the set's storage type from t_backup and
 * builds one header row and one child cursor per data group. The headers go to
 * ExpandableBackupSelectionAdapter, and the merged child rows are kept in mCursor so the selected
 * sizes can be summed. Any change the adapter reports recomputes that sum. Confirming opens
 * BackupConfirmActivity only when some entry type has a selected row, and a RESULT_OK from it is
 * passed back before this screen closes.
 */
package jp.co.milarix.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.columns.BackupColumns;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.CountSizeHelper;
import jp.co.milarix.backup.util.ResourceHelper;

/**
 * バックアップ対象選択
 */
public class BackupSelectionActivity extends AbstractActivity {
	private static final String TAG = BackupSelectionActivity.class.getSimpleName();

    /**
     * Request code for BackupConfirmActivity; onActivityResult reacts only to this code together
     * with RESULT_OK.
     */
    private static final int REQUEST_CONFIRM_BACKUP = 1;

    /**
     * Id passed to showDialog when nothing is selected; onCreateDialog builds the matching alert
     * for it.
     */
    private static final int DIALOG_NOT_SELECTED = 0;

	// 選択中のバックアップID
    private Long mBackupId = null;

    /**
     * Merge of the per-group child cursors; rebuilt in each onResume, closed in onPause and
     * re-read by calculateSum.
     */
    private MergeCursor mCursor;

    // サマリ表示
    private TextView mTxtSum;
    // リザルト
    private long mTotalSize;
    /**
     * Read from t_backup in loadBackup; loadTargetFiles uses it to drop the media groups, so
     * loadBackup must run first.
     */
    private int mStorageType;

    // 「設定」ボタン
    private Button mBtnConfirm;

    // 「キャンセル」ボタン
    private Button mBtnCancelBackup;

    private ResourceHelper mResourceHelper;

    // DB
    private BackupDbOpenHelper mDbHelper = BackupDbOpenHelper.getInstance("internal");

    /** クリックリスナの定義 */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			// ターゲットの画面IDを変数に格納
			final int id = v.getId();

			switch (id) {

			// 「了解」ボタン
			case R.id.btnConfirm:

				// 確認画面へ遷移する
				v.post(new Runnable() {
					// Runs on a later pass of the UI thread's queue rather than inside the click
					// callback itself.
					@Override
					public void run() {
						// バックアップ対象が選択されているかをチェック
						if (checkSelection()) {
				    		// Reached only when checkSelection found a selected row; the id set in
				    		// onResume travels as the backup_id extra, and the answer returns
				    		// through onActivityResult.
				    		Intent intent = new Intent(BackupSelectionActivity.this, BackupConfirmActivity.class);
				    		intent.putExtra("backup_id", mBackupId);
				    		startActivityForResult(intent, REQUEST_CONFIRM_BACKUP);
						}
					}
				});
				break;

			// バックアップキャンセルボタン
			case R.id.btnCancelBackup:
				finish();
				break;

			default:
				// Any other view id throws, so a new button wired to this listener needs its own
				// case.
				throw new RuntimeException("id is not found. [" + id+ "]");
			}
		}
	};

	/**
	 * Created on the UI thread, so posted work runs there; used to expand the first group after
	 * the list is filled.
	 */
	private final Handler mHandler = new Handler();
	
	/** アクティビティ初期化 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	mResourceHelper = new ResourceHelper(this);
    	
		setContentView(R.layout.backup_selection);
		
		mTxtSum = (TextView) findViewById(R.id.sum);
		// 「了解」ボタン
		mBtnConfirm = (Button) findViewById(R.id.btnConfirm);
		mBtnConfirm.setOnClickListener(mOnClickListener);
		// 「バックアップキャンセル」ボタン
		mBtnCancelBackup =  (Button) findViewById(R.id.btnCancelBackup);
		mBtnCancelBackup.setOnClickListener(mOnClickListener);
		
		// With default_setting true, the screen tries to go straight on to confirmation. The work
		// is posted rather than run here because it needs mBackupId, which onResume sets, not
		// onCreate.
		if (getIntent().getBooleanExtra("default_setting", false)) {
    		Handler handler = new Handler();
    		handler.post(new Runnable() {
				@Override
				public void run() {
					// バックアップ対象が選択されているかをチェック
					if (BackupSelectionActivity.this.checkSelection()) {
					    // Same flow as the confirm button: if nothing is selected, the
					    // not-selected dialog shows and the user stays on this screen.
					    Intent intent = new Intent(BackupSelectionActivity.this, BackupConfirmActivity.class);
						intent.putExtra("backup_id", mBackupId);
						startActivityForResult(intent, REQUEST_CONFIRM_BACKUP);
					}
				}
			});
		}
	}
    
    @Override
    protected void onResume(){
    	// Everything is reloaded on each resume, because onPause closes mCursor.
    	super.onResume();
    	
    	Log.d(TAG, "onResume");
        // backup id
        Bundle extras = getIntent().getExtras();
        // backup_id is required; without extras the screen cannot load anything, so it throws.
        if (extras == null) {
            throw new RuntimeException("extras is null");
        }
        
        mBackupId = extras.getLong("backup_id");
        if (mBackupId == null) {
            throw new RuntimeException("backup id is null.");
        }
        
        // バックアップ情報をロードする
    	loadBackupSet();
    }
    
    
    @Override
    protected void onPause() {
    	// Only the child merge cursor is closed here; the next onResume builds a new one.
    	if(mCursor != null){
    		mCursor.close();
    	}
    	super.onPause();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	Log.d(TAG, "onActivityResult:" + resultCode);
    	// Any other result leaves this screen open so the selection can still be changed.
    	if (resultCode == Activity.RESULT_OK) {
	    	switch (requestCode) {
	    		case REQUEST_CONFIRM_BACKUP:
	    	        Log.d(TAG, "onActivityResult:finish");
	    	        
	                // 前画面側に設定完了を通知する
	                setResult(Activity.RESULT_OK);
	                
	                // この画面を閉じる
	    	        finish();
	    			break;
	    	}
    	}
    	return;
    }
    
    @Override
    protected Dialog onCreateDialog(int id){
    	Dialog dialog;
    	switch(id){
    	// A plain message with an OK button that only dismisses it.
    	case DIALOG_NOT_SELECTED:
    		dialog = new AlertDialog.Builder(this)
    		.setMessage(R.string.message_not_selected)
    		.setPositiveButton(android.R.string.ok, null)
    		.create();
    		break;
    	default:
    		dialog = super.onCreateDialog(id);
    	}
    	return dialog;
    }
    
    /**
     * バックアップ情報をロードする
     */
    private void loadBackupSet() {
    	
    	// Order matters: loadBackup sets mStorageType before loadTargetFiles reads it, and
    	// loadTargetFiles fills mTotalSize before setSum shows it. An exception is only logged, so
    	// whatever loaded before the failure stays on screen.
    	try{
    		SQLiteDatabase db = mDbHelper.getReadableDatabase();
        	
        	// バックアップ情報
        	loadBackup(db);
            
            // ファイル一覧をテーブルから取得する
            loadTargetFiles(db);
            
            // サマリ表示
            setSum();
    	}catch(Exception ex){
            Log.e(TAG, ex.toString());
    	}
    }
  
    /**
     * バックアップ対象が選択されているかをチェックする
     * @return いずれかが選択されていればtrue
     */
    private boolean checkSelection(){
    	// 選択件数のカウントを取得する
    	boolean accept = false;
    	// Tries each listed entry type in order and stops at the first whose selected count is
    	// above zero; the dialog appears only when every count is zero.
    	CountSizeHelper csh = new CountSizeHelper(this);
    	int[] entryTypes = {2, 4, 64, 8, 16, 32};
    	for(int entryType : entryTypes){
            if(csh.getSelectionCount(mBackupId, entryType) > 0){
            	accept = true;
            	break;
            }
    	}
    	
    	if(accept == false){
    		showDialog(DIALOG_NOT_SELECTED);
    	}
    	return accept;
    }
    
    protected void loadBackup(SQLiteDatabase db) {
    	Cursor cursor = null;
    	try{
	        // Looks up the row for mBackupId; by the projection order, column index 1 of the
	        // result is STORAGE_TYPE.
	        cursor = db.query("t_backup", new String[]{
	            BackupColumns._ID.name,
	            BackupColumns.STORAGE_TYPE.name,
	            BackupColumns.BAKCKUP_TYPE.name
	        }, BackupColumns._ID.name + " = ?", new String[]{
	            Long.toString(mBackupId)
	        }, null, null, null);
	        
	        // A missing backup row throws, and the finally block still closes the cursor.
	        if (! cursor.moveToFirst()) {
	            throw new RuntimeException("backup info not found. [" + mBackupId + "]");
	        }
	        
	        TextView tv = (TextView)findViewById(R.id.txtStorageTypeName);
	        tv.setText(mResourceHelper.getStorageTypeName(cursor.getInt(1)));
	        mStorageType = cursor.getInt(1);
    	}finally{
    		if(cursor != null){
    			cursor.close();
    		}
    	}
    }
    
    protected void loadTargetFiles(SQLiteDatabase db) {
		// ヘッダ(グループ)カーソル
    	String[] headerColumns = new String[]{
            "_id",
            "group_type",
            "row_type",
            "selected",
            "display_name",
            "resultFlag",
            "etc1",
            "etc2",
            "size"
    	};
    	// 本体アプリデータ
        MatrixCursor curHeaderSystemApp = new MatrixCursor(headerColumns);
        // Each group header is a one-row MatrixCursor: _id 1, group_type naming the group,
        // row_type 1 marking it as a header, selected 0, the label and size -1. calculateSum
        // relies on row_type 1 to skip headers.
        curHeaderSystemApp.addRow(new Object[]{
    		1,
    		1,
    		1,
    		0,
    		getString(R.string.label_system_app_data),
    		0,
    		null,
    		null,
    		-1,
        });
    	// ユーザアプリデータ
        MatrixCursor curHeaderUserAppData = new MatrixCursor(headerColumns);
        curHeaderUserAppData.addRow(new Object[]{
    		1,
    		6,
    		1,
    		0,
    		getString(R.string.label_user_app_data),
    		0,
    		null,
    		null,
    		-1,
        });
    	// 画像
    	MatrixCursor curHeaderImage = new MatrixCursor(headerColumns);
    	curHeaderImage.addRow(new Object[]{
    		1,
    		3,
    		1,
    		0,
    		getString(R.string.label_image_data),
    		0,
    		null,
    		null,
    		-1,
    	});
    	// 音声
    	MatrixCursor curHeaderAudio = new MatrixCursor(headerColumns);
    	curHeaderAudio.addRow(new Object[]{
    		1,
    		4,
    		1,
    		0,
    		getString(R.string.label_audio_data),
    		0,
    		null,
    		null,
    		-1,
    	});
    	// 映像
    	MatrixCursor curHeaderVideo = new MatrixCursor(headerColumns);
    	curHeaderVideo.addRow(new Object[]{
    		1,
    		5,
    		1,
    		0,
    		getString(R.string.label_video_data),
    		0,
    		null,
    		null,
    		-1,
    	});
    	
    	// データの取得	
    	HashMap<Integer, Cursor> childCursorsByGroupType = new HashMap<Integer, Cursor>();
    	
    	// 本体アプリデータ
        Cursor curDataSystemApp = ExpandableBackupSelectionAdapter.queryChildren(db, mBackupId, 1);
    	// Child rows for each group come from queryChildren and are keyed by group type, so groups
    	// can be dropped by key later.
    	childCursorsByGroupType.put(1, curDataSystemApp);
    	
    	// ユーザアプリデータ
    	Cursor curDataUserAppData = ExpandableBackupSelectionAdapter.queryChildren(db, mBackupId, 6);
    	// カーソルが0の場合、ヘッダは表示しない。
    	if(curDataUserAppData.getCount() <= 0){
    		curHeaderUserAppData.close();
        	curHeaderUserAppData = null;
        	curDataUserAppData.close();
        	curDataUserAppData = null;
    	}
        	
    	// 画像
    	Cursor curDataImage = ExpandableBackupSelectionAdapter.queryChildren(db, mBackupId, 3);
    	childCursorsByGroupType.put(3, curDataImage);
    	
    	// 音声
    	Cursor curDataAudio = ExpandableBackupSelectionAdapter.queryChildren(db, mBackupId, 4);
    	childCursorsByGroupType.put(4, curDataAudio);
    	
    	// 映像
    	Cursor curDataVideo = ExpandableBackupSelectionAdapter.queryChildren(db, mBackupId, 5);
    	childCursorsByGroupType.put(5, curDataVideo);
    	
    	// Base header order is system app data, image, audio, video. User app data, when present,
    	// goes right after system app data, giving group types 1, 6, 3, 4, 5.
    	ArrayList<Cursor> headerCursors = new ArrayList<Cursor>(Arrays.asList(new Cursor[]{
			curHeaderSystemApp,
			curHeaderImage,
			curHeaderAudio,
			curHeaderVideo,
    	}));
    	if(curDataUserAppData != null){
    		childCursorsByGroupType.put(6, curDataUserAppData);
    		headerCursors.add(headerCursors.indexOf(curHeaderSystemApp)+1, curHeaderUserAppData);
    	}

    	// 保存メディアの種類によっては、画像・音声・映像を表示しない
    	switch(mStorageType){
    	// For storage types 4, 5 and 7, the image, audio and video groups (3, 4, 5) are removed
    	// from both the header list and the child map, and their child cursors are closed.
    	case 4:
    	case 5:
    	case 7:
    		headerCursors.remove(curHeaderImage);
    		childCursorsByGroupType.remove(3);
    		curDataImage.close();
    		headerCursors.remove(curHeaderAudio);
    		childCursorsByGroupType.remove(4);
    		curDataAudio.close();
    		headerCursors.remove(curHeaderVideo);
    		childCursorsByGroupType.remove(5);
    		curDataVideo.close();
    		break;
    	default:
    		break;
    	}
        
        // 子カーソルを合成する
        mCursor = new MergeCursor(childCursorsByGroupType.values().toArray(new Cursor[0]));
        
        // calculateSum needs mCursor, so it runs after the merge. The HashMap gives no fixed order
        // for the merged rows, but a sum does not depend on order.
        mTotalSize = calculateSum();
        ExpandableBackupSelectionAdapter adapter = new ExpandableBackupSelectionAdapter(
        		getApplicationContext(),
        		new MergeCursor(headerCursors.toArray(new Cursor[0])),
        		getLayoutInflater(),
        		mStorageType,
        		mBackupId);
        // Each reported change recomputes the total from fresh data and refreshes the summary;
        // calculateSum resets mTotalSize itself.
        adapter.registerDataSetObserver(new DataSetObserver(){
        	@Override
        	public void onChanged(){
        		// ここで呼び出される場合は、ゼロクリアの必要がある。
        		calculateSum();
        		setSum();
        	}
        });
        
    	final ExpandableListView lv = (ExpandableListView) findViewById(R.id.list);
    	lv.setAdapter(adapter);
    	// 子ビューをクリックすればリスト選択をチェック
    	lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Tapping anywhere on a child row flips its checkbox unless the checkbox is
				// disabled; returning true consumes the click.
				CheckBox selection = (CheckBox)v.findViewById(R.id.selection);
				if(selection.isEnabled()){
					selection.setChecked(!selection.isChecked());
				}
				return true;
			}
		});
    	
    	// UIは非同期
    	mHandler.post(new Runnable(){
    		@Override
    		public void run(){
    			// Position 0 is always the system app data header, since it heads headerCursors.
    			lv.expandGroup(0);
    		}
    	});
    }
    
    /**
     * 選択されているデータの合計サイズを計算する
     * @return 合計サイズ
     */
    private long calculateSum(){
    	
		CountSizeHelper csh = new CountSizeHelper(this);
		mTotalSize = 0;
		// Holds mCursor's lock while refreshing and walking it: requery picks up the current
		// selected flags, and moveToPosition(-1) restarts before the first row.
		synchronized(mCursor){
	    	mCursor.requery();
			mCursor.moveToPosition(-1);
			while(mCursor.moveToNext()){
				// Columns are read by position in the header layout (1 group_type, 2 row_type, 3
				// selected, 7 etc2, 8 size), so the child queries must return that same column
				// order.
				int groupType = mCursor.getInt(1);
				int rowType = mCursor.getInt(2);
				boolean isSelected = mCursor.getInt(3) == 1;
				long size = mCursor.getLong(8);
				
				// ヘッダーを除外し、選択されているデータのみを対象とする。
				if(rowType != 1 && isSelected == true){
					if(groupType == 1){
						// システムアプリデータは、データ種別と件数からサイズを算出
						int dataType = mCursor.getInt(7);
						// For system app data, column 8 holds a count and column 7 a data type,
						// which CountSizeHelper turns into bytes.
						size = csh.calculateSystemAppDataSize(dataType, (int)size);
					}else if(groupType == 6){
						// ユーザアプリデータは、1件あたり固定サイズで算出
						size = ((int)size) * 128;
					}
					
					// For example, a selected user app data row with 10 in its size column adds 10
					// × 128 = 1280. Header rows and unselected rows add nothing.
					mTotalSize += size;
				}
			}
		}
		return mTotalSize;
    }
    
    /**
     * Shows mTotalSize formatted by AppUtil; it must be called after the total is computed.
     */
    private void setSum(){
        // サマリ表示
        mTxtSum.setText(AppUtil.formatFileSize(mTotalSize));
    }
}
