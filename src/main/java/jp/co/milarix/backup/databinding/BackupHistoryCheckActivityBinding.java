/*
 * Holds typed references to the views of the backup_history_check_activity layout, plus the
 * bindable values that layout shows: the activity, a last-backup time, several counts,
 * per-category info objects, a no-cache flag and standard-app info. The static inflate and bind
 * overloads create or attach an instance through ViewDataBinding. The overloads that take no
 * component pass DataBindingUtil.getDefaultComponent() on to the deprecated overloads that take
 * one. The constructor stores each view once in a final field. Values go in through abstract
 * setters, which a concrete subclass must implement, and come out through getters that return the
 * protected fields, which hold null, 0 or false until set.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.entity.BackupHistoryCheckDataInfo;
import jp.co.milarix.backup.entity.BackupHistoryCheckStandardAppDataInfo;
import jp.co.milarix.backup.ui.activities.BackupHistoryCheckActivity;

public abstract class BackupHistoryCheckActivityBinding extends ViewDataBinding {

//////////////////
// views
//////////////////
    // account data
    public final RecyclerView accountDataRecyclerView;

    // audio
    public final LinearLayout backupAudio;
    /**
     * Each category group here has a container, a count text and a progress bar. Quatefen has only
     * a count, and the user-app group has no count view.
     */
    public final TextView backupAudioCount;
    public final ProgressBar backupAudioProgressBar;

    // document
    public final LinearLayout backupDocument;
    public final TextView backupDocumentCount;
    public final ProgressBar backupDocumentProgressBar;

    // image
    public final LinearLayout backupImage;
    public final TextView backupImageCount;
    public final ProgressBar backupImageProgressBar;

    // quatefen
    public final TextView backupQuatefenCount;

    // line
    public final LinearLayout backupLineApp;
    /**
     * The count view of the line group is named backupLineTalkCount, not backupLineAppCount, so
     * searching by the group prefix misses it.
     */
    public final ProgressBar backupLineAppProgressBar;
    public final TextView backupLineTalkCount;

    // userapp
    public final LinearLayout backupUserApp;
    public final ProgressBar backupUserAppProgressBar;

    // video
    public final LinearLayout backupVideo;
    public final TextView backupVideoCount;
    public final ProgressBar backupVideoProgressBar;

    public final Button buttonNowBackup;

    // imageViews
    public final ImageView imgBackupAudio;
    /**
     * There are six image views, one for each group that has a LinearLayout container; quatefen
     * has neither.
     */
    public final ImageView imgBackupDocument;
    public final ImageView imgBackupImage;
    public final ImageView imgBackupLineApp;
    public final ImageView imgBackupUserApp;
    public final ImageView imgBackupVideo;

    // label view
    public final TextView labelBackupStorage;
    public final TextView labelOtherData;

    /**
     * This is a LinearLayout, separate from the bindable long mLastBackupTime. The constructor
     * parameter with this name shadows the field, which is why the constructor assigns it through
     * this.
     */
    public final LinearLayout lastBackupTime;

    /**
     * Typed as a plain View, so the layout may use any view class for this separator.
     */
    public final View separatorOtherData;

    public final TextView textView;

//////////////////


    @Bindable
    protected BackupHistoryCheckActivity mActivity;

    /**
     * No unit or range is enforced here; until a setter writes it the value is 0.
     */
    @Bindable
    protected long mLastBackupTime;

    /**
     * The four counts are plain ints with no bounds check in this class, so a negative or zero
     * value passes through as given.
     */
    @Bindable
    protected int mStandardAppDataCount;

    @Bindable
    protected int mAccountDataCount;

    @Bindable
    protected int mMediaDataCount;

    @Bindable
    protected int mUserAppDataCount;

    /**
     * All six info fields share one type, so passing, for example, the video info to setImageInfo
     * compiles without error; only the setter call chosen keeps them apart.
     */
    @Bindable
    protected BackupHistoryCheckDataInfo mImageInfo;

    @Bindable
    protected BackupHistoryCheckDataInfo mVideoInfo;

    @Bindable
    protected BackupHistoryCheckDataInfo mAudioInfo;

    @Bindable
    protected BackupHistoryCheckDataInfo mDocumentInfo;

    @Bindable
    protected BackupHistoryCheckDataInfo mQuatefenInfo;

    @Bindable
    protected BackupHistoryCheckDataInfo mLineInfo;

    /**
     * Defaults to false until setHasNoCache is called.
     */
    @Bindable
    protected boolean mHasNoCache;

    /**
     * Kept apart from mStandardAppDataCount; nothing in this class keeps the count and this info
     * object consistent.
     */
    @Bindable
    protected BackupHistoryCheckStandardAppDataInfo mStandardAppInfo;

