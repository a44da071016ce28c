/*
 * Builds the list of backups stored in the SugarSync backup folder. getHistory follows the same
 * lookup as SugarSyncDownload, from the user representation through the "magicBriefcase" folder to
 * the child collection named by the sugarsync_path string, then fetches each file's
 * representation. Files ending in _app_data.zip and _media.zip are paired by their shared base
 * name into one entry. Other .zip files become entries of their own with isRename set, and all
 * other files are skipped. getFileInfo turns each representation into a FileInfo,
 * getCreatedDateTime picks one timestamp per entry, and the result is sorted newest first.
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
import java.util.Map;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.SugarSyncApi;

public class SugarSyncHistory extends OnlineStorageHistory {
    /**
     * Pattern for the timeCreated field: date and time separated by a literal T, then
     * milliseconds, then a time zone; one static instance serves every getFileInfo call.
     */
    private static final SimpleDateFormat mSugarSyncDateFormat;
    private static final String TAG = "SugarSyncHistory";
    
    static {
        mSugarSyncDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz");
    }
    
    @Override
    public String getStorageTypeName(Context context) {
        return context.getResources().getString(R.string.label_storage_type_sugarsync);
    }

    @Override
    public List<OnlineStorageHistory> getHistory(Context context) throws OnlineStorageException {
        List<OnlineStorageHistory> backupFiles = new ArrayList<OnlineStorageHistory>();
        
        SugarSyncApi api = new SugarSyncApi(context);
        if (!api.isAuthenticated()) {
            throw new OnlineStorageException(context.getString(R.string.message_failed_to_login_sugarsync));
        }
        
        Map<String, String> user;
        // Every API call below is wrapped so that any exception, checked or not, reaches the
        // caller as an OnlineStorageException.
        try {
            user = api.getUserRepresentation();
        } catch (Exception e) {
            throw new OnlineStorageException(e);
        }
        
        String mediaUrl = user.get("magicBriefcase");
        
        Map<String, String> media;
        try {
            media = api.getFolderRepresentation(mediaUrl);
        } catch (Exception e) {
            throw new OnlineStorageException(e);
        }
        List<Map<String, String>> mediaContents;
        try {
            mediaContents = api.getCollectionContentsRepresentation(
                    media.get("collections"));
        } catch (Exception e) {
            throw new OnlineStorageException(e);
        }
        
        String matchFolderName = context.getString(R.string.sugarsync_path);
        Map<String, String> backupFolder = null;
        for (Map<String, String> folder : mediaContents) {
            if (matchFolderName.equals(folder.get("displayName"))) {
                try {
                    backupFolder = api.getFolderRepresentation(folder.get("ref"));
                } catch (Exception e) {
                    throw new OnlineStorageException(e);
                }
                break;
            }
        }
        // A missing backup folder yields null, not an empty list, so callers must handle both.
        if (backupFolder == null) {
            return null;
        }
        
        List<Map<String, String>> backupFileList;
        try {
            backupFileList = api.getCollectionContentsRepresentation(
                    backupFolder.get("files"));
        } catch (Exception e) {
            throw new OnlineStorageException(e);
        }
        
        // jsbackupFiles is keyed by base name so an app-data file and a media file of the same
        // backup merge into one entry whichever arrives first; otherFiles holds single-file
        // backups.
        Map<String, SugarSyncHistory> jsbackupFiles = new HashMap<String, SugarSyncHistory>();
        Map<String, SugarSyncHistory> otherFiles = new HashMap<String, SugarSyncHistory>();
        
        for (Map<String, String> backupFile : backupFileList) {
            Map<String, String> _f;
            try {
                _f = api.getFileRepresentation(backupFile.get("ref"));
            } catch (Exception e) {
                throw new OnlineStorageException(e);
            }
            final Map<String, String> f = _f;
            String filename = f.get("displayName");
            // The two specific suffixes must be tested before the plain .zip case, since both also
            // end in .zip. For example backup1_app_data.zip and backup1_media.zip both map to base
            // name backup1 and fill appFile and mediaFile of one entry.
            if (filename.endsWith("_app_data.zip")) {
                String baseName = filename.substring(0,
                        filename.lastIndexOf("_app_data.zip"));
                SugarSyncHistory ba = jsbackupFiles.get(baseName);
                if (ba == null) {
                    ba = new SugarSyncHistory();
                }
                ba.appFile = getFileInfo(f);
                jsbackupFiles.put(baseName, ba);
            } else if (filename.endsWith("_media.zip")) {
                String baseName = filename.substring(0,
                        filename.lastIndexOf("_media.zip"));
                SugarSyncHistory ba = jsbackupFiles.get(baseName);
                if (ba == null) {
                    ba = new SugarSyncHistory();
                }
                ba.mediaFile = getFileInfo(f);
                jsbackupFiles.put(baseName, ba);
            } else if (filename.endsWith(".zip")) {
                // Any other zip is treated as a one-file backup stored in appFile with isRename
                // set.
                String baseName = filename.substring(0,
                        filename.lastIndexOf(".zip"));
                SugarSyncHistory ba = new SugarSyncHistory();
                ba.appFile = getFileInfo(f);
                ba.isRename = true;
                otherFiles.put(baseName, ba);
            }
        }

        // fileName is set to the base name without suffix, so it differs from the displayName kept
        // in each FileInfo.
        for (String baseName : jsbackupFiles.keySet()) {
            SugarSyncHistory ba = jsbackupFiles.get(baseName);
            ba.fileName = baseName;
            ba.createFileDateTime = getCreatedDateTime(ba);
            backupFiles.add(ba);
        }
        for (String baseName : otherFiles.keySet()) {
            SugarSyncHistory ba = otherFiles.get(baseName);
            ba.fileName = baseName;
            ba.createFileDateTime = getCreatedDateTime(ba);
            backupFiles.add(ba);
        }
        
        // Sorts by createFileDateTime descending; entries whose time is 0 because no timestamp
        // could be parsed end up last.
        Collections.sort(backupFiles, new Comparator<OnlineStorageHistory>() {
            @Override
            public int compare(OnlineStorageHistory lhs, OnlineStorageHistory rhs) {
                return lhs.createFileDateTime > rhs.createFileDateTime ? -1 : (lhs.createFileDateTime < rhs.createFileDateTime ? 1 : 0);
            }
        });
        
        return backupFiles;
    }
    
    /**
     * Prefers the app-data file's creation time and falls back to the media file's when the app
     * file is absent or its time is 0; returns 0 when neither gives a time.
     */
    private long getCreatedDateTime(SugarSyncHistory ba) {
        long createdDate = 0;
        if (createdDate == 0) {
            if (ba.appFile != null) {
                createdDate = ba.appFile.createdDateTime;
            }
        }
        if (createdDate == 0) {
            if (ba.mediaFile != null) {
                createdDate = ba.mediaFile.createdDateTime;
            }
        }
        return createdDate;
    }
    
    /**
     * Copies the display name, creation time and size out of a file representation. An unparsable
     * timeCreated leaves the time at 0 silently, while a missing or non-numeric size is logged and
     * leaves fileSize at Long.MAX_VALUE.
     */
    private FileInfo getFileInfo(Map<String, String> f) {
        FileInfo info = new FileInfo();
        info.fileName = f.get("displayName");
        info.createdDateTime = 0;
        try {
            Date date = mSugarSyncDateFormat.parse(f.get("timeCreated"));
            info.createdDateTime = date.getTime();
        } catch (ParseException e) {
        }
        info.fileSize = Long.MAX_VALUE;
        try {
            info.fileSize = Long.parseLong(f.get("size"));
        } catch (NumberFormatException e) {
            Log.e(TAG, "", e);
        }
        
        return info;
    }
    
    /**
     * Empty subtype that marks file infos produced here; SugarSyncDownload casts to it.
     */
    public class FileInfo extends BaseFileInfo {
        
    }
}
