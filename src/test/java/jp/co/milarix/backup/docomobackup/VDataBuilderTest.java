/*
 * Checks VDataBuilder's output bytes and its size counter for a Base64 photo and for a Shift_JIS
 * quoted-printable attribute.
 */
package jp.co.milarix.backup.docomobackup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import jp.co.milarix.backup.docomobackup.stub.AttributeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The export of a binary field (a contact's photo): written as Base64, folded in lines of the
 * vCard 2.1 length, and counted in the written size; and a Shift_JIS quoted-printable attribute.
 */
@RunWith(RobolectricTestRunner.class)
public class VDataBuilderTest {

	@Test
	public void aPhotoIsWrittenAsFoldedBase64AndCounted() throws Exception {
		byte[] photo = new byte[100];
		for (int i = 0; i < photo.length; i++) {
			// The bytes vary and wrap past 127; for example i = 40 gives 280, which casts to 24.
			photo[i] = (byte) (i * 7);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		VDataBuilder builder = new VDataBuilder(out, "UTF-8");
		builder.startElement("PHOTO;ENCODING=BASE64;TYPE=JPEG");
		builder.addContent(photo);
		int size = builder.getWrittenSize();

		String text = out.toString("UTF-8");
		assertTrue(text, text.startsWith("PHOTO;ENCODING=BASE64;TYPE=JPEG:"));
		String body = text.substring(text.indexOf(':') + 1);
		String[] lines = body.split("\r\n");
		// The header "PHOTO;ENCODING=BASE64;TYPE=JPEG:" has 32 characters, and 32 + 40 = 72, so
		// the first line is full. The next line is a space plus 72 characters. All 100 bytes
		// encode to 136 characters, which leaves 24 for the last line.
		assertEquals(40, lines[0].length());
		assertEquals(73, lines[1].length());
		assertTrue(lines[1].startsWith(" "));
		// Removing each CRLF-plus-space fold and trimming the ends must restore the original
		// bytes.
		byte[] decoded = Base64.decode(body.replace("\r\n ", "").trim(), Base64.DEFAULT);
		assertArrayEquals(photo, decoded);
		// The builder's own count must equal the bytes actually written.
		assertEquals(out.size(), size);
	}

	@Test
	public void aShiftJisAttributeIsWrittenAsShiftJisBytes() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		VDataBuilder builder = new VDataBuilder(out, "UTF-8");
		builder.addElement("NOTE", Collections.singletonList(new AttributeInfo("X-NAME",
				VDataBuilder.ValueType.SHIFT_JIS_Q_ENCODING, "あa")));

		// The ASCII "a" stays literal, while the non-ASCII character is written as
		// quoted-printable hex escapes after the attribute's "=".
		assertEquals("NOTE;X-NAME==82=A0a\r\n", out.toString("UTF-8"));
	}
}
