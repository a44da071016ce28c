/*
 * Handles the CancelBackup command by asking JsBackupPcProvider to cancel the backup, then
 * replying OK with no body.
 */
package jp.co.milarix.backup.pc.handlers;

import android.content.Context;
import android.os.RemoteException;

import jp.co.milarix.backup.pc.DroidCommandHandler;
import jp.co.milarix.backup.pc.provider.JsBackupPcProvider;
import jp.co.milarix.backup.pc.structs.BaseRequestHeader;
import jp.co.milarix.jhp.core.JHPReadableBody;
import jp.co.milarix.jhp.core.ResponseSender;
import jp.co.milarix.jhp.core.ResponseStatus;

public class CancelBackupHandler extends DroidCommandHandler<BaseRequestHeader> {

	public CancelBackupHandler(Context context) {
		super(context);
	}

	@Override
	public String command() {
		return "CancelBackup";
	}

	@Override
	protected boolean continueRunning() {
		return false;
	}

	@Override
	public Class<BaseRequestHeader> getRequestHeaderClass() {
		return BaseRequestHeader.class;
	}

	@Override
	protected void doHandle(BaseRequestHeader header, JHPReadableBody body,
			ResponseSender sender) {
		try {
			JsBackupPcProvider.cancelBackup(mContext);
		} catch (RemoteException e) {
			// A RemoteException is rethrown unchecked, so no OK is sent when the cancel call
			// fails.
			throw new RuntimeException(e);
		}
		// The reply carries only a status; nothing from the request header is used.
		sender.send(ResponseStatus.OK);
	}
}
