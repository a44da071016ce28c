/*
 * Binds backup selection rows from a cursor to row views and writes checkbox changes back to the
 * backup database. Rows whose third column is 1 are group headers: they get header styling, and
 * their checkbox state lives only in headerSelectedMap. Other rows show an icon, a size or a count
 * according to their group type. A checkbox change runs updateGroup or updateRow in a background
 * AsyncTask against the table chosen by getTableName. It then messages mRowUpdatedHandler, which
 * requeries the adapter's cursor so rows re-bind with the stored flags.
 */
package jp.co.milarix.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.milarix.backup.columns.BackupStandardAppDataColumns;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.AppIconUtils;
import jp.co.milarix.style.DrawStyle;
import jp.co.milarix.style.DrawStyleUtil;
import jp.co.milarix.util.SoftCache;

/**
 * ファイル選択
 */
public class BackupSelectionAdapter extends CursorAdapter {
	
	public static final String TAG = BackupSelectionAdapter.class.getSimpleName();

	// DB
	private BackupDbOpenHelper mDbHelper =
			BackupDbOpenHelper.getInstance("internal");

    /**
     * Opened writable in the constructor and written from AsyncTask background threads by the
     * update methods.
     */
    private SQLiteDatabase db;
    /**
     * Header checkbox state per group type, kept in memory only. It is synchronized because
     * bindView writes it on the UI thread and the tasks write it from background threads.
     */
    private final Map<Integer, Boolean> headerSelectedMap =
            Collections.synchronizedMap(new HashMap<Integer, Boolean>());
	
    private Context context;

    // インフレータ
    private LayoutInflater mInflater;

    // 画面スタイル
    private DrawStyle mStyle;

    // 背景色
    private int mBackgroundColor;
    
    private final int mStorageType;
    
