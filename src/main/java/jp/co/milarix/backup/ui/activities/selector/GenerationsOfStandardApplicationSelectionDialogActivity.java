/*
 * Shows a single-choice dialog over eleven rows, where index 0 is row_not_limit and index n is
 * row_limit_n for n from 1 to 10. The incoming int extra selects the starting row. Each row's
 * listener calls selectGeneration with its own index, which updates the shared generations field
 * and the check boxes. The Setting button returns that field under the same key with RESULT_OK,
 * and the Back button only finishes.
 */
package jp.co.milarix.backup.ui.activities.selector;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.util.FinishActivityClickListener;

public class GenerationsOfStandardApplicationSelectionDialogActivity extends CustomBaseActivity {
    
    /**
     * Holds the index of the selected row, which is also the value returned.
     */
    int generations;
    private CheckBox[] checkBoxes;

    @Override
    protected boolean isDialogActivity() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generations_of_standard_application_selection_dialog);
        
        Bundle extras = getIntent().getExtras();
        // getInt returns 0 when the key is missing, so the first row (row_not_limit) is then
        // preselected.
        generations = extras.getInt("GenerationsOfStandardApplicationSelectionDialogActivity.extra.GENERATIONS_OF_STANDARD_APPLICATION");
        
        final LinearLayout[] rows = new LinearLayout[] {
                (LinearLayout) findViewById(R.id.row_not_limit),
                (LinearLayout) findViewById(R.id.row_limit_1),
                (LinearLayout) findViewById(R.id.row_limit_2),
                (LinearLayout) findViewById(R.id.row_limit_3),
                (LinearLayout) findViewById(R.id.row_limit_4),
                (LinearLayout) findViewById(R.id.row_limit_5),
                (LinearLayout) findViewById(R.id.row_limit_6),
                (LinearLayout) findViewById(R.id.row_limit_7),
                (LinearLayout) findViewById(R.id.row_limit_8),
                (LinearLayout) findViewById(R.id.row_limit_9),
                (LinearLayout) findViewById(R.id.row_limit_10)
        };
        // checkBoxes[i] belongs to rows[i], so a row's array index is the value it stands for.
        checkBoxes = new CheckBox[rows.length];
        for (int i = 0; i < rows.length; i++) {
            LinearLayout row = rows[i];
            // Each row layout must contain a CheckBox tagged "check"; findViewWithTag searches
            // only that row's subtree.
            checkBoxes[i] = (CheckBox) row.findViewWithTag("check");
            // The listener captures i, so a tap on the third row, for example, selects value 2.
            row.setOnClickListener(new GenerationRowClickListener(this, i));
        }
        
        // This must run after the loop fills checkBoxes, because selectGeneration iterates over
        // that array.
        selectGeneration(generations);
        
        ((Button) findViewById(R.id.btn_back)).setOnClickListener(new GenerationsBackClickListener(this));
        ((Button) findViewById(R.id.btn_setting)).setOnClickListener(new GenerationsSettingClickListener(this));
    }

    /**
     * Stores the value and checks only the box at the same index. For example, generation 4 checks
     * box 4 and clears the other ten. A value outside 0 to 10 leaves every box unchecked but is
     * still stored and returned.
     */
    final void selectGeneration(int generation) {
        generations = generation;
        for (int i = 0; i < checkBoxes.length; i++) {
            checkBoxes[i].setChecked(i == generation);
        }
    }

    /** A row click selects that row's generation count. */
    static final class GenerationRowClickListener implements View.OnClickListener {
        private final GenerationsOfStandardApplicationSelectionDialogActivity activity;
        private final int generation;

        GenerationRowClickListener(GenerationsOfStandardApplicationSelectionDialogActivity activity,
                int generation) {
            this.activity = activity;
            this.generation = generation;
        }

        @Override
        public void onClick(View v) {
            activity.selectGeneration(generation);
        }
    }

    /** Back closes the dialog without a result. */
    static final class GenerationsBackClickListener extends FinishActivityClickListener {
        GenerationsBackClickListener(GenerationsOfStandardApplicationSelectionDialogActivity activity) {
            super(activity);
        }
    }

    /** Setting returns the selected count under the key it came in with. */
    static final class GenerationsSettingClickListener implements View.OnClickListener {
        private final GenerationsOfStandardApplicationSelectionDialogActivity activity;

        GenerationsSettingClickListener(GenerationsOfStandardApplicationSelectionDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent result = new Intent();
            // The value is sent as a plain int under the key it arrived with.
            result.putExtra("GenerationsOfStandardApplicationSelectionDialogActivity.extra.GENERATIONS_OF_STANDARD_APPLICATION",
                    activity.generations);
            activity.setResult(RESULT_OK, result);
            activity.finish();
        }
    }
}
