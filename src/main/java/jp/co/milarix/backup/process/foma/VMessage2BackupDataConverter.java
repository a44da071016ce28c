/*
 * Copies each message body that VMessageParser finds into its own .eml file under an import folder
 * chosen by mailbox, and reports progress through the callback. convert passes the file stream to
 * the parser with this object as the interpreter, so vMessage runs once per body during parse.
 * cancel only sets the parser's flag, which stops the parse at the next line.
 */
package jp.co.milarix.backup.process.foma;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.milarix.backup.OperationContext;
import jp.co.milarix.backup.util.StorageHelper;
import jp.co.milarix.internal.android.pim.vcard.exception.VException;
import jp.co.milarix.io.ListenableInputStream;
import jp.co.milarix.util.IOUtil;

/**
 * vMessageファイルをバックアップデータに変換するコンバータクラスです。
 *
 */
public class VMessage2BackupDataConverter implements VMassageInterpreter, V2BackupDataConverter {
	private static final String tag = VMessage2BackupDataConverter.class.getSimpleName();

	protected final OperationContext mContext;
	protected final ConverterCallback mCallback;
	
	protected final VMessageParser mParser = new VMessageParser();
	protected final Integer mSpModeMailVersion;
	
	private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private int mFileSeq;
	

	public VMessage2BackupDataConverter(OperationContext context, String defaultCharset, ConverterCallback callback,
			Integer spModeMailVersion) {
		mContext = context;
		mCallback = callback;
		mSpModeMailVersion = spModeMailVersion;
	}

	@Override
	public void convert(File srcVMessage) throws IOException, VException {
		// The file stream is wrapped with the callback, and it is closed even if parsing throws.
		InputStream in = new ListenableInputStream(new BufferedInputStream(
				new FileInputStream(srcVMessage)), mCallback, 5L * 1024L);
		try {
			mParser.parse(in, this);
		} finally {
			in.close();
		}
	}
	
	@Override
	public void vMessage(VMessageParser.VBodyInputStream in, String mailbox) throws IOException {
		File dir = null;
		// A version of 6550 or higher uses the sp-mode mail directory, and a null or lower version
		// uses external storage.
		if (mSpModeMailVersion != null && mSpModeMailVersion >= 6550) {
			dir = StorageHelper.getSpModeMailDir();
		} else {
			dir = StorageHelper.getExternalDir();
		}
		
		File basedir;
		// Any mailbox other than INBOX or OUTBOX goes to sentbox, including null when no
		// X-IRMC-BOX line came first.
		if (VMessageParser.FOLDER_INBOX.equals(mailbox)) {
			basedir = new File(dir + "/private/docomo/mail/import/inbox");
		} else if (VMessageParser.FOLDER_OUTBOX.equals(mailbox)) {
			basedir = new File(dir + "/private/docomo/mail/import/outbox");
		} else {
			basedir = new File(dir + "/private/docomo/mail/import/sentbox");
		}
		if (!basedir.exists()) {
			basedir.mkdirs();
		}
		File destFile = generateDestination(basedir);

		FileOutputStream out = new FileOutputStream(destFile);
		try {
			// The whole body is copied before isBrokenEntry is checked, because the flag is only
			// set when the input runs out before END:VBODY.
			IOUtil.copy(in, out);
		} finally {
			out.close();
		}
		if (in.isBrokenEntry) {
			// The file of a truncated body is removed and not counted as processed.
			destFile.delete();
		} else {
			mCallback.entryProcessed();
		}
	}
	
	protected File generateDestination(File basedir) {
		// The counter grows on every call and is never reset, so bodies stored in the same second
		// get distinct names such as yyyyMMddHHmmss_1.eml and then _2.eml; a name that already
		// exists recurses to the next number.
		++mFileSeq;
		String datename = mFormat.format(new Date(System.currentTimeMillis()));
		File destFile = new File(basedir, String.format("%s_%d.eml", datename, mFileSeq));
		if (destFile.exists()) {
			destFile = generateDestination(basedir);
		}
		return destFile;
	}
	
	@Override
	public void cancel() {
		mParser.cancel();
	}
}
