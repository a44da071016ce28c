/*
 * Joins the countable extractor contract with the user app data plugin contract, and
 * ExtractorManager sets its package name.
 */
package jp.co.milarix.backup.process.extractor;

import jp.co.milarix.backup.plugin.UserAppDataPlugin;

public interface UserAppDataExtractor extends CountableExtractor, UserAppDataPlugin {

}
