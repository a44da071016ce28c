/*
 * Connects the file-name dialog's two buttons to the activity: the first calls onClickDecision and
 * the second calls onClickClose. The constructor creates the listeners once, and its invalidateAll
 * call makes the first binding pass attach them. The only variable is the activity. Setting it
 * marks a dirty bit and requests a rebind, but executeBindings tests only the invalidate bit, and
 * each click reads mActivity at that moment.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.generated.callback.OnClickListener;
import jp.co.milarix.backup.ui.dialog.BackupFileNameInputDialogActivity;

public class BackupFileNameInputDialogActivityBindingImpl extends BackupFileNameInputDialogActivityBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The EditText has an id, so it is found by id and placed in slot 3. The root and the two
        // buttons are found by their binding tags in slots 0 to 2.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.edit_filename, 3);
    }
    // views
    @NonNull
    private final Button mboundView1;
    @NonNull
    private final Button mboundView2;
    // listeners
    private final View.OnClickListener mCallback30;
    private final View.OnClickListener mCallback29;

    public BackupFileNameInputDialogActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root layout, the two buttons and the EditText.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private BackupFileNameInputDialogActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (EditText) bindings[3]
            , (LinearLayout) bindings[0]
            );
        // layout is the root view stored by the base class; its binding tag is cleared like the
        // buttons' tags.
        this.layout.setTag(null);
        this.mboundView1 = (Button) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (Button) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback30 = new OnClickListener(this, 2);
        mCallback29 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 1 is the only bit executeBindings tests, so only invalidation attaches the
                // listeners.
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
        // Only id 2 is recognised; any other id stores nothing and returns false.
        if (2 == variableId) {
            setActivity((BackupFileNameInputDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable BackupFileNameInputDialogActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Flag 0 on its own leads to a pass with no view changes; the new activity is picked
            // up at the next click.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and resetting the flags under the lock means bits set by a concurrent setter
            // survive for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // activity
        BackupFileNameInputDialogActivity activity = mActivity;

        if ((dirtyFlags & 0x2L) != 0) {
                this.mboundView1.setOnClickListener(mCallback29);
                this.mboundView2.setOnClickListener(mCallback30);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        // activity != null
        boolean activityJavaLangObjectNull = false;
        // activity
        BackupFileNameInputDialogActivity activity = mActivity;

        // If no activity is set, a click on either button does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // activity != null
                boolean activityJavaLangObjectNull1 = false;
                // activity
                BackupFileNameInputDialogActivity activity1 = mActivity;

                activityJavaLangObjectNull1 = (activity1) != (null);
                if (activityJavaLangObjectNull1) {
                    activity1.onClickDecision();
                }
                break;
            }
            case 2: {

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onClickClose();
                }
                break;
            }
            default: {
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the local field count is 0), so there is nothing to
        // handle.
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
    flag mapping end*/
}
