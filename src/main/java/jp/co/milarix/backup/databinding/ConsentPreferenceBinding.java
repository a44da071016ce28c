/*
 * Binds a consent screen layout to a ConsentPreferenceActivity: tapping the agreement text calls
 * openAgreement() and tapping the consent text calls toggleConsent(). The two text views are found
 * through binding tags. The checkbox is found through its resource id and exposed as the public
 * checkApply with no listener, so the activity reads or changes it directly. setActivity only
 * stores the target, and the click dispatcher looks it up at click time.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import jp.co.milarix.backup.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.preference.ConsentPreferenceActivity;

public class ConsentPreferenceBinding extends ViewDataBinding implements OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slot 3 for chk_apply has to stay below the size 4 given to mapBindings.
        sViewsWithIds.put(R.id.chk_apply, 3);
    }
    // views
    public final CheckBox checkApply;
    private final LinearLayout rootLayout;
    private final TextView tvAgreement;
    private final TextView tvConsentApply;
    // variables
    private ConsentPreferenceActivity activity;
    private final android.view.View.OnClickListener tvAgreementListener;
    private final android.view.View.OnClickListener tvConsentApplyListener;
    // values
    private long dirtyFlags = -1;

    public ConsentPreferenceBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        // This view is found by id rather than by tag, so, unlike the views below, its tag is not
        // cleared.
        this.checkApply = (CheckBox) bindings[3];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvAgreement = (TextView) bindings[1];
        this.tvAgreement.setTag(null);
        this.tvConsentApply = (TextView) bindings[2];
        this.tvConsentApply.setTag(null);
        setRootTag(root);
        // listeners
        tvAgreementListener = new OnClickListener(this, 1);
        tvConsentApplyListener = new OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setActivity(ConsentPreferenceActivity Activity) {
        this.activity = Activity;
        synchronized (this) {
            // Bit 0x1 is recorded, but executeBindings reacts only to 0x2, so the existing
            // listeners pick up a new activity without any rebinding.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and reset happen together under the lock, so a flag set during this pass
            // survives for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ConsentPreferenceActivity activity = this.activity;

        if ((dirtyFlags & 0x2L) != 0) {
            this.tvAgreement.setOnClickListener(tvAgreementListener);
            this.tvConsentApply.setOnClickListener(tvConsentApplyListener);
        }
    }

    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View view) {
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                // activity
                ConsentPreferenceActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.openAgreement();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // activity
                ConsentPreferenceActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                // The null check runs on a local copy, so the call cannot see a field cleared by
                // another thread; with no activity yet, the tap does nothing.
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.toggleConsent();
                }
                break;
            }
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): invalidate all
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 2 is known, the same id notifyPropertyChanged reports. Any other id returns
        // false and leaves state untouched, and a value of the wrong type throws
        // ClassCastException.
        if (2 == variableId) {
            setActivity((ConsentPreferenceActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
