/*
 * Lets the user pick how many backup generations to keep for standard apps, from no limit (0) to
 * 10, and returns the choice to the caller. The current value arrives in an intent extra,
 * preselects the matching row and is held in selectedGenerations. Both the row click listener and
 * each row's checkbox listener overwrite that field. OK returns it under the same extra key with
 * RESULT_OK; cancel finishes without setting a result, so the caller gets RESULT_CANCELED.
 */
package jp.co.milarix.backup.ui.dialog;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.GenerationsSelectionDialogBinding;
import jp.co.milarix.backup.databinding.StandardAppSelectionItemBinding;
import jp.co.milarix.backup.model2.BindingItem;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

public class GenerationsOfStandardAppSelectionDialogActivity extends BaseDialogActivity2 {

    private int selectedGenerations;
    private GenerationsSelectionDialogBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.generations_of_standard_app_selection_dialog_activity);
        binding.setActivity(this);
        // The launching intent must carry extras, since getExtras() returns null otherwise; a
        // missing key yields 0, which preselects the no-limit row.
        selectedGenerations = getIntent().getExtras().getInt("extra_generations_of_standard_application");
        List<BindingItem> items = new ArrayList<>();
        // Each item's count is the value returned to the caller; 0 stands for no limit, and only
        // that item's label is a localized string.
        items.add(new BindingItem(getString(R.string.messafe_save_limit_backup_Do_not_Limit), 0));
        items.add(new BindingItem("1", 1));
        items.add(new BindingItem("2", 2));
        items.add(new BindingItem("3", 3));
        items.add(new BindingItem("4", 4));
        items.add(new BindingItem("5", 5));
        items.add(new BindingItem("6", 6));
        items.add(new BindingItem("7", 7));
        items.add(new BindingItem("8", 8));
        items.add(new BindingItem("9", 9));
        items.add(new BindingItem("10", 10));
        GenerationsAdapter generationsAdapter = new GenerationsAdapter(items);
        binding.list.setAdapter(generationsAdapter);
        binding.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                GenerationsAdapter adapter = (GenerationsAdapter) binding.list.getAdapter();
                for (int j = 0; j < adapter.getCount(); j++) {
                    final BindingItem item = adapter.getItem(j);
                    if (j == i) {
                        item.setSelected(true);
                        selectedGenerations = item.getCount();
                    } else {
                        item.setSelected(false);
                    }
                }
            }
        });
        binding.list.setDivider(new ColorDrawable(ContextCompat.getColor(context, R.color.Silver)));
        binding.list.setDividerHeight(2);
        // Preselects the first row whose count equals the incoming value; a value outside 0 to 10
        // selects no row but stays in selectedGenerations, so OK returns it unchanged.
        for (int i = 0; i < generationsAdapter.getCount(); i++) {
            BindingItem item = generationsAdapter.getItem(i);
            if (item.getCount() == selectedGenerations) {
                item.setSelected(true);
                break;
            }
        }
    }

    @Override
    protected boolean shouldHideContent() {
        return true;
    }

    public void onCancelClick() {
        finish();
    }

    public void onOkClick() {
        Intent intent = new Intent();
        intent.putExtra("extra_generations_of_standard_application", selectedGenerations);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class GenerationsAdapter extends ArrayAdapter<BindingItem> {

        public GenerationsAdapter(List<BindingItem> items) {
            super(GenerationsOfStandardAppSelectionDialogActivity.this.context, R.layout.item_generation_of_standard_app_selection, items);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            StandardAppSelectionItemBinding binding;
            // A recycled row already carries its binding, so it is reused instead of being
            // inflated again.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                binding = StandardAppSelectionItemBinding.inflate(inflater, parent, false);
            } else {
                binding = DataBindingUtil.getBinding(view);
            }
            binding.setItem(getItem(position));
            // The listener is replaced on every bind and captures this row's position; it repeats
            // the row listener's logic, so tapping the checkbox gives the same single choice.
            binding.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    for (int j = 0; j < getCount(); j++) {
                        final BindingItem item = getItem(j);
                        if (j == position) {
                            item.setSelected(true);
                            selectedGenerations = item.getCount();
                        } else {
                            item.setSelected(false);
                        }
                    }
                }
            });
            return binding.getRoot();
        }
    }
}
