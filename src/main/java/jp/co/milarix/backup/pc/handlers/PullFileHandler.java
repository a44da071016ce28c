/*
 * Streams one requested file to the client as part of a numbered batch, replying NOT_FOUND when
 * the path is not a readable regular file. While sending, it updates the server's ongoing
 * notification with the file name. Afterwards it either schedules that notification to be reverted
 * after a one-second delay, when more files follow, or reverts it at once after the last file. The
 * continueRunning flag it reports tracks whether the batch is still in progress.
 */
package jp.co.milarix.backup.pc.handlers;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.pc.DroidCommandHandler;
import jp.co.milarix.backup.pc.JsBackupPcServer;
import jp.co.milarix.backup.pc.structs.FileMetadata;
import jp.co.milarix.backup.pc.structs.PullFileParam;
import jp.co.milarix.backup.pc.structs.PullFileResult;
import jp.co.milarix.jhp.core.ChannelBody;
import jp.co.milarix.jhp.core.JHPReadableBody;
import jp.co.milarix.jhp.core.ResponseSender;
import jp.co.milarix.jhp.core.ResponseStatus;

public class PullFileHandler extends DroidCommandHandler<PullFileParam> {

    /**
     * True between files of an unfinished batch, false after the last file or before any request.
     */
    private boolean continueRunning = false;
    private final SingleTaskDelayedExecutor mNotificationReverter
            = new SingleTaskDelayedExecutor() {
        @Override
        public void execute() {
            JsBackupPcServer.revertNotification(mContext);
        }
    };

    public PullFileHandler(Context context) {
        super(context);
    }

    @Override
    protected void doHandle(PullFileParam requestHeader,
            JHPReadableBody requestBody, ResponseSender responseSender) {

        File f = new File(requestHeader.path);
        if (!f.isFile() || !f.exists() || !f.canRead()) {
            responseSender.send(ResponseStatus.NOT_FOUND);
            return;
        }

        PullFileResult result = new PullFileResult();
        result.status = ResponseStatus.OK;
        // The response header carries the file's metadata alongside an OK status, and the body is
        // the raw file.
        result.metadata = new FileMetadata(f);

        // Cancels a revert scheduled by the previous file, so that a pending revert does not fire
        // while this transfer is under way.
        mNotificationReverter.cancel();
        String title = mContext.getString(R.string.title_pc_server_running_transfer);
        String message = f.getName();
        // Only the first file of a batch (ordinal 1 or lower) passes a title in the first
        // argument; later files pass null there.
        JsBackupPcServer.updateNotification(mContext,
                requestHeader.ordinal > 1 ? null : title,
                title, message);

        try {
            responseSender.send(result, ChannelBody.ofFile(f));
        } finally {
            // Runs even if sending throws. With total 3, ordinals 1 and 2 schedule the delayed
            // revert and keep running, while ordinal 3 reverts immediately and stops.
            if (requestHeader.ordinal < requestHeader.total) {
                continueRunning = true;
                mNotificationReverter.schedule(1, TimeUnit.SECONDS);
            } else {
                continueRunning = false;
                mNotificationReverter.execute();
            }
        }
    }

    @Override
    public Class<PullFileParam> getRequestHeaderClass() {
        return PullFileParam.class;
    }

    @Override
    protected boolean continueRunning() {
        return continueRunning;
    }

    @Override
    public String command() {
        return "PullFile";
    }

}
