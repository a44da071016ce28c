/*
 * A checked exception made from a message or an underlying cause; since it extends Exception, each
 * method that throws it must declare it.
 */
package net.talterel.sdk.exception;

/**
 * AdcXMLRequestErrorExcepsion
 */
public class AdcXMLRequestErrorExcepsion extends Exception {

	private static final long serialVersionUID = 1L;

	public AdcXMLRequestErrorExcepsion(String message) {
		super(message);
	}

	public AdcXMLRequestErrorExcepsion(Throwable cause) {
		super(cause);
	}
}
