/*
 * Binds a storage-location picker made of a list and a button. A tap on a list item passes its
 * position to the activity's selectItem(), and a button click calls confirmSelection(). The
 * button's background is blue while checked is true and red otherwise. Setters mark dirtyFlags (1
 * activity, 2 checked, 4 full refresh) and request a rebind, and executeBindings() takes and
 * clears the flags and redraws what they reach.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupLocationActivity;

public class BackupLocationBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener, jp.co.milarix.backup.generated.callback.OnItemClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No view is looked up by id; mapBindings() places all three views in slots 0 to 2.
     */
    private static final SparseIntArray sViewsWithIds = null;
    private BackupLocationActivity activity;
    private boolean checked;
    /**
     * Starts with every bit set, but the constructor's invalidateAll() replaces it with 4.
     */
    private long dirtyFlags = -1L;
    public final ListView listView;
    private final LinearLayout container;
    private final Button button;
    private final View.OnClickListener clickListener;
    private final AdapterView.OnItemClickListener itemClickListener;

    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 4L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0L;
        }
    }

    public BackupLocationBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.listView = (ListView)bindings[1];
        this.listView.setTag((Object)null);
        this.container = (LinearLayout)bindings[0];
        this.container.setTag((Object)null);
        this.button = (Button)bindings[2];
        this.button.setTag((Object)null);
        this.setRootTag(root);
        this.clickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        // Source ids 2 and 1 are handed back to the callbacks, which don't branch on them.
        this.itemClickListener = new jp.co.milarix.backup.generated.callback.OnItemClickListener(this, 1);
        this.invalidateAll();
    }

    /**
     * Bit 1 is tested by no mask in executeBindings(). The activity is only read when a click arrives.
     */
    public void setActivity(BackupLocationActivity activity) {
        this.activity = activity;
        synchronized(this) {
            dirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        synchronized(this) {
            dirtyFlags |= 2L;
        }

        // Id 49 is the same id that setVariable() routes to setChecked().
        this.notifyPropertyChanged(49);
        super.requestRebind();
    }

    public boolean isChecked() {
        return this.checked;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            // Take-and-clear under the lock, so a setter that runs during the redraw is kept for
            // the next pass.
            this.dirtyFlags = 0L;
        }

        BackupLocationActivity activity = this.activity;
        boolean checked = this.checked;
        Drawable buttonDrawable = null;
        // Bit 2 or 4: a checked value picks the blue selector and an unchecked one the red
        // selector. Bits 16 or 8 record the branch in the local flags.
        long checkedDirty = (dirtyFlags & 6L);
        if(checkedDirty != 0L) {
            if(checkedDirty != 0L) {
                if(checked) {
                    dirtyFlags |= 16L;
                } else {
                    dirtyFlags |= 8L;
                }
            }

            Button buttonView;
            int drawableId;
            if(checked) {
                buttonView = this.button;
                drawableId = R.drawable.sel_btn_blue;
            } else {
                buttonView = this.button;
                drawableId = R.drawable.sel_btn_red;
            }

            buttonDrawable = this.getDrawableFromResource(buttonView, drawableId);
        }

        // Listeners are attached only on a full refresh, which the constructor triggers.
        if((dirtyFlags & 4L) != 0L) {
            this.listView.setOnItemClickListener(this.itemClickListener);
            this.button.setOnClickListener(this.clickListener);
        }

        // Uses the same mask as the drawable lookup, so buttonDrawable is never null when it is
        // applied.
        if((dirtyFlags & 6L) != 0L) {
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.button, buttonDrawable);
        }

    }

    /**
     * sourceId is ignored: every click from this listener goes to confirmSelection(). A click is
     * dropped while no activity is set.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg) {
        BackupLocationActivity activity = this.activity;
        boolean activityGetResult = activity != null;
        if(activityGetResult) {
            activity.confirmSelection();
        }

    }

    @Override
    public final void _internalCallbackOnItemClick(int sourceId, AdapterView adapterViewArg, View callbackArg, int callbackArg_2, long callbackArg_3) {
        BackupLocationActivity activity = this.activity;
        boolean activityGetResult = activity != null;
        if(activityGetResult) {
            // callbackArg_2 is the tapped item's position in the list; taps before setActivity()
            // are dropped.
            activity.selectItem(callbackArg_2);
        }

    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // An unknown id returns false and changes nothing, and a null value for id 49 throws when
        // it is unboxed into boolean.
        boolean variableSet = true;
        if (2 == variableId) {
            setActivity((BackupLocationActivity) variable);
        }
        else if (49 == variableId) {
            setChecked((Boolean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
