/*
 * Runs the UDP side of automatic PC pairing over one socket bound to port 44000. The constructor
 * binds it, starts a ListenerThread reading from it and attempts a first send right away. Each
 * packet the listener reports triggers an unconditional broadcast through a new SenderThread,
 * while startUdpSend broadcasts only when the stored sendable time is unset or already past. All
 * threads share that single socket, and stop() only closes it.
 */
package jp.co.milarix.backup.pc;

import android.content.Context;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * PCとの自動接続用UDPパケットの待受・送出を行います。
 */
public final class AutoConnector {
    
    /** デバッグログ用TAG */
    private static final String TAG = "AutoConnector";
    
    /** 送信先ブロードキャストアドレス */
    private static final String LIMITED_BROADCAST_ADDRESS = "255.255.255.255";
    
    /** 送受信用UDPポート */
    private static final int UDP_PORT = 44000;
    
    /** コンテキスト */
    private final Context context;
    
    /** 送受信用ソケット */
    private final DatagramSocket datagramSocket;
    
    /** 待ち受けアドレス */
    private final InetSocketAddress inetSocketAddress;
    
    /**
     * コンストラクタです。
     * 送受信用ソケットを生成し、受信とブロードキャストの送出を開始します。
     * @param context コンテキスト
     * @param inetSocketAddress 待ち受けアドレス
     * @throws SocketException ソケット生成に失敗した場合
     */
    public AutoConnector(Context context, InetSocketAddress inetSocketAddress) throws SocketException {
        this.context = context;
        this.inetSocketAddress = inetSocketAddress;
        
        // If the port is already bound, the constructor fails here, before any thread is started.
        datagramSocket = new DatagramSocket(UDP_PORT);
        // Listening starts before the first send, and both use this same socket.
        startUdpListen();
        startUdpSend();
    }
    
    /**
     * 自動接続処理を停止します。
     */
    public void stop() {
        // Closing the shared socket is the whole teardown; listener and sender threads are not
        // stopped individually.
        datagramSocket.close();
    }
    
    /**
     * 自動接続用UDPパケット受信を開始します。
     * 受信時にはUDPブロードキャストの送出も行うよう設定しています。
     * 送受信は個別スレッドで実行されるため、実行ポリシーには口出ししません。
     */
    private void startUdpListen() {
        new ListenerThread(context, datagramSocket, new ListenerThread.OnReceiveListener() {
            @Override
            public void onReceive() {
                // A received packet skips the sendable-time check in startUdpSend and always
                // answers with a broadcast.
                startUdpSendCore();
            }
        }).start();
    }

    /**
     * 自動接続用UDPブロードキャストの送出を開始します。
     * 送信可能時間が未設定または経過済みの場合のみブロードキャストを送出します。
     */
    public void startUdpSend() {
        long now = System.currentTimeMillis();
        long broadcastTime = JsBackupPcPrefProviderHelper.getSendableBroadcastTime(context);
        // Long.MIN_VALUE is what the helper returns when no time is stored; with a stored 1000 and
        // now 1500 the broadcast goes out, while a stored 2000 suppresses it.
        if(broadcastTime == Long.MIN_VALUE || broadcastTime < now) {
            startUdpSendCore();
        }
    }
    
    /**
     * 自動接続用UDPブロードキャストの送出を開始します。
     * 送受信は個別スレッドで実行されるため、実行ポリシーには口出ししません。
     */
    private void startUdpSendCore() {
        // The destination is the limited broadcast address on the same port the socket is bound
        // to; the listen address is handed to the sender separately.
        InetSocketAddress localAddress = new InetSocketAddress(LIMITED_BROADCAST_ADDRESS, UDP_PORT);
        
        // スレッド生成
        new SenderThread(context, datagramSocket, localAddress, inetSocketAddress).start();
    }
}
