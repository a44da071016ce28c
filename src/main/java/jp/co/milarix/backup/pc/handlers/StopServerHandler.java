/*
 * Answers the stop command with OK and then shuts the server down through JsBackupPcServerManager.
 */
package jp.co.milarix.backup.pc.handlers;

import android.content.Context;

import jp.co.milarix.backup.pc.DroidCommandHandler;
import jp.co.milarix.backup.pc.JsBackupPcServerManager;
import jp.co.milarix.backup.pc.structs.BaseRequestHeader;
import jp.co.milarix.jhp.core.JHPReadableBody;
import jp.co.milarix.jhp.core.ResponseSender;
import jp.co.milarix.jhp.core.ResponseStatus;

/**
 * サーバーストップコマンド
 *
 */
public class StopServerHandler extends DroidCommandHandler<BaseRequestHeader> {

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public StopServerHandler(Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doHandle(BaseRequestHeader requestHeader,
            JHPReadableBody requestBody, ResponseSender responseSender) {
        // The reply goes out before the shutdown, so the client gets an answer while the
        // connection still exists.
        responseSender.send(ResponseStatus.OK);
        // Runs on the request thread after the reply is sent.
        JsBackupPcServerManager.shutdownServer(mContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<BaseRequestHeader> getRequestHeaderClass() {
        return BaseRequestHeader.class;
    }

    /**
     * {@inheritDoc}
     *
     * @return 常に{@code false}
     */
    @Override
    protected boolean continueRunning() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String command() {
        // Command name this handler answers to.
        return "StopServer";
    }

}
