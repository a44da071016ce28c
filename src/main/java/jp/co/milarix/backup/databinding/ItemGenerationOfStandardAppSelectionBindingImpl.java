/*
 * Implements the generation-selection row binding. It observes the
 * GenerationsOfStandardAppSelectionInfo passed to setInfo and copies its label into the row's text
 * view and its checked state into the radio button. setInfo registers the info as observed field
 * 0, so later property changes reach onFieldChange, which sets the dirty bits that executeBindings
 * reads to decide which views to refresh. A change to the checked property alone updates only the
 * radio button, while a new info or a full rebind updates both views.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.milarix.backup.entity.GenerationsOfStandardAppSelectionInfo;

public class ItemGenerationOfStandardAppSelectionBindingImpl extends ItemGenerationOfStandardAppSelectionBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No views are looked up by id. The three slots are the root, the label text and the radio
        // button.
        sViewsWithIds = null;
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;

    public ItemGenerationOfStandardAppSelectionBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemGenerationOfStandardAppSelectionBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field is declared, matching the single observed object that setInfo registers.
        super(bindingComponent, root, 1
            , (android.widget.RadioButton) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.radioGeneration.setTag(null);
        setRootTag(root);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The full-rebind bit 0x4 lies inside both masks 0x5 and 0x7, so it refreshes the
                // label and the radio button.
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (46 == variableId) {
            setInfo((GenerationsOfStandardAppSelectionInfo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setInfo(@Nullable GenerationsOfStandardAppSelectionInfo Info) {
        // Registering first moves change listening from any previous info to this one, or removes
        // it when Info is null, before the new value is stored.
        updateRegistration(0, Info);
        this.mInfo = Info;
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
                return onChangeInfo((GenerationsOfStandardAppSelectionInfo) object, fieldId);
        }
        return false;
    }
    private boolean onChangeInfo(GenerationsOfStandardAppSelectionInfo Info, int fieldId) {
        // Field id 0 means any property of the info changed, so it is treated like a new info. Id
        // 18, which the flag mapping ties to info.checked, sets only the checked bit. Any other id
        // returns false and causes no rebind.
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
        java.lang.String infoLabel = null;
        boolean infoChecked = false;
        GenerationsOfStandardAppSelectionInfo info = mInfo;

        // Example: a change reported with field id 18 leaves dirtyFlags at 0x2. Mask 0x7 matches,
        // so the checked state is read and pushed; mask 0x5 does not, so the label is neither read
        // nor written.
        if ((dirtyFlags & 0x7L) != 0) {

                if ((dirtyFlags & 0x5L) != 0 && info != null) {
                    // read info.label
                    infoLabel = info.getLabel();
                }
                // A null info leaves infoChecked false, so the radio button is unchecked, and the
                // label is set to null when mask 0x5 applies.
                if (info != null) {
                    // read info.checked
                    infoChecked = info.isChecked();
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, infoLabel);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.radioGeneration, infoChecked);
        }
    }
    /**
     * All bits start set, so the row counts as pending until the first executeBindings.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): info
        flag 1 (0x2L): info.checked
        flag 2 (0x4L): null
    flag mapping end*/
}
