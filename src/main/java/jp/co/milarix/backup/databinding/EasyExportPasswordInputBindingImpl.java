/*
 * Implements the password input binding. It captures six views from the layout and creates five
 * listeners whose source ids route events back into the _internalCallback methods; each event is
 * forwarded to the bound ExportPasswordInputActivity when one is set. mDirtyFlags tracks pending
 * work under the instance lock: setActivity sets 0x1, setUploadHdImage sets 0x2 and invalidateAll
 * sets 0x4. executeBindings restyles the HD image TextView when 0x2 or 0x4 is set, and attaches
 * the listeners only on 0x4. The constructor ends with invalidateAll, so the first pass does both.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import jp.co.milarix.backup.R;

public class EasyExportPasswordInputBindingImpl extends EasyExportPasswordInputBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener, jp.co.milarix.backup.generated.callback.OnKeyListener.Listener, jp.co.milarix.backup.generated.callback.OnCheckedChangeListener.Listener {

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
    private final android.view.View.OnClickListener mCallback69;
    @Nullable
    private final android.view.View.OnClickListener mCallback68;
    @Nullable
    private final android.view.View.OnClickListener mCallback72;
    @Nullable
    private final android.view.View.OnKeyListener mCallback70;
    @Nullable
    private final android.widget.CompoundButton.OnCheckedChangeListener mCallback71;

    public EasyExportPasswordInputBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six views are mapped, at indices 0 to 5; no include or id-only tables are registered,
        // hence the nulls.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private EasyExportPasswordInputBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (CheckBox) bindings[4]
            , (EditText) bindings[3]
            , (Button) bindings[5]
            );
        // Each tag is cleared once its view has been captured.
        this.chkInputVisible.setTag(null);
        this.editPassword.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.startEasyBackup.setTag(null);
        setRootTag(root);
        // listeners
        mCallback69 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        mCallback68 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback72 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 5);
        mCallback70 = new jp.co.milarix.backup.generated.callback.OnKeyListener(this, 3);
        mCallback71 = new jp.co.milarix.backup.generated.callback.OnCheckedChangeListener(this, 4);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting only the full-rebind bit replaces the all-ones starting value and any
                // earlier bits, since a full pass redoes both the styling and the listeners.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 2 matches the id setActivity reports through notifyPropertyChanged, and id 86 matches
        // the one setUploadHdImage reports; any other id returns false.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.easy.ExportPasswordInputActivity) variable);
        }
        else if (86 == variableId) {
            setUploadHdImage((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable jp.co.milarix.backup.ui.activities.easy.ExportPasswordInputActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Bit 0x1 alone causes no view work in executeBindings, because the handlers look up
            // mActivity when an event arrives.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setUploadHdImage(boolean UploadHdImage) {
        this.mUploadHdImage = UploadHdImage;
        synchronized(this) {
            // Bit 0x2 falls inside the 0x6 mask, so the next pass recolours the HD image option.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(86);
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
            // Copying and clearing inside the lock means a setter that runs during the pass leaves
            // its bit for the next pass rather than losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.activities.easy.ExportPasswordInputActivity Activity = mActivity;
        boolean UploadHdImage = mUploadHdImage;
        Drawable mboundView2UploadHdImageDrawable = null;
        int mboundView2UploadHdImageTextColor = 0;

        // The 0x6 mask selects either an uploadHdImage change (0x2) or a full rebind (0x4). For
        // example, setUploadHdImage(true) alone gives 0x2, so the styling is redone but the
        // listeners are left as they are.
        if ((dirtyFlags & 0x6L) != 0) {

            if (UploadHdImage) {
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x40L;
            }
            else {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x20L;
            }
            // icon and text colour of the HD image option follow its on/off state
            mboundView2UploadHdImageDrawable = UploadHdImage ?
            AppCompatResources.getDrawable(mboundView2.getContext(), R.drawable.img_compress_image_on) :
            AppCompatResources.getDrawable(mboundView2.getContext(), R.drawable.img_compress_image_off);
            mboundView2UploadHdImageTextColor = getColorFromResource(mboundView2, UploadHdImage ?
            R.color.backup_text_color : R.color.text_dark_disabled);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // The chosen drawable is placed to the left of the text.
            TextViewBindingAdapter.setDrawableLeft(this.mboundView2, mboundView2UploadHdImageDrawable);
            this.mboundView2.setTextColor(mboundView2UploadHdImageTextColor);
        }
        // The listener objects are fixed, so they are attached only on a full rebind; for example,
        // the initial 0x4 from the constructor attaches all five.
        if ((dirtyFlags & 0x4L) != 0) {
            // A null InverseBindingListener means checkbox changes only reach mCallback71 and are
            // not written back into any bound variable.
            CompoundButtonBindingAdapter.setListeners(this.chkInputVisible, mCallback71, (InverseBindingListener)null);
            this.editPassword.setOnKeyListener(mCallback70);
            this.mboundView1.setOnClickListener(mCallback68);
            this.mboundView2.setOnClickListener(mCallback69);
            this.startEasyBackup.setOnClickListener(mCallback72);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId tells which bound view was clicked
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // Activity
                jp.co.milarix.backup.ui.activities.easy.ExportPasswordInputActivity Activity = mActivity;
                // Activity != null
                boolean ActivityJavaLangObjectNull = false;

                ActivityJavaLangObjectNull = (Activity) != (null);
                if (ActivityJavaLangObjectNull) {
                    // When no activity is bound the click is dropped; cases 2 and 5 behave the
                    // same way.
                    Activity.onStandardAppClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // Activity
                jp.co.milarix.backup.ui.activities.easy.ExportPasswordInputActivity Activity = mActivity;
                // Activity != null
                boolean ActivityJavaLangObjectNull = false;

                ActivityJavaLangObjectNull = (Activity) != (null);
                if (ActivityJavaLangObjectNull) {
                    Activity.onHdImageClick();
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // Activity
                jp.co.milarix.backup.ui.activities.easy.ExportPasswordInputActivity Activity = mActivity;
                // Activity != null
                boolean ActivityJavaLangObjectNull = false;

                ActivityJavaLangObjectNull = (Activity) != (null);
                if (ActivityJavaLangObjectNull) {
                    Activity.onStartEasyBackupButtonClick();
                }
                break;
            }
        }
    }
    @Override
    public final boolean _internalCallbackOnKey(int sourceId , android.view.View callbackArg_0, int callbackArg_1,
                                                android.view.KeyEvent callbackArg_2) {
        // localize variables for thread safety
        // Activity != null
        boolean ActivityJavaLangObjectNull = false;
        // Activity
        jp.co.milarix.backup.ui.activities.easy.ExportPasswordInputActivity Activity = mActivity;

        ActivityJavaLangObjectNull = (Activity) != (null);
        if (ActivityJavaLangObjectNull) {
            return Activity.onEditPasswordKey(callbackArg_0, callbackArg_1, callbackArg_2);
        }
        // Without an activity the event is reported as not consumed, leaving normal key handling
        // to the EditText.
        return false;
    }
    @Override
    public final void _internalCallbackOnCheckedChanged(int sourceId , android.widget.CompoundButton callbackArg_0,
                                                        boolean callbackArg_1) {
        // localize variables for thread safety
        // Activity != null
        boolean ActivityJavaLangObjectNull = false;
        // Activity
        jp.co.milarix.backup.ui.activities.easy.ExportPasswordInputActivity Activity = mActivity;

        ActivityJavaLangObjectNull = (Activity) != (null);
        if (ActivityJavaLangObjectNull) {
            Activity.onChkInputVisibleChanged();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
