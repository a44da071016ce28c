/*
 * Same file flow as VCard21Restorer but with VCardParser, plus a handleEntry that only counts
 * entries when the context is null.
 */
package jp.co.milarix.backup.process.contacts;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.milarix.backup.BackupTask;
import jp.co.milarix.internal.android.pim.vcard.VCardParser;
import jp.co.milarix.internal.android.pim.vcard.exception.VException;
import jp.co.milarix.io.ProgressInputStream;

/**
 * vCard形式でのコンタクトの復元処理
 * @see VCardRestorer
 */
public class VCard30Restorer extends VCardRestorer {
	private final VCard30Restorer self = this;
	
	private final VCardParser vcardParser = new VCardParser();
	
	public VCard30Restorer(BackupTask context, String accountType, ProgressCounter.ProgressListener listener) {
		super(context, accountType, listener);
	}
	

	@Override
	public void parseFile(File file) throws IOException, VException {
		// Progress goes to the inherited progress listener while reading, and the stream is closed
		// in finally.
		InputStream in = new BufferedInputStream(new ProgressInputStream(new FileInputStream(file), progress, 5120L));
		try {
			vcardParser.parse(in, this);
		} finally {
			in.close();
		}
	}

	@Override
	public void finish() {
		if (vcardParser != null) {
			vcardParser.close();
		}
	}

	/**
	 * With a null context the entry is not passed to VCardRestorer.handleEntry, but
	 * progress.onComplete is still called, so the count advances for every entry.
	 */
	@Override
	protected void handleEntry(VComponent component) {
		if (context != null) {
			super.handleEntry(component);
		} else {
			progress.onComplete();
		}
	}
}
