/*
 * Binds the interval-time settings dialog layout: it holds the views found in the inflated layout,
 * sends clicks on eight of them to methods of the activity variable, and shows or hides
 * llAutoUpload depending on whether the autoUpload variable is null. Setters record a bit in
 * mDirtyFlags and request a rebind. executeBindings later takes and clears those bits and applies
 * only the view updates they cover. Click listeners are attached on the full-rebind bit that
 * invalidateAll sets, and each click reads the current activity when it happens, so setActivity
 * needs no view update.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.milarix.backup.R;

/**
 * Implementing Listener lets each OnClickListener built below call back into
 * _internalCallbackOnClick with its own source id.
 */
public class IntervalTimeSettingDialogActivityBindingImpl extends IntervalTimeSettingDialogActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to their slots (10 to 18) in the bindings array that mapBindings fills;
        // these views are only handed to the base class and executeBindings never touches them.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.chk_daily, 10);
        sViewsWithIds.put(R.id.txt_label_weekly, 11);
        sViewsWithIds.put(R.id.chk_weekly, 12);
        sViewsWithIds.put(R.id.txt_label_monthly, 13);
        sViewsWithIds.put(R.id.chk_monthly, 14);
        sViewsWithIds.put(R.id.row_time_of_day, 15);
        sViewsWithIds.put(R.id.chk_auto_upload, 16);
        sViewsWithIds.put(R.id.row_auto_upload_target, 17);
        sViewsWithIds.put(R.id.txt_auto_upload_target, 18);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * mboundView7, 8 and 9 have no field in the base class; they are kept here only so
     * executeBindings can attach click callbacks 6, 7 and 8 to them.
     */
    @Nullable
    private final android.widget.LinearLayout mboundView7;
    @Nullable
    private final android.widget.Button mboundView8;
    @Nullable
    private final android.widget.Button mboundView9;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback87;
    @Nullable
    private final android.view.View.OnClickListener mCallback86;
    @Nullable
    private final android.view.View.OnClickListener mCallback84;
    @Nullable
    private final android.view.View.OnClickListener mCallback82;
    @Nullable
    private final android.view.View.OnClickListener mCallback80;
    @Nullable
    private final android.view.View.OnClickListener mCallback85;
    @Nullable
    private final android.view.View.OnClickListener mCallback83;
    @Nullable
    private final android.view.View.OnClickListener mCallback81;
    // dirty flags
    private long mDirtyFlags = 0xffffffffffffffffL;

    public IntervalTimeSettingDialogActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 19-slot array from root, and the private constructor pulls each view
        // out by slot index, so the indices must agree with sViewsWithIds and the layout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private IntervalTimeSettingDialogActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[16]
            , (android.widget.CheckBox) bindings[10]
            , (android.widget.CheckBox) bindings[14]
            , (android.widget.CheckBox) bindings[12]
            , (android.widget.EditText) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[11]
            );
        // Tags on the bound views are cleared once mapping is done, and setRootTag lets the root
        // view be mapped back to this binding.
        this.editTimeOfDay.setTag(null);
        this.llAutoUpload.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView7 = (android.widget.LinearLayout) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.Button) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.Button) bindings[9];
        this.mboundView9.setTag(null);
        this.rowAutoUpload.setTag(null);
        this.rowDaily.setTag(null);
        this.rowMonthly.setTag(null);
        this.rowWeekly.setTag(null);
        setRootTag(root);
        // listeners
        mCallback87 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 8);
        mCallback86 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 7);
        mCallback84 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 5);
        mCallback82 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        mCallback80 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback85 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 6);
        mCallback83 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        mCallback81 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        // Schedules the first full pass, which attaches every listener and sets llAutoUpload
        // visibility.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces rather than ORs the flags with the full-rebind bit 0x4; since 0x4 is in
                // both masks tested in executeBindings, the next pass redoes listener wiring and
                // the visibility update.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the all-ones starting value, means executeBindings still has
            // work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 7 and 2 select autoUpload and activity; a value of the wrong type throws
        // ClassCastException, and any other id returns false with nothing changed.
        if (7 == variableId) {
            setAutoUpload((java.lang.Boolean) variable);
        }
        else if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.dialog.IntervalTimeSettingDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAutoUpload(@Nullable java.lang.Boolean AutoUpload) {
        this.mAutoUpload = AutoUpload;
        synchronized(this) {
            // Bit 0x1 makes the next executeBindings recompute llAutoUpload visibility.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setActivity(@Nullable jp.co.milarix.backup.ui.dialog.IntervalTimeSettingDialogActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // executeBindings never tests bit 0x2, so this rebind changes no view; clicks still
            // see the new activity because _internalCallbackOnClick reads mActivity on each click.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (local field count 0), so there is never a field
        // change to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying then clearing under the lock means a setter called during the view updates below
        // marks a new pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean autoUpload = mAutoUpload;
        jp.co.milarix.backup.ui.dialog.IntervalTimeSettingDialogActivity activity = mActivity;
        int autoUploadViewVISIBLEViewGONE = 0;
        boolean autoUploadJavaLangObjectNull = false;

        // Mask 0x5 matches an autoUpload change or a full rebind. Only null gives GONE:
        // setAutoUpload(false) sets 0x1, 0x1 & 0x5 is non-zero, and false != null, so llAutoUpload
        // is VISIBLE.
        if ((dirtyFlags & 0x5L) != 0) {
                // read autoUpload != null
            autoUploadJavaLangObjectNull = (autoUpload) != (null);
            if((dirtyFlags & 0x5L) != 0) {
                if(autoUploadJavaLangObjectNull) {
                        // Bits 0x10 and 0x8 record which branch was taken in the local copy only;
                        // nothing later reads them.
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            //  read autoUpload != null ? View.VISIBLE : View.GONE
            autoUploadViewVISIBLEViewGONE = ((autoUploadJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Listeners depend on no variable, so they are attached only on a full rebind and
        // setActivity does not re-attach them.
        if ((dirtyFlags & 0x4L) != 0) {
            this.editTimeOfDay.setOnClickListener(mCallback83);
            this.mboundView7.setOnClickListener(mCallback85);
            this.mboundView8.setOnClickListener(mCallback86);
            this.mboundView9.setOnClickListener(mCallback87);
            this.rowAutoUpload.setOnClickListener(mCallback84);
            this.rowDaily.setOnClickListener(mCallback80);
            this.rowMonthly.setOnClickListener(mCallback82);
            this.rowWeekly.setOnClickListener(mCallback81);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.llAutoUpload.setVisibility(autoUploadViewVISIBLEViewGONE);
        }
    }

    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // activity
        jp.co.milarix.backup.ui.dialog.IntervalTimeSettingDialogActivity activity = mActivity;
        // activity != null
        boolean activityJavaLangObjectNull = false;



        // With no activity set, every click does nothing. Source ids map as follows: 1 daily row,
        // 2 weekly row, 3 monthly row, 4 editTimeOfDay, 5 rowAutoUpload, 6 mboundView7 to the
        // auto-upload target handler, 7 mboundView8 to onClickSetting, 8 mboundView9 to
        // onClickBack.
        switch(sourceId) {
            case 1: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onClickDailyRow();
                }
                break;
            }
            case 8: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onClickBack();
                }
                break;
            }
            case 5: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onClickAutoUploadRow();
                }
                break;
            }
            case 6: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onClickAutoUploadTargetRow();
                }
                break;
            }
            case 3: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onClickMonthlyRow();
                }
                break;
            }
            case 7: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onClickSetting();
                }
                break;
            }
            case 4: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onClickTimeOfDay();
                }
                break;
            }
            case 2: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onClickWeeklyRow();
                }
                break;
            }
        }
    }

    /* flag mapping
        flag 0 (0x1L): autoUpload
        flag 1 (0x2L): activity
        flag 2 (0x4L): null
        flag 3 (0x8L): autoUpload != null ? View.VISIBLE : View.GONE
        flag 4 (0x10L): autoUpload != null ? View.VISIBLE : View.GONE
    flag mapping end*/
}
