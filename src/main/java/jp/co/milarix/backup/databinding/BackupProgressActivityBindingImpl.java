/*
 * Binds a backup progress screen: a BackupProgressInfo and a BackupProgressActivity supply the
 * values for the percentage text, the circular progress bar, the file name, the status text, the
 * result text, the time fields and a cloud-or-SD image. Setters and observed property changes on
 * the info only set bits in mDirtyFlags and request a rebind. executeBindings later takes a
 * snapshot of those bits, clears them under the lock, calls only the getters whose bits are set
 * and writes only the matching views. Bit 0x200 means a full rebind and is part of every mask, so
 * the first pass after construction writes every view and attaches the cancel listener.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.generated.callback.OnClickListener;

public class BackupProgressActivityBindingImpl extends BackupProgressActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps the ids of views that have no binding expression to their slots 11 to 13 in the
        // bindings array, so mapBindings can place them there next to the bound views.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.txt_progress_title, 11);
        sViewsWithIds.put(R.id.label_percent, 12);
        sViewsWithIds.put(R.id.label_time_left, 13);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    // listeners
    private final View.OnClickListener mCallback92;

    /**
     * Bit layout: 0x1 is the info object or all its properties, 0x2 is the activity, 0x4 to 0x100
     * are single info properties and 0x200 is a full rebind. The starting value of -1 is replaced
     * by the constructor's invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public BackupProgressActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Asks for 14 slots, indices 0 to 13, which matches the highest index read in the private
        // constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private BackupProgressActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves the single observed slot, number 0, which setInfo
        // registers the info object into.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[10]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (jp.co.milarix.backup.ui.widget.CircleProgressBar) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[9]
            );
        // Each bound view's tag is cleared once mapBindings has found it; only the root keeps a
        // binding tag, through setRootTag.
        this.cancel.setTag(null);
        this.fileCount.setTag(null);
        this.fileName.setTag(null);
        this.layTime.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.percentage.setTag(null);
        this.progress.setTag(null);
        this.progressImage.setTag(null);
        this.time.setTag(null);
        this.txtResult.setTag(null);
        this.txtTimeUnit.setTag(null);
        setRootTag(root);
        // listeners
        mCallback92 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of OR-ing, because 0x200 alone already passes every check in
                // executeBindings.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Ids 46 and 2 are the same ids that setInfo and setActivity pass to
        // notifyPropertyChanged. Any other id returns false, which tells the caller this layout
        // has no such variable.
        if (46 == variableId) {
            setInfo((jp.co.milarix.backup.entity.BackupProgressInfo) variable);
        }
        else if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.BackupProgressActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setInfo(jp.co.milarix.backup.entity.BackupProgressInfo Info) {
        // Registers the new object in observed slot 0 before storing it, so its later property
        // changes arrive in onFieldChange with localFieldId 0.
        updateRegistration(0, Info);
        this.mInfo = Info;
        synchronized(this) {
            // Bit 0x1 is part of every info-derived mask, so replacing the info object refreshes
            // all of its views at once.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }
    @Override
    public void setActivity(jp.co.milarix.backup.ui.activities.BackupProgressActivity Activity) {
        // The activity is not observed. Its image only changes through this setter, and the click
        // handler reads the field when the click happens.
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeInfo((jp.co.milarix.backup.entity.BackupProgressInfo) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a property id of the observed info into its dirty bit and returns true so that a
     * rebind is scheduled. Id 0 stands for all properties and maps to 0x1. An unknown id returns
     * false and leaves the flags as they are.
     */
    private boolean onChangeInfo(jp.co.milarix.backup.entity.BackupProgressInfo Info, int fieldId) {
        // all properties of info
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // info.percentage
        else if (fieldId == 66) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // info.fileName
        else if (fieldId == 26) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // info.processStatus
        else if (fieldId == 67) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // info.result
        else if (fieldId == 70) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // info.visibleTime
        else if (fieldId == 92) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // info.time
        else if (fieldId == 84) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // info.timeUnit
        else if (fieldId == 85) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking a snapshot and clearing the flags under the lock means a change that arrives
            // during this pass sets new bits and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.entity.BackupProgressInfo info = mInfo;
        jp.co.milarix.backup.ui.activities.BackupProgressActivity activity = mActivity;
        java.lang.String infoTimeUnit = null;
        int infoVisibleTimeViewVISIBLEViewINVISIBLE = 0;
        boolean activityIsCloudBackup = false;
        boolean infoVisibleTime = false;
        java.lang.String infoFileName = null;
        java.lang.String infoProcessStatus = null;
        int infoPercentage = 0;
        java.lang.String stringValueOfInfoPercentage = null;
        java.lang.String infoResult = null;
        java.lang.String infoTime = null;
        android.graphics.drawable.Drawable activityIsCloudBackupProgressImageDrawable = null;

        // 0x3fd is every bit from 0x1 to 0x200 except the activity bit 0x2. For example, a
        // percentage change sets only 0x4, so this check and 0x205 pass, and only the percentage
        // text and the progress bar are written.
        if ((dirtyFlags & 0x3fd) != 0) {


            if ((dirtyFlags & 0x301) != 0) {

                    // When info is null, every value keeps its default: null strings, a percentage
                    // of 0 (shown as "0") and visibleTime false, which makes layTime INVISIBLE.
                    if (info != null) {
                        // read info.timeUnit
                        infoTimeUnit = info.getTimeUnit();
                    }
            }
            // INVISIBLE hides the time row but keeps its space in the layout, so the surrounding
            // views do not shift when it toggles.
            if ((dirtyFlags & 0x241) != 0) {

                    if (info != null) {
                        // read info.visibleTime
                        infoVisibleTime = info.isVisibleTime();
                    }
                if((dirtyFlags & 0x241) != 0) {
                    if(infoVisibleTime) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }


                    // read info.visibleTime ? View.VISIBLE : View.INVISIBLE
                    infoVisibleTimeViewVISIBLEViewINVISIBLE = ((infoVisibleTime) ? (View.VISIBLE) : (View.INVISIBLE));
            }
            if ((dirtyFlags & 0x281) != 0) {

                    if (info != null) {
                        // read info.time
                        infoTime = info.getTime();
                    }
            }
            if ((dirtyFlags & 0x205) != 0) {

                    if (info != null) {
                        // read info.percentage
                        infoPercentage = info.getPercentage();
                    }

                    // Converts the number to plain digits, so 42 is shown as "42".
                    stringValueOfInfoPercentage = java.lang.String.valueOf(infoPercentage);
            }
            if ((dirtyFlags & 0x221) != 0) {

                    if (info != null) {
                        // read info.result
                        infoResult = info.getResult();
                    }
            }
            if ((dirtyFlags & 0x209) != 0) {

                    if (info != null) {
                        // read info.fileName
                        infoFileName = info.getFileName();
                    }
            }
            if ((dirtyFlags & 0x211) != 0) {

                    if (info != null) {
                        // read info.processStatus
                        infoProcessStatus = info.getProcessStatus();
                    }
            }
        }
        // Runs when the activity changes or on a full rebind, independently of info. With a null
        // activity, isCloudBackup stays false, so the SD drawable is picked, loaded with
        // progressImage's context.
        if ((dirtyFlags & 0x202) != 0) {



                    if (activity != null) {
                        // read activity.isCloudBackup()
                        activityIsCloudBackup = activity.isCloudBackup();
                    }
            if((dirtyFlags & 0x202) != 0) {
                if(activityIsCloudBackup) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }


                    // read activity.isCloudBackup() ? @drawable/ic_backup_progress_cloud : @drawable/ic_backup_progress_sd
                    activityIsCloudBackupProgressImageDrawable = AppCompatResources.getDrawable(this.progressImage.getContext(), activityIsCloudBackup ? R.drawable.ic_backup_progress_cloud : R.drawable.ic_backup_progress_sd);
        }
        if ((dirtyFlags & 0x200) != 0) {

            // The listener object never changes, so it is attached only on a full rebind.
            this.cancel.setOnClickListener(mCallback92);
        }
        if ((dirtyFlags & 0x211) != 0) {

            TextViewBindingAdapter.setText(this.fileCount, infoProcessStatus);
        }
        if ((dirtyFlags & 0x209) != 0) {

            TextViewBindingAdapter.setText(this.fileName, infoFileName);
        }
        if ((dirtyFlags & 0x241) != 0) {

            this.layTime.setVisibility(infoVisibleTimeViewVISIBLEViewINVISIBLE);
        }
        if ((dirtyFlags & 0x205) != 0) {

            TextViewBindingAdapter.setText(this.percentage, stringValueOfInfoPercentage);
            // The same percentage value feeds both the text and the circular bar, so the two
            // always agree.
            this.progress.setProgress(infoPercentage);
        }
        if ((dirtyFlags & 0x202) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.progressImage, activityIsCloudBackupProgressImageDrawable);
        }
        if ((dirtyFlags & 0x281) != 0) {

            TextViewBindingAdapter.setText(this.time, infoTime);
        }
        if ((dirtyFlags & 0x221) != 0) {

            TextViewBindingAdapter.setText(this.txtResult, infoResult);
        }
        if ((dirtyFlags & 0x301) != 0) {

            TextViewBindingAdapter.setText(this.txtTimeUnit, infoTimeUnit);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // activity
        jp.co.milarix.backup.ui.activities.BackupProgressActivity activity = mActivity;
        // activity != null
        boolean activityJavaLangObjectNull = false;



        // The activity is read into a local variable once, so a setActivity call on another thread
        // cannot change it between the null check and the call. When it is null, the click does
        // nothing.
        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {


            activity.onClickCancel();
        }
    }
}
