/*
 * Binds the compression choice dialog layout to a CompressionInfo, a fromRestore flag and the
 * dialog activity. Each setter sets a bit in mDirtyFlags and requests a rebind. executeBindings
 * later takes and clears those bits under the lock and updates only the views whose inputs
 * changed: the two label texts follow fromRestore, the two radio buttons follow info.compression,
 * and the click listeners are attached on a full invalidation. The info object is observed in slot
 * 0, so its property changes reach onFieldChange and mark bits too. Each click listener carries a
 * source id that _internalCallbackOnClick maps to an activity method.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;

public class CompressionSelectDialogActivityBindingImpl extends CompressionSelectDialogActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    /**
     * Both are null, so the layout has no included layouts and no views found by id alone; every
     * slot in the bindings array is filled from the layout's binding tags.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    /**
     * The mboundView fields are bound views not exposed in the public base class; the number in
     * each name is the view's slot in the bindings array.
     */
    private final android.widget.LinearLayout mboundView1;
    private final android.widget.TextView mboundView2;
    private final android.widget.LinearLayout mboundView4;
    private final android.widget.TextView mboundView5;
    private final android.widget.Button mboundView8;
    // listeners
    private final android.view.View.OnClickListener mCallback49;
    /**
     * Ids and targets: 1 (mboundView1) and 2 (radioDoCompress) call onClickCompression, 3
     * (mboundView4) and 4 (radioDoNotCompress) call onClickNotCompression, 5 (btnDecision) calls
     * onClickDecision and 6 (mboundView8) calls onClickClose.
     */
    private final android.view.View.OnClickListener mCallback47;
    private final android.view.View.OnClickListener mCallback48;
    private final android.view.View.OnClickListener mCallback52;
    private final android.view.View.OnClickListener mCallback50;
    private final android.view.View.OnClickListener mCallback51;

    public CompressionSelectDialogActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the root view and fills a 9-slot array, and the private constructor
        // casts slots 0 to 8 from it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private CompressionSelectDialogActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 1 is the single observed slot used for info, and the base class
        // receives btnDecision from slot 7, radioDoCompress from slot 3 and radioDoNotCompress
        // from slot 6.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[7]
            , (android.widget.RadioButton) bindings[3]
            , (android.widget.RadioButton) bindings[6]
            );
        // Clearing each tag removes the binding marker that mapBindings used to find the view, so
        // the view carries no layout tag afterwards.
        this.btnDecision.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (android.widget.LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView8 = (android.widget.Button) bindings[8];
        this.mboundView8.setTag(null);
        this.radioDoCompress.setTag(null);
        this.radioDoNotCompress.setTag(null);
        // Attaching the binding to the root lets later lookups on the root view return this
        // instance.
        setRootTag(root);
        // listeners
        mCallback49 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        mCallback47 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback48 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        mCallback52 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 6);
        mCallback50 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        mCallback51 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 5);
        // The listeners are built before this call so that the first executeBindings, which sees
        // the full bit, attaches non-null listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the full-rebind bit, and it is part of every mask in executeBindings
                // (0x19 and 0x12 both contain it), so a full rebind refreshes texts, radios and
                // listeners; the assignment replaces any bits that were set before.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a pass is still due; this binding has no child bindings to ask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Ids 46, 29 and 2 select info, fromRestore and activity, and any other id leaves
        // everything unchanged and returns false; a null value for id 29 fails when the Boolean is
        // unboxed.
        boolean variableSet = true;
        // info
        if (46 == variableId) {
            setInfo((jp.co.milarix.backup.entity.CompressionInfo) variable);
        }
        // fromRestore
        else if (29 == variableId) {
            setFromRestore((Boolean) variable);
        }
        // activity
        else if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.dialog.CompressionSelectDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setInfo(jp.co.milarix.backup.entity.CompressionInfo Info) {
        // Registering info in slot 0 moves the property listener from the previous info object to
        // this one, so later changes on it reach onFieldChange.
        updateRegistration(0, Info);
        this.mInfo = Info;
        synchronized(this) {
            // Bits: 0x1 info replaced, 0x2 fromRestore, 0x4 activity, 0x8 info.compression
            // changed, 0x10 full rebind.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }
    @Override
    public void setFromRestore(boolean FromRestore) {
        this.mFromRestore = FromRestore;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }
    @Override
    public void setActivity(jp.co.milarix.backup.ui.dialog.CompressionSelectDialogActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // No mask in executeBindings contains 0x4, so setting the activity changes no view;
            // the click handlers read mActivity at click time instead.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only observed field, so changes from any other slot are ignored
                // and return false.
                return onChangeInfo((jp.co.milarix.backup.entity.CompressionInfo) object, fieldId);
        }
        return false;
    }
    private boolean onChangeInfo(jp.co.milarix.backup.entity.CompressionInfo Info, int fieldId) {
        // Field id 0 means the whole object reported a change and marks the same bit as replacing
        // info. Id 21 marks 0x8 for the compression property. Both bits fall under mask 0x19, and
        // any other property id returns false without a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 21) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a setter that runs during this pass sets fresh
        // bits for the next pass, and those bits are not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String activityMFromRestoreLabelCompressAfterBackupActivityMFromRestoreLabelDoCompressionImageAfterRestore = null;
        // localize variables for thread safety
        boolean activityMInfoCompression1 = false;
        boolean activityMInfoCompression = false;
        jp.co.milarix.backup.entity.CompressionInfo info = mInfo;
        java.lang.String activityMFromRestoreLabelDoNotCompressAfterBackupActivityMFromRestoreLabelDoNotCompressionImageAfterRestore = null;
        boolean fromRestore = mFromRestore;
        jp.co.milarix.backup.ui.dialog.CompressionSelectDialogActivity activity = mActivity;

        // Mask 0x19 covers info replaced, compression changed or a full rebind. With a null info,
        // compression reads as false, so the negated value is true and the "do not compress" radio
        // is the one checked.
        if ((dirtyFlags & 0x19L) != 0) {



                // read info.compression
                activityMInfoCompression = (info != null) ? info.isCompression() : false;


                // read !info.compression
                activityMInfoCompression1 = (activityMInfoCompression)?(false):(true);
        }
        // Mask 0x12 covers fromRestore or a full rebind. The bits 0x20 to 0x100 are set only on
        // the local copy to record which branch was taken, and nothing later reads them. Both
        // strings are loaded through each view's own resources.
        if ((dirtyFlags & 0x12L) != 0) {
                if (fromRestore) {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }


                // read fromRestore ? @string/label_do_compression_image_after_restore : @string/label_compress_after_backup
                activityMFromRestoreLabelCompressAfterBackupActivityMFromRestoreLabelDoCompressionImageAfterRestore = ((fromRestore) ? (mboundView2.getResources().getString(R.string.label_do_compression_image_after_restore)) : (mboundView2.getResources().getString(R.string.label_compress_after_backup)));
                // read fromRestore ? @string/label_do_not_compression_image_after_restore : @string/label_do_not_compress_after_backup
                activityMFromRestoreLabelDoNotCompressAfterBackupActivityMFromRestoreLabelDoNotCompressionImageAfterRestore = ((fromRestore) ? (mboundView5.getResources().getString(R.string.label_do_not_compression_image_after_restore)) : (mboundView5.getResources().getString(R.string.label_do_not_compress_after_backup)));
        }
        // Listeners depend on no variable, so they are attached only on the full-rebind bit, which
        // in practice is the pass right after construction.
        if ((dirtyFlags & 0x10L) != 0) {

            this.btnDecision.setOnClickListener(mCallback51);
            this.mboundView1.setOnClickListener(mCallback47);
            this.mboundView4.setOnClickListener(mCallback49);
            this.mboundView8.setOnClickListener(mCallback52);
            this.radioDoCompress.setOnClickListener(mCallback48);
            this.radioDoNotCompress.setOnClickListener(mCallback50);
        }
        // The texts computed above are applied under the same mask, so the strings are never set
        // as null unless a resource returns null.
        if ((dirtyFlags & 0x12L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, activityMFromRestoreLabelCompressAfterBackupActivityMFromRestoreLabelDoCompressionImageAfterRestore);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, activityMFromRestoreLabelDoNotCompressAfterBackupActivityMFromRestoreLabelDoNotCompressionImageAfterRestore);
        }
        // The two values are always opposite: compression true checks radioDoCompress and unchecks
        // radioDoNotCompress, and false does the reverse.
        if ((dirtyFlags & 0x19L) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.radioDoCompress, activityMInfoCompression);
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.radioDoNotCompress, activityMInfoCompression1);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // The activity is read when the click happens, not when the listener was attached, and a
        // click with no activity set does nothing.
        switch(sourceId) {
            case 1: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                jp.co.milarix.backup.ui.dialog.CompressionSelectDialogActivity activity = mActivity;


                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.onClickCompression();
                }
                break;
            }
            case 2: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                jp.co.milarix.backup.ui.dialog.CompressionSelectDialogActivity activity = mActivity;


                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    // The compress radio button and its row both lead to onClickCompression, so a
                    // tap on either area makes the same choice.
                    activity.onClickCompression();
                }
                break;
            }
            case 3: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                jp.co.milarix.backup.ui.dialog.CompressionSelectDialogActivity activity = mActivity;


                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.onClickNotCompression();
                }
                break;
            }
            case 4: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                jp.co.milarix.backup.ui.dialog.CompressionSelectDialogActivity activity = mActivity;


                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    // The do-not-compress radio button and its row both lead to
                    // onClickNotCompression, matching cases 1 and 2.
                    activity.onClickNotCompression();
                }
                break;
            }
            case 5: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                jp.co.milarix.backup.ui.dialog.CompressionSelectDialogActivity activity = mActivity;


                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.onClickDecision();
                }
                break;
            }
            case 6: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                jp.co.milarix.backup.ui.dialog.CompressionSelectDialogActivity activity = mActivity;


                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.onClickClose();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
