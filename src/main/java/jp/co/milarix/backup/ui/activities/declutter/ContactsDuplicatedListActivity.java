/*
 * Finds duplicated contacts on a background task and shows them as an expandable list in which the
 * user checks whole groups and single entries, then passes the chosen raw contact ids to the
 * progress screen. onCreate opens a writable database, builds the extract model and starts
 * LoadDuplicatesTask. That task holds the application lock while it extracts and groups the
 * duplicates, and returns a LoadResult whose code either opens an error dialog or fills the
 * adapter. The adapter writes checkbox and expand state straight into the shared DeclutterSummary
 * and DeclutterEntry objects, so the start button reads the user's choices from duplicatedGroups
 * without asking any view.
 */
package jp.co.milarix.backup.ui.activities.declutter;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.Space;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.BackupDataDatabase;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.model.declutter.DeclutterEntry;
import jp.co.milarix.backup.model.declutter.DeclutterSummary;
import jp.co.milarix.backup.model.declutter.ExtractContactModel;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.common.StringUtils;

/**
 * 電話帳重複一覧画面。
 * <ul>
 * <li>{@link ExtractContactModel}を使って重複データを取り出して一覧表示する。
 * </ul>
 */
public class ContactsDuplicatedListActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {

    /**
     * Shared backup database helper; onCreate takes a writable handle from it and passes that
     * handle to the extract model.
     */
    private final BackupDataDatabase database = BackupDbOpenHelper.getBackupDatabase();

    private ExtractContactModel contactModel;

    private static final String logTag = "ContactsDuplicatedListActivity";

    private TextView summaryText;
    private ListView duplicatedList;

