/*
 * Lets the user pick which FOMA backup file to import when the FomaDataFiles passed in EXTRA_FILES
 * holds more than one file. Every file of every FomaBackupType becomes a FileEntry. With zero or
 * one entries, all files are returned at once and no layout is shown. Otherwise the entries are
 * sorted and listed through FileListAdapter, which reads fileItems directly. Tapping a row returns
 * only that file, as a HashSet<File> under EXTRA_SELECTED_FILES with RESULT_OK. The check boxes
 * set each entry's selected flag, and updateSelectButton enables the select button while any entry
 * is checked.
 */
package jp.co.milarix.backup.ui.activities.foma;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.process.foma.FomaDataFiles.FomaBackupType;
import jp.co.milarix.backup.process.foma.FomaDataFiles;

/**
 * FOMA のデータが複数ある際に, 対象を選択させるアクティビティ
 *
 */
public class SelectFomaDataActivity extends AbstractActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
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
        final FomaDataFiles data = (FomaDataFiles) getIntent().getSerializableExtra(EXTRA_FILES);
        for (FomaBackupType type : FomaBackupType.values()) {
            // Types are visited in enum order; the sort below fixes the final display order.
            for (File file : data.getFiles(type)) {
                fileItems.add(new FileEntry(this, type, file));
            }
        }

        // 1 件以下なら選択させずに返す
        if (fileItems.size() <= 1) {
            // With zero files this returns an empty set with RESULT_OK. This branch never sets a
            // layout or binds views, so updateSelectButton must not run on it.
            finishWithFiles(new HashSet<File>(data.getAllFiles()));
        } else {
            // Sorting must finish before the adapter is attached, since list positions index this
            // same list.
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
        HashSet<File> files = new HashSet<File>();
        // The position indexes the sorted fileItems, the same list the adapter shows, so the
        // tapped row maps to the right file.
        files.add(fileItems.get(position).file);
        finishWithFiles(files);
    }

    private void finishWithFiles(HashSet<File> files) {
        Intent result = new Intent();
        // HashSet is Serializable, so the set travels as a Serializable extra.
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
     * This enables the button as soon as one checked entry is found, and disables it when none is
     * checked. selectButton must already be bound.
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

    /** A file of the feature phone's data, of one backup type, and whether it is chosen. */
    static final class FileEntry implements Comparable<FileEntry> {
        final FomaBackupType type;
        final File file;
        boolean selected;

        /**
         * The activity argument is not stored, and selected starts false.
         */
        FileEntry(SelectFomaDataActivity activity, FomaBackupType type, File file) {
            this.type = type;
            this.file = file;
        }

        /** The path below the type's base folder, e.g. "a/b.vcf" for ".../SD_PIM/a/b.vcf". */
        String pathLabel() {
            String path = file.getAbsolutePath();
            int pos = path.indexOf(type.getBasePath());
            // It matches the first occurrence of the base path; +1 skips the separator after it.
            // When the base path is absent, the full absolute path is shown.
            return pos < 0 ? path : path.substring(pos + type.getBasePath().length() + 1);
        }

        /** Whole backups (LUMPS) first, then the newest first, then by path. */
        @Override
        public int compareTo(FileEntry another) {
            if (type == FomaBackupType.LUMPS && another.type != FomaBackupType.LUMPS) {
                return -1;
            }
            if (type != FomaBackupType.LUMPS && another.type == FomaBackupType.LUMPS) {
                return 1;
            }
            // Equal times fall back to path order, so ties sort the same way every time. For two
            // non-LUMPS files modified at 100 and 200, the one at 200 comes first.
            if (file.lastModified() == another.file.lastModified()) {
                return file.getAbsolutePath().compareTo(another.file.getAbsolutePath());
            }
            return file.lastModified() < another.file.lastModified() ? 1 : -1;
        }
    }

    /** Each file with its time (UTC), type and path, and a box to choose it. */
    static final class FileListAdapter extends BaseAdapter {
        private final SelectFomaDataActivity activity;

        FileListAdapter(SelectFomaDataActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return activity.fileItems.size();
        }

        @Override
        public FileEntry getItem(int position) {
            return activity.fileItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when the list offers one; otherwise a new row is inflated
            // without attaching it.
            View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(
                    R.layout.select_foma_data_file_row, parent, false);
            final FileEntry entry = getItem(position);
            CheckBox selection = (CheckBox) row.findViewById(R.id.selection);
            // The old listener is cleared before setChecked so a recycled row does not write the
            // previous entry's selected flag.
            selection.setOnCheckedChangeListener(null);
            selection.setChecked(entry.selected);
            selection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    entry.selected = isChecked;
                    activity.updateSelectButton();
                }
            });
            // A formatter is built for each row from a string resource. Its zone is set to UTC, so
            // times show in UTC rather than device local time.
            SimpleDateFormat format = new SimpleDateFormat(activity.getString(R.string.format_file_timestamp));
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            ((TextView) row.findViewById(R.id.datetime)).setText(format.format(new Date(entry.file.lastModified())));
            ((TextView) row.findViewById(R.id.type)).setText(entry.type == FomaBackupType.LUMPS
                    ? R.string.label_foma_data_lumps : R.string.label_foma_data_individuals);
            ((TextView) row.findViewById(R.id.file)).setText(entry.pathLabel());
            return row;
        }
    }
}
