/*
 * Builds data-binding objects for the app's layouts and converts root-view tags back into layout
 * ids, as a DataBinderMapper subclass. In getDataBinder(component, view, id), the int id alone
 * picks a case, and the view's tag is read only after that. The case then builds its paired
 * binding class only when the tag is an exact string match. A missing tag throws RuntimeException,
 * a wrong tag throws IllegalArgumentException, and an id with no case returns null.
 * getLayoutId(String) reports anything unknown, null included, as 0. Neither method calls the
 * other or keeps anything between calls, so they can be called in any order.
 */
package android.databinding;

import android.view.View;

/**
 * Looks layouts up in both directions. getDataBinder() turns a layout id plus its root view into a
 * ViewDataBinding, and getLayoutId(String) turns a root tag back into a layout id. The two switches must
 * list the same layouts: each currently has 96 entries. A layout added to only one of them
 * resolves one way but not the other, and getLayoutId(String) then returns 0 for a tag getDataBinder() would
 * accept. The class has no fields, so every result depends only on the arguments.
 */
class d extends DataBinderMapper {
    /**
     * Does nothing beyond the implicit super() call. With no instance state, every instance gives
     * the same answers, and one instance can be reused for every lookup.
     */
    public d() {
    }

    // Creates the binding for a layout root whose tag matches the given layout id.
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Declared once above the switch because all case groups of a Java switch share one block
        // scope. Declaring an Object tag inside each case would be a duplicate-variable compile
        // error.
        Object tag;
        // Only the int id selects the branch, and the view is not touched until a case matches. An
        // unknown id therefore never reads a tag and goes straight to the null return at the end.
        // Case labels must be distinct compile-time constants, so two listed layouts with the same
        // id value would fail to compile rather than shadow each other.
        switch (layoutId) {
            // With this id, a root tagged "layout/activity_data_save_box_auth_0" yields a
            // WebViewBinding. Binding class names in these cases do not follow from the layout
            // names, so when editing a case keep its existing class instead of building a name
            // from the layout.
            case jp.co.milarix.backup.R.layout.activity_data_save_box_auth :
                // getTag() returns Object and the tag is never cast. A tag of another type, such
                // as an Integer, passes the null test and then fails the equals test below.
                tag = view.getTag();
                // Null is checked before the comparison so that a root without any tag gets its
                // own message. It is a plain RuntimeException, so a caller that catches only
                // IllegalArgumentException will not catch this case.
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                // The literal is the receiver of equals, so the comparison cannot throw, whatever
                // the tag holds. The match is exact: "layout/activity_data_save_box_auth_1", or
                // the right text with a trailing space, fails here and throws below.
                if ("layout/activity_data_save_box_auth_0".equals(tag)) {
                    // A new binding is constructed on every successful call, and nothing here
                    // caches it or keeps the view. Two calls with the same root therefore give two
                    // separate binding objects.
                    return new jp.co.milarix.backup.databinding.WebViewBinding(bindingComponent, view);
                }
                // Concatenation calls the tag's toString(), so the message shows what was actually
                // set. Passing this id with a root tagged "layout/menu_top_0" throws with
                // "Received: layout/menu_top_0". That points to a mismatch between the id and the
                // view, not a missing tag.
                throw new IllegalArgumentException("The tag for activity_data_save_box_auth is invalid. Received: " + tag);
            // To add a layout, copy all three steps of a case with the new id, tag literal and
            // binding class. Then add the same tag literal to the switch in getLayoutId(String). A typo in
            // either literal leaves that layout unreachable from one direction.
            case jp.co.milarix.backup.R.layout.activity_dropbox_auth :
                // This layout is paired with WebViewBinding2, while the case above uses
                // WebViewBinding. The suffix separates two distinct classes, so a copied case must
                // keep the one that belongs to its own layout.
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/activity_dropbox_auth_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.WebViewBinding2(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_dropbox_auth is invalid. Received: " + tag);
            // activity_google_auth builds WebContentBinding, a third class beside the two WebView
            // bindings above. Layouts that sit together in this switch do not share a binding
            // class.
            case jp.co.milarix.backup.R.layout.activity_google_auth :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/activity_google_auth_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.WebContentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_google_auth is invalid. Received: " + tag);
            // Trace for a root with no tag: getTag() gives null, and the test below throws
            // RuntimeException("view must have a tag"). That message is the same text in every
            // case, so it does not say which layout id was asked for. Only the
            // IllegalArgumentException messages name the layout.
            case jp.co.milarix.backup.R.layout.auto_backup_setting_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/auto_backup_setting_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.AutoBackupSettingBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for auto_backup_setting_activity is invalid. Received: " + tag);
            // No case falls through, because each one ends in a return or a throw, so no break
            // statements are needed. Removing the final throw from a case would let control drop
            // into the next case and read the tag again under the wrong layout's literal.
            case jp.co.milarix.backup.R.layout.auto_upload_target_selection_dialog_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/auto_upload_target_selection_dialog_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.AutoUploadTargetSelectionBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for auto_upload_target_selection_dialog_activity is invalid. Received: " + tag);
            // backup_and_restore_main_menu_activity builds BackupAndRestoreMainMenuBinding2,
            // whereas menu_backup_and_restore further down builds BackupAndRestoreMainMenuBinding.
            // The two class names differ only by the suffix, so check which one a case uses before
            // moving or copying it.
            case jp.co.milarix.backup.R.layout.backup_and_restore_main_menu_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/backup_and_restore_main_menu_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.BackupAndRestoreMainMenuBinding2(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for backup_and_restore_main_menu_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.backup_apk_menu_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/backup_apk_menu_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.BackupApkMenuBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for backup_apk_menu_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.backup_apk_result_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/backup_apk_result_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.BackupApkResultBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for backup_apk_result_activity is invalid. Received: " + tag);
            // Round trip for this entry: getLayoutId("layout/backup_cloud_location_activity_0")
            // returns R.layout.backup_cloud_location_activity. Passing that id here with a root
            // carrying the same tag returns a BackupCloudLocationBinding.
            case jp.co.milarix.backup.R.layout.backup_cloud_location_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/backup_cloud_location_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.BackupCloudLocationBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for backup_cloud_location_activity is invalid. Received: " + tag);
            // The tags of this case and of backup_cloud_location_detail_activity below both begin
            // with the text of the previous case's name. equals compares the whole string, so
            // "layout/backup_cloud_location_activity_0" is accepted by neither of them.
            case jp.co.milarix.backup.R.layout.backup_cloud_location_add_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/backup_cloud_location_add_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.BackupCloudLocationAddBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for backup_cloud_location_add_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.backup_cloud_location_detail_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/backup_cloud_location_detail_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.BackupCloudLocationDetailBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for backup_cloud_location_detail_activity is invalid. Received: " + tag);
            // detail_setting appears in both backup_detail_setting_activity and
            // restore_detail_setting_activity. Because equals needs the whole literal, a root of
            // one passed with the other's id throws IllegalArgumentException naming the layout of
            // the id.
            case jp.co.milarix.backup.R.layout.backup_detail_setting_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/backup_detail_setting_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.BackupDetailSettingBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for backup_detail_setting_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.backup_file_name_input_dialog_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/backup_file_name_input_dialog_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.BackupFileNameInputDialogBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for backup_file_name_input_dialog_activity is invalid. Received: " + tag);
            // backup_history_check_account_data builds CapacityChartBinding, a class whose name
            // shares nothing with the layout name. Searching for this binding by the layout's name
            // will not find this case.
            case jp.co.milarix.backup.R.layout.backup_history_check_account_data :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/backup_history_check_account_data_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.CapacityChartBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for backup_history_check_account_data is invalid. Received: " + tag);
            // Same prefix as the entry above, but the literal of one case never satisfies the
            // other. Each literal ends in its own full name followed by _0, so
            // "layout/backup_history_check_account_data_0" fails here.
            case jp.co.milarix.backup.R.layout.backup_history_check_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/backup_history_check_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.BackupHistoryCheckBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for backup_history_check_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.backup_item_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/backup_item_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.BackupItemBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for backup_item_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.backup_location_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/backup_location_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.BackupLocationBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for backup_location_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.backup_menu_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/backup_menu_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.BackupMenuBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for backup_menu_activity is invalid. Received: " + tag);
            // Passing R.layout.backup_password_input_dialog_activity with the root of
            // confirm_password_dialog_activity reaches this case. The id selects the case before
            // the tag is looked at, so the exception names backup_password_input_dialog_activity,
            // not the layout the view came from.
            case jp.co.milarix.backup.R.layout.backup_password_input_dialog_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/backup_password_input_dialog_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.BackupPasswordInputDialogBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for backup_password_input_dialog_activity is invalid. Received: " + tag);
            // Among the layouts named with preference or preferences, each has its own case and
            // class. browse_preferences_activity is the one whose class,
            // SharedPreferencesListBinding, does not repeat the layout name.
            case jp.co.milarix.backup.R.layout.backup_preference_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/backup_preference_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.BackupPreferenceBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for backup_preference_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.backup_progress_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/backup_progress_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.BackupProgressBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for backup_progress_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.backup_result_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/backup_result_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.BackupResultBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for backup_result_activity is invalid. Received: " + tag);
            // browse_preferences_activity builds SharedPreferencesListBinding, so this class
            // cannot be rebuilt from the layout name either. The tag literal keeps the plural
            // preferences exactly as the layout spells it.
            case jp.co.milarix.backup.R.layout.browse_preferences_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/browse_preferences_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.SharedPreferencesListBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for browse_preferences_activity is invalid. Received: " + tag);
            // A fragment layout goes through the same steps as the activity layouts, because only
            // the id and the root tag matter here. It builds TableDetailBinding.
            case jp.co.milarix.backup.R.layout.browse_table_fragment :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/browse_table_fragment_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.TableDetailBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for browse_table_fragment is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.compression_select_dialog_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/compression_select_dialog_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.CompressionSelectDialogBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for compression_select_dialog_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.confirm_backup_apk_dialog_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/confirm_backup_apk_dialog_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.ConfirmBackupApkDialogBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for confirm_backup_apk_dialog_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.confirm_password_dialog_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/confirm_password_dialog_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.ConfirmPasswordDialogBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for confirm_password_dialog_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.confirm_restore_galapagos_phone_dialog_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/confirm_restore_galapagos_phone_dialog_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.ConfirmRestoreGalapagosPhoneDialogBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for confirm_restore_galapagos_phone_dialog_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.confirm_takeover_device_id_dialog_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/confirm_takeover_device_id_dialog_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.ConfirmTakeoverDeviceIdDialogBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for confirm_takeover_device_id_dialog_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.consent_preference_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/consent_preference_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.ConsentPreferenceBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for consent_preference_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.delete_apk_menu_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/delete_apk_menu_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.DeleteApkMenuBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for delete_apk_menu_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.delete_backup_data_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/delete_backup_data_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.DeleteBackupDataBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for delete_backup_data_activity is invalid. Received: " + tag);
            // easy_import_apk_result builds ImportApkResultBinding, and easy_import_result in the
            // last group builds ImportResultBinding. The two layouts and the two classes differ
            // only by the apk part, so check both when editing either one.
            case jp.co.milarix.backup.R.layout.easy_import_apk_result :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/easy_import_apk_result_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.ImportApkResultBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for easy_import_apk_result is invalid. Received: " + tag);
            // easy_import_application_list drops the easy part in its class,
            // ImportApplicationListBinding. The row-level item_easy_import_application_list keeps
            // it, in ItemEasyImportApplicationListBinding.
            case jp.co.milarix.backup.R.layout.easy_import_application_list :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/easy_import_application_list_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.ImportApplicationListBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for easy_import_application_list is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.encourage_auto_backup_dialog_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/encourage_auto_backup_dialog_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.EncourageAutoBackupDialogBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for encourage_auto_backup_dialog_activity is invalid. Received: " + tag);
            // The layout name writes gdprapply as one word, while the class is
            // GdprApplyErrorDialogBinding. The tag literal must keep the layout's lowercase
            // spelling, since equals is case-sensitive.
            case jp.co.milarix.backup.R.layout.gdprapply_error_dialog_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/gdprapply_error_dialog_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.GdprApplyErrorDialogBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for gdprapply_error_dialog_activity is invalid. Received: " + tag);
            // This layout says generations, while item_generation_of_standard_app_selection
            // further down says generation. Each literal must keep its own spelling, because one
            // letter of difference makes equals fail.
            case jp.co.milarix.backup.R.layout.generations_of_standard_app_selection_dialog_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/generations_of_standard_app_selection_dialog_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.GenerationsSelectionDialogBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for generations_of_standard_app_selection_dialog_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.help_preference_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/help_preference_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.HelpPreferenceBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for help_preference_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.import_line_guidance_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/import_line_guidance_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.ImportLineGuidanceBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for import_line_guidance_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.inquiry_preference_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/inquiry_preference_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.InquiryPreferenceBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for inquiry_preference_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.interval_time_setting_dialog_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/interval_time_setting_dialog_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.IntervalTimeSettingDialogBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for interval_time_setting_dialog_activity is invalid. Received: " + tag);
            // item_backup_cloud_location builds CloudLocationItemBinding, with the words in a
            // different order from the layout name. Each call with this id re-reads and re-checks
            // the tag, and nothing is remembered from an earlier call with the same id.
            case jp.co.milarix.backup.R.layout.item_backup_cloud_location :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/item_backup_cloud_location_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.CloudLocationItemBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_backup_cloud_location is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.item_backup_item :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/item_backup_item_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.ItemBackupItemBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_backup_item is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.item_backup_location :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/item_backup_location_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.ItemBackupLocationBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_backup_location is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.item_delete_apk :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/item_delete_apk_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.ItemDeleteApkBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_delete_apk is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.item_delete_backup_data :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/item_delete_backup_data_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.ItemDeleteBackupDataBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_delete_backup_data is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.item_easy_import_application_list :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/item_easy_import_application_list_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.ItemEasyImportApplicationListBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_easy_import_application_list is invalid. Received: " + tag);
            // item_generation_of_standard_app_selection builds StandardAppSelectionItemBinding, a
            // name that drops the generation part entirely.
            case jp.co.milarix.backup.R.layout.item_generation_of_standard_app_selection :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/item_generation_of_standard_app_selection_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.StandardAppSelectionItemBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_generation_of_standard_app_selection is invalid. Received: " + tag);
            // The item_restore_ layouts map to classes named Restore...Item..., with Item moved
            // toward the end. item_restore_local_file_select is the exception: it builds
            // LocalFileSelectItemBinding, without the Restore part.
            case jp.co.milarix.backup.R.layout.item_restore_application_list :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/item_restore_application_list_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.RestoreApplicationItemBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_restore_application_list is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.item_restore_galapagos_data_select_calendar :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/item_restore_galapagos_data_select_calendar_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.RestoreCalendarSelectItemBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_restore_galapagos_data_select_calendar is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.item_restore_galapagos_data_select_contact_account :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/item_restore_galapagos_data_select_contact_account_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.RestoreContactAccountSelectItemBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_restore_galapagos_data_select_contact_account is invalid. Received: " + tag);
            // item_restore_item builds RestoreItemBinding, while restore_item_activity further
            // down builds RestoreItemBinding2. As with the main-menu pair, only the suffix
            // separates the two classes.
            case jp.co.milarix.backup.R.layout.item_restore_item :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/item_restore_item_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.RestoreItemBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_restore_item is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.item_restore_local_file_select :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/item_restore_local_file_select_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.LocalFileSelectItemBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_restore_local_file_select is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.item_restore_online_file_select :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/item_restore_online_file_select_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.RestoreOnlineFileItemBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_restore_online_file_select is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.line_backup_guidance_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/line_backup_guidance_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.LineBackupGuidanceBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for line_backup_guidance_activity is invalid. Received: " + tag);
            // This case builds the unsuffixed BackupAndRestoreMainMenuBinding. The suffixed class
            // belongs to backup_and_restore_main_menu_activity above.
            case jp.co.milarix.backup.R.layout.menu_backup_and_restore :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/menu_backup_and_restore_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.BackupAndRestoreMainMenuBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for menu_backup_and_restore is invalid. Received: " + tag);
            // menu_pc_sync builds WifiSyncMenuBinding, and the class name does not repeat the
            // layout name. Find this pairing by the id, not by the class.
            case jp.co.milarix.backup.R.layout.menu_pc_sync :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/menu_pc_sync_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.WifiSyncMenuBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for menu_pc_sync is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.menu_top :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/menu_top_0".equals(tag)) {
                    // menu_top builds SettingsPreferenceBinding. This is the example used for the
                    // round trip: getLayoutId("layout/menu_top_0") returns R.layout.menu_top, and that id
                    // with the same tag leads back here.
                    return new jp.co.milarix.backup.databinding.SettingsPreferenceBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for menu_top is invalid. Received: " + tag);
            // menu_transfer builds EasyBackupInfoBinding, another pairing that cannot be guessed
            // from either name.
            case jp.co.milarix.backup.R.layout.menu_transfer :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/menu_transfer_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.EasyBackupInfoBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for menu_transfer is invalid. Received: " + tag);
            // pc_restore_progress_activity contains the text restore_progress_activity, but the
            // two literals start right after "layout/", so they are not equal. A root tagged
            // "layout/restore_progress_activity_0" passed with this id therefore throws.
            case jp.co.milarix.backup.R.layout.pc_restore_progress_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/pc_restore_progress_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.PcRestoreProgressBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for pc_restore_progress_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.pc_restore_result_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/pc_restore_result_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.PcRestoreResultBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for pc_restore_result_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.pick_day_dialog_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/pick_day_dialog_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.PickDayDialogBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for pick_day_dialog_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.request_permission_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/request_permission_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.RequestPermissionBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for request_permission_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.restore_apk_menu_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/restore_apk_menu_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.RestoreApkMenuBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for restore_apk_menu_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.restore_apk_result_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/restore_apk_result_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.RestoreApkResultBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for restore_apk_result_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.restore_application_list_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/restore_application_list_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.RestoreApplicationListBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for restore_application_list_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.restore_application_result_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/restore_application_result_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.RestoreApplicationResultBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for restore_application_result_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.restore_detail_setting_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/restore_detail_setting_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.RestoreDetailSettingBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for restore_detail_setting_activity is invalid. Received: " + tag);
            // restore_galapagos_data_detail_setting_activity keeps Data in its class name,
            // RestoreGalapagosDataDetailSettingBinding. The select_calendar and
            // select_contact_account layouts below drop both Data and Select from theirs.
            case jp.co.milarix.backup.R.layout.restore_galapagos_data_detail_setting_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/restore_galapagos_data_detail_setting_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.RestoreGalapagosDataDetailSettingBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for restore_galapagos_data_detail_setting_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.restore_galapagos_data_menu_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/restore_galapagos_data_menu_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.RestoreGalapagosDataMenuBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for restore_galapagos_data_menu_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.restore_galapagos_data_progress_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/restore_galapagos_data_progress_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.RestoreGalapagosDataProgressBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for restore_galapagos_data_progress_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.restore_galapagos_data_result_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/restore_galapagos_data_result_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.RestoreGalapagosDataResultBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for restore_galapagos_data_result_activity is invalid. Received: " + tag);
            // restore_galapagos_data_select_calendar_activity builds
            // RestoreGalapagosCalendarBinding. The matching row layout,
            // item_restore_galapagos_data_select_calendar, builds RestoreCalendarSelectItemBinding
            // instead, so the two are separate classes.
            case jp.co.milarix.backup.R.layout.restore_galapagos_data_select_calendar_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/restore_galapagos_data_select_calendar_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.RestoreGalapagosCalendarBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for restore_galapagos_data_select_calendar_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.restore_galapagos_data_select_contact_account_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/restore_galapagos_data_select_contact_account_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.RestoreGalapagosContactAccountBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for restore_galapagos_data_select_contact_account_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.restore_item_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/restore_item_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.RestoreItemBinding2(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for restore_item_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.restore_local_file_select_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/restore_local_file_select_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.RestoreLocalFileSelectBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for restore_local_file_select_activity is invalid. Received: " + tag);
            // restore_menu_activity builds RestoreMenuItemBinding, a name containing Item although
            // the layout name has none. The tag literal follows the layout name only.
            case jp.co.milarix.backup.R.layout.restore_menu_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/restore_menu_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.RestoreMenuItemBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for restore_menu_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.restore_method_select_dialog_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/restore_method_select_dialog_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.RestoreMethodSelectDialogBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for restore_method_select_dialog_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.restore_online_file_select_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/restore_online_file_select_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.RestoreOnlineFileSelectBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for restore_online_file_select_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.restore_progress_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/restore_progress_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.RestoreProgressBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for restore_progress_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.restore_result_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/restore_result_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.RestoreResultBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for restore_result_activity is invalid. Received: " + tag);
            // select_table_fragment builds RestoreSourceSelectBinding. Together with
            // browse_table_fragment, it is one of the two fragment layouts in this switch.
            case jp.co.milarix.backup.R.layout.select_table_fragment :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/select_table_fragment_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.RestoreSourceSelectBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for select_table_fragment is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.sync_account_restore_confirm_dialog_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/sync_account_restore_confirm_dialog_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.SyncAccountRestoreConfirmDialogBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for sync_account_restore_confirm_dialog_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.system_setting_select_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/system_setting_select_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.SystemSettingSelectBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for system_setting_select_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.terms_of_service_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/terms_of_service_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.TermsOfServiceBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for terms_of_service_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.time_edit_dialog_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/time_edit_dialog_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.TimeEditDialogBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for time_edit_dialog_activity is invalid. Received: " + tag);
            // The class capitalises the B in UnlinkDBoxDialogBinding, but the tag literal stays
            // lowercase as in the layout name. A root tagged
            // "layout/unlink_dBox_dialog_activity_0" would throw.
            case jp.co.milarix.backup.R.layout.unlink_dbox_dialog_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/unlink_dbox_dialog_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.UnlinkDBoxDialogBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for unlink_dbox_dialog_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.wifi_confirm_backup_dialog_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/wifi_confirm_backup_dialog_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.WifiConfirmBackupDialogBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for wifi_confirm_backup_dialog_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.wifi_confirm_restore_dialog_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/wifi_confirm_restore_dialog_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.WifiConfirmRestoreDialogBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for wifi_confirm_restore_dialog_activity is invalid. Received: " + tag);
            // wifi_setting_dialog_activity closes the alphabetical run that began with
            // activity_data_save_box_auth. Case order has no effect on which case runs.
            case jp.co.milarix.backup.R.layout.wifi_setting_dialog_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/wifi_setting_dialog_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.WifiSettingDialogBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for wifi_setting_dialog_activity is invalid. Received: " + tag);
            // Case order restarts here: the six layouts from activity_sugar_sync_auth to
            // easy_import_result follow the run above instead of sitting in alphabetical place. A
            // switch picks its case by value, so results do not change. Scanning only the
            // alphabetical part, though, misses these six when comparing both switches.
            case jp.co.milarix.backup.R.layout.activity_sugar_sync_auth :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/activity_sugar_sync_auth_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.SugarSyncAuthBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_sugar_sync_auth is invalid. Received: " + tag);
            // cloud_capacity_shortage_activity builds CloudCapacityShortageActivityBinding. It is
            // the only class in this switch whose name keeps Activity from its layout name.
            case jp.co.milarix.backup.R.layout.cloud_capacity_shortage_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/cloud_capacity_shortage_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.CloudCapacityShortageActivityBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for cloud_capacity_shortage_activity is invalid. Received: " + tag);
            // days_of_week_selection_dialog_activity and pick_day_dialog_activity each have their
            // own case and class. A root of one passed with the other's id throws
            // IllegalArgumentException naming the layout of the id.
            case jp.co.milarix.backup.R.layout.days_of_week_selection_dialog_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/days_of_week_selection_dialog_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.DaysOfWeekSelectionDialogBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for days_of_week_selection_dialog_activity is invalid. Received: " + tag);
            case jp.co.milarix.backup.R.layout.detail_preference_activity :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/detail_preference_activity_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.DetailPreferenceBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for detail_preference_activity is invalid. Received: " + tag);
            // easy_export_password_input builds ExportPasswordInputBinding, which is separate from
            // BackupPasswordInputDialogBinding and ConfirmPasswordDialogBinding. Three layouts
            // with password in their names each check their own literal.
            case jp.co.milarix.backup.R.layout.easy_export_password_input :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/easy_export_password_input_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.ExportPasswordInputBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for easy_export_password_input is invalid. Received: " + tag);
            // A root tagged "layout/easy_import_apk_result_0" passed with this id throws
            // IllegalArgumentException for easy_import_result. The id picks this case, and the two
            // literals differ by the apk part.
            case jp.co.milarix.backup.R.layout.easy_import_result :
                tag = view.getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                if ("layout/easy_import_result_0".equals(tag)) {
                    return new jp.co.milarix.backup.databinding.ImportResultBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for easy_import_result is invalid. Received: " + tag);
        }
        // Reached for any id with no case, for example 0. No exception is raised and the view's
        // tag is never read, so callers must test the result for null. No case reaches this line,
        // because each one ends in a return or a throw.
        return null;
    }

    // Maps a layout root tag to its layout id, or 0 when unknown.
    @Override
    public int getLayoutId(String tag) {
        // Switching on a null String throws NullPointerException, so this guard must come first.
        // Returning 0 makes null look the same as any unknown tag.
        if (tag == null) {
            return 0;
        }
        // A String switch compares by hashCode and then equals, so matching is exact and
        // case-sensitive. "Layout/menu_top_0", or a tag with extra spaces, returns 0. Case order
        // here is unrelated to the first switch and does not matter. Each literal must be
        // character-for-character the same as the one tested in getDataBinder().
        switch (tag) {
            // Each entry inverts one case of getDataBinder(). Checking this one against that switch:
            // the tag "layout/restore_galapagos_data_select_contact_account_activity_0" must give
            // the id whose case there tests the same literal.
            case "layout/restore_galapagos_data_select_contact_account_activity_0":
                return jp.co.milarix.backup.R.layout.restore_galapagos_data_select_contact_account_activity;
            case "layout/backup_menu_activity_0":
                // Round trip: "layout/backup_menu_activity_0" gives R.layout.backup_menu_activity.
                // That id, plus a root carrying the same tag, makes getDataBinder() return
                // BackupMenuBinding.
                return jp.co.milarix.backup.R.layout.backup_menu_activity;
            case "layout/item_restore_application_list_0":
                return jp.co.milarix.backup.R.layout.item_restore_application_list;
            case "layout/encourage_auto_backup_dialog_activity_0":
                return jp.co.milarix.backup.R.layout.encourage_auto_backup_dialog_activity;
            case "layout/restore_result_activity_0":
                // Only the R constant is returned. This method never creates a binding or looks at
                // a view; it just turns the tag text into an id.
                return jp.co.milarix.backup.R.layout.restore_result_activity;
            case "layout/detail_preference_activity_0":
                return jp.co.milarix.backup.R.layout.detail_preference_activity;
            case "layout/item_restore_local_file_select_0":
                return jp.co.milarix.backup.R.layout.item_restore_local_file_select;
            case "layout/confirm_restore_galapagos_phone_dialog_activity_0":
                return jp.co.milarix.backup.R.layout.confirm_restore_galapagos_phone_dialog_activity;
            case "layout/select_table_fragment_0":
                return jp.co.milarix.backup.R.layout.select_table_fragment;
            case "layout/auto_upload_target_selection_dialog_activity_0":
                return jp.co.milarix.backup.R.layout.auto_upload_target_selection_dialog_activity;
            case "layout/restore_progress_activity_0":
                return jp.co.milarix.backup.R.layout.restore_progress_activity;
            case "layout/pc_restore_progress_activity_0":
                // "layout/pc_restore_progress_activity_0" and "layout/restore_progress_activity_0"
                // are separate entries here as well. Each returns its own id, and neither tag
                // matches the other's entry.
                return jp.co.milarix.backup.R.layout.pc_restore_progress_activity;
            case "layout/restore_menu_activity_0":
                return jp.co.milarix.backup.R.layout.restore_menu_activity;
            case "layout/easy_import_application_list_0":
                return jp.co.milarix.backup.R.layout.easy_import_application_list;
            case "layout/compression_select_dialog_activity_0":
                return jp.co.milarix.backup.R.layout.compression_select_dialog_activity;
            case "layout/menu_top_0":
                return jp.co.milarix.backup.R.layout.menu_top;
            case "layout/activity_data_save_box_auth_0":
                return jp.co.milarix.backup.R.layout.activity_data_save_box_auth;
            case "layout/restore_method_select_dialog_activity_0":
                return jp.co.milarix.backup.R.layout.restore_method_select_dialog_activity;
            case "layout/auto_backup_setting_activity_0":
                return jp.co.milarix.backup.R.layout.auto_backup_setting_activity;
            case "layout/backup_item_activity_0":
                return jp.co.milarix.backup.R.layout.backup_item_activity;
            case "layout/item_restore_galapagos_data_select_contact_account_0":
                return jp.co.milarix.backup.R.layout.item_restore_galapagos_data_select_contact_account;
            case "layout/wifi_confirm_backup_dialog_activity_0":
                return jp.co.milarix.backup.R.layout.wifi_confirm_backup_dialog_activity;
            case "layout/activity_sugar_sync_auth_0":
                // activity_sugar_sync_auth sits near the end of the first switch but mid-list
                // here. Checking that both switches hold the same layouts means matching names,
                // not positions.
                return jp.co.milarix.backup.R.layout.activity_sugar_sync_auth;
            case "layout/backup_history_check_activity_0":
                return jp.co.milarix.backup.R.layout.backup_history_check_activity;
            case "layout/request_permission_activity_0":
                return jp.co.milarix.backup.R.layout.request_permission_activity;
            case "layout/interval_time_setting_dialog_activity_0":
                return jp.co.milarix.backup.R.layout.interval_time_setting_dialog_activity;
            case "layout/system_setting_select_activity_0":
                return jp.co.milarix.backup.R.layout.system_setting_select_activity;
            case "layout/menu_pc_sync_0":
                return jp.co.milarix.backup.R.layout.menu_pc_sync;
            case "layout/item_backup_item_0":
                return jp.co.milarix.backup.R.layout.item_backup_item;
            case "layout/backup_preference_activity_0":
                return jp.co.milarix.backup.R.layout.backup_preference_activity;
            case "layout/time_edit_dialog_activity_0":
                return jp.co.milarix.backup.R.layout.time_edit_dialog_activity;
            case "layout/restore_galapagos_data_progress_activity_0":
                return jp.co.milarix.backup.R.layout.restore_galapagos_data_progress_activity;
            case "layout/gdprapply_error_dialog_activity_0":
                return jp.co.milarix.backup.R.layout.gdprapply_error_dialog_activity;
            case "layout/help_preference_activity_0":
                return jp.co.milarix.backup.R.layout.help_preference_activity;
            case "layout/item_delete_backup_data_0":
                return jp.co.milarix.backup.R.layout.item_delete_backup_data;
            case "layout/restore_item_activity_0":
                // This entry returns the id for restore_item_activity, which getDataBinder() turns
                // into RestoreItemBinding2. "layout/item_restore_item_0" returns a different id,
                // which leads to RestoreItemBinding.
                return jp.co.milarix.backup.R.layout.restore_item_activity;
            case "layout/easy_import_result_0":
                return jp.co.milarix.backup.R.layout.easy_import_result;
            case "layout/restore_galapagos_data_menu_activity_0":
                return jp.co.milarix.backup.R.layout.restore_galapagos_data_menu_activity;
            case "layout/item_restore_online_file_select_0":
                return jp.co.milarix.backup.R.layout.item_restore_online_file_select;
            case "layout/wifi_confirm_restore_dialog_activity_0":
                return jp.co.milarix.backup.R.layout.wifi_confirm_restore_dialog_activity;
            case "layout/browse_preferences_activity_0":
                return jp.co.milarix.backup.R.layout.browse_preferences_activity;
            case "layout/restore_online_file_select_activity_0":
                return jp.co.milarix.backup.R.layout.restore_online_file_select_activity;
            case "layout/backup_cloud_location_add_activity_0":
                return jp.co.milarix.backup.R.layout.backup_cloud_location_add_activity;
            case "layout/item_easy_import_application_list_0":
                return jp.co.milarix.backup.R.layout.item_easy_import_application_list;
            case "layout/item_restore_galapagos_data_select_calendar_0":
                return jp.co.milarix.backup.R.layout.item_restore_galapagos_data_select_calendar;
            case "layout/item_delete_apk_0":
                return jp.co.milarix.backup.R.layout.item_delete_apk;
            case "layout/terms_of_service_activity_0":
                return jp.co.milarix.backup.R.layout.terms_of_service_activity;
            case "layout/backup_file_name_input_dialog_activity_0":
                return jp.co.milarix.backup.R.layout.backup_file_name_input_dialog_activity;
            case "layout/backup_history_check_account_data_0":
                // Round trip: this tag yields the id for backup_history_check_account_data.
                // getDataBinder() turns that id into CapacityChartBinding when the root carries
                // the same tag.
                return jp.co.milarix.backup.R.layout.backup_history_check_account_data;
            case "layout/backup_cloud_location_activity_0":
                return jp.co.milarix.backup.R.layout.backup_cloud_location_activity;
            case "layout/unlink_dbox_dialog_activity_0":
                // The literal is all lowercase, matching the layout name, so
                // "layout/unlink_DBox_dialog_activity_0" would return 0.
                return jp.co.milarix.backup.R.layout.unlink_dbox_dialog_activity;
            case "layout/consent_preference_activity_0":
                return jp.co.milarix.backup.R.layout.consent_preference_activity;
            case "layout/backup_apk_menu_activity_0":
                return jp.co.milarix.backup.R.layout.backup_apk_menu_activity;
            case "layout/backup_cloud_location_detail_activity_0":
                return jp.co.milarix.backup.R.layout.backup_cloud_location_detail_activity;
            case "layout/item_backup_location_0":
                return jp.co.milarix.backup.R.layout.item_backup_location;
            case "layout/generations_of_standard_app_selection_dialog_activity_0":
                return jp.co.milarix.backup.R.layout.generations_of_standard_app_selection_dialog_activity;
            case "layout/backup_location_activity_0":
                return jp.co.milarix.backup.R.layout.backup_location_activity;
            case "layout/confirm_password_dialog_activity_0":
                return jp.co.milarix.backup.R.layout.confirm_password_dialog_activity;
            case "layout/sync_account_restore_confirm_dialog_activity_0":
                return jp.co.milarix.backup.R.layout.sync_account_restore_confirm_dialog_activity;
            case "layout/activity_google_auth_0":
                return jp.co.milarix.backup.R.layout.activity_google_auth;
            case "layout/confirm_backup_apk_dialog_activity_0":
                return jp.co.milarix.backup.R.layout.confirm_backup_apk_dialog_activity;
            case "layout/activity_dropbox_auth_0":
                return jp.co.milarix.backup.R.layout.activity_dropbox_auth;
            case "layout/easy_export_password_input_0":
                return jp.co.milarix.backup.R.layout.easy_export_password_input;
            case "layout/import_line_guidance_activity_0":
                return jp.co.milarix.backup.R.layout.import_line_guidance_activity;
            case "layout/restore_galapagos_data_result_activity_0":
                return jp.co.milarix.backup.R.layout.restore_galapagos_data_result_activity;
            case "layout/restore_detail_setting_activity_0":
                return jp.co.milarix.backup.R.layout.restore_detail_setting_activity;
            case "layout/delete_apk_menu_activity_0":
                return jp.co.milarix.backup.R.layout.delete_apk_menu_activity;
            case "layout/cloud_capacity_shortage_activity_0":
                return jp.co.milarix.backup.R.layout.cloud_capacity_shortage_activity;
            case "layout/inquiry_preference_activity_0":
                return jp.co.milarix.backup.R.layout.inquiry_preference_activity;
            case "layout/menu_transfer_0":
                // Round trip: "layout/menu_transfer_0" gives R.layout.menu_transfer, which
                // getDataBinder() turns into EasyBackupInfoBinding for a root carrying that tag.
                return jp.co.milarix.backup.R.layout.menu_transfer;
            case "layout/line_backup_guidance_activity_0":
                return jp.co.milarix.backup.R.layout.line_backup_guidance_activity;
            case "layout/pick_day_dialog_activity_0":
                return jp.co.milarix.backup.R.layout.pick_day_dialog_activity;
            case "layout/delete_backup_data_activity_0":
                return jp.co.milarix.backup.R.layout.delete_backup_data_activity;
            case "layout/confirm_takeover_device_id_dialog_activity_0":
                return jp.co.milarix.backup.R.layout.confirm_takeover_device_id_dialog_activity;
            case "layout/wifi_setting_dialog_activity_0":
                return jp.co.milarix.backup.R.layout.wifi_setting_dialog_activity;
            case "layout/backup_progress_activity_0":
                return jp.co.milarix.backup.R.layout.backup_progress_activity;
            case "layout/restore_galapagos_data_select_calendar_activity_0":
                return jp.co.milarix.backup.R.layout.restore_galapagos_data_select_calendar_activity;
            case "layout/backup_apk_result_activity_0":
                return jp.co.milarix.backup.R.layout.backup_apk_result_activity;
            case "layout/easy_import_apk_result_0":
                return jp.co.milarix.backup.R.layout.easy_import_apk_result;
            case "layout/browse_table_fragment_0":
                return jp.co.milarix.backup.R.layout.browse_table_fragment;
            case "layout/backup_result_activity_0":
                return jp.co.milarix.backup.R.layout.backup_result_activity;
            case "layout/menu_backup_and_restore_0":
                // This tag leads to the unsuffixed BackupAndRestoreMainMenuBinding. The entry for
                // "layout/backup_and_restore_main_menu_activity_0" leads to the suffixed class.
                return jp.co.milarix.backup.R.layout.menu_backup_and_restore;
            case "layout/pc_restore_result_activity_0":
                return jp.co.milarix.backup.R.layout.pc_restore_result_activity;
            case "layout/item_generation_of_standard_app_selection_0":
                return jp.co.milarix.backup.R.layout.item_generation_of_standard_app_selection;
            case "layout/restore_galapagos_data_detail_setting_activity_0":
                return jp.co.milarix.backup.R.layout.restore_galapagos_data_detail_setting_activity;
            case "layout/restore_application_list_activity_0":
                return jp.co.milarix.backup.R.layout.restore_application_list_activity;
            case "layout/backup_and_restore_main_menu_activity_0":
                // This tag yields the id whose case in getDataBinder() builds
                // BackupAndRestoreMainMenuBinding2, not the unsuffixed class.
                return jp.co.milarix.backup.R.layout.backup_and_restore_main_menu_activity;
            case "layout/item_restore_item_0":
                return jp.co.milarix.backup.R.layout.item_restore_item;
            case "layout/restore_apk_result_activity_0":
                return jp.co.milarix.backup.R.layout.restore_apk_result_activity;
            case "layout/backup_password_input_dialog_activity_0":
                return jp.co.milarix.backup.R.layout.backup_password_input_dialog_activity;
            case "layout/restore_apk_menu_activity_0":
                return jp.co.milarix.backup.R.layout.restore_apk_menu_activity;
            case "layout/restore_application_result_activity_0":
                return jp.co.milarix.backup.R.layout.restore_application_result_activity;
            case "layout/backup_detail_setting_activity_0":
                return jp.co.milarix.backup.R.layout.backup_detail_setting_activity;
            case "layout/restore_local_file_select_activity_0":
                return jp.co.milarix.backup.R.layout.restore_local_file_select_activity;
            case "layout/days_of_week_selection_dialog_activity_0":
                return jp.co.milarix.backup.R.layout.days_of_week_selection_dialog_activity;
            case "layout/item_backup_cloud_location_0":
                // A tag with the right name but a different suffix, such as
                // "layout/item_backup_cloud_location_1", matches no entry and falls through to
                // return 0.
                return jp.co.milarix.backup.R.layout.item_backup_cloud_location;
        }
        // Android resource ids are never 0, so 0 cannot be mistaken for a layout listed above. It
        // is returned for every non-null tag without an entry, for example "menu_top_0" without
        // the "layout/" prefix.
        return 0;
    }

    // Layouts with several roots are not used, so no binding is created for them.
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
        // Returns null for every input, a null or empty view array included, and reads none of its
        // arguments. Unlike the single-view overload, it never throws for an unknown id or a bad
        // tag.
        return null;
    }
}
