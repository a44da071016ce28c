/*
 * Lets the user browse directories in a grid and pick one writable folder, returning its canonical
 * path to the caller as an activity result. onCreate starts at the parent of the initial folder
 * (from the intent extra, or external storage) so that the initial folder appears as a child that
 * can be preselected. loadFolder lists one directory on a background AsyncTask and installs a
 * fresh FolderAdapter, which holds the selection and keeps the decision button enabled only while
 * something is selected. Tapping a row navigates into that entry, while tapping its check image
 * only selects it; subclasses can override returnResult to intercept the chosen folder.
 */
package jp.co.milarix.backup.ui.activities.selector;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity;
import java.util.Objects;

public class SelectFolderActivity extends BaseDialogActivity {
    /**
     * Intent extra naming the folder to preselect; the key is prefixed with the class name, so it
     * cannot collide with other activities' extras.
     */
    public static final String EXTRA_INITIAL_FOLDER_PATH
            = SelectFolderActivity.class.getName() + ".EXTRA_INITIAL_FOLDER_PATH";

    /**
     * Result extra under which returnResult stores the canonical path of the chosen folder.
     */
    public static final String EXTRA_SELECTED_FOLDER_PATH
            = SelectFolderActivity.class.getName() + ".EXTRA_SELECTED_FOLDER_PATH";

    private Button closeButton, decisionButton;
    private GridView listView;
    private View progressView;

