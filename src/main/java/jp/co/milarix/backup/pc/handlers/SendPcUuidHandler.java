/*
 * Stores the PC's UUID from the "SendPcUuid" request header under the "pref_pc_uuid" preference
 * and answers OK.
 */
package jp.co.milarix.backup.pc.handlers;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.milarix.backup.pc.DroidCommandHandler;
import jp.co.milarix.backup.pc.structs.PcUuid;
import jp.co.milarix.jhp.core.JHPReadableBody;
import jp.co.milarix.jhp.core.ResponseSender;
import jp.co.milarix.jhp.core.ResponseStatus;
import jp.co.milarix.util.PreferenceUtil;

public class SendPcUuidHandler extends DroidCommandHandler<PcUuid> {

	public SendPcUuidHandler(Context context) {
		super(context);
	}

	@Override
	public String command() {
		return "SendPcUuid";
	}

	@Override
	public Class<PcUuid> getRequestHeaderClass() {
		return PcUuid.class;
	}

	@Override
	protected void doHandle(PcUuid requestHeader, JHPReadableBody request,
			ResponseSender responseWriter) {
		String pcuuid = requestHeader.uuid;
		SharedPreferences pref = PreferenceUtil.getPreferences(mContext);
		// commit writes synchronously, so the value is stored before the OK reply goes out; under
		// the SharedPreferences contract a null uuid removes the key.
		pref.edit().putString("pref_pc_uuid", pcuuid).commit();
		responseWriter.send(ResponseStatus.OK);
	}

	@Override
	protected boolean continueRunning() {
		return false;
	}

}
