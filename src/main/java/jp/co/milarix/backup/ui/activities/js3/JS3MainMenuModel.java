package jp.co.milarix.backup.ui.activities.js3;

/**
 * バックアップするメイン画面のモデル。
 */
public class JS3MainMenuModel extends JS3Model {

    /**
     * JS3用のトークンを発行済みかどうかを返す。
     * @return 発行済みの場合はtrue。
     */
    public boolean hasToken() {
        // A null token info means no token has been issued.
        UserTokenInfo result = getUserTokenInfo();
        return result != null;
    }

}
