/*
 * Converts a contact file by streaming it into a vCard 3.0 parser, with this converter as the
 * parser's handler, so parsed entries reach the inherited VCard2BackupDataConverter handling.
 * cancel forwards to the same parser instance.
 */
package jp.co.milarix.backup.process.foma;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.milarix.backup.OperationContext;
import jp.co.milarix.internal.android.pim.vcard.VCardParser_V30;
import jp.co.milarix.internal.android.pim.vcard.exception.VException;
import jp.co.milarix.io.ListenableInputStream;

public class AuVCard2BackupDataConverter extends VCard2BackupDataConverter {
	private final AuVCard2BackupDataConverter self = this;
	private final VCardParser_V30 mParser = new VCardParser_V30();
	
	public AuVCard2BackupDataConverter(OperationContext context,
			String operationId, ConverterCallback callback) {
		super(context, operationId, callback);
	}

	@Override
	public void convert(File source) throws IOException, VException {
		// Reads pass through ListenableInputStream, which is given mCallback and 5 * 1024 = 5120,
		// and are buffered on the outside.
		InputStream in = new BufferedInputStream(
				new ListenableInputStream(
						new FileInputStream(source), 
						mCallback, 
						5 * 1024));
		try {
			mParser.parse(in, self);
		} finally {
			// Runs even when parsing throws VException, so the file stream is closed on both
			// success and failure.
			in.close();
		}
	}

	@Override
	public void cancel() {
		mParser.cancel();
	}

}
