package com.quatefen.dprofiler;

import com.google.firebase.messaging.RemoteMessage;

/**
 * プッシュ通知の管理.
 */
public interface DprofilerPushManager {

    /**
     * プッシュ通知を受け付けるか判定します。
     */
    public boolean isEnabled();

    /**
     * プッシュトークンを登録し直します。
     */
    public void refreshToken();

    /**
     * 受信したメッセージを処理します。
     *
     * @return SDK宛てのメッセージを処理したとき true
     */
    public boolean acceptMessage(RemoteMessage message);
}
