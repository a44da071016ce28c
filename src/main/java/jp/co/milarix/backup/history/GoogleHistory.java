/*
 * Builds the list of backups held in the configured Google Docs folder, after first checking that
 * the account is authenticated. It lists the folder's files and groups them by title: an
 * "_app_data.zip" and a "_media.zip" with the same prefix become one GoogleHistory, and any other
 * ".zip" becomes its own entry marked isRename. Each entry is named by that prefix, gets a
 * creation time from its files, and the list is sorted newest first.
 */
package jp.co.milarix.backup.history;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.GoogleDocsApi;
import jp.co.milarix.backup.util.GoogleDocsHttpUtil;
import jp.co.milarix.util.Util;

public class GoogleHistory extends OnlineStorageHistory {
	private static final String TAG = "GoogleHistory"; 
	
	private static final SimpleDateFormat mGoogleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
	
	public class FileInfo extends BaseFileInfo {
		public String resId;
		public String downloadUrl;
	}
	
	@Override
	public String getStorageTypeName(Context context) {
		return context.getString(R.string.label_storage_type_google);
	}

	@Override
	public List<OnlineStorageHistory> getHistory(Context context) throws OnlineStorageException {
		GoogleDocsApi googleDocsApi = new GoogleDocsApi();
		if (!googleDocsApi.isAuthenticated(context)) {
			throw new OnlineStorageException(context.getString(R.string.message_failed_to_login_googledocs));
		}
		
		List<OnlineStorageHistory> result = new ArrayList<OnlineStorageHistory>();
		
		GoogleDocsHttpUtil googleDocsHttpUtil = new GoogleDocsHttpUtil(googleDocsApi.getAccessToken());
		
		String folderid = null;
		try {
			folderid = googleDocsHttpUtil.checkExistFolder(context.getString(R.string.googledocs_path));
		} catch (GoogleDocsHttpUtil.GoogleDocsAuthException e) {
			// An authentication failure sets the pref_invalidate_auth_request flag before the
			// error is thrown; any other failure is only logged first.
			Util.getPref(context).edit().putBoolean("pref_invalidate_auth_request", true).commit();
			
			throw new OnlineStorageException(context.getString(R.string.message_failed_to_get_folderinfo));
		} catch (Exception e) {
			e.printStackTrace();
			
			throw new OnlineStorageException(context.getString(R.string.message_failed_to_get_folderinfo));
		}
		
		// A null or empty folder id returns an empty list without raising an error.
		if (folderid != null&&folderid.length()!=0) {
			List<Map<String, String>> files = null;
			try {
				// get file list of the folder
				files = googleDocsHttpUtil.getFileList(folderid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// A failed listing was only logged above, so files stays null and the result is empty.
			if (files != null) {
				Map<String, GoogleHistory> historyMap = new HashMap<String, GoogleHistory>();
				Map<String, GoogleHistory> historyMapOtherApp = new HashMap<String, GoogleHistory>();
				for (Map<String, String> item : files) {
					GoogleHistory history;
					String title = item.get("title");
					String backupDate;
					
					// Both specific suffixes also end in ".zip", so they must be tested before the
					// generic case. For example, "20120101_app_data.zip" and "20120101_media.zip"
					// both map to key "20120101" and fill one entry.
					if (title.endsWith("_app_data.zip")) {
						backupDate = title.substring(0, title.lastIndexOf("_app_data.zip"));
						history = historyMap.get(backupDate);
						if (history == null) {
							history = new GoogleHistory();
						}
						history.appFile = getFileInfo(item);
						historyMap.put(backupDate, history);
					} else if (title.endsWith("_media.zip")) {
						backupDate = title.substring(0, title.lastIndexOf("_media.zip"));
						history = historyMap.get(backupDate);
						if (history == null) {
							history = new GoogleHistory();
						}
						history.mediaFile = getFileInfo(item);
						historyMap.put(backupDate, history);
					} else if (title.endsWith(".zip")) {
						// The key is the title without ".zip". A later file with the same key
						// replaces the earlier one, and a key that also appears in historyMap
						// yields two separate entries.
						backupDate = title.substring(0, title.lastIndexOf(".zip"));
						history = new GoogleHistory();
						history.appFile = getFileInfo(item);
						history.mediaFile = null;
						history.isRename = true;
						historyMapOtherApp.put(backupDate, history);
					}
				}
				
				for (String filename : historyMap.keySet()) {
					GoogleHistory googleHistory = historyMap.get(filename);
					googleHistory.fileName = filename;
					googleHistory.createFileDateTime = getCreatedDateTime(googleHistory);
					result.add(googleHistory);
				}
				for (String filename : historyMapOtherApp.keySet()) {
					GoogleHistory googleHistory = historyMapOtherApp.get(filename);
					googleHistory.fileName = filename;
					googleHistory.createFileDateTime = getCreatedDateTime(googleHistory);
					result.add(googleHistory);
				}
				
				Collections.sort(result, new Comparator<OnlineStorageHistory>() {
					@Override
					public int compare(OnlineStorageHistory lhs,
							OnlineStorageHistory rhs) {
						// Subtracting lhs from rhs puts later times first. For example, lhs 100
						// and rhs 200 give 100, so 1 is returned and lhs sorts after rhs.
						// Returning only the sign avoids narrowing the long difference to an int.
						long ldaytime = rhs.createFileDateTime - lhs.createFileDateTime;
						if (ldaytime < 0) {
							return -1;
						} else if (ldaytime > 0) {
							return 1;
						}
						return 0;
					}
				});
			}
		}
		
		return result;
	}

	/**
	 * Uses the app file's time when it is non-zero, otherwise the media file's time, otherwise 0.
	 */
	private long getCreatedDateTime(GoogleHistory googleHistory) {
		long dateTime = 0;
		
		if (dateTime == 0) {
			if (googleHistory.appFile != null)
				dateTime = googleHistory.appFile.createdDateTime;
		}
		if (dateTime == 0) {
			if (googleHistory.mediaFile != null)
				dateTime = googleHistory.mediaFile.createdDateTime;
		}
		
		return dateTime;
	}

	private FileInfo getFileInfo(Map<String, String> item) {
		FileInfo fileInfo = new FileInfo();
		
		fileInfo.fileName = item.get("title");

		// If the date does not parse, the time stays 0, so the entry sorts after any entry with a
		// positive time.
		fileInfo.createdDateTime = 0;
		try {
			Date datetime = mGoogleDateFormat.parse(item.get("published"));
			// 'Z' is matched as literal text, so the time is read in the default zone. The zone's
			// offset at that time, including daylight saving, is then added.
			fileInfo.createdDateTime = datetime.getTime() + TimeZone.getDefault().getOffset(datetime.getTime());
		} catch (ParseException e) {
	    }
		
		// A missing or non-numeric size leaves Long.MAX_VALUE, because Long.parseLong throws
		// NumberFormatException on null as well as on bad text.
		fileInfo.fileSize = Long.MAX_VALUE;
		try {
			fileInfo.fileSize = Long.parseLong(item.get("size"));
		} catch (NumberFormatException e) {
			Log.e(TAG, "", e);
		}
		
		fileInfo.resId = item.get("resId");
		// Only resIds containing "file:" get a download URL, built from the text after the last
		// colon. For other resIds, downloadUrl stays null.
		if (fileInfo.resId.indexOf("file:") >= 0) {
			fileInfo.downloadUrl = "https://docs.google.com/uc?id="+fileInfo.resId.substring(fileInfo.resId.lastIndexOf(":")+1)+"&export=download";
		}
		
		return fileInfo;
	}
}
