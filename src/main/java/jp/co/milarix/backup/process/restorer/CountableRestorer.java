/*
 * Declares a restorer that can also report a count for a restore context.
 */
package jp.co.milarix.backup.process.restorer;

import jp.co.milarix.backup.RestoreContext;

public interface CountableRestorer extends Restorer {

	int count(RestoreContext context);
	
}
