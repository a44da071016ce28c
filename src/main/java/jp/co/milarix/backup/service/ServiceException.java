package jp.co.milarix.backup.service;

/**
 * A backup or restore service could not take this request (the main menu shows that a backup
 * is already running).
 */
public class ServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
