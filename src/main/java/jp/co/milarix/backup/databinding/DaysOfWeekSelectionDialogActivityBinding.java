/*
 * Declares the typed binding for the days-of-week selection layout,
 * R.layout.days_of_week_selection_dialog_activity. It exposes one decision button and, for each of
 * the seven weekdays, a check box and a row layout. It also keeps the bindable activity reference.
 * A subclass passes every view into the constructor, which stores each one once. The static
 * factories inflate or bind that layout through ViewDataBinding, using the default
 * DataBindingComponent unless one is given, and cast the result to this type.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.DaysOfWeekSelectionDialogActivity;

public abstract class DaysOfWeekSelectionDialogActivityBinding extends ViewDataBinding {
    /**
     * All fifteen view fields are public and final, so callers reach the views directly and the
     * references never change after construction.
     */
    public final Button btnDecision;
    /**
     * The check boxes are declared in alphabetical order of the day name, not in week order; code
     * that walks them must impose its own order.
     */
    public final CheckBox chkFriday;
    public final CheckBox chkMonday;
    public final CheckBox chkSaturday;
    public final CheckBox chkSunday;
    public final CheckBox chkThursday;
    public final CheckBox chkTuesday;
    public final CheckBox chkWednesday;
    /**
     * Each day has a row field alongside its check box field, and the two are separate references
     * with the same day in their names.
     */
    public final LinearLayout rowFriday;
    public final LinearLayout rowMonday;
    public final LinearLayout rowSaturday;
    public final LinearLayout rowSunday;
    public final LinearLayout rowThursday;
    public final LinearLayout rowTuesday;
    public final LinearLayout rowWednesday;
    @Bindable
    protected DaysOfWeekSelectionDialogActivity mActivity;

    /**
     * The view parameters are also in alphabetical order: the button, then the seven check boxes,
     * then the seven rows. A subclass must pass its views in exactly this order, because swapping
     * two arguments of the same type still compiles but attaches the wrong day's view.
     */
    protected DaysOfWeekSelectionDialogActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button btnDecision, CheckBox chkFriday, CheckBox chkMonday
        , CheckBox chkSaturday, CheckBox chkSunday, CheckBox chkThursday
        , CheckBox chkTuesday, CheckBox chkWednesday, LinearLayout rowFriday
        , LinearLayout rowMonday, LinearLayout rowSaturday, LinearLayout rowSunday
        , LinearLayout rowThursday, LinearLayout rowTuesday, LinearLayout rowWednesday
        ) {
        // The local field count is passed straight to ViewDataBinding; this class tracks no
        // observable fields of its own.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnDecision = btnDecision;
        this.chkFriday = chkFriday;
        this.chkMonday = chkMonday;
        this.chkSaturday = chkSaturday;
        this.chkSunday = chkSunday;
        this.chkThursday = chkThursday;
        this.chkTuesday = chkTuesday;
        this.chkWednesday = chkWednesday;
        this.rowFriday = rowFriday;
        this.rowMonday = rowMonday;
        this.rowSaturday = rowSaturday;
        this.rowSunday = rowSunday;
        this.rowThursday = rowThursday;
        this.rowTuesday = rowTuesday;
        this.rowWednesday = rowWednesday;
    }
    /**
     * Callers should invoke this after inflating so the subclass has an activity to work with.
     */
    public abstract void setActivity(DaysOfWeekSelectionDialogActivity activity);
    public DaysOfWeekSelectionDialogActivity getActivity() {
        return mActivity;
    }
    /**
     * Uses the default component; the view is added to root only when attachToRoot is true.
     */
    public static DaysOfWeekSelectionDialogActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static DaysOfWeekSelectionDialogActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (DaysOfWeekSelectionDialogActivityBinding)inflateInternal(inflater, R.layout.days_of_week_selection_dialog_activity, root, attachToRoot, bindingComponent);
    }
    /**
     * Inflates with a null parent and no attachment, so container layout parameters are not
     * applied.
     */
    public static DaysOfWeekSelectionDialogActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static DaysOfWeekSelectionDialogActivityBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        return (DaysOfWeekSelectionDialogActivityBinding)inflateInternal(inflater, R.layout.days_of_week_selection_dialog_activity, null, false, bindingComponent);
    }
    /**
     * Builds a binding for a view already inflated from this layout; the layout id tells the
     * library which binding class to create.
     */
    public static DaysOfWeekSelectionDialogActivityBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Like the other overloads that take a component, this one accepts it as a plain Object and
     * passes it through unchanged.
     */
    @Deprecated
    public static DaysOfWeekSelectionDialogActivityBinding bind(View view, Object bindingComponent) {
        return (DaysOfWeekSelectionDialogActivityBinding)bind(bindingComponent, view, R.layout.days_of_week_selection_dialog_activity);
    }
}
