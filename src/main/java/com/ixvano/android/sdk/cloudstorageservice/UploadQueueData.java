/*
 * Serializable record of one queued transfer, keeping persisted fields such as paths, size, chunk
 * count, retry count, priority, status, reason and type next to transient runtime state: the
 * attached StorageTask, cached and source StorageData, run, pause and cancel flags, and a waiting
 * UploadTaskState. Setters and getters read and write the fields with no checks, and describe
 * renders a debug text whose tail depends on type. After deserialization every transient field is
 * back at its default of null, false or 0 until set again, while the persisted fields, reason
 * included, come from the stream.
 */
package com.ixvano.android.sdk.cloudstorageservice;

import java.io.Serializable;

public class UploadQueueData implements Serializable {
    /**
     * Fixed at 1; changing it makes previously serialized entries fail to load with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1;
    /**
     * Transient, so a deserialized entry has no cached StorageData until setCachedData is called.
     */
    private transient StorageData cachedData;
    private int status;
    private int chunkCount;
    /**
     * A long, so sizes beyond Integer.MAX_VALUE fit, unlike the int chunkCount and progress.
     */
    private long sourceSize;
    private int progress;
    private boolean completed;
    private String sourceCloudPath;
    private String sourceName;
    /**
     * Transient, so an entry read back from serialized form reports not cancelled.
     */
    private transient boolean cancelled;
    private String destinationPath;
    private int priority;
    private transient boolean paused;
    private int retryCount;
    private transient StorageData sourceData;
    private String sourcePath;
    private boolean overwrite;
    /**
     * describe treats 1 as one layout (destinationPath and overwrite) and every other value as the
     * other (sourceCloudPath, sourceFid and progress).
     */
    private int type;
    private String sourceFid;
    /**
     * Transient link to the running StorageTask; hasTask reports whether it is set.
     */
    private transient StorageTask task;
    private transient boolean running;
    /**
     * The initializer applies to new entries; a deserialized entry takes reason from the stream,
     * since the field is not transient.
     */
    private int reason = 0;
    private int requestCode;
    private int callbackCode;
    /**
     * Transient, so it reads 0 after deserialization, unlike the persisted requestCode and
     * callbackCode.
     */
    private transient int taskId;
    private transient boolean continueNext;
    private transient boolean movedToFailed;
    private transient boolean removePending;
    /**
     * Transient; hasWaitingTask reports whether it is set.
     */
    private transient UploadTaskState waitingTask;

    public final void setStatus(final int status) {
        try {
            this.status = status;
        } catch (DataException ex) {}
    }

    public final StorageTask getTask() {
        return this.task;
    }

    public final void setRetryCount(final int retryCount) {
        try {
            this.retryCount = retryCount;
        } catch (DataException ex) {}
    }

    public final void setType(final int type) {
        try {
            this.type = type;
        } catch (DataException ex) {}
    }

    public final boolean isOverwrite() {
        return this.overwrite;
    }

    public final void setCachedData(final StorageData cachedData) {
        try {
            this.cachedData = cachedData;
        } catch (DataException ex) {}
    }

    public final int getPriority() {
        return this.priority;
    }

    public final int getRetryCount() {
        return this.retryCount;
    }

    public final void setOverwrite(final boolean overwrite) {
        try {
            this.overwrite = overwrite;
        } catch (DataException ex) {}
    }

    public final void setTask(final StorageTask task) {
        try {
            this.task = task;
        } catch (DataException ex) {}
    }

    public final boolean isRunning() {
        return this.running;
    }

    public String getDestinationPath() {
        return this.destinationPath;
    }

    public int getReason() {
        return this.reason;
    }

    public String getSourceCloudPath() {
        return this.sourceCloudPath;
    }

    public String getSourceFid() {
        return this.sourceFid;
    }

    public String getSourceName() {
        return this.sourceName;
    }

    public String getSourcePath() {
        return this.sourcePath;
    }

    public long getSourceSize() {
        return this.sourceSize;
    }

    public int getStatus() {
        return this.status;
    }

    public int getType() {
        return this.type;
    }

    public final StorageData getCachedData() {
        return this.cachedData;
    }

    public final void setCompleted(final boolean completed) {
        try {
            this.completed = completed;
        } catch (DataException ex) {}
    }

    public final int getProgress() {
        return this.progress;
    }

    public final void setPaused(final boolean paused) {
        try {
            this.paused = paused;
        } catch (DataException ex) {}
    }

    /**
     * The run, pause and cancel flags are set independently; setting one leaves the others as they
     * were.
     */
    public final void setRunning(final boolean running) {
        try {
            this.running = running;
        } catch (DataException ex) {}
    }

    public final void setDestinationPath(final String destinationPath) {
        try {
            this.destinationPath = destinationPath;
        } catch (DataException ex) {}
    }

