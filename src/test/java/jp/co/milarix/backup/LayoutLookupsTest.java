/*
 * Checks the app's layouts against the code that uses them, under Robolectric with the app theme.
 * The first test walks every .java file under src/main/java and keeps the classes loadable from
 * the test class path. It strips their comments and finds, by regular expression, the layouts they
 * name and the ids and tags they look up with the types they cast to. It then inflates those
 * layouts and looks for matching views. The second test is driven by the SHOWN table and inspects
 * inflated, measured layouts. The remaining tests lay out single rows or dialogs at fixed widths
 * and compare view positions. The helpers inflate, collect, find, put, isAny and sources are
 * shared by all of them.
 */
package jp.co.milarix.backup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.milarix.backup.ui.widget.CircleProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;

/**
 * Every layout that a built class names (R.layout.x) inflates, and the views the class looks up
 * (findViewById(R.id.y), findViewWithTag("t"), the toolbar of setupToolbar, the ad view of
 * initAdView) are in one of its layouts, of the type the class casts them to. What
 * BoundLayoutsTest checks for the bound layouts, for the screens that find their views themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutLookupsTest {

    /**
     * Group 1 is the layout name. The lookbehind rejects a letter, digit, underscore or dot just
     * before R, so a qualified reference such as android.R.layout.x is not taken for one of the
     * app's layouts.
     */
    private static final Pattern LAYOUT = Pattern.compile("(?<![\\w.])R\\.layout\\.(\\w+)");
    /**
     * Groups: 1 the declared type, 2 the variable assigned to, 3 the cast type, 4 the id, 5 a dot
     * after the call, which marks a chained call. For example, "TextView t = (TextView)
     * v.findViewById(R.id.name)" gives TextView, t, TextView, name and no group 5.
     */
    private static final Pattern LOOKUP = Pattern.compile(
            "(?:(?:([A-Z][\\w.]*)\\s+)?(\\w+)\\s*=\\s*)?(?:\\(\\s*([A-Z][\\w.]*)\\s*\\)\\s*)?(?:\\w+\\s*\\.\\s*)?"
            + "findViewById\\s*\\(\\s*(?<![\\w.])R\\.id\\.(\\w+)\\s*\\)(\\s*\\.)?");
    /**
     * Group 1 is an optional cast and group 2 the tag; only tags made of word characters inside a
     * string literal are found.
     */
    private static final Pattern TAG_LOOKUP = Pattern.compile(
            "(?:\\(\\s*([A-Z][\\w.]*)\\s*\\)\\s*)?(?:\\w+\\s*\\.\\s*)?findViewWithTag\\s*\\(\\s*\"(\\w+)\"\\s*\\)");
    /**
     * DOTALL lets a block comment span lines, and the lazy .*? ends it at the first closing mark.
     * Stripping comments keeps commented-out lookups and layouts from being checked.
     */
    private static final Pattern COMMENT = Pattern.compile("/\\*.*?\\*/|//[^\\n]*", Pattern.DOTALL);

    @Test
    public void everyLayoutOfABuiltClassHoldsTheViewsItLooksUp() throws Exception {
        // Inflating with the app theme lets the layouts' theme attributes resolve; the plain
        // application context may not carry it.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.JSBackupAppCompatBaseTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> faults = new ArrayList<>();
        int checked = 0;
        // The path is relative, so it resolves against the working directory; from anywhere but
        // the module directory the list is empty.
        for (File file : sources(new File("src/main/java"), new ArrayList<File>())) {
            String path = file.getPath().replace(File.separatorChar, '/');
            // 14 is the length of "src/main/java/" and 5 of ".java". For example,
            // ".../src/main/java/jp/co/x/A.java" becomes "jp.co.x.A".
            String className = path.substring(path.indexOf("src/main/java/") + 14, path.length() - 5).replace('/', '.');
            try {
                // Loading without initialising runs no static initialisers. A class that is not on
                // the test class path is skipped and not counted.
                Class.forName(className, false, getClass().getClassLoader());
            } catch (ClassNotFoundException leftOut) {
                continue;
            }
            String source = COMMENT.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).replaceAll("");
            Set<String> layouts = new LinkedHashSet<>();
            for (Matcher m = LAYOUT.matcher(source); m.find(); ) {
                layouts.add(m.group(1));
            }
            // A class that names no layout has nothing to check against and is not counted.
            if (layouts.isEmpty()) {
                continue;
            }
            // what the class looks up: id (or "tag:" + tag) -> the types it casts it to
            Map<String, Set<String>> lookups = new LinkedHashMap<>();
            for (Matcher m = LOOKUP.matcher(source); m.find(); ) {
                // In "(Button) findViewById(R.id.row).findViewWithTag(...)" the cast is of the chain's end;
                // without a cast, the type of the variable or field it is assigned to.
                String type = m.group(5) != null ? null : m.group(3) != null ? m.group(3) : m.group(1);
                // A plain assignment such as "row = findViewById(R.id.row)" has neither a cast nor
                // a declaration. The type is then taken from the first "Type name;" or "Type name
                // =" for that name anywhere in the source. The name is only word characters, so it
                // is safe to splice into the pattern.
                if (type == null && m.group(5) == null && m.group(2) != null) {
                    Matcher field = Pattern.compile("([A-Z][\\w.]*)\\s+" + m.group(2) + "\\s*[;=]").matcher(source);
                    type = field.find() ? field.group(1) : null;
                }
                // The id is recorded even with no type, so its presence in the layouts is still
                // checked.
                put(lookups, m.group(4), type);
            }
            for (Matcher m = TAG_LOOKUP.matcher(source); m.find(); ) {
                put(lookups, "tag:" + m.group(2), m.group(1));
            }
            // A class calling setupToolbar must have views with the ids toolbar and title in its
            // layouts.
            if (source.contains("setupToolbar(")) {
                put(lookups, "toolbar", "Toolbar");
                put(lookups, "title", "TextView");
            }
            if (source.contains("initAdView(")) {
                put(lookups, "layout_ad_view", "RecommendLinearLayout");
            }
            List<View> views = new ArrayList<>();
            for (String layout : layouts) {
                // The layout name comes from the source, so the generated R.layout field is read
                // reflectively to get its id.
                int id = R.layout.class.getField(layout).getInt(null);
                try {
                    View root = inflate(inflater, id);
                    collect(root, views);
                } catch (InflateException | IllegalArgumentException e) {
                    faults.add(className + ": " + layout + " does not inflate: " + e);
                }
            }
            for (Map.Entry<String, Set<String>> lookup : lookups.entrySet()) {
                String key = lookup.getKey();
                List<View> found = new ArrayList<>();
                for (View v : views) {
                    // A tag key is compared by equals with the view's tag; an id key is resolved
                    // to its resource id by name each time.
                    boolean match = key.startsWith("tag:") ? key.substring(4).equals(v.getTag())
                            : v.getId() == context.getResources().getIdentifier(key, "id", context.getPackageName());
                    if (match) {
                        found.add(v);
                    }
                }
                // The id or tag is in none of the class's layouts, so its types are not checked.
                if (found.isEmpty()) {
                    faults.add(className + ": no " + key + " in " + layouts);
                    continue;
                }
                // One view of each cast type is enough. An id can occur in several of the class's
                // layouts, and the class may cast it differently in different places.
                for (String type : lookup.getValue()) {
                    if (!isAny(found, type)) {
                        faults.add(className + ": " + key + " in " + layouts + " is no " + type);
                    }
                }
            }
            checked++;
        }
        assertTrue(faults.size() + " faults:\n" + String.join("\n", faults), faults.isEmpty());
        // Guards against an empty walk: with the wrong working directory no class would be checked
        // and the fault list would stay empty.
        assertTrue("only " + checked + " classes checked", checked > 100);
    }

    /** Per layout, the views (tag binding_N or id) that the code leaves as the layout shows them. */
    private static final String[] SHOWN = {
            // the root backup confirmation's values beside their labels, the dialogs' titles, each item's tick beside its name
            "backup_confirm txtStorageTypeName@storage_row txtBackupTypeName@type_row txtBackupSize@size_row txtFileName@file_row",
            "generations_of_standard_application_selection_dialog title", "backup_cloud_location_detail_activity title",
            "sugar_sync_certification title", "confirm_restore_image_dialog_activity title txt_message",
            "item_backup_item binding_4@item_row", "item_restore_item binding_3@item_row",
            "backup_detail_setting_activity binding_11 binding_15 binding_19 binding_23 binding_27 binding_31 binding_12",
            "auto_backup_setting_activity binding_11 binding_15 binding_19 binding_23 binding_27 binding_31",
            "restore_detail_setting_activity binding_1 binding_2 binding_14 binding_18 binding_22 binding_26 binding_30"
                    + " binding_34 binding_15 binding_19 binding_23 binding_27 binding_31 binding_35 binding_43",
            "backup_history_check_activity binding_7 binding_8 binding_9 binding_10 binding_11 binding_12 binding_13"
                    + " binding_14 binding_15 binding_16 binding_17 binding_31 binding_39",
            "confirm_backup_apk_dialog_activity title chk_dont_display_again",
            "index_server_diversion index_server_use index_server_no",
            "restore_galapagos_data_result_activity binding_4 binding_5 binding_6",
            "delete_backup_data_activity binding_1 chk_delete_all_except_latest",
            "delete_apk_menu_activity binding_2",
            "backup_item_activity binding_4 binding_3@group_row",
            "restore_item_activity binding_4 binding_3@group_row",
            "cloud_capacity_shortage_activity binding_1 binding_2 binding_3 binding_4",
            "unlink_dbox_dialog_activity title binding_1 binding_2 binding_3",
            "restore_application_result_activity binding_1",
            "compression_select_dialog_activity binding_7",
            "notice_purchase_information binding_1",
            "line_backup_guidance_activity binding_1 binding_2",
            "restore_galapagos_data_detail_setting_activity binding_7 binding_8 binding_12 binding_13 binding_17"
                    + " binding_18 binding_22 binding_23 binding_25",
            "restore_galapagos_data_progress_activity binding_9 label_percent label_time_left",
            "restore_galapagos_data_select_calendar_activity binding_1",
            "restore_galapagos_data_select_contact_account_activity binding_1",
            "activity_sugar_sync_auth title edt_login_id edt_password",
            "backup_cloud_location_add_activity title",
            "online_storage_account login_id passwd",
            "online_storage_account_google login_id passwd",
            "cs_index_account_login_dialog title edt_account edt_password",
            "backup_password_input_dialog_activity title txt_message edit_password edit_password_confirm",
            "confirm_password_dialog_activity title edt_password",
            "dialog_password title edit_password edit_password_confirm",
            "confirm_restore_galapagos_phone_dialog_activity title txt_message",
            "confirm_takeover_device_id_dialog_activity title txt_message",
            "encourage_auto_backup_dialog_activity title txt_message",
            "gdprapply_error_dialog_activity icon title message",
            "easy_backup_file_delete title txt_message",
            "backup_file_name_input_dialog_activity title txt_message edit_filename",
            "restore_method_select_dialog_activity title binding_1 chk_sync_data_restore chk_original_data_delete",
            "system_setting_select_activity title binding_1 chk_system_force_restore",
            "wifi_confirm_backup_dialog_activity title txt_message radio_run_in_this_state radio_wifi_config_backup"
                    + " chk_do_not_display_again_wifi",
            "wifi_confirm_restore_dialog_activity title txt_message radio_continue radio_nomedia_continue radio_wifi_config",
            "cs_storage_selection_dialog title chk_dropbox_modify chk_google_modify chk_sugarsync_modify",
            "docomo_backup_information title txt_message",
            "easy_export_password_input binding_1 binding_2 binding_4",
            "restore_application_list_activity binding_2",
            "easy_import_application_list binding_1",
            "request_location_permission_activity binding_1",
            "cs_menu_item_advanced title",
            "cs_backup_result txt_result_title txt_file_name@file_pane",
            "restore_detail textView6 txtIndexApp txtIndexMusic txtFileDelete txtIndexMusic@llIndex txtFileName@file_pane"
                    + " path@path_pane",
            "backup_result txtFileName@file_pane", "charge_account_mail_send_result_dialog title",
            "history_row text1 txtStartDatetime@layHeader txtScheduleTypeName@llScheduleType txtElapsedTime@llElapsedTime"
                    + " path@path_pane txtFileSize@llFileSize txtMessage@llMessage",
            "history txtHistoryServer",
            "account_select_use_temp_account temp_account_description2 temp_account_description temp_account_description_auth",
            "pc_initial_setting_step1 txt_message",
            "pc_initial_setting_step2 txt_message",
            "pc_initial_setting_step3 txt_message",
            "terms_of_service_activity title",
            "activity_dropbox_auth title",
            "activity_google_auth title",
            "backup_location_activity binding_2",
            "backup_menu txtOnlineExp",
            "backup_progress count_delimiter",
            "dialog_backup_progress count_delimiter",
            "dialog_restore_progress count_delimiter",
            "restore_progress count_delimiter",
            "easy_import_result binding_7 txt_has_error txt_app_install_summary",
            "restore_result_activity binding_4",
            "pc_restore_result_activity binding_4 binding_6@binding_5",
            "restore_mode warning_restore_mode",
            "time_edit_dialog_activity lblTime",
            "declutter_contact_progress_activity label_percent",
            "backup_progress_activity label_percent label_time_left", "restore_progress_activity label_percent label_time_left",
            "pc_restore_progress_activity label_percent",
            "restore_decluttered_contact_progress_activity label_percent",
            // the counts lie in the details that "Details" opens and closes; the auto upload's box and data in the
            // rows that the code hides
            "restore_result_activity table_result_detail@layout_result_detail",
            "backup_result_activity binding_1 table_result_detail@layout_result_detail binding_1@layout_success",
            "interval_time_setting_dialog_activity chk_auto_upload@binding_6 binding_6@binding_5"
                    + " txt_auto_upload_target@row_auto_upload_target row_auto_upload_target@binding_5",
            // the dialogs' titles and questions, the values within their labels' rows ("value@row")
            "cs_index_account_setting_dialog title txt_message", "charge_account_delete_dialog title txt_message",
            "easy_confirm_import_image title txt_message", "recommended_backup_dialog_activity title txt_message",
            "auto_backup_conductor title txt_message", "cs_backup_data_view_login title txt_message",
            "charge_account_create_temp_dialog title txt_message", "charge_account_create_dialog title txt_message",
            "charge_account_login_dialog title txt_message", "charge_account_reissue_password_req_dialog title txt_message",
            "charge_account_reissue_password_dialog title txt_message", "cs_restore_apk_option_dialog title txt_message",
            "cs_backup_selection_dialog title txt_message", "days_of_week_selection_dialog_activity title",
            "generations_of_standard_app_selection_dialog_activity title",
            "schedule su@group_week month_day@group_month time_offset@group_time setup@group_backup passwd@group_backup",
            "backup_menu_activity binding_13", "restore_menu_activity binding_15", "cs_restore_complete textView6",
            "backup_detail_setting_activity txt_save_limit_of_standard_app@binding_38 txt_compress_image_after_backup@binding_40",
            "restore_detail_setting_activity txt_restore_method@binding_36 txt_system_setting@binding_38"
                    + " txt_compress_image_after_restore@binding_40",
            "cs_restore_menu btn_foma_import_contacts@menu_item_foma_import_individually"
                    + " btn_foma_import_mails@menu_item_foma_import_individually",
            "cs_advanced_dialog title", "pc_manual_sync txt_pc_connection_description@lay_pc_connection_reminder",
            // the "Details" toggles start with the closed art, which their code swaps for the open one on a tap ("view=art")
            "cloud_capacity_shortage_activity binding_4=common_expand_close",
            "restore_galapagos_data_result_activity binding_4=common_expand_close", "easy_export plan_summary=common_expand_close",
            "restore_result_activity binding_4=common_expand_close", "pc_restore_result_activity binding_4=common_expand_close",
            "backup_result_activity binding_1=common_expand_close", "easy_import_result binding_7=common_expand_close",
    };

    /**
     * The labels and buttons that the code does not set show words or art, a password field hides
     * what is typed, a plain View (a divider or spacer) takes no more than a line of the screen, a
     * progress ring leaves room for the texts under it, and the theme's toolbar colour is dark
     * enough for a white title.
     * A "Details" toggle starts with the closed art that its code swaps on a tap.
     */
    @Test
    public void labelsAndButtonsShowWordsOrArtAndDividersStayThin() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.JSBackupAppCompatBaseTheme);
        List<String> faults = new ArrayList<>();
        for (String line : SHOWN) {
            // keys[0] names the layout. A plain key must show words or art. "value@row" requires
            // the value to lie inside the row. "view=art" requires the view's background to have
            // been created from that drawable. Each key is found by tag first, then by id.
            String[] keys = line.split(" ");
            View root = inflate(LayoutInflater.from(context), R.layout.class.getField(keys[0]).getInt(null));
            // Measured at exactly 320 by 470 pixels; the height limits below apply at this size.
            root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
            List<View> views = collect(root, new ArrayList<View>());
            for (int i = 1; i < keys.length; i++) {
                if (keys[i].contains("@")) {
                    String[] valueAndRow = keys[i].split("@");
                    View row = find(context, root, valueAndRow[1]);
                    View value = find(context, root, valueAndRow[0]);
                    // Walks up from the value through its parents until it reaches the row or runs
                    // out of View parents. Reaching null means the value is outside the row.
                    while (value != null && value != row) {
                        value = value.getParent() instanceof View ? (View) value.getParent() : null;
                    }
                    if (row == null || value == null) {
                        faults.add(keys[0] + " " + valueAndRow[0] + " is not in " + valueAndRow[1]);
                    }
                    continue;
                }
                if (keys[i].contains("=")) {
                    String[] viewAndArt = keys[i].split("=");
                    Drawable art = find(context, root, viewAndArt[0]).getBackground();
                    // The shadow reports which drawable resource the background was created from;
                    // a missing background counts as a fault.
                    if (art == null || Shadows.shadowOf(art).getCreatedFromResId() != R.drawable.class.getField(viewAndArt[1]).getInt(null)) {
                        faults.add(keys[0] + " " + viewAndArt[0] + " does not start with " + viewAndArt[1]);
                    }
                    continue;
                }
                View v = find(context, root, keys[i]);
                // An ImageView counts as shown when it has a drawable. A TextView (Buttons
                // included) counts when it has text, a hint or a content description. Any other
                // view type counts as showing nothing.
                boolean shown = v instanceof ImageView ? ((ImageView) v).getDrawable() != null
                        : v instanceof TextView && (((TextView) v).getText().length() > 0 || ((TextView) v).getHint() != null
                                || v.getContentDescription() != null);
                if (!shown) {
                    faults.add(keys[0] + " " + keys[i] + " shows nothing");
                }
                // Keys containing "passw" are cast to EditText, and the password variation bit of
                // the input type must be set.
                if (keys[i].contains("passw") && (((EditText) v).getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) == 0) {
                    faults.add(keys[0] + " " + keys[i] + " shows the password");
                }
            }
            for (View v : views) {
                // Only views whose class is exactly View count as dividers or spacers; subclasses
                // are skipped. More than 24 pixels high is a fault.
                if (v.getClass() == View.class && v.getMeasuredHeight() > 24) {
                    faults.add(keys[0] + " a divider " + v.getTag() + " is " + v.getMeasuredHeight() + " high");
                }
                // The progress ring may be at most 235 pixels high at the 320 by 470 size.
                if (v instanceof CircleProgressBar && v.getMeasuredHeight() > 235) {
                    faults.add(keys[0] + " the progress ring is " + v.getMeasuredHeight() + " high");
                }
            }
        }
        // a title in the inverse (white) style reads on the theme's toolbar colour
        TypedValue primary = new TypedValue();
        // With resolveRefs true, a colour reference is followed, so data holds the colour itself.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        // A relative luminance above 0.18 is reported as too light for the white title.
        if (Color.luminance(primary.data) > 0.18f) {
            faults.add("colorPrimary " + Integer.toHexString(primary.data) + " is too light for a white title");
        }
        // the separator that the settings put between a label and its value keeps its space
        if (!": ".equals(context.getString(R.string.word_separator_backup_item_info))) {
            faults.add("word_separator_backup_item_info is \"" + context.getString(R.string.word_separator_backup_item_info) + "\"");
        }
        // All faults of every layout are gathered first, so one failure lists them all.
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    /**
     * A cloud account's name and date fit their row in the storage choice (as the phone draws text), the name on one
     * line also when "Change the accounts" shows the sign-out boxes, and OK follows the list of items.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAccountsDateFitsItsRowAndOkFollowsTheItems() throws Exception {
        // Under native graphics mode text is measured with real fonts, so getLineCount reflects
        // the wrapping a device would show.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.JSBackupAppCompatBaseTheme));
        View row = inflate(inflater, R.layout.cs_storage_selection_dialog).findViewById(R.id.row_sugarsync);
        TextView name = row.findViewById(R.id.txt_user_name);
        name.setText(" (user@example.com)");
        TextView date = row.findViewById(R.id.txt_last_login);
        date.setText(" : 2026/12/18");
        // Exactly 304 pixels wide with an unspecified height, so the row grows to fit its content.
        // The layout pass that follows sets line counts and view bottoms.
        row.measure(View.MeasureSpec.makeMeasureSpec(304, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 304, row.getMeasuredHeight());
        // The date must stay on one line, and the name's bottom must not pass the row's height.
        assertTrue(date.getLineCount() + " lines of the date, the name's end at " + name.getBottom() + " of " + row.getHeight(),
                date.getLineCount() == 1 && name.getBottom() <= row.getHeight());
        // Hides the selection box and shows the sign-out box, then measures and lays out again at
        // the same width.
        row.findViewById(R.id.chk_sugarsync).setVisibility(View.GONE);
        row.findViewById(R.id.chk_sugarsync_modify).setVisibility(View.VISIBLE);
        row.measure(View.MeasureSpec.makeMeasureSpec(304, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 304, row.getMeasuredHeight());
        assertTrue(name.getLineCount() + " lines of the name with the sign-out boxes shown", name.getLineCount() == 1);
        for (int layout : new int[] {R.layout.backup_item_activity, R.layout.restore_item_activity}) {
            ViewGroup root = (ViewGroup) inflate(inflater, layout);
            // Compares positions among the root's direct children: binding_4 must come after the
            // list.
            assertTrue(root.indexOfChild(root.findViewWithTag("binding_4")) > root.indexOfChild(root.findViewById(R.id.list)));
        }
    }

    /**
     * The sync account question shows its accounts before its two buttons, and a long list of accounts leaves both
     * buttons on a 360x640 screen.
     */
    @Test
    public void theSyncAccountButtonsFollowTheAccountsOnTheScreen() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.JSBackupAppCompatBaseTheme);
        View root = inflate(LayoutInflater.from(context), R.layout.sync_account_restore_confirm_dialog_activity);
        ListView list = root.findViewById(R.id.list);
        // Forty rows are far more than fit, so the list has to leave room for the buttons rather
        // than push them off the screen.
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, Collections.nCopies(40, "taro@gmail.com")));
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        // Laying out at the measured size gives the list and the buttons their final tops and
        // bottoms.
        root.layout(0, 0, 360, 640);
        for (String tag : new String[] {"binding_1", "binding_2"}) {
            View button = root.findViewWithTag(tag);
            // Each button must start at or below the list's bottom, end within the 640-pixel
            // screen, and have some height.
            assertTrue(tag + " at " + button.getTop() + "-" + button.getBottom() + ", the list ends at " + list.getBottom(),
                    button.getTop() >= list.getBottom() && button.getBottom() <= 640 && button.getHeight() > 0);
        }
    }

    /**
     * In the storage choice a cloud that is not signed in (its account and date blank, as the screen sets them) shows
     * its name beside its box, also beside the "Sign out:" box after "Change the accounts".
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCloudsNameSitsBesideItsBoxWithoutAnAccount() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.JSBackupAppCompatBaseTheme));
        View row = inflate(inflater, R.layout.cs_storage_selection_dialog).findViewById(R.id.row_dropbox);
        ((TextView) row.findViewById(R.id.txt_user_name)).setText("");
        ((TextView) row.findViewById(R.id.txt_last_login)).setText("");
        // Each pass shows one of the two boxes and hides the other, then measures and lays out the
        // row again.
        for (int box : new int[] {R.id.chk_dropbox, R.id.chk_dropbox_modify}) {
            row.findViewById(R.id.chk_dropbox).setVisibility(box == R.id.chk_dropbox ? View.VISIBLE : View.GONE);
            row.findViewById(R.id.chk_dropbox_modify).setVisibility(box == R.id.chk_dropbox ? View.GONE : View.VISIBLE);
            row.measure(View.MeasureSpec.makeMeasureSpec(304, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            row.layout(0, 0, 304, row.getMeasuredHeight());
            View check = row.findViewById(box);
            // The line holding the last-login text is found through its parent; its first child is
            // taken as the name.
            ViewGroup line = (ViewGroup) row.findViewById(R.id.txt_last_login).getParent();
            View name = line.getChildAt(0);
            // The name's middle is put in row coordinates by adding the tops of its parent line
            // and of that line's parent. The box's getTop is relative to its own parent, so both
            // middles are compared as placed directly in the row.
            int nameMiddle = ((View) line.getParent()).getTop() + line.getTop() + name.getTop() + name.getHeight() / 2;
            int checkMiddle = check.getTop() + check.getHeight() / 2;
            // The two middles may differ by at most 2 pixels.
            assertTrue("the name's middle at " + nameMiddle + ", the box's at " + checkMiddle, Math.abs(nameMiddle - checkMiddle) <= 2);
        }
    }

    /**
     * Tries the key as a tag first, then as an id name. It returns null when neither matches.
     */
    private static View find(Context context, View root, String tagOrId) {
        View v = root.findViewWithTag(tagOrId);
        return v != null ? v : root.findViewById(context.getResources().getIdentifier(tagOrId, "id", context.getPackageName()));
    }

    /**
     * Inflating against a FrameLayout without attaching gives the root layout parameters from that
     * parent. A layout whose root is <merge> throws when inflated unattached, so it is inflated
     * attached instead, and the parent is returned as the root. Any other InflateException is
     * rethrown. String.valueOf guards a null message.
     */
    private static View inflate(LayoutInflater inflater, int id) {
        FrameLayout parent = new FrameLayout(inflater.getContext());
        try {
            return inflater.inflate(id, parent, false);
        } catch (InflateException e) {
            if (!String.valueOf(e.getMessage()).contains("<merge />")) {
                throw e;
            }
            return inflater.inflate(id, parent, true);
        }
    }

    /**
     * Creates the key's set on first use, so a key with no type is still recorded and its presence
     * checked. A null type or "View" adds nothing, since every view is a View. The package prefix
     * is dropped to match getSimpleName in isAny, so "android.widget.TextView" becomes "TextView".
     */
    private static void put(Map<String, Set<String>> lookups, String key, String type) {
        Set<String> types = lookups.get(key);
        if (types == null) {
            types = new LinkedHashSet<>();
            lookups.put(key, types);
        }
        if (type != null && !"View".equals(type)) {
            types.add(type.substring(type.lastIndexOf('.') + 1));
        }
    }

    /**
     * Walks each view's class chain and compares simple names with each class and with the
     * interfaces that class declares directly; the superinterfaces of those interfaces are not
     * walked. It returns true on the first match among any of the views.
     */
    private static boolean isAny(List<View> views, String simpleName) {
        for (View v : views) {
            for (Class<?> c = v.getClass(); c != null; c = c.getSuperclass()) {
                if (c.getSimpleName().equals(simpleName)) {
                    return true;
                }
                for (Class<?> i : c.getInterfaces()) {
                    if (i.getSimpleName().equals(simpleName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Depth-first and pre-order: each group comes before its children, and the root is first. The
     * list passed in is filled and returned.
     */
    private static List<View> collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), views);
            }
        }
        return views;
    }

    /**
     * Recurses through subdirectories. listFiles gives null for a missing or unreadable directory,
     * which adds nothing.
     */
    private static List<File> sources(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    sources(f, out);
                } else if (f.getName().endsWith(".java")) {
                    out.add(f);
                }
            }
        }
        return out;
    }
}
