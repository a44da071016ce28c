/*
 * NullPointerException subtype with a fixed message stating that the SDK context is null.
 */
package net.talterel.sdk.exception;

/**
 * SDKのContextが未設定のときに発生する例外.
 */
public class AdcContextNullPointerException extends NullPointerException {

	private static final long serialVersionUID = 1L;

	public AdcContextNullPointerException() {
		super("talterel sdk context is null.");
	}
}
