package jp.co.milarix.internal.android.pim.vcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.milarix.backup.process.foma.VCardEntryInterpreter;
import jp.co.milarix.backup.process.foma.VEntry;
import jp.co.milarix.internal.android.pim.vcard.exception.VException;

/**
 * vCard 2.1 and 3.0 texts parse into the VEntry objects the contacts import reads.
 */
@RunWith(RobolectricTestRunner.class)
public class VCardParserTest {

	private static List<VEntry> parse(VCardParser_V21 parser, String text, String charset) throws Exception {
		final List<VEntry> entries = new ArrayList<VEntry>();
		parser.parse(new ByteArrayInputStream(text.getBytes(charset)), new VCardEntryInterpreter(charset) {
			@Override
			protected void entryInterpreted(VEntry entry) {
				entries.add(entry);
			}
		});
		return entries;
	}

	private static VEntry.VProperty first(VEntry entry, String name) {
		return entry.properties.get(name).iterator().next();
	}

	@Test
	public void parsesVCard21WithQuotedPrintableAndCharset() throws Exception {
		String text = "BEGIN:VCARD\r\n"
				+ "VERSION:2.1\r\n"
				+ "N;CHARSET=SHIFT_JIS;ENCODING=QUOTED-PRINTABLE:=8E=52=93=63;=91=BE=98=59;;;\r\n"
				+ "SOUND;X-IRMC-N;CHARSET=SHIFT_JIS:\u30e4\u30de\u30c0;\u30bf\u30ed\u30a6;;;\r\n"
				+ "TEL;CELL:090-1234-5678\r\n"
				+ "NOTE;ENCODING=QUOTED-PRINTABLE:line one=0D=0A=\r\n"
				+ "line two\r\n"
				+ "END:VCARD\r\n"
				+ "BEGIN:VCARD\r\n"
				+ "VERSION:2.1\r\n"
				+ "N:Smith;John;;;\r\n"
				+ "END:VCARD\r\n";
		List<VEntry> entries = parse(new VCardParser_V21(), text, "Shift_JIS");
		assertEquals(2, entries.size());

		VEntry e = entries.get(0);
		assertArrayEquals(new String[] { "\u5c71\u7530", "\u592a\u90ce", "", "", "" },
				first(e, "N").getValuesAsString());
		assertArrayEquals(new String[] { "\u30e4\u30de\u30c0", "\u30bf\u30ed\u30a6", "", "", "" },
				first(e, "SOUND").getValuesAsString());
		VEntry.VProperty tel = first(e, "TEL");
		assertArrayEquals(new String[] { "090-1234-5678" }, tel.getValuesAsString());
		assertEquals(Phone.TYPE_MOBILE, VCardUtils.getPhoneTypeFromStrings(tel.params.get("TYPE"), "090-1234-5678"));
		assertArrayEquals(new String[] { "line one\r\nline two" }, first(e, "NOTE").getValuesAsString());

		assertEquals("Smith", first(entries.get(1), "N").getValuesAsString()[0]);
	}

	@Test
	public void parsesVCard30WithFoldedLinesAndEscapes() throws Exception {
		String text = "BEGIN:VCARD\r\n"
				+ "VERSION:3.0\r\n"
				+ "N:\u5c71\u7530;\u82b1\u5b50;;;\r\n"
				+ "TEL;TYPE=WORK,FAX:03-1111-2222\r\n"
				+ "TEL;TYPE=X-SCHOOL:03-3333-4444\r\n"
				+ "ADR;TYPE=HOME:;;1-2-3 Chiyoda;Tokyo;;100-0001;Japan\r\n"
				+ "NOTE:first\\, second\\nthird part of a long\r\n"
				+ "  note\r\n"
				+ "END:VCARD\r\n";
		List<VEntry> entries = parse(new VCardParser_V30(), text, "UTF-8");
		assertEquals(1, entries.size());
		VEntry e = entries.get(0);
		assertEquals("\u82b1\u5b50", first(e, "N").getValuesAsString()[1]);
		assertEquals(Phone.TYPE_FAX_WORK,
				VCardUtils.getPhoneTypeFromStrings(first(e, "TEL").params.get("TYPE"), "03-1111-2222"));
		assertEquals("SCHOOL",
				VCardUtils.getPhoneTypeFromStrings(new ArrayList<VEntry.VProperty>(e.properties.get("TEL")).get(1).params.get("TYPE"), "03-3333-4444"));
		assertArrayEquals(new String[] { "", "", "1-2-3 Chiyoda", "Tokyo", "", "100-0001", "Japan" },
				first(e, "ADR").getValuesAsString());
		assertArrayEquals(new String[] { "first, second\nthird part of a long note" },
				first(e, "NOTE").getValuesAsString());
	}

	@Test
	public void keepsThePropertiesAfterABase64Photo() throws Exception {
		String text = "BEGIN:VCARD\r\n"
				+ "VERSION:2.1\r\n"
				+ "PHOTO;ENCODING=BASE64;JPEG:AQID\r\n"
				+ " BAUG\r\n"
				+ "\r\n"
				+ "TEL;CELL:090-1234-5678\r\n"
				+ "END:VCARD\r\n";
		List<VEntry> entries = parse(new VCardParser_V21(), text, "UTF-8");
		assertEquals(1, entries.size());
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6 }, first(entries.get(0), "PHOTO").getValuesAsBinary()[0]);
		assertArrayEquals(new String[] { "090-1234-5678" }, first(entries.get(0), "TEL").getValuesAsString());
	}

	@Test
	public void unterminatedVCardIsRefused() throws IOException {
		try {
			parse(new VCardParser_V21(), "BEGIN:VCARD\r\nVERSION:2.1\r\nN:A;B;;;\r\n", "UTF-8");
			fail();
		} catch (VException expected) {
		} catch (Exception e) {
			fail(e.toString());
		}
	}
}