//////////////////

    public BackupHistoryCheckActivity getActivity() {
        // Returns the stored reference itself, so callers see whatever object the last setActivity
        // call passed in.
        return mActivity;
    }

    public long getLastBackupTime() {
        return mLastBackupTime;
    }

    public int getStandardAppDataCount() {
        return mStandardAppDataCount;
    }

    public int getAccountDataCount() {
        return mAccountDataCount;
    }

    public int getMediaDataCount() {
        return mMediaDataCount;
    }
    public int getUserAppDataCount() {
        return mUserAppDataCount;
    }

    public BackupHistoryCheckDataInfo getImageInfo() {
        return mImageInfo;
    }

    public BackupHistoryCheckDataInfo getVideoInfo() {
        return mVideoInfo;
    }

    public BackupHistoryCheckDataInfo getAudioInfo() {
        return mAudioInfo;
    }

    public BackupHistoryCheckDataInfo getDocumentInfo() {
        return mDocumentInfo;
    }

    public BackupHistoryCheckDataInfo getQuatefenInfo() {
        return mQuatefenInfo;
    }

    public BackupHistoryCheckDataInfo getLineInfo() {
        return mLineInfo;
    }

    /**
     * Uses a get prefix instead of is, so code looking for isHasNoCache will not find it.
     */
    public boolean getHasNoCache() {
        return mHasNoCache;
    }

    public BackupHistoryCheckStandardAppDataInfo getStandardAppInfo() {
        return mStandardAppInfo;
    }


    /**
     * Abstract, so a subclass decides how each value is stored in the protected field and how any
     * change is signalled.
     */
    public abstract void setActivity(BackupHistoryCheckActivity activity);

    public abstract void setLastBackupTime(long lastBackupTime);

    public abstract void setStandardAppDataCount(int standardAppDataCount);

    public abstract void setAccountDataCount(int accountDataCount);

    public abstract void setMediaDataCount(int mediaDataCount);

    public abstract void setUserAppDataCount(int userAppDataCount);

    public abstract void setImageInfo(BackupHistoryCheckDataInfo imageInfo);

    public abstract void setVideoInfo(BackupHistoryCheckDataInfo videoInfo);

    public abstract void setAudioInfo(BackupHistoryCheckDataInfo audioInfo);

    public abstract void setDocumentInfo(BackupHistoryCheckDataInfo documentInfo);

    public abstract void setQuatefenInfo(BackupHistoryCheckDataInfo quatefenInfo);

    public abstract void setLineInfo(BackupHistoryCheckDataInfo lineInfo);

    public abstract void setHasNoCache(boolean hasNoCache);

    public abstract void setStandardAppInfo(BackupHistoryCheckStandardAppDataInfo standardAppInfo);

