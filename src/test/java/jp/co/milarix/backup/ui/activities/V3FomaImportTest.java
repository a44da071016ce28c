package jp.co.milarix.backup.ui.activities;

import android.app.Application;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.milarix.backup.AppStarter;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.service.FomaDataDetectIntentService;
import jp.co.milarix.backup.ui.activities.custom.CsMainMenuActivity;
import jp.co.milarix.backup.ui.activities.custom.data.CsRestoreMenuActivity;
import jp.co.milarix.backup.ui.activities.selector.SelectCalendarActivity;
import jp.co.milarix.backup.util.AppUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The FOMA import of the v3 restore menu: the feature phone's card backup (vCard / vCalendar under
 * its SD_PIM folder), found by the detection the v3 menus start, is written to the contacts and
 * the calendar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStarter.MediaScanner.class)
public class V3FomaImportTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.replace("\n", "\r\n").getBytes("UTF-8"));
        }
    }

    @Test
    public void fomaImportWritesTheCardsContactsAndEvents() throws Exception {
        Screens screens = new Screens(FomaDataDetectIntentService.class);
        AppStarter.phone();
        AppStarter.fill(new File("src/test/resources/phone-example.txt"));
        File pim = new File(AppUtil.getRootDirectoryOf(1), "PRIVATE/DOCOMO/BACKUP/SD_PIM");
        write(new File(pim, "PIM00001.VCF"), "BEGIN:VCARD\nVERSION:2.1\nN:Kato;Ichiro;;;\n"
                + "FN:Ichiro Kato\nTEL;CELL:09033334444\nEND:VCARD\n");
        write(new File(pim, "PIM00001.VCS"), "BEGIN:VCALENDAR\nVERSION:1.0\nBEGIN:VEVENT\n"
                + "SUMMARY:Concert\nDTSTART:20240301T100000Z\nDTEND:20240301T120000Z\nEND:VEVENT\nEND:VCALENDAR\n");

        screens.open(new Intent(app, CsMainMenuActivity.class));
        // the detection the main menu started has looked at the card
        screens.await(() -> AppUtil.getFomaDetectState(app) == 2);
        screens.tap(R.id.btn_data_restore);
        // the phone holds no backup of the app: the dialog that tells so (it can't be cancelled) scans all folders,
        // which hold none either (OK), and the file list closes
        screens.await(() -> screens.current() instanceof CsRestoreMenuActivity && AppStarter.roots(screens.current()).size() > 1);
        screens.click(AppStarter.roots(screens.current()).get(0).findViewById(R.id.btn_search_all_folders));
        screens.tap(R.id.positive_button);
        screens.tap(R.id.btn_cancel);
        screens.await(() -> screens.current() instanceof CsRestoreMenuActivity && AppStarter.roots(screens.current()).size() == 1);
        screens.click(screens.current().findViewById(R.id.menu_item_storage).findViewWithTag("button"));
        screens.tap(R.id.btn_setting);
        screens.tap(R.id.lay_type_foma);
        screens.tap(R.id.btn_decision);
        screens.tap(R.id.btn_foma_import_all);
        // the import's help on the restore menu shows its page of the older table (13, FOMA modes)
        screens.click(screens.current().findViewById(R.id.menu_item_foma_import_all).findViewWithTag("help"));
        assertTrue(screens.current() instanceof jp.co.milarix.backup.CommonHelpDialogActivity);
        assertEquals(AppUtil.getTextFromAsset(app.getAssets(), "help/help_foma_mode_en.html"), org.robolectric.Shadows
                .shadowOf((android.webkit.WebView) screens.current().findViewById(R.id.web)).getLastLoadDataWithBaseURL().data);
        screens.current().finish();
        screens.settle();
        screens.tap(R.id.btn_start);
        // the calendar to import the events into
        screens.await(() -> screens.current() instanceof SelectCalendarActivity
                && ((ListView) screens.current().findViewById(R.id.list)).getAdapter() != null);
        ListView calendars = screens.current().findViewById(R.id.list);
        calendars.performItemClick(calendars.getAdapter().getView(0, null, calendars), 0, calendars.getAdapter().getItemId(0));
        screens.settle();
        screens.tap(R.id.positive_button);
        screens.await(() -> screens.texts().contains(app.getString(R.string.message_foma_data_import_finished)));

        assertTrue(AppStarter.rows(ContactsContract.Data.CONTENT_URI).contains("data1=09033334444"));
        assertTrue(AppStarter.rows(CalendarContract.Events.CONTENT_URI).contains("title=Concert"));
    }
}
