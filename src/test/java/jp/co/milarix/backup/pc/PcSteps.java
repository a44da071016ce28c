package jp.co.milarix.backup.pc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.pc.structs.BackupParam;
import jp.co.milarix.backup.pc.structs.BaseRequestHeader;
import jp.co.milarix.backup.pc.structs.PullFileParam;
import jp.co.milarix.backup.pc.structs.PullFileResult;
import jp.co.milarix.backup.pc.structs.PushFileParam;
import jp.co.milarix.backup.pc.structs.PushFileResult;
import jp.co.milarix.backup.pc.structs.RestoreParam;
import jp.co.milarix.backup.pc.structs.RestoreSession;
import jp.co.milarix.backup.pc.structs.UpdateInfo;
import jp.co.milarix.jhp.core.ChannelBody;
import jp.co.milarix.jhp.core.ChunkIterator;
import jp.co.milarix.jhp.core.JHPReadableBody;
import jp.co.milarix.jhp.core.JhpProtocol;
import jp.co.milarix.jhp.core.JhpTestClient;
import jp.co.milarix.jhp.core.ResponseHeader;
import jp.co.milarix.jhp.core.ResponseStatus;

/**
 * The PC of AppStarter's {@code pc:} steps (README). The PC program can't be had: it is played as
 * the tests play it, with the protocol's own classes ({@code jhp.core.JhpTestClient}) over
 * loopback, on the phone's Wi-Fi ({@link PcTestPhone#wifi}), its UDP socket on the port it shares
 * with the phone. Each step sends the PC's commands from the PC's thread while the phone's main
 * thread runs, and prints the answers; what the PC pulls and the backup it gets are kept under
 * target/pc/.
 */
public final class PcSteps {

	private static final File DIR = new File("target/pc");

	/** The PC's UDP socket, open from the start of the run as the PC is on the network. */
	private static DatagramChannel udp;

	private static JhpTestClient pc;

	/** The files pushed, by the path the phone stored them at. */
	private static final Map<String, File> pushed = new HashMap<>();

	/** The parts of the backup the PC got: "name,hash" and the (encrypted) content. */
	private static final List<String> parts = new ArrayList<>();

	private PcSteps() {
	}

	/** The phone's Wi-Fi with the PC on it. */
	public static void network(Application app) throws Exception {
		PcTestPhone.wifi(app);
		if (udp == null) {
			udp = PcTestPhone.SharedUdpPort.openPcSocket(44000);
			udp.configureBlocking(false);
		}
	}

	/** A pc: step: pair, discover, push=FILE, pull=PATH, backup, restore, stop. */
	public static void step(Activity current, String arg) throws Exception {
		String[] kv = arg.split("=", 2);
		switch (kv[0]) {
		case "pair":
			pair(current);
			break;
		case "discover":
			discover();
			break;
		case "push":
			push(new File(kv[1]));
			break;
		case "pull":
			pull(kv[1]);
			break;
		case "backup":
			backup();
			break;
		case "restore":
			restore();
			break;
		case "stop":
			BaseRequestHeader header = new BaseRequestHeader();
			header.deviceId = JsBackupPcServerTest.PC_DEVICE_ID;
			onPc(() -> {
				JhpTestClient.Response<ResponseHeader> r = client().call("StopServer", header, null);
				answer("StopServer", r);
				r.close();
				return null;
			});
			break;
		default:
			throw new IllegalArgumentException("unknown step pc:" + arg);
		}
	}

