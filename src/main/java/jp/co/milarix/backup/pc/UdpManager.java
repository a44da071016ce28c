/*
 * Sends and receives encrypted JSON datagrams over a single UDP socket bound to port 44000, used
 * to pair this device with a PC. startListen runs a thread that decrypts each packet, parses it
 * with Gson and, if checkDatagramData accepts it, hands it to the listener as a sync or an ACK.
 * startSendBeacon runs another thread that broadcasts a sync packet up to MAX_SEND times until
 * stopSendBeacon sets its flag, while sendAck sends one unicast reply. Both threads share
 * mDatagramSocket, and stopListen closes it for good, so a new instance is needed to listen again.
 */
package jp.co.milarix.backup.pc;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.anaheim_eng.camellia.CamelliaLib;
import jp.co.anaheim_eng.camellia.CamelliaLibException;
import jp.co.milarix.backup.pc.provider.JsBackupPcPrefProvider;
import jp.co.milarix.util.PreferenceUtil;

public class UdpManager {
    private static final String TAG = "UdpManager";
    private static final String LIMITED_BROADCAST_ADDRESS = "255.255.255.255";
    private static final int UDP_PORT_SEND_BROADCAST_SYNC = 44000;
    private static final int UDP_PORT_SEND_UNICAST_ACK = 44000;
    private static final int UDP_PORT_RECEIVE = 44000;
    /**
     * Key length given to CamelliaLib for both encryption and decryption.
     */
    private static final int KEYLENGTH = 128;
    /**
     * Milliseconds to pause between beacon sends; with MAX_SEND at 10, a beacon lasts about one
     * second at most.
     */
    static final Integer RESEND_INTERVAL = 100;
    static final Integer MAX_SEND = 10;
    /**
     * Results of checkDatagramData: the receive loop skips ERROR, routes ACK to onReceiveAck and
     * sends anything else to onReceiveSync.
     */
    private static final int CHECK_PACKET_RESULT_ERROR = 0;
    private static final int CHECK_PACKET_RESULT_ACK = 1;
    private static final int CHECK_PACKET_RESULT_SYNC = 3;

    final Context mApplicationContext;
    /**
     * Bound once in the constructor and never rebound; shared by the receive thread, the beacon
     * thread and sendAck.
     */
    final DatagramSocket mDatagramSocket;

    /**
     * True while a receive thread exists; the thread clears it on exit, which lets startListen
     * start another one.
     */
    private volatile boolean isListeningStarted = false;
    /**
     * isSendingBeacon keeps a second beacon thread from starting; isRequestingSendBeacon is the
     * stop request that the beacon loop polls, and it is reset whenever a new beacon starts.
     */
    volatile boolean isSendingBeacon = false;
    volatile boolean isRequestingSendBeacon = false;

    public static interface OnReceiveListener {
        public void onReceiveSync(DatagramPacket packet);
        public void onReceiveAck(DatagramPacket packet);
    }

    /**
     * Binding the fixed port throws SocketException if another open socket already holds it.
     */
    UdpManager(Context context) throws SocketException {
        this.mApplicationContext = context.getApplicationContext();
        this.mDatagramSocket = new DatagramSocket(UDP_PORT_RECEIVE);
    }

