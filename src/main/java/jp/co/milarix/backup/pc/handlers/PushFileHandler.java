/*
 * Receives one uploaded file of a numbered batch and stores it at the requested path, creating
 * parent directories as needed. When the path already exists, the request's conflictAction chooses
 * among skipping, overwriting, renaming the existing file, or writing under a unique new name.
 * During the write a transferring notification is shown. It is removed after a one-second delay
 * when more files follow, or at once after the last file. Each stored file then gets its own
 * notification that opens it in a media viewer. The encrypted reply reports whether a conflict
 * occurred and where the data ended up.
 */
package jp.co.milarix.backup.pc.handlers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.concurrent.TimeUnit;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.pc.DroidCommandHandler;
import jp.co.milarix.backup.pc.structs.PushFileParam;
import jp.co.milarix.backup.pc.structs.PushFileResult;
import jp.co.milarix.backup.ui.activities.MediaViewerLauncherActivity;
import jp.co.milarix.backup.util.FileUtils;
import jp.co.milarix.common.IoUtils;
import jp.co.milarix.common.FileStateUtil;
import jp.co.milarix.jhp.core.ChannelBody;
import jp.co.milarix.jhp.core.JHPException;
import jp.co.milarix.jhp.core.JHPReadableBody;
import jp.co.milarix.jhp.core.ResponseHeader;
import jp.co.milarix.jhp.core.ResponseSender;
import jp.co.milarix.jhp.core.ResponseStatus;

public class PushFileHandler extends DroidCommandHandler<PushFileParam> {

    /**
     * Fixed id shared by all transferring notifications, so each new file replaces the previous
     * one instead of stacking.
     */
    private static final int NOTIFICATION_TRANSFERRING_ID = 6;

    private final NotificationManager mNotificationManager;
    private boolean continueRunning = false;
    /**
     * Removal of the transferring notification; doHandle either schedules it with a delay or runs
     * it at once, depending on the batch position.
     */
    private final SingleTaskDelayedExecutor mNotificationReverter
            = new SingleTaskDelayedExecutor() {
        @Override
        public void execute() {
            removeTransferringNotification();
        }
    };

    public PushFileHandler(Context context) {
        super(context);
        mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected void doHandle(PushFileParam requestHeader,
            JHPReadableBody requestBody, ResponseSender responseSender) throws JHPException {

        File f = new File(requestHeader.path);
        File d = f.getParentFile();
        // Parent directories are created before any conflict handling, even when the upload ends
        // up being skipped.
        if (!d.exists() && !d.mkdirs()) {
            throw new JHPException("cannot create directories.");
        }

        PushFileResult result = new PushFileResult();
        // conflicted reflects the state before any rename, so it stays true even when the data is
        // then written under a new name.
        result.conflicted = f.exists();
        if (result.conflicted) {
            if ("none".equals(requestHeader.conflictAction)) {
                // "none" leaves f null: the body is not written, storedPath stays unset, and the
                // reply still carries OK with conflicted true.
                f = null;
            } else if ("overwrite".equals(requestHeader.conflictAction)) {
                // そのまま
            } else if ("rename_original".equals(requestHeader.conflictAction)) {
                // Moves the existing file aside to a free name and records the state change for
                // that moved file; the upload then takes over the original path.
                File newPath = IoUtils.uniqueFile(f);
                if (!f.renameTo(newPath)) {
                    throw new JHPException(
                            "cannot rename - %s", f.getAbsolutePath());
                }
                FileStateUtil.updateFileState(mContext, newPath, false);
            } else if ("rename_new".equals(requestHeader.conflictAction)) {
                // Keeps the existing file and redirects the upload to a free name derived from the
                // requested one.
                f = IoUtils.uniqueFile(f);
            } else {
                throw new JHPException(
                        "unknown conflict-action : %s", requestHeader.conflictAction);
            }
        }
        // Only reached with a target path; the notification and file-state updates happen only
        // when data is actually written.
        if (f != null) {
            mNotificationReverter.cancel();
            notifyTransferring(requestHeader, f);
            try {
                requestBody.writeToFile(f);
            } finally {
                // Runs even if the write throws. With total 4, ordinals 1 to 3 keep the handler
                // running and delay the notification removal, while ordinal 4 stops it and removes
                // the notification immediately.
                if (requestHeader.ordinal < requestHeader.total) {
                    continueRunning = true;
                    mNotificationReverter.schedule(1, TimeUnit.SECONDS);
                } else {
                    continueRunning = false;
                    mNotificationReverter.execute();
                }
            }

            // Runs only after a successful write, because an exception from writeToFile skips
            // straight out of doHandle.
            FileStateUtil.updateFileState(mContext, f, false);
            notifyTransferred(f);
            result.storedPath = f.getAbsolutePath();
        }
        responseSender.send(new ResponseHeader(ResponseStatus.OK),
                ChannelBody.ofEncrypted(result, mContext));
    }

    /**
     * The message is formatted with the file name, then total, then ordinal. The title appears
     * only for the first file of a batch (ordinal 1 or lower).
     */
    private void notifyTransferring(PushFileParam requestHeader, File f) {
        String title = mContext.getString(R.string.title_pc_server_running_transfer);
        String message = mContext.getString(R.string.message_pc_server_running_transfer,
                f.getName(), requestHeader.total, requestHeader.ordinal);

        Intent n = new Intent();

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, n, 0);

        Notification notification =
                new NotificationCompat.Builder(mContext, "channel_id_default").setSmallIcon(R.drawable.ic_stat_icon)
                        .setTicker(null)
                        .setContentTitle(requestHeader.ordinal > 1 ? null : title)
                        .setContentText(message)
                        .setOngoing(false)
                        .setAutoCancel(true)
                        .setWhen(0L)
                        .setContentIntent(pendingIntent)
                        .build();
        mNotificationManager.notify(NOTIFICATION_TRANSFERRING_ID, notification);
    }

