/*
 * Binds a compression-choice dialog layout to CompressionSelectDialogActivity through the Android
 * data binding library. There are three variables: the activity, a compressImage flag and an
 * observable BindingToggle option. Each setter sets a bit in dirtyFlags and requests a rebind, and
 * executeBindings then takes and clears the bits and updates only the views those bits touch.
 * compressImage chooses the restore or backup wording for both labels, and the option's checked
 * state drives the two radio buttons as opposites. Clicks on rows, radios and buttons reach the
 * activity through _internalCallbackOnClick, which reads the activity at click time, so a click
 * before setActivity does nothing.
 */
package jp.co.milarix.backup.databinding;

import android.content.res.Resources;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.model2.BindingToggle;
import jp.co.milarix.backup.ui.dialog.CompressionSelectDialogActivity;

public class CompressionSelectDialogBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
    /**
     * With includes and viewsWithIds both null, mapBindings finds all nine views by their binding
     * tags rather than by id.
     */
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = null;
    private CompressionSelectDialogActivity activity;
    private boolean compressImage;
    private BindingToggle option;
    
    public final Button compressButton;
    private final LinearLayout imageRow;
    private final LinearLayout compressRow;
    private final TextView compressLabel;
    private final LinearLayout noCompressRow;
    private final TextView noCompressLabel;
    private final Button cancelButton;
    public final RadioButton compressRadio;
    public final RadioButton noCompressRadio;
    private final View.OnClickListener imageRowListener;
    private final View.OnClickListener noCompressRowListener;
    private final View.OnClickListener compressRadioListener;
    private final View.OnClickListener compressRowListener;
    private final View.OnClickListener noCompressListener;
    private final View.OnClickListener cancelListener;
    /**
     * Bits: 0x1 option replaced, 0x2 activity, 0x4 compressImage, 0x8 option field 21 changed,
     * 0x10 full invalidate. executeBindings tests 0x10 for listeners, 0x14 for labels and 0x19 for
     * radio states.
     */
    private long dirtyFlags;

    public CompressionSelectDialogBinding(final DataBindingComponent bindingComponent, final View __root) {
        // The 1 is the number of observable fields tracked; slot 0 is the option registered in
        // setOption.
        super(bindingComponent, __root, 1);
        // Starts with every bit set; invalidateAll below replaces it with 0x10, which every mask
        // in executeBindings includes, so the first pass binds all views.
        this.dirtyFlags = -1L;
        // Index order comes from the layout: 0 is the root row, 1 to 6 are the rows, labels and
        // radios, and 7 and 8 are the two buttons.
        final Object[] bindings = mapBindings(bindingComponent, __root, 9, CompressionSelectDialogBinding.includes, CompressionSelectDialogBinding.viewsWithIds);
        this.compressButton = (Button)bindings[7];
        // Clearing each tag after mapping removes the binding marker and frees the view's tag for
        // other use.
        this.compressButton.setTag((Object)null);
        this.imageRow = (LinearLayout)bindings[0];
        this.imageRow.setTag((Object)null);
        this.compressRow = (LinearLayout)bindings[1];
        this.compressRow.setTag((Object)null);
        this.compressLabel = (TextView)bindings[2];
        this.compressLabel.setTag((Object)null);
        this.noCompressRow = (LinearLayout)bindings[4];
        this.noCompressRow.setTag((Object)null);
        this.noCompressLabel = (TextView)bindings[5];
        this.noCompressLabel.setTag((Object)null);
        this.cancelButton = (Button)bindings[8];
        this.cancelButton.setTag((Object)null);
        this.compressRadio = (RadioButton)bindings[3];
        this.compressRadio.setTag((Object)null);
        this.noCompressRadio = (RadioButton)bindings[6];
        this.noCompressRadio.setTag((Object)null);
        // Stores this binding on the root view so the library can find it again from that view.
        this.setRootTag(__root);
        // The source IDs map to _internalCallbackOnClick(): 5 confirms, 3 and 4 disable compression, 1 and 2 enable
        // compression, and 6 cancels.
        this.imageRowListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 5);
        this.noCompressRowListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        this.compressRadioListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        this.compressRowListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        this.noCompressListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        this.cancelListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 6);
        this.invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because 0x10 alone already covers every mask in
            // executeBindings.
            this.dirtyFlags = 16L;
        }
        // requestRebind schedules executeBindings for a later frame instead of running it now.
        this.requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings clears the bits.
            return this.dirtyFlags != 0L;
        }
    }
    
    public void setActivity(final CompressionSelectDialogActivity activity) {
        // Bit 0x2 is in none of executeBindings' masks, so a new activity rebinds no view; it
        // takes effect on the next click.
        this.activity = activity;
        synchronized (this) {
            this.dirtyFlags |= 0x2L;
        }
        // Property ids 2, 29 and 46 here must match the ids tested in setVariable.
        this.notifyPropertyChanged(2);
        super.requestRebind();
    }
    
    public void setCompressImage(final boolean compressImage) {
        this.compressImage = compressImage;
        synchronized (this) {
            // Bit 0x4 refreshes both label texts.
            this.dirtyFlags |= 0x4L;
        }
        this.notifyPropertyChanged(29);
        super.requestRebind();
    }
    
    public void setOption(final BindingToggle option) {
        // Moves the observer from the old toggle to the new one, so later changes to this toggle
        // call onFieldChange with slot 0.
        this.updateRegistration(0, option);
        this.option = option;
        synchronized (this) {
            // Bit 0x1 refreshes both radio states.
            this.dirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(46);
        super.requestRebind();
    }
    
    public BindingToggle getOption() {
        return this.option;
    }
    
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object obj, final int fieldId) {
        // Slot 0 is the only observable and is registered in setOption; any other slot reports no
        // change.
        switch (localFieldId) {
            case 0: {
                return this.onOptionChanged((BindingToggle)obj, fieldId);
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Returning true asks the base class to rebind. Field id 0 is a change of the whole object and
     * sets the same bit as replacing it, and id 21 sets 0x8. Other ids are ignored, so changes to
     * other toggle properties leave the radios as they are.
     */
    private boolean onOptionChanged(final BindingToggle holder, final int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    this.dirtyFlags |= 0x1L;
                }
                return true;
            }
            case 21: {
                synchronized (this) {
                    this.dirtyFlags |= 0x8L;
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Taking and zeroing the bits under the lock means a setter running during this pass
            // marks a fresh rebind instead of being lost.
            this.dirtyFlags = 0L;
        }
        // Fields are copied to locals once, so the whole pass works from one consistent set of
        // values.
        final CompressionSelectDialogActivity activity = this.activity;
        final boolean compressImage = this.compressImage;
        final BindingToggle option = this.option;
        String noCompressLabelText = null;
        String compressLabelText;
        // Runs on a compressImage change or on a full invalidate. For example, compressImage true
        // gives both labels the restore wording, and false gives both the backup wording.
        if ((dirtyFlags & 0x14L) != 0L) {
            if ((dirtyFlags & 0x14L) != 0L) {
                if (compressImage) {
                    dirtyFlags |= 0x40L | 0x100L;
                }
                else {
                    dirtyFlags |= 0x20L | 0x80L;
                }
            }
            Resources noCompressLabelResources;
            int noCompressLabelId;
            if (compressImage) {
                noCompressLabelResources = this.noCompressLabel.getResources();
                noCompressLabelId = R.string.label_do_not_compression_image_after_restore;
            }
            else {
                noCompressLabelResources = this.noCompressLabel.getResources();
                noCompressLabelId = R.string.label_do_not_compress_after_backup;
            }
            noCompressLabelText = noCompressLabelResources.getString(noCompressLabelId);
            Resources compressLabelResources;
            int compressLabelId;
            if (compressImage) {
                compressLabelResources = this.compressLabel.getResources();
                compressLabelId = R.string.label_do_compression_image_after_restore;
            }
            else {
                compressLabelResources = this.compressLabel.getResources();
                compressLabelId = R.string.label_compress_after_backup;
            }
            compressLabelText = compressLabelResources.getString(compressLabelId);
        }
        else {
            // Null here is harmless: the labels are written only under the same 0x14 test, so this
            // value never reaches a view.
            compressLabelText = null;
        }
        boolean noCompressChecked = false;
        boolean compressChecked;
        // Runs on a new option, a field 21 change or a full invalidate. A null option counts as
        // unchecked, so the no-compress radio ends up checked.
        if ((dirtyFlags & 0x19L) != 0x0L) {
            if (option != null) {
                compressChecked = option.isChecked();
            }
            else {
                compressChecked = false;
            }
            // The two radios always end up opposite: isChecked true checks compress and clears
            // no-compress, and false does the reverse.
            if (!compressChecked) {
                noCompressChecked = true;
            }
        }
        else {
            compressChecked = false;
        }
        // Listeners are fixed objects, so they are attached only on a full invalidate.
        // compressButton gets id 5 and confirms, and cancelButton cancels. compressRadio gets id 2
        // and enables compression, and noCompressRadio gets id 4 and disables it, so each radio's
        // click matches its own meaning.
        if ((dirtyFlags & 0x10L) != 0x0L) {
            this.compressButton.setOnClickListener(this.imageRowListener);
            this.compressRow.setOnClickListener(this.compressRowListener);
            this.noCompressRow.setOnClickListener(this.noCompressRowListener);
            this.cancelButton.setOnClickListener(this.cancelListener);
            this.compressRadio.setOnClickListener(this.noCompressListener);
            this.noCompressRadio.setOnClickListener(this.compressRadioListener);
        }
        if ((dirtyFlags & 0x14L) != 0x0L) {
            // TextViewBindingAdapter.setText leaves the view alone when the text is unchanged,
            // which avoids a needless relayout.
            TextViewBindingAdapter.setText(this.compressLabel, compressLabelText);
            TextViewBindingAdapter.setText(this.noCompressLabel, noCompressLabelText);
        }
        if ((dirtyFlags & 0x19L) != 0x0L) {
            // CompoundButtonBindingAdapter.setChecked only changes a button whose state differs,
            // so an unchanged radio fires no change callback.
            CompoundButtonBindingAdapter.setChecked(this.compressRadio, compressChecked);
            CompoundButtonBindingAdapter.setChecked(this.noCompressRadio, noCompressChecked);
        }
    }
    
    @Override
    public final void _internalCallbackOnClick(final int sourceId, final View callbackArg_0) {
        switch (sourceId) {
            case 5: {
                final CompressionSelectDialogActivity compressionSelectDialogActivity = this.activity;
                final boolean b = compressionSelectDialogActivity != null;
                if (b) {
                    compressionSelectDialogActivity.confirm();
                    break;
                }
                break;
            }
            case 3: {
                final CompressionSelectDialogActivity compressionSelectDialogActivity2 = this.activity;
                final boolean b2 = compressionSelectDialogActivity2 != null;
                if (b2) {
                    compressionSelectDialogActivity2.disableCompression();
                    break;
                }
                break;
            }
            case 4: {
                final CompressionSelectDialogActivity compressionSelectDialogActivity2 = this.activity;
                final boolean b2 = compressionSelectDialogActivity2 != null;
                if (b2) {
                    compressionSelectDialogActivity2.disableCompression();
                    break;
                }
                break;
            }
            case 1: {
                final CompressionSelectDialogActivity compressionSelectDialogActivity3 = this.activity;
                final boolean b3 = compressionSelectDialogActivity3 != null;
                if (b3) {
                    compressionSelectDialogActivity3.enableCompression();
                    break;
                }
                break;
            }
            case 2: {
                final CompressionSelectDialogActivity compressionSelectDialogActivity3 = this.activity;
                final boolean b3 = compressionSelectDialogActivity3 != null;
                if (b3) {
                    compressionSelectDialogActivity3.enableCompression();
                    break;
                }
                break;
            }
            case 6: {
                final CompressionSelectDialogActivity compressionSelectDialogActivity4 = this.activity;
                final boolean b4 = compressionSelectDialogActivity4 != null;
                if (b4) {
                    compressionSelectDialogActivity4.cancel();
                    break;
                }
                break;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (2 == variableId) {
            setActivity((CompressionSelectDialogActivity) variable);
        }
        else if (29 == variableId) {
            setCompressImage((Boolean) variable);
        }
        else if (46 == variableId) {
            setOption((BindingToggle) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
