/*
 * Checked exception for errors in online storage, optionally wrapping a cause.
 */
package jp.co.milarix.backup.cloudhistory;

/**
 * オンラインストレージ上でのエラー.
 * 
 */
public class OnlineStorageException extends Exception {
	public OnlineStorageException(){}
	public OnlineStorageException(String message,Throwable th){
		super(message,th);
	}
}
