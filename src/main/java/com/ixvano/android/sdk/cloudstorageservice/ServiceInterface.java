/*
 * Static entry points that start storage operations on the cloud service and on device storage and
 * return a handle for each one. Most methods either hand their arguments to an ApIds call and
 * return what it gives, or create a CloudRequest or StorageTask, start it with the caller's
 * Handler and request code, and return that object itself. A start that is refused is logged as an
 * error and yields null, and a caught RequestException yields null too. Handles go back into
 * cancel, which picks its path by runtime type. initialize sets the user agent first and only then
 * sets up locks and the work-folder marker, and setAccessToken passes a token on to
 * ApIds.setEndpoint.
 */
package com.ixvano.android.sdk.cloudstorageservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

public class ServiceInterface {
    /**
     * The int parameters are ordered data2 before data1, so the second argument lands in arg2 and
     * the third in arg1; for example cancel's call (handler, reqCode, RET_OK, MSG_CANCEL) yields
     * what=MSG_CANCEL, arg1=RET_OK, arg2=reqCode.
     */
    private static void sendHandlerMessage(final Handler handler, final int data2, final int data1, final int what) {
        try {
            Message message = new Message();
            message.arg1 = data1;
            message.arg2 = data2;
            // obj stays null, so a receiver learns everything from what, arg1 and arg2.
            message.obj = null;
            message.what = what;
            // sendMessage only enqueues on the handler's looper, so the caller returns before the
            // message is handled.
            handler.sendMessage(message);
        }
        catch (RequestException ex) {}
    }

    /**
     * Returns setUserAgent's result unchanged; a non-zero value stops the method before locks and
     * marker are set up, and 0 means all three steps ran.
     */
    public static int initialize(final Context context, final UserAgentParam param, final String apiKey) {
        final int result = ApIds.setUserAgent(param, apiKey);
        if (result != 0) {
            return result;
        }
        // Reached only when setUserAgent returned 0, so a rejected user agent or API key leaves
        // locks and the work folder untouched.
        CloudStorageHelper.initLocks(context);
        WorkFolder.createDiscriminationMarker();
        return result;
    }

    /**
     * Returns Const.RET_NG for a null token or one equal to Const.INVALID_TOKEN, leaving the
     * endpoint as it was; any other token goes to ApIds.setEndpoint and 0 is returned.
     */
    public static int setAccessToken(final Context context, final String token) {
        try {
            // The null test comes first so equals is never invoked on a null token.
            if (token != null) {
                if (!token.equals(Const.INVALID_TOKEN)) {
                    ApIds.setEndpoint(context, token);
                }
                else {
                    return Const.RET_NG;
                }
            }
            else {
                return Const.RET_NG;
            }
        }
        catch (RequestException ex) {}
        // Also reached after a RequestException is caught, so the caller sees 0 in that case as
        // well.
        return 0;
    }

    /**
     * request is a handle returned by one of the start methods below; with a null handler the
     * cancellation still happens but no message is posted.
     */
    public static void cancel(final Context context, final Handler handler, final int reqCode, final Object request) {
        boolean sendCancelled = false;
        // Integer ids are cancelled without a completion message
        if (request instanceof Integer) {
            ApIds.cancelRequest(context, handler, reqCode, request);
        }
        else if (request instanceof CloudRequest) {
            ((CloudRequest)request).cancel();
            sendCancelled = true;
        }
        else if (request instanceof StorageTask) {
            ((StorageTask)request).cancel();
            sendCancelled = true;
        }
        else {
            // Any other type, null included since instanceof is false for null, is only logged as
            // a warning with the object appended, yet still counts as cancelled, so the handler
            // still gets MSG_CANCEL.
            Logger.warning(XorStringDecoder.decode(3, "") + request);
            sendCancelled = true;
        }
        // A message goes out only when the handler is non-null and one of the non-Integer branches
        // ran.
        if (handler != null) {
            if (sendCancelled) {
                sendHandlerMessage(handler, reqCode, Const.RET_OK, Const.MSG_CANCEL);
            }
        }
    }

