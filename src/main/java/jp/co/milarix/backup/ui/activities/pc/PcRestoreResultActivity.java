/*
 * Shows the outcome of the restore named by the uid extra, built from the history rows stored for
 * that uid. onCreate fills a table with one row per record and calls
 * SmsDefaultUtil.restoreSmsDefault on KitKat and later. It also measures the detail area once and
 * then hides it, so it can later be animated open and shut. While building the rows, it records
 * whether any category needs a reboot and whether a media or other error was reported. These
 * decide the detail label text, isRestoreOk, and whether finishing first shows the reboot dialog.
 */
package jp.co.milarix.backup.ui.activities.pc;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import jp.co.milarix.backup.BackupConstants;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.dao.BackupApplicationListDao;
import jp.co.milarix.backup.dao.HistoryDetailV2Dao;
import jp.co.milarix.backup.databinding.PcRestoreResultBinding;
import jp.co.milarix.backup.dto.HistoryDetail2Dto;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.ui.activities.RestoreApplicationListActivity;
import jp.co.milarix.backup.util.DimenUtil;
import jp.co.milarix.backup.util.ResourceLabelProvider;
import jp.co.milarix.backup.util.SmsDefaultUtil;

public class PcRestoreResultActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {

	/**
	 * Obtained once in the constructor and read both while building rows and by hasRestoredData.
	 */
	private InternalBackupDatabase dbHelper;
	private String uid;
	/**
	 * Sticky flag set while building rows. When true, both Done and the return from the
	 * application list show dialog 32 before finishing.
	 */
	private boolean needsReboot;
	/**
	 * Starts true and only turns false, through showMediaError or showError.
	 */
	private boolean restoreOk = true;
	private boolean detailsExpanded = false;
	/**
	 * Full height of the detail layout, captured by the one-shot layout listener before the layout
	 * is hidden. It stays 0 until that first layout pass, and expandView animates towards it.
	 */
	private int detailsHeight = 0;

	private PcRestoreResultBinding binding;
	
	private ResourceLabelProvider labelFormatter;

	public PcRestoreResultActivity() {
		super();
		dbHelper = BackupDbOpenHelper.getDatabase(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.pc_restore_result_activity);
        binding.setActivity(this);
        setupToolbar(R.string.title_restore, false);
		
		labelFormatter = new ResourceLabelProvider(this);
		
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            throw new RuntimeException("extras is null");
        }
        uid = extras.getString("uid");
        if (uid == null) {
            throw new RuntimeException("uid is null");
        }
		