    /**
     * Non-null while a listing runs; loadFolder returns early until showFolders or onCancelled
     * clears it, so a fast second tap starts no second listing.
     */
    private AsyncTask<?, ?, ?> loadTask;
    /**
     * Created in onCreate on the main thread, so the delayed progress runnable posted in
     * onPreExecute runs on the UI thread.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated layout
        // uses it.
        setTheme(R.style.JSBackupCustomModeTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_folder);
        handler = new Handler();

        progressView = findViewById(R.id.progress);
        closeButton = (Button)findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        decisionButton = (Button)findViewById(R.id.decision);
        // Starts disabled because no adapter exists yet; showFolders and
        // FolderAdapter.notifyDataSetChanged enable it once an entry is selected.
        decisionButton.setEnabled(false);
        decisionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resizeDialog yields the selected entry's file, or null when nothing is selected,
                // in which case the click does nothing.
                File decided = resizeDialog();
                if (decided != null) {
                    returnResult(decided);
                }
            }
        });
        listView = (GridView)findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                FolderAdapter adapter = (FolderAdapter)listView.getAdapter();
                if (adapter != null) {
                    FolderEntry entry = adapter.getEntry(pos);
                    // Passing no selection means every entry in the newly listed folder starts
                    // unchecked, so navigating always disables the decision button until the user
                    // checks a folder again.
                    loadFolder(entry.file, null);
                }
            }
        });

        File initialFolder;
        if (getIntent().hasExtra(EXTRA_INITIAL_FOLDER_PATH)) {
            initialFolder = new File(getIntent().getStringExtra(EXTRA_INITIAL_FOLDER_PATH));
        } else {
            initialFolder = Environment.getExternalStorageDirectory();
        }

        // Listing the parent makes the initial folder one of the rows, so it can start checked;
        // e.g. an initial /sdcard/backup lists /sdcard with "backup" checked if writable. A root
        // folder has no parent and is listed itself, with nothing preselected.
        loadFolder(initialFolder.getParentFile() == null
                        ? initialFolder
                        : initialFolder.getParentFile(),
                initialFolder);
    }

    /**
     * Lists the subdirectories of folder off the main thread and shows them; selectedFolder
     * becomes the initial selection only when it is a writable direct child. Calls made while a
     * listing is running are dropped, not queued.
     */
    private void loadFolder(final File folder, final File selectedFolder) {
        if (loadTask != null)
            return;

        loadTask = new AsyncTask<Void, Void, Pair<List<FolderEntry>, FolderEntry>>() {
            @Override
            protected void onPreExecute() {
                // The progress view appears only if the listing is still unfinished after 500 ms,
                // so a quick listing never shows it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getStatus() != Status.FINISHED) {
                            progressView.setVisibility(View.VISIBLE);
                        }
                    }
                }, 500);
            }

            @Override
            protected Pair<List<FolderEntry>, FolderEntry> doInBackground(Void... params) {
                List<FolderEntry> entries = new ArrayList<FolderEntry>();
                FolderEntry newSelectedEntry = null;

                File parentFolder = folder.getParentFile();
                // The parent row (isParent true) is how the user moves up; the root has no parent,
                // so its listing has no such row.
                if (parentFolder != null)
                    entries.add(new FolderEntry(parentFolder, true));

                // listFiles returns null when the folder cannot be read or is not a directory; the
                // list then holds only the parent row.
                File[] childFolders = folder.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return file.isDirectory();
                    }
                });
                if (childFolders != null) {
                    for (File child : childFolders) {
                        // Children with an empty name are skipped.
                        if (!TextUtils.isEmpty(child.getName())) {
                            FolderEntry entry = new FolderEntry(child, false);
                            entries.add(entry);
                            // File.equals compares path strings, so the initial folder is matched
                            // only when spelled the same way as folder plus child name.
                            if (selectedFolder != null && child.equals(selectedFolder)
                                    && child.canWrite()) {
                                newSelectedEntry = entry;
                            }
                        }
                    }
                }

                // The parent row sorts first, then children by name ignoring case; e.g. "Music",
                // "data", "DCIM" become data, DCIM, Music.
                Collections.sort(entries, new Comparator<FolderEntry>() {
                    @Override
                    public int compare(FolderEntry entry1, FolderEntry entry2) {
                        if (entry1.isParent && !entry2.isParent) return -1;
                        if (!entry1.isParent && entry2.isParent) return 1;
                        return entry1.file.getName().compareToIgnoreCase(
                                entry2.file.getName());
                    }
                });

                return new Pair<List<FolderEntry>, FolderEntry>(entries, newSelectedEntry);
            }

            @Override
            protected void onPostExecute(Pair<List<FolderEntry>, FolderEntry> result) {
                showFolders(result);
            }

            // Clearing loadTask here as well keeps later loadFolder calls from being ignored
            // forever after a cancellation.
            @Override
            protected void onCancelled() {
                progressView.setVisibility(View.GONE);
                loadTask = null;
            }

            // The finally block hides progress and clears loadTask even when building the adapter
            // throws, so browsing is never left locked.
            protected void showFolders(Pair<List<FolderEntry>, FolderEntry> result) {
                try {
                    FolderAdapter adapter = new FolderAdapter(folder, result.first);
                    adapter.selectedEntry = result.second;
                    listView.setAdapter(adapter);
                    decisionButton.setEnabled(adapter.selectedEntry != null);
                } finally {
                    progressView.setVisibility(View.GONE);
                    loadTask = null;
                }
            }
        }.execute();
    }

    /**
     * Adapter for one folder's listing; the selection lives here, so it is lost whenever a new
     * folder is loaded, and getView compares entries to selectedEntry by identity.
     */
    private class FolderAdapter extends BaseAdapter {
        final File folder;
        final List<FolderEntry> entries;
        FolderEntry selectedEntry;

        /**
         * Handles taps on a row's check image: only writable entries can be selected, a new tap
         * replaces the previous selection, and there is no way to clear it.
         */
        private final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FolderEntry entry = (FolderEntry)v.getTag();
                if (entry != null && entry.file.canWrite()) {
                    selectedEntry = entry;
                    notifyDataSetChanged();
                }
            }
        };

        FolderAdapter(File file, List<FolderEntry> entries) {
            this.folder = Objects.requireNonNull(file);
            this.entries = Objects.requireNonNull(entries);
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int i) {
            return getEntry(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public FolderEntry getEntry(int i) {
            return entries.get(i);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Rows are recycled, so every view below is set on both the parent and child branch to
            // erase state left by the row's previous entry.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.select_folder_item, viewGroup,
                        false);
            }

            FolderEntry entry = getEntry(i);

            ImageView signView = (ImageView)convertView.findViewById(R.id.sign);
            signView.setImageResource(entry.isParent ? R.drawable.btn_minus_normal
                    : R.drawable.btn_plus_normal);

            ImageView iconView = (ImageView)convertView.findViewById(R.id.icon);
            iconView.setVisibility(entry.isParent ? View.GONE : View.VISIBLE);

            TextView nameView = (TextView)convertView.findViewById(R.id.name);
            String name = entry.file.getName();
            // A root folder has an empty name, so its path (e.g. "/") is shown instead.
            if (TextUtils.isEmpty(name))
                name = entry.file.getPath();
            if (entry.isParent) {
                nameView.setText(getString(R.string.label_select_folder_parent, name));
            } else {
                nameView.setText(name);
            }

            TextView currentView = (TextView)convertView.findViewById(R.id.current);
            // Only the parent row shows the absolute path of the folder being listed.
            if (entry.isParent) {
                currentView.setVisibility(View.VISIBLE);
                currentView.setText(folder.getAbsolutePath());
            } else {
                currentView.setVisibility(View.GONE);
                currentView.setText(null);
            }

            ImageView selectionView = (ImageView)convertView.findViewById(R.id.selection);
            if (entry.isParent) {
                selectionView.setVisibility(View.GONE);
                // Removing tag and listener stops a recycled child row's check handler from firing
                // on the parent row.
                selectionView.setTag(null);
                selectionView.setOnClickListener(null);
            } else {
                selectionView.setVisibility(View.VISIBLE);
                // Unwritable folders still get the tag and listener, but the listener re-checks
                // canWrite and ignores the tap.
                if (!entry.file.canWrite()) {
                    selectionView.setImageResource(R.drawable.chk_disable_normal);
                } else {
                    if (entry == selectedEntry) {
                        selectionView.setImageResource(R.drawable.chk_on_normal);
                    } else {
                        selectionView.setImageResource(R.drawable.chk_off_normal);
                    }
                }
                selectionView.setTag(entry);
                selectionView.setOnClickListener(clickListener);
            }

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            decisionButton.setEnabled(selectedEntry != null);
        }
    }

    private class FolderEntry {
        final File file;
        final boolean isParent;

        FolderEntry(File file, boolean isParent) {
            this.file = file;
            this.isParent = isParent;
        }
    }

    /**
     * 選択中のフォルダを返す(未選択の場合null)。
     */
    protected File resizeDialog() {
        // Reads the current adapter, so the result reflects only the folder now shown.
        FolderAdapter adapter = (FolderAdapter)listView.getAdapter();
        if (adapter != null && adapter.selectedEntry != null) {
            return adapter.selectedEntry.file;
        } else {
            return null;
        }
    }

    protected void returnResult(File path) {
        Intent intent = new Intent();

        try {
            // If the canonical path cannot be resolved, the stack trace is printed and RESULT_OK
            // is still returned with no path extra.
            intent.putExtra(EXTRA_SELECTED_FOLDER_PATH, path.getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}
