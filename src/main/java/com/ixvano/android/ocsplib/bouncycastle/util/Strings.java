/*
 * Turns a byte array into a string by mapping each byte to the char with the same unsigned value,
 * for example byte 0xFF to U+00FF.
 */
package com.ixvano.android.ocsplib.bouncycastle.util;

/**
 * 文字列ユーティリティ
 */
public final class Strings
{
 private Strings()
 {
 }

 /**
  * 8ビット文字のバイト列を文字列にします。
  */
 public static String fromByteArray(byte[] bytes)
 {
   char[] chars = new char[bytes.length];
   for (int i = 0; i != chars.length; i++)
   {
     chars[i] = (char)(bytes[i] & 0xff);
   }
   return new String(chars);
 }
}
