/*
 * Implements the consent preference binding. It maps four views: a root, two text views that act
 * as click targets, and the chkApply check box, which is found by its id rather than by a binding
 * tag. Listeners with ids 1 and 2 are created in the constructor, and invalidateAll schedules
 * executeBindings to install them. A click then calls the current activity's onClickAgreement for
 * id 1 or onClickApply for id 2. The check box gets no listener here and is only handed to the
 * parent for direct use.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.generated.callback.OnClickListener;
import jp.co.milarix.backup.ui.preference.ConsentPreferenceActivity;

public class ConsentPreferenceActivityBindingImpl extends ConsentPreferenceActivityBinding implements OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // This table maps each view found by id to its slot in the bindings array.
        sViewsWithIds = new SparseIntArray();
        // chk_apply is placed in slot 3, after the three tagged views in slots 0 to 2, which is
        // why the array has four entries.
        sViewsWithIds.put(R.id.chk_apply, 3);
    }
    // dirty flags: 0x1 = activity changed, 0x2 = initial binding
    private long mDirtyFlags = -1L;
    // views
    private final LinearLayout mboundView0;
    /**
     * These are text views, not buttons: the first leads to onClickAgreement and the second to
     * onClickApply.
     */
    private final TextView mboundView1;
    private final TextView mboundView2;

    /**
     * mCallback197 has id 1 and mCallback198 has id 2; the ids pick the case in
     * _internalCallbackOnClick.
     */
    private final View.OnClickListener mCallback197;
    private final View.OnClickListener mCallback198;

    public ConsentPreferenceActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Requests 4 slots: three tagged views plus the one located through sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ConsentPreferenceActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (CheckBox) bindings[3]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Only the tagged views have their tags cleared; the check box was found by id and keeps
        // whatever tag it has.
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        // Records this binding on the root view for later lookup.
        setRootTag(root);
        // listeners
        mCallback197 = new OnClickListener(this, 1);
        mCallback198 = new OnClickListener(this, 2);
        // Must follow the listener assignments, since executeBindings installs them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any pending activity bit is overwritten; that bit changes no views in this
                // class.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true while any flag is set, from construction or setActivity until
        // executeBindings clears it.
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
        // 2 is the generated id of the "activity" variable
        if (2 == variableId) {
            setActivity((ConsentPreferenceActivity) variable);
        }
        else {
            // Other ids are rejected, which signals that this layout has no such variable.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(ConsentPreferenceActivity Activity) {
        // Stored before flagging so later clicks use this value; null makes both text views ignore
        // clicks.
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Id 2 matches the activity id accepted by setVariable.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observed field can change.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags under the lock keeps any flag set during this pass for
            // the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ConsentPreferenceActivity activity = mActivity;
        // Only the initial-binding bit attaches listeners. After construction, flags of 0x2
        // install both; after setActivity alone, flags of 0x1 change nothing.
        if ((dirtyFlags & 0x2L) != 0) {
            this.mboundView1.setOnClickListener(mCallback197);
            this.mboundView2.setOnClickListener(mCallback198);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // Id 1 comes from mCallback197 and id 2 from mCallback198. Other ids are ignored.
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                ConsentPreferenceActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onClickAgreement();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                ConsentPreferenceActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onClickApply();
                }
                break;
            }
        }
    }
}