    /**
     * Stays null until the load task finishes with code 0. It then holds the same objects the
     * adapter edits, so their ready and deleteTarget flags follow the checkboxes.
     */
    private List<DeclutterSummary> duplicatedGroups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_duplicated_list_activity);
        SQLiteDatabase db = database.getWritableDatabase();
        // contactModel must exist before the load task starts, because doInBackground calls it.
        contactModel = new ExtractContactModel(context, db);
        initViews();
        // Started after initViews, so the result callback finds summaryText and duplicatedList
        // already assigned.
        new LoadDuplicatesTask().execute();
    }

    private void initViews() {
        summaryText = (TextView) findViewById(R.id.txt_summary);
        duplicatedList = (ListView) findViewById(R.id.list_duplicated);
        Button bannerButton = (Button) findViewById(R.id.btn_start);
        bannerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Collects ids only from entries whose own box is checked, inside groups whose
                // group box is checked; a checked entry under an unchecked group is skipped.
                // Example: group A (ready, entry 11 checked, entry 12 not) and group B (not ready,
                // entry 21 checked) give [11].
                List<Long> deleteTargetRawContactIdList = new ArrayList<Long>();
                for (DeclutterSummary parent : duplicatedGroups) {
                    if (parent.ready) {
                        for (DeclutterEntry entry : parent.entries) {
                            if (entry.deleteTarget) {
                                deleteTargetRawContactIdList.add(entry.rawContactId);
                            }
                        }
                    }
                }
                // When nothing is selected, dialog 106 asks the user to select a contact and the
                // list stays open.
                if (deleteTargetRawContactIdList.isEmpty()) {
                    showMessage(106);
                    return;
                }
                Intent intent = new Intent(context, DeclutterContactProgressActivity.class);
                // The key must match the one the progress screen reads. The ArrayList is cast to
                // Serializable so the whole list travels as one extra.
                intent.putExtra("EXTRA_DELETE_TARGET_RAW_CONTACT_ID_LIST", (Serializable)deleteTargetRawContactIdList);
                startActivity(intent);
                // Finishing drops this list, so going back from the later screens does not return
                // to it.
                finish();
            }
        });

        setupToolbar(R.string.title_declutter_contact, true);
    }

    @Override
    protected DialogParams createDialogParams(int id, Bundle arg) {
        DialogParams params = null;
        switch (id) {
        case 74:
            params = new DialogParams();
            params.setCancelable(false);
            params.setTitleResId(R.string.title_error);
            params.setMessageResId(R.string.message_error);
            params.setPositiveButtonResId(R.string.button_ok);
            break;
        case 105:
            params = new DialogParams();
            params.setCancelable(false);
            params.setTitleResId(R.string.title_error);
            params.setMessageResId(R.string.message_already_other_task_working);
            params.setPositiveButtonResId(R.string.button_ok);
            break;
        case 106:
            params = new DialogParams();
            params.setCancelable(false);
            params.setTitleResId(R.string.title_caution);
            params.setMessageResId(R.string.message_contact_is_not_selected);
            params.setPositiveButtonResId(R.string.button_ok);
            break;
        default:
            params = super.createDialogParams(id, arg);
        }
        return params;
    }

    @Override
    public void onPositiveResult(int id) {
        switch (id) {
        case 105:
        	finish();
            break;
        case 74:
        	finish();
            break;
        }
    }

    @Override
    public void onNegativeResult(int id) {
        switch (id) {
        case 105:
            finish();
            break;
        case 74:
            finish();
            break;
        }
    }

    /**
     * Carries the background outcome to the UI thread: 0 with groups on success, -1 when
     * extraction failed, -2 when the lock was already taken. groups is null for both negative
     * codes.
     */
    private static class LoadResult {
        private final int resultCode;
        private final List<DeclutterSummary> groups;

        private LoadResult(int resultCode) {
            this.resultCode = resultCode;
            this.groups = null;
        }

        private LoadResult(int resultCode, List<DeclutterSummary> groups) {
            this.resultCode = resultCode;
            this.groups = groups;
        }
    }

    /**
     * The wait dialog opened in onPreExecute is dismissed in every handled branch of showResult.
     */
    private class LoadDuplicatesTask extends AsyncTask<Void, Void, LoadResult> {

        @Override
        protected void onPreExecute() {
            showFragmentDialog(R.string.message_wait);
        }

        @Override
        protected LoadResult doInBackground(Void... params) {
            // When tryLock() is false, the task returns before the try, so unlock() runs only after tryLock()
            // returned true.
            if (!BackupApplication.tryLock()) {
                return new LoadResult(-2);
            }
            try {
                // extract runs first and its count feeds findDuplicateGroups, so grouping happens
                // only after extraction and while the lock is still held.
                long duplicatedCount = contactModel.extract();
                List<DeclutterSummary> originals = contactModel.findDuplicateGroups(duplicatedCount);
                return new LoadResult(0, originals);
            } catch (ExtractContactModel.ExtractFailedException e) {
                // Only ExtractFailedException is turned into a result code. Any other exception
                // leaves doInBackground after unlock() has run in finally.
                Log.e(logTag, "", e);
                return new LoadResult(-1);
            } finally {
                BackupApplication.unlock();
            }
        }

        @Override
        protected void onPostExecute(LoadResult result) {
            showResult(result);
        }

        /**
         * 結果を表示する。
         *
         * @param result 結果
         */
        protected void showResult(LoadResult result) {
            // Any code other than -2, -1 or 0 throws, so a new code returned by doInBackground
            // needs a case here.
            switch (result.resultCode) {
                case -2:
                    showMessage(105);
                    dismissDialogFragment();
                    break;
                case -1:
                    showMessage(74);
                    dismissDialogFragment();
                    break;
                case 0:
                    duplicatedGroups = result.groups;
                    // The count shown is the number of groups, not the number of entries inside
                    // them.
                    summaryText.setText(String.format(
                            getString(R.string.message_find_duplicated_contacts_count),
                            duplicatedGroups.size()));
                    DuplicatedContactAdapter adapter = new DuplicatedContactAdapter(context, duplicatedGroups);
                    duplicatedList.setAdapter(adapter);
                    dismissDialogFragment();
                    break;
                default:
                    throw new IllegalArgumentException("mResult=" + result.resultCode);
            }
        }
    }

    /**
     * Builds each row from one DeclutterSummary: a group checkbox, name and count, and a
     * collapsible body with a header and info block for each entry. State lives in the model
     * objects rather than the views, so a recycled row is restored from them.
     */
    private class DuplicatedContactAdapter extends ArrayAdapter<DeclutterSummary> {

        private final LayoutInflater inflater;

        public DuplicatedContactAdapter(Context context, List<DeclutterSummary> groups) {
            super(context, R.layout.item_contacts_duplicated, groups);
            inflater = LayoutInflater.from(new ContextThemeWrapper(context, R.style.JSBackupAppCompatBaseTheme));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled views are reused. Every part below is reset from the current summary, and
            // the body is cleared before it is rebuilt.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_contacts_duplicated, null);
            }

            final DeclutterSummary summary = getItem(position);

            final LinearLayout headerLayout = (LinearLayout) convertView.findViewById(R.id.txt_contact_data);

            CheckBox chkDeleteTarget = (CheckBox) convertView.findViewById(R.id.chk_delete_target_parent);
            // The listener is attached before setChecked, so setChecked also fires it and writes
            // the same value back to summary.ready. On a recycled view the new listener replaces
            // the old one first, so the previous row's summary is left unchanged.
            chkDeleteTarget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    summary.ready = isChecked;
                }
            });
            chkDeleteTarget.setChecked(summary.ready);

            TextView txtName = (TextView)convertView.findViewById(R.id.txt_name);
            TextView txtCount = (TextView)convertView.findViewById(R.id.txt_count);
            final LinearLayout contentsLayout = (LinearLayout) convertView.findViewById(R.id.layout_content);
            txtName.setText(summary.firstLabel);
            txtCount.setText(getString(R.string.label_duplicated_raw_contact_count, summary.entryCount));
            contentsLayout.removeAllViews();
            int index = 1;
            for (final DeclutterEntry entry : summary.entries) {
                LinearLayout convertView2 = new LinearLayout(new ContextThemeWrapper(context, R.style.JSBackupAppCompatBaseTheme));
                // Because a root is given, inflate attaches the header layout to convertView2 and
                // returns that root. header is therefore the wrapping LinearLayout that is added
                // below.
                View header = inflater.inflate(R.layout.item_duplicated_contact_header, convertView2);
                CheckBox chkDeleteTarget2 = (CheckBox)header.findViewById(R.id.chk_delete_target);
                // Here setChecked comes before the listener, which is fine because the header is
                // freshly inflated and has no earlier listener.
                chkDeleteTarget2.setChecked(entry.deleteTarget);
                chkDeleteTarget2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        entry.deleteTarget = isChecked;
                    }
                });
                TextView txtName2 = (TextView)header.findViewById(R.id.txt_name);
                // Each entry header shows the group's firstLabel and firstDetail rather than
                // values from the entry. A null value hides its text view.
                if (summary.firstLabel != null) {
                    txtName2.setText(summary.firstLabel);
                } else {
                    txtName2.setVisibility(View.GONE);
                }
                TextView txtPhonetic = (TextView)header.findViewById(R.id.txt_phonetic);
                if (summary.firstDetail != null) {
                    txtPhonetic.setText(summary.firstDetail);
                } else {
                    txtPhonetic.setVisibility(View.GONE);
                }

                contentsLayout.addView(header);
                // シパレータ。
                contentsLayout.addView(createSeparator(true));
                LinearLayout contents = new LinearLayout(new ContextThemeWrapper(context, R.style.JSBackupAppCompatBaseTheme));
                contents.setPadding(dpToPx(40), 0, 0, 0);
                contents.setOrientation(LinearLayout.VERTICAL);
                // リレーション情報。
                View relation = createInfoRow(entry.relations, R.drawable.ic_contact_relation);
                if (relation != null) {
                    contents.addView(relation);
                }
                // ニックネーム。
                View nickname = createInfoRow(entry.nicknames, R.drawable.ic_contact_nickname);
                if (nickname != null) {
                    contents.addView(nickname);
                }
                // イベント。
                View event = createInfoRow(entry.events, R.drawable.ic_contact_event);
                if (event != null) {
                    contents.addView(event);
                }
                // 電話番号。
                View phoneNumber = createInfoRow(entry.phoneNumbers, R.drawable.ic_contact_phone_number);
                if (phoneNumber != null) {
                    contents.addView(phoneNumber);
                }
                // 組織。
                View organization = createInfoRow(entry.organizations, R.drawable.ic_contact_organization);
                if (organization != null) {
                    contents.addView(organization);
                }
                // 郵便住所。
                View postalAddress = createInfoRow(entry.postalAddresses, R.drawable.ic_contact_postal_address);
                if (postalAddress != null) {
                    contents.addView(postalAddress);
                }
                // メール住所。
                View mailAddress = createInfoRow(entry.mailAddresses, R.drawable.ic_contact_mail_address);
                if (mailAddress != null) {
                    contents.addView(mailAddress);
                }
                // VoIP。
                View voip = createInfoRow(entry.sipAddresses, R.drawable.ic_contact_sip_address);
                if (voip != null) {
                    contents.addView(voip);
                }
                // HP。
                View hp = createInfoRow(entry.webSites, R.drawable.ic_contact_web_site);
                if (hp != null) {
                    contents.addView(hp);
                }
                // メモ。
                View note = createInfoRow(entry.notes, R.drawable.ic_contact_note);
                if (note != null) {
                    contents.addView(note);
                }
                contentsLayout.addView(contents);
                // シパレータ。
                if (index != summary.entries.size()) {
                    contentsLayout.addView(createSeparator(false));
                }
                index++;
            }

            // summary.cancelled holds the expanded state: true shows the body and false hides it.
            // Height is reset to WRAP_CONTENT because a collapse animation leaves a fixed height
            // behind on the view.
            if (summary.cancelled) {
                contentsLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                contentsLayout.setVisibility(View.VISIBLE);
                headerLayout.setBackgroundResource(R.drawable.declutter_expand_open);
            } else {
                contentsLayout.setVisibility(View.GONE);
                headerLayout.setBackgroundResource(R.drawable.declutter_expand_close);
            }

            // The stored flag is flipped on each click, so a later getView for this row restores
            // the same state.
            headerLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (summary.cancelled) {
                        headerLayout.setBackgroundResource(R.drawable.declutter_expand_close);
                        collapse(contentsLayout);
                        summary.cancelled = false;
                    } else {
                        headerLayout.setBackgroundResource(R.drawable.declutter_expand_open);
                        expand(contentsLayout);
                        summary.cancelled = true;
                    }
                }
            });

            return convertView;
        }

        /**
         * Measures the body with unspecified width and height to find its full height. It then
         * grows the body from 1 px to that height over 500 ms and ends at WRAP_CONTENT, so later
         * content changes still size it. Example: a 300 px target at time 0.5 gives 150 px.
         */
        private void expand(final View v) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            v.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            final int targetHeight = v.getMeasuredHeight();

            v.getLayoutParams().height = 1;
            v.setVisibility(View.VISIBLE);
            Animation a = new Animation()
            {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    v.getLayoutParams().height = interpolatedTime == 1
                            ? ViewGroup.LayoutParams.WRAP_CONTENT
                                    : (int)(targetHeight * interpolatedTime);
                    v.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            a.setDuration(500);
            v.startAnimation(a);
        }

        private void collapse(final View v) {
            // Shrinks the body from its current measured height toward zero over 500 ms and sets
            // it to GONE at the end. Example: 300 px at time 0.25 gives 300 − 75 = 225 px.
            final int initialHeight = v.getMeasuredHeight();

            Animation a = new Animation()
            {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if(interpolatedTime == 1){
                        v.setVisibility(View.GONE);
                    }else{
                        v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                        v.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            a.setDuration(500);
            v.startAnimation(a);
        }

        private int dpToPx(int dp) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // The cast truncates toward zero: 40 dp at density 2.75 gives 110 px, and 1 dp at
            // density 0.75 gives 0.
            return (int)(dp * displayMetrics.density);
        }

        /**
         * Builds a 1 dp full-width line. With isMargin true it is indented 16 dp from the left
         * (used under each entry header); with false it spans the full width between entries.
         */
        private View createSeparator(boolean isMargin) {
            View separator = new View(new ContextThemeWrapper(context, R.style.JSBackupAppCompatBaseTheme));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(1));
            if (isMargin) {
                params.setMargins(dpToPx(16), 0, 0, 0);
            }
            separator.setLayoutParams(params);
            separator.setBackgroundColor(getResources().getColor(R.color.declutter_separator_line_color));
            return separator;
        }

        private View createInfoRow(List<String> itemList, int icon) {
            if (itemList == null || itemList.isEmpty()) {
                return null;
            }
            // b is created only at the first item that StringUtils.isEmpty does not reject, so
            // there is no leading separator. Later items are joined with ", ", for example ["a",
            // "b"] becomes "a, b".
            StringBuilder b = null;
            for (String item : itemList) {
                if (StringUtils.isEmpty(item)) {
                    continue;
                }
                if (b == null) {
                    b = new StringBuilder();
                    b.append(item);
                } else {
                    b.append(", ");
                    b.append(item);
                }
            }
            // If every item was empty, returns null so the caller adds no row.
            if (b == null) {
                return null;
            }
            // The row is the icon, a 4 dp gap and the text, all vertically centred with 4 dp
            // padding.
            LinearLayout convertView = new LinearLayout(new ContextThemeWrapper(context, R.style.JSBackupAppCompatBaseTheme));
            convertView.setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
            convertView.setGravity(Gravity.CENTER_VERTICAL);
            ImageView iconImg = new ImageView(new ContextThemeWrapper(context, R.style.JSBackupAppCompatBaseTheme));
            iconImg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            iconImg.setImageResource(icon);
            Space space = new Space(new ContextThemeWrapper(context, R.style.JSBackupAppCompatBaseTheme));
            space.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(4), LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView txt = new TextView(new ContextThemeWrapper(context, R.style.JSBackupAppCompatBaseTheme));
            txt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setText(b.toString());
            convertView.addView(iconImg);
            convertView.addView(space);
            convertView.addView(txt);
            return convertView;
        }
    }
}
