/*
 * Receives one file of a restore batch from the PC client and stores it under a device storage
 * root. doHandle maps the client's storage ids to paths and resolves the destination. It rejects
 * destinations outside every storage root, applies the requested conflict action, and writes the
 * body to a temp file. The temp file is copied to the destination only when the duplicate check
 * finds no match, and the reply is an encrypted PushFileResult. While each file transfers, the
 * notification bar shows it. A SingleTaskDelayedExecutor reverts the notification one second after
 * a non-final file, or at once after the last. The same ordinal/total test sets the flag that
 * continueRunning() reports.
 */
package jp.co.milarix.backup.pc.handlers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.pc.DroidCommandHandler;
import jp.co.milarix.backup.pc.JsBackupPcServer;
import jp.co.milarix.backup.pc.structs.PushFileResult;
import jp.co.milarix.backup.pc.structs.RestoreFileParam;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.DuplicateCheckUtil;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.common.FileStateUtil;
import jp.co.milarix.common.IoUtils;
import jp.co.milarix.jhp.core.ChannelBody;
import jp.co.milarix.jhp.core.JHPException;
import jp.co.milarix.jhp.core.JHPReadableBody;
import jp.co.milarix.jhp.core.JhpProtocol;
import jp.co.milarix.jhp.core.ResponseHeader;
import jp.co.milarix.jhp.core.ResponseSender;
import jp.co.milarix.jhp.core.ResponseStatus;

/**
 * リストアファイル転送コマンドハンドラ
 *
 */
public class RestoreFileHandler extends DroidCommandHandler<RestoreFileParam> {

    /**
     * ログのタグ名
     */
    private static final String TAG = "RestoreFileHandler";

    /**
     * 通知バーを元に戻すための遅延タスク。
     * 最後のファイルなら即時、それ以外は1秒後に実行する
     */
    private final SingleTaskDelayedExecutor mNotificationReverter = new SingleTaskDelayedExecutor() {
        // Runs on the executor's pool thread after a scheduled delay, or directly on the request
        // thread when the last file finishes.
        @Override
        public void execute() {
            // 通知を戻す
            JsBackupPcServer.revertNotification(mContext);
        }
    };

