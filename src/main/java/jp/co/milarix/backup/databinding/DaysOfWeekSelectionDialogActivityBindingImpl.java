/*
 * Binds the days-of-week selection layout to a DaysOfWeekSelectionDialogActivity, routing clicks
 * on seven day rows, a decision button and a second button to that activity. The constructor maps
 * the inflated view tree into a slot array, keeps the views it needs, and creates nine click
 * listeners numbered 1 to 9 that report back through _internalCallbackOnClick. mDirtyFlags is
 * shared state guarded by synchronized(this): invalidateAll and setActivity set bits and schedule
 * a rebind, and executeBindings takes and clears them, attaching the listeners when bit 0x2 is
 * set. Each listener reads mActivity only at click time, so the activity can be set or replaced
 * after the listeners are attached.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import jp.co.milarix.backup.R;

public class DaysOfWeekSelectionDialogActivityBindingImpl extends DaysOfWeekSelectionDialogActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts, so null is passed to mapBindings.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views located by resource id rather than by binding tag, keyed by id with their slot in the
     * bindings array; the seven day check boxes take slots 10 to 16, after the tagged views in
     * slots 0 to 9.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.chk_sunday, 10);
        sViewsWithIds.put(R.id.chk_monday, 11);
        sViewsWithIds.put(R.id.chk_tuesday, 12);
        sViewsWithIds.put(R.id.chk_wednesday, 13);
        sViewsWithIds.put(R.id.chk_thursday, 14);
        sViewsWithIds.put(R.id.chk_friday, 15);
        sViewsWithIds.put(R.id.chk_saturday, 16);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    /**
     * Button in slot 9; its clicks go to sourceId 9, which calls onClickBack.
     */
    private final android.widget.Button mboundView9;
    // listeners
    private final android.view.View.OnClickListener mCallback188;
    /**
     * One listener per sourceId; the number in a field name differs from the sourceId it is built
     * with, e.g. mCallback196 carries sourceId 9.
     */
    private final android.view.View.OnClickListener mCallback196;
    private final android.view.View.OnClickListener mCallback194;
    private final android.view.View.OnClickListener mCallback192;
    private final android.view.View.OnClickListener mCallback189;
    private final android.view.View.OnClickListener mCallback195;
    private final android.view.View.OnClickListener mCallback193;
    private final android.view.View.OnClickListener mCallback191;
    private final android.view.View.OnClickListener mCallback190;

    public DaysOfWeekSelectionDialogActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 17 is the number of slots: tagged views 0 to 9 plus the id-mapped check boxes 10 to 16,
        // so this count must grow if a view is added to either group.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private DaysOfWeekSelectionDialogActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot indices here must match the layout's binding tags and sViewsWithIds; a wrong index
        // fails with a ClassCastException or hands the superclass the wrong view. Slot 8 is the
        // decision button and slots 1 to 7 are the day rows.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[8]
            , (android.widget.CheckBox) bindings[15]
            , (android.widget.CheckBox) bindings[11]
            , (android.widget.CheckBox) bindings[16]
            , (android.widget.CheckBox) bindings[10]
            , (android.widget.CheckBox) bindings[14]
            , (android.widget.CheckBox) bindings[12]
            , (android.widget.CheckBox) bindings[13]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            );
        // Tagged views have their binding tag cleared once mapped; the check boxes, found by id,
        // keep their tags.
        this.btnDecision.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView9 = (android.widget.Button) bindings[9];
        this.mboundView9.setTag(null);
        this.rowFriday.setTag(null);
        this.rowMonday.setTag(null);
        this.rowSaturday.setTag(null);
        this.rowSunday.setTag(null);
        this.rowThursday.setTag(null);
        this.rowTuesday.setTag(null);
        this.rowWednesday.setTag(null);
        // Stores this binding on the root view so it can be looked up again from that view.
        setRootTag(root);
        // listeners
        mCallback188 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        // The second argument is the sourceId that _internalCallbackOnClick switches on: 1 to 7
        // are the Sunday to Saturday rows, 8 the decision button and 9 the back action.
        mCallback196 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 9);
        mCallback194 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 7);
        mCallback192 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 5);
        mCallback189 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        mCallback195 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 8);
        mCallback193 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 6);
        mCallback191 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        mCallback190 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        // Runs last so the listener fields above exist before the first rebind attaches them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x2 is the full-rebind bit and replaces any pending
                // bits, including the all-ones starting value of mDirtyFlags on construction.
                mDirtyFlags = 0x2L;
        }
        // Schedules executeBindings rather than running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including a lone 0x1 from setActivity, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 2 is the variable id of activity, the same id passed to notifyPropertyChanged in
        // setActivity; any other id changes nothing and returns false.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.dialog.DaysOfWeekSelectionDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(jp.co.milarix.backup.ui.dialog.DaysOfWeekSelectionDialogActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Sets only bit 0x1; executeBindings acts only on 0x2, so a new activity does not
            // reattach listeners but is picked up by them on the next click.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound (local field count 0), so no field change triggers a
        // rebind here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags under the lock so bits set while the bind below runs are
            // kept for the next pass rather than lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.dialog.DaysOfWeekSelectionDialogActivity activity = mActivity;
        // Listeners are attached only on a full rebind; e.g. after invalidateAll dirtyFlags is 0x2
        // and this block runs, while setActivity alone leaves it at 0x1 and the block is skipped.
        if ((dirtyFlags & 0x2L) != 0) {

            // btnDecision gets sourceId 8 and mboundView9 sourceId 9; the rows get 1 to 7, e.g.
            // rowSunday gets mCallback188 with sourceId 1, which ends in onClickSundayRow.
            this.btnDecision.setOnClickListener(mCallback195);
            this.mboundView9.setOnClickListener(mCallback196);
            this.rowFriday.setOnClickListener(mCallback193);
            this.rowMonday.setOnClickListener(mCallback189);
            this.rowSaturday.setOnClickListener(mCallback194);
            this.rowSunday.setOnClickListener(mCallback188);
            this.rowThursday.setOnClickListener(mCallback192);
            this.rowTuesday.setOnClickListener(mCallback190);
            this.rowWednesday.setOnClickListener(mCallback191);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // An id outside 1 to 9 matches no case and the click is ignored.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // activity
                jp.co.milarix.backup.ui.dialog.DaysOfWeekSelectionDialogActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;

                // mActivity is read once into a local so a concurrent setActivity cannot swap it
                // between the null check and the call; while no activity is set, clicks do
                // nothing.
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onClickSundayRow();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                jp.co.milarix.backup.ui.dialog.DaysOfWeekSelectionDialogActivity activity = mActivity;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onClickMondayRow();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                jp.co.milarix.backup.ui.dialog.DaysOfWeekSelectionDialogActivity activity = mActivity;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onClickTuesdayRow();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                jp.co.milarix.backup.ui.dialog.DaysOfWeekSelectionDialogActivity activity = mActivity;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onClickWednesdayRow();
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                jp.co.milarix.backup.ui.dialog.DaysOfWeekSelectionDialogActivity activity = mActivity;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onClickThursdayRow();
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                // activity
                jp.co.milarix.backup.ui.dialog.DaysOfWeekSelectionDialogActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onClickFridayRow();
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                jp.co.milarix.backup.ui.dialog.DaysOfWeekSelectionDialogActivity activity = mActivity;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onClickSaturdayRow();
                }
                break;
            }
            case 8: {
                // localize variables for thread safety
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                jp.co.milarix.backup.ui.dialog.DaysOfWeekSelectionDialogActivity activity = mActivity;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    // sourceId 8 comes from btnDecision.
                    activity.onClickDecision();
                }
                break;
            }
            case 9: {
                // localize variables for thread safety
                // activity
                jp.co.milarix.backup.ui.dialog.DaysOfWeekSelectionDialogActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    // sourceId 9 comes from the button in slot 9.
                    activity.onClickBack();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
    flag mapping end*/
}