    // Builds a debug description of this queue entry
    public final String describe() {
        // No separators are added, so each value sits right after its label constant and any
        // spacing comes from the labels.
        final StringBuilder sb = new StringBuilder();
        sb.append(Const.LABEL_SOURCE_NAME + this.sourceName);
        sb.append(Const.LABEL_SOURCE_SIZE + this.sourceSize);
        sb.append(Const.LABEL_PATH + this.sourcePath);
        sb.append(Const.LABEL_CHUNK_COUNT + this.chunkCount);
        sb.append(Const.LABEL_RETRY_COUNT + this.retryCount);
        sb.append(Const.LABEL_PRIORITY + this.priority);
        sb.append(Const.LABEL_STATUS + this.status);
        sb.append(Const.LABEL_REASON + this.reason);
        sb.append(Const.LABEL_TYPE + this.type);
        sb.append(Const.LABEL_FLAG + this.completed);
        sb.append(Const.LABEL_CANCELLED + this.cancelled);
        sb.append(Const.LABEL_RUNNING + this.running);
        // Shows only whether a task is attached, not its state.
        sb.append(Const.LABEL_HAS_TASK + (this.task != null));
        // For type 1 the text gains a second LABEL_PATH entry (destinationPath) and a second
        // LABEL_FLAG entry (overwrite) after sourcePath and completed; any other type, e.g. 0,
        // instead ends with sourceCloudPath, sourceFid and progress.
        if (this.type == 1) {
            sb.append(Const.LABEL_PATH + this.destinationPath);
            sb.append(Const.LABEL_FLAG + this.overwrite);
        }
        else {
            sb.append(Const.LABEL_PATH + this.sourceCloudPath);
            sb.append(Const.LABEL_SOURCE_FID + this.sourceFid);
            sb.append(Const.LABEL_PROGRESS + this.progress);
        }
        return sb.toString();
    }

    public final void setSourcePath(final String sourcePath) {
        try {
            this.sourcePath = sourcePath;
        } catch (DataException ex) {}
    }

    public final int getChunkCount() {
        return this.chunkCount;
    }

    public final void setReason(final int reason) {
        try {
            this.reason = reason;
        } catch (DataException ex) {}
    }

    public final void setSourceSize(final long sourceSize) {
        try {
            this.sourceSize = sourceSize;
        } catch (DataException ex) {}
    }

    public final void setSourceFid(final String sourceFid) {
        try {
            this.sourceFid = sourceFid;
        } catch (DataException ex) {}
    }

    /**
     * Stored as given with no range check; describe shows it only when type is not 1.
     */
    public final void setProgress(final int progress) {
        try {
            this.progress = progress;
        } catch (DataException ex) {}
    }

    public final void setSourceName(final String sourceName) {
        try {
            this.sourceName = sourceName;
        } catch (DataException ex) {}
    }

    public final void setCancelled(final boolean cancelled) {
        try {
            this.cancelled = cancelled;
        } catch (DataException ex) {}
    }

    public final void setSourceCloudPath(final String sourceCloudPath) {
        try {
            this.sourceCloudPath = sourceCloudPath;
        } catch (DataException ex) {}
    }

    public final void setSourceData(final StorageData sourceData) {
        try {
            this.sourceData = sourceData;
        } catch (DataException ex) {}
    }

    public final boolean isPaused() {
        return this.paused;
    }

    public final StorageData getSourceData() {
        return this.sourceData;
    }

    public final void setChunkCount(final int chunkCount) {
        try {
            this.chunkCount = chunkCount;
        } catch (DataException ex) {}
    }

    public final void setPriority(final int priority) {
        try {
            this.priority = priority;
        } catch (DataException ex) {}
    }

    public final boolean isCancelled() {
        return this.cancelled;
    }

    public final boolean hasTask() {
        return this.task != null;
    }

    public final boolean isCompleted() {
        return this.completed;
    }

    public final int getRequestCode() {
        return this.requestCode;
    }

    public final void setRequestCode(final int requestCode) {
        try {
            this.requestCode = requestCode;
        } catch (DataException ex) {}
    }

    public final int getCallbackCode() {
        return this.callbackCode;
    }

    public final void setCallbackCode(final int callbackCode) {
        try {
            this.callbackCode = callbackCode;
        } catch (DataException ex) {}
    }

    public final int getTaskId() {
        return this.taskId;
    }

    public final void setTaskId(final int taskId) {
        try {
            this.taskId = taskId;
        } catch (DataException ex) {}
    }

    public final boolean isContinueNext() {
        return this.continueNext;
    }

    public final void setContinueNext(final boolean continueNext) {
        try {
            this.continueNext = continueNext;
        } catch (DataException ex) {}
    }

    public final boolean isMovedToFailed() {
        return this.movedToFailed;
    }

    public final void setMovedToFailed(final boolean movedToFailed) {
        try {
            this.movedToFailed = movedToFailed;
        } catch (DataException ex) {}
    }

    public final void setRemovePending(final boolean removePending) {
        try {
            this.removePending = removePending;
        } catch (DataException ex) {}
    }

    public final UploadTaskState getWaitingTask() {
        return this.waitingTask;
    }

    public final void setWaitingTask(final UploadTaskState waitingTask) {
        try {
            this.waitingTask = waitingTask;
        } catch (DataException ex) {}
    }

    public final boolean hasWaitingTask() {
        return this.waitingTask != null;
    }
}
