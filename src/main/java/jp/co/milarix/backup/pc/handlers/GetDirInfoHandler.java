/*
 * Handles the GetDirInfo command by describing the requested path, sent as an encrypted body: its
 * absolute form, whether it exists, and whether it is writable.
 */
package jp.co.milarix.backup.pc.handlers;

import android.content.Context;

import java.io.File;

import jp.co.milarix.backup.pc.DroidCommandHandler;
import jp.co.milarix.backup.pc.structs.DirectoryMetadata;
import jp.co.milarix.backup.pc.structs.PathParam;
import jp.co.milarix.jhp.core.ChannelBody;
import jp.co.milarix.jhp.core.JHPReadableBody;
import jp.co.milarix.jhp.core.ResponseHeader;
import jp.co.milarix.jhp.core.ResponseSender;
import jp.co.milarix.jhp.core.ResponseStatus;

public class GetDirInfoHandler extends DroidCommandHandler<PathParam> {

    public GetDirInfoHandler(Context context) {
        super(context);
	}

	@Override
    public String command() {
        return "GetDirInfo";
	}

    @Override
    protected boolean continueRunning() {
        return false;
	}

	@Override
    public Class<PathParam> getRequestHeaderClass() {
        return PathParam.class;
    }

    @Override
    protected void doHandle(PathParam header, JHPReadableBody body, ResponseSender sender) {
        File dir = new File(header.path);
        // Only a path that exists and is not a directory is refused; a missing path is reported
        // with exists false.
        if (dir.exists() && !dir.isDirectory()) {
            sender.send(ResponseStatus.NOT_FOUND);
            return;
        }

        DirectoryMetadata metadata = new DirectoryMetadata();
        // A relative path is resolved against the process's working directory.
        metadata.path = dir.getAbsolutePath();
        metadata.exists = dir.exists();
        if (metadata.exists) {
            metadata.writable = dir.canWrite();
        } else {
            // A missing directory counts as writable if it could be created in its parent.
            metadata.writable = false;
            File parent = dir.getParentFile();
            // For /sdcard/new with an existing writable /sdcard, writable becomes true; a path
            // with no parent stays false.
            if (parent != null && parent.exists()) {
                metadata.writable = parent.canWrite();
            }
        }
        // Unlike GetDeviceInfo, the body is encrypted using the context.
        sender.send(new ResponseHeader(ResponseStatus.OK), ChannelBody.ofEncrypted(metadata, mContext));
    }
}
