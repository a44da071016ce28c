/*
 * Binds the restore result screen to a RestoreResultActivity. It reads activity.isSuccess() to
 * show either the success or the failure layout, pick the matching image and message, and send
 * four click listeners back to the activity. setActivity and invalidateAll record work in
 * mDirtyFlags and request a rebind. executeBindings takes and clears those flags under the lock,
 * then updates only the views whose bits are set. Clicks arrive in _internalCallbackOnClick with
 * the id of the listener that fired, and reach the activity only while one is set.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;

public class RestoreResultActivityBindingImpl extends RestoreResultActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the layout ids of views that have an id but no binding expression to slots 9 to 12 of
     * the 13-slot bindings array built in the public constructor.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.layout_result_detail, 9);
        sViewsWithIds.put(R.id.table_result_detail, 10);
        sViewsWithIds.put(R.id.layout_app_install, 11);
        sViewsWithIds.put(R.id.txt_error_message, 12);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    /**
     * mboundView1 receives the result image and mboundView2 the result message; mboundView5 and
     * mboundView8 are the buttons wired to listener ids 2 and 4.
     */
    private final android.widget.ImageView mboundView1;
    private final android.widget.TextView mboundView2;
    private final android.widget.Button mboundView5;
    private final android.widget.Button mboundView8;
    // listeners
    private final android.view.View.OnClickListener mCallback182;
    /**
     * Each listener holds this binding and an id; ids 1 to 4 are the case labels of
     * _internalCallbackOnClick, so the id decides which activity method a click reaches.
     */
    private final android.view.View.OnClickListener mCallback180;
    private final android.view.View.OnClickListener mCallback179;
    private final android.view.View.OnClickListener mCallback181;

    public RestoreResultActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 13 is the number of view slots, indexes 0 to 12, that the private constructor reads from
        // the bindings array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private RestoreResultActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[6]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TableLayout) bindings[10]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[4]
            );
        // Each bound view's tag is cleared after mapping, and setRootTag then ties the root view
        // back to this binding.
        this.btnTop.setTag(null);
        this.layoutFailed.setTag(null);
        this.layoutSuccess.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView5 = (android.widget.Button) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView8 = (android.widget.Button) bindings[8];
        this.mboundView8.setTag(null);
        this.txtResultDetail.setTag(null);
        setRootTag(root);
        // listeners
        mCallback182 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        mCallback180 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        mCallback179 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback181 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        // Sets the starting dirty state so the first executeBindings both attaches the listeners
        // and evaluates isSuccess.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means a full rebind; it is assigned, not OR-ed, so it replaces the
                // all-ones start value, and both the 0x3 and 0x2 masks in executeBindings match
                // it.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as a pending binding, including the all-ones value held before
            // the constructor calls invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Variable id 2 is the only one this layout accepts; any other id leaves the binding
        // unchanged and returns false so the caller knows it was ignored.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.RestoreResultActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(jp.co.milarix.backup.ui.activities.RestoreResultActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Bit 0x1 marks the activity as changed, which recomputes the success-dependent views
            // but does not rewire the click listeners.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing in one locked step means a setActivity or invalidateAll that
            // runs during binding sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isSuccess = false;
        int androidDatabindingViewDataBindingSafeUnboxActivityIsSuccessViewVISIBLEViewGONE = 0;
        int androidDatabindingViewDataBindingSafeUnboxActivityIsSuccessViewGONEViewVISIBLE = 0;
        android.graphics.drawable.Drawable AndroidAppResourcesGetDrawableMboundView1ContextActivityIsSuccessDrawableRestoreSuccessImgDrawableRestoreFailureImg = null;
        jp.co.milarix.backup.ui.activities.RestoreResultActivity activity = mActivity;
        java.lang.String activityIsSuccessResourcesGetStringMboundView2ResourcesGetStringActivityIsSuccessStringMessageRestoreDataCompletedSuccessStringMessageRestoreDataCompletedFailure = null;

        if ((dirtyFlags & 0x3L) != 0) {


            // With no activity, isSuccess stays false, so the failure layout, failure image and
            // failure message are shown.
            if (activity != null) {
                // read activity.isSuccess()
                isSuccess = activity.isSuccess();
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(isSuccess) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                }
            }
            // success layout is shown on success, failure layout otherwise
            androidDatabindingViewDataBindingSafeUnboxActivityIsSuccessViewVISIBLEViewGONE = ((isSuccess)? (android.view.View.VISIBLE) : (android.view.View.GONE));
            androidDatabindingViewDataBindingSafeUnboxActivityIsSuccessViewGONEViewVISIBLE = ((isSuccess) ? android.view.View.GONE : android.view.View.VISIBLE);
            // AppCompatResources loads the drawable through mboundView1's context, and the message
            // string comes from mboundView2's resources.
            AndroidAppResourcesGetDrawableMboundView1ContextActivityIsSuccessDrawableRestoreSuccessImgDrawableRestoreFailureImg = (isSuccess) ? android.support.v7.content.res.AppCompatResources.getDrawable(mboundView1.getContext(), R.drawable.restore_success_img) : android.support.v7.content.res.AppCompatResources.getDrawable(mboundView1.getContext(), R.drawable.restore_failure_img);
            activityIsSuccessResourcesGetStringMboundView2ResourcesGetStringActivityIsSuccessStringMessageRestoreDataCompletedSuccessStringMessageRestoreDataCompletedFailure = (isSuccess) ? mboundView2.getResources().getString(R.string.message_restore_data_completed_success) : mboundView2.getResources().getString(R.string.message_restore_data_completed_failure);
        }
        // Listeners are set only on a full rebind (0x2) because they never change; they read
        // mActivity when clicked, so a later setActivity needs no rewiring.
        if ((dirtyFlags & 0x2L) != 0) {

            this.btnTop.setOnClickListener(mCallback181);
            this.mboundView5.setOnClickListener(mCallback180);
            this.mboundView8.setOnClickListener(mCallback182);
            this.txtResultDetail.setOnClickListener(mCallback179);
        }
        // Views are written only after every value is computed, and only when bit 0x1 or 0x2 was
        // set.
        if ((dirtyFlags & 0x3L) != 0) {

            this.layoutFailed.setVisibility(androidDatabindingViewDataBindingSafeUnboxActivityIsSuccessViewGONEViewVISIBLE);
            this.layoutSuccess.setVisibility(androidDatabindingViewDataBindingSafeUnboxActivityIsSuccessViewVISIBLEViewGONE);
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView1, AndroidAppResourcesGetDrawableMboundView1ContextActivityIsSuccessDrawableRestoreSuccessImgDrawableRestoreFailureImg);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, activityIsSuccessResourcesGetStringMboundView2ResourcesGetStringActivityIsSuccessStringMessageRestoreDataCompletedSuccessStringMessageRestoreDataCompletedFailure);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // activity != null
        boolean activityJavaLangObjectNull = false;
        // activity
        jp.co.milarix.backup.ui.activities.RestoreResultActivity activity = mActivity;



        // mActivity is read once into a local before the switch, and a click while no activity is
        // set does nothing.
        switch(sourceId) {
            case 1: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                // activity.onClickDetail()
                if (activityJavaLangObjectNull) {
                    activity.onClickDetail();
                }
                break;
            }
            case 2: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                // activity.onClickRestoreApk()
                if (activityJavaLangObjectNull) {
                    activity.onClickRestoreApk();
                }
                break;
            }
            // Ids 3 and 4, from btnTop and mboundView8, both call onClickTop, so both buttons
            // trigger the same action.
            case 4: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                // activity.onClickTop()
                if (activityJavaLangObjectNull) {
                    activity.onClickTop();
                }
                break;
            }
            case 3: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                // activity.onClickTop()
                if (activityJavaLangObjectNull) {
                    activity.onClickTop();
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound in this layout, so a field change never marks the binding
        // dirty.
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
