/*
 * Stream helpers. copy drains an input into an output through a 4096-byte buffer, readAll gathers
 * a whole stream through copy, and readFully keeps reading until the requested count is filled or
 * the stream ends.
 */
package com.ixvano.android.ocsplib.bouncycastle.util.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Streams
{
 private static int bufferSize = 4096;
 
 public static void copy(InputStream in, OutputStream out)
   throws IOException
 {
   byte[] buffer = new byte[bufferSize];
   for (;;)
   {
     // A negative count marks the end of the stream, and each partial read is written out as
     // received.
     int i = in.read(buffer, 0, buffer.length);
     if (i < 0) {
       break;
     }
     out.write(buffer, 0, i);
   }
 }
 
 public static byte[] readAll(InputStream in)
   throws IOException
 {
   ByteArrayOutputStream out = new ByteArrayOutputStream();
   copy(in, out);
   return out.toByteArray();
 }
 
 public static int readFully(InputStream in, byte[] buffer)
   throws IOException
 {
   return readFully(in, buffer, 0, buffer.length);
 }
 
 // Reads until len bytes are read or the stream ends; returns the number of bytes read.
 public static int readFully(InputStream in, byte[] buffer, int off, int len)
   throws IOException
 {
   int j;
   int i;
   for (int k = 0;; k += j)
   {
     j = len - k;
     i = k;
     if (j <= 0) {
       break;
     }
     // For example, with len 10, a first read of 6 sets k to 6; if the next read returns -1, the
     // method returns 6.
     j = in.read(buffer, off + k, j);
     i = k;
     if (j < 0) {
       break;
     }
   }
   return i;
 }
}