    private void removeTransferringNotification() {
        mNotificationManager.cancel(NOTIFICATION_TRANSFERRING_ID);
    }

    private void notifyTransferred(File f) {
        Intent notificationIntent = new Intent(mContext,
                MediaViewerLauncherActivity.class);

        Uri contentUri;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(mContext,
                    "jp.co.milarix.backup.fileprovider",
                    f);
        } else {
            contentUri = Uri.fromFile(f);
        }
        // The MIME type comes from the extension of the URI string, so a name without a dot gives
        // an empty extension to the lookup.
        notificationIntent.setDataAndType(contentUri,
                FileUtils.getMimeTypeFromExtension(getFileExtensionFromUrl(contentUri.toString())));

        PendingIntent intent = PendingIntent.getActivity(mContext,
                0, notificationIntent, 0);

        Notification n = new NotificationCompat.Builder(mContext, "channel_id_default")
                .setSmallIcon(R.drawable.ic_stat_icon)
                .setTicker(null)
                .setContentTitle(f.getName())
                .setContentText(mContext.getString(R.string.message_pc_server_transferred))
                .setContentIntent(intent)
                .setOngoing(false)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .build();
        // The notification tag is the stored file's absolute path, so each stored file gets its
        // own entry, and a repeated upload to the same path replaces the earlier one.
        mNotificationManager.notify(f.getAbsolutePath(), 10000000, n);
    }

    @Override
    public Class<PushFileParam> getRequestHeaderClass() {
        return PushFileParam.class;
    }

    @Override
    protected boolean continueRunning() {
        return continueRunning;
    }

    private static String getFileExtensionFromUrl(String url) {
        if (url != null && url.length() > 0) {
            int query = url.lastIndexOf('?');
            if (query > 0) {
                url = url.substring(0, query);
            }
            int filenamePos = url.lastIndexOf('/');
            String filename =
                    0 <= filenamePos ? url.substring(filenamePos + 1) : url;
            if (filename.length() > 0) {
                int dotPos = filename.lastIndexOf('.');
                if (0 <= dotPos) {
                    return filename.substring(dotPos + 1);
                }
            }
        }
        return "";
    }

    @Override
    public String command() {
        return "PushFile";
    }

}
