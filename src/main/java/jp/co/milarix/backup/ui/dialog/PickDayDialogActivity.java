/*
 * Lets the user pick a day of the month from 1 to 31. The incoming day is clamped into that range
 * before it is shown, and onConfirm returns the picker's value under the same extra key it was
 * read from.
 */
package jp.co.milarix.backup.ui.dialog;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.PickDayDialogBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

public class PickDayDialogActivity extends BaseDialogActivity2 {
    private PickDayDialogBinding binding;

    private final int minDay = 1;
    private final int maxDay = 31;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = (PickDayDialogBinding) DataBindingUtil.setContentView(this,
                R.layout.pick_day_dialog_activity);
        binding.setActivity(this);

        // A missing key reads as 0, which the range check below turns into 1, as it does any value
        // above 31.
        int current = getIntent().getExtras().getInt("extra_month_of_day");
        binding.dayPicker.setRange(minDay, maxDay);
        if (current < minDay || current > maxDay) {
            current = minDay;
        }
        binding.dayPicker.setCurrent(current);
    }

    public void onConfirm() {
        binding.dayPicker.commitInput();

        Intent intent = new Intent();
        intent.putExtra("extra_month_of_day",
                binding.dayPicker.getCurrent());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Finishing without setResult leaves the caller's RESULT_OK branch untouched, so the old day
     * stays.
     */
    public void onCancel() {
        finish();
    }
}
