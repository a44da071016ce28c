package jp.co.milarix.backup.ui.activities.foma;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.process.foma.FomaDataFiles;
import jp.co.milarix.backup.process.foma.FomaDataType;

/**
 * FOMA のデータが複数ある際に, 対象を選択させるアクティビティ
 *
 */
public class SelectFomaDataActivity extends AbstractActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * EXTRA_FILES carries a FomaDataFiles. The result carries the chosen files as a HashSet<File>
     * under EXTRA_SELECTED_FILES.
     */
    public static final String EXTRA_FILES = SelectFomaDataActivity.class.getName() + ".EXTRA_FILES";
    public static final String EXTRA_SELECTED_FILES = SelectFomaDataActivity.class.getName() + ".EXTRA_SELECTED_FILES";

    private ListView listView;

    private Button selectButton;
    private Button cancelButton;

    final List<FileEntry> fileItems = new ArrayList<FileEntry>();

    private final FileListAdapter adapter = new FileListAdapter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EXTRA_FILES is required, because data is used without a null check.
        final FomaDataFiles data = (FomaDataFiles) getIntent().getSerializableExtra(EXTRA_FILES);
        for (FomaDataType type : FomaDataType.values()) {
            for (File file : data.getFiles(type)) {
                fileItems.add(new FileEntry(this, type, file));
            }
        }

        // 1 件以下なら選択させずに返す
        if (fileItems.size() <= 1) {
            // No layout is set on this path, so the views are never bound. With no files at all,
            // an empty set is returned with RESULT_OK.
            finishWithFiles(new HashSet<File>(data.getAllFiles()));
        } else {
            // Sorting must happen before the adapter is attached, because list positions index
            // fileItems directly in onItemClick.
            Collections.sort(fileItems);

            setContentView(R.layout.select_foma_data_file);

            bindViews();

            selectButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            listView.setOnItemClickListener(this);

            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            updateSelectButton();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a row returns only that file at once, whatever the selected flags hold.
        HashSet<File> files = new HashSet<File>();
        files.add(fileItems.get(position).file);
        finishWithFiles(files);
    }

    private void finishWithFiles(HashSet<File> files) {
        Intent result = new Intent();
        result.putExtra(EXTRA_SELECTED_FILES, files);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Select is enabled only while at least one entry is selected. Call this after any selection
     * change.
     */
    final void updateSelectButton() {
        for (FileEntry file : fileItems) {
            if (file.selected) {
                selectButton.setEnabled(true);
                return;
            }
        }
        selectButton.setEnabled(false);
    }

    private void bindViews() {
        listView = (ListView) findViewById(R.id.list);
        cancelButton = (Button) findViewById(R.id.cancel);
        selectButton = (Button) findViewById(R.id.select);
    }
}
