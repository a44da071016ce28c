/*
 * Unchecked exception for an encoding failure that carries a message and its underlying cause.
 */
package com.ixvano.android.ocsplib.bouncycastle.util.encoders;

public class EncoderException extends IllegalStateException
{
 private static final long serialVersionUID = 1L;

 public EncoderException(String msg, Throwable cause)
 {
   super(msg, cause);
 }
}
