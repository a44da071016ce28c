/*
 * Converts between bytes and hex text. The byte-array form writes two hex digits per byte from a
 * lowercase table, high nibble first. The string form parses pairs of digits back into bytes and
 * skips whitespace.
 */
package com.ixvano.android.ocsplib.bouncycastle.util.encoders;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 16進エンコーダ
 * <p>encode(byte[],...) はバイト列を16進文字に、encode(String,...) は16進文字列をバイト列にします。</p>
 */
public class HexEncoder implements Encoder
{
 private static final byte[] encodingTable =
 {
   (byte)'0', (byte)'1', (byte)'2', (byte)'3', (byte)'4', (byte)'5', (byte)'6', (byte)'7',
   (byte)'8', (byte)'9', (byte)'a', (byte)'b', (byte)'c', (byte)'d', (byte)'e', (byte)'f'
 };

 public int encode(byte[] data, int off, int length, OutputStream out)
   throws IOException
 {
   for (int i = off; i < off + length; i++)
   {
     // Masking gives 0 to 255, so byte -61 (0xC3) writes 'c' then '3'. The method returns the
     // number of chars written, twice the length.
     int v = data[i] & 0xff;
     out.write(encodingTable[v >>> 4]);
     out.write(encodingTable[v & 0xf]);
   }
   return length * 2;
 }

 public int encode(String data, OutputStream out)
   throws IOException
 {
   int length = 0;
   int end = data.length();
   while (end > 0 && Character.isWhitespace(data.charAt(end - 1)))
   {
     end--;
   }
   int i = 0;
   while (i < end)
   {
     while (i < end && Character.isWhitespace(data.charAt(i)))
     {
       i++;
     }
     // Trailing whitespace was trimmed first, so this fires only when a digit has no partner. For
     // example, "3c 4" throws at the lone 4, while "3 c" is read as 0x3C.
     if (i + 1 >= end)
     {
       throw new IOException("invalid characters encountered in Hex string");
     }
     int b1 = Character.digit(data.charAt(i++), 16);
     while (i < end && Character.isWhitespace(data.charAt(i)))
     {
       i++;
     }
     int b2 = i < end ? Character.digit(data.charAt(i++), 16) : -1;
     if (b1 < 0 || b2 < 0)
     {
       throw new IOException("invalid characters encountered in Hex string");
     }
     out.write((b1 << 4) | b2);
     length++;
   }
   return length;
 }
}
