/*
 * Checks that AuAnalyzer and SoftbankAnalyzer pick the backup file with the latest modification
 * time from their own folders on external storage. Each file is a small vCard with a set
 * timestamp. AuAnalyzer gives null while its folder is empty, and ignores a "._" file even though
 * it is newer. SoftbankAnalyzer compares contact and calendar files together.
 */
package jp.co.milarix.backup.restoreanalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The analyzers find the newest backup file a feature phone left on the storage card and report
 * its carrier's storage type and time.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreAnalyzerTest {

	/**
	 * Creates the parent folders, then writes the vCard. The timestamp is set only after the
	 * stream is closed, because writing would change it.
	 */
	private static File write(String path, long modified) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Yamada;Taro\r\nEND:VCARD\r\n".getBytes("US-ASCII"));
		} finally {
			out.close();
		}
		f.setLastModified(modified);
		return f;
	}

	@Test
	public void newestBackupFileIsReportedPerCarrier() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Nothing is written yet, so there is no backup to report and the analyzer returns null.
		assertNull(new AuAnalyzer(app).getLatestBackupFile());

		write("PRIVATE/AU/BU/B_AD/old.vcf", 1500000000000L);
		write("PRIVATE/AU/BU/B_AD/new.vcf", 1600000000000L);
		// This file is the newest, yet the report below expects 1600000000000, so a name starting
		// with "._" is passed over.
		write("PRIVATE/AU/BU/B_AD/._new.vcf", 1700000000000L);
		Information au = new AuAnalyzer(app).getLatestBackupFile();
		assertNotNull(au);
		assertEquals(3, au.getStorageType());
		assertEquals(1600000000000L, au.getLastModified());

		// Contacts, schedules and bookmarks are pooled: the newest of all kinds wins.
		write("PRIVATE/MEIGROUP/PMC/BACKUP/SD_PIM/ADDRESS/a.vcf", 1500000000000L);
		// At 1650000000000 this calendar file is newer than the contact at 1500000000000, so it
		// sets the reported time.
		write("PRIVATE/MEIGROUP/PMC/BACKUP/SD_PIM/CALENDAR/c.vcs", 1650000000000L);
		Information softbank = new SoftbankAnalyzer(app).getLatestBackupFile();
		assertNotNull(softbank);
		assertEquals(4, softbank.getStorageType());
		assertEquals(1650000000000L, softbank.getLastModified());
	}
}
