/*
 * Connects the terms-of-service layout's views to fields, sends the agree button's click to the
 * activity and sets the checkAgreeKpi box from the activity's isAgreementRequired value. The
 * constructor maps six views, creates one listener and calls invalidateAll; the first
 * executeBindings pass then attaches the listener and sets the box. A later setActivity marks bit
 * 0x1, which repeats the read and the checkbox update without attaching the listener again. The
 * value is read only during a binding pass, so a change inside the activity appears only after
 * setActivity or invalidateAll.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.TermsOfServiceActivity;

public class TermsOfServiceBinding extends android.databinding.ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The terms checkbox and both texts are matched by id at 3 to 5. The root, the KPI
        // checkbox and the agree button take 0 to 2 and have their tags cleared below.
        sViewsWithIds.put(R.id.chk_agree_terms_of_service, 3);
        sViewsWithIds.put(R.id.txt_agree_terms_of_service, 4);
        sViewsWithIds.put(R.id.txt_agree_kpi, 5);
    }
    // views
    private final android.widget.LinearLayout rootLayout;
    public final android.widget.Button buttonAgree;
    public final android.widget.CheckBox checkAgreeKpi;
    public final android.widget.CheckBox checkAgreeTerms;
    public final android.widget.TextView textAgreeKpi;
    public final android.widget.TextView textAgreeTerms;
    // variables
    private TermsOfServiceActivity activity;
    // runtime
    private final android.view.View.OnClickListener onClickListener;
    // dirty flags: 0x1 activity set, 0x2 full rebind requested
    private long dirtyFlags = -1L;

    public TermsOfServiceBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = android.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.buttonAgree = (android.widget.Button) bindings[2];
        this.buttonAgree.setTag(null);
        this.checkAgreeKpi = (android.widget.CheckBox) bindings[1];
        this.checkAgreeKpi.setTag(null);
        // This binding never changes checkAgreeTerms; only checkAgreeKpi receives a bound value.
        this.checkAgreeTerms = (android.widget.CheckBox) bindings[3];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.textAgreeKpi = (android.widget.TextView) bindings[5];
        this.textAgreeTerms = (android.widget.TextView) bindings[4];
        setRootTag(root);
        onClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setActivity(TermsOfServiceActivity activity) {
        this.activity = activity;
        synchronized(this) {
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Defaults to false, so with no activity set the KPI box is unchecked on every pass that
        // reaches it.
        boolean activityAgreementRequired = false;
        jp.co.milarix.backup.ui.activities.TermsOfServiceActivity activity = this.activity;

        // Mask 0x3 matches either flag. For example, after setActivity the flags are 0x1: 0x1 &
        // 0x3 is nonzero, so the box is refreshed, while 0x1 & 0x2 is zero, so the listener is not
        // attached again.
        if ((dirtyFlags & 0x3L) != 0) {
                if (activity != null) {
                    // read activity.agreementRequired
                    activityAgreementRequired = activity.isAgreementRequired();
                }
        }
        if ((dirtyFlags & 0x2L) != 0) {
                this.buttonAgree.setOnClickListener(onClickListener);
        }
        if ((dirtyFlags & 0x3L) != 0) {
                // The library adapter calls setChecked only when the state differs, so an
                // unchanged value fires no checked-change callback.
                android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkAgreeKpi, activityAgreementRequired);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View view) {
        jp.co.milarix.backup.ui.activities.TermsOfServiceActivity activity = this.activity;
        // activity != null
        boolean hasActivity = false;

        // sourceId is not checked. The only listener has id 1, so every click here goes to
        // onAgreeClicked, provided an activity is set.
        hasActivity = (activity) != (null);
        if (hasActivity) {
            activity.onAgreeClicked();
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields are registered, so there is nothing to report.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // A matching id goes through setActivity, which marks 0x1 and so refreshes the KPI box on
        // the next pass.
        if (2 == variableId) {
            setActivity((TermsOfServiceActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
