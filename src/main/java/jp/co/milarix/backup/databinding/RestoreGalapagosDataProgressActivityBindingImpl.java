/*
 * Binds a RestoreProgressInfo object and an activity to the restore progress screen, keeping track
 * of what changed in the bit set mDirtyFlags. The setters and the info object's property-change
 * callbacks OR bits into mDirtyFlags and request a rebind. executeBindings later takes and clears
 * those bits under the lock, reads only the info properties whose bits are set, and writes them
 * into the matching text views, the circular progress bar and the time layout. Bit 0x1 means the
 * whole info object changed, bits 0x4 through 0x100 each mark one property, and 0x200 marks a full
 * invalidation, which also attaches the cancel click listener. A click on the cancel button
 * arrives at _internalCallbackOnClick, which calls onClickCancel on the activity if one is set.
 */
package jp.co.milarix.backup.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.milarix.backup.R;

public class RestoreGalapagosDataProgressActivityBindingImpl extends RestoreGalapagosDataProgressActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    /**
     * Null because the layout has no included sub-layouts that need their own bindings.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Lists views that have an id but no binding expression, with their slots in the bindings
        // array: slots 10 to 13 sit after the expression-bound views in slots 1 to 9.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.txt_progress_title, 10);
        sViewsWithIds.put(R.id.progress_image, 11);
        sViewsWithIds.put(R.id.label_percent, 12);
        sViewsWithIds.put(R.id.label_time_left, 13);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Click listener for the cancel button, created with source id 1, which
     * _internalCallbackOnClick receives back.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback210;

    public RestoreGalapagosDataProgressActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root's view tree into an array of 14 slots, one per slot index 0
        // to 13: the root in slot 0, the expression-bound views in slots 1 to 9 and the id-only
        // views from sViewsWithIds in slots 10 to 13.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private RestoreGalapagosDataProgressActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed fields: info is observed as local field 0, which is why
        // both setInfo's updateRegistration and onFieldChange use id 0.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[9]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (jp.co.milarix.backup.ui.widget.CircleProgressBar) bindings[1]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[8]
            );
        // Clears the tags by which mapBindings located these views, so the views keep no marker
        // tag.
        this.cancel.setTag(null);
        this.fileCount.setTag(null);
        this.fileName.setTag(null);
        this.layTime.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.percentage.setTag(null);
        this.progress.setTag(null);
        this.time.setTag(null);
        this.txtResult.setTag(null);
        this.txtTimeUnit.setTag(null);
        // Attaches this binding to the root view so that it can be looked up from that view later.
        setRootTag(root);
        // listeners
        mCallback210 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        // Sets bit 0x200 so that the first executeBindings writes every view and attaches the
        // listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, replacing any pending bits; 0x200 alone is enough
                // because every update mask in executeBindings contains 0x200.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending means that a setter or a property change has set a bit that executeBindings has
        // not yet consumed.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The ids come from the binding resource ids: 46 is info and 2 is activity; any other id
        // returns false so that the caller knows this binding has no such variable.
        boolean variableSet = true;
        // 46: info
        if (46 == variableId) {
            setInfo((jp.co.milarix.backup.entity.RestoreProgressInfo) variable);
        }
        // 2: activity
        else if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataProgressActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setInfo(@Nullable jp.co.milarix.backup.entity.RestoreProgressInfo Info) {
        // Moves observation at local field 0 to the new info object, so that later property
        // changes on it reach onFieldChange.
        updateRegistration(0, Info);
        this.mInfo = Info;
        synchronized(this) {
            // Bit 0x1 is part of every info-related mask, so a new info object refreshes all
            // info-derived views at once.
            mDirtyFlags |= 0x1L;
        }
        // Tells listeners on this binding that the info variable itself was replaced.
        notifyPropertyChanged(46);
        super.requestRebind();
    }
    @Override
    public void setActivity(@Nullable jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataProgressActivity Activity) {
        // The activity is not observed; it is read again on each click, and bit 0x2 appears in no
        // mask in executeBindings, so this rebind writes no views.
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the info object, is observed; any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeInfo((jp.co.milarix.backup.entity.RestoreProgressInfo) object, fieldId);
        }
        return false;
    }
    /**
     * Returning true makes the base class schedule a rebind; for example, a change to percentage
     * (field 66) sets 0x4, and the next pass matches only mask 0x205, which updates the percentage
     * text and the progress bar.
     */
    private boolean onChangeInfo(jp.co.milarix.backup.entity.RestoreProgressInfo Info, int fieldId) {
        // Field id 0 signals that all properties may have changed, so it sets the same 0x1 bit as
        // a new info object.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // percentage
        else if (fieldId == 66) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // fileName
        else if (fieldId == 26) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // processStatus
        else if (fieldId == 67) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // result
        else if (fieldId == 70) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // visibleTime
        else if (fieldId == 92) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // time
        else if (fieldId == 84) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // timeUnit
        else if (fieldId == 85) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        // Properties with no view in this layout return false and cause no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The bits are copied and cleared under the lock so that a change arriving during the pass
        // sets fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        jp.co.milarix.backup.entity.RestoreProgressInfo info = mInfo;
        java.lang.String infoTimeUnit = null;
        int infoPercentage = 0;
        java.lang.String infoProcessStatus = null;
        java.lang.String infoTime = null;
        java.lang.String infoPercentageJavaLangStringInt = null;
        int infoVisibleTimeViewVISIBLEViewINVISIBLE = 0;
        java.lang.String infoFileName = null;
        java.lang.String infoResult = null;
        jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataProgressActivity activity = mActivity;


        // 0x3fd covers every bit from 0x1 to 0x200 except 0x2, so any info-related change or a
        // full invalidation enters the reading block.
        if ((dirtyFlags & 0x3fdL) != 0) {


            // timeUnit is read when its own bit 0x100, the whole-info bit 0x1 or the full bit
            // 0x200 is set.
            if ((dirtyFlags & 0x301L) != 0) {
                    // read info != null
                    boolean infoJavaLangObjectNull = false;
                    // read info.timeUnit
                    java.lang.String infoTimeUnitJavaLangObjectNull = null;
                    // read info
                    jp.co.milarix.backup.entity.RestoreProgressInfo infoJavaLangObjectNullInfo = null;

                    infoJavaLangObjectNull = (info) != (null);
                    // With a null info object the string stays null, so the text view is set to
                    // null.
                    if (infoJavaLangObjectNull) {


                        infoJavaLangObjectNullInfo = info;

                        infoTimeUnitJavaLangObjectNull = infoJavaLangObjectNullInfo.getTimeUnit();
                    }

                    infoTimeUnit = infoTimeUnitJavaLangObjectNull;
            }
            // With a null info object, visibleTime stays false and the time layout becomes
            // INVISIBLE, which keeps its space in the layout, unlike GONE.
            if ((dirtyFlags & 0x241L) != 0) {
                    // read info != null
                    boolean infoJavaLangObjectNull_1 = false;
                    // read info.visibleTime
                    boolean infoVisibleTime = false;
                    // read info
                    jp.co.milarix.backup.entity.RestoreProgressInfo infoJavaLangObjectNullInfo_1 = null;

                    infoJavaLangObjectNull_1 = (info) != (null);
                    if (infoJavaLangObjectNull_1) {


                        infoJavaLangObjectNullInfo_1 = info;

                        infoVisibleTime = infoJavaLangObjectNullInfo_1.isVisibleTime();
                    }
                // The bits record which branch of visibleTime was taken, 0x800 for true and 0x400
                // for false.
                if((dirtyFlags & 0x241L) != 0) {
                    if(infoVisibleTime) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }


                    // read info.visibleTime ? View.VISIBLE : View.INVISIBLE
                    infoVisibleTimeViewVISIBLEViewINVISIBLE = ((infoVisibleTime) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
            if ((dirtyFlags & 0x281L) != 0) {
                    // read info != null
                    boolean infoJavaLangObjectNull_2 = false;
                    // read info.time
                    java.lang.String infoTime1 = null;
                    // read info
                    jp.co.milarix.backup.entity.RestoreProgressInfo infoJavaLangObjectNullInfo_2 = null;

                    infoJavaLangObjectNull_2 = (info) != (null);
                    if (infoJavaLangObjectNull_2) {


                        infoJavaLangObjectNullInfo_2 = info;

                        infoTime1 = infoJavaLangObjectNullInfo_2.getTime();
                    }

                    infoTime = infoTime1;
            }
            // A null info object yields 0; for example, a percentage of 42 gives the text "42" and
            // a progress of 42.
            if ((dirtyFlags & 0x205L) != 0) {
                    // read info.percentage
                    int infoPercentage1 = 0;
                    // read info
                    jp.co.milarix.backup.entity.RestoreProgressInfo infoJavaLangObjectNullInfo_3 = null;

                    if(info != null) {
                        // read info
                        infoJavaLangObjectNullInfo_3 = info;

                        infoPercentage1 = infoJavaLangObjectNullInfo_3.getPercentage();
                    }

                    infoPercentage = infoPercentage1;

                    // The text is the bare digits of the int, with nothing added.
                    infoPercentageJavaLangStringInt = java.lang.String.valueOf(infoPercentage);
            }
            if ((dirtyFlags & 0x221L) != 0) {
                    // read info != null
                    boolean infoJavaLangObjectNull_3 = false;
                    // read info.result
                    java.lang.String infoResult1 = null;
                    // read info
                    jp.co.milarix.backup.entity.RestoreProgressInfo infoJavaLangObjectNullInfo_4 = null;

                    infoJavaLangObjectNull_3 = (info) != (null);
                    if (infoJavaLangObjectNull_3) {


                        infoJavaLangObjectNullInfo_4 = info;

                        infoResult1 = infoJavaLangObjectNullInfo_4.getResult();
                    }

                    infoResult = infoResult1;
            }
            if ((dirtyFlags & 0x209L) != 0) {
                    // read info != null
                    boolean infoJavaLangObjectNull_4 = false;
                    // read info.fileName
                    java.lang.String infoFileName1 = null;
                    // read info
                    jp.co.milarix.backup.entity.RestoreProgressInfo infoJavaLangObjectNullInfo_5 = null;

                    infoJavaLangObjectNull_4 = (info) != (null);
                    if (infoJavaLangObjectNull_4) {


                        infoJavaLangObjectNullInfo_5 = info;

                        infoFileName1 = infoJavaLangObjectNullInfo_5.getFileName();
                    }

                    infoFileName = infoFileName1;
            }
            if ((dirtyFlags & 0x211L) != 0) {
                    // read info != null
                    boolean infoJavaLangObjectNull_5 = false;
                    // read info.processStatus
                    java.lang.String infoProcessStatus1 = null;
                    // read info
                    jp.co.milarix.backup.entity.RestoreProgressInfo infoJavaLangObjectNullInfo_6 = null;

                    infoJavaLangObjectNull_5 = (info) != (null);
                    if (infoJavaLangObjectNull_5) {


                        infoJavaLangObjectNullInfo_6 = info;

                        infoProcessStatus1 = infoJavaLangObjectNullInfo_6.getProcessStatus();
                    }

                    infoProcessStatus = infoProcessStatus1;
            }
        }
        // Only on a full invalidation, because mCallback210 never changes after construction.
        if ((dirtyFlags & 0x200L) != 0) {

            this.cancel.setOnClickListener(mCallback210);
        }
        if ((dirtyFlags & 0x211L) != 0) {

            // The view named fileCount shows the processStatus string.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.fileCount, infoProcessStatus);
        }
        if ((dirtyFlags & 0x209L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.fileName, infoFileName);
        }
        if ((dirtyFlags & 0x241L) != 0) {

            this.layTime.setVisibility(infoVisibleTimeViewVISIBLEViewINVISIBLE);
        }
        if ((dirtyFlags & 0x205L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.percentage, infoPercentageJavaLangStringInt);
            // The progress bar receives the same int as the percentage text, so the two stay in
            // step.
            this.progress.setProgress(infoPercentage);
        }
        if ((dirtyFlags & 0x281L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.time, infoTime);
        }
        if ((dirtyFlags & 0x221L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.txtResult, infoResult);
        }
        if ((dirtyFlags & 0x301L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.txtTimeUnit, infoTimeUnit);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // activity
        jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataProgressActivity activity = mActivity;
        // activity != null
        boolean activityJavaLangObjectNull = false;



        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {


            activity.onClickCancel();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
