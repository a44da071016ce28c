/*
 * Binds a preference screen with two clickable texts to a DetailPreferenceActivity: the first
 * text, in slot 1, calls openConsentPage() and the second, in slot 2, calls openBackupPage(). The
 * constructor finds the three tagged views, creates listeners whose source ids match those slots,
 * and triggers the first binding pass that attaches them. The activity is read at click time, so
 * it can be set or replaced without rebinding.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import jp.co.milarix.backup.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.ui.preference.DetailPreferenceActivity;

public class DetailPreferenceBinding extends ViewDataBinding implements OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final TextView firstText;
    private final LinearLayout rootLayout;
    private final TextView secondText;
    // variables
    private DetailPreferenceActivity activity;
    private final android.view.View.OnClickListener openBackupPageListener;
    private final android.view.View.OnClickListener openConsentPageListener;
    // values
    private long dirtyFlags = -1;

    public DetailPreferenceBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // No id table is given, so all three views are found by tag, in slots 0 to 2.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.firstText = (TextView) bindings[1];
        this.firstText.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.secondText = (TextView) bindings[2];
        this.secondText.setTag(null);
        setRootTag(root);
        // listeners
        openBackupPageListener = new OnClickListener(this, 2);
        openConsentPageListener = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces all flags with 0x2, dropping any pending 0x1, which executeBindings would
            // ignore anyway.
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

    public void setActivity(DetailPreferenceActivity Activity) {
        this.activity = Activity;
        synchronized (this) {
            // 0x1 is never tested in executeBindings; the listeners use the new activity on the
            // next click.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With 0 observed fields passed to super, there is nothing to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The copy-and-clear inside one lock keeps a bit raised during the pass for the next
            // pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        DetailPreferenceActivity activity = this.activity;

        if ((dirtyFlags & 0x2L) != 0) {
            this.firstText.setOnClickListener(openConsentPageListener);
            this.secondText.setOnClickListener(openBackupPageListener);
        }
    }

    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View view) {
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                // activity
                DetailPreferenceActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                // Tested on a local copy, so a concurrent setActivity(null) cannot strike between
                // the check and the call; with no activity, the click does nothing.
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.openConsentPage();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // activity
                DetailPreferenceActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.openBackupPage();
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
        // Only id 2 is accepted, as passed to notifyPropertyChanged. Other ids return false, and a
        // value of the wrong type throws ClassCastException.
        if (2 == variableId) {
            setActivity((DetailPreferenceActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
