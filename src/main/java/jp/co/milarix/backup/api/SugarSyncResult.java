package jp.co.milarix.backup.api;

/**
 * The outcome of a SugarSync request: status 0 when it succeeded, else the HTTP status (or -1
 * when the service could not be reached), and the Location the service answered with.
 */
public class SugarSyncResult {
	public int status;
	public String location;
}
