package jp.co.milarix.backup.pc.handlers;

import android.content.Context;

import jp.co.milarix.backup.pc.DroidCommandHandler;
import jp.co.milarix.backup.pc.structs.AndroidUuid;
import jp.co.milarix.backup.pc.structs.BaseRequestHeader;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.jhp.core.ChannelBody;
import jp.co.milarix.jhp.core.JHPReadableBody;
import jp.co.milarix.jhp.core.ResponseHeader;
import jp.co.milarix.jhp.core.ResponseSender;
import jp.co.milarix.jhp.core.ResponseStatus;

/**
 * Answers the "GetAndroidUuid" command with this device's UUID from BackupUtils. The request
 * header carries nothing beyond the base fields.
 */
public class GetAndroidUuidHandler extends DroidCommandHandler<BaseRequestHeader> {

	public GetAndroidUuidHandler(Context context) {
		super(context);
	}

	@Override
	public String command() {
		return "GetAndroidUuid";
	}

	@Override
	public Class<BaseRequestHeader> getRequestHeaderClass() {
		return BaseRequestHeader.class;
	}

	@Override
	protected void doHandle(BaseRequestHeader requestHeader,
			JHPReadableBody request, ResponseSender responseWriter) {
		// The status is always OK, whatever getOrCreateUuid returns; the body is the serialized
		// AndroidUuid.
		AndroidUuid androidUuid = new AndroidUuid();
		androidUuid.uuid = BackupUtils.getOrCreateUuid(mContext);
		responseWriter.send(new ResponseHeader(ResponseStatus.OK),
				ChannelBody.ofEncrypted(androidUuid, mContext));
	}

	@Override
	protected boolean continueRunning() {
		return false;
	}

}