//////////////////

    protected BackupHistoryCheckActivityBinding(Object bindingComponent, View root, int localFieldCount
            , RecyclerView accountDataRecyclerView
            , LinearLayout backupAudio
            , TextView backupAudioCount
            , ProgressBar backupAudioProgressBar
            , LinearLayout backupDocument
            , TextView backupDocumentCount
            , ProgressBar backupDocumentProgressBar
            , LinearLayout backupImage
            , TextView backupImageCount
            , ProgressBar backupImageProgressBar
            , TextView backupQuatefenCount
            , LinearLayout backupLineApp
            , ProgressBar backupLineAppProgressBar
            , TextView backupLineTalkCount
            , LinearLayout backupUserApp
            , ProgressBar backupUserAppProgressBar
            , LinearLayout backupVideo
            , TextView backupVideoCount
            , ProgressBar backupVideoProgressBar
            , Button buttonNowBackup
            , ImageView imgBackupAudio
            , ImageView imgBackupDocument
            , ImageView imgBackupImage
            , ImageView imgBackupLineApp
            , ImageView imgBackupUserApp
            , ImageView imgBackupVideo
            , TextView labelBackupStorage
            , TextView labelOtherData
            , LinearLayout lastBackupTime
            , View separatorOtherData
            , TextView textView
    ) {
        // Must come first, as Java requires, and hands the component, root view and local field
        // count to ViewDataBinding before any view field is set.
        super(bindingComponent, root, localFieldCount);
        // Each final view field is assigned exactly once, here, so no view reference can be
        // replaced after construction.
        this.accountDataRecyclerView = accountDataRecyclerView;
        this.backupAudio = backupAudio;
        this.backupAudioCount = backupAudioCount;
        this.backupAudioProgressBar = backupAudioProgressBar;
        this.backupDocument = backupDocument;
        this.backupDocumentCount = backupDocumentCount;
        this.backupDocumentProgressBar = backupDocumentProgressBar;
        this.backupImage = backupImage;
        this.backupImageCount = backupImageCount;
        this.backupImageProgressBar = backupImageProgressBar;
        this.backupQuatefenCount = backupQuatefenCount;
        this.backupLineApp = backupLineApp;
        this.backupLineAppProgressBar = backupLineAppProgressBar;
        this.backupLineTalkCount = backupLineTalkCount;
        this.backupUserApp = backupUserApp;
        this.backupUserAppProgressBar = backupUserAppProgressBar;
        this.backupVideo = backupVideo;
        this.backupVideoCount = backupVideoCount;
        this.backupVideoProgressBar = backupVideoProgressBar;
        this.buttonNowBackup = buttonNowBackup;
        this.imgBackupAudio = imgBackupAudio;
        this.imgBackupDocument = imgBackupDocument;
        this.imgBackupImage = imgBackupImage;
        this.imgBackupLineApp = imgBackupLineApp;
        this.imgBackupUserApp = imgBackupUserApp;
        this.imgBackupVideo = imgBackupVideo;
        this.labelBackupStorage = labelBackupStorage;
        this.labelOtherData = labelOtherData;
        this.lastBackupTime = lastBackupTime;
        this.separatorOtherData = separatorOtherData;
        this.textView = textView;
    }
//////////////////


    public static BackupHistoryCheckActivityBinding inflate(LayoutInflater inflater, ViewGroup root,
                                                            boolean attachToRoot) {
        // Uses the default binding component, so callers that have no custom component can skip
        // the deprecated overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BackupHistoryCheckActivityBinding inflate(LayoutInflater inflater, ViewGroup root,
                                                            boolean attachToRoot,
                                                            Object bindingComponent) {
        // The cast assumes inflateInternal returns a binding of this class for this layout id.
        return (BackupHistoryCheckActivityBinding) ViewDataBinding.inflateInternal(inflater,
                R.layout.backup_history_check_activity
                , root, attachToRoot, bindingComponent);
    }

    public static BackupHistoryCheckActivityBinding inflate(LayoutInflater inflater) {
        // Calls the two-argument overload, which inflates with no parent and never attaches.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BackupHistoryCheckActivityBinding inflate(LayoutInflater inflater,
                                                            Object bindingComponent) {
        // Passing null as root with attachToRoot false means layout parameters from a parent are
        // not applied, and the caller must add the returned root view itself.
        return (BackupHistoryCheckActivityBinding) ViewDataBinding.inflateInternal(inflater,
                R.layout.backup_history_check_activity
                , null, false, bindingComponent);
    }

    public static BackupHistoryCheckActivityBinding bind(View view) {
        // Attaches to an already inflated view rather than inflating, using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BackupHistoryCheckActivityBinding bind(View view, Object bindingComponent) {
        // Calls the inherited static ViewDataBinding.bind with this layout id and casts the result
        // to this type.
        return (BackupHistoryCheckActivityBinding) bind(bindingComponent, view, R.layout.backup_history_check_activity);
    }
}