    public synchronized void startListen(final OnReceiveListener listener) {
        // A second call while the thread runs is ignored, even if it passes a different listener.
        if (isListeningStarted) {
            Log.d(TAG, "udp is already listening");
            return;
        }

        isListeningStarted = true;
        Thread receiveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // A new buffer is allocated for each datagram, so every packet passed to
                        // the listener keeps its own data; datagrams longer than 2048 bytes are
                        // truncated by the socket.
                        byte[] receivedBuffer = new byte[2048];
                        DatagramData.Receive datagramData;
                        DatagramPacket receivedPacket = new DatagramPacket(receivedBuffer, receivedBuffer.length);
                        mDatagramSocket.receive(receivedPacket);
                        // parseDatagramData returns null on any failure, and checkDatagramData
                        // maps null to ERROR, so packets that fail to decrypt or parse are dropped
                        // silently.
                        datagramData = parseDatagramData(receivedPacket);
                        int ret = checkDatagramData(datagramData);
                        if (ret == CHECK_PACKET_RESULT_ERROR) {
                            continue;
                        }

                        if (ret == CHECK_PACKET_RESULT_ACK) {
                            if (listener != null) {
                                listener.onReceiveAck(receivedPacket);
                            }
                        } else {
                            if (listener != null) {
                                listener.onReceiveSync(receivedPacket);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends the loop for good, including the one receive throws once
                    // stopListen closes the socket.
                    Log.d(TAG, "", e);
                } finally {
                    isListeningStarted = false;
                }
            }
        });
        receiveThread.start();
    }

    /**
     * 受信スレッドを停止する.
     * UDPを使用するクラスのライフサイクルとあわせてください.
     */
    public synchronized void stopListen() {
        mDatagramSocket.close();
    }

    public synchronized void startSendBeacon() {
        // A call while a beacon is already running does nothing, and it does not reset the stop
        // flag either.
        if (!isSendingBeacon) {
            isSendingBeacon = true;
            isRequestingSendBeacon = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String uuid = DeviceIdStore.load(mApplicationContext);
                        DatagramData.Send sendData = new DatagramData.Send();
                        sendData.sync = new DatagramData.BroadcastParam();
                        sendData.sync.deviceId = uuid;
                        sendData.sync.ipAddress = PreferenceUtil.getIpAddress(mApplicationContext);
                        sendData.sync.port = UDP_PORT_SEND_BROADCAST_SYNC;
                        sendData.sync.sendKbn = 1;
                        InetSocketAddress sendAddr = new InetSocketAddress(LIMITED_BROADCAST_ADDRESS, UDP_PORT_SEND_BROADCAST_SYNC);

                        // Packets are encrypted with the stored decryption word, so without one no
                        // beacon can be built and the thread ends without sending.
                        if (getDecryptionWord() == null) {
                            Log.w(TAG, "no decryption word stored, beacon not sent");
                            return;
                        }
                        // The packet is built once and resent unchanged on every pass.
                        DatagramPacket datagramPacket = createDatagramPacket(sendData, sendAddr);
                        for (int cnt = 0; cnt < MAX_SEND; cnt++) {
                            // Checked before each send, so stopSendBeacon takes effect within one
                            // RESEND_INTERVAL.
                            if (isRequestingSendBeacon) {
                                break;
                            }
                            mDatagramSocket.send(datagramPacket);
                            try {
                                Thread.sleep(RESEND_INTERVAL);
                            } catch (InterruptedException e) {
                                // nop
                            }
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "", e);
                    } finally {
                        isSendingBeacon = false;
                    }
                }
            }).start();
        }
    }

    public synchronized void stopSendBeacon() {
        isRequestingSendBeacon = true;
    }

    /**
     * Sends a single ACK with sendKbn 3 to remoteAddr on port 44000, carrying the given server IP
     * and port. A RuntimeException from loading the device id is rethrown as its cause, cast to
     * IOException.
     */
    public void sendAck(InetAddress remoteAddr, String ip, int port) throws IOException {
        String uuid;
        try {
            uuid = DeviceIdStore.load(mApplicationContext);
        } catch (RuntimeException e) {
            throw (IOException) e.getCause();
        }
        DatagramData.Send sendData = new DatagramData.Send();
        sendData.ack = new DatagramData.BroadcastParam();
        sendData.ack.deviceId = uuid;
        sendData.ack.ipAddress = ip;
        sendData.ack.port = port;
        sendData.ack.sendKbn = 3;
        if (getDecryptionWord() == null) {
            throw new IOException("no decryption word stored");
        }
        DatagramPacket datagramPacket = createDatagramPacket(sendData,
                new InetSocketAddress(remoteAddr, UDP_PORT_SEND_UNICAST_ACK));
        mDatagramSocket.send(datagramPacket);
        Log.i(TAG, "send ACK");
    }

    /**
     * Only the bytes from the packet's offset to offset plus length are decrypted, not the whole
     * 2048-byte buffer; the decrypted text is then parsed as DatagramData.Receive, and any
     * exception gives null.
     */
    final DatagramData.Receive parseDatagramData(DatagramPacket receivedPacket) {
        DatagramData.Receive ret = null;
        try {
            // 受信データを復号してJSONとして読み込む
            String datagramDataString = this.getDecryptionPcUuid(Arrays.copyOfRange(receivedPacket.getData(),
                    receivedPacket.getOffset(), receivedPacket.getOffset() + receivedPacket.getLength()));
            Gson g = new Gson();
            ret = g.fromJson(datagramDataString, DatagramData.Receive.class);
        } catch (Exception e) {
            Log.w(TAG, "failed to parse datagram data");
        }
        return ret;
    }

    /**
     * Serializes the data to JSON, then encrypts it with the stored decryption word as the key.
     */
    final DatagramPacket createDatagramPacket(DatagramData.Send sendData, InetSocketAddress sendAddr) {
        Gson g = new Gson();
        String datagramDataString = g.toJson(sendData);
        byte[] packetData = this.cryptStrByPcUuid(datagramDataString);
        DatagramPacket datagramPacket = new DatagramPacket(packetData, packetData.length, sendAddr);
        return datagramPacket;
    }

    /**
     * A packet is accepted only with sendKbn 2 and a uuid equal to the stored decryption word;
     * when both ack and sync are present, only ack is examined.
     */
    final int checkDatagramData(DatagramData.Receive datagramData) {
        int ret = CHECK_PACKET_RESULT_ERROR;
        if (datagramData != null) {
            String pcUuid = this.getDecryptionWord();
            if (datagramData.ack != null) {
                if (datagramData.ack.sendKbn == 2
                        && TextUtils.equals(datagramData.ack.uuid, pcUuid)) {
                    ret = CHECK_PACKET_RESULT_ACK;
                }
            } else if (datagramData.sync != null) {
                if (datagramData.sync.sendKbn == 2
                        && TextUtils.equals(datagramData.sync.uuid, pcUuid)) {
                    ret = CHECK_PACKET_RESULT_SYNC;
                }
            }
        }
        return ret;
    }

    /**
     * Decrypts with a key built from the id loaded by DeviceIdStore; a null id or a load failure
     * gives an empty string. CamelliaLib errors are rethrown unchecked and end up caught in
     * parseDatagramData.
     */
    private String getDecryptionPcUuid(byte[] value) {
        String decryption = "";
        String uuid;
        try {
            uuid = DeviceIdStore.load(mApplicationContext);
            if (uuid == null) {
                return "";
            }
        } catch (RuntimeException e) {
            return decryption;
        }

        CamelliaLib dcryption;
        ArrayList<byte[]> bytelist = new ArrayList<byte[]>();

        try {
            dcryption = new CamelliaLib(KEYLENGTH, uuid);
            try {
                bytelist.add(value);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            dcryption.setEncryptedData(bytelist);
            dcryption.decrypt();
            // One datagram is added as the only block, so only block 0 is read back.
            decryption = dcryption.getDecryptedString(0);
            return decryption;
        } catch (CamelliaLibException e) {
            throw new RuntimeException(e);
        }

    }


    /**
     * Returns null when no decryption word is stored, which is why callers check getDecryptionWord
     * before building a packet; CamelliaLib errors become unchecked.
     */
    private byte[] cryptStrByPcUuid(String cryptValue) {
        byte[] value = null;
        String uuid = getDecryptionWord();
        if (uuid == null) {
            return null;
        }

        CamelliaLib cryptStr;

        try {
            cryptStr = new CamelliaLib(KEYLENGTH, uuid);
            cryptStr.setPlainText(cryptValue);
            cryptStr.encrypt();
            value = cryptStr.getEncryptedBytes(0);
            return value;
        } catch (CamelliaLibException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the string value of the decryptionword preference through the provider; it returns
     * null when the provider gives no cursor or no row.
     */
    private String getDecryptionWord()
    {
        String word = null;
        Cursor c = null;
        Uri uri = JsBackupPcPrefProvider.getUriFor("decryptionword");

        try {
            c = mApplicationContext.getContentResolver().query(uri, null, null, null, null);
            if (c == null) {
                return null;
            }
            if (!c.moveToNext()) {
                return null;
            }

            word = c.getString(c.getColumnIndex("preferences_value_string"));
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return word;
    }
}
