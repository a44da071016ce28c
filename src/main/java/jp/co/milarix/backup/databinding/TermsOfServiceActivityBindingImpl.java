/*
 * Connects the terms of service layout to a TermsOfServiceActivity: one click listener goes on the
 * accept button, and the KPI agreement checkbox is set from the activity's isKpiCheckState.
 * mDirtyFlags, guarded by synchronizing on this, records what changed: invalidateAll sets 0x2,
 * setActivity sets 0x1, and executeBindings takes and clears them. It then updates only the parts
 * whose bits are set. The checkbox reflects kpiCheckState only as of the last rebind, because the
 * value is read at bind time rather than observed.
 */
package jp.co.milarix.backup.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.milarix.backup.R;

public class TermsOfServiceActivityBindingImpl extends TermsOfServiceActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // These three views are found by id, in slots 3 to 5; slots 1 and 2 hold the tagged KPI
        // checkbox and accept button.
        sViewsWithIds.put(R.id.chk_agree_terms_of_service, 3);
        sViewsWithIds.put(R.id.txt_agree_terms_of_service, 4);
        sViewsWithIds.put(R.id.txt_agree_kpi, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallbackAccept;

    public TermsOfServiceActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root, the KPI checkbox, the accept button, the terms checkbox and the two
        // texts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private TermsOfServiceActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order, not slot order; for example, txtAgreeKpi
        // is slot 5 and txtAgreeTermsOfService is slot 4.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (android.widget.CheckBox) bindings[1]
            , (android.widget.CheckBox) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            );
        // Only the tagged views get their tags cleared; the views found by id keep theirs.
        this.btnAccept.setTag(null);
        this.chkAgreeKpi.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallbackAccept = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the activity variable id; any other id returns false, and a value of another type
        // fails the cast.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.TermsOfServiceActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable jp.co.milarix.backup.ui.activities.TermsOfServiceActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // activity.kpiCheckState
        boolean activityKpiCheckState = false;
        // activity
        jp.co.milarix.backup.ui.activities.TermsOfServiceActivity Activity = mActivity;

        // The 0x3 mask covers both bits, so the checkbox is refreshed after setActivity (0x1) or a
        // full invalidate (0x2). With a null activity, activityKpiCheckState stays false and the
        // box is set unchecked.
        if ((dirtyFlags & 0x3L) != 0) {



                if (Activity != null) {
                    // read activity.kpiCheckState
                    activityKpiCheckState = Activity.isKpiCheckState();
                }
        }
        // Only a full invalidate attaches the listener. For example, flags of 0x1 from setActivity
        // give 0x1 & 0x2 = 0, so this is skipped while the checkbox block still runs.
        if ((dirtyFlags & 0x2L) != 0) {

            this.btnAccept.setOnClickListener(mCallbackAccept);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // One-way: this only sets the checked state, and toggling the box writes nothing back
            // to the activity here.
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.chkAgreeKpi, activityKpiCheckState);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // activity
        jp.co.milarix.backup.ui.activities.TermsOfServiceActivity Activity = mActivity;


        // Activity != null
        boolean Activity_JavaLangObjectNull = false;
        // Activity != null
        Activity_JavaLangObjectNull = (Activity) != (null);
        // A click with no activity set is ignored.
        if (Activity_JavaLangObjectNull) {


            Activity.onClickAccept();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
        flag mapping end*/
}
