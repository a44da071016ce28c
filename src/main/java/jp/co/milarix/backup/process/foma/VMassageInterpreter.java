/*
 * Receives each parsed message body as a stream, with its mailbox.
 */
package jp.co.milarix.backup.process.foma;

import java.io.IOException;

public interface VMassageInterpreter {

	public void vMessage(VMessageParser.VBodyInputStream in, String mailbox) throws IOException;
}
