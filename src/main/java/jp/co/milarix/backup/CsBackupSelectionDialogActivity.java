/*
 * Lets the user choose what a stored backup set will include, shown as an expandable tree of
 * groups, folder or artist entries and single items, and writes the choices back to the backup
 * database when confirmed. onCreate reads the backup id, loads the backup's storage type and its
 * target rows through loadBackupSet, then draws the tree; the storage type must be loaded before
 * the Wi-Fi check runs. loadTargetFiles turns the query rows into SelectionGroup, SelectionChild
 * and SelectionGrandChild objects held in mSelectionGroupMap, which every draw method and click
 * handler reads and changes. showBackupGroup and showBackupChild create each row once, find it
 * again by view tag on later calls and refresh its icons and counts from the model. A folder or
 * artist entry can be edited in CsBackupFolderListDialogActivity, whose returned copy is merged
 * back by position in onActivityResult, and the decision button saves everything in one
 * transaction through updateSelectResult.
 */
package jp.co.milarix.backup;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import jp.co.milarix.backup.columns.BackupAudioColumns;
import jp.co.milarix.backup.columns.BackupColumns;
import jp.co.milarix.backup.columns.BackupGroupStateColumns;
import jp.co.milarix.backup.columns.BackupImageColumns;
import jp.co.milarix.backup.columns.BackupStandardAppDataColumns;
import jp.co.milarix.backup.columns.BackupUserAppDataColumns;
import jp.co.milarix.backup.columns.BackupUserApplicationColumns;
import jp.co.milarix.backup.columns.BackupVideoColumns;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.widget.JSDialogFragment;
import jp.co.milarix.backup.widget.JSDialogFragment.Builder;
import jp.co.milarix.util.Util;
import jp.co.milarix.backup.ui.activities.custom.BaseCustomModeActivity;

/**
 * mInflater, mContext, mStyle, showHelp, hideMe and showMe are used here but not declared in this
 * class, so they come from BaseCustomModeActivity or its ancestors.
 */
public class CsBackupSelectionDialogActivity extends BaseCustomModeActivity {

	private static final String TAG = "CsBackupSelectionDialogActivity";

	/**
	 * Any non-null value under this key turns off the Wi-Fi restriction in onCreate; the value
	 * itself, MODE_SCHEDULE included, is never compared.
	 */
	public static final String EXTRA_KEY_MODE = "key_mode";
	public static final String MODE_SCHEDULE = "schedule";

	/**
	 * Id of the t_backup row being edited, or -1 when the launching intent has no backup_id extra;
	 * it filters every query, keys the group-state rows and is forwarded to the folder list
	 * activity.
	 */
	private Long mBackupId = null;
	private ImageButton mBtnHelp;
	private Button mBtnCancel;
	private Button mBtnDecision;
	/**
	 * Obtained when the activity object is constructed, before onCreate, and used both for the
	 * read in loadBackupSet and for the write in updateSelectResult.
	 */
	private BackupDbOpenHelper mDbHelper = BackupDbOpenHelper
			.getInstance("internal");
	/**
	 * Keyed by group type; a LinkedHashMap, so iteration and therefore on-screen order follow the
	 * header cursor: system app data, user app data when present, image, audio, video.
	 */
	private Map<Integer, SelectionGroup> mSelectionGroupMap;
	private String mMode;

