/*
 * Checked exception carrying the IabResult of a failed billing step. Its message is the result's
 * message, and getResult hands the response code back to the caller.
 */
package jp.co.milarix.backup.billing;

/**
 * アプリ内課金の処理に失敗したことを表す例外。処理結果を保持します。
 */
public class IabException extends Exception {

	private static final long serialVersionUID = 1L;

	private final IabResult result;

	public IabException(IabResult result) {
		super(result.getMessage());
		this.result = result;
	}

	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}

	public IabResult getResult() {
		return result;
	}
}
