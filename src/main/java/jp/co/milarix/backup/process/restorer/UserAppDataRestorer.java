/*
 * Joins the countable restorer contract with the user application data plugin interface.
 */
package jp.co.milarix.backup.process.restorer;

import jp.co.milarix.backup.plugin.UserAppDataPlugin;

public interface UserAppDataRestorer extends CountableRestorer, UserAppDataPlugin {

}
