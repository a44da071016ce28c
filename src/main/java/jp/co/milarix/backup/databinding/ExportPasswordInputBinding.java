/*
 * Connects the export password screen to an ExportPasswordInputActivity and a compressImage flag
 * through Android data binding. The constructor builds five listeners, each with its own source
 * id, and the first executeBindings() pass attaches them. Clicks, key presses and checkbox changes
 * then return through the three _internalCallback methods, which forward to the current activity
 * or do nothing when it is null. compressImage is the only value that changes the views:
 * setCompressImage marks bit 0x2, and the next pass sets the label's left drawable and text color
 * from it. Bits 0x1, 0x2 and 0x4 carry these requests from the setters to executeBindings().
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;

public class ExportPasswordInputBinding extends android.databinding.ViewDataBinding  implements jp.co.milarix.backup.generated.callback.OnCheckedChangeListener.Listener, jp.co.milarix.backup.generated.callback.OnClickListener.Listener, jp.co.milarix.backup.generated.callback.OnKeyListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts includes = null;
    private static final android.util.SparseIntArray viewIds = null;
    // views
    public final android.widget.CheckBox compressImageCheckBox;
    public final android.widget.EditText passwordEditText;
    private final android.widget.LinearLayout rootLayout;
    private final android.widget.TextView helpText;
    private final android.widget.TextView compressImageText;
    public final android.widget.Button submitButton;
    // variables
    private jp.co.milarix.backup.ui.activities.easy.ExportPasswordInputActivity activity;
    /**
     * Defaults to false. Until setCompressImage(true) is called, the first pass shows
     * img_compress_image_off with the text_dark_disabled color.
     */
    private boolean compressImage;
    // listeners
    private final android.view.View.OnClickListener submitClickListener;
    private final android.view.View.OnClickListener helpClickListener;
    private final android.view.View.OnKeyListener passwordKeyListener;
    private final android.widget.CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private final android.view.View.OnClickListener compressImageClickListener;
    // dirty flags
    private long dirtyFlags = -1L;

    public ExportPasswordInputBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots, all filled from binding tags because includes and viewIds are null.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, includes, viewIds);
        this.compressImageCheckBox = (android.widget.CheckBox) bindings[4];
        this.compressImageCheckBox.setTag(null);
        this.passwordEditText = (android.widget.EditText) bindings[3];
        this.passwordEditText.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.helpText = (android.widget.TextView) bindings[1];
        this.helpText.setTag(null);
        this.compressImageText = (android.widget.TextView) bindings[2];
        this.compressImageText.setTag(null);
        this.submitButton = (android.widget.Button) bindings[5];
        this.submitButton.setTag(null);
        setRootTag(root);
        // listeners
        submitClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 5);
        helpClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        passwordKeyListener = new jp.co.milarix.backup.generated.callback.OnKeyListener(this, 3);
        checkedChangeListener = new jp.co.milarix.backup.generated.callback.OnCheckedChangeListener(this, 4);
        compressImageClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        // Replaces the -1L field value with 0x4 only. That is the full-rebind bit, so the first
        // executeBindings() pass applies the compress-image look and attaches every listener.
        invalidateAll();
    }

    /**
     * Bit 0x4 means full rebind. executeBindings() uses it to attach listeners and, through the 0x6 mask, to
     * apply compressImage.
     */
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports pending work while any dirty bit is set. executeBindings() clears them all.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false; 
    }

    /**
     * Sets bit 0x1, which executeBindings() never tests. The activity is read only when an event fires, so
     * handlers follow the latest activity without any view update.
     */
    public void setActivity(jp.co.milarix.backup.ui.activities.easy.ExportPasswordInputActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    /**
     * Bit 0x2 makes the next executeBindings() pass redraw the compress-image label.
     */
    public void setCompressImage(boolean CompressImage) {
        this.compressImage = CompressImage;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        // 86 is the id that setVariable routes to this setter.
        notifyPropertyChanged(86);
        super.requestRebind();
    }
    public boolean getCompressImage() {
        return this.compressImage;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Takes a snapshot of the flags and clears the field under the lock. Bits set by setters
        // during this pass wait for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // variables
        jp.co.milarix.backup.ui.activities.easy.ExportPasswordInputActivity activity = this.activity;
        boolean compressImage = this.compressImage;
        boolean isCompressImage = false;
        android.graphics.drawable.Drawable compressImageTextViewAndroidDrawableImgCompressImageOnCompressImageTextViewAndroidDrawableImgCompressImageOff = null;
        int compressImageTextViewAndroidColorTextColorCompressImageTextViewAndroidColorTextDarkDisabled = 0;

        // The mask 0x6 covers a compressImage change (0x2) and a full rebind (0x4). With only 0x1
        // set, this block and the view writes below are skipped. For example,
        // setCompressImage(true) after the first pass leaves flags at 0x2. Then 0x2 & 0x6 is
        // nonzero, which selects img_compress_image_on and backup_text_color, while 0x2 & 0x4 is
        // zero, so the listeners are left alone.
        if ((dirtyFlags & 0x6L) != 0) {
            isCompressImage = compressImage;
            if(isCompressImage) {
                    // These bits go only into the local copy, whose field was already cleared, so
                    // they do not start another pass.
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x40L;
            }
            else {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x20L;
            }
        // The drawable and the color are both resolved through compressImageText, so they come
        // from that view's context.
        if(isCompressImage) {
                compressImageTextViewAndroidDrawableImgCompressImageOnCompressImageTextViewAndroidDrawableImgCompressImageOff = getDrawableFromResource(compressImageText
            , R.drawable.img_compress_image_on);
        }
        else {
                compressImageTextViewAndroidDrawableImgCompressImageOnCompressImageTextViewAndroidDrawableImgCompressImageOff = getDrawableFromResource(compressImageText
            , R.drawable.img_compress_image_off);
        }

            if(isCompressImage) {
                compressImageTextViewAndroidColorTextColorCompressImageTextViewAndroidColorTextDarkDisabled = getColorFromResource(compressImageText
            , R.color.backup_text_color);
        }
        else {
                compressImageTextViewAndroidColorTextColorCompressImageTextViewAndroidColorTextDarkDisabled = getColorFromResource(compressImageText
            , R.color.text_dark_disabled);
        }

        }
        // This uses the same mask as the block above, so whenever these writes run, the values
        // computed there are set. The initial null drawable and 0 color are never applied.
        if ((dirtyFlags & 0x6L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setDrawableLeft(this.compressImageText, compressImageTextViewAndroidDrawableImgCompressImageOnCompressImageTextViewAndroidDrawableImgCompressImageOff);
            this.compressImageText.setTextColor(compressImageTextViewAndroidColorTextColorCompressImageTextViewAndroidColorTextDarkDisabled);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // Installs only the checked-change listener. Passing null as the inverse listener
            // means no checked state is written back to a bound variable.
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.compressImageCheckBox, checkedChangeListener, (android.databinding.InverseBindingListener) null);
            // Listeners are attached only under bit 0x4, so they are set once per full rebind and
            // not on every compressImage change.
            this.passwordEditText.setOnKeyListener(passwordKeyListener);
            this.helpText.setOnClickListener(helpClickListener);
            this.compressImageText.setOnClickListener(compressImageClickListener);
            this.submitButton.setOnClickListener(submitClickListener);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View view) {
        boolean activityBoolean1 = false;
        jp.co.milarix.backup.ui.activities.easy.ExportPasswordInputActivity activity = this.activity;

        // Only click ids 1, 2 and 5 have cases here. Ids 3 and 4 belong to the key and
        // checked-change callbacks below.
        switch(sourceId) {
            case 5: {
                activityBoolean1 = (activity) != (null);
                if (activityBoolean1) {
                    activity.confirmPassword();
                }
                break;
            }
            case 1: {
                activityBoolean1 = (activity) != (null);
                if (activityBoolean1) {
                    activity.showDeselectMessage();
                }
                break;
            }
            case 2: {
                activityBoolean1 = (activity) != (null);
                if (activityBoolean1) {
                    activity.toggleSaveOption();
                }
                break;
            }
        }
    }

    @Override
    public final boolean _internalCallbackOnKey(int sourceId , android.view.View view, int keyCode, android.view.KeyEvent event) {
        // Only one key listener exists (id 3), so sourceId is not checked. With a null activity
        // this returns false, which leaves the key event unconsumed and lets the EditText handle
        // it normally.
        boolean activityBoolean2 = false;
        boolean eventHandled = false;
        jp.co.milarix.backup.ui.activities.easy.ExportPasswordInputActivity activity = this.activity;
        activityBoolean2 = (activity) != (null);
        if (activityBoolean2) {
            eventHandled = activity.hideKeyboardOnEnter(view, keyCode, event);
        }
        return eventHandled;
    }

    @Override
    public final void _internalCallbackOnCheckedChanged(int sourceId, android.widget.CompoundButton buttonView, boolean isChecked) {
        boolean activityBoolean0 = false;
        jp.co.milarix.backup.ui.activities.easy.ExportPasswordInputActivity activity = this.activity;
        // Only one checked-change listener exists (id 4). Neither sourceId nor isChecked is passed
        // on, because updatePasswordVisibility takes no arguments.
        activityBoolean0 = (activity) != (null);
        if (activityBoolean0) {
            activity.updatePasswordVisibility();
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.easy.ExportPasswordInputActivity) variable);
        }
        else if (86 == variableId) {
            // Unboxing throws NullPointerException for a null value under id 86, and the cast
            // throws ClassCastException for a value that is not a Boolean.
            setCompressImage((Boolean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
