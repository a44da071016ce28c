/*
 * Unchecked exception for a decoding failure that carries a message and its underlying cause.
 */
package com.ixvano.android.ocsplib.bouncycastle.util.encoders;

public class DecoderException extends IllegalStateException
{
 private static final long serialVersionUID = 1L;

 public DecoderException(String msg, Throwable cause)
 {
   super(msg, cause);
 }
}
