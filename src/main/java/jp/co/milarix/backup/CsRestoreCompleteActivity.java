/*
 * Shows the outcome of one restore run, identified by the "uid" extra. onCreate first deletes any
 * stored restore password, then loadBackupResult reads the run's summary row from t_history2 and
 * its detail rows from t_history_detail2 through one readable database. From these it fills a
 * header and a table with one row per detail entry. While building the table it records whether
 * any restored data type is listed in Constants.REBOOT_REQUESTER. The close button and the back
 * key then either show message dialog 39, which finishes on OK, or finish at once. MyEntry3Adapter
 * applies the same per-entry result formatting to inflated row views.
 */
package jp.co.milarix.backup;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import jp.co.milarix.backup.columns.HistoryColumns2;
import jp.co.milarix.backup.columns.HistoryDetailColumns2;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.DeviceUtil;
import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.util.Util;
import jp.co.milarix.backup.ui.activities.custom.BaseCustomModeActivity;

public class CsRestoreCompleteActivity extends BaseCustomModeActivity {
	
	private static final String TAG = CsRestoreCompleteActivity.class.getSimpleName();
	
    /**
     * Helper obtained with the "internal" key when the activity object is constructed; both
     * history tables are read through it.
     */
    private BackupDbOpenHelper mDbHelper = BackupDbOpenHelper.getInstance("internal");
    
    private String mUid;
    
    private Button mBtnClose;
    
    private ResourceHelper mResourceHelper;
    
	private MyEntry3Adapter mAdapter;
	
    private TableLayout mTable;
    
    /**
     * Starts false and becomes true once any detail row's data type is in REBOOT_REQUESTER; it
     * decides whether closing shows the reboot dialog first.
     */
    private boolean mRebootRequested;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        // 保存されている復元パスワードを削除
        SharedPreferences pref = Util.getPref(this);
        // The key is removed only when present; commit writes synchronously, so the password is
        // gone before the result screen is built.
        if (pref.contains("restore_password")) {
        	SharedPreferences.Editor editor = pref.edit();
        	editor.remove("restore_password");
        	editor.commit();
        }

        mResourceHelper = new ResourceHelper(this);

        setContentView(R.layout.cs_restore_complete);

        mBtnClose = (Button) this.findViewById(R.id.btnClose);
        mBtnClose.setOnClickListener(mOnClickListener);

		mAdapter = new MyEntry3Adapter(this, this.getLayoutInflater());
		
        mTable = (TableLayout) findViewById(R.id.lyt_table);        
        
        Bundle extras = this.getIntent().getExtras();
        
        // A missing bundle or uid throws instead of showing an empty screen, because every query
        // below filters by this uid.
        if (extras == null) {
            throw new RuntimeException("extras is null");
        }
        
        mUid = extras.getString("uid");
        
        if (mUid == null) {
            throw new RuntimeException("uid is null.");
        }

