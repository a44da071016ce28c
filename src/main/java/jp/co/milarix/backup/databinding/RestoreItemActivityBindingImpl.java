/*
 * Binds the restore_item_activity layout. An ImageView and a TextView show an icon and a label
 * chosen from the entry type, and an ImageButton shows one of three check backgrounds chosen from
 * the selection state. Clicks on that button and on an OK Button go to the activity. Each setter
 * ORs its bit into mDirtyFlags (state 0x1, type 0x2, activity 0x4) under synchronized(this), and
 * invalidateAll sets 0x8 for a full pass. executeBindings takes the flags, widens them with higher
 * bits that record which comparisons passed or failed, and then applies only the views whose
 * inputs changed.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.RestoreItemActivity;

public class RestoreItemActivityBindingImpl extends RestoreItemActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the list has an id, and it lands in slot 5; slots 0 to 4 are the root, the icon,
        // the label, the check button and the OK button.
        sViewsWithIds.put(R.id.list, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.ImageButton mboundView3;
    @NonNull
    private final android.widget.Button mboundView4;
    // listeners
    private final android.view.View.OnClickListener mCallback96;
    private final android.view.View.OnClickListener mCallback97;

    public RestoreItemActivityBindingImpl(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the five bound views plus the list.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private RestoreItemActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ListView) bindings[5]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.ImageButton) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.Button) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // listeners
        mCallback96 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        // Source ids 1 and 2 let _internalCallbackOnClick tell the check button from the OK
        // button.
        mCallback97 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 on its own drives a full pass, because it falls inside the 0x9 and 0xa masks
                // as well as its own test, so the icon, label, background and listeners are all
                // reapplied.
                mDirtyFlags = 0x8L;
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
        // Ids 68, 15 and 2 route to the state, type and activity setters, and each setter passes
        // the same id to notifyPropertyChanged. The (int) casts unbox the argument, so null throws
        // a NullPointerException and a non-Integer throws a ClassCastException.
        if (68 == variableId) {
            setRestoreDataSelectState((int) variable);
        }
        else if (15 == variableId) {
            setBackupEntryType((int) variable);
        }
        else if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.RestoreItemActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setRestoreDataSelectState(int RestoreDataSelectState) {
        // The value is stored before the bit is set and the rebind is requested, so the pass that
        // follows reads the new state.
        this.mRestoreDataSelectState = RestoreDataSelectState;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(68);
        super.requestRebind();
    }
    public void setBackupEntryType(int BackupEntryType) {
        this.mBackupEntryType = BackupEntryType;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }
    public void setActivity(@Nullable jp.co.milarix.backup.ui.activities.RestoreItemActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // No mask in executeBindings includes 0x4, so setting the activity schedules a pass
            // that changes no view; the click paths read mActivity directly instead.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so there is never a field change to report.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and zeroed under the lock, so a setter that runs during this
            // pass keeps its bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each field is read once into a local, so every branch of this pass sees the same values.
        int restoreDataSelectState = mRestoreDataSelectState;
        int backupEntryType = mBackupEntryType;
        RestoreItemActivity activity = mActivity;
        boolean restoreDataSelectStateInt0 = false;
        boolean restoreDataSelectStateInt1 = false;
        boolean backupEntryTypeSystemApp = false;
        boolean backupEntryTypeImage = false;
        boolean backupEntryTypeAudio = false;
        boolean backupEntryTypeVideo = false;
        boolean backupEntryTypeDocument = false;
        Drawable groupCheckBackground = null;
        Drawable entryIcon = null;
        String entryLabel = null;
        Drawable icon = null;
        String label = null;

        // When the state changed or a full pass runs: state 0 marks 0x2000, and any other state
        // marks 0x1000 so that the state-1 test below runs.
        if ((dirtyFlags & 0x9L) != 0) {

                restoreDataSelectStateInt0 = (restoreDataSelectState) == (0);
            if((dirtyFlags & 0x9L) != 0) {
                if(restoreDataSelectStateInt0) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
        }
        // When the type changed or a full pass runs: type 2 marks 0x8000 and 0x2000000 and skips
        // every media test. Any other type marks 0x4000 for the label chain and 0x1000000 for the
        // icon chain.
        if ((dirtyFlags & 0xaL) != 0) {

                backupEntryTypeSystemApp = (backupEntryType) == (2);
            if((dirtyFlags & 0xaL) != 0) {
                if(backupEntryTypeSystemApp) {
                        dirtyFlags |= 0x8000L;
                        dirtyFlags |= 0x2000000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                        dirtyFlags |= 0x1000000L;
                }
            }
        }
        // Not type 2: type 8 marks 0x20 and 0x200, which ends the chains. Any other type marks
        // 0x10 and 0x100, so the audio and video tests follow.
        if ((dirtyFlags & 0x1004000L) != 0) {

                backupEntryTypeImage = (backupEntryType) == (8);
            if((dirtyFlags & 0x4000L) != 0) {
                if(backupEntryTypeImage) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x1000000L) != 0) {
                if(backupEntryTypeImage) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
        }
        // State is not 0: state 1 selects chk_off_normal_blue and every other value selects the
        // indeterminate drawable. For example, state 5 reaches this branch and gets
        // chk_indeterminate_normal_blue.
        if ((dirtyFlags & 0x1000L) != 0) {

                restoreDataSelectStateInt1 = (restoreDataSelectState) == (1);
            if((dirtyFlags & 0x1000L) != 0) {
                if(restoreDataSelectStateInt1) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }

                if(restoreDataSelectStateInt1) {
                        groupCheckBackground = AppCompatResources.getDrawable(mboundView3.getContext(), R.drawable.chk_off_normal_blue);
                }
                else {
                        groupCheckBackground = AppCompatResources.getDrawable(mboundView3.getContext(), R.drawable.chk_indeterminate_normal_blue);
                }
        }
        // State 0 selects chk_on_normal_blue. The else branch runs only when neither the state nor
        // a full pass is dirty, and in that case the background is not applied at all.
        if ((dirtyFlags & 0x9L) != 0) {

                if(restoreDataSelectStateInt0) {
                        groupCheckBackground = AppCompatResources.getDrawable(mboundView3.getContext(), R.drawable.chk_on_normal_blue);
                }
        }
        else {
                groupCheckBackground = null;
        }
        // The label chain (0x10) tests for audio, type 16: a match marks 0x200000 and a miss marks
        // 0x100000. The icon chain (0x100) tests for video, type 32: a match marks 0x8000000 and a
        // miss marks 0x4000000.
        if ((dirtyFlags & 0x110L) != 0) {

                if((dirtyFlags & 0x10L) != 0) {
                        backupEntryTypeAudio = (backupEntryType) == (16);
                    if((dirtyFlags & 0x4000000L) != 0) {
                        if(backupEntryTypeAudio) {
                                dirtyFlags |= 0x80000L;
                        }
                        else {
                                dirtyFlags |= 0x40000L;
                        }
                    }
                    if((dirtyFlags & 0x10L) != 0) {
                        if(backupEntryTypeAudio) {
                                dirtyFlags |= 0x200000L;
                        }
                        else {
                                dirtyFlags |= 0x100000L;
                        }
                    }
                }
                if((dirtyFlags & 0x100L) != 0) {
                        backupEntryTypeVideo = (backupEntryType) == (32);
                    if((dirtyFlags & 0x100000L) != 0) {
                        if(backupEntryTypeVideo) {
                                dirtyFlags |= 0x80L;
                        }
                        else {
                                dirtyFlags |= 0x40L;
                        }
                    }
                    if((dirtyFlags & 0x100L) != 0) {
                        if(backupEntryTypeVideo) {
                                dirtyFlags |= 0x8000000L;
                        }
                        else {
                                dirtyFlags |= 0x4000000L;
                        }
                    }
                }
        }
        // Second round for the other media type. An icon chain that missed video (0x4000000) now
        // tests audio and marks 0x80000 or 0x40000, and a label chain that missed audio (0x100000)
        // tests video and marks 0x80 or 0x40. For example, type 16 sets 0x4000000 and then
        // 0x80000.
        if ((dirtyFlags & 0x4100000L) != 0) {

                if((dirtyFlags & 0x4000000L) != 0) {
                        backupEntryTypeAudio = (backupEntryType) == (16);
                    if((dirtyFlags & 0x4000000L) != 0) {
                        if(backupEntryTypeAudio) {
                                dirtyFlags |= 0x80000L;
                        }
                        else {
                                dirtyFlags |= 0x40000L;
                        }
                    }
                    if((dirtyFlags & 0x10L) != 0) {
                        if(backupEntryTypeAudio) {
                                dirtyFlags |= 0x200000L;
                        }
                        else {
                                dirtyFlags |= 0x100000L;
                        }
                    }
                }
                if((dirtyFlags & 0x100000L) != 0) {
                        backupEntryTypeVideo = (backupEntryType) == (32);
                    if((dirtyFlags & 0x100000L) != 0) {
                        if(backupEntryTypeVideo) {
                                dirtyFlags |= 0x80L;
                        }
                        else {
                                dirtyFlags |= 0x40L;
                        }
                    }
                    if((dirtyFlags & 0x100L) != 0) {
                        if(backupEntryTypeVideo) {
                                dirtyFlags |= 0x8000000L;
                        }
                        else {
                                dirtyFlags |= 0x4000000L;
                        }
                    }
                }
        }
        // Reached only when both media tests missed, through 0x40 for the label or 0x40000 for the
        // icon. Type 128 gives the document label and icon; any other remaining type, including
        // the starting 0, gives the quatefen ones.
        if ((dirtyFlags & 0x40040L) != 0) {

                backupEntryTypeDocument = (backupEntryType) == (128);
            if((dirtyFlags & 0x40000L) != 0) {
                if(backupEntryTypeDocument) {
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x10000L;
                }
            }
            if((dirtyFlags & 0x40L) != 0) {
                if(backupEntryTypeDocument) {
                        dirtyFlags |= 0x800000L;
                }
                else {
                        dirtyFlags |= 0x400000L;
                }
            }
            if((dirtyFlags & 0x40000L) != 0) {

                    if(backupEntryTypeDocument) {
                            entryIcon = AppCompatResources.getDrawable(mboundView1.getContext(), R.drawable.ic_document_on_blue);
                    }
                    else {
                            entryIcon = AppCompatResources.getDrawable(mboundView1.getContext(), R.drawable.ic_quatefen_on_blue);
                    }
            }
            if((dirtyFlags & 0x40L) != 0) {

                    if(backupEntryTypeDocument) {
                            entryLabel = mboundView2.getResources().getString(R.string.label_document_data);
                    }
                    else {
                            entryLabel = mboundView2.getResources().getString(R.string.label_quatefen_data);
                    }
            }
        }
        // The blocks from here settle entryLabel and entryIcon in order. A block whose flag is set
        // but whose test fails keeps the earlier value, and a block whose flag is clear resets the
        // value to null. Trace for type 32: 0x100000 is set, so the video label is chosen;
        // 0x4000000 is clear, so entryIcon becomes null; then the 0x100 block sets the video icon,
        // and the 0x10, 0x4000 and 0x1000000 blocks keep both values.
        if ((dirtyFlags & 0x100000L) != 0) {

                if(backupEntryTypeVideo) {
                        entryLabel = mboundView2.getResources().getString(R.string.label_video_data);
                }
        }
        else {
                entryLabel = null;
        }
        // Type 16 reaches here with 0x4000000 set and takes the audio icon; the 0x100 block below
        // then keeps it because the video test fails.
        if ((dirtyFlags & 0x4000000L) != 0) {

                if(backupEntryTypeAudio) {
                        entryIcon = AppCompatResources.getDrawable(mboundView1.getContext(), R.drawable.ic_audio_on_blue);
                }
        }
        else {
                entryIcon = null;
        }
        if ((dirtyFlags & 0x10L) != 0) {

                if(backupEntryTypeAudio) {
                        entryLabel = mboundView2.getResources().getString(R.string.label_audio_data);
                }
        }
        else {
                entryLabel = null;
        }
        if ((dirtyFlags & 0x100L) != 0) {

                if(backupEntryTypeVideo) {
                        entryIcon = AppCompatResources.getDrawable(mboundView1.getContext(), R.drawable.ic_video_on_blue);
                }
        }
        else {
                entryIcon = null;
        }
        // For type 8 this block and the 0x1000000 block set the image label and icon after the
        // earlier blocks have nulled them; for other non-system types the image tests fail and the
        // earlier choices are kept.
        if ((dirtyFlags & 0x4000L) != 0) {

                if(backupEntryTypeImage) {
                        entryLabel = mboundView2.getResources().getString(R.string.label_image_data);
                }
        }
        else {
                entryLabel = null;
        }
        if ((dirtyFlags & 0x1000000L) != 0) {

                if(backupEntryTypeImage) {
                        entryIcon = AppCompatResources.getDrawable(mboundView1.getContext(), R.drawable.ic_image_on_blue);
                }
        }
        else {
                entryIcon = null;
        }
        // Type 2 uses its own system-app label and standard-app icon. Any other type uses the
        // entry values worked out above, which for type 2 all fall to null and are not used.
        if ((dirtyFlags & 0xaL) != 0) {

                if(backupEntryTypeSystemApp) {
                        label = mboundView2.getResources().getString(R.string.label_system_app_data);
                }
                else {
                        label = entryLabel;
                }
                if(backupEntryTypeSystemApp) {
                        icon = AppCompatResources.getDrawable(mboundView1.getContext(), R.drawable.ic_standard_app_on_blue);
                }
                else {
                        icon = entryIcon;
                }
        }
        // The icon and label are reapplied only when the type changed or a full pass runs, so a
        // state change alone leaves them as they are.
        if ((dirtyFlags & 0xaL) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.mboundView1, icon);
            TextViewBindingAdapter.setText(this.mboundView2, label);
        }
        if ((dirtyFlags & 0x9L) != 0) {

            ViewBindingAdapter.setBackground(this.mboundView3, groupCheckBackground);
        }
        // Both listeners are attached only on a full pass and stay in place through later passes.
        if ((dirtyFlags & 0x8L) != 0) {

            this.mboundView3.setOnClickListener(mCallback96);
            this.mboundView4.setOnClickListener(mCallback97);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Source id 1 is the check button and 2 is the OK button, matching the listeners built in
        // the constructor; any other id does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                jp.co.milarix.backup.ui.activities.RestoreItemActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                // The activity was copied into a local, so a concurrent setActivity(null) cannot
                // clear it between the check and the call. With no activity set, the click is
                // ignored.
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.onGroupChkClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                jp.co.milarix.backup.ui.activities.RestoreItemActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                // Same local-copy null check as the check button; without an activity the OK click
                // has no effect.
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.onOkButtonClick();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): restoreDataSelectState
        flag 1 (0x2L): backupEntryType
        flag 2 (0x4L): activity
        flag 3 (0x8L): null
        flags 4-27: branches taken by the restoreDataSelectState and backupEntryType checks
    flag mapping end*/
}
