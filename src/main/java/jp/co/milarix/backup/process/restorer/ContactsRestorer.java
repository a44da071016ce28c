package jp.co.milarix.backup.process.restorer;


import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.dto.RestorePatternListDto;

/**
 * 連絡先を復元するためのインターフェース
 */
public interface ContactsRestorer extends CountingRestorer {
	
	/**
	 * @see CountingRestorer#restore(RestoreContext)
	 */
	@Override
	public void restore(final RestoreContext task);
	
	/**
	 * 連絡先アカウントの解決方法を変更する
	 * @param resolver
	 */
	public void setAccountResolver(final AccountResolver resolver);
	
	
	/**
	 * アカウント解決時に使用するインターフェース
	 */
	public static interface AccountResolver {
		
		/**
		 * 連絡先アカウントを解決する
		 * @param task 実行中のタスク
		 * @param account バックアップに記録されていたアカウント情報
		 * @return 解決された情報を持つオブジェクト
		 */
		public com.google.android.accounts.Account resolveAccount(final RestoreContext task, final com.google.android.accounts.Account account);
	}
	
	/**
	 * リストア対象柄除外最新情報を保持する
	 */
	void setRestorePatternList(RestorePatternListDto restorePatternListDto);
}