	/** Runs the PC's part on its own thread while the phone's main thread runs (2 minutes at most). */
	private static <T> T onPc(Callable<T> part) throws Exception {
		FutureTask<T> task = new FutureTask<>(part);
		new Thread(task, "PC").start();
		long until = System.currentTimeMillis() + 120000L;
		while (!task.isDone()) {
			if (System.currentTimeMillis() > until) {
				throw new IllegalStateException("the phone did not answer the PC in 2 minutes");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return task.get();
	}

	private static JhpTestClient client() {
		if (pc == null) {
			throw new IllegalStateException("the PC is not paired: pc:pair first");
		}
		return pc;
	}

	/** Prints the command's status (and the phone's message when it is not OK); true when OK. */
	private static boolean answer(String command, JhpTestClient.Response<? extends ResponseHeader> r) throws Exception {
		boolean ok = r.header.status == ResponseStatus.OK;
		System.out.println("== PC: " + command + " -> " + r.header.status + (ok ? "" : ": " + r.body.readString()));
		if (!ok) {
			r.close();
		}
		return ok;
	}

	/** The user types the address that the setup's step 3 (or the manual sync screen) shows into the PC program, which pairs. */
	private static void pair(Activity current) throws Exception {
		TextView address = current.findViewById(R.id.txt_ip_address);
		if (address == null) {
			// the older manual sync screen shows it in its own view
			address = current.findViewById(R.id.txt_ipaddress);
		}
		if (address == null || !address.getText().toString().contains(" : ")) {
			throw new IllegalStateException("no address shown on " + current.getClass().getName() + ": the PC setup's step 3 or the manual sync screen shows it");
		}
		String[] hostPort = address.getText().toString().split(" : ");
		pc = new JhpTestClient(new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])));
		UpdateInfo pairing = new UpdateInfo();
		pairing.deviceId = "";
		pairing.updateDeviceId = JsBackupPcServerTest.PC_DEVICE_ID;
		pairing.uuid = JsBackupPcServerTest.PC_UUID;
		System.out.println("== PC: pairs with " + pc.server + " as " + pairing.updateDeviceId);
		onPc(() -> answer("UpdateDeviceId", pc.call("UpdateDeviceId", pairing, null)));
	}

	/** The PC's SYNC to the shared port; the phone's ACK names its server's address, which the PC uses from then on. */
	private static void discover() throws Exception {
		ByteBuffer b = ByteBuffer.allocate(2048);
		while (udp.receive(b) != null) {
			b.clear(); // the phone's beacons so far
		}
		String sync = "{\"sync\":{\"sendKbn\":2,\"uuid\":\"" + JsBackupPcServerTest.PC_UUID + "\"}}";
		udp.send(ByteBuffer.wrap(JhpProtocol.encrypt(sync, JsBackupPcServerTest.PC_DEVICE_ID)),
				new InetSocketAddress(InetAddress.getLoopbackAddress(), 44000));
		System.out.println("== PC: SYNC sent to port 44000");
		DatagramData.BroadcastParam ack = onPc(() -> {
			long until = System.currentTimeMillis() + 30000L;
			while (System.currentTimeMillis() < until) {
				b.clear();
				if (udp.receive(b) == null) {
					Thread.sleep(20);
					continue;
				}
				DatagramData.Send got;
				try {
					got = JhpProtocol.fromEncryptedJson(Arrays.copyOf(b.array(), b.position()),
							DatagramData.Send.class, JsBackupPcServerTest.PC_UUID);
				} catch (RuntimeException unreadable) {
					// not the phone's (the PC's own SYNC, on the port it shares): a PC program passes over it
					System.out.println("== PC: passes over a datagram it can't read (" + b.position() + " bytes)");
					continue;
				}
				if (got != null && got.ack != null) {
					return got.ack;
				}
			}
			return null;
		});
		if (ack == null) {
			System.out.println("== PC: no ACK in 30 s");
			return;
		}
		System.out.println("== PC: ACK sendKbn=" + ack.sendKbn + " deviceId=" + ack.deviceId + " server " + ack.ipAddress + ":" + ack.port);
		pc = new JhpTestClient(new InetSocketAddress(ack.ipAddress, ack.port));
	}

	/** The PC's file goes to the phone's external storage, folder FromPc. */
	private static void push(File file) throws Exception {
		PushFileParam param = new PushFileParam();
		param.deviceId = JsBackupPcServerTest.PC_DEVICE_ID;
		param.path = new File(new File(Environment.getExternalStorageDirectory(), "FromPc"), file.getName()).getPath();
		param.ordinal = 1;
		param.total = 1;
		param.fileSize = file.length();
		param.conflictAction = "overwrite";
		PushFileResult result = onPc(() -> {
			JhpTestClient.Response<ResponseHeader> r = client().call("PushFile", param, ChannelBody.ofFile(file));
			if (!answer("PushFile " + file + " (" + file.length() + " bytes)", r)) {
				return null;
			}
			try {
				return JhpProtocol.fromEncryptedJson(r.body.readBytes(), PushFileResult.class, JsBackupPcServerTest.PC_DEVICE_ID);
			} finally {
				r.close();
			}
		});
		if (result != null) {
			System.out.println("== PC: stored at " + result.storedPath + (result.conflicted ? " (another file was there)" : ""));
			pushed.put(result.storedPath, file);
		}
	}

	/** The phone's file (a path under its external storage, or absolute) comes to the PC, into target/pc/. */
	private static void pull(String path) throws Exception {
		PullFileParam param = new PullFileParam();
		param.deviceId = JsBackupPcServerTest.PC_DEVICE_ID;
		param.path = path.startsWith("/") ? path : new File(Environment.getExternalStorageDirectory(), path).getPath();
		param.ordinal = 1;
		param.total = 1;
		byte[] data = onPc(() -> {
			JhpTestClient.Response<PullFileResult> r = client().call("PullFile", param, null, PullFileResult.class);
			if (!answer("PullFile " + param.path, r)) {
				return null;
			}
			try {
				return r.body.readBytes();
			} finally {
				r.close();
			}
		});
		if (data != null) {
			File saved = new File(DIR, new File(path).getName());
			DIR.mkdirs();
			Files.write(saved.toPath(), data);
			File source = pushed.get(param.path);
			System.out.println("== PC: " + data.length + " bytes saved to " + saved.getPath()
					+ (source == null ? "" : ", the same as the file pushed: " + Arrays.equals(data, Files.readAllBytes(source.toPath()))));
		}
	}

	/** The PC asks for the phone's data (contacts, calendar, SMS, call log...) and keeps the parts it gets. */
	private static void backup() throws Exception {
		BackupParam backup = new BackupParam();
		backup.deviceId = JsBackupPcServerTest.PC_DEVICE_ID;
		backup.standardAppData = true;
		File dir = new File(DIR, "backup");
		dir.mkdirs();
		parts.clear();
		onPc(() -> {
			JhpTestClient.Response<ResponseHeader> r = client().call("BackupAppData", backup, null);
			if (answer("BackupAppData", r)) {
				ChunkIterator<JHPReadableBody> chunks = r.body.chunks();
				while (chunks.hasNext()) {
					String header = chunks.next().readString();
					byte[] content = chunks.next().readBytes();
					File part = new File(dir, header.split(",")[0]);
					Files.write(part.toPath(), content);
					parts.add(header);
					System.out.println("== PC: got " + header + ", " + content.length + " bytes, kept as " + part.getPath());
				}
				r.close();
			}
			return null;
		});
	}

	/** The PC pushes the app data of its backup back and starts the restore; the phone's restore screens follow. */
	private static void restore() throws Exception {
		if (parts.isEmpty()) {
			throw new IllegalStateException("the PC has no backup of this phone: pc:backup first");
		}
		String[] header = parts.get(0).split(",");
		byte[] content = Files.readAllBytes(new File(new File(DIR, "backup"), header[0]).toPath());
		RestoreParam prepare = new RestoreParam();
		prepare.deviceId = JsBackupPcServerTest.PC_DEVICE_ID;
		RestoreSession session = onPc(() -> {
			JhpTestClient.Response<ResponseHeader> r = client().call("PrepareRestore", prepare, new ChannelBody.MultiPartBody(
					ChannelBody.ofString(RestoreParam.FILETYPE_APPDATA + "," + header[1]), new ChannelBody.ByteArrayBody(content)));
			if (!answer("PrepareRestore " + header[0], r)) {
				return null;
			}
			try {
				return JhpProtocol.fromEncryptedJson(r.body.readBytes(), RestoreSession.class, JsBackupPcServerTest.PC_DEVICE_ID);
			} finally {
				r.close();
			}
		});
		if (session == null) {
			return;
		}
		RestoreParam start = new RestoreParam();
		start.deviceId = JsBackupPcServerTest.PC_DEVICE_ID;
		start.standardAppData = true;
		onPc(() -> {
			JhpTestClient.Response<ResponseHeader> r = client().call("StartRestoreAppData", start,
					new ChannelBody.EncryptedBody(session, JsBackupPcServerTest.PC_UUID));
			answer("StartRestoreAppData", r);
			r.close();
			return null;
		});
	}
}
