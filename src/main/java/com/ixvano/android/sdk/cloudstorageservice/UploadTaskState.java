package com.ixvano.android.sdk.cloudstorageservice;

import android.content.Context;
import android.os.Handler;

/**
 * Process state.
 */
public class UploadTaskState {
    private Context context;           // Application context
    private Handler handler;           // Handler
    private Object lock;               // Lock object
    private Thread worker;             // Worker thread
    private boolean cancelled;         // Cancellation flag
    private boolean finished;          // Completion flag
    private boolean succeeded;         // Success flag
    private boolean active;            // Active flag
    private boolean stopped = false;   //  Stopped flag
    private int mode;                  //  Operation mode
    private int state = -1;            //  Internal state
    private int flags = 0;             //  Flag set
    private int slot;                  //  Slot
    private int requestCode;           //  Caller request code
    private int callbackCode;          // Result message code
    private int sent;                  // Number of sent items
    private int total;                 // Total number of items
    private int requestType;           // Request message type
    private int taskId;                // Task id
    private int retries;               // Number of retries
    private String message;            // Message
    private UploadQueueData[] queueItems;    // Array of queue items
    private UploadQueueData currentQueueItem;  // Current queue item
    private StorageData currentData;           // Current storage item
    private StorageData[] files;               // Array of storage items
    private boolean[] selected;                // Selection flags
    private boolean resumable;                 // Resumable flag
    private boolean uploading;                 // Upload running flag

    /**
     * Gets file or folder.
     */
    public final StorageData[] getFiles() {
        return files;
    }

    /**
     * Set file or folder.
     * @param files  Transfer List.
     */
    public final void setFiles(StorageData[] files) {
        try {

            this.files = files;

        }catch (UploadStateException e){

        }
    }

    /**
     * Set total.
     */
    public final void setTotal(int total) {
        try {

            this.total = total;

        }catch (UploadStateException e){

        }
    }

    /**
     * Gets the message.
     */
    public final String getMessage() {
        return message;
    }

    /**
     * Set the message.
     */
    public final void setMessage(String message) {
        try {

            this.message = message;

        }catch (UploadStateException e){

        }
    }

    /**
     * Set current context.
     */
    public final void setContext(Context context) {
        try {

            this.context = context;

        }catch (UploadStateException e){

        }
    }

    /**
     * Set current handler.
     */
    public final void setHandler(Handler handler) {
        try {

            this.handler = handler;

        }catch (UploadStateException e){

        }
    }

    /**
     * Set current thread.
     */
    public final void setWorker(Thread worker) {
        try {

            this.worker = worker;

        }catch (UploadStateException e){

        }
    }

    /**
     * Set current selected list.
     */
    public final void setSelected(boolean[] selected) {
        try {

            this.selected = selected;

        }catch (UploadStateException e){

        }

    }

    /**
     * Set current lock object.
     */
    public final void setLock(Object lock) {
        try {

            this.lock = lock;

        }catch (UploadStateException e){

        }
    }


    /**
     * Set sent upload num.
     */
    public final void setSent(int sent) {
        try {

            this.sent = sent;

        }catch (UploadStateException e){

        }
    }

    /**
     * Gets sent upload num
     */
    public final int getSent() {
        return sent;
    }

    /**
     * Set state.
     */
    public final void setState(int state) {
        try {

            this.state = state;

        }catch (UploadStateException e){

        }
    }

    /**
     * Gets the success flag.
     */
    public final boolean isSucceeded() {
        return succeeded;
    }

    /**
     * Set the success flag.
     */
    public final void setSucceeded(boolean succeeded) {
        try {

            this.succeeded = succeeded;

        }catch (UploadStateException e){

        }
    }

    /**
     * Gets request type.
     */
    public final int getRequestType() {
        return requestType;
    }

    /**
     * Set request type.
     */
    public final void setRequestType(int requestType) {
        try {

            this.requestType = requestType;

        }catch (UploadStateException e){

        }
    }

    /**
     * Set task id.
     */
    public final void setTaskId(int taskId) {
        try {

            this.taskId = taskId;

        }catch (UploadStateException e){

        }
    }

    /**
     * Gets task id.
     */
    public final int getTaskId() {
        return taskId;
    }

    /**
     * Set request code.
     */
    public final void setRequestCode(int requestCode) {
        try {

            this.requestCode = requestCode;

        }catch (UploadStateException e){

        }
    }

    /**
     * Gets request code.
     */
    public final int getRequestCode() {
        return requestCode;
    }

    /**
     * Set mode.
     */
    public final void setMode(int mode) {
        try {

            this.mode = mode;

        }catch (UploadStateException e){

        }
    }

    /**
     * Gets mode.
     */
    public final int getMode() {
        return mode;
    }

    /**
     * Gets current slot.
     */
    public final int getSlot() {
        return slot;
    }

    /**
     * Set target slot.
     */
    public final void setSlot(int slot) {
        try {

            this.slot = slot;

        }catch (UploadStateException e){

        }
    }

    /**
     * Gets the finished flag.
     */
    public final boolean isFinished() {
        return finished;
    }