	/**
	 * Second column of the t_backup row; stays 0 in a fresh activity if that row cannot be read,
	 * because loadBackup swallows the exception.
	 */
	private int mStorageType;
	/**
	 * True only when the backup uses storage type 4, 5 or 7, the device is not on Wi-Fi and no
	 * mode extra was passed; while true, media groups start unchecked and attempts to check media
	 * show the caution dialog instead.
	 */
	private boolean mNotConnectedToWifiForOnlineStorage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cs_backup_selection_dialog);
		Intent intent = getIntent();
		// getLongExtra returns a primitive that is autoboxed into the Long field, so mBackupId is
		// never null after this line.
		mBackupId = intent.getLongExtra("backup_id", -1);

		mBtnHelp = (ImageButton) findViewById(R.id.btn_help);
		mBtnHelp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showHelp(8);

			}
		});
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cancel leaves the database untouched; edits made in this dialog exist only in
				// memory until the decision button is pressed.
				setResult(RESULT_CANCELED);
				finish();

			}
		});

		mBtnDecision = (Button) findViewById(R.id.btn_decision);
		mBtnDecision.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The database write finishes synchronously before RESULT_OK is set and the
				// activity finishes.
				updateSelectResult();
				setResult(RESULT_OK);
				finish();

			}
		});

		// Must run before the Wi-Fi check below, because notConnectedToWifiForOnlineStorage reads
		// mStorageType, which loadBackup fills in here; failures inside are logged and not
		// rethrown.
		loadBackupSet();
		mNotConnectedToWifiForOnlineStorage = notConnectedToWifiForOnlineStorage();

		mMode = intent.getStringExtra(EXTRA_KEY_MODE);
		// Any mode value, not only MODE_SCHEDULE, lifts the restriction.
		if (mMode != null) {
			mNotConnectedToWifiForOnlineStorage = false;
		}

		// The init variant clears media groups once when the restriction applies; later redraws go
		// through showBackupItem, which leaves selections as they are.
		initShowBackupItem();
	}

	
	/**
	 * Redraws every group and then its children in map order; called after the folder list
	 * activity returns so counts, sizes and check icons reflect the merged selections. Each group
	 * is drawn before its children because showBackupChild looks up the group row by tag.
	 */
	private void showBackupItem() {
		for (Entry<Integer, SelectionGroup> entry : mSelectionGroupMap
				.entrySet()) {
			SelectionGroup group = entry.getValue();

			List<SelectionChild> childList = group.childList;

			showBackupGroup(group);
			for (SelectionChild child : childList) {
				showBackupChild(child);

			}
		}
	}

	/**
	 * Same traversal as showBackupItem, but first clears every selection in media groups while the
	 * Wi-Fi restriction is active, so a backup without Wi-Fi to online storage starts with no
	 * media chosen.
	 */
	private void initShowBackupItem() {
		for (Entry<Integer, SelectionGroup> entry : mSelectionGroupMap
				.entrySet()) {
			SelectionGroup group = entry.getValue();
			List<SelectionChild> childList = group.childList;

			if (mNotConnectedToWifiForOnlineStorage
					&& isMediaGroupTypeCheck(group)) {
				group.selected = 0;
				// Clears the group flag, every child and every grandchild, so the icons drawn next
				// show the off state.
				group.setChildCheckOff();
			}

			showBackupGroup(group);
			for (SelectionChild child : childList) {
				showBackupChild(child);

			}
		}
	}
	
	/**
	 * Creates the group row on first call and afterwards reuses it, then refreshes the expand
	 * icon, title, count text and tri-state check icon from the model. It can be called
	 * repeatedly; later calls only update the views of the existing row.
	 */
	private void showBackupGroup(final SelectionGroup group) {

		// The tags carry the group type so rows of different groups can be told apart; the
		// inflated layout uses the same generic tags in every row.
		final String groupRowTag = "group_row_" + group.groupType;
		String plusMinusTag = "plus_minus_" + group.groupType;
		String titleTag = "title_" + group.groupType;
		String countTag = "count_" + group.groupType;
		String checkTag = "check_" + group.groupType;
		String childBodyTag = "child_body_" + group.groupType;

		LinearLayout linearLayoutBody = (LinearLayout) findViewById(R.id.body);

		LinearLayout linearLayoutGroupRow = (LinearLayout) linearLayoutBody
				.findViewWithTag(groupRowTag);
		ImageView imageViewPlusMinus = null;
		TextView textViewTitle = null;
		TextView textViewCount = null;
		ImageView imageViewCheck = null;
		LinearLayout linearLayoutChildBody = null;

		// Null on the first draw of this group: inflate, re-tag the inner views with type-specific
		// tags and attach listeners once. The re-tagging is what lets the else branch find the
		// same views on later calls.
		if (linearLayoutGroupRow == null) {
			linearLayoutGroupRow = (LinearLayout) mInflater.inflate(
					R.layout.cs_backup_selection_group_row, null);
			linearLayoutGroupRow.setTag(groupRowTag);

			imageViewPlusMinus = (ImageView) linearLayoutGroupRow
					.findViewWithTag("plus_minus");
			imageViewPlusMinus.setTag(plusMinusTag);
			textViewTitle = (TextView) linearLayoutGroupRow
					.findViewWithTag("title");
			textViewTitle.setTag(titleTag);
			textViewCount = (TextView) linearLayoutGroupRow
					.findViewWithTag("count");
			textViewCount.setTag(countTag);
			imageViewCheck = (ImageView) linearLayoutGroupRow
					.findViewWithTag("check");
			imageViewCheck.setTag(checkTag);

			linearLayoutChildBody = (LinearLayout) linearLayoutGroupRow
					.findViewWithTag("child_body");
			linearLayoutChildBody.setTag(childBodyTag);

			// Tapping the expand icon or the title flips isExpand and redraws only this group;
			// child rows stay attached and are shown or hidden through the child body's
			// visibility.
			imageViewPlusMinus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					group.isExpand = !group.isExpand;
					showBackupGroup(group);
				}
			});

			textViewTitle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					group.isExpand = !group.isExpand;
					showBackupGroup(group);

				}
			});

			imageViewCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Offline media case: selected is raised to 1 here so the toggle below flips
					// it back to 0. Trace: selected 0, no Wi-Fi, image group, so the dialog is
					// shown, selected becomes 1, then 0, and all children are cleared; the group
					// stays unchecked.
					if (mNotConnectedToWifiForOnlineStorage
							&& isMediaGroupTypeCheck(group)
							&& group.selected == 0) {
						showMediaFileCheckDialog();
						group.selected = 1;
					}

					// The toggle reads the stored flag, not the drawn icon. showBackupGroup only
					// ever raises selected to 1, so a group that was fully checked and then partly
					// unchecked still holds 1 and this tap clears everything, while a partly
					// checked group still at 0 gets everything checked.
					if (group.selected == 0) {
						group.selected = 1;
					} else {
						group.selected = 0;
					}

					// Pushes the new state into children and grandchildren, then redraws the group
					// and each child row so counts and icons agree.
					checkChildAll(group.selected == 1, group.childList);
					showBackupGroup(group);

					for (SelectionChild child : group.childList) {
						showBackupChild(child);
					}
				}

				// Children with a non-zero resultFlag keep their state; the group's all-selected
				// and all-unselected tests also skip childless ones whose resultFlag is 1.
				private void checkChildAll(boolean check,
						List<SelectionChild> list) {
					for (SelectionChild child : list) {

						if (child.resultFlag == 0) {
							child.setAllChildCheck(check);
						}
					}
				}

			});

			// Rows are appended, so group order on screen is the order of first drawing, which
			// follows mSelectionGroupMap.
			linearLayoutBody.addView(linearLayoutGroupRow);
		} else {
			imageViewPlusMinus = (ImageView) linearLayoutGroupRow
					.findViewWithTag(plusMinusTag);
			textViewTitle = (TextView) linearLayoutGroupRow
					.findViewWithTag(titleTag);
			textViewCount = (TextView) linearLayoutGroupRow
					.findViewWithTag(countTag);
			imageViewCheck = (ImageView) linearLayoutGroupRow
					.findViewWithTag(checkTag);
			linearLayoutChildBody = (LinearLayout) linearLayoutGroupRow
					.findViewWithTag(childBodyTag);

		}
		// Hidden first and shown only when expanded with at least one child, so an expanded empty
		// group shows just the minus icon.
		linearLayoutChildBody.setVisibility(View.GONE);
		if (group.isExpand) {
			imageViewPlusMinus.setImageResource(R.drawable.btn_minus_normal);
			if (group.childList.size() != 0) {
				linearLayoutChildBody.setVisibility(View.VISIBLE);
			}
		} else {
			imageViewPlusMinus.setImageResource(R.drawable.btn_plus_normal);
		}

		textViewTitle.setText(group.displayName);

		// Only media groups show a count and size, and both cover selected grandchildren only.
		// Example: folder DCIM holding a.jpg of 100 bytes selected and b.jpg of 50 bytes
		// unselected, plus folder Pictures holding c.png of 30 bytes selected, give count 2 and
		// size 130.
		switch (group.groupType) {
		case 3: // 画像
		case 4: // 音声
		case 5: // 動画
			textViewCount.setText(getString(
					R.string.format_row_count_and_size, group.getChildCount(),
					AppUtil.formatFileSize(group.getChildSize())));
			break;
		default:
			// Once hidden it is never made visible again, since a row keeps its group type.
			textViewCount.setVisibility(View.GONE);
			break;
		}

		// Syncs the stored flag upward when every child is selected; nothing here lowers it to 0,
		// which is why the click handler can still see 1 after a partial uncheck.
		if (group.isAllChildSelected()) {
			group.selected = 1;
		}

		// Checked when all children are checked, unchecked when none are, the partial icon
		// otherwise. Error children are ignored by both tests, so a group whose only children are
		// error rows counts as both and shows checked.
		if (group.isAllChildSelected()) {
			imageViewCheck.setImageResource(R.drawable.chk_on_normal);
		} else if (group.isAllChildUnselected()) {
			imageViewCheck.setImageResource(R.drawable.chk_off_normal);
		} else {
			imageViewCheck.setImageResource(R.drawable.ico_part);
		}

	}

	/**
	 * Same create-or-reuse pattern as showBackupGroup, for one child row inside its group's child
	 * body. The group row must already exist; otherwise the lookup by group_row_ tag returns null
	 * and the next findViewWithTag call throws a NullPointerException.
	 */
	private void showBackupChild(final SelectionChild child) {

		// Tags combine group type and child _id; for media children the _id is the hash-based
		// string set in loadTargetFiles, for app data children it is the table row id.
		String childRowTag = "child_row_" + child.groupType + "_" + child._id;
		String childNameTag = "text_" + child.groupType + "_" + child._id;
		String childCountTag = "count_" + child.groupType + "_" + child._id;
		String childCheckTag = "check_" + child.groupType + "_" + child._id;

		LinearLayout linearLayoutBody = (LinearLayout) findViewById(R.id.body);
		LinearLayout linearLayoutGroupRow = (LinearLayout) linearLayoutBody
				.findViewWithTag("group_row_" + child.groupType);
		LinearLayout linearLayoutChildBody = (LinearLayout) linearLayoutGroupRow
				.findViewWithTag("child_body_" + child.groupType);

		LinearLayout linearLayoutChildRow = (LinearLayout) linearLayoutChildBody
				.findViewWithTag(childRowTag);
		TextView textViewChildName = null;
		TextView textViewChildCount = null;
		ImageView imageViewItemCheck = null;

		// First draw of this child: inflate, re-tag and wire the listeners once.
		if (linearLayoutChildRow == null) {
			linearLayoutChildRow = (LinearLayout) mInflater.inflate(
					R.layout.cs_backup_selection_item_row, null);
			linearLayoutChildRow.setTag(childRowTag);

			textViewChildName = (TextView) linearLayoutChildRow
					.findViewWithTag("text");
			textViewChildName.setTag(childNameTag);
			textViewChildCount = (TextView) linearLayoutChildRow
					.findViewWithTag("count");
			textViewChildCount.setTag(childCountTag);
			imageViewItemCheck = (ImageView) linearLayoutChildRow
					.findViewWithTag("check");
			imageViewItemCheck.setTag(childCheckTag);

			switch (child.groupType) {
			case 3: // 画像
			case 4: // 音声
			case 5: // 動画

				// Tapping a media child row opens the folder list for that folder or artist with
				// request code 4 and passes a parcel copy of the child, which onActivityResult
				// merges back. Without Wi-Fi on online storage the caution dialog is shown
				// instead.
				linearLayoutChildRow.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (mNotConnectedToWifiForOnlineStorage) {
							showMediaFileCheckDialog();
						} else {
							Intent intent = new Intent(mContext,
									CsBackupFolderListDialogActivity.class);
							intent.putExtra("backup_id", mBackupId);
							intent.putExtra("group_type", child.groupType);
							intent.putExtra("folder_artist_name", child.etc1);
							intent.putExtra("child", child);
							startActivityForResult(intent, 4);
							// hideMe here pairs with showMe in onActivityResult around the child
							// activity.
							hideMe();
						}

					}
				});

				break;
			default:
				break;
			}

			imageViewItemCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Error children ignore taps. Otherwise, none checked means check all, except
					// for media without Wi-Fi, where the dialog appears and all stay off; some or
					// all checked means uncheck all. The group is redrawn too because its partial
					// icon and totals depend on this child.
					if (child.resultFlag == 0) {
						if (child.isAllChildUnselected()) {
							if (mNotConnectedToWifiForOnlineStorage
									&& isMediaGroupTypeCheck(child)) {
								showMediaFileCheckDialog();
								child.setAllChildCheck(false);
							} else {
								child.setAllChildCheck(true);
							}
						} else {
							child.setAllChildCheck(false);
						}

						showBackupGroup(mSelectionGroupMap.get(child.groupType));
						showBackupChild(child);
					}
				}
			});

			linearLayoutChildBody.addView(linearLayoutChildRow);
		} else {
			textViewChildName = (TextView) linearLayoutChildRow
					.findViewWithTag(childNameTag);
			textViewChildCount = (TextView) linearLayoutChildRow
					.findViewWithTag(childCountTag);
			imageViewItemCheck = (ImageView) linearLayoutChildRow
					.findViewWithTag(childCheckTag);
		}

		textViewChildName.setText(child.displayName);

		// Media children show the selected grandchild count and size. App data children have no
		// grandchildren, so getGrandChildSelectedCount returns the row's own count whether or not
		// it is selected. A non-zero resultFlag replaces the count with the could-not-acquire
		// label in the error color.
		if (child.resultFlag == 0) {
			switch (child.groupType) {
			case 3: // 画像
			case 4: // 音声
			case 5: // 動画
				textViewChildCount.setText(getString(
						R.string.format_row_count_and_size,
						child.getGrandChildSelectedCount(),
						AppUtil.formatFileSize(child.getGrandChildSelectedSize())));
				break;
			default:
				textViewChildCount.setText(getString(
						R.string.format_row_count,
						child.getGrandChildSelectedCount()));
				break;
			}
		} else {
			textViewChildCount
					.setText(getString(R.string.label_could_not_acquires));
			textViewChildCount.setTextColor(mStyle.errorColor);
		}

		// Same upward sync as for groups: selected becomes 1 when every grandchild is selected and
		// is never lowered here.
		if (child.isAllChildSelected()) {
			child.selected = 1;
		}

		// The error state takes priority over selection; it applies only to childless rows whose
		// resultFlag is 1.
		if (child.hasChildError()) {
			imageViewItemCheck.setImageResource(R.drawable.chk_disable_normal);
		} else if (child.isAllChildSelected()) {
			imageViewItemCheck.setImageResource(R.drawable.chk_on_normal);
		} else if (child.isAllChildUnselected()) {
			imageViewItemCheck.setImageResource(R.drawable.chk_off_normal);
		} else {
			imageViewItemCheck.setImageResource(R.drawable.ico_part);
		}

		ImageView thumbnail = (ImageView) linearLayoutChildRow
				.findViewWithTag("thumbnail");
		// Media children stand for a folder or artist, so they get the directory icon; app data
		// rows hide the thumbnail.
		switch (child.groupType) {
		case 3: // 画像
		case 4: // 音声
		case 5: // 動画
			thumbnail.setImageResource(R.drawable.ico_directory);
			thumbnail.setVisibility(View.VISIBLE);
			break;
		default:
			thumbnail.setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * Writes the in-memory selection back in one transaction. Group-state rows for this backup are
	 * deleted and recreated, one per media child, while app data rows and media item rows are
	 * updated in place by their _id.
	 */
	private void updateSelectResult() {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.beginTransaction();
		// Deleting first means a folder or artist that no longer has items leaves no old state row
		// behind.
		db.delete("t_backup_group_state",
				BackupGroupStateColumns.BACKUP_ID.name + " = ?",
				new String[] { String.valueOf(mBackupId) });

		// values and whereArgs are reused for every update; values is cleared each time so only
		// the selected flag is written.
		ContentValues values = new ContentValues();
		String[] whereArgs = new String[1];
		for (Entry<Integer, SelectionGroup> entry : mSelectionGroupMap
				.entrySet()) {
			int groupType = entry.getKey();
			SelectionGroup group = entry.getValue();
			List<SelectionChild> childList = group.childList;
			for (SelectionChild child : childList) {
				switch (groupType) {
				// App data rows carry their own flag on the child; there are no grandchildren to
				// write.
				case 1: // system app data
					values.clear();
					values.put(BackupStandardAppDataColumns.SELECTED_FLAG.name,
							child.selected);
					whereArgs[0] = child._id;
					db.update("t_backup_standard_app_data", values,
							BackupStandardAppDataColumns._ID.name + " = ?",
							whereArgs);
					break;
				case 2: // user applications
					values.clear();
					values.put(
							BackupUserApplicationColumns.SELECTED_FLAG.name,
							child.selected);
					whereArgs[0] = child._id;
					db.update("t_backup_user_application", values,
							BackupUserApplicationColumns._ID.name + " = ?",
							whereArgs);
					break;
				case 3: // 画像
					// The folder's state row goes first, then each image row gets its own flag.
					// The child's hash-based _id is never written; only grandchild ids are, and
					// those are the real row ids.
					insertGroupChildState(db, child, 3);
					List<SelectionGrandChild> grandChildlist = child.childList;
					for (SelectionGrandChild grandChild : grandChildlist) {
						values.clear();
						values.put(BackupImageColumns.SELECTED_FLAG.name,
								grandChild.selected);
						whereArgs[0] = grandChild._id;
						db.update("t_backup_image", values,
								BackupImageColumns._ID.name + " = ?",
								whereArgs);
					}
					break;
				case 4: // 音声
					insertGroupChildState(db, child, 4);
					grandChildlist = child.childList;
					for (SelectionGrandChild grandChild : grandChildlist) {
						values.clear();
						values.put(BackupAudioColumns.SELECTED_FLAG.name,
								grandChild.selected);
						whereArgs[0] = grandChild._id;
						db.update("t_backup_audio", values,
								BackupAudioColumns._ID.name + " = ?",
								whereArgs);
					}
					break;
				case 5: // 動画
					insertGroupChildState(db, child, 5);
					grandChildlist = child.childList;
					for (SelectionGrandChild grandChild : grandChildlist) {
						values.clear();
						values.put(BackupVideoColumns.SELECTED_FLAG.name,
								grandChild.selected);
						whereArgs[0] = grandChild._id;
						db.update("t_backup_video", values,
								BackupVideoColumns._ID.name + " = ?",
								whereArgs);
					}
					break;
				case 6: // user app data
					values.clear();
					values.put(
							BackupUserAppDataColumns.SELECTED_FLAG.name,
							child.selected);
					whereArgs[0] = child._id;
					db.update("t_backup_user_app_data", values,
							BackupUserAppDataColumns._ID.name
									+ " = ?", whereArgs);
					break;
				}
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Stores one group-state row for a media child: backup id, the folder path taken from
	 * displayNameDetail (parent directory for images and videos, artist for audio), group type and
	 * a summary state.
	 */
	private void insertGroupChildState(SQLiteDatabase db, SelectionChild child,
			int groupType) {
		ContentValues values = new ContentValues();

		values.put(BackupGroupStateColumns.BACKUP_ID.name, mBackupId);
		values.put(BackupGroupStateColumns.FOLDER_PATH.name,
				child.displayNameDetail);
		values.put(BackupGroupStateColumns.GROUP_TYPE.name, groupType);
		// 1: all selected, 2: none selected, 3: partly selected
		if (child.isAllChildSelected()) {
			values.put(BackupGroupStateColumns.STATE.name, 1);
		} else if (child.isAllChildUnselected()) {
			values.put(BackupGroupStateColumns.STATE.name, 2);
		} else {
			values.put(BackupGroupStateColumns.STATE.name, 3);
		}

		db.insert("t_backup_group_state", null, values);
	}

	/**
	 * Any exception from either load is logged and swallowed, so onCreate continues with whatever
	 * state was reached.
	 */
	private void loadBackupSet() {
		try {
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			loadBackup(db);
			loadTargetFiles(db);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	/**
	 * Reads only the storage type for mBackupId. The not-found exception is thrown inside the same
	 * try and caught by the empty catch, so a missing row leaves mStorageType unchanged; the
	 * cursor is closed in every case.
	 */
	protected void loadBackup(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			cursor = db.query("t_backup",
					new String[] { BackupColumns._ID.name,
							BackupColumns.STORAGE_TYPE.name,
							BackupColumns.BAKCKUP_TYPE.name },
					BackupColumns._ID.name + " = ?",
					new String[] { Long.toString(mBackupId) }, null, null, null);
			if (!cursor.moveToFirst()) {
				throw new RuntimeException("backup info not found. ["
						+ mBackupId + "]");
			}
			
			// Index 1 matches STORAGE_TYPE in the projection order.
			mStorageType = cursor.getInt(1);
			
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * Builds the selection tree. Fixed one-row MatrixCursors supply the group headers and
	 * queryChildren supplies the item rows, all with the same nine columns, so one positional read
	 * loop fits both merge cursors. Media items are regrouped under synthetic folder or artist
	 * children with the rows as grandchildren; app data rows become children directly.
	 */
	protected void loadTargetFiles(SQLiteDatabase db) {
		// This column order must match the SELECT lists in queryChildren, since every row is read
		// by position.
		String[] columns = new String[] { "_id", "group_type", "row_type",
				"selected", "display_name", "resultFlag", "etc1", "etc2",
				"size" };

		// Header rows use row_type 1 and item rows use 2; header values are fixed here and nothing
		// in them comes from the database.
		MatrixCursor curHeaderSystemApp = new MatrixCursor(columns);
		curHeaderSystemApp.addRow(new Object[] {
				1, // _id
				1, // group_type
				1, // row_type
				0, // selected
				getString(R.string.label_system_app_data), // display_name
				0, // result_flag
				null, // etc1
				null, // etc2
				0 // size;
				});
		MatrixCursor curHeaderUserAppData = new MatrixCursor(columns);
		curHeaderUserAppData.addRow(new Object[] {
				1, // _id
				6, // group_type
				1, // row_type
				0, // selected
				getString(R.string.label_user_app_data), // display_name
				0, // result_flag
				null, // etc1
				null, // etc2
				0 // size;
				});
		MatrixCursor curHeaderImage = new MatrixCursor(columns);
		curHeaderImage.addRow(new Object[] {
				1, // _id
				3, // group_type
				1, // row_type
				0, // selected
				getString(R.string.label_image_data), // display_name
				0, // result_flag
				null, // etc1
				null, // etc2
				0 // size;
				});
		MatrixCursor curHeaderAudio = new MatrixCursor(columns);
		curHeaderAudio.addRow(new Object[] {
				1, // _id
				4, // group_type
				1, // row_type
				0, // selected
				getString(R.string.label_audio_data), // display_name
				0, // result_flag
				null, // etc1
				null, // etc2
				0 // size;
				});
		MatrixCursor curHeaderVideo = new MatrixCursor(columns);
		curHeaderVideo.addRow(new Object[] {
				1, // _id
				5, // group_type
				1, // row_type
				0, // selected
				getString(R.string.label_video_data), // display_name
				0, // result_flag
				null, // etc1
				null, // etc2
						0 // size;
				});

		Map<Integer, Cursor> curDataMap = new HashMap<Integer, Cursor>();
		Cursor curDataSystemApp = queryChildren(db, mBackupId, 1);
		curDataMap.put(1, curDataSystemApp);

		// User app data is optional: with no rows, both its header and data cursors are closed and
		// dropped, so group 6 never enters the map or the screen.
		Cursor curDataUserAppData = queryChildren(db, mBackupId, 6);
		if (curDataUserAppData.getCount() <= 0) {
			curHeaderUserAppData.close();
			curHeaderUserAppData = null;
			curDataUserAppData.close();
			curDataUserAppData = null;
		}
		
		Cursor curDataImage = queryChildren(db, mBackupId, 3);
		curDataMap.put(3, curDataImage);
		Cursor curDataAudio = queryChildren(db, mBackupId, 4);
		curDataMap.put(4, curDataAudio);
		Cursor curDataVideo = queryChildren(db, mBackupId, 5);
		curDataMap.put(5, curDataVideo);

		// The header order here becomes the display order, since mSelectionGroupMap keeps
		// insertion order.
		List<Cursor> headerCursors = new ArrayList<Cursor>(
				Arrays.asList(new MatrixCursor[] { curHeaderSystemApp,
						curHeaderImage, curHeaderAudio, curHeaderVideo }));
		// user app data header follows the system app header
		if(curDataUserAppData != null) {
			curDataMap.put(6, curDataUserAppData);
			headerCursors.add(headerCursors.indexOf(curHeaderSystemApp) + 1, curHeaderUserAppData);;
		}
		

		// Item cursor order does not matter, because each row is routed to its group by
		// group_type; only the header cursor's order does.
		MergeCursor childCursor = new MergeCursor(
				curDataMap.values().toArray(new Cursor[0]));
		MergeCursor headerCursor = new MergeCursor(
				headerCursors.toArray(new Cursor[0]));

		if (mSelectionGroupMap == null) {
			mSelectionGroupMap = new LinkedHashMap<Integer, SelectionGroup>();
		} else {
			mSelectionGroupMap.clear();
		}
		if (headerCursor.moveToFirst()) {
			do {
				int index = 0;
				SelectionGroup group = new SelectionGroup();
				group._id = headerCursor.getString(index++);
				group.groupType = headerCursor.getInt(index++);
				group.rowType = headerCursor.getString(index++);
				group.selected = headerCursor.getInt(index++);
				group.displayName = headerCursor.getString(index++);
				group.resultFlag = headerCursor.getInt(index++);
				group.etc1 = headerCursor.getString(index++);
				group.etc2 = headerCursor.getString(index++);
				// The header's ninth column goes into count and is 0 for every header; group size
				// and count are accumulated below only for media groups.
				group.count = headerCursor.getInt(index++);

				mSelectionGroupMap.put(group.groupType, group);
			} while (headerCursor.moveToNext());
		}

		if (childCursor.moveToFirst()) {
			do {
				int index = 0;
				SelectionChild child = new SelectionChild();
				child._id = childCursor.getString(index++);
				child.groupType = childCursor.getInt(index++);
				child.rowType = childCursor.getString(index++);
				child.selected = childCursor.getInt(index++);
				child.displayName = childCursor.getString(index++);
				child.resultFlag = childCursor.getInt(index++);
				child.etc1 = childCursor.getString(index++);
				child.etc2 = childCursor.getString(index++);
				child.size = childCursor.getLong(index++);
				// The ninth query column holds a byte size for media rows and a count for app data
				// rows. It is read once as a long into size and copied to count, so the grandchildren
				// built below carry it as their size.
				child.count = (int) child.size;

				// Every item group_type in the merged cursor has a header, since type 6 rows are
				// only included when their header was added.
				SelectionGroup selectionGroup = mSelectionGroupMap.get(child.groupType);
				List<SelectionChild> list = selectionGroup.childList;
				switch (child.groupType) {
				case 3: // 画像: grouped by parent folder
				case 5: // 動画: grouped by parent folder
					// Images and videos are bucketed by the parent directory of the path in etc1.
					// Example: /sdcard/DCIM/a.jpg and /sdcard/DCIM/b.jpg share one child shown as
					// DCIM with detail /sdcard/DCIM, while /sdcard/Pictures/c.png starts a second
					// child. Each item's size and a count of one are added to both the folder
					// child and the group, whether or not the item is selected.
					if (list.size() == 0) {
						File file = new File(child.etc1);
						SelectionChild inSelectionChild = new SelectionChild();
						// The synthetic child has no database row, so its id is its identity hash
						// as a string; it serves as the view-tag suffix and as the key matched in
						// onActivityResult.
						inSelectionChild._id = String
								.valueOf(inSelectionChild.hashCode());
						inSelectionChild.groupType = child.groupType;
						inSelectionChild.etc1 = file.getParentFile()
								.getAbsolutePath();
						inSelectionChild.displayName = file.getParentFile()
								.getName();
						inSelectionChild.displayNameDetail = file
								.getParentFile().getAbsolutePath();
						list.add(inSelectionChild);
						inSelectionChild.size += child.size;
						inSelectionChild.count++;
						selectionGroup.size += child.size;
						selectionGroup.count++;

						// The grandchild copies id, selected flag and size from the row; the row
						// object itself is not kept.
						SelectionGrandChild grandChild = new SelectionGrandChild(child);
						inSelectionChild.childList.add(grandChild);
					} else {
						// Linear search over existing folder children: a match takes the item and
						// stops, otherwise a new folder child is appended, so folders appear in
						// the order of their first item.
						boolean isExistsParenetPathInfo = false;
						for (SelectionChild inSelectionChild : list) {
							File file = new File(child.etc1);
							String parentPath = file.getParentFile()
									.getAbsolutePath();

							if (!parentPath.equals(inSelectionChild.etc1)) {
								continue;
							}
							isExistsParenetPathInfo = true;
							inSelectionChild.size += child.size;
							inSelectionChild.count++;
							selectionGroup.size += child.size;
							selectionGroup.count++;

							SelectionGrandChild grandChild = new SelectionGrandChild(child);
							inSelectionChild.childList.add(grandChild);
							break;
						}

						if (!isExistsParenetPathInfo) {
							File file = new File(child.etc1);
							SelectionChild inSelectionChild = new SelectionChild();
							inSelectionChild._id = String
									.valueOf(inSelectionChild.hashCode());
							inSelectionChild.groupType = child.groupType;
							inSelectionChild.etc1 = file.getParentFile()
									.getAbsolutePath();
							inSelectionChild.displayName = file.getParentFile()
									.getName();
							inSelectionChild.displayNameDetail = file.getParentFile()
									.getAbsolutePath();
							list.add(inSelectionChild);
							inSelectionChild.size += child.size;
							inSelectionChild.count++;
							selectionGroup.size += child.size;
							selectionGroup.count++;

							SelectionGrandChild grandChild = new SelectionGrandChild(child);
							inSelectionChild.childList.add(grandChild);
						}
					}
					break;
				case 4: // 音声: grouped by artist
					// Audio is bucketed by the artist string in etc1, which also becomes the
					// child's display name and detail.
					if (list.size() == 0) {
						SelectionChild inSelectionChild = new SelectionChild();
						inSelectionChild._id = String
								.valueOf(inSelectionChild.hashCode());
						inSelectionChild.groupType = child.groupType;
						inSelectionChild.etc1 = child.etc1;
						inSelectionChild.displayName = inSelectionChild.etc1;
						inSelectionChild.displayNameDetail = inSelectionChild.etc1;
						list.add(inSelectionChild);
						inSelectionChild.size += child.size;
						inSelectionChild.count++;
						selectionGroup.size += child.size;
						selectionGroup.count++;

						SelectionGrandChild grandChild = new SelectionGrandChild(child);
						inSelectionChild.childList.add(grandChild);
					} else {
						boolean isExistsArtist = false;
						for (SelectionChild inSelectionChild : list) {
							// Exact, case-sensitive match, so artist names differing only in case
							// form separate children.
							if (child.etc1.equals(inSelectionChild.etc1)) {
								isExistsArtist = true;

								SelectionGrandChild grandChild = new SelectionGrandChild(
										child);
								inSelectionChild.childList.add(grandChild);

								inSelectionChild.size += child.size;
								inSelectionChild.count++;
								selectionGroup.size += child.size;
								selectionGroup.count++;
								break;
							}
						}

						if (!isExistsArtist) {
							SelectionChild inSelectionChild = new SelectionChild();
							inSelectionChild._id = String
									.valueOf(inSelectionChild.hashCode());
							inSelectionChild.groupType = child.groupType;
							inSelectionChild.etc1 = child.etc1;
							inSelectionChild.displayName = inSelectionChild.etc1;
							inSelectionChild.displayNameDetail = inSelectionChild.etc1;
							list.add(inSelectionChild);
							inSelectionChild.size += child.size;
							inSelectionChild.count++;
							selectionGroup.size += child.size;
							selectionGroup.count++;

							SelectionGrandChild grandChild = new SelectionGrandChild(child);
							inSelectionChild.childList.add(grandChild);
						}
					}
					break;
				default:
					// App data rows stay as direct children with no grandchildren, so their own
					// selected and count fields drive drawing and saving.
					list.add(child);
					break;
				}
			} while (childCursor.moveToNext());
		}

		// Closing a MergeCursor closes the header and item cursors it wraps.
		headerCursor.close();
		childCursor.close();

	}

	/**
	 * Returns the item rows of one group type for a backup, shaped into the nine shared columns:
	 * _id, literal group type, literal row type 2, selected flag, display name, result flag, etc1,
	 * etc2 and a size or count. Types other than 1 to 6 return null. backupId is concatenated into
	 * the SQL as a number rather than bound as an argument.
	 */
	public static Cursor queryChildren(SQLiteDatabase db, long backupId,
			int type) {

		Cursor cur = null;

		// columns: _id, group_type, row_type, selected, display_name,
		// resultFlag, etc1, etc2, size
		switch (type) {
		case 1:
			// System app data is the only source whose result flag comes from the table; etc1 is
			// empty, etc2 holds the data type and the last column is a count.
			cur = db.rawQuery("SELECT "
					+ BackupStandardAppDataColumns._ID.name + ", 1, 2, "
					+ BackupStandardAppDataColumns.SELECTED_FLAG.name + ", "
					+ BackupStandardAppDataColumns.DISPLAY_NAME.name + ", "
					+ BackupStandardAppDataColumns.RESULT_FLAG.name + ", '', "
					+ BackupStandardAppDataColumns.DATA_TYPE.name + ", "
					+ BackupStandardAppDataColumns.COUNT.name + " FROM "
					+ "t_backup_standard_app_data" + " WHERE "
					+ BackupStandardAppDataColumns.BACKUP_ID.name + " = "
					+ backupId + "  ORDER BY "
					+ BackupStandardAppDataColumns._ID.name, null);
			break;
		case 2:
			// Type 2 rows put the package name in etc1 and the file size last, with result flag
			// fixed at 0.
			cur = db.rawQuery("SELECT "
					+ BackupUserApplicationColumns._ID.name + ", 2, 2, "
					+ BackupUserApplicationColumns.SELECTED_FLAG.name + ", "
					+ BackupUserApplicationColumns.DISPLAY_NAME.name
					+ ", 0, "
					+ BackupUserApplicationColumns.PACKAGE_NAME.name
					+ ", '', "
					+ BackupUserApplicationColumns.FILE_SIZE.name
					+ " FROM " 
					+ "t_backup_user_application" + " WHERE "
					+ BackupUserApplicationColumns.BACKUP_ID.name + " = "
					+ backupId + "  ORDER BY "
					+ BackupUserApplicationColumns._ID.name, null);
			break;
		case 3:
			// Media queries fix the result flag at 0, so media items never show the error state;
			// etc1 is the file path for images and videos and the artist for audio, and the last
			// column is a byte size.
			cur = db.rawQuery("SELECT " + BackupImageColumns._ID.name
					+ ", 3, 2, "
					+ BackupImageColumns.SELECTED_FLAG.name + ", "
					+ BackupImageColumns.DISPLAY_NAME.name + ", 0, "
					+ BackupImageColumns.IMAGE_PATH.name + ", '', "
					+ BackupImageColumns.SIZE.name + " FROM " 
					+ "t_backup_image" + " WHERE "
					+ BackupImageColumns.BACKUP_ID.name + " = "
					+ backupId + "  ORDER BY "
					+ BackupImageColumns._ID.name, null);
			break;
		case 4:
			cur = db.rawQuery("SELECT " + BackupAudioColumns._ID.name
					+ ", 4, 2, "
					+ BackupAudioColumns.SELECTED_FLAG.name + ", "
					+ BackupAudioColumns.DISPLAY_NAME.name + ", 0, "
					+ BackupAudioColumns.ARTIST.name + ", '', "
					+ BackupAudioColumns.SIZE.name + " FROM " 
					+ "t_backup_audio" + " WHERE "
					+ BackupAudioColumns.BACKUP_ID.name + " = "
					+ backupId + "  ORDER BY "
					+ BackupAudioColumns._ID.name, null);
			break;
		case 5:
			cur = db.rawQuery("SELECT " + BackupVideoColumns._ID.name
					+ ", 5, 2, "
					+ BackupVideoColumns.SELECTED_FLAG.name + ", "
					+ BackupVideoColumns.DISPLAY_NAME.name + ", 0, "
					+ BackupVideoColumns.VIDEO_PATH.name + ", '', "
					+ BackupVideoColumns.SIZE.name + " FROM " 
					+ "t_backup_video" + " WHERE "
					+ BackupVideoColumns.BACKUP_ID.name + " = "
					+ backupId + "  ORDER BY "
					+ BackupVideoColumns._ID.name, null);
			break;
		case 6:
			// As with type 1, the last column is a count rather than a byte size.
			cur = db.rawQuery("SELECT "
					+ BackupUserAppDataColumns._ID.name + ", 6, 2, "
					+ BackupUserAppDataColumns.SELECTED_FLAG.name + ", "
					+ BackupUserAppDataColumns.DISPLAY_NAME.name + ", 0, "
					+ BackupUserAppDataColumns.PACKAGE_NAME.name + ", '', "
					+ BackupUserAppDataColumns.COUNT.name + " FROM " 
					+ "t_backup_user_app_data" + " WHERE "
					+ BackupUserAppDataColumns.BACKUP_ID.name + " = "
					+ backupId + "  ORDER BY "
					+ BackupUserAppDataColumns._ID.name, null);
			break;
		}

		return cur;
	}

	@Override
	protected boolean isDialogActivity() {
		return true;
	}

	/**
	 * Request 4 is the folder list. On RESULT_OK the returned child is matched by _id within its
	 * group and its grandchildren's selected flags are copied over by position, which requires the
	 * returned list to keep the same order and be no longer than the local one; the whole tree is
	 * then redrawn. showMe runs for any result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 4:
			showMe();
			if (resultCode == Activity.RESULT_OK) {

				SelectionChild returnChild = data.getParcelableExtra("child");

				SelectionGroup selectionGroup = mSelectionGroupMap.get(returnChild.groupType);
				List<SelectionChild> childList = selectionGroup.childList;
				for (SelectionChild child : childList) {
					if (child._id.equals(returnChild._id)) {
						for (int i = 0; i < returnChild.childList.size(); i++) {
							child.childList.get(i).selected = returnChild.childList
									.get(i).selected;
						}
					}
				}

				showBackupItem();
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Storage types 4, 5 and 7 count as online here; any other type, including 0 when the backup
	 * row was not read, returns false without checking connectivity.
	 */
	private boolean notConnectedToWifiForOnlineStorage() {
		boolean ret = false;

		// online storage types
		switch (mStorageType) {
		case 4:
		case 5:
		case 7:
			ret = !Util.isConnectedToWifi(CsBackupSelectionDialogActivity.this);
			break;
		}

		return ret;
	}
	
	/**
	 * True for image, audio and video group types; the SelectionChild overload below applies the
	 * same test to a child.
	 */
	private boolean isMediaGroupTypeCheck(SelectionGroup group) {
		boolean ret = false;

		switch (group.groupType) {
		case 3: // 画像
		case 4: // 音声
		case 5: // 動画
			ret = true;
			break;
		}

		return ret;
	}
	
	private boolean isMediaGroupTypeCheck(SelectionChild child) {
		boolean ret = false;

		switch (child.groupType) {
		case 3: // 画像
		case 4: // 音声
		case 5: // 動画
			ret = true;
			break;
		}

		return ret;
	}
	
	/**
	 * Shows a caution dialog whose only visible button dismisses it; callers decide separately
	 * whether to keep the selection off.
	 */
	private void showMediaFileCheckDialog() {
		
		View dlgView = mInflater.inflate(R.layout.dialog_wifi_check, null);
		JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
		builder.setView(dlgView);
		final JSDialogFragment dialog = builder.create();
	
		TextView txtDescription = (TextView) dlgView.findViewById(R.id.txt_description);
		Button btnNegative = (Button) dlgView.findViewById(R.id.btn_negative);
		Button btnPositive = (Button) dlgView.findViewById(R.id.btn_positive);
		
		txtDescription.setText(getString(R.string.message_wifi_check_caution));

		btnNegative.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// With the positive button hidden, the dialog offers no way to proceed.
		btnPositive.setVisibility(View.GONE);

		dialog.show(getSupportFragmentManager(), TAG);
		
	}

	/**
	 * Top-level row model. With children, its selection state is derived from them; without
	 * children, its own selected flag is used. count and size accumulate every media item,
	 * selected or not, while the shown totals come from getChildCount and getChildSize.
	 */
	static class SelectionGroup {

		public String _id;
		public int groupType;
		public String rowType;
		public int selected;
		public String displayName;
		public int resultFlag;
		public String etc1;
		public String etc2;
		public int count;
		public long size;
		/**
		 * Groups start expanded.
		 */
		public boolean isExpand = true;
		public List<SelectionChild> childList = new ArrayList<SelectionChild>();

		/**
		 * True when every non-error child is fully selected; error children are skipped, and a
		 * group with no children falls back to selected == 1.
		 */
		public boolean isAllChildSelected() {
			boolean ret = true;
			if (childList.size() != 0) {
				for (SelectionChild child : childList) {
					if (!child.hasChildError()) {
						if (!child.isAllChildSelected()) {
							ret = false;
							break;
						}
					}
				}
			} else {
				ret = (selected == 1);
			}

			return ret;
		}

		/**
		 * Mirror of isAllChildSelected; a group with no children checks selected == 0.
		 */
		public boolean isAllChildUnselected() {
			boolean ret = true;
			if (childList.size() != 0) {
				for (SelectionChild child : childList) {
					if (!child.hasChildError()) {
						if (!child.isAllChildUnselected()) {
							ret = false;
							break;
						}
					}
				}
			} else {
				ret = (selected == 0);
			}

			return ret;
		}

		/**
		 * Resets the group flag and every child and grandchild, error children included; unlike
		 * the check click handler it does not look at resultFlag.
		 */
		public void setChildCheckOff() {
			selected = 0;

			if (childList.size() != 0) {
				for (SelectionChild child : childList) {
					child.setAllChildCheck(false);
					child.selected = 0;
				}
			}
		}
		
		/**
		 * Sums only selected grandchildren; a group without children reports its own size when
		 * selected. App data children have no grandchildren and add 0.
		 */
		public long getChildSize() {
			long totalSize = 0;

			if (childList.size() == 0) {
				if (selected == 1) {
					totalSize = this.size;
				}
			} else {
				for (SelectionChild child : childList) {
					totalSize += child.getGrandChildSelectedSize();
						
				}
			}

			return totalSize;
		}

		/**
		 * For media groups this counts selected grandchildren; for app data groups it adds each
		 * child's own count regardless of selection, since getGrandChildSelectedCount returns
		 * count for a child without grandchildren.
		 */
		public int getChildCount() {
			int totalCount = 0;

			if (childList.size() == 0) {
				if (selected == 1) {
					totalCount = this.count;
				}
			} else {
				for (SelectionChild child : childList) {
					totalCount += child.getGrandChildSelectedCount();
				}
			}

			return totalCount;
		}
	}

	/**
	 * Either a folder or artist entry holding media items as grandchildren, or an app data row
	 * with no grandchildren. Parcelable so it can be sent to the folder list activity and received
	 * back.
	 */
	static class SelectionChild implements Parcelable {

		public String _id;
		public int groupType;
		public String rowType;
		public int selected;
		public String displayName;
		public String displayNameDetail;
		public int resultFlag;
		public String etc1;
		public String etc2;
		public int count;
		public long size;
		public List<SelectionGrandChild> childList = new ArrayList<CsBackupSelectionDialogActivity.SelectionGrandChild>();

		/**
		 * Only a childless row with resultFlag 1 counts as an error; a child with grandchildren
		 * never does. Other non-zero resultFlag values still block taps but do not pass this test.
		 */
		public boolean hasChildError() {
			boolean ret = false;

			if (childList.size() == 0) {
				ret = (resultFlag == 1);
			}

			return ret;
		}

		/**
		 * With grandchildren, true only if none has selected 0; without them, falls back to this
		 * child's own flag.
		 */
		public boolean isAllChildSelected() {
			boolean ret = true;

			if (childList.size() != 0) {
				for (SelectionGrandChild child : childList) {
					if (child.selected == 0) {
						ret = false;
						break;
					}
				}
			} else {
				ret = (selected == 1);
			}

			return ret;
		}

		public boolean isAllChildUnselected() {
			boolean ret = true;

			if (childList.size() != 0) {
				for (SelectionGrandChild child : childList) {
					if (child.selected == 1) {
						ret = false;
						break;
					}
				}
			} else {
				ret = (selected == 0);
			}

			return ret;
		}

		/**
		 * Sets this child's flag and every grandchild's flag to the same value.
		 */
		public void setAllChildCheck(boolean check) {
			if (check) {
				this.selected = 1;
			} else {
				this.selected = 0;
			}
			if (childList.size() != 0) {
				for (SelectionGrandChild child : childList) {
					if (check) {
						child.selected = 1;
					} else {
						child.selected = 0;
					}
				}
			}
		}

		public long getGrandChildSelectedSize() {
			long totalSize = 0;

			if (childList.size() != 0) {
				for (SelectionGrandChild child : childList) {
					if (child.selected == 1) {
						totalSize += child.size;
					}
				}
			}

			return totalSize;
		}

		/**
		 * Without grandchildren returns count unconditionally; with them, counts selected
		 * grandchildren. Example: three grandchildren with selected 1, 0 and 1 give 2.
		 */
		public int getGrandChildSelectedCount() {
			int totalCount = 0;

			if (childList.size() == 0) {
				totalCount = this.count;
			} else {
				for (SelectionGrandChild child : childList) {
					if (child.selected == 1) {
						totalCount++;
					}
				}
			}

			return totalCount;
		}

		/**
		 * Used by getParcelableExtra in onActivityResult to rebuild the returned child.
		 */
		public static final Creator<SelectionChild> CREATOR = new Creator<SelectionChild>() {
			@Override
			public SelectionChild createFromParcel(Parcel in) {
				return new SelectionChild(in);
			}

			@Override
			public SelectionChild[] newArray(int size) {
				return new SelectionChild[size];
			}
		};

		/**
		 * Reads fields in exactly the order writeToParcel writes them, size before count and the
		 * grandchild list last; the two methods must change together.
		 */
		private SelectionChild(Parcel in) {
			_id = in.readString();
			groupType = in.readInt();
			rowType = in.readString();
			selected = in.readInt();
			displayName = in.readString();
			displayNameDetail = in.readString();
			resultFlag = in.readInt();
			etc1 = in.readString();
			etc2 = in.readString();
			size = in.readLong();
			count = in.readInt();
			// Replaces the list from the field initialiser with the one read from the parcel.
			childList = in.createTypedArrayList(SelectionGrandChild.CREATOR);
		}

		public SelectionChild() {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(_id);
			out.writeInt(groupType);
			out.writeString(rowType);
			out.writeInt(selected);
			out.writeString(displayName);
			out.writeString(displayNameDetail);
			out.writeInt(resultFlag);
			out.writeString(etc1);
			out.writeString(etc2);
			out.writeLong(size);
			out.writeInt(count);
			out.writeTypedList(childList);
		}

	}

	/**
	 * One media item row: its table _id, selected flag and byte size; updateSelectResult writes
	 * its flag back per item.
	 */
	static class SelectionGrandChild implements Parcelable {

		public String _id;
		public int selected;
		public long size;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(_id);
			out.writeInt(selected);
			out.writeLong(size);
		}

		public static final Creator<SelectionGrandChild> CREATOR = new Creator<SelectionGrandChild>() {
			@Override
			public SelectionGrandChild createFromParcel(Parcel in) {
				return new SelectionGrandChild(in);
			}

			@Override
			public SelectionGrandChild[] newArray(int size) {
				return new SelectionGrandChild[size];
			}
		};

		/**
		 * Field order matches writeToParcel.
		 */
		private SelectionGrandChild(Parcel in) {
			_id = in.readString();
			selected = in.readInt();
			size = in.readLong();
		}

		/**
		 * Built from a query-row child, so _id is the database row id later used in the per-item
		 * updates.
		 */
		public SelectionGrandChild(SelectionChild child) {
			_id = child._id;
			selected = child.selected;
			size = child.size;
		}
	}

}
