/*
 * Coordinates cloud storage requests. Each public request method builds an UploadTaskState, adds
 * it to activeTasks and posts it to RequestHandler, which checks it and starts a CloudRequest or
 * StorageTask worker. Workers reply to ResultHandler with the task id in arg2. Its handlers either
 * start the next worker or report to the caller's Handler through sendResult, and the task is
 * removed unless a handler returns true. Both handlers share one HandlerThread looper, which is
 * made on the first registration and quit when activeTasks empties, so all handling runs serially.
 * uploadQueue items run head first, failedQueue holds items with status 4, and updateQueue
 * persists both queues.
 */
package com.ixvano.android.sdk.cloudstorageservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ApIds {

    /**
     * Request kinds. Each value is posted as Message.what to RequestHandler and is stored as the
     * task's request type. findOtherTask searches by that type, and the ResultHandler methods
     * compare it before acting on a reply. MSG_IDLE has no case in RequestHandler.handleMessage,
     * so a message carrying it would reach the default branch and be answered with RET_NG.
     */
    private static final int MSG_IDLE = 0;
    private static final int MSG_LOCK = 1;
    private static final int MSG_STOP = 2;
    private static final int MSG_DOWNLOAD = 50;
    private static final int MSG_LIST = 51;
    private static final int MSG_SCAN = 52;
    private static final int MSG_MOVE = 53;
    private static final int MSG_DELETE = 54;
    private static final int MSG_UPLOAD = 55;
    private static final int MSG_START = 56;
    private static final int MSG_QUEUE = 57;
    private static final int MSG_CANCEL = 58;
    private static final int MSG_STATUS = 59;
    private static final int MSG_SEARCH = 60;
    private static final int MSG_COPY = 61;
    public static final int NO_RESULT = -1;
    // 自分の領域(共有でない領域)を示すAPコード
    public static final String ROOT_AP_CODE = "0";
    /**
     * Looper of the worker thread that requestHandler and resultHandler share. It is null while no
     * task is registered, set by registerTask, and cleared by removeTask when the last task
     * leaves.
     */
    private static volatile Looper looper;
    /**
     * Receives the request messages posted by the public request methods. registerTask replaces it
     * together with resultHandler whenever it starts a new worker thread.
     */
    private static volatile RequestHandler requestHandler;
    /**
     * Passed as the reply target to each CloudRequest and StorageTask started here, so worker
     * results are handled on the same thread as the requests that started them.
     */
    public static volatile ResultHandler resultHandler;
    /**
     * Source of task ids. nextId pre-increments it, so the first id handed out is 1. Queue items
     * loaded by a read-only status request keep task id 0 until prepareQueue hands them to an
     * owning request.
     */
    private static int idCounter = 0;
    /**
     * Set by startTransfer and cleared by resume, which also take and release lock id 2;
     * isTransferRunning reads it.
     */
    public static boolean transferRunning;
    /**
     * Items waiting or running, in processing order; processNextUpload starts the head.
     * updateQueue persists this list together with failedQueue, with the upload items first.
     */
    public static LinkedList<UploadQueueData> uploadQueue = new LinkedList<UploadQueueData>();
    /**
     * Items whose processing failed. enqueueFailed moves the head here with status 4, prepareQueue
     * puts loaded status 4 items here, and handleSyncRequest moves items back to uploadQueue.
     */
    public static LinkedList<UploadQueueData> failedQueue = new LinkedList<UploadQueueData>();
    /**
     * Status that completeItem applies when an item finishes early. processNextUpload copies the
     * head's status here before marking it 2, runNextUpload and handleQueueRequest set 3, and
     * clearQueue resets it to 1. Example: a head loaded with status 1 whose save of status 2 fails
     * is set back to 1 by finishItem.
     */
    public static int queueState = 1;
    /**
     * Every registered task. findTask and findOtherTask search this list, and ResultHandler drops
     * replies whose task id is no longer in it.
     */
    public static List<UploadTaskState> activeTasks = new LinkedList<UploadTaskState>();
    // 始まっていたらtrue
    public static boolean started = false;
    // 読み込んだキューの項目にタスクを割り当て済みならtrue
    public static boolean pendingSync = false;
    /**
     * Changed by setEndpoint, and only to a non-empty value.
     */
    public static String endpoint = new String("");
    /**
     * Stored by setUserAgent once uniqueId and applicationVersion are present and the key is
     * accepted.
     */
    public static UserAgentParam userAgent = null;
    /**
     * Stored by setUserAgent in the same step as userAgent.
     */
    public static String apiKey = new String("");
    /**
     * Key value that setUserAgent rejects with RET_PARAM_ERROR. If the static decode below throws
     * ProcessControlException, this stays null; equals(null) is false for any String, so no key is
     * rejected on that ground.
     */
    private static final String DEFAULT_KEY;
    static {
        String key = null;
        try {
            key = new String(XorOffsetDecoder.decode("", 5));
        }
        catch (ProcessControlException controlException) {
        }
        DEFAULT_KEY = key;
    }

    /**
     * Returns a new array of queue items chosen by selector. A selector of 1 gives uploadQueue
     * followed by failedQueue, 2 gives only uploadQueue and 3 only failedQueue; any other value is
     * logged and yields null. Example: 3 upload items and 2 failed items with selector 1 give 5
     * entries, with the upload items at 0 to 2 and the failed ones at 3 and 4. updateQueue
     * persists the selector 1 form, and handleStatusRequest returns the chosen form to callers.
     */
    public static UploadQueueData[] filterQueue(final int selector) {
        final int uploadSize = uploadQueue.size();
        final int failedSize = failedQueue.size();
        int resultSize = 0;
        if (selector == 1) {
            resultSize = uploadSize + failedSize;
        }
        else if (selector == 2) {
            resultSize = uploadSize;
        }
        else if (selector == 3) {
            resultSize = failedSize;
        }
        else {
            Logger.error(XorOffsetDecoder.decode("", 106));
            return null;
        }
        final UploadQueueData[] result = new UploadQueueData[resultSize];
        // Both copy loops share this index, so with selector 1 the failed items land after the
        // upload items.
        int index = 0;
        if (selector == 1 || selector == 2) {
            for (int k = 0; k < uploadSize; ++k, ++index) {
                result[index] = uploadQueue.get(k);
            }
        }
        if (selector == 1 || selector == 3) {
            for (int k = 0; k < failedSize; ++k, ++index) {
                result[index] = failedQueue.get(k);
            }
        }
        return result;
    }

    /**
     * Returns the index of the first element of targetList that isSameItem matches with
     * targetItem, or -1 when none does. Elements must be non-null because isSameItem reads fields
     * of its first argument; handleQueueRequest checks for null entries before calling this.
     */
    public static int indexOfMatch(final UploadQueueData[] targetList, final UploadQueueData targetItem) {
        try {
            int i = 0;
            for (; i < targetList.length; ++i) {
                if (isSameItem(targetList[i], targetItem)) {
                    break;
                }
            }
            // i equals the length only when the loop ran out without a match.
            if (i != targetList.length) {
                return i;
            }
            else {
                return -1;
            }
        }
        catch (ProcessControlException controlException) {
            return 0;
        }
    }

    /**
     * True when any element of targetList matches targetItem by isSameItem; an empty list gives
     * false.
     */
    public static boolean containsMatch(final LinkedList<UploadQueueData> targetList, final UploadQueueData targetItem) {
        boolean match = false;
        for (int i = 0; i < targetList.size(); ++i) {
            match = isSameItem(targetList.get(i), targetItem);
            if (match) {
                break;
            }
        }
        return match;
    }

    /**
     * Removes each non-null entry of items from targetList and sets result[j] true for each entry
     * j that was removed. result is cleared first and must be at least as long as items. An empty
     * targetList returns true without touching the store. With update set, the queues are saved
     * once after all removals, and the save result becomes the return value. Example: items [A,
     * null, C] where only C is in the list give result [false, false, true].
     */
    public static boolean removeMatches(final LinkedList<UploadQueueData> targetList, final UploadQueueData[] items, final boolean[] result, final boolean update) {
        for (int j = 0; j < result.length; ++j) {
            result[j] = false;
        }
        if (targetList.size() <= 0) {
            return true;
        }
        for (int j = 0; j < items.length; ++j) {
            if (items[j] != null) {
                if (removeMatching(targetList, items[j])) {
                    result[j] = true;
                }
            }
        }
        return !update || updateQueue();
    }

    /**
     * Removes the first element that matches item and returns true, or returns false when the list
     * is empty or nothing matches. When the removed element is not a failed item (status 4) and no
     * element left in the same list has its task id, that task is removed from activeTasks. That
     * quits the worker looper if it was the last task. Items in failedQueue carry status 4, so
     * removals from failedQueue leave activeTasks alone.
     */
    public static boolean removeMatching(final LinkedList<UploadQueueData> targetList, final UploadQueueData item) {
        try {
            if (targetList.size() <= 0) {
                return false;
            }
            for (int j = 0; j < targetList.size(); ++j) {
                if (isSameItem(targetList.get(j), item)) {
                    final UploadQueueData removed = targetList.remove(j);
                    if (removed != null && removed.getStatus() != 4) {
                        final int apId = removed.getTaskId();
                        boolean still = false;
                        for (UploadQueueData uploadQueueData: targetList) {
                            if (uploadQueueData.getTaskId() == apId) {
                                still = true;
                                break;
                            }
                        }
                        if (!still) {
                            removeTask(removed.getTaskId());
                        }
                    }
                    return true;
                }
            }
        }
        catch (ProcessControlException controlException) {
        }
        return false;
    }

    /**
     * Decides identity by item1's type. Type 1 items match on type, source path and destination
     * path; other types match on type and source fid. The compared fields of item1 must be
     * non-null because equals is called on them. A null value in item2 simply does not match.
     */
    public static boolean isSameItem(final UploadQueueData item1, final UploadQueueData item2) {
        final int item1_type = item1.getType();
        final String item1_sourcePath = item1.getSourcePath();
        final String item1_destPath = item1.getDestinationPath();
        final String item1_fid = item1.getSourceFid();
        if (item1_type == 1) {
            return item1_type == item2.getType() && item1_sourcePath.equals(item2.getSourcePath()) && item1_destPath.equals(item2.getDestinationPath());
        }
        else {
            return item1_type == item2.getType() && item1_fid.equals(item2.getSourceFid());
        }
    }

    /**
     * Rebuilds the StorageData of an item read from storage, reversing the field mapping that
     * enqueueFiles used. Slot 4 gets the local size, the path and the completed flag as its folder
     * flag. Type 1 items get a separate slot 1 object holding the destination path and the
     * overwrite flag as folder flag, stored as cached data. Other types add slot 1 to the same
     * object with the cloud path, the fid and the progress as mode. runNextUpload and
     * handleQueueRequest later read these objects.
     */
    public static void prepareSource(final UploadQueueData queueItem) {
        final StorageData localData = new StorageData();
        localData.allocate(4);
        localData.setFileSize(4, queueItem.getSourceSize());
        localData.setPath(4, queueItem.getSourcePath());
        localData.setFolder(4, queueItem.isCompleted());
        if (queueItem.getType() == 1) {
            final StorageData remoteData = new StorageData();
            remoteData.allocate(1);
            remoteData.setPath(1, queueItem.getDestinationPath());
            remoteData.setFolder(1, queueItem.isOverwrite());
            queueItem.setCachedData(remoteData);
        }
        else {
            localData.allocate(1);
            localData.setPath(1, queueItem.getSourceCloudPath());
            localData.setFid(1, queueItem.getSourceFid());
            localData.setMode(1, queueItem.getProgress());
        }
        queueItem.setSourceData(localData);
    }

    /**
     * Removes and returns the head, or returns null when the queue is empty. With removeHead set,
     * the queues are saved and a failed save returns null, although the head has already left the
     * list in memory. enqueueFailed passes false and saves by itself after adding the item to
     * failedQueue.
     */
    public static UploadQueueData pollNext(final boolean removeHead) {
        try {
            final UploadQueueData result = uploadQueue.poll();
            if (removeHead && !updateQueue()) {
                return null;
            }
            return result;
        }
        catch (ProcessControlException controlException) {
            return null;
        }
    }

    /**
     * Forwards to StorageTask and turns a ProcessControlException into a null stream.
     */
    public static OutputStream openOutputStream(final StorageData writeData) {
        try {
            return StorageTask.openOutputStream(writeData);
        }
        catch (ProcessControlException controlException) {
            return null;
        }
    }

    /**
     * Same wrapper for reading; a ProcessControlException gives null.
     */
    public static InputStream openInputStream(final StorageData readData) {
        try {
            return StorageTask.openInputStream(readData);
        }
        catch (ProcessControlException controlException) {
            return null;
        }
    }

    /**
     * A null or empty endpoint keeps the current value.
     */
    public static void setEndpoint(final Context context, final String endpoint) {
        if (endpoint != null && !endpoint.equals(Const.EMPTY)) {
            ApIds.endpoint = endpoint;
        }
    }

    /**
     * Starts a scan-and-upload request and returns its task id as an Integer, or null when handler
     * is null. Every public request method in this class follows this pattern. registerTask must
     * run before sendMessage because it creates requestHandler when no worker thread exists. force
     * is stored as the stopped flag, which makes processFile skip the scan-flag check.
     * RequestHandler.handleScanRequest takes the task from here.
     */
    public static Object scanFiles(final Context context, final Handler handler, final int reqCode, final int nodeType, final StorageData[] pathItems, final boolean force) {
        try {
            if (handler == null) {
                Logger.error(XorStringDecoder.decode(32, ""));
                return null;
            }
            final Integer taskId = nextId();
            final UploadTaskState task = new UploadTaskState();
            task.setContext(context);
            task.setHandler(handler);
            task.setRequestCode(reqCode);
            task.setMode(nodeType);
            task.setFiles(pathItems);
            task.setTaskId(taskId);
            task.setRequestType(MSG_SCAN);
            task.setCallbackCode(Const.MSG_CLOUD_DOWNLOAD);
            task.setStopped(force);
            registerTask(task);
            Message message = new Message();
            message.what = MSG_SCAN;
            message.obj = task;
            requestHandler.sendMessage(message);
            return taskId;
        }
        catch (ProcessControlException controlException) {
            return null;
        }
    }

    /**
     * Handles files[sent] of a scan task. It returns true when a worker was started for that file
     * and false when the task is done or has failed. The cancel flag, which handleCopyRequest and
     * handleCancelCurrent set through setUploading(true), ends the task with RET_CANCEL before
     * anything starts. Unless the task is stopped, the slot 1 flags decide: 1 and 3 go on to the
     * upload, 0 and -1 first request a scan when the preference is on, 2 reports a detected virus,
     * and other values report RET_NG.
     */
    public static boolean processFile(final UploadTaskState context) {
        final Context callerContext = context.getContext();
        final Handler callerHandler = context.getHandler();
        final int reqCode = context.getRequestCode();
        final int taskId = context.getTaskId();
        final int cbCode = context.getCallbackCode();
        final StorageData[] pathItems = context.getFiles();
        final int currentFile = context.getSent();
        // Reached after the last file, including through the recursion for conflicting files; lock
        // id 3 is released and the task ends.
        if (pathItems.length <= currentFile) {
            unlockWork();
            return false;
        }
        final StorageData data = pathItems[currentFile];
        if (data == null) {
            Logger.error(XorOffsetDecoder.decode("", 235));
            unlockWork();
            sendResult(callerHandler, cbCode, Const.RET_NG, reqCode, null);
            return false;
        }
        if (context.isUploading()) {
            unlockWork();
            sendResult(callerHandler, cbCode, Const.RET_CANCEL, reqCode, data);
            return false;
        }
        context.setCurrentData(data);
        if (!context.isStopped()) {
            // A flag of 0 or -1 with the preference turned off falls through to the upload step
            // without scanning.
            final int flags = data.getFlags(1);
            if (flags != 1) {
                if (flags == 0 || flags == -1) {
                    // The preference defaults to true, so a missing setting means the file is
                    // scanned.
                    final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(callerContext);
                    final boolean scan = sharedPrefs.getBoolean(PrefKeys.PREF_KEY_RESPONSE_SCAN_SETTING_CODE, true);
                    if (scan) {
                        final CloudRequest request = new CloudRequest();
                        // sent is left unchanged here, so this file is still current when the
                        // scan's reply arrives. handleStoreResult performs the same conflict check
                        // and upload start for the current file and then advances sent.
                        if (!request.requestScan(callerContext, resultHandler, taskId, 1, data)) {
                            Logger.error(XorOffsetDecoder.decode("", 1311));
                            sendResult(callerHandler, cbCode, Const.RET_NG, reqCode, data);
                            return false;
                        }
                        context.setWorker(request);
                        return true;
                    }
                }
                else if (flags == 2) {
                    sendResult(callerHandler, cbCode, Const.RET_SCAN_DETECTED_VIRUS, reqCode, data);
                    return false;
                }
                else if (!(flags == 3)) {
                    Logger.error(XorOffsetDecoder.decode("", 1953) + flags);
                    sendResult(callerHandler, cbCode, Const.RET_NG, reqCode, data);
                    return false;
                }
            }
        }
        // Takes lock id 3 before the queue check. It is released when the task runs out of files
        // or an upload fails to start.
        lockWork();
        // A file whose fid is already in either queue is reported as RET_CONFLICT_UPLOAD and
        // skipped. The recursive call then handles the next file, adding one stack frame for each
        // skipped file.
        final boolean inUploadQueue = containsFid(uploadQueue, data);
        final boolean inFailedQueue = containsFid(failedQueue, data);
        if (inUploadQueue || inFailedQueue) {
            sendResult(callerHandler, cbCode, Const.RET_CONFLICT_UPLOAD, reqCode, data);
            context.setSent(currentFile + 1);
            return processFile(context);
        }
        sendResult(callerHandler, cbCode, Const.RET_START, reqCode, data);
        final CloudRequest request = new CloudRequest();
        if (!request.requestUpload(callerContext, resultHandler, taskId, data)) {
            Logger.error(XorOffsetDecoder.decode("", 2379));
            unlockWork();
            sendResult(callerHandler, cbCode, Const.RET_NG, reqCode, data);
            return false;
        }
        context.setWorker(request);
        // Moving sent past this file makes the next processFile call pick the following one.
        context.setSent(currentFile + 1);
        return true;
    }

    /**
     * True when an item of type 2 in searchQueue has the same source fid as the slot 1 fid of
     * existingData; type 1 items are not compared. A missing fid is logged and counts as no match,
     * so the file is not treated as a duplicate.
     */
    public static boolean containsFid(final LinkedList<UploadQueueData> searchQueue, final StorageData existingData) {
        final String fid = existingData.getFid(1);
        if (fid == null) {
            Logger.error(XorStringDecoder.decode(126, ""));
            return false;
        }
        final int itemCount = searchQueue.size();
        for (int i = 0; i < itemCount; ++i) {
            final UploadQueueData item = searchQueue.get(i);
            if (item.getType() == 2 && fid.equals(item.getSourceFid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts a MSG_LIST request for items. handleListRequest checks the first item's owner area and
     * starts a flag check. Returns the task id, or null for a null callback.
     */
    public static Object listFiles(final Context context, final Handler callback, final int reqCode, final StorageData[] items) {
        try {
            if (callback == null) {
                Logger.error(XorStringDecoder.decode(33, ""));
                return null;
            }
            final Integer taskId = nextId();
            final UploadTaskState task = new UploadTaskState();
            task.setContext(context);
            task.setHandler(callback);
            task.setRequestCode(reqCode);
            task.setFiles(items);
            task.setTaskId(taskId);
            task.setRequestType(MSG_LIST);
            task.setCallbackCode(Const.MSG_CLOUD_GET_INFO_FILES);
            registerTask(task);
            Message message = new Message();
            message.what = MSG_LIST;
            message.obj = task;
            requestHandler.sendMessage(message);
            return taskId;
        }
        catch (ProcessControlException controlException) {
            return null;
        }
    }

    /**
     * Posts a MSG_DOWNLOAD request. syncMode is kept as retries and must be 1 or 2 when
     * handleDownloadRequest runs. immediate is kept as finished, which makes retryWithFlags send
     * -99. sourceIndex is kept as slot and passed on to requestResume.
     */
    public static Object downloadFiles(final Context context, final Handler callback, final int reqCode, final int syncMode, final boolean immediate, final StorageData writeData, final int sourceIndex) {
        try {
            if (callback == null) {
                Logger.error(XorOffsetDecoder.decode("", 6));
                return null;
            }
            final Integer taskId = nextId();
            final UploadTaskState task = new UploadTaskState();
            task.setContext(context);
            task.setHandler(callback);
            task.setRequestCode(reqCode);
            task.setRetries(syncMode);
            task.setFinished(immediate);
            task.setCurrentData(writeData);
            task.setSlot(sourceIndex);
            task.setTaskId(taskId);
            task.setRequestType(MSG_DOWNLOAD);
            task.setCallbackCode(Const.MSG_CLOUD_GET_INFO_IN_FOLDER);
            registerTask(task);
            Message message = new Message();
            message.what = MSG_DOWNLOAD;
            message.obj = task;
            requestHandler.sendMessage(message);
            return taskId;
        }
        catch (ProcessControlException controlException) {
            return null;
        }
    }

    /**
     * Moves the head of uploadQueue to failedQueue with status 4 and cbCode as its reason, then
     * saves both queues. The queue must have a head when this is called. Returns the save result,
     * or false on a ProcessControlException.
     */
    public static boolean enqueueFailed(final int cbCode) {
        final boolean success;
        try {
            final UploadQueueData data = pollNext(false);
            setItemStatus(data, 4, false);
            data.setReason(cbCode);
            failedQueue.add(data);
            success = updateQueue();
        }
        catch (ProcessControlException controlException) {
            return false;
        }
        if (!success) {
            return false;
        }
        return true;
    }

    /**
     * Adds one queue item for each file of the task to uploadQueue and saves. It returns false
     * when the save fails, after restoring both queues from snapshots taken at the start. taskType
     * 1 items take the destination and folder flag from the task's current data; type 2 items take
     * the cloud path, fid and mode from slot 1 of each file. A file already in uploadQueue is
     * skipped, and a matching failed item is removed, so re-adding a failed file moves it back.
     * Example: 3 files with one already queued add 2 items.
     */
    public static boolean enqueueFiles(final UploadTaskState context, final int taskType, final int cbCode) {
        final StorageData[] targetList = context.getFiles();
        final StorageData parentData = context.getCurrentData();
        final int reqCode = context.getRequestCode();
        final int taskId = context.getTaskId();
        boolean replacement = false;
        String destination = null;
        if (taskType == 1) {
            destination = parentData.getPath(1);
            replacement = parentData.isFolder(1);
        }
        // Shallow copies of both queues, used to undo the additions and removals below if the save
        // fails.
        final LinkedList<UploadQueueData> stashUploadQueue = new LinkedList<UploadQueueData>();
        final LinkedList<UploadQueueData> stashFailedQueue = new LinkedList<UploadQueueData>();
        copyList(uploadQueue, stashUploadQueue);
        copyList(failedQueue, stashFailedQueue);
        for (int i = 0; i < targetList.length; ++i) {
            final UploadQueueData queueData = new UploadQueueData();
            queueData.setSourceName(targetList[i].getFileName(4));
            queueData.setSourceSize(targetList[i].getFileSize(4));
            queueData.setSourcePath(targetList[i].getPath(4));
            queueData.setRequestCode(reqCode);
            queueData.setTaskId(taskId);
            queueData.setCallbackCode(cbCode);
            queueData.setStatus(1);
            queueData.setReason(0);
            queueData.setType(taskType);
            queueData.setCompleted(targetList[i].isFolder(4));
            queueData.setSourceData(targetList[i]);
            queueData.setContinueNext(false);
            queueData.setMovedToFailed(false);
            queueData.setRemovePending(false);
            queueData.setWaitingTask(null);
            if (taskType == 1) {
                queueData.setDestinationPath(destination);
                queueData.setOverwrite(replacement);
                queueData.setCachedData(parentData);
            }
            else {
                queueData.setSourceCloudPath(targetList[i].getPath(1));
                queueData.setSourceFid(targetList[i].getFid(1));
                queueData.setProgress(targetList[i].getMode(1));
            }
            if (!containsMatch(uploadQueue, queueData)) {
                // Failed items carry status 4, so removeMatching here does not drop any task.
                removeMatching(failedQueue, queueData);
                uploadQueue.offer(queueData);
            }
        }
        final boolean success = updateQueue();
        if (!success) {
            copyList(stashUploadQueue, uploadQueue);
            copyList(stashFailedQueue, ApIds.failedQueue);
        }
        return success;
    }

    /**
     * Posts a MSG_MOVE request that queues type 1 items for fidList toward toPathData. convert is
     * stored as the active flag, which makes handleTransferRequest start the queue at once.
     */
    public static Object moveFiles(final Context context, final Handler callback, final int reqCode, final StorageData[] fidList, final StorageData toPathData, final boolean convert) {
        try {
            if (callback == null) {
                Logger.error(XorStringDecoder.decode(81, ""));
                return null;
            }
            final Integer taskId = nextId();
            final UploadTaskState task = new UploadTaskState();
            task.setContext(context);
            task.setHandler(callback);
            task.setRequestCode(reqCode);
            task.setFiles(fidList);
            task.setCurrentData(toPathData);
            task.setActive(convert);
            task.setTaskId(taskId);
            task.setRequestType(MSG_MOVE);
            task.setCallbackCode(Const.MSG_CLOUD_UPLOAD_CREATE);
            registerTask(task);
            Message message = new Message();
            message.what = MSG_MOVE;
            message.obj = task;
            requestHandler.sendMessage(message);
            return taskId;
        }
        catch (ProcessControlException controlException) {
            return null;
        }
    }

    /**
     * Posts a MSG_DELETE request that queues type 2 items for fidList. force is stored as the
     * active flag, which makes handleRemoveRequest start the queue at once.
     */
    public static Object deleteFiles(final Context context, final Handler callback, final int reqCode, final StorageData[] fidList, final boolean force) {
        try {
            if (callback == null) {
                Logger.error(XorOffsetDecoder.decode("", 3));
                return null;
            }
            final Integer taskId = nextId();
            final UploadTaskState task = new UploadTaskState();
            task.setContext(context);
            task.setHandler(callback);
            task.setRequestCode(reqCode);
            task.setFiles(fidList);
            task.setActive(force);
            task.setTaskId(taskId);
            task.setRequestType(MSG_DELETE);
            task.setCallbackCode(Const.MSG_CLOUD_UPLOAD_CHANGE);
            registerTask(task);
            Message message = new Message();
            message.what = MSG_DELETE;
            message.obj = task;
            requestHandler.sendMessage(message);
            return taskId;
        }
        catch (ProcessControlException controlException) {
            return null;
        }
    }

    /**
     * Posts a MSG_UPLOAD request. handleSyncRequest moves the matching failed items back into
     * uploadQueue under the new task id and starts the queue when any item moved.
     */
    public static Object uploadItems(final Context context, final Handler callback, final int reqCode, final UploadQueueData[] items) {
        try {
            if (callback == null) {
                Logger.error(XorStringDecoder.decode(961, ""));
                return null;
            }
            final Integer taskId = nextId();
            final UploadTaskState task = new UploadTaskState();
            task.setContext(context);
            task.setHandler(callback);
            task.setRequestCode(reqCode);
            task.setQueueItems(items);
            task.setTaskId(taskId);
            task.setRequestType(MSG_UPLOAD);
            task.setCallbackCode(Const.MSG_CLOUD_UPLOAD_RESTART_QUEUE);
            registerTask(task);
            Message message = new Message();
            message.what = MSG_UPLOAD;
            message.obj = task;
            requestHandler.sendMessage(message);
            return taskId;
        }
        catch (ProcessControlException controlException) {
            return null;
        }
    }

    /**
     * Posts a MSG_QUEUE request. handleQueueRequest removes the matching items from both queues
     * and, when the head is among them while it is active, first deals with its transfer.
     */
    public static Object queueItems(final Context context, final Handler callback, final int reqCode, final UploadQueueData[] items) {
        try {
            if (callback == null) {
                Logger.error(XorStringDecoder.decode(-97, ""));
                return null;
            }
            final Integer taskId = nextId();
            final UploadTaskState task = new UploadTaskState();
            task.setContext(context);
            task.setHandler(callback);
            task.setRequestCode(reqCode);
            task.setQueueItems(items);
            task.setTaskId(taskId);
            task.setRequestType(MSG_QUEUE);
            task.setCallbackCode(Const.MSG_CLOUD_UPLOAD_EJECT);
            registerTask(task);
            Message message = new Message();
            message.what = MSG_QUEUE;
            message.obj = task;
            requestHandler.sendMessage(message);
            return taskId;
        }
        catch (ProcessControlException controlException) {
            return null;
        }
    }

    /**
     * Posts a MSG_STATUS request. execute is stored as mode and must be 1, 2 or 3, the filterQueue
     * selectors; the reply carries the selected items.
     */
    public static Object requestStatus(final Context context, final Handler callback, final int reqCode, final int execute) {
        try {
            if (callback == null) {
                Logger.error(XorOffsetDecoder.decode("", 4));
                return null;
            }
            final Integer taskId = nextId();
            final UploadTaskState task = new UploadTaskState();
            task.setContext(context);
            task.setHandler(callback);
            task.setRequestCode(reqCode);
            task.setMode(execute);
            task.setTaskId(taskId);
            task.setRequestType(MSG_STATUS);
            task.setCallbackCode(Const.MSG_CLOUD_GET_UPLOAD_LIST);
            registerTask(task);
            Message message = new Message();
            message.what = MSG_STATUS;
            message.obj = task;
            requestHandler.sendMessage(message);
            return taskId;
        }
        catch (ProcessControlException controlException) {
            return null;
        }
    }

    /**
     * Sets the same fields as downloadFiles but posts MSG_COPY. handleCopyFiles starts that
     * request through requestResume with reply code 2002.
     */
    public static Object copyFiles(final Context context, final Handler callback, final int reqCode, final int syncMode, final boolean immediate, final StorageData writeData, final int sourceIndex) {
        try {
            if (callback == null) {
                Logger.error(XorOffsetDecoder.decode("", 2805));
                return null;
            }
            final Integer taskId = nextId();
            final UploadTaskState task = new UploadTaskState();
            task.setContext(context);
            task.setHandler(callback);
            task.setRequestCode(reqCode);
            task.setRetries(syncMode);
            task.setFinished(immediate);
            task.setCurrentData(writeData);
            task.setSlot(sourceIndex);
            task.setTaskId(taskId);
            task.setRequestType(MSG_COPY);
            task.setCallbackCode(Const.MSG_CLOUD_GET_INFO_IN_FOLDER);
            registerTask(task);
            Message message = new Message();
            message.what = MSG_COPY;
            message.obj = task;
            requestHandler.sendMessage(message);
            return taskId;
        }
        catch (ProcessControlException controlException) {
            return null;
        }
    }

    /**
     * Posts a MSG_CANCEL request that stops the transfer of the queue head when its status is 2.
     * The task itself is removed right after it is handled.
     */
    public static Object cancelTask(final Context context, final Handler callback, final int reqCode) {
        try {
            if (callback == null) {
                Logger.error(XorStringDecoder.decode(-48, ""));
                return null;
            }
            final Integer taskId = nextId();
            final UploadTaskState task = new UploadTaskState();
            task.setContext(context);
            task.setHandler(callback);
            task.setRequestCode(reqCode);
            task.setTaskId(taskId);
            task.setRequestType(MSG_CANCEL);
            task.setCallbackCode(Const.MSG_CLOUD_UPLOAD_STOP);
            registerTask(task);
            Message message = new Message();
            message.what = MSG_CANCEL;
            message.obj = task;
            requestHandler.sendMessage(message);
            return taskId;
        }
        catch (ProcessControlException controlException) {
            return null;
        }
    }

    /**
     * Posts a MSG_SEARCH request. param is stored as the task message and folder as the current
     * data. handleSearchRequest rejects the request with RET_PARAM_ERROR when
     * StorageData.isNotRootAp holds for the folder's slot 1 owner code.
     */
    public static Object searchFile(final Context context, final Handler callback, final int reqCode, final String param, final StorageData folder) {
        try {
            if (callback == null) {
                Logger.error(XorOffsetDecoder.decode("", 901));
                return null;
            }
            final Integer taskId = nextId();
            final UploadTaskState task = new UploadTaskState();
            task.setContext(context);
            task.setHandler(callback);
            task.setRequestCode(reqCode);
            task.setCurrentData(folder);
            task.setMessage(param);
            task.setTaskId(taskId);
            task.setRequestType(MSG_SEARCH);
            task.setCallbackCode(Const.MSG_CLOUD_SEARCH);
            registerTask(task);
            Message message = new Message();
            message.what = MSG_SEARCH;
            message.obj = task;
            requestHandler.sendMessage(message);
            return taskId;
        }
        catch (ProcessControlException controlException) {
            return null;
        }
    }

    /**
     * Posts a MSG_START request, which loads the persisted queue if needed and starts the head.
     */
    public static Object startQueue(final Context context, final Handler callback, final int reqCode) {
        try {
            if (callback == null) {
                Logger.error(XorStringDecoder.decode(6, ""));
                return null;
            }
            final Integer taskId = nextId();
            final UploadTaskState task = new UploadTaskState();
            task.setContext(context);
            task.setHandler(callback);
            task.setRequestCode(reqCode);
            task.setTaskId(taskId);
            task.setRequestType(MSG_START);
            task.setCallbackCode(Const.MSG_CLOUD_UPLOAD_RESTART);
            registerTask(task);
            Message message = new Message();
            message.what = MSG_START;
            message.obj = task;
            requestHandler.sendMessage(message);
            return taskId;
        }
        catch (ProcessControlException controlException) {
            return null;
        }
    }

    /**
     * Posts a MSG_STOP request whose reply carries Boolean true when some MSG_SCAN task is
     * registered. No task id is assigned to this task.
     */
    public static Object checkScanRunning(final Context context, final Handler callback, final int reqCode) {
        try {
            if (callback == null) {
                Logger.error(XorOffsetDecoder.decode("", 19));
                return null;
            }
            final Integer taskId = nextId();
            final UploadTaskState task = new UploadTaskState();
            task.setContext(context);
            task.setHandler(callback);
            task.setRequestCode(reqCode);
            task.setRequestType(MSG_STOP);
            task.setCallbackCode(Const.MSG_GET_DOWNLOAD_STATUS);
            registerTask(task);
            Message message = new Message();
            message.what = MSG_STOP;
            message.obj = task;
            requestHandler.sendMessage(message);
            return taskId;
        }
        catch (ProcessControlException controlException) {
            return null;
        }
    }

    /**
     * Posts a MSG_LOCK request that cancels the task whose id cancelTaskId holds. cancelTaskId
     * must be an Integer, such as a value returned by the other request methods, because
     * handleCopyRequest casts it. Nothing is returned; the outcome arrives on callback.
     */
    public static void cancelRequest(final Context context, final Handler callback, final int reqCode, final Object cancelTaskId) {
        try {
            if (callback == null) {
                Logger.error(XorOffsetDecoder.decode("", 19));
                return;
            }
            final UploadTaskState task = new UploadTaskState();
            task.setContext(context);
            task.setHandler(callback);
            task.setRequestCode(reqCode);
            task.setLock(cancelTaskId);
            task.setRequestType(MSG_LOCK);
            task.setCallbackCode(Const.MSG_CANCEL);
            registerTask(task);
            Message message = new Message();
            message.what = MSG_LOCK;
            message.obj = task;
            requestHandler.sendMessage(message);
        }
        catch (ProcessControlException controlException) {
        }
    }

    /**
     * Returns the head without removing it, or null for an empty queue.
     */
    public static UploadQueueData peekHead() {
        try {
            return uploadQueue.peek();
        }
        catch (ProcessControlException controlException) {
            return null;
        }
    }

    /**
     * Takes lock id 3; unlockWork releases it. Scan tasks take it before checking the queues and
     * release it on their ending paths.
     */
    public static void lockWork() {
        try {
            CloudStorageHelper.acquireWakeLock(3);
        }
        catch (ProcessControlException controlException) {
        }
    }

    public static void unlockWork() {
        try {
            CloudStorageHelper.releaseWakeLock(3);
        }
        catch (ProcessControlException controlException) {
        }
    }

    /**
     * Takes lock id 2 for the queue transfer and sets transferRunning; resume undoes both.
     * processNextUpload calls this before each head item starts.
     */
    public static void startTransfer() {
        try {
            CloudStorageHelper.acquireWakeLock(2);
            transferRunning = true;
        }
        catch (ProcessControlException controlException) {
        }
    }

    public static void resume() {
        try {
            CloudStorageHelper.releaseWakeLock(2);
            transferRunning = false;
        }
        catch (ProcessControlException controlException) {
        }
    }

    public static boolean isTransferRunning() {
        return transferRunning;
    }

    /**
     * Removes the first task with taskId from activeTasks. An unknown id is logged and returns
     * before the looper check, so nothing else changes. When no task remains, quitting the looper
     * stops the worker thread and discards messages still pending on it; a reply among them would
     * find no task anyway. The next registerTask starts a fresh thread.
     */
    public static synchronized void removeTask(final int taskId) {
        final int size = activeTasks.size();
        int i;
        for (i = 0; i < size; ++i) {
            if (taskId == activeTasks.get(i).getTaskId()) {
                activeTasks.remove(i);
                break;
            }
        }
        if (i >= size) {
            Logger.warning(XorStringDecoder.decode(178, "") + taskId);
            return;
        }
        // 最後のタスクが終わったら処理スレッドを止める
        if (activeTasks.size() == 0) {
            looper.quit();
            looper = null;
        }
    }

    /**
     * Adds task to activeTasks and, when no worker thread exists, starts a HandlerThread and
     * builds both handlers on its looper. HandlerThread.getLooper blocks until the thread's looper
     * is ready, so the handlers are usable when this returns. A null task only makes sure the
     * thread exists.
     */
    private static synchronized void registerTask(final UploadTaskState task) {
        try {
            if (task != null) {
                activeTasks.add(task);
            }
            if (looper == null) {
                final HandlerThread thread = new HandlerThread(XorOffsetDecoder.decode("", 2565));
                thread.start();
                looper = thread.getLooper();
                requestHandler = new RequestHandler(looper);
                resultHandler = new ResultHandler(looper);
            }
        }
        catch (ProcessControlException controlException) {
        }
    }

    /**
     * Linear search for the first registered task with taskId; returns null when there is none.
     */
    public static synchronized UploadTaskState findTask(final int taskId) {
        try {
            final Iterator<UploadTaskState> iterator = activeTasks.iterator();
            while (iterator.hasNext()) {
                final UploadTaskState task = iterator.next();
                if (taskId == task.getTaskId()) {
                    return task;
                }
            }
            return null;
        }
        catch (ProcessControlException controlException) {
            return null;
        }
    }

    /**
     * Returns the first registered task, other than exclude (compared by identity), whose request
     * type equals limit, or null. Passing null for exclude searches all tasks.
     */
    public static synchronized UploadTaskState findOtherTask(final int limit, final UploadTaskState exclude) {
        try {
            final Iterator<UploadTaskState> iterator = activeTasks.iterator();
            while (iterator.hasNext()) {
                final UploadTaskState task = iterator.next();
                if (task != exclude && limit == task.getRequestType()) {
                    return task;
                }
            }
            return null;
        }
        catch (ProcessControlException controlException) {
            return null;
        }
    }

    /**
     * Pre-increments the counter, so ids run 1, 2, 3 and so on.
     */
    private static int nextId() {
        try {
            idCounter++;
            return idCounter;
        }
        catch (ProcessControlException controlException) {
            return 0;
        }
    }

    /**
     * Finishes an item early and releases lock id 2; the status comes from queueState, as in
     * completeItem.
     */
    public static boolean finishItem(final UploadQueueData item, final boolean save) {
        try {
            return completeItem(item, save, true);
        }
        catch (ProcessControlException controlException) {
            return false;
        }
    }

    /**
     * With stopTransfer set, releases lock id 2 through resume. This happens before the null
     * check, so the lock is released even for a null item. The item's status is then set to
     * queueState and saved when save is set. Returns false for a null item; otherwise true,
     * without reporting the save result.
     */
    public static boolean completeItem(final UploadQueueData item, final boolean save, final boolean stopTransfer) {
        try {
            if (stopTransfer) {
                resume();
            }
            if (item == null) {
                return false;
            }
            setItemStatus(item, queueState, save);
            return true;
        }
        catch (ProcessControlException controlException) {
            return false;
        }
    }

    /**
     * Sets the status in memory, then saves both queues when save is set. Returns false for a null
     * item or a failed save and true otherwise. A failed save leaves the new status in memory.
     */
    public static boolean setItemStatus(final UploadQueueData item, final int status, final boolean save) {
        if (item == null) {
            return false;
        }
        item.setStatus(status);
        return !save || updateQueue();
    }

    // 同じタスクの項目が続くならtrue、別タスクに移るなら中止要求を引き継ぐ
    public static boolean advanceQueue(UploadQueueData item) {
        try {
            // Compares item's task id with that of the item that runs after it: the second queue
            // element when item is the head, otherwise the current head. Example: a queue [A, B]
            // with both items in task 5 and item A gives true. With B in task 7 and the cancel
            // flag set on task 5, task 7 gets the flag and false is returned. An empty queue, a
            // single item and missing tasks also give false.
            UploadQueueData head = peekHead();
            if (head == null) {
                return false;
            }
            if (head == item) {
                if (uploadQueue.size() <= 1) {
                    return false;
                }
                final UploadQueueData next = uploadQueue.get(1);
                if (next == null) {
                    Logger.warning(XorOffsetDecoder.decode("", 1));
                    return false;
                }
                final UploadQueueData current = head;
                head = next;
                item = current;
            }
            if (item.getTaskId() == head.getTaskId()) {
                return true;
            }
            final UploadTaskState task = findTask(item.getTaskId());
            if (task == null) {
                Logger.warning(XorStringDecoder.decode(23, ""));
                return false;
            }
            if (!task.isUploading()) {
                return false;
            }
            final UploadTaskState nextTask = findTask(head.getTaskId());
            if (nextTask == null) {
                Logger.warning(XorOffsetDecoder.decode("", 3111));
                return false;
            }
            // Carries the cancel flag over to the next task, so runNextUpload stops that task's
            // item before its transfer starts.
            nextTask.setUploading(true);
        }
        catch (ProcessControlException controlException) {
        }
        return false;
    }

    /**
     * Drops the head and saves when save is set; an empty queue counts as success without saving.
     */
    public static boolean removeHead(final boolean save) {
        if (uploadQueue.size() == 0) {
            return true;
        }
        uploadQueue.remove(0);
        return !save || updateQueue();
    }

    /**
     * Returns true when the head is paused and marks it to continue with the next item;
     * processNextUpload then returns without starting anything.
     */
    public static boolean checkHeadSkip() {
        final UploadQueueData head = peekHead();
        boolean skipped = false;
        if (head == null) {
            return false;
        }
        if (head.isPaused()) {
            head.setContinueNext(true);
            skipped = true;
        }
        return skipped;
    }

    /**
     * Starts the cloud step for the head once its local state update has succeeded; a head must
     * exist. The source size is refreshed first, to 0 when slot 4 marks the source as deleted. A
     * missing task or a set cancel flag finishes the item with the queueState status. Otherwise
     * the caller gets RET_START and a CloudRequest starts: type 1 items are transferred to the
     * cached destination, other types are removed. Success sets queueState to 3.
     */
    public static void runNextUpload() {
        try {
            final UploadQueueData data = peekHead();
            final int taskId = data.getTaskId();
            final int cbCode = data.getCallbackCode();
            final int reqCode = data.getRequestCode();
            final int type = data.getType();
            final StorageData sourceData = data.getSourceData();
            final StorageData destinationData = data.getCachedData();
            if (sourceData != null) {
                if (sourceData.isDelete(4)) {
                    data.setSourceSize(0L);
                }
                else {
                    data.setSourceSize(sourceData.getFileSize(4));
                }
            }
            else {
                Logger.warning(XorOffsetDecoder.decode("", 6));
            }
            final UploadTaskState task = findTask(taskId);
            if (task == null) {
                Logger.error(XorStringDecoder.decode(4, ""));
                finishItem(data, true);
                return;
            }
            final Context callerContext = task.getContext();
            final Handler callerHandler = task.getHandler();
            if (task.isUploading()) {
                // Cleared here so the flag does not stop the next item of the same task unless it
                // is set again.
                task.setUploading(false);
                sendResult(callerHandler, cbCode, Const.RET_UPLOAD_STOP, reqCode, sourceData);
                finishItem(data, true);
                return;
            }
            sendResult(callerHandler, cbCode, Const.RET_START, reqCode, sourceData);
            final CloudRequest request = new CloudRequest();
            // Type 1 sends sourceData to the cached destination; other types request the removal
            // of sourceData.
            if (type == 1 ? !request.requestTransfer(callerContext, resultHandler, taskId, sourceData, destinationData) : !request.requestRemove(callerContext, resultHandler, taskId, sourceData)) {
                Logger.error(XorOffsetDecoder.decode("", 50));
                // Nothing in this method removes the head, so peekHead still returns data here.
                finishItem(peekHead(), true);
                sendResult(callerHandler, cbCode, Const.RET_NG, reqCode, sourceData);
                return;
            }
            task.setWorker(request);
            // From here on, an early finish records status 3 for the item.
            queueState = 3;
        }
        catch (ProcessControlException controlException) {
        }
    }

    /**
     * Prepares and starts the head item. resetCancel is true when a RequestHandler path calls this
     * and clears the head task's cancel flag. ResultHandler paths pass false, so a flag carried
     * over by advanceQueue still stops the next item. An empty queue releases lock id 2. A paused
     * head, or a head already in status 2 or 5, returns without starting. Otherwise lock id 2 is
     * taken, the head is marked 2 and saved, and a StorageTask state update runs on its source.
     */
    public static void processNextUpload(final boolean resetCancel) {
        try {
            final UploadQueueData data = peekHead();
            if (data == null) {
                resume();
                return;
            }
            // Flags left on the item by an earlier run are cleared before deciding; checkHeadSkip
            // then sets continueNext again for a paused head.
            data.setContinueNext(false);
            data.setMovedToFailed(false);
            data.setRemovePending(false);
            data.setWaitingTask(null);
            if (checkHeadSkip()) {
                return;
            }
            if (isTerminal(data)) {
                return;
            }
            // Saved before the status change, so finishItem restores this value if the start
            // fails.
            queueState = data.getStatus();
            final int taskId = data.getTaskId();
            final int cbCode = data.getCallbackCode();
            final int reqCode = data.getRequestCode();
            final StorageData sourceData = data.getSourceData();
            final UploadTaskState task = findTask(taskId);
            if (task == null) {
                Logger.error(XorStringDecoder.decode(127, ""));
                resume();
                return;
            }
            if (resetCancel) {
                task.setUploading(false);
            }
            final Handler callerHandler = task.getHandler();
            // Records which item and data the coming replies refer to; handleItemResult,
            // handleCompletion and handleQueueRequest read them.
            task.setCurrentData(sourceData);
            task.setCurrentQueueItem(data);
            startTransfer();
            if (!setItemStatus(data, 2, true)) {
                Logger.error(XorStringDecoder.decode(-67, ""));
                finishItem(data, true);
                sendResult(callerHandler, cbCode, Const.RET_WRITE_ERROR, reqCode, sourceData);
                return;
            }
            final StorageTask request = new StorageTask();
            if (!request.startUpdateState(resultHandler, taskId, new StorageData[] { sourceData })) {
                Logger.error(XorStringDecoder.decode(3, ""));
                finishItem(data, true);
                sendResult(callerHandler, cbCode, Const.RET_NG, reqCode, sourceData);
                return;
            }
            task.setWorker(request);
        }
        catch (ProcessControlException controlException) {
        }
    }

    /**
     * Reposts the queue request that was waiting on item as a new MSG_QUEUE message, so
     * handleQueueRequest evaluates it again now that the local step is over, and drops the waiting
     * reference. A null waiting task makes RequestHandler ignore the message.
     */
    public static void notifyRemoved(final UploadQueueData item) {
        try {
            Message message = new Message();
            message.what = MSG_QUEUE;
            message.obj = item.getWaitingTask();
            requestHandler.sendMessage(message);
            item.setWaitingTask(null);
        }
        catch (ProcessControlException controlException) {
        }
    }

    /**
     * Handles the StorageData[] in message.obj for a MSG_DOWNLOAD task. With retries 2, the folder
     * entries are sent to the caller with the task flags as arg1 and a cache clear starts.
     * Otherwise the entries are saved with reply code 1009, the ResultHandler case routed to
     * handleUploadRequestResult. Returns true when the worker started; on failure the caller gets
     * RET_NG and false is returned.
     */
    public static boolean dispatchFiles(final Message message, final UploadTaskState task) {
        final Handler callerHandler = task.getHandler();
        final int reqCode = task.getRequestCode();
        final int cbCode = task.getCallbackCode();
        final int taskId = task.getTaskId();
        final StorageData[] files = (StorageData[])message.obj;
        String errMsg;
        if (files == null) {
            errMsg = XorStringDecoder.decode(68, "");
        }
        else {
            final StorageTask request = new StorageTask();
            boolean requested;
            if (task.getRetries() == 2) {
                final ArrayList<StorageData> subfolders = new ArrayList<StorageData>(files.length);
                for (StorageData entry : files) {
                    if (entry.isFolder(1)) {
                        subfolders.add(entry);
                    }
                }
                final StorageData[] childFolders = subfolders.toArray(new StorageData[subfolders.size()]);
                // An empty folder list sends nothing to the caller, but the cache clear still
                // runs.
                if (childFolders.length > 0) {
                    sendResult(callerHandler, cbCode, task.getFlags(), reqCode, childFolders);
                }
                requested = request.startClearCache(resultHandler, taskId);
            }
            else {
                requested = request.startSaveEntries(resultHandler, taskId, files, 1009);
            }
            if (requested) {
                task.setWorker(request);
                return true;
            }
            errMsg = XorOffsetDecoder.decode("", 1295);
        }
        Logger.error(errMsg);
        sendResult(callerHandler, cbCode, Const.RET_NG, reqCode, null);
        return false;
    }

    /**
     * Posts an outcome to a caller. what is the callback code, arg1 the result code or a count,
     * arg2 the caller's request code and obj the payload. A null handler is logged and the result
     * is dropped.
     */
    public static void sendResult(final Handler handler, final int what, final int arg1, final int arg2, final Object obj) {
        try {
            if (handler == null) {
                Logger.error(XorStringDecoder.decode(-52, ""));
                return;
            }
            Message message = new Message();
            message.what = what;
            message.arg1 = arg1;
            message.arg2 = arg2;
            message.obj = obj;
            handler.sendMessage(message);
        }
        catch (ProcessControlException controlException) {
        }
    }

    /**
     * Loads the persisted queue once and returns how many upload items the requesting task now
     * owns, or RET_READ_ERROR on a failed read; handlers treat any value below 0 as an error.
     * checkInitialized is true for requests that drive the queue and false for the status request,
     * whose loaded items get task id 0. A later owning request adopts those items. Example: a
     * status request loads 3 items with id 0, then a start request with id 9 gets 3 and each
     * item's id becomes 9. A result of 0 tells handlers that no item refers to the task.
     */
    public static int prepareQueue(final UploadTaskState reqUploadTask, final boolean checkInitialized) {
        if (started) {
            // The items were already handed over, or this is a read-only request, so there is
            // nothing more to adopt.
            if (pendingSync || !checkInitialized) {
                return 0;
            }
            pendingSync = true;
            final UploadQueueData[] queuedItems = ApIds.filterQueue(2);
            if (queuedItems == null) {
                Logger.error(XorStringDecoder.decode(6, ""));
                return 0;
            }
            int runningCount = 0;
            for (int i = 0; i < queuedItems.length; ++i) {
                // Task id 0 marks items loaded by a read-only request.
                if (queuedItems[i].getTaskId() == 0) {
                    ++runningCount;
                    queuedItems[i].setTaskId(reqUploadTask.getTaskId());
                }
            }
            return runningCount;
        }
        // started is set only after a successful read, so a failed read is tried again by the next
        // request.
        final UploadQueueData[] deviceData = StorageTask.loadUploadQueue();
        // Records whether this load already gave the items an owner; after a status request's
        // load, the next owning request adopts them in the branch above.
        pendingSync = checkInitialized;
        if (deviceData == null) {
            Logger.error(XorStringDecoder.decode(3, ""));
            return Const.RET_READ_ERROR;
        }
        started = true;
        if (deviceData.length == 0) {
            return 0;
        }
        final UploadQueueData headData = deviceData[0];
        // A head left in status 2 or 5 by an earlier run is marked 3 in memory, so
        // processNextUpload does not take it for an active item.
        if (isTerminal(headData)) {
            setItemStatus(headData, 3, false);
        }
        for (int i = 0; i < deviceData.length; ++i) {
            if (deviceData[i].getStatus() == 4) {
                failedQueue.add(deviceData[i]);
            }
            else {
                if (checkInitialized) {
                    deviceData[i].setTaskId(reqUploadTask.getTaskId());
                }
                else {
                    deviceData[i].setTaskId(0);
                }
                uploadQueue.add(deviceData[i]);
            }
            // Items in both queues get their StorageData rebuilt, failed ones included.
            prepareSource(deviceData[i]);
        }
        return uploadQueue.size();
    }

    /**
     * Saves both queues, upload items first, through StorageTask.saveUploadQueue. Returns false
     * when that fails or throws a ProcessControlException.
     */
    public static boolean updateQueue() {
        try {
            final UploadQueueData[] items = filterQueue(1);
            if (items == null) {
                Logger.error(XorStringDecoder.decode(5, ""));
                return false;
            }
            return StorageTask.saveUploadQueue(items);
        }
        catch (ProcessControlException controlException) {
            return false;
        }
    }

    /**
     * Replaces the contents of to with the elements of from; both lists then hold the same item
     * objects.
     */
    public static void copyList(final LinkedList<UploadQueueData> from, final LinkedList<UploadQueueData> to) {
        try {
            to.clear();
            for (int i = 0; i < from.size(); ++i) {
                to.add(from.get(i));
            }
        }
        catch (ProcessControlException controlException) {
        }
    }

    /**
     * Empties both queues and resets the queue state, so the next prepareQueue reads storage
     * again. Tasks owning upload items are removed once for each run of equal ids. previousId
     * starts at 0, so leading items with id 0 trigger no removal. Example: ids [4, 4, 6] remove
     * tasks 4 and 6, while ids [4, 6, 4] call removeTask for 4 twice and the second call only logs
     * a warning.
     */
    public static void clearQueue() {
        try {
            failedQueue.clear();
            final Iterator<UploadQueueData> iterator = uploadQueue.iterator();
            int previousId = 0;
            while (iterator.hasNext()) {
                final int taskId = iterator.next().getTaskId();
                if (taskId != previousId) {
                    removeTask(taskId);
                }
                previousId = taskId;
            }
            uploadQueue.clear();
            queueState = 1;
            started = false;
            pendingSync = false;
        }
        catch (ProcessControlException controlException) {
        }
    }

    /**
     * Validates and stores the caller identity. A null userAgent, uniqueId, applicationVersion or
     * apiKey returns RET_NG, and a key equal to DEFAULT_KEY returns RET_PARAM_ERROR. Only after
     * these checks are both fields stored and 0 returned.
     */
    public static int setUserAgent(final UserAgentParam userAgent, final String apiKey) {
        if (userAgent == null) {
            return Const.RET_NG;
        }
        try {
            if (userAgent.uniqueId == null) {
                return Const.RET_NG;
            }
            if (userAgent.applicationVersion == null) {
                return Const.RET_NG;
            }
            if (apiKey == null) {
                return Const.RET_NG;
            }
            if (apiKey.equals(DEFAULT_KEY)) {
                return Const.RET_PARAM_ERROR;
            }
            ApIds.userAgent = userAgent;
            ApIds.apiKey = apiKey;
            return 0;
        }
        catch (ProcessControlException controlException) {
            return 0;
        }
    }

    /**
     * True for status 2, which processNextUpload sets when an item starts, and for status 5, which
     * handleQueueRequest sets while a removal runs. Null items and failed lookups give false.
     * processNextUpload and handleQueueRequest use this to recognise an item whose transfer is in
     * flight.
     */
    public static boolean isTerminal(final UploadQueueData item) {
        if (item == null) {
            return false;
        }
        final int status;
        try {
            status = item.getStatus();
        }
        catch (ProcessControlException controlException) {
            return false;
        }
        return status == 2 || status == 5;
    }

    /**
     * Runs each posted request on the worker thread. A handler either starts a worker and leaves
     * the task registered for its reply, or answers the caller and removes the task itself. The
     * four request kinds answered at once have their task removed by handleMessage.
     */
    private static final class RequestHandler extends Handler {
        public RequestHandler(final Looper looper) {
            super(looper);
        }

        /**
         * Checks and starts a MSG_DOWNLOAD task. The current data becomes a one-element files
         * array, against which later handlers compare counts, and retries must be 1 or 2. A
         * StorageTask history lookup then starts on that array.
         */
        private static void handleDownloadRequest(final UploadTaskState reqUploadTask) {
            try {
                final Handler callerHandler = reqUploadTask.getHandler();
                final int reqCode = reqUploadTask.getRequestCode();
                final int taskId = reqUploadTask.getTaskId();
                final int cbCode = reqUploadTask.getCallbackCode();
                final StorageData localFile = reqUploadTask.getCurrentData();
                final int operation = reqUploadTask.getRetries();
                reqUploadTask.setFiles(new StorageData[] { localFile });
                final StorageData[] saveDatas = reqUploadTask.getFiles();
                if (localFile == null || (operation != 1 && operation != 2)) {
                    Logger.error(XorStringDecoder.decode(1925, ""));
                    sendResult(callerHandler, cbCode, Const.RET_NG, reqCode, null);
                    removeTask(taskId);
                    return;
                }
                final StorageTask request = new StorageTask();
                if (!request.startGetHistories(resultHandler, taskId, saveDatas)) {
                    Logger.error(XorOffsetDecoder.decode("", 110));
                    sendResult(callerHandler, cbCode, Const.RET_NG, reqCode, null);
                    removeTask(taskId);
                    return;
                }
                reqUploadTask.setWorker(request);
            }
            catch (ProcessControlException controlException) {
            }
        }

        /**
         * Checks a MSG_SCAN task and starts processFile at file 0. The mode must be 1 or 4, and
         * StorageData.isNotRootAp must be false for the first file's owner code. One scan runs at
         * a time: if another MSG_SCAN task is registered, this one ends with RET_STATUS_ERROR when
         * that task's cancel flag is set and with RET_CANCEL otherwise.
         */
        private static void handleScanRequest(final UploadTaskState reqUploadTask) {
            final Handler callerHandler = reqUploadTask.getHandler();
            final int reqCode = reqUploadTask.getRequestCode();
            final int taskId = reqUploadTask.getTaskId();
            final int cbCode = reqUploadTask.getCallbackCode();
            final int scanType = reqUploadTask.getMode();
            final StorageData[] scanData = reqUploadTask.getFiles();
            reqUploadTask.setSent(0);
            if (scanData == null
                    || scanData.length == 0
                    || (scanType != 1 && scanType != 4)) {
                Logger.error(XorOffsetDecoder.decode("", -21));
                sendResult(callerHandler, cbCode, Const.RET_PARAM_ERROR, reqCode, null);
                removeTask(taskId);
                return;
            }
            if (StorageData.isNotRootAp(scanData[0].getOwnerApCode(1))) {
                sendResult(callerHandler, cbCode, Const.RET_PARAM_ERROR, reqCode, null);
                removeTask(taskId);
                return;
            }
            final UploadTaskState runningTask = findOtherTask(MSG_SCAN, reqUploadTask);
            if (runningTask != null) {
                Logger.warning(XorOffsetDecoder.decode("", 4));
                final int finishCode = (runningTask.isUploading()) ? Const.RET_STATUS_ERROR : Const.RET_CANCEL;
                sendResult(callerHandler, cbCode, finishCode, reqCode, null);
                removeTask(taskId);
                return;
            }
            // processFile returning false means no worker is running for the task, so the task is
            // removed here.
            if (!processFile(reqUploadTask)) {
                removeTask(taskId);
            }
            return;
        }

        /**
         * Checks a MSG_LIST task and starts a StorageTask flag check over its items; only the
         * first item is used for the owner area check.
         */
        private static void handleListRequest(final UploadTaskState reqUploadTask) {
            final Handler callerHandler = reqUploadTask.getHandler();
            final int reqCode = reqUploadTask.getRequestCode();
            final int taskId = reqUploadTask.getTaskId();
            final int cbCode = reqUploadTask.getCallbackCode();
            final StorageData[] listData = reqUploadTask.getFiles();
            if (listData == null || listData.length == 0) {
                Logger.error(XorStringDecoder.decode(137, ""));
                sendResult(callerHandler, cbCode, Const.RET_PARAM_ERROR, reqCode, null);
                removeTask(taskId);
                return;
            }
            if (StorageData.isNotRootAp(listData[0].getOwnerApCode(1))) {
                sendResult(reqUploadTask.getHandler(), cbCode, Const.RET_PARAM_ERROR, reqCode, null);
                removeTask(taskId);
                return;
            }
            final StorageTask request = new StorageTask();
            // On success the task stays registered for the worker's reply.
            if (request.startCheckFlags(resultHandler, taskId, listData)) {
                reqUploadTask.setWorker(request);
                return;
            }
            Logger.error(XorStringDecoder.decode(181, ""));
            sendResult(callerHandler, cbCode, Const.RET_NG, reqCode, null);
            removeTask(taskId);
            return;
        }

        /**
         * Loads the queue for this task and starts the head. A result of 0 removes the task
         * because no item refers to it, but a head owned by another task is still started. RET_OK
         * is sent in both remaining cases; processNextUpload runs only when a head exists.
         */
        private static void handleStart(final UploadTaskState reqUploadTask) {
            final Handler callerHandler = reqUploadTask.getHandler();
            final int reqCode = reqUploadTask.getRequestCode();
            final int taskId = reqUploadTask.getTaskId();
            final int cbCode = reqUploadTask.getCallbackCode();
            final int resultCode = prepareQueue(reqUploadTask, true);
            if (resultCode < 0) {
                Logger.error(XorOffsetDecoder.decode("", 44));
                sendResult(callerHandler, cbCode, resultCode, reqCode, null);
                removeTask(taskId);
                return;
            }
            if (resultCode == 0) {
                removeTask(taskId);
            }
            if (peekHead() == null) {
                sendResult(callerHandler, cbCode, Const.RET_OK, reqCode, null);
                return;
            }
            sendResult(callerHandler, cbCode, Const.RET_OK, reqCode, null);
            processNextUpload(true);
        }

        /**
         * Stops the running head transfer. Only a head in status 2 is affected; any other state
         * answers RET_OK with nothing cancelled.
         */
        private static void handleCancelCurrent(final UploadTaskState reqUploadTask) {
            try {
                final Handler callerHandler = reqUploadTask.getHandler();
                final int reqCode = reqUploadTask.getRequestCode();
                final int cbCode = reqUploadTask.getCallbackCode();
                final UploadQueueData headItem = peekHead();
                if (headItem == null) {
                    sendResult(callerHandler, cbCode, Const.RET_OK, reqCode, null);
                    return;
                }
                if (headItem.getStatus() != 2) {
                    sendResult(callerHandler, cbCode, Const.RET_OK, reqCode, null);
                    return;
                }
                final UploadTaskState task = findTask(headItem.getTaskId());
                if (task == null) {
                    Logger.error(XorOffsetDecoder.decode("", 5));
                    sendResult(callerHandler, cbCode, Const.RET_NG, reqCode, null);
                    return;
                }
                // The head task's worker is cancelled according to its type; a worker that is
                // neither a StorageTask nor a CloudRequest answers RET_NG.
                final Thread transferWorker = task.getWorker();
                if (transferWorker instanceof StorageTask) {
                    ((StorageTask)transferWorker).cancel();
                }
                else {
                    if (!(transferWorker instanceof CloudRequest)) {
                        Logger.error(XorOffsetDecoder.decode("", 2205));
                        sendResult(callerHandler, cbCode, Const.RET_NG, reqCode, null);
                        return;
                    }
                    ((CloudRequest)transferWorker).cancel();
                }
                // runNextUpload and advanceQueue read this flag once the cancelled worker replies.
                task.setUploading(true);
                sendResult(callerHandler, cbCode, Const.RET_OK, reqCode, null);
            }
            catch (ProcessControlException controlException) {
            }
        }

        /**
         * Replies with Boolean true when a MSG_SCAN task is registered. This task has type
         * MSG_STOP, so it is not counted.
         */
        private static void handleScanQuery(final UploadTaskState reqUploadTask) {
            final Handler callerHandler = reqUploadTask.getHandler();
            final int reqCode = reqUploadTask.getRequestCode();
            sendResult(callerHandler, reqUploadTask.getCallbackCode(), Const.RET_OK, reqCode, Boolean.valueOf(findOtherTask(MSG_SCAN, null) != null));
        }

        /**
         * Checks the folder's owner area and starts a cloud search with the task message. A null
         * current data throws here and is caught by handleMessage, which answers RET_NG.
         */
        private static void handleSearchRequest(final UploadTaskState reqUploadTask) {
            try {
                final Context callerContext = reqUploadTask.getContext();
                final Handler callerHandler = reqUploadTask.getHandler();
                final int reqCode = reqUploadTask.getRequestCode();
                final int taskId = reqUploadTask.getTaskId();
                final int cbCode = reqUploadTask.getCallbackCode();
                if (StorageData.isNotRootAp(reqUploadTask.getCurrentData().getOwnerApCode(1))) {
                    sendResult(reqUploadTask.getHandler(), cbCode, Const.RET_PARAM_ERROR, reqCode, null);
                    removeTask(taskId);
                    return;
                }
                final CloudRequest request = new CloudRequest();
                if (!request.requestSearch(callerContext, resultHandler, taskId, reqUploadTask.getMessage(), reqUploadTask.getCurrentData())) {
                    Logger.error(XorOffsetDecoder.decode("", -46));
                    sendResult(callerHandler, cbCode, Const.RET_NG, reqCode, null);
                    removeTask(taskId);
                    return;
                }
                reqUploadTask.setWorker(request);
            }
            catch (ProcessControlException controlException) {
            }
        }

        /**
         * Removes the given items from both queues and answers with one flag per item. When the
         * head is among them and is active (status 2 or 5) or stopped (3), it is handled apart.
         * During a local StorageTask step the request waits on the head and is reposted by
         * notifyRemoved. During a CloudRequest transfer a new CloudRequest attaches to that
         * transfer, and a stopped head gets a cloud save. In those two cases the head becomes
         * status 5, the task stays registered, and handleSyncResult later completes the head's
         * part.
         */
        private static void handleQueueRequest(final UploadTaskState reqUploadTask) {
            final Context callerContext = reqUploadTask.getContext();
            final Handler callerHandler = reqUploadTask.getHandler();
            final int reqCode = reqUploadTask.getRequestCode();
            final int taskId = reqUploadTask.getTaskId();
            final int cbCode = reqUploadTask.getCallbackCode();
            final UploadQueueData[] inputQueue = reqUploadTask.getQueueItems();
            if (inputQueue == null || inputQueue.length == 0) {
                Logger.error(XorStringDecoder.decode(27, ""));
                sendResult(callerHandler, cbCode, Const.RET_PARAM_ERROR, reqCode, null);
                removeTask(taskId);
                return;
            }
            for (int i = 0; i < inputQueue.length; ++i) {
                if (inputQueue[i] == null) {
                    Logger.error(XorOffsetDecoder.decode("", 1035) + i);
                    sendResult(callerHandler, cbCode, Const.RET_PARAM_ERROR, reqCode, null);
                    removeTask(taskId);
                    return;
                }
            }
            // outputFlags is the answer array. localFlags records removals from failedQueue and is
            // merged in after the uploadQueue pass.
            final boolean[] outputFlags = new boolean[inputQueue.length];
            final boolean[] localFlags = new boolean[inputQueue.length];
            final UploadQueueData headItem = peekHead();
            // A head in status 3 is included here: it is stopped but still first in line, and the
            // cloud save branch below handles it.
            final boolean hasPendingItem = headItem != null && (isTerminal(headItem) || headItem.getStatus() == 3);
            int previousWorker = -1;
            Thread transferWorker = null;
            UploadTaskState savedState = null;
            // The assignment runs only when hasPendingItem is true, so previousWorker otherwise
            // stays -1; when it runs, it holds the head's index in the request.
            if (hasPendingItem && (previousWorker = indexOfMatch(inputQueue, headItem)) >= 0) {
                // The index and the answer array are stored on the task for handleSyncResult,
                // which sets the head's flag when that work ends.
                reqUploadTask.setState(previousWorker);
                reqUploadTask.setSelected(outputFlags);
                if (isTerminal(headItem)) {
                    savedState = findTask(headItem.getTaskId());
                    if (savedState == null) {
                        Logger.error(XorStringDecoder.decode(21, ""));
                        sendResult(callerHandler, cbCode, Const.RET_NG, reqCode, outputFlags);
                        removeTask(taskId);
                        return;
                    }
                    transferWorker = savedState.getWorker();
                    if (transferWorker instanceof StorageTask) {
                        // 転送中の項目は完了後に改めて処理する
                        headItem.setWaitingTask(reqUploadTask);
                        // The waiting task keeps the running task's current item;
                        // handleCopyRequest reads it to find and detach this request.
                        reqUploadTask.setCurrentQueueItem(savedState.getCurrentQueueItem());
                        return;
                    }
                }
                // Clearing the head's entry keeps removeMatches from taking the head out of
                // uploadQueue; its removal is left to the worker that owns it.
                inputQueue[previousWorker] = null;
            }
            // Failed items are removed and saved first. A failed save ends the request with
            // RET_WRITE_ERROR and only the failedQueue flags.
            if (!removeMatches(failedQueue, inputQueue, localFlags, true)) {
                Logger.error(XorOffsetDecoder.decode("", 4));
                sendResult(callerHandler, cbCode, Const.RET_WRITE_ERROR, reqCode, localFlags);
                removeTask(taskId);
                return;
            }
            final boolean updated = removeMatches(uploadQueue, inputQueue, outputFlags, true);
            for (int k = 0; k < outputFlags.length; ++k) {
                if (localFlags[k]) {
                    outputFlags[k] = true;
                }
            }
            if (!updated) {
                Logger.error(XorOffsetDecoder.decode("", 1));
                sendResult(callerHandler, cbCode, Const.RET_WRITE_ERROR, reqCode, outputFlags);
                removeTask(taskId);
                return;
            }
            // The head was not among the items, so the removals are complete.
            if (previousWorker < 0) {
                sendResult(callerHandler, cbCode, Const.RET_OK, reqCode, outputFlags);
                removeTask(taskId);
                return;
            }
            // The head is running a CloudRequest. A new CloudRequest attaches to it under this
            // task's id, and this task takes over the existing worker, so a later cancel of this
            // task reaches that transfer.
            if (headItem.getStatus() == 2) {
                if (!(transferWorker instanceof CloudRequest)) {
                    Logger.error(XorOffsetDecoder.decode("", 6));
                    sendResult(callerHandler, cbCode, Const.RET_NG, reqCode, outputFlags);
                    removeTask(taskId);
                    return;
                }
                reqUploadTask.setCurrentQueueItem(savedState.getCurrentQueueItem());
                final CloudRequest reattachRequest = new CloudRequest();
                if (!reattachRequest.reattach(callerContext, resultHandler, taskId, (CloudRequest)transferWorker)) {
                    Logger.error(XorStringDecoder.decode(117, ""));
                    sendResult(callerHandler, cbCode, Const.RET_NG, reqCode, outputFlags);
                    removeTask(taskId);
                    return;
                }
                reqUploadTask.setWorker(transferWorker);
                // Status 5 makes processNextUpload, handleItemResult and handleCompletion leave
                // the head to this request.
                setItemStatus(headItem, 5, true);
                return;
            }
            else if (headItem.getStatus() == 3) {
                final StorageData localFile = headItem.getSourceData();
                final StorageData remoteFile = headItem.getCachedData();
                final int taskType = headItem.getType();
                final CloudRequest saveRequest = new CloudRequest();
                if (!saveRequest.requestSave(callerContext, resultHandler, taskId, localFile, remoteFile, taskType)) {
                    Logger.error(XorStringDecoder.decode(1537, ""));
                    sendResult(callerHandler, cbCode, Const.RET_NG, reqCode, outputFlags);
                    removeTask(taskId);
                    return;
                }
                reqUploadTask.setWorker(saveRequest);
                setItemStatus(headItem, 5, true);
                headItem.setRemovePending(true);
                ApIds.queueState = 3;
                reqUploadTask.setCurrentQueueItem(headItem);
                return;
            }
            else {
                sendResult(callerHandler, cbCode, Const.RET_OK, reqCode, outputFlags);
                removeTask(taskId);
                return;
            }
        }

        /**
         * Checks a MSG_COPY task: the current data must be present and retries must be 1 or 2;
         * startCopy then starts the cloud request.
         */
        private static void handleCopyFiles(final UploadTaskState reqUploadTask) {
            try {
                final Handler callerHandler = reqUploadTask.getHandler();
                final int reqCode = reqUploadTask.getRequestCode();
                final int taskId = reqUploadTask.getTaskId();
                final int cbCode = reqUploadTask.getCallbackCode();
                final StorageData data = reqUploadTask.getCurrentData();
                final int syncMode = reqUploadTask.getRetries();
                if (data != null && (syncMode == 1 || syncMode == 2)) {
                    if (!startCopy(reqUploadTask)) {
                        Logger.error(XorOffsetDecoder.decode("", -23));
                        sendResult(callerHandler, cbCode, Const.RET_NG, reqCode, null);
                        removeTask(taskId);
                    }
                    return;
                }
                Logger.error(XorOffsetDecoder.decode("", 48));
                sendResult(callerHandler, cbCode, Const.RET_NG, reqCode, null);
                removeTask(taskId);
            }
            catch (ProcessControlException controlException) {
            }
        }

        /**
         * Queues removal items (type 2) for the files and starts the queue when the active flag is
         * set. The first file's owner area is checked, and prepareQueue loads the stored items for
         * this task. When queuing fails, the task is removed only if it owns no loaded items.
         */
        private static void handleRemoveRequest(final UploadTaskState reqUploadTask) {
            try {
                final Handler callerHandler = reqUploadTask.getHandler();
                final int reqCode = reqUploadTask.getRequestCode();
                final int taskId = reqUploadTask.getTaskId();
                final int cbCode = reqUploadTask.getCallbackCode();
                final StorageData[] removeData = reqUploadTask.getFiles();
                if (removeData != null && removeData.length != 0) {
                    if (StorageData.isNotRootAp(removeData[0].getOwnerApCode(1))) {
                        sendResult(reqUploadTask.getHandler(), cbCode, Const.RET_PARAM_ERROR, reqCode, null);
                        removeTask(taskId);
                        return;
                    }
                    final int resultCode = prepareQueue(reqUploadTask, true);
                    if (resultCode < 0) {
                        Logger.error(XorOffsetDecoder.decode("", 819));
                        sendResult(callerHandler, cbCode, resultCode, reqCode, null);
                        removeTask(taskId);
                        return;
                    }
                    if (!enqueueFiles(reqUploadTask, 2, cbCode)) {
                        Logger.error(XorStringDecoder.decode(2867, ""));
                        sendResult(callerHandler, cbCode, Const.RET_WRITE_ERROR, reqCode, null);
                        if (resultCode == 0) {
                            // A positive result means loaded items refer to this task, so it is
                            // kept even though queuing failed.
                            removeTask(taskId);
                        }
                        return;
                    }
                    // Without the active flag the items wait until another request starts the
                    // queue; the task stays registered because those items refer to it.
                    if (reqUploadTask.isActive()) {
                        processNextUpload(true);
                    }
                    return;
                }
                Logger.error(XorStringDecoder.decode(1829, ""));
                sendResult(callerHandler, cbCode, Const.RET_PARAM_ERROR, reqCode, null);
                removeTask(taskId);
            }
            catch (ProcessControlException controlException) {
            }
        }

        /**
         * Starts the first cloud step of a MSG_COPY task unless its cancel flag is set. The task
         * is marked not resumable, and requestResume runs with -99 and reply code 2002, the
         * ResultHandler case routed to handleFetchResult.
         */
        private static boolean startCopy(final UploadTaskState reqUploadTask) {
            try {
                final Context callerContext = reqUploadTask.getContext();
                final Handler callerHandler = reqUploadTask.getHandler();
                final int reqCode = reqUploadTask.getRequestCode();
                final int taskId = reqUploadTask.getTaskId();
                final int cbCode = reqUploadTask.getCallbackCode();
                final int syncMode = reqUploadTask.getRetries();
                final int sourceIndex = reqUploadTask.getSlot();
                final StorageData data = reqUploadTask.getCurrentData();
                if (reqUploadTask.isUploading()) {
                    sendResult(callerHandler, cbCode, Const.RET_CANCEL, reqCode, null);
                    return false;
                }
                reqUploadTask.setResumable(false);
                final CloudRequest request = new CloudRequest();
                if (!request.requestResume(callerContext, resultHandler, taskId, syncMode, data, sourceIndex, -99, 2002)) {
                    Logger.error(XorOffsetDecoder.decode("", 3));
                    sendResult(callerHandler, cbCode, Const.RET_NG, reqCode, null);
                    return false;
                }
                reqUploadTask.setWorker(request);
                return true;
            }
            catch (ProcessControlException controlException) {
                return false;
            }
        }

        /**
         * Cancels the task whose id the lock field holds. A missing id answers RET_PARAM_ERROR and
         * an unknown id answers RET_OK. Queue-driving tasks (MSG_MOVE, MSG_DELETE, MSG_UPLOAD and
         * MSG_START) answer RET_NG here. A MSG_QUEUE request that is waiting on the head is
         * detached and answered with RET_CANCEL. Any other task has its worker cancelled and its
         * cancel flag set, or this request gets RET_OK when the task has no known worker.
         */
        private static void handleCopyRequest(final UploadTaskState reqUploadTask) {
            final Integer cancelTaskId = (Integer)reqUploadTask.getLock();
            final Handler callerHandler = reqUploadTask.getHandler();
            final int reqCode = reqUploadTask.getRequestCode();
            final int cbCode = reqUploadTask.getCallbackCode();
            if (cancelTaskId == null) {
                Logger.error(XorOffsetDecoder.decode("", 5));
                sendResult(callerHandler, cbCode, Const.RET_PARAM_ERROR, reqCode, null);
                return;
            }
            final UploadTaskState task = findTask(cancelTaskId);
            if (task == null) {
                sendResult(callerHandler, cbCode, Const.RET_OK, reqCode, null);
                return;
            }
            final int sameLimit = task.getRequestType();
            if (sameLimit != MSG_MOVE && sameLimit != MSG_DELETE && sameLimit != MSG_UPLOAD && sameLimit != MSG_START) {
                // A waiting MSG_QUEUE request has no worker started for it, so it is answered and
                // removed directly instead of being cancelled.
                if (task.getRequestType() == MSG_QUEUE) {
                    final UploadQueueData queue = task.getCurrentQueueItem();
                    if (queue.hasWaitingTask()) {
                        sendResult(callerHandler, cbCode, Const.RET_OK, reqCode, null);
                        final UploadTaskState runningTask = queue.getWaitingTask();
                        queue.setWaitingTask(null);
                        sendResult(runningTask.getHandler(), runningTask.getCallbackCode(), Const.RET_CANCEL, runningTask.getRequestCode(), runningTask.getSelected());
                        removeTask(runningTask.getTaskId());
                        return;
                    }
                }
                // The worker's later reply ends the task. The cancel flag tells processFile,
                // startCopy, retryWithFlags, handleUploadResult and runNextUpload not to start
                // further work.
                final Thread transferWorker = task.getWorker();
                if (transferWorker instanceof StorageTask) {
                    ((StorageTask)transferWorker).cancel();
                }
                else if (transferWorker instanceof CloudRequest) {
                    ((CloudRequest)transferWorker).cancel();
                }
                else {
                    Logger.warning(XorStringDecoder.decode(19, ""));
                    sendResult(callerHandler, cbCode, Const.RET_OK, reqCode, null);
                    return;
                }
                task.setUploading(true);
                sendResult(callerHandler, cbCode, Const.RET_OK, reqCode, null);
                return;
            }
            Logger.error(XorOffsetDecoder.decode("", 110));
            sendResult(callerHandler, cbCode, Const.RET_NG, reqCode, null);
            return;
        }

        /**
         * Queues transfer items (type 1) for the source files toward the current data and starts
         * the queue when the active flag is set. The destination's owner area is checked. Task
         * removal on failure follows the same rule as handleRemoveRequest.
         */
        private static void handleTransferRequest(final UploadTaskState reqUploadTask) {
            try {
                final Handler callerHandler = reqUploadTask.getHandler();
                final int reqCode = reqUploadTask.getRequestCode();
                final int taskId = reqUploadTask.getTaskId();
                final int cbCode = reqUploadTask.getCallbackCode();
                final StorageData[] fromPathData = reqUploadTask.getFiles();
                final StorageData toPathData = reqUploadTask.getCurrentData();
                if (fromPathData == null || fromPathData.length == 0 || toPathData == null) {
                    Logger.error(XorOffsetDecoder.decode("", 11));
                    sendResult(callerHandler, cbCode, Const.RET_PARAM_ERROR, reqCode, null);
                    removeTask(taskId);
                    return;
                }
                if (StorageData.isNotRootAp(toPathData.getOwnerApCode(1))) {
                    sendResult(reqUploadTask.getHandler(), cbCode, Const.RET_PARAM_ERROR, reqCode, null);
                    removeTask(taskId);
                    return;
                }
                final int resultCode = prepareQueue(reqUploadTask, true);
                if (resultCode < 0) {
                    Logger.error(XorStringDecoder.decode(12, ""));
                    sendResult(callerHandler, cbCode, resultCode, reqCode, null);
                    removeTask(taskId);
                    return;
                }
                if (!enqueueFiles(reqUploadTask, 1, cbCode)) {
                    Logger.error(XorOffsetDecoder.decode("", 3465));
                    sendResult(callerHandler, cbCode, Const.RET_WRITE_ERROR, reqCode, null);
                    if (resultCode == 0) {
                        removeTask(taskId);
                    }
                    return;
                }
                if (reqUploadTask.isActive()) {
                    processNextUpload(true);
                    return;
                }
                return;
            }
            catch (ProcessControlException controlException) {
            }
        }

        /**
         * Moves the given items from failedQueue back to uploadQueue with this task's id and fresh
         * flags, then saves once. An item that leaves failedQueue but is already in uploadQueue is
         * not added twice. When at least one item moved, the queue starts and the task is kept,
         * because those items refer to it.
         */
        private static void handleSyncRequest(final UploadTaskState reqUploadTask) {
            try {
                final Handler callerHandler = reqUploadTask.getHandler();
                final int reqCode = reqUploadTask.getRequestCode();
                final int taskId = reqUploadTask.getTaskId();
                final int cbCode = reqUploadTask.getCallbackCode();
                final UploadQueueData[] queueData = reqUploadTask.getQueueItems();
                if (queueData == null || queueData.length == 0) {
                    Logger.error(XorOffsetDecoder.decode("", 26));
                    sendResult(callerHandler, cbCode, Const.RET_PARAM_ERROR, reqCode, null);
                    removeTask(taskId);
                    return;
                }
                final int resultCode = prepareQueue(reqUploadTask, true);
                if (resultCode < 0) {
                    Logger.error(XorStringDecoder.decode(127, ""));
                    sendResult(callerHandler, cbCode, resultCode, reqCode, null);
                    removeTask(taskId);
                    return;
                }
                final boolean[] outputFlags = new boolean[queueData.length];
                boolean replaceQueue = false;
                // Runs without saving, so the single updateQueue call below stores both lists.
                // outputFlags doubles as the answer: true for each item that left failedQueue.
                removeMatches(failedQueue, queueData, outputFlags, false);
                for (int i = 0; i < queueData.length; ++i) {
                    // removeMatches skips null entries, so they are only reported here, after the
                    // removal pass.
                    if (queueData[i] == null) {
                        Logger.error(XorStringDecoder.decode(39, "") + i);
                        sendResult(callerHandler, cbCode, Const.RET_PARAM_ERROR, reqCode, null);
                        // A task that received moved items or owns loaded items stays registered
                        // because those items refer to it.
                        if (!replaceQueue && resultCode == 0) {
                            removeTask(taskId);
                        }
                        return;
                    }
                    if (!outputFlags[i] || containsMatch(uploadQueue, queueData[i])) {
                        continue;
                    }
                    replaceQueue = true;
                    queueData[i].setTaskId(taskId);
                    queueData[i].setStatus(1);
                    queueData[i].setReason(0);
                    queueData[i].setContinueNext(false);
                    queueData[i].setMovedToFailed(false);
                    queueData[i].setRemovePending(false);
                    queueData[i].setWaitingTask(null);
                    uploadQueue.add(queueData[i]);
                }
                if (!updateQueue()) {
                    Logger.error(XorOffsetDecoder.decode("", 42));
                    sendResult(callerHandler, cbCode, Const.RET_WRITE_ERROR, reqCode, null);
                    if (!replaceQueue && resultCode == 0) {
                        removeTask(taskId);
                    }
                    return;
                }
                sendResult(callerHandler, cbCode, Const.RET_OK, reqCode, outputFlags);
                if (replaceQueue) {
                    processNextUpload(true);
                    return;
                }
                if (resultCode == 0) {
                    removeTask(taskId);
                }
                return;
            }
            catch (ProcessControlException controlException) {
            }
        }

        /**
         * Answers with the items chosen by mode, which uses the filterQueue selectors 1, 2 and 3.
         * prepareQueue is called read-only, so items loaded here keep task id 0 until an owning
         * request adopts them.
         */
        private static void handleStatusRequest(final UploadTaskState reqUploadTask) {
            final Handler callerHandler = reqUploadTask.getHandler();
            final int reqCode = reqUploadTask.getRequestCode();
            reqUploadTask.getTaskId();
            final int cbCode = reqUploadTask.getCallbackCode();
            final int selector = reqUploadTask.getMode();
            int resultCode;
            if (selector != 1 && selector != 2 && selector != 3) {
                Logger.error(XorStringDecoder.decode(5, "") + selector);
                resultCode = Const.RET_PARAM_ERROR;
            }
            else {
                resultCode = prepareQueue(reqUploadTask, false);
                if (resultCode < 0) {
                    Logger.error(XorOffsetDecoder.decode("", 5));
                }
                else {
                    final UploadQueueData[] items = filterQueue(selector);
                    if (items != null) {
                        sendResult(callerHandler, cbCode, Const.RET_OK, reqCode, items);
                        return;
                    }
                    Logger.error(XorOffsetDecoder.decode("", 39));
                    resultCode = Const.RET_NG;
                }
            }
            sendResult(callerHandler, cbCode, resultCode, reqCode, null);
        }

        /**
         * Dispatches by request kind. MSG_LOCK, MSG_STOP, MSG_CANCEL and MSG_STATUS answer at
         * once, so their task is removed here; the other handlers remove their task themselves
         * when no worker is left running. Any exception or error thrown by a handler is logged and
         * answered with RET_NG.
         */
        @Override
        public void handleMessage(final Message msg) {
            if (msg == null) {
                Logger.error(XorOffsetDecoder.decode("", 105));
                return;
            }
            // A message without a task, such as a notifyRemoved message with no waiting task, is
            // ignored.
            final UploadTaskState task = (UploadTaskState)msg.obj;
            if (task == null) {
                return;
            }
            try {
                switch (msg.what) {
                    case MSG_LOCK:
                        handleCopyRequest(task);
                        removeTask(task.getTaskId());
                        return;
                    case MSG_STOP:
                        handleScanQuery(task);
                        removeTask(task.getTaskId());
                        return;
                    case MSG_DOWNLOAD:
                        handleDownloadRequest(task);
                        return;
                    case MSG_LIST:
                        handleListRequest(task);
                        return;
                    case MSG_SCAN:
                        handleScanRequest(task);
                        return;
                    case MSG_MOVE:
                        handleTransferRequest(task);
                        return;
                    case MSG_DELETE:
                        handleRemoveRequest(task);
                        return;
                    case MSG_UPLOAD:
                        handleSyncRequest(task);
                        return;
                    case MSG_START:
                        handleStart(task);
                        return;
                    case MSG_QUEUE:
                        handleQueueRequest(task);
                        return;
                    case MSG_CANCEL:
                        handleCancelCurrent(task);
                        removeTask(task.getTaskId());
                        return;
                    case MSG_STATUS:
                        handleStatusRequest(task);
                        removeTask(task.getTaskId());
                        return;
                    case MSG_SEARCH:
                        handleSearchRequest(task);
                        return;
                    case MSG_COPY:
                        handleCopyFiles(task);
                        return;
                    default:
                        Logger.error(XorStringDecoder.decode(57, "") + msg.what);
                        sendResult(task.getHandler(), task.getCallbackCode(), Const.RET_NG, task.getRequestCode(), null);
                        return;
                }
            }
            catch (Throwable throwable) {
                Logger.error("", throwable);
                sendResult(task.getHandler(), task.getCallbackCode(), Const.RET_NG, task.getRequestCode(), null);
                return;
            }
        }
    }

    /**
     * Handles worker replies on the worker thread. Each handler returns true when it started
     * another worker or the task must stay for a later reply; handleMessage removes the task
     * otherwise.
     */
    private static final class ResultHandler extends Handler {

        public ResultHandler(final Looper looper) {
            super(looper);
        }

        /**
         * Reply for a MSG_SCAN task. Lock id 3 is released. On RET_OK a cache clear starts and the
         * caller gets RET_NOT_FOUND while it runs; any other outcome answers RET_NG with the
         * current data.
         */
        private static boolean handleScanResult(final Message scanMessage, final UploadTaskState context) {
            String errMsg;
            final Handler callerHandler = context.getHandler();
            final int scanReqCode = context.getRequestCode();
            final int taskId = context.getTaskId();
            final int cbCode = context.getCallbackCode();
            final int reqCode = context.getRequestType();
            if (reqCode != MSG_SCAN) {
                errMsg = XorOffsetDecoder.decode("", -13) + reqCode;
                Logger.error(errMsg);
            }
            else {
                unlockWork();
                if (scanMessage.arg1 == Const.RET_OK) {
                    final StorageTask request = new StorageTask();
                    if (request.startClearCache(resultHandler, taskId)) {
                        context.setWorker(request);
                        sendResult(callerHandler, cbCode, Const.RET_NOT_FOUND, scanReqCode, null);
                        return true;
                    }
                    errMsg = XorOffsetDecoder.decode("", 45);
                    Logger.error(errMsg);
                }
            }
            sendResult(callerHandler, cbCode, Const.RET_NG, scanReqCode, context.getCurrentData());
            return false;
        }

        /**
         * Continues the current file of a scan task. arg1 values -455 and -456 go straight to the
         * upload step, while -457 and other failure codes are forwarded to the caller. RET_OK
         * rechecks the slot 1 flags: 1 and 3 go on, 2 reports a virus, and 0 or any other value
         * reports RET_NG.
         */
        private static boolean handleStoreResult(final Message storeResult, final UploadTaskState task) {
            try {
                final Context callerContext = task.getContext();
                final Handler appHandler = task.getHandler();
                final int reqCode = task.getRequestCode();
                final int taskId = task.getTaskId();
                final int cbCode = task.getCallbackCode();
                final int uploadSent = task.getSent();
                final StorageData data = task.getCurrentData();
                if (data == null) {
                    Logger.error(XorStringDecoder.decode(1035, ""));
                    sendResult(appHandler, cbCode, Const.RET_NG, reqCode, null);
                    return false;
                }
                if (storeResult.arg1 == -455 || storeResult.arg1 == -456 || storeResult.arg1 == -457) {
                    if (storeResult.arg1 == -457) {
                        sendResult(appHandler, cbCode, -457, reqCode, data);
                        return false;
                    }
                }
                else if (storeResult.arg1 != Const.RET_OK) {
                    if (storeResult.arg1 == Const.RET_CANCEL) {
                        sendResult(appHandler, cbCode, Const.RET_CANCEL, reqCode, data);
                        return false;
                    }
                    sendResult(appHandler, cbCode, storeResult.arg1, reqCode, data);
                    return false;
                }
                else {
                    final int scanCode = data.getFlags(1);
                    if (scanCode != 1) {
                        if (scanCode == 2) {
                            sendResult(appHandler, cbCode, Const.RET_SCAN_DETECTED_VIRUS, reqCode, data);
                            return false;
                        }
                        if (scanCode == 0) {
                            Logger.error(XorOffsetDecoder.decode("", -87));
                            sendResult(appHandler, cbCode, Const.RET_NG, reqCode, data);
                            return false;
                        }
                        if (!(scanCode == 3)) {
                            Logger.error(XorOffsetDecoder.decode("", 689) + scanCode);
                            sendResult(appHandler, cbCode, Const.RET_NG, reqCode, data);
                            return false;
                        }
                    }
                }
                // From here the steps match processFile after its flag check, including the
                // recursion for a conflicting file and advancing sent past this one.
                ApIds.lockWork();
                final boolean inUploadQueue = containsFid(uploadQueue, data);
                final boolean inFailedQueue = containsFid(failedQueue, data);
                if (inUploadQueue || inFailedQueue) {
                    sendResult(appHandler, cbCode, Const.RET_CONFLICT_UPLOAD, reqCode, data);
                    task.setSent(uploadSent + 1);
                    return processFile(task);
                }
                sendResult(appHandler, cbCode, Const.RET_START, reqCode, data);
                final CloudRequest cloudRequest = new CloudRequest();
                if (!cloudRequest.requestUpload(callerContext, resultHandler, taskId, data)) {
                    Logger.error(XorStringDecoder.decode(-29, ""));
                    unlockWork();
                    sendResult(appHandler, cbCode, Const.RET_NG, reqCode, data);
                    return false;
                }
                task.setWorker(cloudRequest);
                task.setSent(uploadSent + 1);
                return true;
            }
            catch (ProcessControlException controlException) {
                return false;
            }
        }

        /**
         * Final reply for an item step or a list step. For a queue task, any waiting queue request
         * is reposted, the head is removed and saved, and the caller gets the result code stored
         * in the task flags. Unless a removal took the item over (status 5), the next head starts.
         * A MSG_LIST task gets its results with the stored flags as arg1, then a cache clear
         * starts.
         */
        private static boolean handleCompletion(final Message completeMessage, final UploadTaskState task) {
            final Handler appHandler = task.getHandler();
            final int appReqCode = task.getRequestCode();
            final int taskId = task.getTaskId();
            final int cbCode = task.getCallbackCode();
            final int reqCode = task.getRequestType();
            if (reqCode != MSG_MOVE && reqCode != MSG_DELETE && reqCode != MSG_UPLOAD && reqCode != MSG_START) {
                if (reqCode == MSG_LIST) {
                    if (completeMessage.arg1 != Const.RET_OK) {
                        sendResult(appHandler, cbCode, completeMessage.arg1, appReqCode, task.getFiles());
                        return false;
                    }
                    final StorageData[] resultData = (StorageData[])completeMessage.obj;
                    if (resultData == null) {
                        Logger.error(XorOffsetDecoder.decode("", 62));
                        sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, task.getFiles());
                        return false;
                    }
                    sendResult(appHandler, cbCode, task.getFlags(), appReqCode, resultData);
                    final StorageTask request = new StorageTask();
                    if (!request.startClearCache(resultHandler, taskId)) {
                        Logger.error(XorOffsetDecoder.decode("", 3));
                        sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, null);
                        return false;
                    }
                    task.setWorker(request);
                    return true;
                }
                Logger.error(XorOffsetDecoder.decode("", 3) + reqCode);
                sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, null);
                return false;
            }
            // handleItemResult stores hasNext through setSucceeded before it starts the local
            // step; that value decides whether this task is kept.
            final boolean keepTask = task.isSucceeded();
            final UploadQueueData queue = task.getCurrentQueueItem();
            // The item's own callback and request codes are used, since items loaded from storage
            // keep the codes stored with them even after another task adopts them.
            final int itemCbCode = queue.getCallbackCode();
            final int itemReqCode = queue.getRequestCode();
            final StorageData data = task.getCurrentData();
            if (queue.hasWaitingTask()) {
                notifyRemoved(queue);
            }
            // A failed save releases lock id 2 and reports RET_WRITE_ERROR; the queue does not
            // advance.
            if (!removeHead(true)) {
                resume();
                sendResult(appHandler, itemCbCode, Const.RET_WRITE_ERROR, itemReqCode, data);
                return keepTask;
            }
            sendResult(appHandler, itemCbCode, task.getFlags(), itemReqCode, data);
            if (queue.getStatus() != 5) {
                processNextUpload(false);
            }
            return keepTask;
        }

        /**
         * Starts a resumable cloud request with extraFlags[0]; only the first element is read. A
         * task marked finished (immediate) forces -99, and the task is resumable exactly when the
         * value is not -99. Example: immediate true gives -99, so a later RET_OK in
         * handleDownloadResult answers the caller instead of listing entries. Reply code 200 is
         * the ResultHandler case routed to handleDownloadResult. A set cancel flag ends the task
         * with RET_CANCEL.
         */
        private static boolean retryWithFlags(final UploadTaskState context, final int[] extraFlags) {
            try {
                final Context callerContext = context.getContext();
                final Handler callerHandler = context.getHandler();
                final int reqCode = context.getRequestCode();
                final int taskId = context.getTaskId();
                final int cbCode = context.getCallbackCode();
                final int syncMode = context.getRetries();
                final int sourceIndex = context.getSlot();
                final StorageData data = context.getCurrentData();
                if (context.isUploading()) {
                    sendResult(callerHandler, cbCode, Const.RET_CANCEL, reqCode, null);
                    return false;
                }
                if (context.isFinished()) {
                    extraFlags[0] = -99;
                }
                context.setResumable(extraFlags[0] != -99);
                final CloudRequest request = new CloudRequest();
                if (!request.requestResume(callerContext, resultHandler, taskId, syncMode, data, sourceIndex, extraFlags[0], 200)) {
                    Logger.error(XorStringDecoder.decode(-67, ""));
                    sendResult(callerHandler, cbCode, Const.RET_NG, reqCode, null);
                    return false;
                }
                context.setWorker(request);
                return true;
            }
            catch (ProcessControlException controlException) {
                return false;
            }
        }

        /**
         * Reply for a MSG_DOWNLOAD task; failure codes are forwarded. On RET_OK a resumable task
         * lists entries with retries as the mode, and other tasks pass the entries to
         * dispatchFiles. dispatchFiles stores its own worker, so the worker is only set here for
         * the listing.
         */
        private static boolean handleTransferResult(final Message transferMessage, final UploadTaskState task) {
            final Handler appHandler = task.getHandler();
            final int appReqCode = task.getRequestCode();
            final int taskId = task.getTaskId();
            final int cbCode = task.getCallbackCode();
            final int reqCode = task.getRequestType();
            final int taskAxis = task.getRetries();
            final StorageData data = task.getCurrentData();
            if (reqCode != MSG_DOWNLOAD) {
                Logger.error(XorOffsetDecoder.decode("", 165) + reqCode);
                sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, null);
                return false;
            }
            if (transferMessage.arg1 != Const.RET_OK) {
                sendResult(appHandler, cbCode, transferMessage.arg1, appReqCode, null);
                return false;
            }
            StorageTask request = null;
            boolean result = false;
            if (task.isResumable()) {
                request = new StorageTask();
                result = request.startListEntries(resultHandler, taskId, taskAxis, data);
            }
            else {
                result = dispatchFiles(transferMessage, task);
            }
            if (!result) {
                Logger.error(XorOffsetDecoder.decode("", 1457));
                sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, null);
                return false;
            }
            if (request != null) {
                task.setWorker(request);
            }
            return true;
        }

        /**
         * Handles reply code 2002, which startCopy requests. Each entry takes the owner area code
         * of the task's current data. RET_OK answers with the entries and ends. Name or path
         * change codes are forwarded, and a range-not-satisfiable reply retries with -99.
         * RET_NOT_FOUND and RET_DELETED are stored as flags and continue, and positive codes
         * continue without changing the flags. The entries are then reported as folders when
         * retries is 2, or saved with reply code 1011, which goes to handleListDone.
         */
        private static boolean handleFetchResult(final Message fetchResult, final UploadTaskState task) {
            final Handler appHandler = task.getHandler();
            final int appReqCode = task.getRequestCode();
            final int cbCode = task.getCallbackCode();
            final int taskId = task.getTaskId();
            final StorageData[] objectIds = (StorageData[])fetchResult.obj;
            if (objectIds != null) {
                for (int i = 0; i < objectIds.length; ++i) {
                    objectIds[i].setOwnerApCode(1, task.getCurrentData().getOwnerApCode(1));
                }
            }
            if (fetchResult.arg1 == Const.RET_OK) {
                sendResult(appHandler, cbCode, Const.RET_OK, appReqCode, objectIds);
                Logger.warning(XorOffsetDecoder.decode("", 20));
                return false;
            }
            if (fetchResult.arg1 <= 0) {
                if (fetchResult.arg1 == Const.RET_FILENAME_CHANGED || fetchResult.arg1 == Const.RET_PATH_CHANGED || fetchResult.arg1 == Const.RET_FOLDER_NAME_CHANGED) {
                    final int detectedCount = (objectIds != null) ? objectIds.length : 0;
                    sendResult(appHandler, cbCode, fetchResult.arg1, appReqCode, objectIds);
                    return false;
                }
                if (fetchResult.arg1 != Const.RET_NOT_FOUND && fetchResult.arg1 != Const.RET_DELETED) {
                    if (fetchResult.arg1 == Const.RET_FIND_RANGE_NOT_SATISFIABLE) {
                        final boolean success = retryWithFlags(task, new int[] { -99 });
                        task.setResumable(false);
                        return success;
                    }
                    sendResult(appHandler, cbCode, fetchResult.arg1, appReqCode, null);
                    return false;
                }
                task.setFlags(fetchResult.arg1);
            }
            if (objectIds == null) {
                Logger.error(XorOffsetDecoder.decode("", 525));
                sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, null);
                return false;
            }
            final StorageTask request = new StorageTask();
            // With retries 2 the folder entries are reported and the task ends without saving.
            if (task.getRetries() == 2) {
                final ArrayList<StorageData> subfolders = new ArrayList<StorageData>(objectIds.length);
                for (StorageData entry : objectIds) {
                    if (entry.isFolder(1)) {
                        subfolders.add(entry);
                    }
                }
                final StorageData[] childFolders = subfolders.toArray(new StorageData[subfolders.size()]);
                if (childFolders.length > 0) {
                    sendResult(appHandler, cbCode, task.getFlags(), appReqCode, childFolders);
                }
                return false;
            }
            if (!request.startSaveEntries(resultHandler, taskId, objectIds, 1011)) {
                Logger.error(XorStringDecoder.decode(126, ""));
                sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, null);
                return false;
            }
            task.setWorker(request);
            return true;
        }

        /**
         * Final reply after entries were saved with code 1011. For MSG_COPY with flags 0, the
         * caller first gets the entry count as arg1 with the entries, then RET_OK with an empty
         * array; with other flags it gets the flags as arg1. MSG_SEARCH gets the flags as arg1.
         * Example: 4 entries and flags 0 send arg1 4, then RET_OK.
         */
        private static boolean handleListDone(final Message listMessage, final UploadTaskState task) {
            try {
                final Handler appHandler = task.getHandler();
                final int appReqCode = task.getRequestCode();
                final int cbCode = task.getCallbackCode();
                final int reqCode = task.getRequestType();
                if (listMessage.arg1 != Const.RET_OK) {
                    sendResult(appHandler, cbCode, listMessage.arg1, appReqCode, null);
                    return false;
                }
                final StorageData[] objectIds = (StorageData[])listMessage.obj;
                if (objectIds == null) {
                    Logger.error(XorStringDecoder.decode(-57, ""));
                    sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, null);
                    return false;
                }
                if (reqCode == MSG_COPY) {
                    if (task.getFlags() == 0) {
                        if (objectIds.length > 0) {
                            sendResult(appHandler, cbCode, objectIds.length, appReqCode, objectIds);
                        }
                        sendResult(appHandler, cbCode, Const.RET_OK, appReqCode, new StorageData[0]);
                        return false;
                    }
                    sendResult(appHandler, cbCode, task.getFlags(), appReqCode, objectIds);
                    return false;
                }
                if (reqCode == MSG_SEARCH) {
                    sendResult(appHandler, cbCode, task.getFlags(), appReqCode, objectIds);
                    return false;
                }
                Logger.error(XorOffsetDecoder.decode("", 25) + reqCode);
                sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, null);
            }
            catch (ProcessControlException controlException) {
            }
            return false;
        }

        /**
         * Reply code 200 for a MSG_DOWNLOAD task. RET_OK lists entries when the task is resumable
         * and otherwise answers RET_OK. Name or path change codes are forwarded, and
         * RET_MOVE_DETECTION replaces the task files with the reported entries and starts a cache
         * status check. Range-not-satisfiable retries with -99. Other non-positive codes, except
         * RET_NOT_FOUND and RET_DELETED, are stored as flags and start a listing. The remaining
         * codes save the entry array with startSaveList, whose errorsOnly argument is true when
         * the task is not resumable.
         */
        private static boolean handleDownloadResult(final Message dlMessage, final UploadTaskState context) {
            try {
                final Handler callerHandler = context.getHandler();
                final int dlReqCode = context.getRequestCode();
                final int taskId = context.getTaskId();
                final int cbCode = context.getCallbackCode();
                final int reqCode = context.getRequestType();
                final int syncMode = context.getRetries();
                final StorageData data = context.getCurrentData();
                if (reqCode != MSG_DOWNLOAD) {
                    Logger.error(XorOffsetDecoder.decode("", 146) + reqCode);
                    sendResult(callerHandler, cbCode, Const.RET_NG, dlReqCode, dlMessage.obj);
                    return false;
                }
                if (dlMessage.arg1 == Const.RET_OK) {
                    if (context.isResumable()) {
                        final StorageTask request = new StorageTask();
                        if (!request.startListEntries(resultHandler, taskId, syncMode, data)) {
                            Logger.error(XorOffsetDecoder.decode("", 5));
                            sendResult(callerHandler, cbCode, Const.RET_NG, dlReqCode, dlMessage.obj);
                            return false;
                        }
                        context.setWorker(request);
                        return true;
                    }
                    sendResult(callerHandler, cbCode, Const.RET_OK, dlReqCode, dlMessage.obj);
                    Logger.warning(XorOffsetDecoder.decode("", 551));
                    return false;
                }
                // Positive codes skip this block and go straight to saving the entries.
                if (dlMessage.arg1 <= 0) {
                    if (dlMessage.arg1 == Const.RET_FILENAME_CHANGED || dlMessage.arg1 == Const.RET_PATH_CHANGED || dlMessage.arg1 == Const.RET_FOLDER_NAME_CHANGED) {
                        final StorageData[] files = (StorageData[])dlMessage.obj;
                        final int infectedCount = (files != null) ? files.length : 0;
                        sendResult(callerHandler, cbCode, dlMessage.arg1, dlReqCode, dlMessage.obj);
                        return false;
                    }
                    if (dlMessage.arg1 != Const.RET_NOT_FOUND && dlMessage.arg1 != Const.RET_DELETED) {
                        if (dlMessage.arg1 == Const.RET_MOVE_DETECTION) {
                            // The replaced files array is what handleListResult compares the flag
                            // count against and what handleDeleteRequest saves.
                            context.setFiles((StorageData[])dlMessage.obj);
                            final StorageTask request = new StorageTask();
                            if (!request.startCacheStatus(resultHandler, taskId)) {
                                Logger.error(XorOffsetDecoder.decode("", -2));
                                sendResult(callerHandler, cbCode, Const.RET_NG, dlReqCode, null);
                                return false;
                            }
                            context.setWorker(request);
                            return true;
                        }
                        if (dlMessage.arg1 == Const.RET_FIND_RANGE_NOT_SATISFIABLE) {
                            final boolean success = retryWithFlags(context, new int[] { -99 });
                            context.setResumable(false);
                            return success;
                        }
                        context.setFlags(dlMessage.arg1);
                        final StorageTask request = new StorageTask();
                        if (!request.startListEntries(resultHandler, taskId, syncMode, data)) {
                            Logger.error(XorOffsetDecoder.decode("", 1125));
                            sendResult(callerHandler, cbCode, Const.RET_NG, dlReqCode, null);
                            return false;
                        }
                        context.setWorker(request);
                        return true;
                    }
                    context.setFlags(dlMessage.arg1);
                }
                final StorageData[] targetData = (StorageData[])dlMessage.obj;
                if (targetData == null) {
                    Logger.error(XorStringDecoder.decode(319, ""));
                    sendResult(callerHandler, cbCode, Const.RET_NG, dlReqCode, dlMessage.obj);
                    return false;
                }
                if (targetData.length == 0) {
                    Logger.error(XorStringDecoder.decode(34, ""));
                    sendResult(callerHandler, cbCode, Const.RET_NG, dlReqCode, targetData);
                    return false;
                }
                for (int i = 0; i < targetData.length; ++i) {
                    targetData[i].setOwnerApCode(1, context.getCurrentData().getOwnerApCode(1));
                }
                final boolean errorsOnly = !context.isResumable();
                final StorageTask request = new StorageTask();
                if (!request.startSaveList(resultHandler, taskId, errorsOnly, data, targetData)) {
                    Logger.error(XorOffsetDecoder.decode("", 18));
                    sendResult(callerHandler, cbCode, Const.RET_NG, dlReqCode, targetData);
                    return false;
                }
                context.setWorker(request);
                return true;
            }
            catch (ProcessControlException controlException) {
            }
            return false;
        }

        /**
         * Reply for a MSG_SCAN task. RET_OK with a StorageData answers RET_OK with it and moves on
         * through processFile, whose sent index already points past the finished file. Other codes
         * release lock id 3 and are forwarded.
         */
        private static boolean handleMoveResult(final Message moveMessage, final UploadTaskState context) {
            final Handler callerHandler = context.getHandler();
            final int moveReqCode = context.getRequestCode();
            final int cbCode = context.getCallbackCode();
            final int reqCode = context.getRequestType();
            if (reqCode != MSG_SCAN) {
                Logger.error(XorStringDecoder.decode(5, "") + reqCode);
                sendResult(callerHandler, cbCode, Const.RET_NG, moveReqCode, context.getCurrentData());
                return false;
            }
            if (moveMessage.arg1 == Const.RET_OK) {
                final StorageData data = (StorageData)moveMessage.obj;
                if (data == null) {
                    Logger.error(XorOffsetDecoder.decode("", 216));
                    unlockWork();
                    sendResult(callerHandler, cbCode, Const.RET_NG, moveReqCode, context.getCurrentData());
                    return false;
                }
                sendResult(callerHandler, cbCode, Const.RET_OK, moveReqCode, data);
                return processFile(context);
            }
            else {
                unlockWork();
                sendResult(callerHandler, cbCode, moveMessage.arg1, moveReqCode, context.getCurrentData());
                return false;
            }
        }

        /**
         * Reply carrying one int flag per file for a MSG_DOWNLOAD task. The flag count must equal
         * the task's file count, and the flags then go to retryWithFlags.
         */
        private static boolean handleListResult(final Message listMessage, final UploadTaskState context) {
            try {
                final Handler callerHandler = context.getHandler();
                final int listReqCode = context.getRequestCode();
                final int cbCode = context.getCallbackCode();
                final int reqCode = context.getRequestType();
                if (reqCode != MSG_DOWNLOAD) {
                    Logger.error(XorStringDecoder.decode(2223, "") + reqCode);
                    sendResult(callerHandler, cbCode, listMessage.arg1, listReqCode, null);
                    return false;
                }
                if (listMessage.arg1 == Const.RET_OK) {
                    final int[] retryFlags = (int[])listMessage.obj;
                    if (retryFlags == null) {
                        Logger.error(XorStringDecoder.decode(45, ""));
                        sendResult(callerHandler, cbCode, Const.RET_NG, listReqCode, null);
                        return false;
                    }
                    final int pathCount = context.getFiles().length;
                    if (retryFlags.length != pathCount) {
                        Logger.error(XorStringDecoder.decode(5, "") + retryFlags.length + XorOffsetDecoder.decode("", 297) + pathCount);
                        sendResult(callerHandler, cbCode, Const.RET_NG, listReqCode, null);
                        return false;
                    }
                    return retryWithFlags(context, retryFlags);
                }
                else {
                    sendResult(callerHandler, cbCode, listMessage.arg1, listReqCode, null);
                    return false;
                }
            }
            catch (ProcessControlException controlException) {
                return false;
            }
        }

        /**
         * Reply for a MSG_LIST task. On RET_OK the returned entries go to a cloud delete-all
         * request, unless the cancel flag is set, in which case the caller gets RET_CANCEL.
         */
        private static boolean handleUploadResult(final Message uploadProcess, final UploadTaskState context) {
            final Context callerContext = context.getContext();
            final Handler callerHandler = context.getHandler();
            final int uploadReqCode = context.getRequestCode();
            final int taskId = context.getTaskId();
            final int reqCode = context.getRequestType();
            if (reqCode != MSG_LIST) {
                Logger.error(XorOffsetDecoder.decode("", 58) + reqCode);
                sendResult(callerHandler, context.getCallbackCode(), Const.RET_NG, uploadReqCode, null);
                return false;
            }
            if (uploadProcess.arg1 != Const.RET_OK) {
                sendResult(callerHandler, context.getCallbackCode(), uploadProcess.arg1, uploadReqCode, null);
                return false;
            }
            final StorageData[] resultData = (StorageData[])uploadProcess.obj;
            if (resultData == null) {
                Logger.error(XorStringDecoder.decode(189, ""));
                sendResult(callerHandler, context.getCallbackCode(), Const.RET_NG, uploadReqCode, null);
                return false;
            }
            if (context.isUploading()) {
                sendResult(callerHandler, context.getCallbackCode(), Const.RET_CANCEL, uploadReqCode, null);
                return false;
            }
            final CloudRequest request = new CloudRequest();
            if (!request.requestDeleteAll(callerContext, resultHandler, taskId, resultData)) {
                Logger.error(XorOffsetDecoder.decode("", 109));
                sendResult(callerHandler, context.getCallbackCode(), Const.RET_NG, uploadReqCode, null);
                return false;
            }
            context.setWorker(request);
            return true;
        }

        /**
         * Reply for the head item's cloud step (codes 203 and 204). RET_CONTINUE is progress and
         * keeps the task. Otherwise the code decides what happens to the item, and then the queue
         * either stops, releasing lock id 2, or goes on. It goes on through a local StorageTask
         * step that ends in handleCompletion, or straight to the next head. Most paths return
         * hasNext.
         */
        private static boolean handleItemResult(final Message itemResult, final UploadTaskState task) {
            final UploadQueueData queue = task.getCurrentQueueItem();
            final Handler appHandler = task.getHandler();
            final int reqCode = task.getRequestType();
            final int taskId = task.getTaskId();
            final int cbCode = queue.getCallbackCode();
            final int appReqCode = queue.getRequestCode();
            // A non-queue task here finishes the head with its saved status and keeps the task.
            if (reqCode != MSG_MOVE && reqCode != MSG_DELETE && reqCode != MSG_UPLOAD && reqCode != MSG_START) {
                Logger.error(XorStringDecoder.decode(95, "") + reqCode);
                finishItem(peekHead(), true);
                sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, task.getCurrentData());
                return true;
            }
            // A reply without an object refers to the task's current data.
            StorageData data = (StorageData)itemResult.obj;
            if (itemResult.obj == null) {
                data = task.getCurrentData();
            }
            if (data == null) {
                Logger.error(XorStringDecoder.decode(113, ""));
                finishItem(peekHead(), true);
                sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, task.getCurrentData());
                return true;
            }
            if (itemResult.arg1 == Const.RET_CONTINUE) {
                sendResult(appHandler, cbCode, itemResult.arg1, appReqCode, data);
                return true;
            }
            // For cancel, eject and network codes hasNext is true without consulting the queue.
            // Because of short-circuit evaluation, advanceQueue, with its cancel hand-over, runs
            // only for the other codes.
            final boolean hasNext = (itemResult.arg1 == Const.RET_CANCEL || itemResult.arg1 == Const.RET_UPLOAD_EJECT || itemResult.arg1 == Const.RET_OUT_OF_SERVICE || itemResult.arg1 == Const.RET_CONNECT_ERROR || itemResult.arg1 == Const.RET_TIMEOUT_ERROR || advanceQueue(queue));
            // isSuccess: 失敗キューへ移す, removeFirst: 先頭を外す, isFolder: 端末側を更新, switching: 作業ファイルを消す
            boolean isSuccess = false;
            boolean isFolder = false;
            boolean removeFirst = false;
            boolean switching = false;
            // Example: RET_TIMEOUT_ERROR leaves the item queued and stops the queue;
            // RET_SERVER_FULL moves the item to failedQueue and continues; a code not listed moves
            // the item to failedQueue and then stops.
            switch (itemResult.arg1) {
                case Const.RET_IN_FOLDER_LIMIT_OVER:
                case Const.RET_SERVER_ERROR:
                case Const.RET_COPYRIGHT_ERROR:
                case Const.RET_URI_TOO_LONG:
                case Const.RET_SERVER_FULL:
                case Const.RET_SIZE_ERROR:
                case Const.RET_STATUS_ERROR:
                case Const.RET_MODIFICATION_DETECTED:
                case Const.RET_GENERALERROR:
                case Const.RET_READ_ERROR:
                case Const.RET_NG:
                case Const.RET_PARAM_ERROR: {
                    queue.setContinueNext(true);
                    isSuccess = true;
                    break;
                }
                case Const.RET_META_CHANGED:
                case Const.RET_OK: {
                    queue.setContinueNext(true);
                    final String destination = data.getPath(4);
                    // A slot 4 path under WorkFolder.getUploadPath leads to startSaveEntry below,
                    // other data in the work folder leads to startReturnInput, and anything else
                    // to a plain removal of the head.
                    if (destination != null && destination.startsWith(WorkFolder.getUploadPath())) {
                        switching = true;
                    }
                    else {
                        if (data.isInWorkFolder()) {
                            isFolder = true;
                        }
                        else {
                            removeFirst = true;
                        }
                    }
                    break;
                }
                case Const.RET_TIMEOUT_ERROR:
                case Const.RET_CONNECT_ERROR:
                case Const.RET_OUT_OF_SERVICE: {
                    queue.setContinueNext(false);
                    break;
                }
                case Const.RET_UPLOAD_EJECT: {
                    queue.setContinueNext(true);
                    // Status 5 means handleQueueRequest already owns the removal of this head, so
                    // it is not removed again here.
                    if (queue.getStatus() == 5) {
                        break;
                    }
                    removeFirst = true;
                    break;
                }
                case Const.RET_CANCEL: {
                    queue.setContinueNext(false);
                    task.setUploading(false);
                    // The cancel flag is cleared and the caller sees the cancel as
                    // RET_UPLOAD_STOP.
                    itemResult.arg1 = Const.RET_UPLOAD_STOP;
                    break;
                }
                default: {
                    queue.setContinueNext(false);
                    isSuccess = true;
                }
            }
            // Moving the item to failedQueue takes the head out of uploadQueue; a failed save
            // releases lock id 2 and reports RET_WRITE_ERROR.
            if (isSuccess) {
                queue.setMovedToFailed(true);
                if (!enqueueFailed(itemResult.arg1)) {
                    Logger.error(XorOffsetDecoder.decode("", 162) + hasNext);
                    resume();
                    sendResult(appHandler, cbCode, Const.RET_WRITE_ERROR, appReqCode, data);
                    return hasNext;
                }
            }
            // Stopping: an item not moved to failedQueue gets status 3, so a later
            // processNextUpload starts it again. After a move, peekHead is the following item and
            // is left as it is.
            if (!queue.isContinueNext()) {
                if (!isSuccess) {
                    setItemStatus(peekHead(), 3, true);
                }
                resume();
                sendResult(appHandler, cbCode, itemResult.arg1, appReqCode, data);
                return hasNext;
            }
            // removeFirst is false in the two local-step branches, so the head is still queued
            // when handleCompletion removes it. The result code and hasNext are stored on the task
            // for that reply.
            if (!removeFirst || removeHead(true)) {
                if (isFolder) {
                    final StorageTask request = new StorageTask();
                    if (!request.startReturnInput(resultHandler, taskId, new StorageData[] { data }, false)) {
                        Logger.error(XorStringDecoder.decode(199, "") + hasNext);
                        finishItem(peekHead(), true);
                        sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, data);
                        return hasNext;
                    }
                    task.setWorker(request);
                    task.setFlags(itemResult.arg1);
                    task.setSucceeded(hasNext);
                    return true;
                }
                if (switching) {
                    final StorageTask request = new StorageTask();
                    if (!request.startSaveEntry(resultHandler, taskId, data)) {
                        Logger.error(XorStringDecoder.decode(1161, "") + hasNext);
                        finishItem(peekHead(), true);
                        sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, data);
                        return hasNext;
                    }
                    task.setWorker(request);
                    task.setFlags(itemResult.arg1);
                    task.setSucceeded(hasNext);
                    return true;
                }
                sendResult(appHandler, cbCode, itemResult.arg1, appReqCode, data);
                // Status 5 means a removal request owns the item, so the queue does not advance
                // here.
                if (queue.getStatus() != 5) {
                    processNextUpload(false);
                }
                return hasNext;
            }
            resume();
            sendResult(appHandler, cbCode, Const.RET_WRITE_ERROR, appReqCode, data);
            return hasNext;
        }

        /**
         * Reply code 1005 is not acted on; returning false removes the task without answering the
         * caller.
         */
        private static boolean handleIgnored(final Message ignoredMessage, final UploadTaskState task) {
            return false;
        }

        /**
         * Reply code 1002 for a MSG_DOWNLOAD task: failure codes are forwarded, and the entries of
         * a RET_OK reply go to dispatchFiles.
         */
        private static boolean handleCancelResult(final Message cancelMessage, final UploadTaskState task) {
            try {
                final Handler appHandler = task.getHandler();
                final int appReqCode = task.getRequestCode();
                final int cbCode = task.getCallbackCode();
                final int reqCode = task.getRequestType();
                if (reqCode != MSG_DOWNLOAD) {
                    Logger.error(XorStringDecoder.decode(45, "") + reqCode);
                    sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, null);
                    return false;
                }
                if (cancelMessage.arg1 != Const.RET_OK) {
                    sendResult(appHandler, cbCode, cancelMessage.arg1, appReqCode, null);
                    return false;
                }
                return dispatchFiles(cancelMessage, task);
            }
            catch (ProcessControlException controlException) {
                return false;
            }
        }

        /**
         * Reply for a MSG_LIST task. RET_OK and RET_OPERATION_ERROR are stored as flags, which
         * handleCompletion later sends as arg1. The returned entries, or the task files when none
         * came back, must match the file count before startReturnInput runs on them.
         */
        private static boolean handleDeleteResult(final Message deleteMessage, final UploadTaskState task) {
            try {
                final Handler appHandler = task.getHandler();
                final int appReqCode = task.getRequestCode();
                final int taskId = task.getTaskId();
                final int cbCode = task.getCallbackCode();
                final int reqCode = task.getRequestType();
                if (reqCode != MSG_LIST) {
                    Logger.error(XorOffsetDecoder.decode("", -27) + reqCode);
                    sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, task.getFiles());
                    return false;
                }
                if (deleteMessage.arg1 != Const.RET_OK && deleteMessage.arg1 != Const.RET_OPERATION_ERROR) {
                    sendResult(appHandler, cbCode, deleteMessage.arg1, appReqCode, task.getFiles());
                    return false;
                }
                task.setFlags(deleteMessage.arg1);
                StorageData[] deletedData = (StorageData[])deleteMessage.obj;
                if (deleteMessage.obj == null) {
                    deletedData = task.getFiles();
                }
                if (deletedData == null) {
                    Logger.error(XorStringDecoder.decode(37, ""));
                    sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, task.getFiles());
                    return false;
                }
                if (deletedData.length != task.getFiles().length) {
                    Logger.error(XorStringDecoder.decode(5, ""));
                    sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, deletedData);
                    return false;
                }
                final StorageTask request = new StorageTask();
                if (!request.startReturnInput(resultHandler, taskId, deletedData, true)) {
                    Logger.error(XorStringDecoder.decode(731, ""));
                    sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, deletedData);
                    return false;
                }
                task.setWorker(request);
                return true;
            }
            catch (ProcessControlException controlException) {
                return false;
            }
        }

        /**
         * Reply for a MSG_SEARCH task. RET_OK and range-not-satisfiable are stored as flags, and
         * the entries are saved with reply code 1009. That code is routed to
         * handleUploadRequestResult, which answers a search with those flags.
         */
        private static boolean handleCopyResult(final Message switchMessage, final UploadTaskState task) {
            try {
                final Handler appHandler = task.getHandler();
                final int appReqCode = task.getRequestCode();
                final int taskId = task.getTaskId();
                final int cbCode = task.getCallbackCode();
                final int reqCode = task.getRequestType();
                if (reqCode != MSG_SEARCH) {
                    Logger.error(XorStringDecoder.decode(495, "") + reqCode);
                    sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, null);
                    return false;
                }
                if (switchMessage.arg1 != Const.RET_OK && switchMessage.arg1 != Const.RET_FIND_RANGE_NOT_SATISFIABLE) {
                    sendResult(appHandler, cbCode, switchMessage.arg1, appReqCode, null);
                    return false;
                }
                task.setFlags(switchMessage.arg1);
                final StorageData[] saveData = (StorageData[])switchMessage.obj;
                if (saveData == null) {
                    Logger.error(XorOffsetDecoder.decode("", 4));
                    sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, null);
                    return false;
                }
                final StorageTask request = new StorageTask();
                if (!request.startSaveEntries(resultHandler, taskId, saveData, 1009)) {
                    Logger.error(XorStringDecoder.decode(513, ""));
                    sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, null);
                    return false;
                }
                task.setWorker(request);
                return true;
            }
            catch (ProcessControlException controlException) {
                return false;
            }
        }

        /**
         * Reply for a MSG_SCAN task's file. RET_CONTINUE is progress. RET_OK counts entries with
         * the task mode, RET_HASH_ERROR computes sizes, and RET_NOT_FOUND moves the entry using
         * its slot 1 parent info. Lock id 3 stays held while one of those starts and is released
         * on each path that returns false.
         */
        private static boolean handleScanProgress(final Message scanMessage, final UploadTaskState task) {
            final Handler appHandler = task.getHandler();
            final int appReqCode = task.getRequestCode();
            final int taskId = task.getTaskId();
            final int cbCode = task.getCallbackCode();
            final int reqCode = task.getRequestType();
            if (reqCode != MSG_SCAN) {
                Logger.error(XorOffsetDecoder.decode("", 215) + reqCode);
                unlockWork();
                sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, task.getCurrentData());
                return false;
            }
            StorageData data = (StorageData)scanMessage.obj;
            if (scanMessage.obj == null) {
                data = task.getCurrentData();
            }
            if (data == null) {
                Logger.error(XorStringDecoder.decode(299, ""));
                unlockWork();
                sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, task.getCurrentData());
                return false;
            }
            if (scanMessage.arg1 == Const.RET_CONTINUE) {
                sendResult(appHandler, cbCode, scanMessage.arg1, appReqCode, data);
                return true;
            }
            final StorageTask request;
            final boolean requested;
            if (scanMessage.arg1 == Const.RET_OK) {
                request = new StorageTask();
                requested = request.startCountEntries(resultHandler, taskId, task.getMode(), data);
            }
            else if (scanMessage.arg1 == Const.RET_HASH_ERROR) {
                request = new StorageTask();
                requested = request.startComputeSizes(resultHandler, taskId, new StorageData[] { data });
            }
            else {
                if (scanMessage.arg1 != Const.RET_NOT_FOUND) {
                    unlockWork();
                    sendResult(appHandler, cbCode, scanMessage.arg1, appReqCode, data);
                    return false;
                }
                request = new StorageTask();
                requested = request.startMoveEntry(resultHandler, taskId, data.getParentInfo(1));
            }
            if (!requested) {
                Logger.error(XorOffsetDecoder.decode("", 64));
                unlockWork();
                sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, data);
                return false;
            }
            task.setWorker(request);
            return true;
        }

        /**
         * Reply code 1006 for a MSG_DOWNLOAD task. A resumable task retries with -99 and becomes
         * non-resumable; otherwise the task files are saved with startSaveList and the task is
         * kept.
         */
        private static boolean handleDeleteRequest(final Message deleteMessage, final UploadTaskState context) {
            final Handler callerHandler = context.getHandler();
            final int deleteReqCode = context.getRequestCode();
            final int taskId = context.getTaskId();
            final int cbCode = context.getCallbackCode();
            final int reqCode = context.getRequestType();
            final StorageData data = context.getCurrentData();
            final StorageData[] savedPathItems = context.getFiles();
            if (reqCode != MSG_DOWNLOAD) {
                Logger.error(XorOffsetDecoder.decode("", 5) + reqCode);
                sendResult(callerHandler, cbCode, Const.RET_NG, deleteReqCode, null);
                return false;
            }
            if (deleteMessage.arg1 != Const.RET_OK) {
                sendResult(callerHandler, cbCode, deleteMessage.arg1, deleteReqCode, null);
                return false;
            }
            if (context.isResumable()) {
                final boolean success = retryWithFlags(context, new int[] { -99 });
                context.setResumable(false);
                return success;
            }
            final StorageTask request = new StorageTask();
            if (!request.startSaveList(resultHandler, taskId, true, data, savedPathItems)) {
                Logger.error(XorStringDecoder.decode(6, ""));
                sendResult(callerHandler, cbCode, Const.RET_NG, deleteReqCode, savedPathItems);
                return false;
            }
            context.setWorker(request);
            return true;
        }

        /**
         * Final reply after entries were saved with code 1009. MSG_DOWNLOAD and MSG_COPY follow
         * the flag rule of handleListDone: with flags 0, the count comes first, then RET_OK with
         * an empty array. A cache clear then starts and the task is kept. MSG_SEARCH gets the
         * flags and ends.
         */
        private static boolean handleUploadRequestResult(final Message priorMessage, final UploadTaskState task) {
            try {
                final Handler appHandler = task.getHandler();
                final int appReqCode = task.getRequestCode();
                final int taskId = task.getTaskId();
                final int cbCode = task.getCallbackCode();
                final int reqCode = task.getRequestType();
                if (priorMessage.arg1 != Const.RET_OK) {
                    sendResult(appHandler, cbCode, priorMessage.arg1, appReqCode, null);
                    return false;
                }
                final StorageData[] objectIds = (StorageData[])priorMessage.obj;
                if (objectIds == null) {
                    Logger.error(XorStringDecoder.decode(-55, ""));
                    sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, null);
                    return false;
                }
                if (reqCode == MSG_DOWNLOAD || reqCode == MSG_COPY) {
                    if (task.getFlags() == 0) {
                        if (objectIds.length > 0) {
                            sendResult(appHandler, cbCode, objectIds.length, appReqCode, objectIds);
                        }
                        sendResult(appHandler, cbCode, Const.RET_OK, appReqCode, new StorageData[]{});
                    }
                    else {
                        sendResult(appHandler, cbCode, task.getFlags(), appReqCode, objectIds);
                    }
                    final StorageTask request = new StorageTask();
                    if (!request.startClearCache(resultHandler, taskId)) {
                        Logger.error(XorStringDecoder.decode(112, ""));
                        sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, null);
                        return false;
                    }
                    task.setWorker(request);
                    return true;
                }
                else if (reqCode == MSG_SEARCH) {
                    sendResult(appHandler, cbCode, task.getFlags(), appReqCode, objectIds);
                    return false;
                }
                Logger.error(XorStringDecoder.decode(375, "") + reqCode);
                sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, null);
                return false;
            }
            catch (ProcessControlException controlException) {
                return false;
            }
        }

        /**
         * Finishes the head's part of a MSG_QUEUE request (codes 2000 and 2001); continueNext and
         * movedToFailed, set while the removal ran, are read and cleared. RET_OK, or -100, removes
         * the head and marks its flag. RET_CANCEL returns a status 5 item to 3, and -101 is
         * answered as RET_CANCEL and returns status 5 to 3 for 2001 or 2 for 2000. Other codes
         * finish the item and end. With continueNext set the next head starts; otherwise code 2000
         * releases lock id 2 unless the code was -101.
         */
        private static boolean handleSyncResult(final Message syncMessage, final UploadTaskState task) {
            final Handler appHandler = task.getHandler();
            final int appReqCode = task.getRequestCode();
            final int cbCode = task.getCallbackCode();
            final int reqCode = task.getRequestType();
            final boolean[] outputFlags = task.getSelected();
            final UploadQueueData queue = task.getCurrentQueueItem();
            final UploadQueueData head = peekHead();
            final boolean hasNext;
            // Code 2001 clears removePending and passes false to completeItem, so lock id 2 is not
            // released on that path.
            if (syncMessage.what == 2001) {
                queue.setRemovePending(false);
                hasNext = false;
            }
            else {
                hasNext = true;
            }
            final boolean removeItem = queue.isContinueNext();
            queue.setContinueNext(false);
            final boolean cancelProgress = queue.isMovedToFailed();
            queue.setMovedToFailed(false);
            queue.setWaitingTask(null);
            // True while the item is still the head; only then is the item finished through
            // completeItem, otherwise lock id 2 is released directly.
            final boolean immediate = queue == head;
            if (reqCode != MSG_QUEUE) {
                Logger.error(XorOffsetDecoder.decode("", -35) + reqCode);
                if (immediate) {
                    completeItem(queue, true, hasNext);
                }
                else {
                    resume();
                }
                sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, outputFlags);
                return false;
            }
            // From here on, -100 is handled as RET_OK.
            if (syncMessage.arg1 == -100) {
                syncMessage.arg1 = Const.RET_OK;
            }
            // An item that was moved to failedQueue during the removal is taken out of
            // failedQueue, and the flag at the stored index tells whether it was there.
            if (cancelProgress && syncMessage.arg1 == Const.RET_OK) {
                final boolean[] matchFlags = new boolean[1];
                final boolean done = removeMatches(failedQueue, new UploadQueueData[] { queue }, matchFlags, true);
                outputFlags[task.getState()] = matchFlags[0];
                if (!done) {
                    Logger.error(XorOffsetDecoder.decode("", -82));
                    if (syncMessage.what == 2000) {
                        resume();
                    }
                    sendResult(appHandler, cbCode, Const.RET_WRITE_ERROR, appReqCode, syncMessage.obj);
                    return false;
                }
            }
            final int finishCode = syncMessage.arg1;
            if (syncMessage.arg1 == Const.RET_OK) {
                if (queue == head) {
                    // false means no further item of this task follows, so its task is removed
                    // before the head itself is dropped.
                    if (!advanceQueue(queue)) {
                        removeTask(head.getTaskId());
                    }
                    outputFlags[task.getState()] = true;
                    if (!removeHead(true)) {
                        Logger.error(XorOffsetDecoder.decode("", 30));
                        if (syncMessage.what == 2000) {
                            resume();
                        }
                        sendResult(appHandler, cbCode, Const.RET_WRITE_ERROR, appReqCode, outputFlags);
                        return false;
                    }
                }
            }
            else if (syncMessage.arg1 == Const.RET_CANCEL) {
                if (queue.getStatus() == 5) {
                    if (!setItemStatus(queue, 3, true)) {
                        Logger.error(XorOffsetDecoder.decode("", -44));
                        if (syncMessage.what == 2000) {
                            resume();
                        }
                        sendResult(appHandler, cbCode, Const.RET_WRITE_ERROR, appReqCode, outputFlags);
                        return false;
                    }
                }
            }
            else {
                if (syncMessage.arg1 != -101) {
                    if (immediate) {
                        completeItem(queue, true, hasNext);
                    }
                    else {
                        resume();
                    }
                    sendResult(appHandler, cbCode, syncMessage.arg1, appReqCode, outputFlags);
                    return false;
                }
                syncMessage.arg1 = Const.RET_CANCEL;
                if (queue.getStatus() == 5) {
                    if (!setItemStatus(queue, (syncMessage.what == 2001) ? 3 : 2, true)) {
                        Logger.error(XorStringDecoder.decode(825, ""));
                        sendResult(appHandler, cbCode, Const.RET_WRITE_ERROR, appReqCode, outputFlags);
                        return false;
                    }
                }
            }
            sendResult(appHandler, cbCode, syncMessage.arg1, appReqCode, outputFlags);
            if (removeItem) {
                processNextUpload(false);
                return false;
            }
            if (syncMessage.what == 2000 && finishCode != -101) {
                resume();
            }
            return false;
        }

        /**
         * Reply code 102 for a MSG_SCAN task: lock id 3 is released, failures are forwarded, and
         * RET_OK is answered as RET_HASH_ERROR with the current data.
         */
        private static boolean handleCreateResult(final Message createResult, final UploadTaskState task) {
            try {
                final Handler appHandler = task.getHandler();
                final int appReqCode = task.getRequestCode();
                final int cbCode = task.getCallbackCode();
                final int reqCode = task.getRequestType();
                final StorageData data = task.getCurrentData();
                if (reqCode != MSG_SCAN) {
                    Logger.error(XorStringDecoder.decode(146, "") + reqCode);
                    sendResult(appHandler, cbCode, Const.RET_NG, appReqCode, data);
                    return false;
                }
                unlockWork();
                if (createResult.arg1 != Const.RET_OK) {
                    sendResult(appHandler, cbCode, createResult.arg1, appReqCode, data);
                    return false;
                }
                sendResult(appHandler, cbCode, Const.RET_HASH_ERROR, appReqCode, data);
            }
            catch (ProcessControlException controlException) {
            }
            return false;
        }

        /**
         * Reply code 101 for the head of a queue task. A queue request waiting on the head takes
         * over: the head becomes status 3 with continueNext set, and the request is reposted.
         * RET_OK and RET_CANCEL go on to runNextUpload, which handles the cancel flag. Other codes
         * move the head to failedQueue with reason RET_READ_ERROR and report the code.
         * RET_OPERATION_ERROR is reported as RET_READ_ERROR when slot 4 marks the source deleted
         * and as RET_NG otherwise; it then starts the next head, while the other codes stop the
         * queue.
         */
        private static boolean handleCheckResult(final Message checkMessage, final UploadTaskState task) {
            final Handler appHandler = task.getHandler();
            final int appReqCode = task.getRequestCode();
            final int cbCode = task.getCallbackCode();
            final int reqCode = task.getRequestType();

            final boolean deleteOp = reqCode == MSG_MOVE || reqCode == MSG_DELETE || reqCode == MSG_UPLOAD || reqCode == MSG_START;
            if (!deleteOp) {
                Logger.error(XorOffsetDecoder.decode("", 5) + reqCode + XorStringDecoder.decode(3, ""));
                finishItem(peekHead(), true);
                sendResult(appHandler, cbCode, checkMessage.arg1, appReqCode, task.getCurrentData());
                return true;
            }

            final UploadQueueData queue = peekHead();
            if (queue.hasWaitingTask()) {
                setItemStatus(queue, 3, true);
                queue.setContinueNext(true);
                notifyRemoved(queue);
                return true;
            }
            final int itemCbCode = queue.getCallbackCode();
            final int itemReqCode = queue.getRequestCode();
            StorageData[] responses = (StorageData[])checkMessage.obj;
            // A reply without entries counts as the current data alone, so the length check below
            // passes.
            if (checkMessage.obj == null) {
                responses = new StorageData[] { task.getCurrentData() };
            }
            if (responses != null && responses.length == 1) {
                if (checkMessage.arg1 == Const.RET_OK || checkMessage.arg1 == Const.RET_CANCEL) {
                    runNextUpload();
                    return true;
                }
                int newStatus = checkMessage.arg1;
                if (checkMessage.arg1 == Const.RET_OPERATION_ERROR) {
                    newStatus = responses[0].isDelete(4) ? Const.RET_READ_ERROR : Const.RET_NG;
                }
                // Runs before the head moves, so it compares against the item that follows and may
                // pass the cancel flag on.
                final boolean result = advanceQueue(peekHead());
                if (!enqueueFailed(Const.RET_READ_ERROR)) {
                    Logger.error(XorStringDecoder.decode(-3, "") + result);
                    resume();
                    sendResult(appHandler, itemCbCode, Const.RET_NG, itemReqCode, responses[0]);
                    return result;
                }
                sendResult(appHandler, itemCbCode, newStatus, itemReqCode, responses[0]);
                if (checkMessage.arg1 == Const.RET_OPERATION_ERROR) {
                    processNextUpload(false);
                    return result;
                }
                resume();
                return result;
            }
            Logger.error(XorOffsetDecoder.decode("", 4));
            finishItem(peekHead(), true);
            sendResult(appHandler, itemCbCode, Const.RET_NG, itemReqCode, task.getCurrentData());
            return true;
        }

        /**
         * Looks up the task by arg2 and routes by reply code; replies for removed tasks are
         * dropped. If a handler throws, item replies (203 and 204) finish the current item and
         * release lock id 2, and scan progress (202) releases lock id 3. The caller then gets
         * RET_NG, and the task is removed because keep stays false.
         */
        @Override
        public void handleMessage(final Message msg) {
            if (msg == null) {
                Logger.error(XorOffsetDecoder.decode("", 86));
                return;
            }
            // Workers put the task id in arg2.
            final int taskId = msg.arg2;
            final UploadTaskState task = findTask(taskId);
            if (task == null) {
                return;
            }
            boolean keep = false;
            try {
                switch (msg.what) {
                    case 101:
                        keep = handleCheckResult(msg, task);
                        break;
                    case 102:
                        keep = handleCreateResult(msg, task);
                        break;
                    case 200:
                        keep = handleDownloadResult(msg, task);
                        break;
                    case 201:
                        keep = handleDeleteResult(msg, task);
                        break;
                    case 202:
                        keep = handleScanProgress(msg, task);
                        break;
                    case 203:
                    case 204:
                        keep = handleItemResult(msg, task);
                        break;
                    case 211:
                        keep = handleCopyResult(msg, task);
                        break;
                    case 253:
                        keep = handleStoreResult(msg, task);
                        break;
                    case 1000:
                        keep = handleListResult(msg, task);
                        break;
                    case 1001:
                        keep = handleTransferResult(msg, task);
                        break;
                    case 1002:
                        keep = handleCancelResult(msg, task);
                        break;
                    case 1003:
                        keep = handleUploadResult(msg, task);
                        break;
                    case 1004:
                        keep = handleScanResult(msg, task);
                        break;
                    case 1005:
                        keep = handleIgnored(msg, task);
                        break;
                    case 1006:
                        keep = handleDeleteRequest(msg, task);
                        break;
                    case 1007:
                    case 1010:
                        keep = handleCompletion(msg, task);
                        break;
                    case 1008:
                        keep = handleMoveResult(msg, task);
                        break;
                    case 1009:
                        keep = handleUploadRequestResult(msg, task);
                        break;
                    case 1011:
                        keep = handleListDone(msg, task);
                        break;
                    case 2000:
                    case 2001:
                        keep = handleSyncResult(msg, task);
                        break;
                    case 2002:
                        keep = handleFetchResult(msg, task);
                        break;
                    default: {
                        Logger.error(XorStringDecoder.decode(30, "") + msg.what);
                        sendResult(task.getHandler(), task.getCallbackCode(), Const.RET_NG, task.getRequestCode(), null);
                    }
                }
            }
            catch (Throwable throwable) {
                Logger.error("", throwable);
                if (msg.what == 203 || msg.what == 204) {
                    finishItem(task.getCurrentQueueItem(), true);
                    resume();
                }
                else {
                    if (msg.what == 202) {
                        unlockWork();
                    }
                }
                sendResult(task.getHandler(), task.getCallbackCode(), Const.RET_NG, task.getRequestCode(), null);
            }
            if (!keep) {
                removeTask(taskId);
            }
        }
    }
}
