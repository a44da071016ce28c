/*
 * Wires a dialog layout's rows and buttons to click handlers on a WifiSettingDialogActivity. The
 * constructor maps the inflated view tree into a 15-slot array, passes the check boxes and rows to
 * the superclass, creates eight OnClickListener objects that each carry a source id, and calls
 * invalidateAll. The first executeBindings then attaches those listeners. A click comes back
 * through _internalCallbackOnClick, which switches on the source id and calls the matching
 * activity method when an activity is set. The shared state is mDirtyFlags, guarded by
 * synchronized(this): bit 0x1 marks a new activity and bit 0x2 a full rebind.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.generated.callback.OnClickListener;
import jp.co.milarix.backup.ui.dialog.WifiSettingDialogActivity;

public class WifiSettingDialogActivityBindingImpl extends WifiSettingDialogActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    /**
     * Null means the layout has no included sub-layouts for mapBindings to resolve.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps view ids to slots in the bindings array; the six check boxes, found only by id,
        // take slots 9 to 14 after the tagged views in slots 0 to 8.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.chk_enable_upload_only_wifi, 9);
        sViewsWithIds.put(R.id.chk_enable_upload_even_if_is_not_wifi, 10);
        sViewsWithIds.put(R.id.chk_enable_upload_only_charging, 11);
        sViewsWithIds.put(R.id.chk_enable_upload_even_if_is_not_charging, 12);
        sViewsWithIds.put(R.id.chk_enable_upload_also_roaming, 13);
        sViewsWithIds.put(R.id.chk_enable_upload_only_not_roaming, 14);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    /**
     * Slot 7 gets the listener that calls onClickSetting, and slot 8 the one that calls
     * onClickBack.
     */
    private final android.widget.Button mboundView7;
    private final android.widget.Button mboundView8;
    // listeners
    private final View.OnClickListener mCallback205;
    private final View.OnClickListener mCallback206;
    private final View.OnClickListener mCallback203;
    private final View.OnClickListener mCallback204;
    private final View.OnClickListener mCallback201;
    private final View.OnClickListener mCallback202;
    private final View.OnClickListener mCallback199;
    private final View.OnClickListener mCallback200;

    public WifiSettingDialogActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 15 slots cover indexes 0 to 14, the highest being the id-mapped check box at 14.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private WifiSettingDialogActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must follow the superclass parameter order. The 0 means no observable fields
        // are tracked, which matches onFieldChange returning false.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[13]
            , (android.widget.CheckBox) bindings[12]
            , (android.widget.CheckBox) bindings[10]
            , (android.widget.CheckBox) bindings[11]
            , (android.widget.CheckBox) bindings[14]
            , (android.widget.CheckBox) bindings[9]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the layout-processing tag once mapBindings has located the view.
        this.mboundView0.setTag(null);
        this.mboundView7 = (android.widget.Button) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.Button) bindings[8];
        this.mboundView8.setTag(null);
        this.rowEnableUploadAlsoRoaming.setTag(null);
        this.rowEnableUploadEvenIfIsNotCharging.setTag(null);
        this.rowEnableUploadEvenIfIsNotWifi.setTag(null);
        this.rowEnableUploadOnlyCharging.setTag(null);
        this.rowEnableUploadOnlyNotRoaming.setTag(null);
        this.rowEnableUploadOnlyWifi.setTag(null);
        // Stores this binding on the root view so it can be found from that view later.
        setRootTag(root);
        // listeners
        mCallback205 = new OnClickListener(this, 7);
        mCallback206 = new OnClickListener(this, 8);
        mCallback203 = new OnClickListener(this, 5);
        mCallback204 = new OnClickListener(this, 6);
        mCallback201 = new OnClickListener(this, 3);
        mCallback202 = new OnClickListener(this, 4);
        mCallback199 = new OnClickListener(this, 1);
        mCallback200 = new OnClickListener(this, 2);
        // Sets bit 0x2 so the first executeBindings attaches all the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing replaces a pending 0x1 bit. The listener attachment
                // only checks 0x2.
                mDirtyFlags = 0x2L;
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
        // Id 2 is the activity variable, the same id passed to notifyPropertyChanged. Any other id
        // returns false to tell the caller the variable was not handled, and a non-activity object
        // fails the cast.
        if (2 == variableId) {
            setActivity((WifiSettingDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(WifiSettingDialogActivity Activity) {
        // The field is written outside the lock. Clicks read mActivity when they happen, so a new
        // activity takes effect for clicks without a rebind.
        this.mActivity = Activity;
        synchronized(this) {
            // Bit 0x1 records the change, but executeBindings does no work for 0x1 alone, because
            // the listeners do not depend on the activity.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so nothing is reported as changed.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so changes made during this pass
            // set fresh bits for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // activity
        WifiSettingDialogActivity activity = mActivity;

        // For example, after the constructor dirtyFlags is 0x2 and the listeners are attached.
        // After setActivity alone it is 0x1, and this block is skipped.
        if ((dirtyFlags & 0x2L) != 0) {

            this.mboundView7.setOnClickListener(mCallback205);
            this.mboundView8.setOnClickListener(mCallback206);
            // Mapping of source ids: OnlyWifi row 1, EvenIfIsNotWifi 2, OnlyCharging 3,
            // EvenIfIsNotCharging 4, AlsoRoaming 5, OnlyNotRoaming 6.
            this.rowEnableUploadAlsoRoaming.setOnClickListener(mCallback203);
            this.rowEnableUploadEvenIfIsNotCharging.setOnClickListener(mCallback202);
            this.rowEnableUploadEvenIfIsNotWifi.setOnClickListener(mCallback200);
            this.rowEnableUploadOnlyCharging.setOnClickListener(mCallback201);
            this.rowEnableUploadOnlyNotRoaming.setOnClickListener(mCallback204);
            this.rowEnableUploadOnlyWifi.setOnClickListener(mCallback199);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // activity != null
        boolean activityJavaLangObjectNull = false;
        // activity
        WifiSettingDialogActivity activity = mActivity;



        // An id outside 1 to 8 matches no case and the click does nothing.
        switch(sourceId) {
            case 1: {
                // activity.onClickOnlyWifi()
                activityJavaLangObjectNull = (activity) != (null);
                // With no activity set the click is dropped, which also covers clicks that arrive
                // before setActivity.
                if (activityJavaLangObjectNull) {

                    activity.onClickOnlyWifi();
                }
                break;
            }
            case 2: {
                // activity.onClickEvenIfIsNotWifi()
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onClickEvenIfIsNotWifi();
                }
                break;
            }
            case 3: {
                // activity.onClickOnlyCharging()
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onClickOnlyCharging();
                }
                break;
            }
            case 4: {
                // activity.onClickEvenIfIsNotCharging()
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onClickEvenIfIsNotCharging();
                }
                break;
            }
            case 5: {
                // activity.onClickAlsoRoaming()
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onClickAlsoRoaming();
                }
                break;
            }
            case 6: {
                // activity.onClickOnlyNotRoaming()
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onClickOnlyNotRoaming();
                }
                break;
            }
            case 7: {
                // activity.onClickSetting()
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    // Source id 7 comes from the mboundView7 button.
                    activity.onClickSetting();
                }
                break;
            }
            case 8: {
                // activity.onClickBack()
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    // Source id 8 comes from the mboundView8 button.
                    activity.onClickBack();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
    flag mapping end*/
}
