/*
 * A checked exception holding either a message or the cause it wraps; as a subclass of Exception
 * it has to be caught or declared by every method that throws it.
 */
package net.talterel.sdk.exception;

/**
 * AdcXMLRequestTimeoutExcepsion
 */
public class AdcXMLRequestTimeoutExcepsion extends Exception {

	private static final long serialVersionUID = 1L;

	public AdcXMLRequestTimeoutExcepsion(String message) {
		super(message);
	}

	public AdcXMLRequestTimeoutExcepsion(Throwable cause) {
		super(cause);
	}
}