    /**
     * Hands the items to ApIds.listFiles and returns its handle as is; null from ApIds means the
     * request did not start and is logged.
     */
    public static Object getCloudStorageFile(final Context context, final Handler handler, final int reqCode, final StorageData[] items) {
        try {
            final Object taskId = ApIds.listFiles(context, handler, reqCode, items);
            if (taskId != null) {
                return taskId;
            }
            Logger.error(XorOffsetDecoder.decode("", 549));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    /**
     * Creates a StorageTask and starts it with startUpdateState; the task object itself is
     * returned, so cancel later reaches StorageTask.cancel directly.
     */
    public static Object getDeviceStorageFile(final Context context, final Handler handler, final int reqCode, final StorageData[] items) {
        try {
            final StorageTask deviceRequest = new StorageTask();
            if (deviceRequest.startUpdateState(handler, reqCode, items)) {
                return deviceRequest;
            }
            Logger.error(XorStringDecoder.decode(2379, ""));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    /**
     * Forwards the items, the target storageData and the convert flag to ApIds.moveFiles.
     */
    public static Object uploadCreateCloudStorage(final Context context, final Handler handler, final int reqCode, final StorageData[] items, final StorageData storageData, final boolean convert) {
        try {
            final Object taskId = ApIds.moveFiles(context, handler, reqCode, items, storageData, convert);
            if (taskId != null) {
                return taskId;
            }
            Logger.error(XorOffsetDecoder.decode("", -37));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    /**
     * Forwards the items and the force flag to ApIds.deleteFiles.
     */
    public static Object uploadChangeCloudStorage(final Context context, final Handler handler, final int reqCode, final StorageData[] items, final boolean force) {
        try {
            final Object taskId = ApIds.deleteFiles(context, handler, reqCode, items, force);
            if (taskId != null) {
                return taskId;
            }
            Logger.error(XorStringDecoder.decode(88, ""));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    /**
     * Each call builds its own CloudRequest; it is returned only when createFolder reports true
     * for the parent storageData and name, otherwise it is dropped.
     */
    public static Object createCloudStorageFolder(final Context context, final Handler handler, final int reqCode, final StorageData storageData, final String name) {
        try {
            final CloudRequest cloudRequest = new CloudRequest();
            if (cloudRequest.createFolder(context, handler, reqCode, storageData, name)) {
                return cloudRequest;
            }
            Logger.error(XorStringDecoder.decode(-39, ""));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    /**
     * Forwards nodeType, the items and force to ApIds.scanFiles.
     */
    public static Object downloadCloudStorage(final Context context, final Handler handler, final int reqCode, final int nodeType, final StorageData[] items, final boolean force) {
        try {
            final Object taskId = ApIds.scanFiles(context, handler, reqCode, nodeType, items, force);
            if (taskId != null) {
                return taskId;
            }
            Logger.error(XorOffsetDecoder.decode("", 121));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    /**
     * Starts CloudRequest.move of the items into storageData and returns the request.
     */
    public static Object moveCloudStorageFile(final Context context, final Handler handler, final int reqCode, final StorageData[] items, final StorageData storageData) {
        try {
            final CloudRequest cloudRequest = new CloudRequest();
            if (cloudRequest.move(context, handler, reqCode, items, storageData)) {
                return cloudRequest;
            }
            Logger.error(XorOffsetDecoder.decode("", 2));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    /**
     * Starts CloudRequest.change on storageData with the given name.
     */
    public static Object changeCloudStorageFile(final Context context, final Handler handler, final int reqCode, final StorageData storageData, final String name) {
        try {
            final CloudRequest cloudRequest = new CloudRequest();
            if (cloudRequest.change(context, handler, reqCode, storageData, name)) {
                return cloudRequest;
            }
            Logger.error(XorStringDecoder.decode(2491, ""));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    /**
     * Starts CloudRequest.copy of the items into storageData.
     */
    public static Object copyCloudStorageFile(final Context context, final Handler handler, final int reqCode, final StorageData[] items, final StorageData storageData) {
        try {
            final CloudRequest cloudRequest = new CloudRequest();
            if (cloudRequest.copy(context, handler, reqCode, items, storageData)) {
                return cloudRequest;
            }
            Logger.error(XorStringDecoder.decode(96, ""));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    /**
     * Needs no items: CloudRequest.getCapacity gets only the handler and request code.
     */
    public static Object getCloudStorageCapacity(final Context context, final Handler handler, final int reqCode) {
        try {
            final CloudRequest cloudRequest = new CloudRequest();
            if (cloudRequest.getCapacity(context, handler, reqCode)) {
                return cloudRequest;
            }
            Logger.error(XorStringDecoder.decode(75, ""));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    /**
     * Forwards the search text and storageData to ApIds.searchFile.
     */
    public static Object searchCloudStorageFile(final Context context, final Handler handler, final int reqCode, final String text, final StorageData storageData) {
        try {
            final Object taskId = ApIds.searchFile(context, handler, reqCode, text, storageData);
            if (taskId != null) {
                return taskId;
            }
            Logger.error(XorStringDecoder.decode(76, ""));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    /**
     * Picks one of two ApIds calls from the owner AP code of storageData and forwards the same six
     * arguments to either.
     */
    public static Object getCloudStorageInfo(final Context context, final Handler handler, final int reqCode, final int syncMode, final boolean immediate, final StorageData storageData, final int sourceIndex) {
        try {
            Object taskId;
            // A null storageData short-circuits before getOwnerApCode and goes to downloadFiles;
            // non-null data also goes there when isNotRootAp(getOwnerApCode(1)) is true, so only
            // non-null data for which it is false reaches copyFiles.
            if (storageData == null || StorageData.isNotRootAp(storageData.getOwnerApCode(1))) {
                taskId = ApIds.downloadFiles(context, handler, reqCode, syncMode, immediate, storageData, sourceIndex);
            }
            else {
                taskId = ApIds.copyFiles(context, handler, reqCode, syncMode, immediate, storageData, sourceIndex);
            }
            if (taskId != null) {
                return taskId;
            }
            Logger.error(XorOffsetDecoder.decode("", 2067));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    /**
     * Forwards the UploadQueueData entries to ApIds.queueItems.
     */
    public static Object uploadEjectCloudStorage(final Context context, final Handler handler, final int reqCode, final UploadQueueData[] items) {
        try {
            final Object taskId = ApIds.queueItems(context, handler, reqCode, items);
            if (taskId != null) {
                return taskId;
            }
            Logger.error(XorStringDecoder.decode(4, ""));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    /**
     * Forwards the UploadQueueData entries to ApIds.uploadItems.
     */
    public static Object uploadRestartQueueData(final Context context, final Handler handler, final int reqCode, final UploadQueueData[] items) {
        try {
            final Object taskId = ApIds.uploadItems(context, handler, reqCode, items);
            if (taskId != null) {
                return taskId;
            }
            Logger.error(XorOffsetDecoder.decode("", 58));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    /**
     * Takes no items; ApIds.startQueue receives only the handler and request code.
     */
    public static Object uploadRestartCloudStorage(final Context context, final Handler handler, final int reqCode) {
        try {
            final Object restarted = ApIds.startQueue(context, handler, reqCode);
            if (restarted != null) {
                return restarted;
            }
            Logger.error(XorOffsetDecoder.decode("", 120));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    /**
     * Calls ApIds.cancelTask and, like the start methods, returns its handle or null.
     */
    public static Object uploadStopCloudStorage(final Context context, final Handler handler, final int reqCode) {
        try {
            final Object taskId = ApIds.cancelTask(context, handler, reqCode);
            if (taskId != null) {
                return taskId;
            }
            Logger.error(XorStringDecoder.decode(179, ""));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    /**
     * Forwards the execute value to ApIds.requestStatus.
     */
    public static Object getUploadList(final Context context, final Handler handler, final int reqCode, final int execute) {
        try {
            final Object taskId = ApIds.requestStatus(context, handler, reqCode, execute);
            if (taskId != null) {
                return taskId;
            }
            Logger.error(XorOffsetDecoder.decode("", 35));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    /**
     * Starts a StorageTask through startScanUploads with the given mode.
     */
    public static Object getDownloadedFileInfo(final Context context, final Handler handler, final int reqCode, final int mode) {
        try {
            final StorageTask deviceRequest = new StorageTask();
            if (deviceRequest.startScanUploads(handler, reqCode, mode)) {
                return deviceRequest;
            }
            Logger.error(XorStringDecoder.decode(38, ""));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    /**
     * Starts CloudRequest.delete on the items.
     */
    public static Object deleteCloudStorageFile(final Context context, final Handler handler, final int reqCode, final StorageData[] items) {
        try {
            final CloudRequest cloudRequest = new CloudRequest();
            if (cloudRequest.delete(context, handler, reqCode, items)) {
                return cloudRequest;
            }
            Logger.error(XorStringDecoder.decode(5, ""));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    /**
     * Starts a StorageTask through startComputeSizes on the items.
     */
    public static Object deleteDeviceStorageFile(final Context context, final Handler handler, final int reqCode, final StorageData[] items) {
        try {
            final StorageTask deviceRequest = new StorageTask();
            if (deviceRequest.startComputeSizes(handler, reqCode, items)) {
                return deviceRequest;
            }
            Logger.error(XorOffsetDecoder.decode("", 41));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    /**
     * Starts a StorageTask through startCleanDirs and, once it has started, also clears the stored
     * PREF_KEY_MOVE_DATE and the ApIds queue.
     */
    public static Object deleteWorkFolder(final Context context, final Handler handler, final int reqCode) {
        try {
            final StorageTask deviceRequest = new StorageTask();
            // On a refused start the method returns before the preference and the queue are
            // touched.
            if (!deviceRequest.startCleanDirs(handler, reqCode)) {
                Logger.error(XorStringDecoder.decode(125, ""));
                return null;
            }
            final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            edit.remove(PrefKeys.PREF_KEY_MOVE_DATE);
            // commit writes before returning, so the key is gone from storage before clearQueue
            // runs.
            edit.commit();
            ApIds.clearQueue();
            return deviceRequest;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    /**
     * Starts a StorageTask through startListFolder with mode, storageData and batchSize.
     */
    public static Object getDeviceStorageInfo(final Context context, final Handler handler, final int reqCode, final int mode, final StorageData storageData, final int batchSize) {
        try {
            final StorageTask deviceRequest = new StorageTask();
            if (deviceRequest.startListFolder(handler, reqCode, mode, storageData, batchSize)) {
                return deviceRequest;
            }
            Logger.error(XorStringDecoder.decode(100, ""));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    /**
     * Starts a StorageTask through startMoveFiles to move the items into storageData.
     */
    public static Object moveDeviceStorageFile(final Context context, final Handler handler, final int reqCode, final StorageData[] items, final StorageData storageData) {
        try {
            final StorageTask deviceRequest = new StorageTask();
            if (deviceRequest.startMoveFiles(handler, reqCode, items, storageData)) {
                return deviceRequest;
            }
            Logger.error(XorOffsetDecoder.decode("", 2));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    /**
     * Calls ApIds.checkScanRunning and returns its handle or null.
     */
    public static Object getDownloadStatus(final Context context, final Handler handler, final int reqCode) {
        try {
            final Object taskId = ApIds.checkScanRunning(context, handler, reqCode);
            if (taskId != null) {
                return taskId;
            }
            Logger.error(XorOffsetDecoder.decode("", 57));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }
}
