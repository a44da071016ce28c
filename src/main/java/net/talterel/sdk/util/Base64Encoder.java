/*
 * Encodes bytes into Base64-style text with its own 64-character alphabet and '.' as padding;
 * decodeTable maps each alphabet character back to its 6-bit index, and '.' to 0.
 */
package net.talterel.sdk.util;

import java.util.Arrays;

public class Base64Encoder {

	private static final char[] alphabet = "98765aBcDeFgHiJkLmNoPqRsTuVwXyZ43210AbCdEfGhIjKlMnOpQrStUvWxYz-_"
			.toCharArray();

	private static final int[] decodeTable = new int[256];
	static {
		Arrays.fill(decodeTable, -1);
		for (int i = 0, iS = alphabet.length; i < iS; i++)
			decodeTable[alphabet[i]] = i;

		decodeTable['.'] = 0;
	}

	public static final String encode(byte[] buf) {
		int size = (buf != null) ? buf.length : 0;

		if (size == 0)
			return "";

		// four output characters for every started group of three bytes
		char[] charArray = new char[((size - 1) / 3 + 1) << 2];

		// For 4 input bytes the output has 8 characters: the loop handles bytes 0 to 2 (proper is
		// 3) and trail is 1.
		int i = 0, outIndex = 0;
		int trail = size % 3;
		int proper = size - trail;

		while (i < proper) {

			int index = ((buf[i++] & 0xFF) << 16) | ((buf[i++] & 0xFF) << 8)
					| (buf[i++] & 0xFF);

			charArray[outIndex++] = alphabet[(index >>> 18) & 63];
			charArray[outIndex++] = alphabet[(index >>> 12) & 63];
			charArray[outIndex++] = alphabet[(index >>> 6) & 63];
			charArray[outIndex++] = alphabet[index & 63];
		}

		if (trail > 0) {
			// Leftover bytes are packed so that three 6-bit slices cover them: the first byte is
			// shifted left 10 and a second one left 2; with one byte left, the last two characters
			// are padding.
			int i1 = (buf[proper] & 0xFF) << 10;
			if (trail == 2)
				i1 |= (buf[size - 1] & 0xFF) << 2;

			charArray[(charArray.length - 4)] = alphabet[(i1 >> 12)];
			charArray[(charArray.length - 3)] = alphabet[((i1 >>> 6) & 63)];
			charArray[(charArray.length - 2)] = ((trail == 2) ? alphabet[(i1 & 63)]
					: 46);
			charArray[(charArray.length - 1)] = '.';
		}

		return new String(charArray);
	}
}