    /**
     * Set the finished flag.
     */
    public final void setFinished(boolean finished) {
        try {

            this.finished = finished;

        }catch (UploadStateException e){

        }
    }

    /**
     * Set cancel
     */
    public final void setCancelled(boolean cancelled) {
        try {

            this.cancelled = cancelled;

        }catch (UploadStateException e){

        }
    }

    /**
     * Gets cancel status.
     */
    public final boolean isCancelled() {
        return cancelled;
    }

    /**
     * Gets retry num
     */
    public final int getRetries() {
        return retries;
    }

    /**
     * Set retry num.
     */
    public final void setRetries(int retries) {
        try {

            this.retries = retries;

        }catch (UploadStateException e){

        }
    }

    /**
     * Gets callback code.
     */
    public final int getCallbackCode() {
        return callbackCode;
    }

    /**
     * Set callback code.
     */
    public final void setCallbackCode(int callbackCode) {
        try {

            this.callbackCode = callbackCode;

        }catch (UploadStateException e){

        }
    }

    /**
     * Gets stop status.
     */
    public final boolean isStopped() {
        return stopped;
    }

    /**
     * Set stop status.
     */
    public final void setStopped(boolean stopped) {
        try {

            this.stopped = stopped;

        }catch (UploadStateException e){

        }
    }

    /**
     * Set current queue data.
     */
    public final void setCurrentQueueItem(UploadQueueData currentQueueItem) {
        try {

            this.currentQueueItem = currentQueueItem;

        }catch (UploadStateException e){

        }
    }

    /**
     * Gets current queue.
     */
    public final UploadQueueData getCurrentQueueItem() {
        return currentQueueItem;
    }

    /**
     * Set current storage data.
     * @param currentData  StorageData
     */
    public final void setCurrentData(StorageData currentData) {
        try {

            this.currentData = currentData;

        }catch (UploadStateException e){

        }
    }

    /**
     * Gets worker.
     */
    public final Thread getWorker() {
        return worker;
    }

    /**
     * Gets selected list.
     */
    public final boolean[] getSelected() {
        return selected;
    }

    /**
     * Gets current lock object.
     */
    public final Object getLock() {
        return lock;
    }

    /**
     * Set flags
     */
    public final void setFlags(int flags) {
        try {

            this.flags = flags;

        }catch (UploadStateException e){

        }
    }

    /**
     * Gets flags.
     */
    public final int getFlags() {
        return flags;
    }

    /**
     * Gets current context.
     */
    public final Context getContext() {
        return context;
    }

    /**
     * Gets handler
     */
    public final Handler getHandler() {
        return handler;
    }

    /**
     * Set active status.
     */
    public final void setActive(boolean active) {
        try {

            this.active = active;

        }catch (UploadStateException e){

        }
    }

    public final boolean isActive() {
        return active;
    }

    public final void setQueueItems(UploadQueueData[] queueItems){
        try {

            this.queueItems = queueItems;

        }catch (UploadStateException e){

        }
    }

    public final UploadQueueData[] getQueueItems(){
        return queueItems;
    }

    public final StorageData getCurrentData(){
        return currentData;
    }

    public final void setResumable(boolean resumable){
        try {

            this.resumable = resumable;

        }catch (UploadStateException e){

        }
    }

    public final boolean isResumable(){
        return resumable;
    }

    public final int getTotal(){
        return total;
    }

    public final void setUploading(boolean uploading){
        try {

            this.uploading = uploading;

        }catch (UploadStateException e){

        }
    }

    public final boolean isUploading(){
        return uploading;
    }

    public final int getState(){
        return state;
    }

    /**
     * Show states.
     */
    @Override
    public String toString() {

        try{

            String s = Const.LABEL_PROGRESS + callbackCode
                    + Const.LABEL_LIMIT + requestType
                    + Const.LABEL_OFFSET + requestCode
                    + Const.LABEL_STATUS + taskId
                    + Const.LABEL_TOTAL + total
                    + Const.LABEL_MODE + mode
                    + Const.LABEL_RETRIES + retries
                    + Const.LABEL_SLOT + slot
                    + Const.LABEL_FINISHED + finished
                    + Const.LABEL_ACTIVE + active
                    + Const.LABEL_SENT + sent
                    + Const.LABEL_STATE + state
                    + Const.LABEL_FLAGS + flags;

            if (currentData != null) {
                s += Const.LABEL_CURRENT_DATA + XorStringDecoder.decode(64, "");
            } else {
                s += Const.LABEL_CURRENT_DATA + XorOffsetDecoder.decode("", 1053);
            }
            if (files != null) {
                s += Const.LABEL_FILES + files.length;
            } else {
                s += Const.LABEL_FILES + XorStringDecoder.decode(167, "");
            }
            if (queueItems != null) {
                s += Const.LABEL_QUEUE_ITEMS + queueItems.length;
            } else {
                s += Const.LABEL_QUEUE_ITEMS + XorOffsetDecoder.decode("", -35);
            }
            return s;

        }catch (UploadStateException e){
        }
        return null;

    }

}
