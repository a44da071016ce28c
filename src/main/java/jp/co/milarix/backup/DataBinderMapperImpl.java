/*
 * Resolves a layout resource id plus an inflated root view into the matching data-binding object.
 * It also answers two reverse lookups: from a root-view tag string to a layout id, and from a
 * small integer binding-variable id to its name. getDataBinder first turns the platform layout id
 * into a local number from 1 to 98 through INTERNAL_LAYOUT_ID_LOOKUP, then hands off to one of two
 * switch methods by blocks of fifty. Each case builds a binding only after the view's tag equals
 * one expected string. getLayoutId and convertBrIdToString read two nested static tables that load
 * on first use, and collectDependencies names one further mapper from the base adapters library.
 */
package jp.co.milarix.backup;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.milarix.backup.databinding.CapacityChartBinding;
import jp.co.milarix.backup.databinding.ItemDeleteApkBinding;
import jp.co.milarix.backup.databinding.ItemDeleteBackupDataBinding;
import jp.co.milarix.backup.databinding.MenuPcSyncBindingImpl;
import jp.co.milarix.backup.databinding.MenuTopBindingImpl;
import jp.co.milarix.backup.databinding.MenuTransferBindingImpl;
import jp.co.milarix.backup.databinding.RestoreCalendarSelectItemBinding;
import jp.co.milarix.backup.databinding.RestoreContactAccountSelectItemBinding;
import jp.co.milarix.backup.databinding.RestoreSourceSelectBinding;
import jp.co.milarix.backup.databinding.SharedPreferencesListBinding;
import jp.co.milarix.backup.databinding.StandardAppSelectionItemBinding;
import jp.co.milarix.backup.databinding.WebContentBinding;
import jp.co.milarix.backup.databinding.WebViewBinding;
import jp.co.milarix.backup.databinding.WebViewBinding2;

