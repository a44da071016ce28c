/*
 * Waits on a shared UDP socket for encrypted sync notices and calls the listener for each one
 * addressed to this device. Each datagram is read into a fresh buffer and decrypted with
 * CamelliaHelper using this device's key. Gson then parses it into DatagramData.Receive, and check
 * must pass before the listener fires. The loop has no exit of its own: a failing receive, such as
 * on a closed socket, ends the thread quietly, while a runtime failure is reported to
 * CrashReporter and also ends it.
 */
package jp.co.milarix.backup.pc;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

import jp.co.milarix.backup.util.CrashReporter;

final class ListenerThread extends Thread {
    private static final String TAG = ListenerThread.class.getSimpleName();
    private final DatagramSocket datagramSocket;
    private final Context context;
    private final OnReceiveListener listener;

    public interface OnReceiveListener {
        void onReceive();
    }

    ListenerThread(Context context, DatagramSocket datagramSocket, OnReceiveListener listener) {
        super("ListenerThread");
        this.context = context;
        this.datagramSocket = datagramSocket;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            while (true) {
                // Datagrams longer than 256 bytes are cut to the buffer size by receive.
                byte[] data = new byte[256];
                DatagramPacket packet = new DatagramPacket(data, data.length);
                try {
                    datagramSocket.receive(packet);
                } catch (IOException e) {
                    return;
                }

                DatagramData.Receive receive = parseDatagramData(context, packet);
                if (check(context, receive)) {
                    listener.onReceive();
                }
            }
        } catch (RuntimeException e) {
            CrashReporter.recordException(e);
        }
    }

    private static DatagramData.Receive parseDatagramData(Context context, DatagramPacket packet) {
        try {
            String jsonString = CamelliaHelper.decryptByUuid(context,
                    Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength()));
            return new Gson().fromJson(jsonString, DatagramData.Receive.class);
        } catch (Exception e) {
            return null;
        }
    }

    // Accepts only sync packets (sendKbn 2) that carry this device's decryption word.
    private static boolean check(Context context, DatagramData.Receive receive) {
        if (receive == null) return false;

        String uuid = CamelliaHelper.getDecryptionWord(context);
        if (receive.sync != null) {
            if (receive.sync.sendKbn != 2) {
                return false;
            }
            if (!TextUtils.equals(receive.sync.uuid, uuid)) {
                return false;
            }
            return true;
        }
        return false;
    }
}
