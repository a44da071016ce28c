/*
 * Restores backed-up raw contacts and their data rows from the temporary backup database into the
 * device contacts provider, optionally deleting existing device raw contacts first. For each
 * backed-up raw contact, restoreRawContacts matches it against the restore-pattern list, either
 * skips it or picks its target account through the account resolver and pattern overrides, then
 * applies one batch that inserts the raw contact and all its data rows, linked by a back
 * reference. Group-membership rows are remapped to device groups by title through
 * queryExistingGroup, which finds or creates the group. setRestorePatternList and
 * setAccountResolver only affect runs started after they are called; the resolver defaults to this
 * object.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;


import jp.co.milarix.backup.dto.RestorePatternDto;
import jp.co.milarix.backup.dto.RestorePatternListDto;
import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.launcher.shortcut.DataColumns;
import jp.co.milarix.backup.process.media.columns.GroupsColumns;
import jp.co.milarix.backup.process.media.columns.RawContactsColumns;
import jp.co.milarix.backup.process.columns.TaskRowColumns;
import jp.co.milarix.backup.process.columns.ExtendedCursorMapping;
import jp.co.milarix.backup.process.media.columns.ContactDataColumns;
import jp.co.milarix.backup.process.restorer.ContactsRestorer;
import jp.co.milarix.common.CursorHelper;
import jp.co.milarix.common.SyncAccountHelper;

public class ContactsRestorer5 extends AbstractRestorer
implements ContactsRestorer, ContactsRestorer.AccountResolver{
	/**
	 * Used for every account decision; setAccountResolver can swap it, and passing null there
	 * resets it to this object.
	 */
	private AccountResolver mAccountResolver = this;
	/**
	 * Created at the start of each restore call; deleteBeforeRestore reads it, so it has to be set
	 * before the delete pass runs.
	 */
	private SyncAccountHelper mAccountUtil;
	/**
	 * Set through setRestorePatternList; while it or its patterns list is null, no row matches a
	 * pattern and none of the pattern skips or overrides apply.
	 */
	private RestorePatternListDto mRestorePatternList;
	/**
	 * The deletion callbacks wrap only the delete pass. deletedBeforeRestore fires even if
	 * deletion throws, and the restore pass then reports its own progress.
	 */
	@Override
	public void restore(RestoreContext task) {
		// Assigned before the delete pass because deleteBeforeRestore calls isSyncable on it.
		mAccountUtil = new SyncAccountHelper(task);
		if (task.doesDeleteBeforeRestore()) {
			task.getProgressCallback().startedDeletionBeforeRestore();
			try {
				deleteBeforeRestore(task);
			} finally {
				task.getProgressCallback().deletedBeforeRestore();
			}
		}
		restoreRawContacts(task);
	}
	
	/**
	 * Reports started with the row count, then processed once for every row that gets past the
	 * cancel check, including skipped and failed rows, and finished only when the loop runs to its
	 * end.
	 */
	protected void restoreRawContacts(RestoreContext task) {
		Cursor c = query(task);
		try {
			task.getProgressCallback().started(c.getCount());
			ExtendedCursorMapping mappings = new ExtendedCursorMapping(c, 2);
			ContentValues values = new ContentValues();
			// the pattern found for the current row, or null when no pattern matches it
			RestorePatternDto target = null;
			while (mappings.moveToNext()) {
				// Checked before the inner try, so the canceled row gets no processed call, the
				// cursor is still closed by the outer finally, and finished is never reported.
				if (task.isCancelRequested()) {
					task.getProgressCallback().canceled();
					return;
				}
				try {
					// Reset per row so a pattern matched for the previous row cannot apply to this
					// one.
					target = null;
					values.clear();
					mappings.fillValues(values);

					// Only patterns with type 1 take part, matched on the backed-up row id.
					// The first match wins.
					if(null != mRestorePatternList && null != mRestorePatternList.patterns) {
						for(RestorePatternDto d : mRestorePatternList.patterns) {
							if (d.type == 1) {
								if (d.id.equals(values.getAsString(RawContactsColumns.id.name))) {
									target = d;
									break;
								}
							}
						}
					}
					// Skips only apply when sync data is not restored: a row whose pattern is 3
					// with confirm result 4, or whose pattern is 4, is reported skipped and not
					// inserted.
					if (!task.doesRestoreSyncData() && target != null) {
						if (target.restorePattern == 3 && target.restorePatternUserConfirmResult == 4) {
							logInfo("this was sync data at backing up. ignored. user confirm result no restore.[%s]", values.toString());
							task.getProgressCallback().skipped(values.getAsString(RawContactsColumns.id.name));
							// continue still runs the inner finally, so skipped rows are counted
							// as processed.
							continue;
						} else {
							if (target.restorePattern == 4) {
								logInfo("this was sync data at backing up. ignored. not google account or google account synchronizing.[%s]", values.toString());
								task.getProgressCallback().skipped(values.getAsString(RawContactsColumns.id.name));
								continue;
							}
						}
					}

					// Read before the account columns are overwritten below, so the backed-up
					// account survives and is handed unchanged to addRestoringDataOperations.
					String accountName = values.getAsString(RawContactsColumns.accountName.name);
					String accountType = values.getAsString(RawContactsColumns.accountType.name);

					ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
					// Holds the backed-up raw contact id; addRestoringDataOperations uses it to
					// select this contact's rows from contact_data.
					Long groupId = values.getAsLong(RawContactsColumns.id.name);

					// バインド
					mappings.removeTransient(values);

					// The custom ringtone column is kept only when the backup's model and API
					// level both equal the current device's.
					if(!Build.MODEL.equals(task.getMetadata().getModel()) || Build.VERSION.SDK_INT != task.getMetadata().getApiLevel()) {
						// for raw_contacts
						values.remove(RawContactsColumns.customRingtone.name);

					}


					// ベースデータ追加
					com.google.android.accounts.Account acc;
					// The backed-up account is offered to the resolver only when both name and
					// type are non-empty; otherwise the resolver gets null, which the default
					// resolveAccount turns into null.
					if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(accountType)) {
						acc = mAccountResolver.resolveAccount(
								task, new com.google.android.accounts.Account(accountName, accountType));
					} else {
						acc = mAccountResolver.resolveAccount(task, null);
					}

					// These overrides run after the resolver, so they win. With the default
					// resolver and sync data off, resolveAccount has already returned null, so
					// only pattern 2, or pattern 3 with confirm result 2, gives the row an
					// account, taken from the pattern itself.
					if(!task.doesRestoreSyncData() && target != null) {
						if (target.restorePattern == 3 && target.restorePatternUserConfirmResult == 2) {
							logInfo("this data RESTORE_PATTERN_RESTORE_NORMAL[%s]", values.toString());
							acc = new com.google.android.accounts.Account(target.accountName, target.accountType);
						}
						if (target.restorePattern == 2) {
							logInfo("this data RESTORE_PATTERN_RESTORE_NORMAL[%s]", values.toString());
							acc = new com.google.android.accounts.Account(target.accountName, target.accountType);
						}
						if (target.restorePattern == 1) {
							logInfo("this data RESTORE_PATTERN_RESTORE_ACCOUNT_BLANK[%s]", values.toString());
							acc = null;
						}
					}

					// Null values are dropped by the filter below, so a null account leaves both
					// account columns out of the insert. Example: pattern 1 sets acc to null, both
					// columns become null, neither reaches the builder, and the raw contact is
					// inserted without an account.
					if(null != acc) {
						values.put(RawContactsColumns.accountName.name, acc.name);
						values.put(RawContactsColumns.accountType.name, acc.type);
					} else {
						values.put(RawContactsColumns.accountName.name, (String)null);
						values.put(RawContactsColumns.accountType.name, (String)null);
					}
					ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
					for (Map.Entry<String, Object> e : values.valueSet()) {
						if (e.getValue() != null) {
							b.withValue(e.getKey(), e.getValue());
						}
					}
					// This insert must be the last entry in ops before addRestoringDataOperations
					// runs, because that method uses ops.size() - 1 as the back-reference index;
					// with the fresh list it is index 0.
					ops.add(b.build());
					// 付属データ追加
					addRestoringDataOperations(
							task, groupId, ops, new com.google.android.accounts.Account(accountName, accountType), target);
					// One batch per raw contact, so the contact and its data rows are applied
					// together.
					task.getContentResolver().applyBatch(
							ContactsContract.AUTHORITY, ops);

				} catch (RuntimeException e) {
					logError(e);
					task.getProgressCallback().errored(e);
					throw e;
				} catch (OperationApplicationException e) {
					logError(e);
					task.getProgressCallback().errored(e);
					throw new RuntimeException(e);
				} catch (RemoteException e) {
					logError(e);
					task.getProgressCallback().errored(e);
					throw new RuntimeException(e);
				} finally {
					// Runs for inserted, skipped and failed rows alike, keeping the processed
					// count in step with the rows started.
					task.getProgressCallback().processed();
				}
			}
		} finally {
			c.close();
		}
		task.getProgressCallback().finished();
	}

	/**
	 * Only rows of the current backup are returned, in RawContactsColumns.keyColumns. count() uses
	 * this same query, so the total matches the loop.
	 */
	private Cursor query(RestoreContext task) {
		return task.getTemporaryDatabase().query(
				"raw_contacts",
				null,
				RawContactsColumns.BACKUP_ID.name + " = ?",
				new String[] { task.getBackupId().toString() },
				null,
				null,
				RawContactsColumns.keyColumns);
	}

	/**
	 * Appends one Data insert for each backed-up contact_data row of raw contact id and returns
	 * the data1 of the last group-membership row seen, or -1 when there is none;
	 * restoreRawContacts ignores the returned value.
	 */
	private Long addRestoringDataOperations(RestoreContext task,
			Long id, ArrayList<ContentProviderOperation> ops, com.google.android.accounts.Account account ,RestorePatternDto target) {
		// グループIDを拾っておく。
		Long defaultGroupId = (long) -1;
		// Index of the raw contact insert that restoreRawContacts added just before this call.
		int backRefNum = ops.size() - 1;
		// 付属データ追加
		Cursor c = task.getTemporaryDatabase().query(
				"contact_data",
				null,
				ContactDataColumns.BACKUP_ID.name + " = ? AND " +  ContactDataColumns.rawContactId.name  + " = ?",
				new String[] { task.getBackupId().toString() , id.toString() },
				null,
				null,
				ContactDataColumns.keyColumns);
		try {
			TaskRowColumns mappings = new TaskRowColumns(c, 2);
			ContentValues values = new ContentValues();
			while (mappings.moveToNext()) {
				values.clear();
				mappings.fillValues(values);
				// Group-membership rows carry a backed-up group id in data1, which has to be
				// swapped for a device group id.
				if ("vnd.android.cursor.item/group_membership".equals(values.getAsString(DataColumns.MIMETYPE.name))) {
					// グループ
					ContentValues v = queryExistingGroup(task, values, account ,target);
					// Recorded before the null check, so a membership row that is later dropped
					// still updates the returned value.
					defaultGroupId = values.getAsLong("data1");
					// When no device group is found or created, the membership row is left out
					// instead of keeping the backed-up group id.
					if (v == null) {
						continue;
					}
					// データベースからIDを見つけたので置き換える。
					values.put("data1", v.getAsLong(GroupsColumns._ID.name));
				}
				mappings.removeTransient(values);
				ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				// The new raw contact's _id is only known once the batch runs, so RAW_CONTACT_ID
				// is filled from the result of operation backRefNum.
				b.withValueBackReference(DataColumns.RAW_CONTACT_ID.name, backRefNum);
				for (Map.Entry<String, Object> e : values.valueSet()) {
					if (e.getValue() != null) {
						b.withValue(e.getKey(), e.getValue());
					}
				}
				ops.add(b.build());
			}
		} finally {
			c.close();
		}
		return defaultGroupId;
	}
	/**
	 * Maps a backed-up group id to a device group row, returned as ContentValues, or null when
	 * none is found. It reads the group title from contact_groups in the temporary database, then
	 * looks for a non-deleted device group with that title under the chosen account, inserting one
	 * when missing and querying again to get the new row. A null result makes
	 * addRestoringDataOperations drop the membership row.
	 */
	private ContentValues queryExistingGroup(RestoreContext task, ContentValues values, com.google.android.accounts.Account account ,RestorePatternDto target) {
		com.google.android.accounts.Account acc = account;
		Long groupId = values.getAsLong(DataColumns.DATA1.name);
		if (groupId == null) {
			return null;
		}
		// An account whose name and type are both empty counts as no account.
		if (TextUtils.isEmpty(acc.name) && TextUtils.isEmpty(acc.type)) {
			acc = null;
		}
		com.google.android.accounts.Account resolvedAccount;
		// With pattern 3 and confirm result 2 the passed account is used as is, bypassing the
		// resolver.
		if (target != null && target.restorePattern == 3 && target.restorePatternUserConfirmResult == 2) {
			resolvedAccount = acc;
		} else {
			resolvedAccount = mAccountResolver.resolveAccount(task, acc);
		}
		Cursor c;
		Cursor group;
		// Without a resolved account, the lookup first tries acc when it is registered on the
		// device, then falls back to groups of any account that share the title.
		if (groupId == null || resolvedAccount == null) {
			boolean docomoCheck = true;
			// Returns acc only when a device account has the same name and type; otherwise null,
			// so this branch is skipped.
			com.google.android.accounts.Account docomoAccount = checkDocomoAccount(task, acc);
			if (docomoAccount == null) {
				docomoCheck = false;
			}
			if (docomoCheck) {
				// backup tmp
				c = task.getTemporaryDatabase().query(
						"contact_groups",
						new String[] {
								GroupsColumns.TITLE.name,
						},
						GroupsColumns._ID.name + " = ?",
						new String[] { groupId.toString() },
						null,
						null,
						null);
				try {
					if (c.moveToNext()) {
						String name = c.getString(0);
						group = task.getContentResolver().query(
								ContactsContract.Groups.CONTENT_URI,
								null,
								GroupsColumns.TITLE.name + " = ?  and " + GroupsColumns.ACCOUNT_NAME.name + " = ? and " + GroupsColumns.ACCOUNT_TYPE.name + " = ? and " + GroupsColumns.DELETED.name + " = ?",
								new String[]{name, docomoAccount.name ,docomoAccount.type,"0"},
								null);
						try {
							GroupsColumns groupMappings = new GroupsColumns(group);
							if (groupMappings.moveToNext()) {
								return groupMappings.toContentValues();
							}
							// defualt account group insert
							ContentValues groupValues = new ContentValues();
							groupValues.put(ContactsContract.Groups.TITLE, name);
							groupValues.put(ContactsContract.Groups.ACCOUNT_NAME, docomoAccount.name);
							groupValues.put(ContactsContract.Groups.ACCOUNT_TYPE, docomoAccount.type);
							// The insert's result is not read; the second lookup below queries
							// again by title and account to get the new group's values.
							task.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, groupValues);

						} finally {
							if (group != null)
								group.close();
						}
					}
				} finally {
					if (c != null)
						c.close();
				}
				//select key
				c = task.getTemporaryDatabase().query(
						"contact_groups",
						new String[] {
								GroupsColumns.TITLE.name
						},
						GroupsColumns._ID.name + " = ?",
						new String[] { groupId.toString() },
						null,
						null,
						null);
				try {
					if (c.moveToNext()) {
						String name = c.getString(0);
						group = task.getContentResolver().query(
								ContactsContract.Groups.CONTENT_URI,
								null,
								GroupsColumns.TITLE.name + " = ?  and " + GroupsColumns.ACCOUNT_NAME.name + " = ? and " + GroupsColumns.ACCOUNT_TYPE.name + " = ? and " + GroupsColumns.DELETED.name + " = ?",
								new String[]{name, docomoAccount.name ,docomoAccount.type,"0"},
								null);
						try {
							GroupsColumns groupMappings = new GroupsColumns(
									group);
							if (groupMappings.moveToNext()) {
								return groupMappings.toContentValues();
							}
						} finally {
							if (group != null)
								group.close();
						}
					}
				} finally {
					if (c != null)
						c.close();
				}
			}
			//default group insert
			c = task.getTemporaryDatabase().query(
					"contact_groups",
					new String[] {
							GroupsColumns.TITLE.name
					},
					GroupsColumns._ID.name + " = ?",
					new String[] { groupId.toString() },
					null,
					null,
					null);
			try {
				if (c.moveToNext()) {
					String name = c.getString(0);
					//select phone
					group = task.getContentResolver().query(
							ContactsContract.Groups.CONTENT_URI,
							null,
							GroupsColumns.TITLE.name + " = ?  and " + GroupsColumns.DELETED.name + " = ?",
							new String[]{name, "0"},
							null);
					try {
						GroupsColumns groupMappings = new GroupsColumns(group);
						// Among same-titled groups, the first with both account columns null, or
						// with the fixed name and type pair, is returned; groups of other accounts
						// are passed over.
						while (groupMappings.moveToNext()) {
							String tackyGroup = groupMappings.getString(groupMappings.getColumnIndex(GroupsColumns.ACCOUNT_NAME.name));
							String tackyType = groupMappings.getString(groupMappings.getColumnIndex(GroupsColumns.ACCOUNT_TYPE.name));
							if(tackyGroup == null && tackyType == null) {
								return groupMappings.toContentValues();
							} else if(tackyGroup.equals("vnd.sec.contact.phone") && tackyType.equals("vnd.sec.contact.phone")) {
								return groupMappings.toContentValues();
							}
						}
						// defualt account group insert
						ContentValues groupValues = new ContentValues();
						groupValues.put(ContactsContract.Groups.TITLE, name);
						// Only the title is set, so the new group has no account columns.
						task.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, groupValues);
					} finally {
						if (group != null)
							group.close();
					}
				}
			} finally {
				if (c != null)
					c.close();
			}
			// This re-query looks at the first matching row only, unlike the loop above, so it can
			// miss a suitable group that is not listed first.
			c = task.getTemporaryDatabase().query(
					"contact_groups",
					new String[] {
							GroupsColumns.TITLE.name
					},
					GroupsColumns._ID.name + " = ?",
					new String[] { groupId.toString() },
					null,
					null,
					null);
			try {
				if (c.moveToNext()) {
					String name = c.getString(0);
					//select phone
					group = task.getContentResolver().query(
							ContactsContract.Groups.CONTENT_URI,
							null,
							GroupsColumns.TITLE.name + " = ?  and " + GroupsColumns.DELETED.name + " = ?",
							new String[]{name, "0"},
							null);
					try {
						GroupsColumns groupMappings = new GroupsColumns(group);
						if (groupMappings.moveToNext()) {
							String tackyGroup = groupMappings.getString(groupMappings.getColumnIndex(GroupsColumns.ACCOUNT_NAME.name));
							String tackyType = groupMappings.getString(groupMappings.getColumnIndex(GroupsColumns.ACCOUNT_TYPE.name));
							if(tackyGroup == null && tackyType == null) {
								return groupMappings.toContentValues();
							} else if(tackyGroup.equals("vnd.sec.contact.phone") && tackyType.equals("vnd.sec.contact.phone")) {
								return groupMappings.toContentValues();
							}
						}
					} finally {
						if (group != null)
							group.close();
					}

				}
			} finally {
				if (c != null)
					c.close();
			}
			// No device group matched or was created, so the membership row will be dropped.
			return null;
		}
		// バックアップデータから引いてくる。
		c = task.getTemporaryDatabase().query(
				"contact_groups",
				new String[] {
						GroupsColumns.TITLE.name
				},
				GroupsColumns._ID.name + " = ?",
				new String[] { groupId.toString() },
				null,
				null,
				null);
		try {
			if (c.moveToNext()) {
				String name = c.getString(0);
				group = task.getContentResolver().query(
						ContactsContract.Groups.CONTENT_URI,
						null,
						GroupsColumns.TITLE.name + " = ?  and " + GroupsColumns.ACCOUNT_NAME.name + " = ? and " + GroupsColumns.ACCOUNT_TYPE.name + " = ? and " + GroupsColumns.DELETED.name + " = ?",
						new String[]{name, resolvedAccount.name ,resolvedAccount.type,"0"},
						null);
				try {
					GroupsColumns groupMappings = new GroupsColumns(group);
					if (groupMappings.moveToNext()) {
						return groupMappings.toContentValues();
					}
					// glag initialized account group insert
					ContentValues groupValues = new ContentValues();
					groupValues.put(ContactsContract.Groups.TITLE, name);
					groupValues.put(ContactsContract.Groups.ACCOUNT_NAME, resolvedAccount.name);
					groupValues.put(ContactsContract.Groups.ACCOUNT_TYPE, resolvedAccount.type);

					task.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, groupValues);
				} finally {
					if (group != null)
						group.close();
				}
			}
		} finally {
			if (c != null)
				c.close();
		}
		c = task.getTemporaryDatabase().query(
				"contact_groups",
				new String[] {
						GroupsColumns.TITLE.name
				},
				GroupsColumns._ID.name + " = ?",
				new String[] { groupId.toString() },
				null,
				null,
				null);
		try {
			if (c.moveToNext()) {
				String name = c.getString(0);
				group = task.getContentResolver().query(
						ContactsContract.Groups.CONTENT_URI,
						null,
						GroupsColumns.TITLE.name + " = ?  and " + GroupsColumns.ACCOUNT_NAME.name + " = ? and " + GroupsColumns.ACCOUNT_TYPE.name + " = ? and " + GroupsColumns.DELETED.name + " = ?",
						new String[]{name, resolvedAccount.name ,resolvedAccount.type,"0"},
						null);
				try {
					GroupsColumns groupMappings = new GroupsColumns(group);
					if (groupMappings.moveToNext()) {
						return groupMappings.toContentValues();
					}
				} finally {
					if (group != null)
						group.close();
				}
			}
		} finally {
			if (c != null)
				c.close();
		}
		// Reached when the backed-up group id has no row in contact_groups or the group could not
		// be read back after insertion.
		return null;
	}
	/**
	 * Returns null when account is null or sync data is not restored. Otherwise it returns account
	 * itself if the device has an account with the same name and type, else the first device
	 * account of type com.google, else the first device account of any other type, else null.
	 * Example: device accounts A of type x and B of type com.google, backed-up account C not
	 * present, so the result is B.
	 */
	@Override
	public com.google.android.accounts.Account resolveAccount(RestoreContext task, com.google.android.accounts.Account account) {
		if (account == null) {
			return null;
		}
		// cant restore sync data, so clear them.
		if (!task.doesRestoreSyncData()) {
			return null;
		}
		// restore data authorized by google account.
		Account fallback = null;
		com.google.android.accounts.Account acc = account;
		AccountManager am = AccountManager.get(task);
		Account google = null;
		Account firstAcc = null;
		for(Account ac : am.getAccounts()) {
			// An exact match returns at once, even if a com.google account has already been seen
			// earlier in the list.
			if(TextUtils.equals(acc.name, ac.name) && TextUtils.equals(acc.type, ac.type))
				return acc;
			if (google == null && "com.google".equals(ac.type))
				google = ac;
			if (firstAcc == null && !"com.google".equals(ac.type))
				firstAcc = ac;

		}
		if (google != null) {
			fallback = google;
		} else {
			fallback = firstAcc;
		}
		if (fallback == null) {
			return null;
		}
		acc =  new com.google.android.accounts.Account(fallback.name, fallback.type);
		return acc;
	}
	@Override
	public boolean isAvailable(RestoreContext task) {
		// Delegates the check to CursorHelper.isQueryable for the raw contacts URI.
		return CursorHelper.isQueryable(task, ContactsContract.RawContacts.CONTENT_URI); 
	}

	/**
	 * Deletes each device raw contact for which mAccountUtil.isSyncable returns false, one delete
	 * per row; the other rows are kept.
	 */
	private void deleteBeforeRestore(RestoreContext task) {
		Cursor c = task.getContentResolver().query(
				ContactsContract.RawContacts.CONTENT_URI,
				new String[] {
						RawContactsColumns.id.name,
						RawContactsColumns.accountType.name
				},
				null,
				null,
				null);
		String accountName;
		try {
			while (c.moveToNext()) {
				long id = c.getLong(0);
				accountName = c.getString(1);
				// The value passed here is column 1 of the query, the raw contact's account type
				// column.
				if (!mAccountUtil.isSyncable("com.android.contacts",accountName)) {
					task.getContentResolver().delete(
							ContactsContract.RawContacts.CONTENT_URI,
							"_id = ?",
							new String[] { String.valueOf(id) });
				}
			}
		} finally {
			c.close();
		}
	}

	@Override
	public void setAccountResolver(AccountResolver accountResolver) {
		// A null resolver resets to this object, so mAccountResolver is never null.
		if (accountResolver == null) {
			mAccountResolver = this;
		} else {
			mAccountResolver = accountResolver;
		}
	}

	@Override
	public void setRestorePatternList(RestorePatternListDto list) {
		// Takes effect for rows processed after this call; null disables pattern matching.
		mRestorePatternList = list;
	}

	/**
	 * Returns account unchanged when the device has an account with equal name and type, and null
	 * otherwise, including when account is null.
	 */
	private com.google.android.accounts.Account checkDocomoAccount(RestoreContext task, com.google.android.accounts.Account account) {
		AccountManager am = AccountManager.get(task);
		for(Account a : am.getAccounts()) {
			if (account != null && TextUtils.equals(account.name, a.name) && TextUtils.equals(account.type, a.type))
				return account;
		}
		return null;
	}


	@Override
	public int count(RestoreContext task) {
		// Runs the same query as restoreRawContacts, so the count equals the number of rows the
		// restore loop visits.
		Cursor c = query(task);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}
}
