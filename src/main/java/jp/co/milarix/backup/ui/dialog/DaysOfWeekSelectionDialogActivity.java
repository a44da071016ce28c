/*
 * Lets the user pick days of the week and returns them as an int array. Checkbox index i, from 0
 * for Sunday to 6 for Saturday, is mapped to the returned value through
 * EventRecurrence.timeDay2Day. Incoming values are mapped back through day2TimeDay to tick the
 * boxes. A change listener on every box enables the clear button only while at least one day is
 * checked.
 */
package jp.co.milarix.backup.ui.dialog;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.DaysOfWeekSelectionDialogBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.com.android.calendarcommon.EventRecurrence;

public class DaysOfWeekSelectionDialogActivity extends BaseDialogActivity2 {

    private DaysOfWeekSelectionDialogBinding binding;
    /**
     * The order is fixed: the toggle methods and both EventRecurrence mappings address the boxes
     * by these positions.
     */
    private CheckBox[] dayCheckBoxes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.days_of_week_selection_dialog_activity);
        binding.setActivity(this);

        dayCheckBoxes = new CheckBox[]{
                binding.sundayCheck,
                binding.mondayCheck,
                binding.tuesdayCheck,
                binding.wednesdayCheck,
                binding.thursdayCheck,
                binding.fridayCheck,
                binding.saturdayCheck
        };
        // The extra must be present. Each value, after EventRecurrence.day2TimeDay, must fall in 0..6
        // because it indexes dayCheckBoxes.
        final int[] selectedDays = getIntent().getIntArrayExtra(DAY_OF_WEEK);
        for (int selectedDay : selectedDays) {
            // A value listed twice just checks the same box again.
            dayCheckBoxes[EventRecurrence.day2TimeDay(selectedDay)].setChecked(true);
        }
        for (CheckBox dayCheckBox : dayCheckBoxes) {
            // Listeners are attached after the initial boxes are ticked, so restoring the
            // selection fires no callback and leaves the clear button as the layout sets it.
            dayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    binding.clearButton.setEnabled(hasSelectedDay());
                }
            });
        }
    }

    public void toggleSunday() {
        // Toggling through the array instead of the binding field keeps these methods tied to the
        // same index order as the mappings.
        dayCheckBoxes[0].setChecked(!dayCheckBoxes[0].isChecked());
    }

    public void toggleMonday() {
        dayCheckBoxes[1].setChecked(!dayCheckBoxes[1].isChecked());
    }

    public void toggleTuesday() {
        dayCheckBoxes[2].setChecked(!dayCheckBoxes[2].isChecked());
    }

    public void toggleWednesday() {
        dayCheckBoxes[3].setChecked(!dayCheckBoxes[3].isChecked());
    }

    public void toggleThursday() {
        dayCheckBoxes[4].setChecked(!dayCheckBoxes[4].isChecked());
    }

    public void toggleFriday() {
        dayCheckBoxes[5].setChecked(!dayCheckBoxes[5].isChecked());
    }

    public void toggleSaturday() {
        dayCheckBoxes[6].setChecked(!dayCheckBoxes[6].isChecked());
    }

    public void cancel() {
        finish();
    }

    public void confirm() {
        final int[] selectedDays = getSelectedDays();
        final Intent result = new Intent();
        result.putExtra(DAY_OF_WEEK, selectedDays);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Walks the boxes in array order, so the result runs from Sunday to Saturday whatever order
     * the days were passed in or ticked. With no box checked it returns an empty array, not null.
     */
    private int[] getSelectedDays() {
        final List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < dayCheckBoxes.length; i++) {
            if (dayCheckBoxes[i].isChecked()) {
                list.add(EventRecurrence.timeDay2Day(i));
            }
        }
        // Copies into a primitive array because the result is sent with putExtra as an int array.
        final int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    private boolean hasSelectedDay() {
        for (CheckBox dayCheckBox : dayCheckBoxes) {
            if (dayCheckBox.isChecked()) return true;
        }
        return false;
    }

    public static final String DAY_OF_WEEK = "DayOfWeekSelectionDialogActivity.extra.DAY_OF_WEEK";
}
