/*
 * Shows the entries of one restore media group as a checkable list and sends the edited group back
 * as the activity result. The group arrives as the "child" extra, and the adapter wraps that
 * group's children list itself. So a click changes the same objects the decision button later
 * returns together with group_type. Cancel returns no data, and with disable_select set no click
 * listener is attached, so the list only displays.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ArrayAdapter;
import android.widget.AdapterView;
import android.view.ViewGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;

/**
 * 復元時の【フォルダ選択】ダイアログ
 */
public class CsRestoreFolderListDialogActivity extends CustomBaseActivity {

    private Button cancelButton;

    private Button decisionButton;

    private ListView listView;

    /**
     * Wraps groupParam.children itself, so toggled states show once notifyDataSetChanged runs.
     */
    FolderListAdapter adapter;

    int groupType;
    CsRestoreSelectionDialogActivity.SelectionGroupParam groupParam;
    /**
     * When true, onCreate attaches no item click listener, so the states cannot be changed.
     */
    boolean disableSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_restore_folder_list_dialog);

        Intent it = getIntent();
        groupType = it.getIntExtra("group_type", -1);
        groupParam = it.getParcelableExtra("child");
        disableSelect = it.getBooleanExtra("disable_select", false);

        /* title */
        TextView title = (TextView) findViewById(R.id.title);
        // Types 3, 4, 5 and 7 get the image, audio, video and document titles; any other type
        // keeps the layout's title.
        switch (groupType) {
        case 3:
            title.setText(R.string.label_image_data);
            break;
        case 4:
            title.setText(R.string.label_audio_data);
            break;
        case 5:
            title.setText(R.string.label_video_data);
            break;
        case 7:
            title.setText(R.string.label_document_data);
            break;
        }

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new FolderCancelListener(this));

        decisionButton = (Button) findViewById(R.id.btn_decision);
        decisionButton.setOnClickListener(new FolderDecisionListener(this));

        listView = (ListView) findViewById(R.id.list);
        adapter = new FolderListAdapter(this, mContext, R.layout.cs_restore_folder_list_row, groupType);
        listView.setAdapter(adapter);
        if(!disableSelect) {
            listView.setOnItemClickListener(new FolderItemClickListener(this));
        }
    }

    @Override
    protected boolean isDialogActivity() {
        return true;
    }

    /**
     * Returns the count of the first child whose name equals folderName, or 0 when no name
     * matches.
     */
    final int getCountByName(String folderName) {
        for (CsRestoreSelectionDialogActivity.SelectionChildParam child : groupParam.children) {
            if (child.name.equals(folderName)) {
                return child.count;
            }
        }
        return 0;
    }

    /**
     * Updates every child with that name, not only the first one.
     */
    final void setCountByName(String folderName, int count) {
        for (CsRestoreSelectionDialogActivity.SelectionChildParam child : groupParam.children) {
            if (child.name.equals(folderName)) {
                child.count = count;
            }
        }
    }


    /** The items of the media group, each with its box. */
    static final class FolderListAdapter extends ArrayAdapter<CsRestoreSelectionDialogActivity.SelectionChildParam> {
        FolderListAdapter(CsRestoreFolderListDialogActivity activity, Context context, int layout, int groupType) {
            // Built on the same list object as groupParam.children, so changes through either one
            // show in the other.
            super(context, layout, android.R.id.text1, activity.groupParam.children);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            ((CheckedTextView) row.findViewById(android.R.id.text1)).setChecked(getItem(position).checkState == 1);
            return row;
        }
    }

    /** An item chosen or not. */
    static final class FolderItemClickListener implements AdapterView.OnItemClickListener {
        private final CsRestoreFolderListDialogActivity activity;

        FolderItemClickListener(CsRestoreFolderListDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CsRestoreSelectionDialogActivity.SelectionChildParam child = activity.groupParam.children.get(position);
            // Flips 1 to 0 and any other state to 1, and the count then follows the new state:
            // checking gives a count of 1, unchecking gives 0.
            child.checkState = child.checkState == 1 ? 0 : 1;
            activity.setCountByName(child.name, child.checkState);
            activity.adapter.notifyDataSetChanged();
        }
    }

    /** The choice goes back to the restore data screen. */
    static final class FolderDecisionListener implements View.OnClickListener {
        private final CsRestoreFolderListDialogActivity activity;

        FolderDecisionListener(CsRestoreFolderListDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent data = new Intent();
            data.putExtra("group_type", activity.groupType);
            // The same param object, with its edited states and counts, is returned as a
            // Parcelable extra.
            data.putExtra("child", activity.groupParam);
            activity.setResult(RESULT_OK, data);
            activity.finish();
        }
    }

    static final class FolderCancelListener implements View.OnClickListener {
        private final CsRestoreFolderListDialogActivity activity;

        FolderCancelListener(CsRestoreFolderListDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // No data intent is set, so nothing edited on this screen is returned.
            activity.setResult(RESULT_CANCELED);
            activity.finish();
        }
    }
}
