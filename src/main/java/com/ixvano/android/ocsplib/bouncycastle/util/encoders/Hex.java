/*
 * Static hex helpers that run one shared HexEncoder into a fresh in-memory buffer. They return the
 * buffered bytes or their string form, and rethrow any failure as an unchecked exception that
 * keeps the cause.
 */
package com.ixvano.android.ocsplib.bouncycastle.util.encoders;

import com.ixvano.android.ocsplib.bouncycastle.util.Strings;

import java.io.ByteArrayOutputStream;

public class Hex
{
 private static final Encoder encoder = new HexEncoder();
 
 public static byte[] decode(String data)
 {
   ByteArrayOutputStream out = new ByteArrayOutputStream();
   try
   {
     // Passes the string to the encoder's String overload and collects whatever it writes into the
     // buffer.
     encoder.encode(data, out);
     return out.toByteArray();
   }
   catch (Exception e)
   {
     throw new DecoderException("exception decoding Hex string: " + e.getMessage(), e);
   }
 }
 
 public static String encode(byte[] data)
 {
   // Covers the whole array; a null array throws NullPointerException when data.length is read.
   return encode(data, 0, data.length);
 }
 
 public static String encode(byte[] data, int off, int length)
 {
   // Turns the encoded bytes into a String through Strings.fromByteArray.
   return Strings.fromByteArray(encodeBytes(data, off, length));
 }
 
 public static byte[] encodeBytes(byte[] data)
 {
   return encodeBytes(data, 0, data.length);
 }
 
 public static byte[] encodeBytes(byte[] data, int off, int length)
 {
   ByteArrayOutputStream out = new ByteArrayOutputStream();
   try
   {
     encoder.encode(data, off, length, out);
     return out.toByteArray();
   }
   catch (Exception e)
   {
     throw new EncoderException("exception encoding Hex string: " + e.getMessage(), e);
   }
 }
}