		loadRestoreResults();
		
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SmsDefaultUtil.restoreSmsDefault(this);
        }
		
    	// detailLayoutの高さを取得してGONEに（開閉用）
		binding.resultDetailLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				detailsHeight = binding.resultDetailLayout.getHeight();
				binding.resultDetailLayout.setVisibility(View.GONE);
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					binding.resultDetailLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					binding.resultDetailLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
	}

	private void loadRestoreResults() {
		showResultRows(dbHelper.getReadableDatabase(), uid);
	}
	
	public boolean hasRestoredData() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Counts the application list rows on every call instead of caching the result, so the
		// answer reflects the table at the time it is asked.
		long count = BackupApplicationListDao.count(db);
        return count != 0;
	}
	
	private void showResultRows(SQLiteDatabase db, String uid) {
		// Builds one TableRow per record, in the order the DAO returns them. An empty list adds no
		// rows and leaves needsReboot false and restoreOk true.
		List<HistoryDetail2Dto> settingsList = HistoryDetailV2Dao.findHistoryDetailsV2(db, uid);
		for(HistoryDetail2Dto settings : settingsList) {
			TextView sortOrderText = new TextView(new ContextThemeWrapper(context, R.style.JSBackupRestoreTheme));
			sortOrderText.setTextSize(DimenUtil.getTextSize(context, R.dimen.font_size_small));
			TextView statusText = new TextView(new ContextThemeWrapper(context, R.style.JSBackupRestoreTheme));
			statusText.setTextSize(DimenUtil.getTextSize(context, R.dimen.font_size_small));
			statusText.setGravity(Gravity.RIGHT);
			TextView lColumn = null;

			// For category 2 the label comes from dataType; other categories are labelled by
			// dataGroupType.
			if (settings.dataGroupType == 2) {
				sortOrderText.setText(labelFormatter.getSystemAppLabel(settings.dataType));
			} else {
				sortOrderText.setText(labelFormatter.getDataTypeLabel(settings.dataGroupType));
			}
			// Any flag other than 0, 4 or 5 is a failure. It is shown in the error colour, using
			// resultMessage, or a generic label when resultMessage is null. Flags 4 and 5 still
			// show the counts, but they also write an error into the detail label and clear
			// restoreOk.
			if(settings.resultFlag != 4
					&& settings.resultFlag != 5
					&& settings.resultFlag != 0) {
				if(settings.resultMessage == null) {
					statusText.setText(R.string.label_could_not_acquires);
				} else {
					statusText.setText(settings.resultMessage);
				}
				statusText.setTextColor(ContextCompat.getColor(context, R.color.error_color));
			} else {
				if(settings.resultFlag == 4){
					showMediaError();
				}else if(settings.resultFlag == 5){
					showError(settings.resultMessage);
				}
				// The format receives restoredCount first and then dataCount.
				StringBuilder sb = new StringBuilder(
						getString(R.string.label_sync_account_result, settings.restoredCount, settings.dataCount));
				// dataType 1 or 9 gets a separate detail row, and 2, 5, 6 or 7 gets an extra
				// line in the status text. Either happens only when skippedCount is not 0.
				if (settings.dataGroupType == 2
						&& (settings.dataType == 1 ||
							settings.dataType == 9)) {
					// アカウントごとの結果をさらに表示。
					if (settings.skippedCount != 0){
						lColumn = new TextView(new ContextThemeWrapper(context, R.style.JSDialogTheme));
						lColumn.setTextSize(DimenUtil.getTextSize(context, R.dimen.font_size_small));
						if (settings.dataType == 1) {
							lColumn.setText(getString(R.string.label_sync_account_result_detail, settings.skippedCount));
						} else if (settings.dataType == 9) {
							lColumn.setText(getString(R.string.label_sync_account_result_calendar_detail, settings.skippedCount));
						}
					}
				} else if (settings.dataGroupType == 2
						&& (settings.dataType == 2 ||
							settings.dataType == 6 ||
							settings.dataType == 7 ||
							settings.dataType == 5) 
					&& settings.skippedCount != 0) {
					// For example, dataType 6 with skippedCount 3 shows the counts line, then a
					// newline, then the unsupported-items text formatted with 3.
					sb.append("\n");
					sb.append(getString(R.string.label_not_support_restore_item, settings.skippedCount));
				}
				statusText.setText(sb);
			}

			// The label column wraps its content, while the status column has width 0 and weight
			// 1, so it takes the remaining width, right-aligned.
			TableRow row = new TableRow(new ContextThemeWrapper(context, R.style.JSDialogTheme));
			sortOrderText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
			row.addView(sortOrderText);
			statusText.setGravity(Gravity.RIGHT);
			statusText.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1));
			row.addView(statusText);
			binding.resultTable.addView(row);
			
			if(lColumn != null){
				// The empty header cell fills the first column, so the detail text lines up under
				// the status column of the row above.
				TextView lHeaderText = new TextView(new ContextThemeWrapper(context, R.style.JSDialogTheme));
				TableRow lRow = new TableRow(new ContextThemeWrapper(context, R.style.JSDialogTheme));
				lHeaderText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
				lColumn.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1));
				lColumn.setGravity(Gravity.LEFT);
				lRow.addView(lHeaderText);
				lRow.addView(lColumn);
				binding.resultTable.addView(lRow);
			}

			// needsReboot becomes true once any record's dataType is in excludedCategoryIds,
			// and later records never reset it.
			if (!needsReboot) {
				needsReboot = BackupConstants.excludedCategoryIds.contains(settings.dataType);
			}
		}
	}
	
	private void showMediaError(){
		binding.detailLabel.setText(R.string.message_restored_error_for_media);
		restoreOk = false;
	}
	/**
	 * Puts the record's resultMessage into the detail label; a null message leaves the label
	 * empty.
	 */
	private void showError(String message){
		binding.detailLabel.setText(message);
		restoreOk = false;
	}

	public void onApplicationListClick() {
		openApplicationList();
	}
	
	public void onDoneClick() {
		// If any record needs a reboot, the user must first acknowledge dialog 32, whose positive
		// button finishes.
		if(needsReboot){
			showMessage(32);
		}else {
			finish();
		}
	}
	
	public void onToggleDetails() {
		// detailsExpanded decides the direction of the next tap. The icon is switched before the
		// animation starts.
		if (detailsExpanded) {
        	//　閉じる
        	binding.actionLabel.setBackgroundResource(R.drawable.common_expand_close);
            collapseView(binding.resultDetailLayout);
			detailsExpanded = false;
        } else {
	        //　開く
        	binding.actionLabel.setBackgroundResource(R.drawable.common_expand_open);
            expandView(binding.resultDetailLayout);
			detailsExpanded = true;
        }
	}
	
    private void expandView(final View v) {
        // 高さを1にして表示状態にする
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        // Each expansion grows from collapsed to detailsHeight. With detailsHeight 400, the layout
        // is 200 at the halfway point, and on the last frame it becomes WRAP_CONTENT so later
        // content changes can still resize it.
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // 0から目的の高さまで変化させる
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (detailsHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // アニメーションにかかる時間(ms)
        animation.setDuration(500);
        v.startAnimation(animation);
    }

    private void collapseView(final View v) {
        // Shrinks from the currently measured height. With 400 it is 300 at a quarter of the time,
        // and on the last frame the view is hidden instead of being set to 0. The small height
        // left in the layout params is replaced by the next expandView.
        final int initialHeight = v.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // アニメーションにかかる時間(ms)
        animation.setDuration(500);
        v.startAnimation(animation);
    }
	
    public boolean isRestoreOk(){
    	return restoreOk;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
    	// Request 5 is the application list opened by openApplicationList. On return, this screen
    	// either asks about the reboot or closes, whatever resultCode came back.
    	case 5:
    		if(this.needsReboot){
    			showMessage(32);
    		}else{
    			finish();
    		}
    		break;
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	protected DialogParams getMessageDialogParams(int messageId) {
		DialogParams params;
		
	    switch (messageId) {
	    case 32:
	    	params = new DialogParams();
			params.setMessageResId(R.string.message_reboot_after_restore);
	    	params.setTitleResId(R.string.title_restore_complete);
			params.setCancelable(false);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
	    default:
	    	return super.getMessageDialogParams(messageId);
	    }
	}
	
	@Override
	public void onPositiveResult(int messageId) {
		switch (messageId) {
		// Dialog 32 is not cancelable and has only a positive button, so acknowledging it is how
		// it closes this screen.
		case 32:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onNegativeResult(int messageId) {
		// do nothing.
	}
	
    @Override
    public void finish() {
        super.finish();
        // Each finish, including those from Done and dialog 32, also cancels the notification
        // after the activity has been marked finishing.
        cancelNotification();
    }
	
	private void openApplicationList() {
		Intent intent = new Intent(context, RestoreApplicationListActivity.class);
		intent.putExtra("EXTRA_STORAGE_TYPE", 1);
        // Request code 5 ties the list's return back to onActivityResult, and storage type 1 is
        // passed as EXTRA_STORAGE_TYPE.
        startActivityForResult(intent, 5);
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // The back key skips the superclass handling, so the user leaves through Done or the
        // reboot dialog instead.
        case KeyEvent.KEYCODE_BACK:
            // 画面遷移を許可しない
            return false;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }
}