/**
 * Holds no instance state: every table is static and filled once in static initializers, so any
 * number of instances answer the same way. The local numbering 1 to 98 is private to this class.
 * It only has to agree across three places: the constants, the puts into INTERNAL_LAYOUT_ID_LOOKUP
 * and the switch cases. Changing a constant without the other two would send a layout to the wrong
 * binding class, or to none, in which case getDataBinder returns null.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout numbers start at 1, not 0, because getDataBinder treats a lookup result of 0 as
   * an unknown layout. SparseIntArray returns 0 for an absent key, so a layout numbered 0 could
   * never be told apart from a miss and would be unreachable. The numbers run without gaps up to
   * 98, and getDataBinder picks a switch method from the number by integer arithmetic alone.
   */
  private static final int LAYOUT_ACTIVITYDATASAVEBOXAUTH = 1;

  private static final int LAYOUT_ACTIVITYDROPBOXAUTH = 2;

  private static final int LAYOUT_ACTIVITYGOOGLEAUTH = 3;

  private static final int LAYOUT_ACTIVITYSUGARSYNCAUTH = 4;

  private static final int LAYOUT_AUTOBACKUPSETTINGACTIVITY = 5;

  private static final int LAYOUT_AUTOUPLOADTARGETSELECTIONDIALOGACTIVITY = 6;

  private static final int LAYOUT_BACKUPANDRESTOREMAINMENUACTIVITY = 7;

  private static final int LAYOUT_BACKUPAPKMENUACTIVITY = 8;

  private static final int LAYOUT_BACKUPAPKRESULTACTIVITY = 9;

  private static final int LAYOUT_BACKUPCLOUDLOCATIONACTIVITY = 10;

  private static final int LAYOUT_BACKUPCLOUDLOCATIONADDACTIVITY = 11;

  private static final int LAYOUT_BACKUPCLOUDLOCATIONDETAILACTIVITY = 12;

  private static final int LAYOUT_BACKUPDETAILSETTINGACTIVITY = 13;

  private static final int LAYOUT_BACKUPFILENAMEINPUTDIALOGACTIVITY = 14;

  private static final int LAYOUT_BACKUPHISTORYCHECKACCOUNTDATA = 15;

  private static final int LAYOUT_BACKUPHISTORYCHECKACTIVITY = 16;

  private static final int LAYOUT_BACKUPITEMACTIVITY = 17;

  private static final int LAYOUT_BACKUPLOCATIONACTIVITY = 18;

  private static final int LAYOUT_BACKUPMENUACTIVITY = 19;

  private static final int LAYOUT_BACKUPPASSWORDINPUTDIALOGACTIVITY = 20;

  private static final int LAYOUT_BACKUPPREFERENCEACTIVITY = 21;

  private static final int LAYOUT_BACKUPPROGRESSACTIVITY = 22;

  private static final int LAYOUT_BACKUPRESULTACTIVITY = 23;

  private static final int LAYOUT_BROWSEPREFERENCESACTIVITY = 24;

  private static final int LAYOUT_BROWSETABLEFRAGMENT = 25;

  private static final int LAYOUT_CLOUDCAPACITYSHORTAGEACTIVITY = 26;

  private static final int LAYOUT_COMPRESSIONSELECTDIALOGACTIVITY = 27;

  private static final int LAYOUT_CONFIRMBACKUPAPKDIALOGACTIVITY = 28;

  private static final int LAYOUT_CONFIRMPASSWORDDIALOGACTIVITY = 29;

  private static final int LAYOUT_CONFIRMRESTOREGALAPAGOSPHONEDIALOGACTIVITY = 30;

  private static final int LAYOUT_CONFIRMTAKEOVERDEVICEIDDIALOGACTIVITY = 31;

  private static final int LAYOUT_CONSENTPREFERENCEACTIVITY = 32;

  private static final int LAYOUT_DAYSOFWEEKSELECTIONDIALOGACTIVITY = 33;

  private static final int LAYOUT_DELETEAPKMENUACTIVITY = 34;

  private static final int LAYOUT_DELETEBACKUPDATAACTIVITY = 35;

  private static final int LAYOUT_DETAILPREFERENCEACTIVITY = 36;

  private static final int LAYOUT_EASYEXPORTPASSWORDINPUT = 37;

  private static final int LAYOUT_EASYIMPORTAPKRESULT = 38;

  private static final int LAYOUT_EASYIMPORTAPPLICATIONLIST = 39;

  private static final int LAYOUT_EASYIMPORTRESULT = 40;

  private static final int LAYOUT_ENCOURAGEAUTOBACKUPDIALOGACTIVITY = 41;

  private static final int LAYOUT_GDPRAPPLYERRORDIALOGACTIVITY = 42;

  private static final int LAYOUT_GENERATIONSOFSTANDARDAPPSELECTIONDIALOGACTIVITY = 43;

  private static final int LAYOUT_HELPPREFERENCEACTIVITY = 44;

  private static final int LAYOUT_IMPORTLINEGUIDANCEACTIVITY = 45;

  private static final int LAYOUT_INQUIRYPREFERENCEACTIVITY = 46;

  private static final int LAYOUT_INTERVALTIMESETTINGDIALOGACTIVITY = 47;

  private static final int LAYOUT_ITEMBACKUPCLOUDLOCATION = 48;

  private static final int LAYOUT_ITEMBACKUPITEM = 49;

  /**
   * Id 50 is the last one served by internalGetViewDataBinding0: (50 - 1) / 50 is 0, so it stays
   * in the first block.
   */
  private static final int LAYOUT_ITEMBACKUPLOCATION = 50;

  /**
   * Id 51 opens the second block: (51 - 1) / 50 is 1, so getDataBinder routes this id and every
   * later one up to 98 to internalGetViewDataBinding1. Inserting a layout earlier in the numbering
   * shifts every later id by one, which can move a layout across this boundary; its case must then
   * move from one switch method to the other.
   */
  private static final int LAYOUT_ITEMDELETEAPK = 51;

  private static final int LAYOUT_ITEMDELETEBACKUPDATA = 52;

  private static final int LAYOUT_ITEMEASYIMPORTAPPLICATIONLIST = 53;

  private static final int LAYOUT_ITEMGENERATIONOFSTANDARDAPPSELECTION = 54;

  private static final int LAYOUT_ITEMRESTOREAPPLICATIONLIST = 55;

  private static final int LAYOUT_ITEMRESTOREGALAPAGOSDATASELECTCALENDAR = 56;

  private static final int LAYOUT_ITEMRESTOREGALAPAGOSDATASELECTCONTACTACCOUNT = 57;

  private static final int LAYOUT_ITEMRESTOREITEM = 58;

  private static final int LAYOUT_ITEMRESTORELOCALFILESELECT = 59;

  private static final int LAYOUT_ITEMRESTOREONLINEFILESELECT = 60;

  private static final int LAYOUT_LINEBACKUPGUIDANCEACTIVITY = 61;

  private static final int LAYOUT_MENUBACKUPANDRESTORE = 62;

  private static final int LAYOUT_MENUPCSYNC = 63;

  private static final int LAYOUT_MENUTOP = 64;

  private static final int LAYOUT_MENUTRANSFER = 65;

  private static final int LAYOUT_NOTICEPURCHASEINFORMATION = 66;

  private static final int LAYOUT_PCRESTOREPROGRESSACTIVITY = 67;

  private static final int LAYOUT_PCRESTORERESULTACTIVITY = 68;

  private static final int LAYOUT_PICKDAYDIALOGACTIVITY = 69;

  private static final int LAYOUT_REQUESTLOCATIONPERMISSIONACTIVITY = 70;

  private static final int LAYOUT_REQUESTPERMISSIONACTIVITY = 71;

  private static final int LAYOUT_RESTOREAPKMENUACTIVITY = 72;

  private static final int LAYOUT_RESTOREAPKRESULTACTIVITY = 73;

  private static final int LAYOUT_RESTOREAPPLICATIONLISTACTIVITY = 74;

  private static final int LAYOUT_RESTOREAPPLICATIONRESULTACTIVITY = 75;

  private static final int LAYOUT_RESTOREDETAILSETTINGACTIVITY = 76;

  private static final int LAYOUT_RESTOREGALAPAGOSDATADETAILSETTINGACTIVITY = 77;

  private static final int LAYOUT_RESTOREGALAPAGOSDATAMENUACTIVITY = 78;

  private static final int LAYOUT_RESTOREGALAPAGOSDATAPROGRESSACTIVITY = 79;

  private static final int LAYOUT_RESTOREGALAPAGOSDATARESULTACTIVITY = 80;

  private static final int LAYOUT_RESTOREGALAPAGOSDATASELECTCALENDARACTIVITY = 81;

  private static final int LAYOUT_RESTOREGALAPAGOSDATASELECTCONTACTACCOUNTACTIVITY = 82;

  private static final int LAYOUT_RESTOREITEMACTIVITY = 83;

  private static final int LAYOUT_RESTORELOCALFILESELECTACTIVITY = 84;

  private static final int LAYOUT_RESTOREMENUACTIVITY = 85;

  private static final int LAYOUT_RESTOREMETHODSELECTDIALOGACTIVITY = 86;

  private static final int LAYOUT_RESTOREONLINEFILESELECTACTIVITY = 87;

  private static final int LAYOUT_RESTOREPROGRESSACTIVITY = 88;

  private static final int LAYOUT_RESTORERESULTACTIVITY = 89;

  private static final int LAYOUT_SELECTTABLEFRAGMENT = 90;

  private static final int LAYOUT_SYNCACCOUNTRESTORECONFIRMDIALOGACTIVITY = 91;

  private static final int LAYOUT_SYSTEMSETTINGSELECTACTIVITY = 92;

  private static final int LAYOUT_TERMSOFSERVICEACTIVITY = 93;

  private static final int LAYOUT_TIMEEDITDIALOGACTIVITY = 94;

  private static final int LAYOUT_UNLINKDBOXDIALOGACTIVITY = 95;

  private static final int LAYOUT_WIFICONFIRMBACKUPDIALOGACTIVITY = 96;

  private static final int LAYOUT_WIFICONFIRMRESTOREDIALOGACTIVITY = 97;

  /**
   * 98 is the highest local id, and (98 - 1) / 50 is 1, so the second block holds 48 layouts (51
   * to 98). Ids 99 and 100 would still fall in that block. Id 101 would give a block index of 2,
   * which has no case in getDataBinder, so it would get null instead of a binding.
   */
  private static final int LAYOUT_WIFISETTINGDIALOGACTIVITY = 98;

  /**
   * Translates platform layout resource ids, the R.layout values, into the small local numbers
   * above. The platform ids are not the contiguous range 1 to 98. The argument 98 is an initial
   * capacity matching the number of puts below. A key that was never put reads back as 0, and both
   * getDataBinder overloads use that 0 as the unknown-layout signal.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(98);

  static {
    // The key is the platform id and the value is the local constant of the same name, so lookups
    // run only from R.layout toward the switch cases. There is one put per constant, so each local
    // number from 1 to 98 can be reached.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_data_save_box_auth, LAYOUT_ACTIVITYDATASAVEBOXAUTH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_dropbox_auth, LAYOUT_ACTIVITYDROPBOXAUTH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_google_auth, LAYOUT_ACTIVITYGOOGLEAUTH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_sugar_sync_auth, LAYOUT_ACTIVITYSUGARSYNCAUTH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.auto_backup_setting_activity, LAYOUT_AUTOBACKUPSETTINGACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.auto_upload_target_selection_dialog_activity, LAYOUT_AUTOUPLOADTARGETSELECTIONDIALOGACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.backup_and_restore_main_menu_activity, LAYOUT_BACKUPANDRESTOREMAINMENUACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.backup_apk_menu_activity, LAYOUT_BACKUPAPKMENUACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.backup_apk_result_activity, LAYOUT_BACKUPAPKRESULTACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.backup_cloud_location_activity, LAYOUT_BACKUPCLOUDLOCATIONACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.backup_cloud_location_add_activity, LAYOUT_BACKUPCLOUDLOCATIONADDACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.backup_cloud_location_detail_activity, LAYOUT_BACKUPCLOUDLOCATIONDETAILACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.backup_detail_setting_activity, LAYOUT_BACKUPDETAILSETTINGACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.backup_file_name_input_dialog_activity, LAYOUT_BACKUPFILENAMEINPUTDIALOGACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.backup_history_check_account_data, LAYOUT_BACKUPHISTORYCHECKACCOUNTDATA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.backup_history_check_activity, LAYOUT_BACKUPHISTORYCHECKACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.backup_item_activity, LAYOUT_BACKUPITEMACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.backup_location_activity, LAYOUT_BACKUPLOCATIONACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.backup_menu_activity, LAYOUT_BACKUPMENUACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.backup_password_input_dialog_activity, LAYOUT_BACKUPPASSWORDINPUTDIALOGACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.backup_preference_activity, LAYOUT_BACKUPPREFERENCEACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.backup_progress_activity, LAYOUT_BACKUPPROGRESSACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.backup_result_activity, LAYOUT_BACKUPRESULTACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.browse_preferences_activity, LAYOUT_BROWSEPREFERENCESACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.browse_table_fragment, LAYOUT_BROWSETABLEFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cloud_capacity_shortage_activity, LAYOUT_CLOUDCAPACITYSHORTAGEACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.compression_select_dialog_activity, LAYOUT_COMPRESSIONSELECTDIALOGACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.confirm_backup_apk_dialog_activity, LAYOUT_CONFIRMBACKUPAPKDIALOGACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.confirm_password_dialog_activity, LAYOUT_CONFIRMPASSWORDDIALOGACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.confirm_restore_galapagos_phone_dialog_activity, LAYOUT_CONFIRMRESTOREGALAPAGOSPHONEDIALOGACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.confirm_takeover_device_id_dialog_activity, LAYOUT_CONFIRMTAKEOVERDEVICEIDDIALOGACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.consent_preference_activity, LAYOUT_CONSENTPREFERENCEACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.days_of_week_selection_dialog_activity, LAYOUT_DAYSOFWEEKSELECTIONDIALOGACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.delete_apk_menu_activity, LAYOUT_DELETEAPKMENUACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.delete_backup_data_activity, LAYOUT_DELETEBACKUPDATAACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.detail_preference_activity, LAYOUT_DETAILPREFERENCEACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.easy_export_password_input, LAYOUT_EASYEXPORTPASSWORDINPUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.easy_import_apk_result, LAYOUT_EASYIMPORTAPKRESULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.easy_import_application_list, LAYOUT_EASYIMPORTAPPLICATIONLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.easy_import_result, LAYOUT_EASYIMPORTRESULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.encourage_auto_backup_dialog_activity, LAYOUT_ENCOURAGEAUTOBACKUPDIALOGACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.gdprapply_error_dialog_activity, LAYOUT_GDPRAPPLYERRORDIALOGACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.generations_of_standard_app_selection_dialog_activity, LAYOUT_GENERATIONSOFSTANDARDAPPSELECTIONDIALOGACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.help_preference_activity, LAYOUT_HELPPREFERENCEACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.import_line_guidance_activity, LAYOUT_IMPORTLINEGUIDANCEACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.inquiry_preference_activity, LAYOUT_INQUIRYPREFERENCEACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.interval_time_setting_dialog_activity, LAYOUT_INTERVALTIMESETTINGDIALOGACTIVITY);
    // The item_ layouts straddle the block boundary. item_backup_cloud_location, item_backup_item
    // and item_backup_location (48 to 50) are handled by the first switch method. item_delete_apk
    // (51) and the item layouts after it are handled by the second.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_backup_cloud_location, LAYOUT_ITEMBACKUPCLOUDLOCATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_backup_item, LAYOUT_ITEMBACKUPITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_backup_location, LAYOUT_ITEMBACKUPLOCATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_delete_apk, LAYOUT_ITEMDELETEAPK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_delete_backup_data, LAYOUT_ITEMDELETEBACKUPDATA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_easy_import_application_list, LAYOUT_ITEMEASYIMPORTAPPLICATIONLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_generation_of_standard_app_selection, LAYOUT_ITEMGENERATIONOFSTANDARDAPPSELECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_restore_application_list, LAYOUT_ITEMRESTOREAPPLICATIONLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_restore_galapagos_data_select_calendar, LAYOUT_ITEMRESTOREGALAPAGOSDATASELECTCALENDAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_restore_galapagos_data_select_contact_account, LAYOUT_ITEMRESTOREGALAPAGOSDATASELECTCONTACTACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_restore_item, LAYOUT_ITEMRESTOREITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_restore_local_file_select, LAYOUT_ITEMRESTORELOCALFILESELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_restore_online_file_select, LAYOUT_ITEMRESTOREONLINEFILESELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.line_backup_guidance_activity, LAYOUT_LINEBACKUPGUIDANCEACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.menu_backup_and_restore, LAYOUT_MENUBACKUPANDRESTORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.menu_pc_sync, LAYOUT_MENUPCSYNC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.menu_top, LAYOUT_MENUTOP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.menu_transfer, LAYOUT_MENUTRANSFER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.notice_purchase_information, LAYOUT_NOTICEPURCHASEINFORMATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pc_restore_progress_activity, LAYOUT_PCRESTOREPROGRESSACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pc_restore_result_activity, LAYOUT_PCRESTORERESULTACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pick_day_dialog_activity, LAYOUT_PICKDAYDIALOGACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.request_location_permission_activity, LAYOUT_REQUESTLOCATIONPERMISSIONACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.request_permission_activity, LAYOUT_REQUESTPERMISSIONACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.restore_apk_menu_activity, LAYOUT_RESTOREAPKMENUACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.restore_apk_result_activity, LAYOUT_RESTOREAPKRESULTACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.restore_application_list_activity, LAYOUT_RESTOREAPPLICATIONLISTACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.restore_application_result_activity, LAYOUT_RESTOREAPPLICATIONRESULTACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.restore_detail_setting_activity, LAYOUT_RESTOREDETAILSETTINGACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.restore_galapagos_data_detail_setting_activity, LAYOUT_RESTOREGALAPAGOSDATADETAILSETTINGACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.restore_galapagos_data_menu_activity, LAYOUT_RESTOREGALAPAGOSDATAMENUACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.restore_galapagos_data_progress_activity, LAYOUT_RESTOREGALAPAGOSDATAPROGRESSACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.restore_galapagos_data_result_activity, LAYOUT_RESTOREGALAPAGOSDATARESULTACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.restore_galapagos_data_select_calendar_activity, LAYOUT_RESTOREGALAPAGOSDATASELECTCALENDARACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.restore_galapagos_data_select_contact_account_activity, LAYOUT_RESTOREGALAPAGOSDATASELECTCONTACTACCOUNTACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.restore_item_activity, LAYOUT_RESTOREITEMACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.restore_local_file_select_activity, LAYOUT_RESTORELOCALFILESELECTACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.restore_menu_activity, LAYOUT_RESTOREMENUACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.restore_method_select_dialog_activity, LAYOUT_RESTOREMETHODSELECTDIALOGACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.restore_online_file_select_activity, LAYOUT_RESTOREONLINEFILESELECTACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.restore_progress_activity, LAYOUT_RESTOREPROGRESSACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.restore_result_activity, LAYOUT_RESTORERESULTACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.select_table_fragment, LAYOUT_SELECTTABLEFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sync_account_restore_confirm_dialog_activity, LAYOUT_SYNCACCOUNTRESTORECONFIRMDIALOGACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.system_setting_select_activity, LAYOUT_SYSTEMSETTINGSELECTACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.terms_of_service_activity, LAYOUT_TERMSOFSERVICEACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.time_edit_dialog_activity, LAYOUT_TIMEEDITDIALOGACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.unlink_dbox_dialog_activity, LAYOUT_UNLINKDBOXDIALOGACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.wifi_confirm_backup_dialog_activity, LAYOUT_WIFICONFIRMBACKUPDIALOGACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.wifi_confirm_restore_dialog_activity, LAYOUT_WIFICONFIRMRESTOREDIALOGACTIVITY);
    // The last put maps wifi_setting_dialog_activity to 98. After this block runs, the table holds
    // 98 entries and nothing in this class writes to it again, so later reads always see the same
    // mapping.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.wifi_setting_dialog_activity, LAYOUT_WIFISETTINGDIALOGACTIVITY);
  }

  /**
   * Builds the binding for local ids 1 to 50. For a matching id it compares the view's tag with
   * the one string that layout expects. On a match it constructs the binding from the component
   * and the view; otherwise it throws IllegalArgumentException naming the layout and the tag it
   * received. An id outside 1 to 50 matches no case and yields null; getDataBinder calls this
   * method only when (id - 1) / 50 is 0.
   */
  private ViewDataBinding internalGetViewDataBinding0(DataBindingComponent component, View view,
      int internalId, Object tag) {
    // Every case either returns or throws, so no case falls through into the next one. The final
    // return is reached only by an id that has no case here.
    switch(internalId) {
      case  LAYOUT_ACTIVITYDATASAVEBOXAUTH: {
        // The literal sits on the left of equals, so a tag that is not a String, or differs by a
        // single character, just compares false and leads to the throw, not to a
        // ClassCastException. getDataBinder has already rejected a null tag before this point, and
        // a null would compare false here anyway.
        if ("layout/activity_data_save_box_auth_0".equals(tag)) {
          // The class built does not follow the layout name: activity_data_save_box_auth is bound
          // by WebViewBinding. Keep this pairing when renaming either the layout or the class,
          // since only this case links them.
          return new WebViewBinding(component, view);
        }
        // The message joins the received tag by string concatenation, so any tag object is printed
        // through its toString. This means building the message cannot itself fail on an
        // unexpected tag type.
        throw new IllegalArgumentException("The tag for activity_data_save_box_auth is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYDROPBOXAUTH: {
        if ("layout/activity_dropbox_auth_0".equals(tag)) {
          // activity_dropbox_auth is the only layout bound by WebViewBinding2. The unsuffixed
          // WebViewBinding belongs to activity_data_save_box_auth above, so the two cases must not
          // be swapped.
          return new WebViewBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_dropbox_auth is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYGOOGLEAUTH: {
        if ("layout/activity_google_auth_0".equals(tag)) {
          // activity_google_auth builds WebContentBinding, a third differently named class among
          // the first three auth layouts.
          return new WebContentBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_google_auth is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYSUGARSYNCAUTH: {
        if ("layout/activity_sugar_sync_auth_0".equals(tag)) {
          // Binding classes that are not imported are written with their full package path. They
          // behave the same as the imported ones such as WebViewBinding; the spelling only decides
          // whether the import list must list them.
          return new jp.co.milarix.backup.databinding.SugarSyncAuthBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_sugar_sync_auth is invalid. Received: " + tag);
      }
      case  LAYOUT_AUTOBACKUPSETTINGACTIVITY: {
        if ("layout/auto_backup_setting_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.AutoBackupSettingBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for auto_backup_setting_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_AUTOUPLOADTARGETSELECTIONDIALOGACTIVITY: {
        if ("layout/auto_upload_target_selection_dialog_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.AutoUploadTargetSelectionBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for auto_upload_target_selection_dialog_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_BACKUPANDRESTOREMAINMENUACTIVITY: {
        if ("layout/backup_and_restore_main_menu_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.BackupAndRestoreMainMenuActivityBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for backup_and_restore_main_menu_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_BACKUPAPKMENUACTIVITY: {
        if ("layout/backup_apk_menu_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.BackupApkMenuBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for backup_apk_menu_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_BACKUPAPKRESULTACTIVITY: {
        if ("layout/backup_apk_result_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.BackupApkResultBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for backup_apk_result_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_BACKUPCLOUDLOCATIONACTIVITY: {
        if ("layout/backup_cloud_location_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.BackupCloudLocationBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for backup_cloud_location_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_BACKUPCLOUDLOCATIONADDACTIVITY: {
        if ("layout/backup_cloud_location_add_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.BackupCloudLocationAddBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for backup_cloud_location_add_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_BACKUPCLOUDLOCATIONDETAILACTIVITY: {
        if ("layout/backup_cloud_location_detail_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.BackupCloudLocationDetailBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for backup_cloud_location_detail_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_BACKUPDETAILSETTINGACTIVITY: {
        if ("layout/backup_detail_setting_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.BackupDetailSettingBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for backup_detail_setting_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_BACKUPFILENAMEINPUTDIALOGACTIVITY: {
        if ("layout/backup_file_name_input_dialog_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.BackupFileNameInputDialogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for backup_file_name_input_dialog_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_BACKUPHISTORYCHECKACCOUNTDATA: {
        if ("layout/backup_history_check_account_data_0".equals(tag)) {
          // backup_history_check_account_data is bound by CapacityChartBinding, another case where
          // the class name and the layout name share nothing. When tracing which layout a binding
          // class serves, search by layout name in these cases, not by class name.
          return new CapacityChartBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for backup_history_check_account_data is invalid. Received: " + tag);
      }
      case  LAYOUT_BACKUPHISTORYCHECKACTIVITY: {
        if ("layout/backup_history_check_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.BackupHistoryCheckBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for backup_history_check_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_BACKUPITEMACTIVITY: {
        if ("layout/backup_item_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.BackupItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for backup_item_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_BACKUPLOCATIONACTIVITY: {
        if ("layout/backup_location_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.BackupLocationBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for backup_location_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_BACKUPMENUACTIVITY: {
        if ("layout/backup_menu_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.BackupMenuBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for backup_menu_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_BACKUPPASSWORDINPUTDIALOGACTIVITY: {
        if ("layout/backup_password_input_dialog_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.BackupPasswordInputDialogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for backup_password_input_dialog_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_BACKUPPREFERENCEACTIVITY: {
        if ("layout/backup_preference_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.BackupPreferenceBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for backup_preference_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_BACKUPPROGRESSACTIVITY: {
        if ("layout/backup_progress_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.BackupProgressBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for backup_progress_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_BACKUPRESULTACTIVITY: {
        if ("layout/backup_result_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.BackupResultBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for backup_result_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_BROWSEPREFERENCESACTIVITY: {
        if ("layout/browse_preferences_activity_0".equals(tag)) {
          // browse_preferences_activity builds SharedPreferencesListBinding, one of the classes
          // imported at the top of the file. Removing that import would break this line even
          // though the case itself is unchanged.
          return new SharedPreferencesListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for browse_preferences_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_BROWSETABLEFRAGMENT: {
        if ("layout/browse_table_fragment_0".equals(tag)) {
          // browse_table_fragment builds TableDetailBinding, written by its full path.
          // select_table_fragment in the second block builds a differently named class, so the two
          // fragments' bindings are not interchangeable.
          return new jp.co.milarix.backup.databinding.TableDetailBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for browse_table_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_CLOUDCAPACITYSHORTAGEACTIVITY: {
        if ("layout/cloud_capacity_shortage_activity_0".equals(tag)) {
          // Some layouts build a class whose name ends in BindingImpl, such as
          // CloudCapacityShortageActivityBindingImpl here, while most build a plain Binding class.
          // The switch treats both kinds the same and returns either as ViewDataBinding.
          return new jp.co.milarix.backup.databinding.CloudCapacityShortageActivityBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for cloud_capacity_shortage_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_COMPRESSIONSELECTDIALOGACTIVITY: {
        if ("layout/compression_select_dialog_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.CompressionSelectDialogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for compression_select_dialog_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_CONFIRMBACKUPAPKDIALOGACTIVITY: {
        if ("layout/confirm_backup_apk_dialog_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.ConfirmBackupApkDialogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for confirm_backup_apk_dialog_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_CONFIRMPASSWORDDIALOGACTIVITY: {
        if ("layout/confirm_password_dialog_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.ConfirmPasswordDialogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for confirm_password_dialog_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_CONFIRMRESTOREGALAPAGOSPHONEDIALOGACTIVITY: {
        if ("layout/confirm_restore_galapagos_phone_dialog_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.ConfirmRestoreGalapagosPhoneDialogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for confirm_restore_galapagos_phone_dialog_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_CONFIRMTAKEOVERDEVICEIDDIALOGACTIVITY: {
        if ("layout/confirm_takeover_device_id_dialog_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.ConfirmTakeoverDeviceIdDialogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for confirm_takeover_device_id_dialog_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_CONSENTPREFERENCEACTIVITY: {
        if ("layout/consent_preference_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.ConsentPreferenceBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for consent_preference_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_DAYSOFWEEKSELECTIONDIALOGACTIVITY: {
        if ("layout/days_of_week_selection_dialog_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.DaysOfWeekSelectionDialogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for days_of_week_selection_dialog_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_DELETEAPKMENUACTIVITY: {
        if ("layout/delete_apk_menu_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.DeleteApkMenuBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for delete_apk_menu_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_DELETEBACKUPDATAACTIVITY: {
        if ("layout/delete_backup_data_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.DeleteBackupDataBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for delete_backup_data_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_DETAILPREFERENCEACTIVITY: {
        if ("layout/detail_preference_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.DetailPreferenceBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for detail_preference_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_EASYEXPORTPASSWORDINPUT: {
        if ("layout/easy_export_password_input_0".equals(tag)) {
          // The easy_ layouts are named inconsistently. Numbers 37, 38 and 40 drop the Easy
          // prefix, building ExportPasswordInputBinding, ImportApkResultBinding and
          // ImportResultBinding. Number 39 keeps the prefix and builds
          // EasyImportApplicationListBindingImpl.
          return new jp.co.milarix.backup.databinding.ExportPasswordInputBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for easy_export_password_input is invalid. Received: " + tag);
      }
      case  LAYOUT_EASYIMPORTAPKRESULT: {
        if ("layout/easy_import_apk_result_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.ImportApkResultBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for easy_import_apk_result is invalid. Received: " + tag);
      }
      case  LAYOUT_EASYIMPORTAPPLICATIONLIST: {
        if ("layout/easy_import_application_list_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.EasyImportApplicationListBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for easy_import_application_list is invalid. Received: " + tag);
      }
      case  LAYOUT_EASYIMPORTRESULT: {
        if ("layout/easy_import_result_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.ImportResultBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for easy_import_result is invalid. Received: " + tag);
      }
      case  LAYOUT_ENCOURAGEAUTOBACKUPDIALOGACTIVITY: {
        if ("layout/encourage_auto_backup_dialog_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.EncourageAutoBackupDialogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for encourage_auto_backup_dialog_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_GDPRAPPLYERRORDIALOGACTIVITY: {
        if ("layout/gdprapply_error_dialog_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.GdprApplyErrorDialogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for gdprapply_error_dialog_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_GENERATIONSOFSTANDARDAPPSELECTIONDIALOGACTIVITY: {
        if ("layout/generations_of_standard_app_selection_dialog_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.GenerationsSelectionDialogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for generations_of_standard_app_selection_dialog_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_HELPPREFERENCEACTIVITY: {
        if ("layout/help_preference_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.HelpPreferenceBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for help_preference_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_IMPORTLINEGUIDANCEACTIVITY: {
        if ("layout/import_line_guidance_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.ImportLineGuidanceBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for import_line_guidance_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_INQUIRYPREFERENCEACTIVITY: {
        if ("layout/inquiry_preference_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.InquiryPreferenceBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for inquiry_preference_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_INTERVALTIMESETTINGDIALOGACTIVITY: {
        if ("layout/interval_time_setting_dialog_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.IntervalTimeSettingDialogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for interval_time_setting_dialog_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMBACKUPCLOUDLOCATION: {
        if ("layout/item_backup_cloud_location_0".equals(tag)) {
          // item_backup_cloud_location builds CloudLocationItemBinding, whose name reorders the
          // layout's words. item_backup_item and item_backup_location below keep the layout's word
          // order in their class names.
          return new jp.co.milarix.backup.databinding.CloudLocationItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_backup_cloud_location is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMBACKUPITEM: {
        if ("layout/item_backup_item_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.ItemBackupItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_backup_item is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMBACKUPLOCATION: {
        if ("layout/item_backup_location_0".equals(tag)) {
          // item_backup_location (50) is the last case of the first block. The next layout in the
          // numbering, item_delete_apk, is handled in internalGetViewDataBinding1.
          return new jp.co.milarix.backup.databinding.ItemBackupLocationBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_backup_location is invalid. Received: " + tag);
      }
    }
    // Reached only for an id with no case in this switch, meaning anything outside 1 to 50.
    // getDataBinder passes this null on to its own caller unchanged.
    return null;
  }

  /**
   * Same contract as internalGetViewDataBinding0, for local ids 51 to 98. For example, id 64
   * (menu_top) with tag "layout/menu_top_0" returns a new MenuTopBindingImpl, while id 64 with any
   * other tag throws. The caller must pick the method by (id - 1) / 50 so that no id reaches the
   * switch that lacks its case; a wrongly routed id would give null, not an exception.
   */
  private ViewDataBinding internalGetViewDataBinding1(DataBindingComponent component, View view,
      int internalId, Object tag) {
    switch(internalId) {
      // The first case of this block is id 51. An id from 1 to 50 sent here would match nothing
      // and return null instead of a binding.
      case  LAYOUT_ITEMDELETEAPK: {
        if ("layout/item_delete_apk_0".equals(tag)) {
          // ItemDeleteApkBinding and ItemDeleteBackupDataBinding are imported at the top, so they
          // appear here without a package path. The import list must stay in step with every case
          // that uses a short class name.
          return new ItemDeleteApkBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_delete_apk is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMDELETEBACKUPDATA: {
        if ("layout/item_delete_backup_data_0".equals(tag)) {
          return new ItemDeleteBackupDataBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_delete_backup_data is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMEASYIMPORTAPPLICATIONLIST: {
        if ("layout/item_easy_import_application_list_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.ItemEasyImportApplicationListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_easy_import_application_list is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMGENERATIONOFSTANDARDAPPSELECTION: {
        if ("layout/item_generation_of_standard_app_selection_0".equals(tag)) {
          // item_generation_of_standard_app_selection is bound by StandardAppSelectionItemBinding.
          // Its dialog layout in the first block uses GenerationsSelectionDialogBinding, so the
          // item and the dialog share no common class-name stem.
          return new StandardAppSelectionItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_generation_of_standard_app_selection is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMRESTOREAPPLICATIONLIST: {
        if ("layout/item_restore_application_list_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.RestoreApplicationItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_restore_application_list is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMRESTOREGALAPAGOSDATASELECTCALENDAR: {
        if ("layout/item_restore_galapagos_data_select_calendar_0".equals(tag)) {
          return new RestoreCalendarSelectItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_restore_galapagos_data_select_calendar is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMRESTOREGALAPAGOSDATASELECTCONTACTACCOUNT: {
        if ("layout/item_restore_galapagos_data_select_contact_account_0".equals(tag)) {
          return new RestoreContactAccountSelectItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_restore_galapagos_data_select_contact_account is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMRESTOREITEM: {
        if ("layout/item_restore_item_0".equals(tag)) {
          // item_restore_item builds RestoreItemBinding, while restore_item_activity further down
          // builds RestoreItemBinding2. The two names differ only by the suffix, so check the
          // local id before editing either case.
          return new jp.co.milarix.backup.databinding.RestoreItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_restore_item is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMRESTORELOCALFILESELECT: {
        if ("layout/item_restore_local_file_select_0".equals(tag)) {
          // item_restore_local_file_select builds LocalFileSelectItemBinding, while
          // item_restore_online_file_select next builds RestoreOnlineFileItemBinding. The two item
          // layouts do not follow one naming pattern for their classes.
          return new jp.co.milarix.backup.databinding.LocalFileSelectItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_restore_local_file_select is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMRESTOREONLINEFILESELECT: {
        if ("layout/item_restore_online_file_select_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.RestoreOnlineFileItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_restore_online_file_select is invalid. Received: " + tag);
      }
      case  LAYOUT_LINEBACKUPGUIDANCEACTIVITY: {
        if ("layout/line_backup_guidance_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.LineBackupGuidanceBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for line_backup_guidance_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_MENUBACKUPANDRESTORE: {
        if ("layout/menu_backup_and_restore_0".equals(tag)) {
          // The four menu layouts, ids 62 to 65, all build BindingImpl classes. Three of them are
          // imported, and menu_backup_and_restore is written by its full path.
          return new jp.co.milarix.backup.databinding.MenuBackupAndRestoreBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for menu_backup_and_restore is invalid. Received: " + tag);
      }
      case  LAYOUT_MENUPCSYNC: {
        if ("layout/menu_pc_sync_0".equals(tag)) {
          return new MenuPcSyncBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for menu_pc_sync is invalid. Received: " + tag);
      }
      case  LAYOUT_MENUTOP: {
        if ("layout/menu_top_0".equals(tag)) {
          return new MenuTopBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for menu_top is invalid. Received: " + tag);
      }
      case  LAYOUT_MENUTRANSFER: {
        if ("layout/menu_transfer_0".equals(tag)) {
          return new MenuTransferBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for menu_transfer is invalid. Received: " + tag);
      }
      case  LAYOUT_NOTICEPURCHASEINFORMATION: {
        if ("layout/notice_purchase_information_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.NoticePurchaseInformationBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for notice_purchase_information is invalid. Received: " + tag);
      }
      case  LAYOUT_PCRESTOREPROGRESSACTIVITY: {
        if ("layout/pc_restore_progress_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.PcRestoreProgressBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for pc_restore_progress_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_PCRESTORERESULTACTIVITY: {
        if ("layout/pc_restore_result_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.PcRestoreResultBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for pc_restore_result_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_PICKDAYDIALOGACTIVITY: {
        if ("layout/pick_day_dialog_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.PickDayDialogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for pick_day_dialog_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_REQUESTLOCATIONPERMISSIONACTIVITY: {
        if ("layout/request_location_permission_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.RequestLocationPermissionActivityBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for request_location_permission_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_REQUESTPERMISSIONACTIVITY: {
        if ("layout/request_permission_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.RequestPermissionBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for request_permission_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_RESTOREAPKMENUACTIVITY: {
        if ("layout/restore_apk_menu_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.RestoreApkMenuBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for restore_apk_menu_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_RESTOREAPKRESULTACTIVITY: {
        if ("layout/restore_apk_result_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.RestoreApkResultBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for restore_apk_result_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_RESTOREAPPLICATIONLISTACTIVITY: {
        if ("layout/restore_application_list_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.RestoreApplicationListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for restore_application_list_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_RESTOREAPPLICATIONRESULTACTIVITY: {
        if ("layout/restore_application_result_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.RestoreApplicationResultBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for restore_application_result_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_RESTOREDETAILSETTINGACTIVITY: {
        if ("layout/restore_detail_setting_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.RestoreDetailSettingBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for restore_detail_setting_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_RESTOREGALAPAGOSDATADETAILSETTINGACTIVITY: {
        if ("layout/restore_galapagos_data_detail_setting_activity_0".equals(tag)) {
          // Ids 77 to 79 build BindingImpl classes. Ids 80 to 82, from the same group of
          // restore_galapagos_data layouts, build plain Binding classes such as
          // RestoreGalapagosDataResultBinding.
          return new jp.co.milarix.backup.databinding.RestoreGalapagosDataDetailSettingActivityBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for restore_galapagos_data_detail_setting_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_RESTOREGALAPAGOSDATAMENUACTIVITY: {
        if ("layout/restore_galapagos_data_menu_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.RestoreGalapagosDataMenuActivityBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for restore_galapagos_data_menu_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_RESTOREGALAPAGOSDATAPROGRESSACTIVITY: {
        if ("layout/restore_galapagos_data_progress_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.RestoreGalapagosDataProgressActivityBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for restore_galapagos_data_progress_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_RESTOREGALAPAGOSDATARESULTACTIVITY: {
        if ("layout/restore_galapagos_data_result_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.RestoreGalapagosDataResultBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for restore_galapagos_data_result_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_RESTOREGALAPAGOSDATASELECTCALENDARACTIVITY: {
        if ("layout/restore_galapagos_data_select_calendar_activity_0".equals(tag)) {
          // The calendar and contact-account selection screens (81 and 82) build
          // RestoreGalapagosCalendarBinding and RestoreGalapagosContactAccountBinding. Their list
          // items (56 and 57) build the imported RestoreCalendarSelectItemBinding and
          // RestoreContactAccountSelectItemBinding.
          return new jp.co.milarix.backup.databinding.RestoreGalapagosCalendarBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for restore_galapagos_data_select_calendar_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_RESTOREGALAPAGOSDATASELECTCONTACTACCOUNTACTIVITY: {
        if ("layout/restore_galapagos_data_select_contact_account_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.RestoreGalapagosContactAccountBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for restore_galapagos_data_select_contact_account_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_RESTOREITEMACTIVITY: {
        if ("layout/restore_item_activity_0".equals(tag)) {
          // restore_item_activity (83) builds RestoreItemBinding2, not RestoreItemBinding, which
          // belongs to item_restore_item (58).
          return new jp.co.milarix.backup.databinding.RestoreItemBinding2(component, view);
        }
        throw new IllegalArgumentException("The tag for restore_item_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_RESTORELOCALFILESELECTACTIVITY: {
        if ("layout/restore_local_file_select_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.RestoreLocalFileSelectBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for restore_local_file_select_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_RESTOREMENUACTIVITY: {
        if ("layout/restore_menu_activity_0".equals(tag)) {
          // restore_menu_activity builds RestoreMenuActivityBindingImpl, while
          // backup_menu_activity in the first block builds BackupMenuBinding. The two menus differ
          // in class style even though their layout names match in form.
          return new jp.co.milarix.backup.databinding.RestoreMenuActivityBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for restore_menu_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_RESTOREMETHODSELECTDIALOGACTIVITY: {
        if ("layout/restore_method_select_dialog_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.RestoreMethodSelectDialogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for restore_method_select_dialog_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_RESTOREONLINEFILESELECTACTIVITY: {
        if ("layout/restore_online_file_select_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.RestoreOnlineFileSelectBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for restore_online_file_select_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_RESTOREPROGRESSACTIVITY: {
        if ("layout/restore_progress_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.RestoreProgressBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for restore_progress_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_RESTORERESULTACTIVITY: {
        if ("layout/restore_result_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.RestoreResultBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for restore_result_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_SELECTTABLEFRAGMENT: {
        if ("layout/select_table_fragment_0".equals(tag)) {
          // select_table_fragment is bound by the imported RestoreSourceSelectBinding, whereas
          // browse_table_fragment in the first block uses TableDetailBinding.
          return new RestoreSourceSelectBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for select_table_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_SYNCACCOUNTRESTORECONFIRMDIALOGACTIVITY: {
        if ("layout/sync_account_restore_confirm_dialog_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.SyncAccountRestoreConfirmDialogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for sync_account_restore_confirm_dialog_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_SYSTEMSETTINGSELECTACTIVITY: {
        if ("layout/system_setting_select_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.SystemSettingSelectBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for system_setting_select_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_TERMSOFSERVICEACTIVITY: {
        if ("layout/terms_of_service_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.TermsOfServiceBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for terms_of_service_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_TIMEEDITDIALOGACTIVITY: {
        if ("layout/time_edit_dialog_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.TimeEditDialogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for time_edit_dialog_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_UNLINKDBOXDIALOGACTIVITY: {
        if ("layout/unlink_dbox_dialog_activity_0".equals(tag)) {
          // unlink_dbox_dialog_activity builds UnlinkDBoxDialogBinding. The capital B inside the
          // class name must be kept exactly when editing this line, since Java class names are
          // case-sensitive.
          return new jp.co.milarix.backup.databinding.UnlinkDBoxDialogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for unlink_dbox_dialog_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_WIFICONFIRMBACKUPDIALOGACTIVITY: {
        if ("layout/wifi_confirm_backup_dialog_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.WifiConfirmBackupDialogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for wifi_confirm_backup_dialog_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_WIFICONFIRMRESTOREDIALOGACTIVITY: {
        if ("layout/wifi_confirm_restore_dialog_activity_0".equals(tag)) {
          return new jp.co.milarix.backup.databinding.WifiConfirmRestoreDialogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for wifi_confirm_restore_dialog_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_WIFISETTINGDIALOGACTIVITY: {
        if ("layout/wifi_setting_dialog_activity_0".equals(tag)) {
          // wifi_setting_dialog_activity (98) is the highest id and the last case; any id above it
          // falls out of the switch.
          return new jp.co.milarix.backup.databinding.WifiSettingDialogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for wifi_setting_dialog_activity is invalid. Received: " + tag);
      }
    }
    // Reached for ids outside 51 to 98, including 0 and negative values. getDataBinder never sends
    // such ids here.
    return null;
  }

  /**
   * Entry point when one root view has been inflated for layoutId. Worked path: for
   * R.layout.menu_top the lookup gives 64, the tag is read, (64 - 1) / 50 is 1, and
   * internalGetViewDataBinding1 checks the tag against "layout/menu_top_0" before building
   * MenuTopBindingImpl. A layoutId that is not in the lookup table returns null without the view
   * ever being read.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a key that was never put, so any layout id missing from the
    // static block yields 0 here.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only positive results belong to this mapper, which is why the local ids start at 1. A zero
    // skips straight to the null return without reading the view's tag.
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to be in the table, so views from other
      // layouts are never required to carry a tag.
      final Object tag = view.getTag();
      // A missing tag is reported as a plain RuntimeException. This is distinct from the
      // IllegalArgumentException the switch methods throw for a tag that is present but does not
      // match.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Integer division assigns blocks of fifty: ids 1 to 50 give 0 and ids 51 to 100 give 1. For
      // example, id 50 gives 49 / 50 = 0 and id 51 gives 50 / 50 = 1. Subtracting 1 first keeps id
      // 50 in the first block; without it, 50 / 50 would be 1 and would send id 50 to the second
      // method, which has no case for it.
      switch((localizedLayoutId - 1) / 50) {
        case 0: {
          return internalGetViewDataBinding0(component, view, localizedLayoutId, tag);
        }
        case 1: {
          // With 98 as the highest id the block index is at most 1, so these two cases cover every
          // positive value the lookup can return.
          return internalGetViewDataBinding1(component, view, localizedLayoutId, tag);
        }
      }
    }
    // Reached when the layout id is not in INTERNAL_LAYOUT_ID_LOOKUP. The caller receives null
    // rather than an exception in that case.
    return null;
  }

  /**
   * Overload for a layout inflated into several root views. Null or empty input returns null at
   * once. For a layout in the table, it requires the first view to carry a tag and throws if it
   * does not. In every case that does not throw it returns null, so this mapper builds no binding
   * from several roots.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // The null and empty checks come before views[0] is read, so neither input can raise
    // NullPointerException or ArrayIndexOutOfBoundsException at that read.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same translation as the single-view overload. An unknown id gives 0 and skips the tag check
    // entirely.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only views[0] is checked; the tags on any further views are not read.
      if(views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Reached both for unknown layouts and for known ones whose first view is tagged. No binding
    // object is built on either path.
    return null;
  }

  /**
   * Reverse lookup from a root-view tag string to its platform layout id; 0 means the tag is
   * unknown to this mapper. The keys are the same strings the switch cases compare against. So for
   * a tag T where L = getLayoutId(T) is nonzero, getDataBinder(component, view, L) on a view
   * tagged T passes the tag check and builds that layout's binding.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 before the map is touched. Because 0 is also the answer for an unknown
    // tag, a caller cannot tell the two cases apart from the result.
    if (tag == null) {
      return 0;
    }
    // The first read of InnerLayoutIdLookup.sKeys runs that nested class's static initializer. Its
    // 98 entries are therefore loaded on the first call here, not when DataBinderMapperImpl itself
    // is initialized.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The map holds Integer values, so a miss comes back as null rather than 0. The conditional
    // turns that null into 0; returning it directly would throw NullPointerException when it is
    // unboxed to int.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a binding-variable id into its name, for example 0 to "_all", 50 to "item" and 92 to
   * "visibleTime". Ids outside 0 to 92 give null, because SparseArray.get returns null for an
   * absent key, and the method passes that null through unchanged.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // As with getLayoutId, the first call here runs the nested class's static initializer, which
    // fills all 93 entries before this lookup completes.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns a new list on each call, holding one instance of the DataBinderMapperImpl from
   * com.android.databinding.library.baseAdapters. It is the only other mapper this one lists.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single element added below. Because the list is new on every call, a
    // caller that modifies it does not affect later calls.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The fully qualified name picks the library class over the enclosing DataBinderMapperImpl,
    // which has the same simple name. Written without the package path, this line would create
    // another instance of this mapper instead.
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Table from binding-variable ids to their names. Being a nested class, it is filled only when
   * convertBrIdToString first reads it, not when the outer mapper is loaded.
   */
  private static class InnerBrLookup {
    /**
     * Holds 93 entries with keys 0 to 92 and no gaps; the capacity passed matches that count. The
     * keys are small consecutive ints, so SparseArray stores and finds them without boxing.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(93);

    static {
      // Id 0 is the "_all" entry. The names for ids 1 to 92 follow, each key put exactly once, so
      // no put overwrites another.
      sKeys.put(0, "_all");
      sKeys.put(1, "accountDataCount");
      sKeys.put(2, "activity");
      sKeys.put(3, "advancedSetting");
      sKeys.put(4, "analyzed");
      sKeys.put(5, "audioInfo");
      sKeys.put(6, "audioSelectState");
      sKeys.put(7, "autoUpload");
      sKeys.put(8, "autoUploadAudio");
      sKeys.put(9, "autoUploadConfig");
      sKeys.put(10, "autoUploadDocument");
      sKeys.put(11, "autoUploadImage");
      sKeys.put(12, "autoUploadVideo");
      sKeys.put(13, "backupDataCount");
      sKeys.put(14, "backupDataSelectState");
      sKeys.put(15, "backupEntryType");
      sKeys.put(16, "bookmarkSelectState");
      sKeys.put(17, "calendarSelectState");
      sKeys.put(18, "checked");
      sKeys.put(19, "cloudInfoDetail");
      sKeys.put(20, "cloudInfoList");
      sKeys.put(21, "compression");
      sKeys.put(22, "contactSelectState");
      sKeys.put(23, "deviceName");
      sKeys.put(24, "documentInfo");
      sKeys.put(25, "documentSelectState");
      sKeys.put(26, "fileName");
      sKeys.put(27, "fragment");
      sKeys.put(28, "fromNotification");
      sKeys.put(29, "fromRestore");
      sKeys.put(30, "hasApplicationListCache");
      sKeys.put(31, "hasBookmarkCache");
      sKeys.put(32, "hasCalendarCache");
      sKeys.put(33, "hasCallHistoryCache");
      sKeys.put(34, "hasContactCache");
      sKeys.put(35, "hasCredential");
      sKeys.put(36, "hasDataCache");
      sKeys.put(37, "hasDictionaryCache");
      sKeys.put(38, "hasMmsCache");
      sKeys.put(39, "hasMusicPlaylistCache");
      sKeys.put(40, "hasNoCache");
      sKeys.put(41, "hasSmsCache");
      sKeys.put(42, "hasSystemCache");
      sKeys.put(43, "history");
      sKeys.put(44, "imageInfo");
      sKeys.put(45, "imageSelectState");
      sKeys.put(46, "info");
      sKeys.put(47, "isCloudManager");
      sKeys.put(48, "isOverKitkat");
      sKeys.put(49, "isRestoreTheme");
      sKeys.put(50, "item");
      sKeys.put(51, "quatefenInfo");
      sKeys.put(52, "lastBackupTime");
      sKeys.put(53, "lineInfo");
      sKeys.put(54, "localDataCount");
      sKeys.put(55, "localStorageFileInfoList");
      sKeys.put(56, "locationInfo");
      sKeys.put(57, "mailSelectState");
      sKeys.put(58, "mediaDataCount");
      sKeys.put(59, "onMemoryAutoBackupInfo");
      sKeys.put(60, "onMemoryBackupInfo");
      sKeys.put(61, "onMemoryGalapagosRestoreInfo");
      sKeys.put(62, "onMemoryRestoreInfo");
      sKeys.put(63, "onlineStorageFileInfoList");
      sKeys.put(64, "otherHistoryDetailList");
      sKeys.put(65, "password");
      sKeys.put(66, "percentage");
      sKeys.put(67, "processStatus");
      sKeys.put(68, "restoreDataSelectState");
      sKeys.put(69, "restoreInfo");
      sKeys.put(70, "result");
      sKeys.put(71, "scheduleInfo");
      sKeys.put(72, "selectAllDataState");
      sKeys.put(73, "selectState");
      sKeys.put(74, "selectable");
      sKeys.put(75, "selected");
      sKeys.put(76, "selectedRestoreTargetFile");
      sKeys.put(77, "standardAppDataCount");
      sKeys.put(78, "standardAppInfo");
      sKeys.put(79, "standardAppSelectState");
      sKeys.put(80, "startDateTime");
      sKeys.put(81, "storageType");
      sKeys.put(82, "systemAppHistoryDetailList");
      sKeys.put(83, "tableNameList");
      sKeys.put(84, "time");
      sKeys.put(85, "timeUnit");
      sKeys.put(86, "uploadHdImage");
      sKeys.put(87, "userAppDataCount");
      sKeys.put(88, "userAppDataHistoryDetailList");
      sKeys.put(89, "userAppSelectState");
      sKeys.put(90, "videoInfo");
      sKeys.put(91, "videoSelectState");
      // 92 is the highest key, so convertBrIdToString returns null for 93 and above, as it does
      // for negative ids.
      sKeys.put(92, "visibleTime");
    }
  }

  /**
   * Table from root-view tag strings to platform layout ids, read only by getLayoutId. It is
   * nested, like InnerBrLookup, so it fills on first use.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Holds 98 entries, one for each layout in INTERNAL_LAYOUT_ID_LOOKUP. The value is the
     * R.layout id, not the local number from 1 to 98, so an id returned by getLayoutId is
     * translated again when it reaches getDataBinder. The 98 is only a starting capacity, since
     * HashMap enlarges itself as entries are added.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(98);

    static {
      // Each key is "layout/", then the layout name, then "_0", exactly the string the matching
      // switch case compares the view's tag with. Changing the text here without changing that
      // case, or the reverse, would let getLayoutId resolve a tag that getDataBinder then rejects
      // with IllegalArgumentException.
      sKeys.put("layout/activity_data_save_box_auth_0", R.layout.activity_data_save_box_auth);
      sKeys.put("layout/activity_dropbox_auth_0", R.layout.activity_dropbox_auth);
      sKeys.put("layout/activity_google_auth_0", R.layout.activity_google_auth);
      sKeys.put("layout/activity_sugar_sync_auth_0", R.layout.activity_sugar_sync_auth);
      sKeys.put("layout/auto_backup_setting_activity_0", R.layout.auto_backup_setting_activity);
      sKeys.put("layout/auto_upload_target_selection_dialog_activity_0", R.layout.auto_upload_target_selection_dialog_activity);
      sKeys.put("layout/backup_and_restore_main_menu_activity_0", R.layout.backup_and_restore_main_menu_activity);
      sKeys.put("layout/backup_apk_menu_activity_0", R.layout.backup_apk_menu_activity);
      sKeys.put("layout/backup_apk_result_activity_0", R.layout.backup_apk_result_activity);
      sKeys.put("layout/backup_cloud_location_activity_0", R.layout.backup_cloud_location_activity);
      sKeys.put("layout/backup_cloud_location_add_activity_0", R.layout.backup_cloud_location_add_activity);
      sKeys.put("layout/backup_cloud_location_detail_activity_0", R.layout.backup_cloud_location_detail_activity);
      sKeys.put("layout/backup_detail_setting_activity_0", R.layout.backup_detail_setting_activity);
      sKeys.put("layout/backup_file_name_input_dialog_activity_0", R.layout.backup_file_name_input_dialog_activity);
      sKeys.put("layout/backup_history_check_account_data_0", R.layout.backup_history_check_account_data);
      sKeys.put("layout/backup_history_check_activity_0", R.layout.backup_history_check_activity);
      sKeys.put("layout/backup_item_activity_0", R.layout.backup_item_activity);
      sKeys.put("layout/backup_location_activity_0", R.layout.backup_location_activity);
      sKeys.put("layout/backup_menu_activity_0", R.layout.backup_menu_activity);
      sKeys.put("layout/backup_password_input_dialog_activity_0", R.layout.backup_password_input_dialog_activity);
      sKeys.put("layout/backup_preference_activity_0", R.layout.backup_preference_activity);
      sKeys.put("layout/backup_progress_activity_0", R.layout.backup_progress_activity);
      sKeys.put("layout/backup_result_activity_0", R.layout.backup_result_activity);
      sKeys.put("layout/browse_preferences_activity_0", R.layout.browse_preferences_activity);
      sKeys.put("layout/browse_table_fragment_0", R.layout.browse_table_fragment);
      sKeys.put("layout/cloud_capacity_shortage_activity_0", R.layout.cloud_capacity_shortage_activity);
      sKeys.put("layout/compression_select_dialog_activity_0", R.layout.compression_select_dialog_activity);
      sKeys.put("layout/confirm_backup_apk_dialog_activity_0", R.layout.confirm_backup_apk_dialog_activity);
      sKeys.put("layout/confirm_password_dialog_activity_0", R.layout.confirm_password_dialog_activity);
      sKeys.put("layout/confirm_restore_galapagos_phone_dialog_activity_0", R.layout.confirm_restore_galapagos_phone_dialog_activity);
      sKeys.put("layout/confirm_takeover_device_id_dialog_activity_0", R.layout.confirm_takeover_device_id_dialog_activity);
      sKeys.put("layout/consent_preference_activity_0", R.layout.consent_preference_activity);
      sKeys.put("layout/days_of_week_selection_dialog_activity_0", R.layout.days_of_week_selection_dialog_activity);
      sKeys.put("layout/delete_apk_menu_activity_0", R.layout.delete_apk_menu_activity);
      sKeys.put("layout/delete_backup_data_activity_0", R.layout.delete_backup_data_activity);
      sKeys.put("layout/detail_preference_activity_0", R.layout.detail_preference_activity);
      sKeys.put("layout/easy_export_password_input_0", R.layout.easy_export_password_input);
      sKeys.put("layout/easy_import_apk_result_0", R.layout.easy_import_apk_result);
      sKeys.put("layout/easy_import_application_list_0", R.layout.easy_import_application_list);
      sKeys.put("layout/easy_import_result_0", R.layout.easy_import_result);
      sKeys.put("layout/encourage_auto_backup_dialog_activity_0", R.layout.encourage_auto_backup_dialog_activity);
      sKeys.put("layout/gdprapply_error_dialog_activity_0", R.layout.gdprapply_error_dialog_activity);
      sKeys.put("layout/generations_of_standard_app_selection_dialog_activity_0", R.layout.generations_of_standard_app_selection_dialog_activity);
      sKeys.put("layout/help_preference_activity_0", R.layout.help_preference_activity);
      sKeys.put("layout/import_line_guidance_activity_0", R.layout.import_line_guidance_activity);
      sKeys.put("layout/inquiry_preference_activity_0", R.layout.inquiry_preference_activity);
      sKeys.put("layout/interval_time_setting_dialog_activity_0", R.layout.interval_time_setting_dialog_activity);
      sKeys.put("layout/item_backup_cloud_location_0", R.layout.item_backup_cloud_location);
      sKeys.put("layout/item_backup_item_0", R.layout.item_backup_item);
      sKeys.put("layout/item_backup_location_0", R.layout.item_backup_location);
      sKeys.put("layout/item_delete_apk_0", R.layout.item_delete_apk);
      sKeys.put("layout/item_delete_backup_data_0", R.layout.item_delete_backup_data);
      sKeys.put("layout/item_easy_import_application_list_0", R.layout.item_easy_import_application_list);
      sKeys.put("layout/item_generation_of_standard_app_selection_0", R.layout.item_generation_of_standard_app_selection);
      sKeys.put("layout/item_restore_application_list_0", R.layout.item_restore_application_list);
      sKeys.put("layout/item_restore_galapagos_data_select_calendar_0", R.layout.item_restore_galapagos_data_select_calendar);
      sKeys.put("layout/item_restore_galapagos_data_select_contact_account_0", R.layout.item_restore_galapagos_data_select_contact_account);
      sKeys.put("layout/item_restore_item_0", R.layout.item_restore_item);
      sKeys.put("layout/item_restore_local_file_select_0", R.layout.item_restore_local_file_select);
      sKeys.put("layout/item_restore_online_file_select_0", R.layout.item_restore_online_file_select);
      sKeys.put("layout/line_backup_guidance_activity_0", R.layout.line_backup_guidance_activity);
      sKeys.put("layout/menu_backup_and_restore_0", R.layout.menu_backup_and_restore);
      sKeys.put("layout/menu_pc_sync_0", R.layout.menu_pc_sync);
      sKeys.put("layout/menu_top_0", R.layout.menu_top);
      sKeys.put("layout/menu_transfer_0", R.layout.menu_transfer);
      sKeys.put("layout/notice_purchase_information_0", R.layout.notice_purchase_information);
      sKeys.put("layout/pc_restore_progress_activity_0", R.layout.pc_restore_progress_activity);
      sKeys.put("layout/pc_restore_result_activity_0", R.layout.pc_restore_result_activity);
      sKeys.put("layout/pick_day_dialog_activity_0", R.layout.pick_day_dialog_activity);
      sKeys.put("layout/request_location_permission_activity_0", R.layout.request_location_permission_activity);
      sKeys.put("layout/request_permission_activity_0", R.layout.request_permission_activity);
      sKeys.put("layout/restore_apk_menu_activity_0", R.layout.restore_apk_menu_activity);
      sKeys.put("layout/restore_apk_result_activity_0", R.layout.restore_apk_result_activity);
      sKeys.put("layout/restore_application_list_activity_0", R.layout.restore_application_list_activity);
      sKeys.put("layout/restore_application_result_activity_0", R.layout.restore_application_result_activity);
      sKeys.put("layout/restore_detail_setting_activity_0", R.layout.restore_detail_setting_activity);
      sKeys.put("layout/restore_galapagos_data_detail_setting_activity_0", R.layout.restore_galapagos_data_detail_setting_activity);
      sKeys.put("layout/restore_galapagos_data_menu_activity_0", R.layout.restore_galapagos_data_menu_activity);
      sKeys.put("layout/restore_galapagos_data_progress_activity_0", R.layout.restore_galapagos_data_progress_activity);
      sKeys.put("layout/restore_galapagos_data_result_activity_0", R.layout.restore_galapagos_data_result_activity);
      sKeys.put("layout/restore_galapagos_data_select_calendar_activity_0", R.layout.restore_galapagos_data_select_calendar_activity);
      sKeys.put("layout/restore_galapagos_data_select_contact_account_activity_0", R.layout.restore_galapagos_data_select_contact_account_activity);
      sKeys.put("layout/restore_item_activity_0", R.layout.restore_item_activity);
      sKeys.put("layout/restore_local_file_select_activity_0", R.layout.restore_local_file_select_activity);
      sKeys.put("layout/restore_menu_activity_0", R.layout.restore_menu_activity);
      sKeys.put("layout/restore_method_select_dialog_activity_0", R.layout.restore_method_select_dialog_activity);
      sKeys.put("layout/restore_online_file_select_activity_0", R.layout.restore_online_file_select_activity);
      sKeys.put("layout/restore_progress_activity_0", R.layout.restore_progress_activity);
      sKeys.put("layout/restore_result_activity_0", R.layout.restore_result_activity);
      sKeys.put("layout/select_table_fragment_0", R.layout.select_table_fragment);
      sKeys.put("layout/sync_account_restore_confirm_dialog_activity_0", R.layout.sync_account_restore_confirm_dialog_activity);
      sKeys.put("layout/system_setting_select_activity_0", R.layout.system_setting_select_activity);
      sKeys.put("layout/terms_of_service_activity_0", R.layout.terms_of_service_activity);
      sKeys.put("layout/time_edit_dialog_activity_0", R.layout.time_edit_dialog_activity);
      sKeys.put("layout/unlink_dbox_dialog_activity_0", R.layout.unlink_dbox_dialog_activity);
      sKeys.put("layout/wifi_confirm_backup_dialog_activity_0", R.layout.wifi_confirm_backup_dialog_activity);
      sKeys.put("layout/wifi_confirm_restore_dialog_activity_0", R.layout.wifi_confirm_restore_dialog_activity);
      // Last of the 98 entries. Every key is a distinct string, so no put replaces an earlier one
      // and the map ends with all 98.
      sKeys.put("layout/wifi_setting_dialog_activity_0", R.layout.wifi_setting_dialog_activity);
    }
  }
}
