/*
 * Converts a contact file by streaming it into a vCard 2.1 parser, with this converter as the
 * parser's handler. entryInterpreted passes each parsed entry to the inherited handling only when
 * mContext is non-null. A converter built without a context therefore still walks the whole file
 * and advances progress through mCallback.
 */
package jp.co.milarix.backup.process.foma;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.milarix.backup.OperationContext;
import jp.co.milarix.internal.android.pim.vcard.VCardParser_V21;
import jp.co.milarix.internal.android.pim.vcard.exception.VException;
import jp.co.milarix.io.ListenableInputStream;

public class SoftbankVCard2BackupDataConverter extends VCard2BackupDataConverter {
	private final SoftbankVCard2BackupDataConverter self = this;
	private final VCardParser_V21 mParser = new VCardParser_V21();
	
	public SoftbankVCard2BackupDataConverter(OperationContext context,
			String operationId, ConverterCallback callback) {
		super(context, operationId, callback);
	}

	@Override
	public void convert(File source) throws IOException, VException {
		// Reads pass through ListenableInputStream, which is given mCallback and 5 * 1024 = 5120,
		// and are buffered outside. The stream is closed in finally, even when the parser throws.
		InputStream in = new BufferedInputStream(
				new ListenableInputStream(
						new FileInputStream(source), 
						mCallback, 
						5 * 1024));
		try {
			mParser.parse(in, self);
		} finally {
			in.close();
		}
	}

	@Override
	public void cancel() {
		// mParser is final and set by its field initializer, so it is null only if cancel runs
		// from the superclass constructor, before field initializers have run.
		if (mParser != null) {
			mParser.cancel();
		}
	}

	@Override
	protected void entryInterpreted(VEntry entry) {
		if (mContext != null) {
			super.entryInterpreted(entry);
		} else {
			// Without a context, only report progress.
			mCallback.entryProcessed();
		}
	}

}
