/*
 * Wraps an Apache HttpEntity so that reading its body raises only NetworkIOException for I/O
 * failures or UnexpectedException for state errors.
 */
package jp.co.milarix.backup.api;

import java.io.IOException;
import java.io.InputStream;

import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;

import org.apache.http.HttpEntity;

public class ResponseHttpEntity {
	
	private final HttpEntity entity;
	
	private ResponseHttpEntity(HttpEntity entity) {
		this.entity = entity;
	}
	
	public InputStream getContent() throws NetworkIOException, UnexpectedException {
		try {
			return entity.getContent();
		} catch (IOException e) {
			throw new NetworkIOException(e);
		} catch (IllegalStateException e) {
			// HttpEntity throws IllegalStateException when content is asked for on a
			// non-repeatable entity whose stream was already used up.
			throw UnexpectedException.wrapStateError(e);
		}
	}
	
	public static ResponseHttpEntity wrap(HttpEntity entity) {
		return new ResponseHttpEntity(entity);
	}
	
}