    /**
     * {@link #continueRunning()}の戻り値。
     * <br>
     * 最後のファイルでない間は{@code true}、最後のファイルを処理したら{@code false}
     */
    private boolean continueRunning = false;


    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public RestoreFileHandler(Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doHandle(
            RestoreFileParam requestHeader, JHPReadableBody requestBody, ResponseSender responseSender)
            throws IOException {
        // ストレージマッピング情報
        SortedMap<Integer, String> storageMaps = new TreeMap<Integer, String>();
        // With no storages string the map stays empty and resolution relies on the request path
        // and the device roots alone.
        if (!TextUtils.isEmpty(requestHeader.storages)) {
            // The TypeToken makes Gson parse the JSON object keys into Integer ids, so the TreeMap
            // orders them by number.
            storageMaps.putAll(JhpProtocol.<Map<Integer, String>>fromJson(
                    requestHeader.storages, new TypeToken<Map<Integer, String>>() {}.getType()));
        }

        // ストレージのルート
        SortedMap<Integer, String> storageRoots = StorageUtil.getStorageRoots();
        // 格納先パス
        File destPath = BackupUtils.resolveRestorePath(storageMaps, requestHeader.path, storageRoots);
        // 格納先が無いか読み込み専用
        if (destPath == null || !isUnderStorageRoot(destPath, storageRoots)
                || (destPath.exists() && !destPath.canWrite())) {
            // NOT_FOUND covers three cases: the path could not be resolved, it canonicalizes
            // outside every storage root, or it exists but cannot be written.
            responseSender.send(ResponseStatus.NOT_FOUND);
            return;
        }

        // 格納結果
        PushFileResult pushFileResult = new PushFileResult();
        // Set before any conflict action runs, so the client still sees true after an overwrite or
        // rename.
        pushFileResult.conflicted = destPath.exists();

        // ファイルが存在する場合(競合が起きた場合)
        if (pushFileResult.conflicted) {
            // Constants are compared from the literal side, so a null conflictAction reaches the
            // final else and throws. With "none", destPath becomes null and the reply is OK with
            // no storedPath.
            if ("none".equals(requestHeader.conflictAction)) {
                // 何もしない

                destPath = null;
            } else if ("overwrite".equals(requestHeader.conflictAction)) {
                // 上書きする
            } else if ("rename_original".equals(requestHeader.conflictAction)) {
                // 既存のファイルを名前変更する
                File renamed = IoUtils.uniqueFile(destPath);

                // The original is moved aside before anything is written, so a failed rename
                // aborts with the existing file untouched.
                if (!destPath.renameTo(renamed)) {
                    throw new JHPException("cannot rename - %s", destPath.getAbsolutePath());
                }

                // The renamed original is reported as changed so it shows up under its new name.
                FileStateUtil.notifyFileChanged(mContext, renamed, false);
            } else if ("rename_new".equals(requestHeader.conflictAction)) {
                // 新規ファイルの方をリネームする

                // 新しいファイルの名前
                destPath = IoUtils.uniqueFile(destPath);
            } else {
                // Thrown before the request body is read.
                throw new JHPException("unknown conflict-action : %s", requestHeader.conflictAction);
            }
        }

        // 格納先が決まっている場合
        if (destPath != null) {
            // The mkdirs result is not checked; if the parents cannot be created, opening the
            // output stream below throws.
            if (destPath.getParentFile() != null) {
                destPath.getParentFile().mkdirs(); // 親を保証
            }

            // テンポラリファイル名
            File temp = new File(BackupUtils.getTempDir(mContext), destPath.getName());
            // テンポラリファイルが存在する場合は削除
            if (temp.exists()) {
                // Clears a leftover temp file with the same name from an earlier transfer; the
                // delete result is ignored.
                temp.delete();
            }

            // 通知を戻すタスクを中止
            mNotificationReverter.cancel();

            // 通知バーの更新をセット
            String contentTitle = mContext.getString(R.string.title_pc_server_running_transfer);
            // 1件目ならティッカーにも表記
            String tickerText = (requestHeader.ordinal <= 1) ? contentTitle : null;
            // ordinal appears to be 1-based (the last file has ordinal == total), so the ticker
            // text is shown only for the first file.
            JsBackupPcServer.updateNotification(mContext, tickerText, contentTitle, destPath.getName());

            try {
                // The whole body is written to the temp file first, because the duplicate check
                // below reads the received content.
                requestBody.writeToFile(temp);

                // 重複するファイルが無い場合のみ格納先へコピー
                if (DuplicateCheckUtil.findDuplicates(mContext, temp, destPath.getName(), false).isEmpty()) {
                    FileInputStream in = null;
                    FileOutputStream out = null;
                    try {
                        in = new FileInputStream(temp);
                        out = new FileOutputStream(destPath);
                        // 1 MiB buffer (1024 × 1024 bytes). The loop copies until read returns -1;
                        // each write uses only the bytes actually read.
                        byte[] buff = new byte[1048576];
                        while (true) {
                            int size = in.read(buff);
                            if (-1 == size) {
                                break;
                            } else {
                                out.write(buff, 0, size);
                            }
                        }
                    } finally {
                        // Close failures on either stream are swallowed. The input is closed
                        // before the output.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) { 
                                // 無視
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                // 無視
                            }
                        }
                    }
                } else {
                    // No copy is made here, so destPath is stamped, notified and returned as
                    // storedPath below only if a file already exists there.
                    Log.d(TAG, "skip");
                }
            } catch (DuplicateCheckUtil.CheckDuplicateFailedException e) {
                // The finally block below still runs, so the notification revert is scheduled and
                // the temp file removed before this return takes effect.
                responseSender.send(new ResponseHeader(ResponseStatus.SERVER_ERROR));
                return;
            } finally {
                // 復元処理が最後でない場合は1秒後に
                if (requestHeader.ordinal < requestHeader.total) {
                    continueRunning = true;
                    mNotificationReverter.schedule(1, TimeUnit.SECONDS);
                }
                // 復元処理が最後の場合はすぐに
                else {
                    continueRunning = false;
                    mNotificationReverter.execute();
                }
                // テンポラリファイルが存在する場合は削除
                if (temp.exists()) {
                    // The temp file is removed whether the copy succeeded, was skipped or threw.
                    temp.delete();
                }
            }

            if (destPath.exists()) {
                // File.setLastModified takes milliseconds since the epoch, so the client's
                // lastModified is applied as such.
                destPath.setLastModified(requestHeader.lastModified);

                FileStateUtil.notifyFileChanged(mContext, destPath, false);

                // storedPath is filled only when a file is actually present at destPath; with the
                // "none" action it stays unset.
                pushFileResult.storedPath = destPath.getAbsolutePath();
            }
        }

        // OK is sent even when nothing was stored; the client tells the cases apart through
        // conflicted and storedPath.
        responseSender.send(new ResponseHeader(ResponseStatus.OK),
                ChannelBody.ofEncrypted(pushFileResult, mContext));
    }

    /**
     * 指定パスがいずれかのストレージのルート配下にあるかを判定する
     * @param path 判定するパス
     * @param storageRoots ストレージのルート
     * @return ルート配下であれば{@code true}
     * @throws IOException パスの正規化に失敗した場合
     */
    private static boolean isUnderStorageRoot(File path, Map<Integer, String> storageRoots)
            throws IOException {
        // Canonical paths resolve ".." segments and links, so a request path that climbs out of a
        // root fails the prefix test.
        String target = path.getCanonicalPath();
        for (String root : storageRoots.values()) {
            // Empty root entries are skipped rather than canonicalized.
            if (TextUtils.isEmpty(root)) {
                continue;
            }
            String base = new File(root).getCanonicalPath();
            // The trailing separator stops "/sdcard" from matching "/sdcard2/a". It also means a
            // target equal to a root itself returns false.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (target.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<RestoreFileParam> getRequestHeaderClass() {
        return RestoreFileParam.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean continueRunning() {
        // Written only in doHandle's finally block. Requests rejected early, or skipped with
        // "none", leave whatever value the previous transfer set.
        return this.continueRunning;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String command() {
        // Command name this handler answers to.
        return "RestoreFile";
    }

}
