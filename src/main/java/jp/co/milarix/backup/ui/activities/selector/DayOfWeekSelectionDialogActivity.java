/*
 * Lets the user tick days of the week and returns the choice to the caller as an int array under
 * EXTRA_DAY_OF_WEEK. The incoming array is turned into box indexes 0..6 with
 * EventRecurrence.day2TimeDay to pre-check boxes. On confirm, the checked indexes are turned back
 * with timeDay2Day, so the caller sends and receives the same EventRecurrence day encoding.
 * Tapping a row toggles its box, and every toggle re-evaluates whether the confirm button is
 * enabled. The close button ends the dialog without a result.
 */
package jp.co.milarix.backup.ui.activities.selector;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity;
import jp.co.milarix.com.android.calendarcommon.EventRecurrence;
import jp.co.milarix.common.ObjectUtils;

public class DayOfWeekSelectionDialogActivity extends BaseDialogActivity {

    /**
     * 結果キー: 日
     */
    public static final String EXTRA_DAY_OF_WEEK
            = "DayOfWeekSelectionDialogActivity.extra.DAY_OF_WEEK";

    /**
     * Position in this array is what ties a box to its day: index i is the value passed to
     * timeDay2Day when reading, and the value day2TimeDay must return when pre-checking.
     */
    private CheckBox[] checkBoxes; // 日曜に0, ...,土曜に6

    /**
     * Only the checkbox listeners change its enabled state; nothing in onCreate sets it at
     * startup.
     */
    private Button decisionButton; // 確定ボタン

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.day_of_week_sellection_dialog);

        // The order of this literal must stay Sunday to Saturday, because the row handlers below
        // and both EventRecurrence conversions rely on these positions.
        checkBoxes = new CheckBox[] {
                (CheckBox) findViewById(R.id.chk_sunday),// 0
                (CheckBox) findViewById(R.id.chk_monday),// 1
                (CheckBox) findViewById(R.id.chk_tuesday),// 2
                (CheckBox) findViewById(R.id.chk_wednesday),// 3
                (CheckBox) findViewById(R.id.chk_thursday),// 4
                (CheckBox) findViewById(R.id.chk_friday),// 5
                (CheckBox) findViewById(R.id.chk_saturday),// 6
        };
        // The caller must supply the day array, since requireNonNull is applied to the extra
        // before the loop reads it.
        for (int dayOfWeek : ObjectUtils.requireNonNull(
                getIntent().getIntArrayExtra(EXTRA_DAY_OF_WEEK))) {
            // The value from EventRecurrence.day2TimeDay is used directly as an index, so every incoming day
            // must map into 0..6 or this throws. The boxes are checked before the listeners below
            // are attached. Otherwise the listener would run while decisionButton is still null.
            checkBoxes[EventRecurrence.day2TimeDay(dayOfWeek)].setChecked(true);
        }
        for (CheckBox checkBox : checkBoxes) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                    // Rechecked on every toggle, whether it comes from a box tap or a row tap, so
                    // unticking the last box disables confirmation.
                    decisionButton.setEnabled(hasAnyChecked());
                }
            });
        }
        // 選択リストの各行に行をクリックした場合の制御を追加する
        LinearLayout rowSunday = (LinearLayout) findViewById(R.id.row_sunday);
        // Row taps flip the box programmatically, and setChecked still fires that box's change
        // listener, so the confirm button stays in step with the boxes.
        rowSunday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkBoxes[0].setChecked(!checkBoxes[0].isChecked());
            }
        });
        LinearLayout rowMonday = (LinearLayout) findViewById(R.id.row_monday);
        rowMonday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkBoxes[1].setChecked(!checkBoxes[1].isChecked());
            }
        });
        LinearLayout rowTuesday = (LinearLayout) findViewById(R.id.row_tuesday);
        rowTuesday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkBoxes[2].setChecked(!checkBoxes[2].isChecked());
            }
        });
        LinearLayout rowWednesday = (LinearLayout) findViewById(R.id.row_wednesday);
        rowWednesday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkBoxes[3].setChecked(!checkBoxes[3].isChecked());
            }
        });
        LinearLayout rowThursday = (LinearLayout) findViewById(R.id.row_thursday);
        rowThursday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkBoxes[4].setChecked(!checkBoxes[4].isChecked());
            }
        });
        LinearLayout rowFriday = (LinearLayout) findViewById(R.id.row_friday);
        rowFriday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkBoxes[5].setChecked(!checkBoxes[5].isChecked());
            }
        });
        LinearLayout rowSaturday = (LinearLayout) findViewById(R.id.row_saturday);
        rowSaturday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkBoxes[6].setChecked(!checkBoxes[6].isChecked());
            }
        });

        Button btnClose = (Button) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no day
                // array.
                finish();
            }
        });

        decisionButton = (Button) findViewById(R.id.btn_decision);
        decisionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final int[] selected = getCheckedDays();
                // Guards the empty case: with nothing checked the dialog stays open and no result
                // is set.
                if (selected.length != 0) {
                    Intent data = new Intent();
                    data.putExtra(EXTRA_DAY_OF_WEEK, selected);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    @Override
    protected boolean shouldSizeDialog() {
        return true;
    }

    /**
     * @return チェックされている曜日の値
     */
    private int[] getCheckedDays() {
        // Values come out in index order, Sunday first, each passed through EventRecurrence.timeDay2Day. If
        // nothing is checked the result is an empty array.
        List<Integer> $ = new ArrayList<Integer>();
        for (int i = 0; i < checkBoxes.length; i++) {
            if (checkBoxes[i].isChecked()) {
                $.add(EventRecurrence.timeDay2Day(i));
            }
        }
        // Copies the boxed list into a primitive array, the same int[] type this activity reads
        // from its own incoming Intent.
        int[] result = new int[$.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = $.get(i);
        }
        return result;
    }

    /**
     * @return いずれかがチェックされている場合は<code>true</code>
     */
    private boolean hasAnyChecked() {
        // Returns at the first checked box, so false means all seven boxes are unchecked.
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) {
                return true;
            }
        }
        return false;
    }

}
