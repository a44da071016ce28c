/*
 * Binds a restore-progress screen to a BindingAccountForm and a PcRestoreProgressActivity. The
 * constructor looks up ten views once. setProgress then attaches the form and observes it at local
 * id 0, so a later field change comes back through onFieldChange, sets a dirty bit and schedules a
 * rebind. executeBindings takes and clears those bits and rewrites only the text views and
 * progress bar whose bits are set. The cancel button's callback reads the activity at click time,
 * so a click does nothing until setActivity has been called.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.pc.PcRestoreProgressActivity;

public class PcRestoreProgressBinding extends android.databinding.ViewDataBinding  implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Slots 7 to 9 are views found by resource id rather than by binding tag; they are exposed as
     * fields but get no bound values.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        sViewsWithIds.put(R.id.txt_progress_title, 7);
        sViewsWithIds.put(R.id.progress_image, 8);
        sViewsWithIds.put(R.id.label_percent, 9);
    }
    // views
    public final android.widget.Button cancelButton;
    public final android.widget.TextView titleText;
    public final android.widget.TextView nameText;
    public final android.widget.TextView percentLabel;
    private final android.widget.LinearLayout rootLayout;
    public final android.widget.TextView progressText;
    public final jp.co.milarix.backup.ui.widget.CircleProgressBar progressBar;
    public final android.widget.ImageView progressImage;
    public final android.widget.TextView progressTitle;
    public final android.widget.TextView messageText;
    // variables
    private PcRestoreProgressActivity activity;
    private jp.co.milarix.backup.model2.BindingAccountForm progress;
    // listeners
    private final android.view.View.OnClickListener cancelClickListener;

    public PcRestoreProgressBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // One observed local field: progress, at local id 0, which onFieldChange(int, Object, int) dispatches.
        super(bindingComponent, root, 1);
        // Ten slots: 0 to 6 are tagged views whose tags are cleared below, and 7 to 9 come from
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.cancelButton = (android.widget.Button) bindings[6];
        this.cancelButton.setTag(null);
        this.titleText = (android.widget.TextView) bindings[4];
        this.titleText.setTag(null);
        this.nameText = (android.widget.TextView) bindings[3];
        this.nameText.setTag(null);
        this.percentLabel = (android.widget.TextView) bindings[9];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressText = (android.widget.TextView) bindings[2];
        this.progressText.setTag(null);
        this.progressBar = (jp.co.milarix.backup.ui.widget.CircleProgressBar) bindings[1];
        this.progressBar.setTag(null);
        this.progressImage = (android.widget.ImageView) bindings[8];
        this.progressTitle = (android.widget.TextView) bindings[7];
        this.messageText = (android.widget.TextView) bindings[5];
        this.messageText.setTag(null);
        setRootTag(root);
        // listeners
        cancelClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        // Sets only the 0x40 bit, replacing the all-ones initial value, so the first pass attaches
        // the cancel listener and reads every form field.
        invalidateAll();
    }

    /**
     * Forces a full refresh: 0x40 is part of every mask tested in executeBindings, so every bound
     * view is rewritten on the next pass.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings still has work; there are no included layouts to
            // ask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x2 is read by no binding expression, so this rewrites no view; the cancel callback
     * picks up the new activity on its next click.
     */
    public void setActivity(PcRestoreProgressActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    /**
     * Replacing the form sets 0x1, which is part of all four field masks, so name, sort order,
     * email and avatar URL are all re-read; a null form leaves the texts null and the progress at
     * 0.
     */
    public void setProgress(jp.co.milarix.backup.model2.BindingAccountForm Progress) {
        // Moves observation from the previous form to this one under local id 0, the id
        // onFieldChange switches on.
        updateRegistration(0, Progress);
        this.progress = Progress;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // 46 is the variable id that setVariable routes to this setter.
        notifyPropertyChanged(46);
        super.requestRebind();
    }
    public jp.co.milarix.backup.model2.BindingAccountForm getProgress() {
        return progress;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local id 0 (the form) is observed; any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onProgressFieldChanged((jp.co.milarix.backup.model2.BindingAccountForm) object, fieldId);
        }
        return false;
    }
    private boolean onProgressFieldChanged(jp.co.milarix.backup.model2.BindingAccountForm Progress, int fieldId) {
        // Field id 0 means the whole form changed and sets 0x1, which refreshes all four fields;
        // each other id sets one property bit as the flag mapping lists, and an unknown id returns
        // false, so no rebind is scheduled.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            // Example: a change to field 66 sets 0x4, so only the sortOrder block (mask 0x45)
            // runs; progressText and progressBar are updated and the other texts are left as they
            // are.
            case 66: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 26: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 67: {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case 70: {
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the bits under the lock, so a change that arrives during this pass
        // sets fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String progressName = null;
        jp.co.milarix.backup.ui.activities.pc.PcRestoreProgressActivity activity = this.activity;
        int progressSortOrder = 0;
        java.lang.String progressEmail = null;
        java.lang.String stringValueOfProgressSortOrder = null;
        java.lang.String progressAvatarUrl = null;
        jp.co.milarix.backup.model2.BindingAccountForm progress = this.progress;

        // 0x7d is every bit except 0x2; when only the activity changed, nothing is read from the
        // form.
        if ((dirtyFlags & 0x7dL) != 0) {

            if ((dirtyFlags & 0x49L) != 0) {

                if (progress != null) {
                    // read progress.name
                    progressName = progress.getName();
                }
            }
            if ((dirtyFlags & 0x45L) != 0) {

                if (progress != null) {
                    // read progress.sortOrder
                    progressSortOrder = progress.getSortOrder();
                }


                // read String.valueOf(progress.sortOrder)
                stringValueOfProgressSortOrder = java.lang.String.valueOf(progressSortOrder);
            }
            if ((dirtyFlags & 0x51L) != 0) {

                if (progress != null) {
                    // read progress.email
                    progressEmail = progress.getEmail();
                }
            }
            if ((dirtyFlags & 0x61L) != 0) {

                if (progress != null) {
                    // read progress.avatarUrl
                    progressAvatarUrl = progress.getAvatarUrl();
                }
            }
        }
        if ((dirtyFlags & 0x40L) != 0) {

            // The listener object never changes, so it is attached only on a full refresh.
            this.cancelButton.setOnClickListener(cancelClickListener);
        }
        if ((dirtyFlags & 0x51L) != 0) {

            // titleText is bound to the form's email.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, progressEmail);
        }
        if ((dirtyFlags & 0x49L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, progressName);
        }
        if ((dirtyFlags & 0x45L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.progressText, stringValueOfProgressSortOrder);
            // One int feeds both the text and the circular bar, so the two stay in step.
            this.progressBar.setProgress(progressSortOrder);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            // messageText is bound to the form's avatar URL.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.messageText, progressAvatarUrl);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): progress
        flag 1 (0x2L): activity
        flag 2 (0x4L): progress.sortOrder
        flag 3 (0x8L): progress.name
        flag 4 (0x10L): progress.email
        flag 5 (0x20L): progress.avatarUrl
        flag 6 (0x40L): null
    flag mapping end*/
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // activity
        jp.co.milarix.backup.ui.activities.pc.PcRestoreProgressActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;



        // The activity field is read at click time; with no activity set, the click is ignored.
        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {


            activity.cancelRestore();
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Returns false for any id other than 2 (activity) or 46 (form), so the caller knows this
        // layout has no such variable; a value of the wrong type makes the cast throw.
        if (2 == variableId) {
            setActivity((PcRestoreProgressActivity) variable);
        }
        else if (46 == variableId) {
            setProgress((jp.co.milarix.backup.model2.BindingAccountForm) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
