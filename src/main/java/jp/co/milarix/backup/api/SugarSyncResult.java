package jp.co.milarix.backup.api;

/**
 * The outcome of a SugarSync request made by {@link SugarSyncApi}.
 */
public class SugarSyncResult {
	/** 0 when the request succeeded; otherwise the HTTP status, or -1 when it was cancelled or could not be made. */
	public int status;
}
