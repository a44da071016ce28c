/*
 * Wires the day-picking dialog's two buttons to the bound activity. No displayed state comes from
 * the activity, so a binding pass only attaches click listeners. setActivity and invalidateAll
 * record bits in mDirtyFlags, and executeBindings takes and clears them. Only the 0x2 bit triggers
 * attaching the two wrappers, which pass source id 1 or 2 into _internalCallbackOnClick.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.generated.callback.OnClickListener;
import jp.co.milarix.backup.ui.dialog.PickDayDialogActivity;

public class PickDayDialogActivityBindingImpl extends PickDayDialogActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // num and txt_message have ids but no binding expressions, so they are found by id into
        // slots 3 and 4.
        sViewsWithIds.put(R.id.num, 3);
        sViewsWithIds.put(R.id.txt_message, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.Button mboundView1;
    @NonNull
    private final android.widget.Button mboundView2;
    /**
     * mCallback58 reports source 1 for the first button, and mCallback59 reports source 2 for the
     * second.
     */
    private final android.view.View.OnClickListener mCallback58;
    private final android.view.View.OnClickListener mCallback59;

    public PickDayDialogActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 5 covers slots 0 to 4: root, two buttons, picker and message.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private PickDayDialogActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (jp.co.milarix.widget.NumberPicker) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.Button) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag(null);
        // Tags the root with this binding so it can be retrieved later from the view.
        setRootTag(root);
        // listeners
        mCallback58 = new OnClickListener(this, 1);
        mCallback59 = new OnClickListener(this, 2);
        // Sets 0x2 and schedules the first pass, which attaches the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces rather than ORs the bits. An earlier 0x1 is dropped, which costs
                // nothing here because the activity bit drives no view update.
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 2, the activity, is accepted. Other ids return false.
        if (2 == variableId) {
            setActivity((PickDayDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setActivity(@Nullable PickDayDialogActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        // Schedules a pass, but that pass attaches nothing because only 0x2 does. Clicks still
        // reach the new activity because the callback reads mActivity when fired.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the bits together, so a bit set during the pass schedules another pass
        // rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.dialog.PickDayDialogActivity activity = mActivity;


        // Listeners are attached once per full invalidation, and the same wrapper objects are
        // reused each time.
        if ((dirtyFlags & 0x2L) != 0) {
            this.mboundView1.setOnClickListener(mCallback58);
            this.mboundView2.setOnClickListener(mCallback59);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // With no activity bound, clicks are ignored.
        jp.co.milarix.backup.ui.dialog.PickDayDialogActivity activity = mActivity;
        // activity != null
        boolean activityJavaLangObjectNull = false;



        switch(sourceId) {
            // Source 1, the first button, calls onClickSetting, and source 2 calls onClickClose.
            // Any other id does nothing.
            case 1: {
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onClickSetting();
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
        }
    }
    // dirty flag: 0x1L activity changed, 0x2L click listeners to bind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
