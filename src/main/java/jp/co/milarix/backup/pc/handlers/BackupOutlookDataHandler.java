/*
 * Handles the BackupOutlookData command by asking JsBackupPcProvider for Outlook backup zips and
 * returning them as alternating name-hash and encrypted-file parts. Provider failures are each
 * mapped to a status before any file exists. An overlapping request gets SERVER_BUSY and an
 * unpurchased feature gets UNKNOWN_COMMAND. Backup, charge-condition and database-permit failures
 * all get SERVER_ERROR. The header is not read.
 */
package jp.co.milarix.backup.pc.handlers;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.anaheim_eng.camellia.CamelliaLib;
import jp.co.anaheim_eng.camellia.CamelliaLibException;
import jp.co.milarix.backup.pc.DeviceIdStore;
import jp.co.milarix.backup.pc.DroidCommandHandler;
import jp.co.milarix.backup.pc.SimultaneousRequestException;
import jp.co.milarix.backup.pc.provider.JsBackupPcProvider;
import jp.co.milarix.backup.pc.structs.BackupParam;
import jp.co.milarix.backup.util.FileHashUtil;
import jp.co.milarix.backup.util.HashUtil;
import jp.co.milarix.jhp.core.ChannelBody;
import jp.co.milarix.jhp.core.JHPReadableBody;
import jp.co.milarix.jhp.core.ResponseHeader;
import jp.co.milarix.jhp.core.ResponseSender;
import jp.co.milarix.jhp.core.ResponseStatus;

public class BackupOutlookDataHandler extends DroidCommandHandler<BackupParam> {
	private static final String TAG = "BackupOutlookData";

	public BackupOutlookDataHandler(Context context) {
		super(context);
	}

	@Override
	public String command() {
		// The log tag doubles as the command name, so renaming TAG changes the command this
		// handler answers.
		return TAG;
	}

	@Override
	protected boolean continueRunning() {
		return false;
	}

	@Override
	public Class<BackupParam> getRequestHeaderClass() {
		return BackupParam.class;
	}

	@Override
	protected void doHandle(BackupParam header, JHPReadableBody body, ResponseSender sender) {

		File[] zipFiles;
		try {
			zipFiles = JsBackupPcProvider.outlookBackup(mContext);
		} catch (SimultaneousRequestException e) {
			sender.send(ResponseStatus.SERVER_BUSY);
			return;
		} catch (JsBackupPcProvider.OutlookUnpurchasedException e) {
			sender.send(ResponseStatus.UNKNOWN_COMMAND);
			return;
        } catch (JsBackupPcProvider.OutlookBackupFailedException e) {
			sender.send(ResponseStatus.SERVER_ERROR);
			return;
		} catch (JsBackupPcProvider.GetOutlookChargeConditionFailedException e) {
			sender.send(ResponseStatus.SERVER_ERROR);
			return;
		} catch (JsBackupPcProvider.TryAcquireBackupdataDatabaseFailedException e) {
			// Only this failure is logged before the error status is sent.
			Log.e(TAG, "backupdata database permit was not acquired", e);
			sender.send(ResponseStatus.SERVER_ERROR);
			return;
		}
		if (zipFiles.length == 0) {
			// Thrown outside the try, so no cleanup runs; an empty array leaves nothing to delete.
			throw new RuntimeException("backup failed.");
		}
		File tempDir = null;
		try {
			List<ChannelBody> bodies = new ArrayList<ChannelBody>();

			tempDir = mContext.getDir(
					JsBackupPcProvider.class.getName() + ".temp",
					Context.MODE_PRIVATE);

			// Each file is sent as a "name,hash" part followed by its encrypted content.
			for (File zipFile : zipFiles) {
				String hash = FileHashUtil.getFileHash(zipFile);
				bodies.add(ChannelBody.ofString(zipFile.getName() + "," + hash));

				File encoded = new File(tempDir, zipFile.getName());
				// The encrypted copy keeps the zip's name so the finally block can locate it by
				// name.
				encodeFile(mContext, zipFile.getAbsolutePath(),
						encoded.getAbsolutePath(), "");

				bodies.add(ChannelBody.ofFile(encoded));
			}

			sender.send(new ResponseHeader(ResponseStatus.OK),
					new ChannelBody.MultiPartBody(bodies.toArray(new ChannelBody[bodies.size()])));
		} catch (HashUtil.GetHashFailedException e) {
			// A hash failure yields SERVER_ERROR; a RuntimeException from encodeFile instead
			// propagates after the cleanup.
			sender.send(ResponseStatus.SERVER_ERROR);
		} finally {
			for (File zipFile : zipFiles) {
				zipFile.delete();
			}
			if (tempDir != null) {
				for (File zipFile : zipFiles) {
					new File(tempDir, zipFile.getName()).delete();
				}
				// Removed last because File.delete cannot remove a directory that still holds
				// files.
				tempDir.delete();
			}
		}
	}

	private void encodeFile(Context context, String encodeFile,
			String decodeFile, String encodePass) {
		// Each call builds a new CamelliaLib from 128 and the stored device id; its checked
		// exception is rethrown unchecked.
		try {
			String uuid = DeviceIdStore.load(context);
			CamelliaLib camelliaLib = new CamelliaLib(128, uuid);
			camelliaLib.encryptFile(encodeFile, decodeFile, encodePass);
		} catch (CamelliaLibException e) {
			throw new RuntimeException(e);
		}
	}
}
