package jp.co.milarix.backup.ui.activities.custom.data;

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

    private FolderListAdapter adapter;

    int groupType;
    CsRestoreSelectionDialogActivity.SelectionGroupParam groupParam;
    boolean disableSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_restore_folder_list_dialog);

        Intent it = getIntent();
        // A missing "group_type" reads as -1. Any type other than 3, 4, 5 or 7 keeps the title
        // from the layout.
        groupType = it.getIntExtra("group_type", -1);
        groupParam = it.getParcelableExtra("child");
        disableSelect = it.getBooleanExtra("disable_select", false);

        /* title */
        TextView title = (TextView) findViewById(R.id.title);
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
        // With disable_select set, rows do not respond to clicks, but cancel and decision still
        // work.
        if(!disableSelect) {
            listView.setOnItemClickListener(new FolderItemClickListener(this));
        }
    }

    @Override
    protected boolean isDialogActivity() {
        return true;
    }

    /**
     * Uses the first child whose name matches, and returns 0 when none does. groupParam must be
     * non-null.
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
     * Updates every child with that name, not just the first one.
     */
    final void setCountByName(String folderName, int count) {
        for (CsRestoreSelectionDialogActivity.SelectionChildParam child : groupParam.children) {
            if (child.name.equals(folderName)) {
                child.count = count;
            }
        }
    }

}