        // Runs after setContentView and the view lookups because the loaders write straight into
        // views of this layout.
        loadBackupResult();
    	
    }

	@Override
	protected void onDestroy() {
		
		// 引数に渡したIDのNotificationを削除
		NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Cancels the notification posted under ID 1 each time the activity is destroyed,
		// including a destroy caused by a configuration change.
		nm.cancel(1);

		super.onDestroy();
	}
    
    /**
     * Opens one readable database and hands it to the three loaders in order: the error banner,
     * then the summary header, then the detail table.
     */
    private void loadBackupResult() {
    	
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		
		setErrorText(db);
		
		loadHistory(db, mUid);
		
		loadHistoryDetail(db, mUid);
		
    }
    
    /**
     * If any detail row of this restore has result_flag 1, the completion message is replaced with
     * the "completed with some errors" text. Only whether a match exists is checked; the row
     * contents are ignored.
     */
    private void setErrorText(SQLiteDatabase db) {

    	String selection = HistoryDetailColumns2.UID.name + " = ? AND result_flag=?";
		String[] selectionArgs = {mUid, String.valueOf(1)};

		Cursor cursor = db.query("t_history_detail2",
				null, selection, selectionArgs, null, null, null);
		
		try {
			// When no failing detail row exists, moveToFirst is false and the layout's default
			// completion text stays.
			if (cursor.moveToFirst()) {
				((TextView)this.findViewById(R.id.textView6)).setText(this.getString(R.string.message_restore_completed_with_some_errors));
			}
		} finally {
			cursor.close();
		}

    }
    
	/**
	 * Reads the first t_history2 row for this uid and throws if none matches. Columns are read by
	 * index in projection order (1 storage type, 3 file name, 4 size, 5 start, 6 elapsed), so
	 * reordering the projection needs matching index changes.
	 */
	private void loadHistory(SQLiteDatabase db, String uid) {
		
		Cursor cursor = null;

		try {
			
			String selection = HistoryColumns2.UID.name + " = ?";
			String[] selectionArgs = new String[] { uid };
			
			cursor = db.query("t_history2",
					new String[] {
						HistoryColumns2._ID.name,
						HistoryColumns2.STORAGE_TYPE.name,
						HistoryColumns2.BACKUP_TYPE.name,
						HistoryColumns2.FILE_NAME.name,
						HistoryColumns2.FILE_SIZE.name,
						HistoryColumns2.START_DATETIME.name,
						HistoryColumns2.ELAPSED_TIME.name
					},
					selection, selectionArgs, null, null, null);

			if (!cursor.moveToFirst()) {
				throw new RuntimeException("history info not found. ["
						+ uid + "]");
			}
			
			TextView txtStorageTypeName = (TextView)this.findViewById(R.id.txtStorageTypeName);
			txtStorageTypeName.setText(mResourceHelper.getStorageTypeName(cursor.getInt(1)));
			
			TextView txtFileName = (TextView)this.findViewById(R.id.txtFileName);
			// Only the text before the first ':' is shown; for example "backup.zip:abc" displays
			// "backup.zip", and a name without ':' is shown whole.
			txtFileName.setText(cursor.getString(3).split(":")[0]);
			
			TextView txtBackupSize = (TextView)this.findViewById(R.id.txtBackupSize);
			txtBackupSize.setText(AppUtil.formatFileSize(cursor.getLong(4)));
			
			// DateUtils.formatDateTime treats the stored start time as epoch milliseconds and
			// prints year, date and time in abbreviated form.
			long startTime = cursor.getLong(5);
			String backupTime = DateUtils.formatDateTime(mContext, startTime,
					DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_ABBREV_ALL);
			TextView txtStartDatetime = (TextView)this.findViewById(R.id.txtStartDatetime);
			txtStartDatetime.setText(backupTime);
			
			TextView txtElapsedTime = (TextView)this.findViewById(R.id.txtElapsedTime);
			// Elapsed time is stored in milliseconds and shown as whole seconds by integer
			// division, e.g. 65432 becomes "65"; zero or a negative value clears the field.
			if (0 < cursor.getLong(6)) {

				txtElapsedTime.setText(String.valueOf(cursor.getLong(6)/1000));
			} else {
				txtElapsedTime.setText(null);
			}
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Adds one TableRow per detail row for this uid, with the item name on the left and the result
	 * on the right, and updates mRebootRequested as a side effect. Values are read by projection
	 * index, as in loadHistory.
	 */
	private void loadHistoryDetail(SQLiteDatabase db, String uid) {
		Cursor cursor = null;

		try {

			String selection = HistoryDetailColumns2.UID.name + " = ?";
			String[] selectionArgs = new String[] { uid };
			
			cursor = db.query("t_history_detail2",
					new String[] {
						HistoryDetailColumns2._ID.name,
						HistoryDetailColumns2.DATA_GROUP_TYPE.name,
						HistoryDetailColumns2.DATA_TYPE.name,
						HistoryDetailColumns2.DATA_COUNT.name,
						HistoryDetailColumns2.DATA_SIZE.name,
						HistoryDetailColumns2.RESTORED_COUNT.name,
						HistoryDetailColumns2.SKIPPED_COUNT.name,
						HistoryDetailColumns2.RESULT_FLAG.name,
						HistoryDetailColumns2.RESULT_MESSAGE.name
					},
					selection, selectionArgs, null, null, null);
			
			boolean hasRow;
			for (hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor.moveToNext()) {
				
				MyEntry3 entry = new MyEntry3();
				
				entry.dataGroupType = cursor.getInt(1);
				entry.dataType = cursor.getInt(2);
				entry.count = cursor.getInt(3);
				entry.processed = cursor.getInt(5);
				entry.skipped = cursor.getInt(6);
				entry.resultFlag = cursor.getInt(7);
				entry.resultMessage = cursor.getString(8);
				
				final TextView txtItem = new TextView(new ContextThemeWrapper(mContext, R.style.JSDialogTheme));
				txtItem.setTextSize(DeviceUtil.convertSPDimension(mContext, R.dimen.font_size_small));
				final TextView txtCount = new TextView(new ContextThemeWrapper(mContext, R.style.JSDialogTheme));
				txtCount.setTextSize(DeviceUtil.convertSPDimension(mContext, R.dimen.font_size_small));
				txtCount.setGravity(Gravity.RIGHT);
				
				// Group type 2 is labelled per data type via getSystemAppName; every other group
				// is labelled by its group name.
				if (entry.dataGroupType == 2) {
					txtItem.setText(mResourceHelper.getSystemAppName(entry.dataType));
				} else {
					txtItem.setText(mResourceHelper.getDataGroupTypeName(entry.dataGroupType));
				}
				
				// A nonzero result flag skips all count formatting: the stored message, or the
				// generic "could not acquire" label when it is null, is shown in the error colour.
				if (entry.resultFlag != 0) {
					if (entry.resultMessage == null) {
						txtCount.setText(R.string.label_could_not_acquires);
					} else {
						txtCount.setText(entry.resultMessage);
					}
					txtCount.setTextColor(mStyle.errorColor);
					
				} else {
				
					if (entry.size == null) {
						// Group 2 with data type 1 or 9 shows processed of count, and a nonzero
						// skipped count adds a second line from the sync-detail string; types 2,
						// 5, 6 and 7 below do the same but use the not-supported-item string.
						if (entry.dataGroupType == 2
								&& (entry.dataType == 1 || entry.dataType == 9)) {
							txtCount.setText(getString(R.string.label_sync_account_result, entry.processed, entry.count));
							if (entry.skipped != 0) {
								txtCount.setText(txtCount.getText().toString()
										+ "\n" + getString(R.string.label_sync_account_result_detail, entry.skipped));
							}
							
						} else if (entry.dataGroupType == 2
								&& (entry.dataType == 2
										|| entry.dataType == 6
										|| entry.dataType == 7
										|| entry.dataType == 5)) {
							txtCount.setText(getString(R.string.label_sync_account_result, entry.processed, entry.count));
							if (entry.skipped != 0) {
								txtCount.setText(txtCount.getText().toString()
										+ "\n" + getString(R.string.label_not_support_restore_item, entry.skipped));
							}

						} else {
							// Other rows use format_row_count_3 with processed, skipped and count
							// in that order, followed by " | " and the result word.
							String text = this.getString(R.string.format_row_count_3, entry.processed, entry.skipped, entry.count);
						
							if (entry.resultFlag == 0) {
								text += " | " + getString(R.string.word_success);
							} else {
								text += " | " + getString(R.string.word_failure);
							}
						
							txtCount.setText(text);
						}
					} else {
						
						String text = this.getString(R.string.format_row_count_and_size, entry.count, AppUtil.formatFileSize(entry.size));
						
						if (entry.resultFlag == 0) {
							text += " | " + getString(R.string.word_success);
						} else {
							text += " | " + getString(R.string.word_failure);
						}
						
						txtCount.setText(text);
					}
					txtCount.setTextColor(mStyle.textColor);
				}
					
                TableRow row = new TableRow(new ContextThemeWrapper(mContext, R.style.JSDialogTheme));
                
                // Weight 1 gives the name column all spare width, which pushes the right-aligned
                // result cell to the row's end.
                txtItem.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
                row.addView(txtItem);
                
                txtCount.setGravity(Gravity.RIGHT);
                row.addView(txtCount);
                
                mTable.addView(row);
                
                // 復帰が必要なリソースが復帰された場合に再起動を促す
                if (mRebootRequested == false) {
                	mRebootRequested = Constants.REBOOT_REQUESTER.contains(entry.dataType);
                }
                
			}
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Only btnClose is registered with this listener; any other view id reaching it throws.
	 */
	private Button.OnClickListener mOnClickListener = new Button.OnClickListener() {

        @Override
        public void onClick(View source) {
            int id = source.getId();
            switch (id) {
            case R.id.btnClose:
            	
        		if (mRebootRequested) {
        			// With a reboot requested, the activity stays open behind dialog 39 and
        			// finishes only through that dialog's OK button.
        			showMessageDialog(39);
        				
        		}else {
                	CsRestoreCompleteActivity.this.finish();
        		}
            	
                break;
            default:
                throw new RuntimeException("id is not found. [" + id + "]");
            }
        }
    };

    /**
     * The back key follows the same rule as the close button and returns false; every other key is
     * passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	boolean ret = false;
    	
        if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (mRebootRequested) {
    			showMessageDialog(39);
    			
    		} else {
            	this.finish();
    		}
        } else {
        	ret = super.onKeyDown(keyCode, event);
        }
        
        return ret;
    	
    }
    
	/**
	 * Dialog 39 is built not cancelable, so OK, which finishes the activity, is the only way out;
	 * other ids go to the superclass.
	 */
	@Override
	protected Builder onCreateMessageDialog(final int id, Bundle data) {
		Builder builder;
		switch(id) {
		
		// 復元後に再起動を促すポップアップ
		case 39: {
			builder = new Builder();
			builder.setMessageResId(R.string.message_reboot_after_restore);
			builder.setTitleResId(R.string.title_restore_complete);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.button_ok, new OnDialogButtonClickListener() {
				@Override
				public void onClick() {
					CsRestoreCompleteActivity.this.finish();
				}
			});
			break;
		}
		
		default:
			builder = super.onCreateMessageDialog(id, data);
		}
		return builder;
	}

	/**
	 * Renders one MyEntry3 into restore_complete_row as a disabled checkbox, labelled like the
	 * table rows, plus result text. The text follows the same rules as loadHistoryDetail, but a
	 * skipped count goes into a separate txtOptionDetail view instead of a second line.
	 */
	class MyEntry3Adapter extends ArrayAdapter<MyEntry3> {
		
        private LayoutInflater mInflater;
		
		public MyEntry3Adapter(Context context, LayoutInflater inflater) {
			// The base adapter gets android.R.id.text1 as its resource id, but getView is
			// overridden and inflates its own layout.
			super(context, android.R.id.text1);
            mInflater = inflater;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			MyEntry3 entry = getItem(position);
			
            View view = convertView;
            // Recycled views are reused, so txtOptionDetail is reset to GONE below to keep a
            // previous entry's detail from showing.
            if (view == null) {
                view = mInflater.inflate(R.layout.restore_complete_row, parent, false);
            }
			
            CheckBox checkBox = (CheckBox)view.findViewById(R.id.chkSelect);
			if (entry.dataGroupType == 2) {
				checkBox.setText(mResourceHelper.getSystemAppName(entry.dataType));
			} else {
				checkBox.setText(mResourceHelper.getDataGroupTypeName(entry.dataGroupType));
			}
			checkBox.setEnabled(false);
			
			TextView txtOption = (TextView) view.findViewById(R.id.txtOption);
			
			TextView txtOptionDetail = (TextView) view.findViewById(R.id.txtOptionDetail);
			txtOptionDetail.setVisibility(View.GONE);

			if (entry.resultFlag != 0) {
				if (entry.resultMessage == null) {
					txtOption.setText(R.string.label_could_not_acquires);
				} else {
					txtOption.setText(entry.resultMessage);
				}
				txtOption.setTextColor(mStyle.errorColor);
				
			} else {

				if (entry.size == null) {
					
					if (entry.dataGroupType == 2
							&& (entry.dataType == 1 || entry.dataType == 9)) {
						txtOption.setText(getString(R.string.label_sync_account_result, entry.processed, entry.count));
						if (entry.skipped != 0) {
							txtOptionDetail.setVisibility(View.VISIBLE);
							txtOptionDetail.setText(getString(R.string.label_sync_account_result_detail, entry.skipped));
						}
						
					} else if (entry.dataGroupType == 2
							&& (entry.dataType == 2
									|| entry.dataType == 6
									|| entry.dataType == 7
									|| entry.dataType == 5)) {
						txtOption.setText(getString(R.string.label_sync_account_result, entry.processed, entry.count));
						if (entry.skipped != 0) {
							txtOptionDetail.setVisibility(View.VISIBLE);
							txtOptionDetail.setText(getString(R.string.label_not_support_restore_item, entry.skipped));
						}
						
					} else {
						String text = getString(R.string.format_row_count_3, entry.processed, entry.skipped, entry.count);
						
						if (entry.resultFlag == 0) {
							text += " | " + getString(R.string.word_success);
						} else {
							text += " | " + getString(R.string.word_failure);
						}
						
						txtOption.setText(text);
					}
				} else {
					
					String text = getString(R.string.format_row_count_and_size, entry.count, AppUtil.formatFileSize(entry.size)); 
					
					if (entry.resultFlag == 0) {
						text += " | " + getString(R.string.word_success);
					} else {
						text += " | " + getString(R.string.word_failure);
					}
					
					txtOption.setText(text);
				}

				txtOption.setTextColor(mStyle.textColor);
			}

			return view;
		}
	}

	/**
	 * Every exit path (close button, back key, dialog OK) goes through finish, so
	 * clearNotification runs on each of them after super.finish.
	 */
	@Override
	public void finish() {
		super.finish();
		clearNotification();
	}

}
