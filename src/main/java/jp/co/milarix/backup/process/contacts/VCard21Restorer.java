/*
 * Restores contacts from a file using a VCardParser21, with this restorer passed to it as the
 * handler.
 */
package jp.co.milarix.backup.process.contacts;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.milarix.backup.BackupTask;
import jp.co.milarix.internal.android.pim.vcard.VCardParser21;
import jp.co.milarix.internal.android.pim.vcard.exception.VException;
import jp.co.milarix.io.ProgressInputStream;

/**
 * vCard形式でのコンタクトの復元処理
 * @see VCardRestorer
 */
public class VCard21Restorer extends VCardRestorer {
	private final VCard21Restorer self = this;
	
	private final VCardParser21 vcardParser = new VCardParser21();
	
	public VCard21Restorer(BackupTask context, String accountType, ProgressCounter.ProgressListener listener) {
		super(context, accountType, listener);
	}
	

	@Override
	public void parseFile(File file) throws IOException, VException {
		// Input passes through ProgressInputStream so the inherited progress listener sees the
		// bytes read; the stream is closed even if parsing fails.
		InputStream in = new BufferedInputStream(new ProgressInputStream(new FileInputStream(file), progress, 5120L));
		try {
			vcardParser.parse(in, this);
		} finally {
			in.close();
		}
	}

	@Override
	public void finish() {
		// One parser instance serves every parseFile call, so closing it belongs after the last
		// file.
		vcardParser.close();
	}
}
