/*
 * Fields that every request and response header carries as JSON.
 */
package jp.co.milarix.jhp.core;

public class JhpHeader {

	public int protocolVersion = 5;
	public Long bodyLength;
	
}
