/*
 * Declares how to write encoded output to a stream, from either a byte range or a string.
 */
package com.ixvano.android.ocsplib.bouncycastle.util.encoders;

import java.io.IOException;
import java.io.OutputStream;

public abstract interface Encoder
{
 public abstract int encode(byte[] data, int off, int length, OutputStream out)
   throws IOException;
 
 public abstract int encode(String data, OutputStream out)
   throws IOException;
}
