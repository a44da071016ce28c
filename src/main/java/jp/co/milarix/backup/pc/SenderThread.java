/*
 * Sends one encrypted UDP acknowledgement telling a remote peer where this server listens, then
 * pushes back the time from which broadcasts may be sent. The acknowledgement is built from the
 * stored device id and the server endpoint. It is serialized by Gson, encrypted with the PC key by
 * CamelliaHelper, and sent from the shared socket to remoteAddress after a two-second pause.
 */
package jp.co.milarix.backup.pc;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.common.NetworkUtils;

final class SenderThread extends Thread {
    private static final String TAG = SenderThread.class.getSimpleName();
    private final DatagramSocket datagramSocket;
    private final Context context;
    private final InetSocketAddress remoteAddress;
    private final InetSocketAddress serverEndPoint;

    public SenderThread(Context context, DatagramSocket datagramSocket, InetSocketAddress remoteAddress, InetSocketAddress serverEndPoint) {
        super("SenderThread");
        this.context = context;
        this.datagramSocket = datagramSocket;
        this.remoteAddress = remoteAddress;
        this.serverEndPoint = serverEndPoint;
    }

    @Override
    public void run() {
        try {
            // Acknowledgement (sendKbn 3) announcing this server's endpoint.
            DatagramData.Send send = new DatagramData.Send();
            send.ack = new DatagramData.BroadcastParam();
            send.ack.deviceId = DeviceIdStore.load(this.context);
            // getAddress().getAddress() gives the raw address bytes, four for an IPv4 endpoint,
            // which NetworkUtils formats as text.
            send.ack.ipAddress = NetworkUtils.formatIp(serverEndPoint.getAddress().getAddress());
            send.ack.port = serverEndPoint.getPort();
            send.ack.sendKbn = 3;

            DatagramPacket packet = createDatagramPacket(context, send, remoteAddress);
            // An interrupt during this pause ends the thread before anything is sent or stored.
            Thread.sleep(2000L);
            datagramSocket.send(packet);

            long now = System.currentTimeMillis();
            // 3600000 ms is one hour, so a send at time t stores t plus one hour; a failed send
            // skips this step because the exception leaves the try first.
            JsBackupPcPrefProviderHelper.updateSendableBroadcastTime(context, now + 3600000L);
        } catch (IOException ignore) {
        } catch (InterruptedException ignore) {
        } catch (RuntimeException e) {
            CrashReporter.recordException(e);
        }
    }

    private static DatagramPacket createDatagramPacket(Context context, DatagramData.Send send, InetSocketAddress remoteAddress) {
        byte[] data = CamelliaHelper.cryptByPcUuid(context, new Gson().toJson(send));
        return new DatagramPacket(data, data.length, remoteAddress);
    }
}