    /**
     * リスト項目が更新されたことを画面に反映する
     */
    private final Handler mRowUpdatedHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		// 0 means the update ran, so the cursor is requeried and checkboxes show the stored
    		// flags. Any other code (1 or 2 from the task) is only logged. The handler delivers on
    		// the thread that built the adapter.
    		if (msg.what == 0) {
    			// リロードする
    			BackupSelectionAdapter.this.getCursor().requery();
    			
    		} else {
    			// エラー
    			Log.e(TAG, "error occured.");
    		}
    	}
    };
    
    /**
     * アプリアイコンキャッシュ(パッケージ名指定)
     */
    private final SoftCache<String, Drawable> mAppIconCache
    = new SoftCache<String, Drawable>(){

        @Override
        protected Drawable load(Context context, String uri) {

            // A null package name gives no icon, so the image view stays hidden.
            return uri == null ? null : AppIconUtils.getAppIcon(context, uri);
        }
    };

    /**
     * イメージキャッシュ(パス指定)
     */
    private final SoftCache<String, Drawable> mImageCache
    = new SoftCache<String, Drawable>(){

        @Override
        protected Drawable load(Context context, String uri) {

            // A null path or an unreadable file gives no drawable, so the row keeps its image
            // hidden.
            if(uri == null ){
                return null;
            }
            File src = new File(uri);
            if(! src.canRead() ){
                return null;
            }
            return AppIconUtils.resizeFromPath(context, uri);
        }
    };

    /** コンストラクタ */
    public BackupSelectionAdapter(Context context, Cursor c,
            LayoutInflater inflater,
            int storageType) {
        super(context, c);

        this.context = context;
        
        // One writable handle per adapter, shared by updateRow and updateGroup.
        this.db = mDbHelper.getWritableDatabase();

        // インフレータ
        mInflater = inflater;
        
        mStyle = DrawStyleUtil.getCurrentStyle(context);
        
		mBackgroundColor = DrawStyleUtil.getCurrentStyle(this.context).backgroundColor;
		
		this.mStorageType = storageType;
    }

	/** ビュー結合関数の定義 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		int mErrorTextColor = mStyle.errorColor;
		int mNormalTextColor = mStyle.textColor;
		
		// ビューのアイコン指定
		View viewSpacer = view.findViewById(R.id.spacer);
		ImageView imgImage = (ImageView)view.findViewById(R.id.image);
		CheckBox chkSelection = (CheckBox)view.findViewById(R.id.selection);
		TextView txtTitle = (TextView)view.findViewById(R.id.title);
		TextView txtSize = (TextView)view.findViewById(R.id.size);
		
		// Column positions: 0 _id, 1 group_type, 2 row type (1 = header), 3 selected, 4 display
		// name, 5 error flag, 6 package name or file path, 8 size or count.
		int id = cursor.getInt(0);
		int groupType = cursor.getInt(1);
		int dataType = cursor.getInt(2);
		boolean isError = cursor.getInt(5) != 0;
		// 表示名
		String title = cursor.getString(4).trim();
		txtTitle.setText(title);
		
		// Header rows hide spacer, size and image, and always have an enabled checkbox.
		if(dataType == 1){
			
			view.setBackgroundColor(mStyle.titleHeaderBackColor);
			txtTitle.setTextColor(mStyle.titleHeaderTextColor);
			
			viewSpacer.setVisibility(View.GONE);
			txtSize.setVisibility(View.GONE);
			imgImage.setVisibility(View.GONE);
			chkSelection.setEnabled(true);
			txtSize.setText(null);
		}else{
			view.setBackgroundColor(mBackgroundColor);
			txtTitle.setTextColor(mStyle.textColor);
			
			viewSpacer.setVisibility(View.VISIBLE);
			txtSize.setVisibility(View.VISIBLE);
	
			// 表示
			switch(groupType){
			// App rows show the cached icon for the package in column 6 and the byte size from
			// column 8.
			case 2:
				// アプリ
	            imgImage.setVisibility(View.GONE);
				Drawable dr = null;
				String packageName = cursor.getString(6);
				
				dr = mAppIconCache.get(context, packageName);
				if(dr != null) {
					imgImage.setVisibility(View.VISIBLE);
					imgImage.setImageDrawable(dr);
				}
				chkSelection.setEnabled(true);
				txtSize.setTextColor(mNormalTextColor);
				txtSize.setText(context.getString(R.string.format_row_size, AppUtil.formatFileSize(cursor.getLong(8))));
				break;
			case 3:
				// 画像
				imgImage.setVisibility(View.GONE);
				String path = cursor.getString(6);
				
				dr = mImageCache.get(context, path);
				if(dr != null) {
					imgImage.setImageDrawable(dr);
					imgImage.setVisibility(View.VISIBLE);
				}
				chkSelection.setEnabled(true);
				txtSize.setTextColor(mNormalTextColor);
				txtSize.setText(context.getString(R.string.format_row_size, AppUtil.formatFileSize(cursor.getLong(8))));
				break;
			case 4:
			case 5:
				// 音声, 映像
	            imgImage.setVisibility(View.GONE);
				chkSelection.setEnabled(true);
				txtSize.setTextColor(mNormalTextColor);
				txtSize.setText(context.getString(R.string.format_row_size, AppUtil.formatFileSize(cursor.getLong(8))));
				break;
			case 1:
				// システムアプリデータ
	            imgImage.setVisibility(View.GONE);
				// Rows flagged with an error get a disabled checkbox and a "cannot get" label
				// instead of a count; updateGroup likewise skips them.
				if(isError){
					chkSelection.setEnabled(false);
					txtSize.setTextColor(mErrorTextColor);
					txtSize.setText(R.string.label_cannot_get);
				}else{
					chkSelection.setEnabled(true);
					txtSize.setTextColor(mNormalTextColor);
					// Column 8 is shown as a count here, not as bytes.
					txtSize.setText(context.getString(R.string.format_row_count,
	            			cursor.getInt(8)));
				}
				break;
			case 6:
				// ユーザアプリデータ
	            imgImage.setVisibility(View.GONE);
				chkSelection.setEnabled(true);
				txtSize.setTextColor(mNormalTextColor);
				txtSize.setText(context.getString(R.string.format_row_count,
            			cursor.getInt(8)));
				break;
			default:
				// Group types outside 1 to 6 throw, the same as getTableName.
				throw new RuntimeException("invalid group type");
			}
		}
		// リスナをクリア。
		chkSelection.setOnCheckedChangeListener(null);
		// The old listener was removed above, so setChecked on a recycled view does not fire a
		// database write for the row it showed before.
		if(dataType == 1){
			Boolean selected = headerSelectedMap.get(groupType);
			if(selected == null){
				// On a header's first bind the group defaults to unchecked, and that default is
				// recorded.
				headerSelectedMap.put(groupType, false);
				selected = false;
			}
			chkSelection.setChecked(selected);
		}else{
			chkSelection.setChecked(
					cursor.getInt(3) == 1);
		}
		// トリガ
		chkSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean myChecked) {
				// 値の変更を実行し、結果をハンドルにより通知する
				new AsyncTask<Void, Void, Void>() {
					
					@Override
					protected Void doInBackground(Void... params) {
						try {
							int ret;
							// A header writes the whole group and records its state. A child
							// writes one row; unchecking a child clears its header's state, but
							// checking one does not set it.
							if(dataType == 1){
								ret = updateGroup(groupType, myChecked);
								headerSelectedMap.put(groupType, myChecked);
							}else{
								ret = updateRow(groupType, id, myChecked);
								if(myChecked == false){
									headerSelectedMap.put(groupType, false);
								}
							}
							
							// ハンドルを呼び出す
							if (ret > -1) {
								// db.update returns the number of rows changed, so any normal
								// result sends 0 and triggers a requery; an exception sends 2,
								// which is only logged.
								mRowUpdatedHandler.sendEmptyMessage(0);
								
							} else {
								mRowUpdatedHandler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							mRowUpdatedHandler.sendEmptyMessage(2);
						}
						 
						return null;
					}
				}.execute();
			}
		});
	}
	
	/**
	 * 行をアップデートする
	 */
	protected int updateRow(int groupType, long id, boolean selected) {

		// チェックボックスの状態を更新する
		String tableName = getTableName(groupType);
		
		ContentValues cv = new ContentValues();
		cv.put(
				"selected_flag",
				selected ? 1 : 0);
		
		// Changes only the row with this _id in the group's table, setting selected_flag to 1 or
		// 0.
		return db.update(tableName, cv,
				"_id = ?",
				new String[]{
					Long.toString(id)
				});
	}
	
	/**
	 * すべての行をアップデートする
	 */
	protected int updateGroup(int groupType, boolean selected) {

		// チェックボックスの状態を更新する
		String tableName = getTableName(groupType);
		
		ContentValues cv = new ContentValues();
		cv.put(
				"selected_flag",
				selected ? 1 : 0);
		
		String where = null;
		ArrayList<String> args = new ArrayList<String>();
		
		// For system app data, only rows whose result flag is 0 are updated. Other groups pass a
		// null where clause and no arguments, which updates every row in the table.
		if(groupType == 1){
			where = BackupStandardAppDataColumns.RESULT_FLAG.name + " = ?";
			// 実行結果が0(エラーなし)のもののみアップデート対象とする。
			args.add(Integer.toString(0));
		}
		
		return db.update(tableName, cv, where, args.toArray(new String[0]));
	}
	
	private String getTableName(int groupType){
		String tableName;
		// Maps each group type to its table; an unknown type throws, which the background task
		// reports as code 2.
		switch(groupType){
		case 2:
			tableName = "t_backup_user_application";
			break;
		case 6:
			tableName = "t_backup_user_app_data";
			break;
		case 3:
			tableName = "t_backup_image";
			break;
		case 4:
			tableName = "t_backup_audio";
			break;
		case 5:
			tableName = "t_backup_video";
			break;
		case 1:
			tableName = "t_backup_standard_app_data";
			break;
		default:
			throw new RuntimeException("invalid group type");
		}
		return tableName;
	}

	/** ビュー生成関数の定義 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated without attaching to the parent; the list attaches the view itself.
		return mInflater.inflate(R.layout.backup_selection_row, parent, false);
	}

    /**
     * This override and the three after it only forward to CursorAdapter and add no behaviour.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
    }

    @Override
    protected void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        return super.runQueryOnBackgroundThread(constraint);
    }

}
