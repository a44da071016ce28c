/*
 * Implements the preference screen binding by capturing the root LinearLayout and two TextViews,
 * then giving each TextView a click listener whose id routes the click back into
 * _internalCallbackOnClick. The handlers read mActivity when the click happens and forward it to
 * onClickConsentPref or onClickBackupPref, so changing the activity needs no view update.
 * mDirtyFlags records pending work under the instance lock: setActivity sets bit 0x1 and
 * invalidateAll sets bit 0x2. executeBindings attaches the listeners only when bit 0x2 is set.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

public class DetailPreferenceActivityBindingImpl extends DetailPreferenceActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback38;
    @Nullable
    private final android.view.View.OnClickListener mCallback39;

    public DetailPreferenceActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three bound views are mapped from the layout, at indices 0 to 2; no included layouts or
        // id-only views are registered, hence the two null tables.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private DetailPreferenceActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        // Each tag is cleared once the view is captured, removing the marker the layout used to
        // locate it.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback38 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback39 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        // Replaces the all-ones starting value of mDirtyFlags with the full-rebind bit, so the
        // first executeBindings pass attaches both listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR: a full rebind covers every pending change, so
                // earlier bits can be dropped.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including 0x1 from setActivity alone, even though
            // executeBindings does no view work for that bit.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 2 is the same id setActivity reports through notifyPropertyChanged; any other id
        // returns false, telling the caller the variable does not belong to this layout.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.preference.DetailPreferenceActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable jp.co.milarix.backup.ui.preference.DetailPreferenceActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        // With only bit 0x1 set, the scheduled pass changes nothing visible, because clicks look
        // up mActivity directly.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared together inside the lock, so a setter running
            // during the pass leaves its bit for the next pass instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.preference.DetailPreferenceActivity Activity = mActivity;
        // Only the full-rebind bit matters here; the listener objects never change, so
        // re-assigning them on every setActivity would be wasted work.
        if ((dirtyFlags & 0x2L) != 0) {
            this.mboundView1.setOnClickListener(mCallback38);
            this.mboundView2.setOnClickListener(mCallback39);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId tells which bound view was clicked
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // Activity != null
                boolean ActivityJavaLangObjectNull = false;
                // Activity
                jp.co.milarix.backup.ui.preference.DetailPreferenceActivity Activity = mActivity;

                ActivityJavaLangObjectNull = (Activity) != (null);
                if (ActivityJavaLangObjectNull) {
                    // When no activity is bound, the click is dropped without any effect; case 2
                    // behaves the same way.
                    Activity.onClickConsentPref();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // Activity != null
                boolean ActivityJavaLangObjectNull = false;
                // Activity
                jp.co.milarix.backup.ui.preference.DetailPreferenceActivity Activity = mActivity;

                ActivityJavaLangObjectNull = (Activity) != (null);
                if (ActivityJavaLangObjectNull) {
                    Activity.onClickBackupPref();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
