/*
 * Binds the weekday picker dialog layout to a DaysOfWeekSelectionDialogActivity. Seven clickable
 * rows and two buttons are found through binding tags in slots 1 to 9. Seven checkboxes are found
 * through resource ids in slots 10 to 16 and made public so the activity can read and set them.
 * Each clickable view gets an OnClickListener whose source id equals its slot.
 * _internalCallbackOnClick turns ids 1 to 7 into toggleSunday() through toggleSaturday(), id 8
 * into confirm() and id 9 into cancel(). The activity is looked up only when a click arrives, so
 * setActivity never needs to rebind the listeners.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import jp.co.milarix.backup.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.DaysOfWeekSelectionDialogActivity;

public class DaysOfWeekSelectionDialogBinding extends ViewDataBinding implements OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slots 10 to 16 run Sunday to Saturday, matching the row slots 1 to 7 and the toggle
        // calls for source ids 1 to 7.
        sViewsWithIds.put(R.id.chk_sunday, 10);
        sViewsWithIds.put(R.id.chk_monday, 11);
        sViewsWithIds.put(R.id.chk_tuesday, 12);
        sViewsWithIds.put(R.id.chk_wednesday, 13);
        sViewsWithIds.put(R.id.chk_thursday, 14);
        sViewsWithIds.put(R.id.chk_friday, 15);
        sViewsWithIds.put(R.id.chk_saturday, 16);
    }
    // views
    public final Button clearButton;
    /**
     * Public so the activity can read and set each day's checked state directly.
     */
    public final CheckBox fridayCheck;
    public final CheckBox mondayCheck;
    public final CheckBox saturdayCheck;
    public final CheckBox sundayCheck;
    public final CheckBox thursdayCheck;
    public final CheckBox tuesdayCheck;
    public final CheckBox wednesdayCheck;
    private final LinearLayout rootLayout;
    private final Button okButton;
    /**
     * Public row containers; each becomes clickable through a listener attached in
     * executeBindings.
     */
    public final LinearLayout dayRow1;
    public final LinearLayout dayRow2;
    public final LinearLayout dayRow3;
    public final LinearLayout dayRow4;
    public final LinearLayout dayRow5;
    public final LinearLayout dayRow6;
    public final LinearLayout dayRow7;
    // variables
    private DaysOfWeekSelectionDialogActivity activity;
    /**
     * Nine final wrappers, created once; rebinding re-attaches the same objects.
     */
    private final android.view.View.OnClickListener toggleDay4Listener;
    private final android.view.View.OnClickListener cancelListener;
    private final android.view.View.OnClickListener toggleDay5Listener;
    private final android.view.View.OnClickListener toggleDay2Listener;
    private final android.view.View.OnClickListener toggleDay3Listener;
    private final android.view.View.OnClickListener confirmListener;
    private final android.view.View.OnClickListener toggleDay6Listener;
    private final android.view.View.OnClickListener toggleDay0Listener;
    private final android.view.View.OnClickListener toggleDay1Listener;
    // values
    private long dirtyFlags = -1;

    public DaysOfWeekSelectionDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The size 17 covers slots 0 to 16; adding a view means raising it past the new highest
        // slot.
        final Object[] bindings = mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds);
        this.clearButton = (Button) bindings[8];
        this.clearButton.setTag(null);
        // The checkboxes keep their tags and get no listener here; only views located by tag have
        // their tag cleared.
        this.fridayCheck = (CheckBox) bindings[15];
        this.mondayCheck = (CheckBox) bindings[11];
        this.saturdayCheck = (CheckBox) bindings[16];
        this.sundayCheck = (CheckBox) bindings[10];
        this.thursdayCheck = (CheckBox) bindings[14];
        this.tuesdayCheck = (CheckBox) bindings[12];
        this.wednesdayCheck = (CheckBox) bindings[13];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.okButton = (Button) bindings[9];
        this.okButton.setTag(null);
        // Row field names do not follow slot order: dayRow4 is slot 1 (Sunday) and dayRow1 is slot
        // 6 (Friday), so when changing a row, go by its slot.
        this.dayRow1 = (LinearLayout) bindings[6];
        this.dayRow1.setTag(null);
        this.dayRow2 = (LinearLayout) bindings[2];
        this.dayRow2.setTag(null);
        this.dayRow3 = (LinearLayout) bindings[7];
        this.dayRow3.setTag(null);
        this.dayRow4 = (LinearLayout) bindings[1];
        this.dayRow4.setTag(null);
        this.dayRow5 = (LinearLayout) bindings[5];
        this.dayRow5.setTag(null);
        this.dayRow6 = (LinearLayout) bindings[3];
        this.dayRow6.setTag(null);
        this.dayRow7 = (LinearLayout) bindings[4];
        this.dayRow7.setTag(null);
        setRootTag(root);
        // listeners
        toggleDay4Listener = new OnClickListener(this, 5);
        cancelListener = new OnClickListener(this, 9);
        toggleDay5Listener = new OnClickListener(this, 6);
        toggleDay2Listener = new OnClickListener(this, 3);
        toggleDay3Listener = new OnClickListener(this, 4);
        confirmListener = new OnClickListener(this, 8);
        toggleDay6Listener = new OnClickListener(this, 7);
        toggleDay0Listener = new OnClickListener(this, 1);
        toggleDay1Listener = new OnClickListener(this, 2);
        // Sets the 0x2 bit so the first binding pass attaches all nine listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the flags instead of OR-ing them, dropping any pending 0x1; nothing in
            // executeBindings depends on that bit.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Also true when only the 0x1 bit from setActivity is set, even though that bit
            // changes no views.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setActivity(DaysOfWeekSelectionDialogActivity Activity) {
        this.activity = Activity;
        synchronized (this) {
            // The activity change is flagged but needs no rebinding, because every click case
            // reads the field afresh.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Constructed with 0 observed fields, so there are no field changes to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reading and zeroing inside one lock keeps a flag raised during this pass for the
            // following pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        DaysOfWeekSelectionDialogActivity activity = this.activity;

        // Each view gets the listener whose id equals its slot. For example, dayRow4 in slot 1
        // gets toggleDay0Listener with id 1, which reaches toggleSunday(); dayRow1 in slot 6 gets
        // toggleDay5Listener with id 6, which reaches toggleFriday().
        if ((dirtyFlags & 0x2L) != 0) {
            this.clearButton.setOnClickListener(confirmListener);
            this.okButton.setOnClickListener(cancelListener);
            this.dayRow1.setOnClickListener(toggleDay5Listener);
            this.dayRow2.setOnClickListener(toggleDay1Listener);
            this.dayRow3.setOnClickListener(toggleDay6Listener);
            this.dayRow4.setOnClickListener(toggleDay0Listener);
            this.dayRow5.setOnClickListener(toggleDay4Listener);
            this.dayRow6.setOnClickListener(toggleDay2Listener);
            this.dayRow7.setOnClickListener(toggleDay3Listener);
        }
    }

    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View view) {
        // sourceId is the id each OnClickListener was built with; an id outside 1 to 9 matches no
        // case, and the click is ignored.
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                // activity
                DaysOfWeekSelectionDialogActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                // Checking a local copy means a concurrent setActivity(null) cannot slip in
                // between the test and the call; clicks before an activity is set are ignored.
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.toggleSunday();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // activity
                DaysOfWeekSelectionDialogActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.toggleMonday();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // activity
                DaysOfWeekSelectionDialogActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.toggleTuesday();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // activity
                DaysOfWeekSelectionDialogActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.toggleWednesday();
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // activity
                DaysOfWeekSelectionDialogActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.toggleThursday();
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                // activity
                DaysOfWeekSelectionDialogActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.toggleFriday();
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                // activity
                DaysOfWeekSelectionDialogActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.toggleSaturday();
                }
                break;
            }
            case 8: {
                // localize variables for thread safety
                // activity
                DaysOfWeekSelectionDialogActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.confirm();
                }
                break;
            }
            case 9: {
                // localize variables for thread safety
                // activity
                DaysOfWeekSelectionDialogActivity activity = this.activity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.cancel();
                }
                break;
            }
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): invalidate all
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 2 is the only variable, matching notifyPropertyChanged(2). Other ids return false and
        // leave state alone, and a value of a non-matching type throws ClassCastException.
        if (2 == variableId) {
            setActivity((DaysOfWeekSelectionDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
