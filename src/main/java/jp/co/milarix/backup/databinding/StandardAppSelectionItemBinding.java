/*
 * Binds one BindingItem to a selection row made of a label and a radio button. The item is
 * observed in slot 0; a property change with id 18 updates only the radio button, while a
 * whole-item change or invalidateAll also resets the label. executeBindings reads the label under
 * mask 0x5 and the selected state under 0x7, then writes each view under the same mask.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.model2.BindingItem;

public class StandardAppSelectionItemBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final LinearLayout layout;
    private final TextView textView;
    /**
     * Only the radio button is public; the layout and the label are reached only through this
     * binding.
     */
    public final RadioButton checkBox;
    // variables
    private BindingItem item;

    public StandardAppSelectionItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // One observable slot, filled by setItem as slot 0.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.layout = (LinearLayout) bindings[0];
        this.layout.setTag(null);
        this.textView = (TextView) bindings[1];
        this.textView.setTag(null);
        this.checkBox = (RadioButton) bindings[2];
        this.checkBox.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x4 lies inside both the 0x5 and the 0x7 masks, so the label and the radio
                // button are both rebound.
                mDirtyFlags = 0x4L;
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

    /**
     * The item is registered before the bit is set so its later property changes reach
     * onChangeItem; 0x1 is inside both masks, and 46 is the id that setVariable routes here.
     */
    public void setItem(BindingItem Item) {
        updateRegistration(0, Item);
        this.item = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeItem((BindingItem) object, fieldId);
        }
        return false;
    }
    /**
     * Id 0 marks the whole item changed and sets 0x1; id 18 sets 0x2, which only the 0x7 mask
     * contains. Other ids return false and request no rebind.
     */
    private boolean onChangeItem(BindingItem object, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
            java.lang.String itemLabel = null;
            boolean itemSelected = false;
            jp.co.milarix.backup.model2.BindingItem item = this.item;

        if ((dirtyFlags & 0x7L) != 0) {

                // A selected-only change, bit 0x2, skips the label read, so the label text stays
                // as it was.
                if ((dirtyFlags & 0x5L) != 0) {
                    if (item != null) {
                        // read item.label
                        itemLabel = item.getLabel();
                    }
                }

                // The selected state is read for every dirty bit; with a null item it stays false
                // and the radio button is unchecked.
                if (item != null) {
                    // read item.selected
                    itemSelected = item.isSelected();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x5L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.textView, itemLabel);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkBox, itemSelected);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): item.selected
        flag 2 (0x4L): invalidate all
    flag mapping end*/
    public static StandardAppSelectionItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static StandardAppSelectionItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil
            .<StandardAppSelectionItemBinding>inflate(inflater, R.layout.item_generation_of_standard_app_selection, root, attachToRoot, bindingComponent);
    }
    

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 46 is handled; any other id returns false, and a wrong object type for
        // id 46 fails at the cast.
        boolean variableSet = true;
        if (46 == variableId) {
            setItem((BindingItem) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
