/*
 * Error whose message is the name of the matching public WorkFolder constant, or an empty string
 * when no constant matches.
 */
package jp.co.milarix.backup.dbox;

import com.ixvano.android.sdk.cloudstorageservice.WorkFolder;

public class WorkFolderException extends DBoxClientException {

	public WorkFolderException(int no) {
		super(no);
	}

	public String getMessage() {
		return findConstantName(WorkFolder.class.getFields());
	}

}
