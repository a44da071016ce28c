/*
 * A reply header whose status defaults to SERVER_ERROR. The single Long constructor means OK, and
 * bodyLength is replaced when the header is written.
 */
package jp.co.milarix.jhp.core;

public class ResponseHeader extends JhpHeader {
	
	public ResponseStatus status = ResponseStatus.SERVER_ERROR;

	public ResponseHeader(ResponseStatus status, Long bodyLength) {
		super();
		this.status = status;
		this.bodyLength = bodyLength;
	}

	public ResponseHeader(ResponseStatus status) {
		this(status, null);
	}

	public ResponseHeader(Long bodyLength) {
		this(ResponseStatus.OK, bodyLength);
	}

	public ResponseHeader() {
		this(ResponseStatus.SERVER_ERROR, null);
	}
}
