/*
 * Splits a Shift_JIS message file into bodies and passes each one to a VMassageInterpreter as a
 * stream. The text of the last X-IRMC-BOX line becomes the mailbox, and each BEGIN:VBODY line
 * starts a body. The body stream reads from the parser's own reader, so it must be consumed inside
 * vMessage, and any lines left unread are scanned again by the outer loop.
 */
package jp.co.milarix.backup.process.foma;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class VMessageParser {
	static final String PROPERTY_VERSION = "VERSION";
	static final String PROPERTY_BEGIN = "BEGIN:VBODY";
	static final String PROPERTY_END = "END:VBODY";
	static final String X_IRMC_BOX = "X-IRMC-BOX";
	
	static final String FOLDER_INBOX = "INBOX";
	static final String FOLDER_OUTBOX = "OUTBOX";
	static final String FOLDER_SENTBOX = "SENTBOX";
	
	private boolean mCanceled;
	
	public abstract class VBodyInputStream extends InputStream {
	    public boolean isBrokenEntry = false;

	    /**
	     * Closing does nothing, so the shared reader stays open for later bodies.
	     */
	    @Override
	    public void close() throws IOException {}
	}
	
	public void parse(InputStream is, VMassageInterpreter vMassageInterpreter) throws IOException {
		if (is == null) {
			throw new NullPointerException("InputStream must not be null.");
		}

		BufferedReader br = new BufferedReader(new InputStreamReader(is, "SHIFT_JIS"));
		String line;
		String vBoxType = null;
		while ((line = br.readLine()) != null) {
			if (mCanceled) {
				break;
			}
			if (line.startsWith(X_IRMC_BOX)) {
				// Skips the name and one separator char, so X-IRMC-BOX:INBOX gives INBOX; the
				// value carries over to later bodies.
				vBoxType = line.substring(X_IRMC_BOX.length() + 1, line.length());
			}
			if (line.equals(PROPERTY_BEGIN)) {
				final BufferedReader br_ = br;
				
				VBodyInputStream inVbody = new VBodyInputStream() {
					byte[] buf;
					int pos;
					String buffer;
					
					{
						// Reads the first body line at once; if the input has already ended, the
						// entry is broken and read returns -1.
						prepareNext();
					}
					
					@Override
					public int read() throws IOException {
						if (isBrokenEntry || buffer.equals(PROPERTY_END + "\r\n")) {
							return -1;
						}
						if (buf.length <= pos) {
							prepareNext();
							// the END line itself is not part of the body
							if (!isBrokenEntry && buffer.equals(PROPERTY_END + "\r\n")) {
								return -1;
							}
						}
						
						return !isBrokenEntry ? buf[pos++] : -1;
					}

					void prepareNext() throws IOException {
						buffer = br_.readLine();

						if (buffer == null) {
							isBrokenEntry = true;
						} else {
							// Every line gets a CRLF ending, whatever ending the file used.
							buffer = buffer + "\r\n";
							buf = buffer.getBytes("SHIFT-JIS");
							pos = 0;
						}
					};
				};
				vMassageInterpreter.vMessage(inVbody, vBoxType);
			}
		}
	}
	
	public void cancel() {
		mCanceled = true;	
	}
}
